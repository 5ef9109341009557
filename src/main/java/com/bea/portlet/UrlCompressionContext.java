/*
 * Keeps a per-request, nestable switch for URL compression. Contexts are pushed and popped on the
 * request through FrameworkContext. Whenever FrameworkContext updates a URL, the delegate marks it
 * uncompressed if the effective setting is disabled.
 */
package com.bea.portlet;

import com.bea.netuix.util.FrameworkContext;
import com.bea.netuix.util.FrameworkUrlConstants;

import javax.servlet.ServletRequest;

public final class UrlCompressionContext {
    /**
     * The delegate is what push hands to FrameworkContext and what getAncestor walks from.
     */
    private final InternalFrameworkContextDelegate delegate = new InternalFrameworkContextDelegate();
    private boolean urlCompressionDisabled;
    /**
     * Only contexts with this flag set take part in the lookup, so an explicit false can override
     * a true set further out.
     */
    private boolean urlCompressionDisabledSet;

    private UrlCompressionContext() {
    }

    public static UrlCompressionContext push(ServletRequest request) {
        return FrameworkContext.push(request, new UrlCompressionContext().delegate);
    }

    public static void pop(ServletRequest request) {
        FrameworkContext.pop(request, UrlCompressionContext.class);
    }

    public static boolean isUrlCompressionDisabled(ServletRequest request) {
        boolean urlCompressionDisabled = false;

        // Stops at the first context, innermost first, that has a value set; with none set,
        // compression stays enabled (false).
        for(UrlCompressionContext context = FrameworkContext.get(request, UrlCompressionContext.class); context != null; context = FrameworkContext.getAncestor(context.delegate, UrlCompressionContext.class)) {
            if (context.urlCompressionDisabledSet) {
                urlCompressionDisabled = context.urlCompressionDisabled;
                break;
            }
        }

        return urlCompressionDisabled;
    }

    public UrlCompressionContext setUrlCompressionDisabled(boolean urlCompressionDisabled) {
        this.urlCompressionDisabled = urlCompressionDisabled;
        this.urlCompressionDisabledSet = true;
        return this;
    }

    /**
     * After this call, an ancestor, if there is one, decides the value again.
     */
    public UrlCompressionContext unsetUrlCompressionDisabled() {
        this.urlCompressionDisabledSet = false;
        return this;
    }

    private final class InternalFrameworkContextDelegate extends FrameworkContext.FrameworkContextDelegate<UrlCompressionContext> {
        InternalFrameworkContextDelegate() {
            super(UrlCompressionContext.this);
        }

        @Override
        protected void updateURL(ServletRequest request, FrameworkContext.UpdateURLContext updateURLContext) {
            // The base behaviour runs first, then the compression parameter is added only when the
            // URL lacks it.
            super.updateURL(request, updateURLContext);
            if (UrlCompressionContext.isUrlCompressionDisabled(request)) {
                updateURLContext.setParameterIfNotPresent(FrameworkUrlConstants.KEY_COMPRESSION, "false");
            }

        }
    }
}
