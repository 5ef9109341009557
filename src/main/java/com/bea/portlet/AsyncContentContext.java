/*
 * Keeps a per-request, nestable switch that turns off asynchronous content. Contexts are pushed
 * and popped on the request through FrameworkContext, and the effective value is found by
 * searching outward from the innermost context. Whenever FrameworkContext updates a URL, the
 * delegate adds parameters that switch off both async and compression.
 */
package com.bea.portlet;

import com.bea.netuix.util.FrameworkContext;
import com.bea.netuix.util.FrameworkUrlConstants;

import javax.servlet.ServletRequest;

public final class AsyncContentContext {
    private final InternalFrameworkContextDelegate delegate = new InternalFrameworkContextDelegate();
    private boolean asyncContentDisabled;
    /**
     * Separates an explicit false from no setting at all; while unset, the lookup skips this
     * context and asks its ancestors, so false here means inherit, not enabled.
     */
    private boolean asyncContentDisabledSet;

    private AsyncContentContext() {
    }

    public static AsyncContentContext push(ServletRequest request) {
        return FrameworkContext.push(request, new AsyncContentContext().delegate);
    }

    public static void pop(ServletRequest request) {
        FrameworkContext.pop(request, AsyncContentContext.class);
    }

    /**
     * Returns the first explicitly set value found from the innermost context outward, or false if
     * none is set; e.g. outer set true with inner unset gives true, while inner set false gives
     * false.
     */
    public static boolean isAsyncContentDisabled(ServletRequest request) {
        boolean asyncContentDisabled = false;
        AsyncContentContext context = FrameworkContext.get(request, AsyncContentContext.class);

        while(context != null) {
            if (context.asyncContentDisabledSet) {
                asyncContentDisabled = context.asyncContentDisabled;
                break;
            }

            context = FrameworkContext.getAncestor(context.delegate, AsyncContentContext.class);
        }

        return asyncContentDisabled;
    }

    public AsyncContentContext setAsyncContentDisabled(boolean asyncContentDisabled) {
        this.asyncContentDisabled = asyncContentDisabled;
        this.asyncContentDisabledSet = true;
        return this;
    }

    /**
     * The stored value is left as is; the lookup simply stops seeing it.
     */
    public AsyncContentContext unsetAsyncContentDisabled() {
        this.asyncContentDisabledSet = false;
        return this;
    }
    private final class InternalFrameworkContextDelegate extends FrameworkContext.FrameworkContextDelegate<AsyncContentContext> {
        InternalFrameworkContextDelegate() {
            super(AsyncContentContext.this);
        }

        @Override
        protected void updateURL(ServletRequest request, FrameworkContext.UpdateURLContext updateURLContext) {
            super.updateURL(request, updateURLContext);
            if (AsyncContentContext.isAsyncContentDisabled(request)) {
                // Existing URL parameters win; disabling async also forces compression off.
                updateURLContext.setParameterIfNotPresent(FrameworkUrlConstants.KEY_ASYNC, "false");
                updateURLContext.setParameterIfNotPresent(FrameworkUrlConstants.KEY_COMPRESSION, "false");
            }

        }
    }
}
