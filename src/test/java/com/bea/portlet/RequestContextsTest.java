/*
 * Checks the per-request stacks of AsyncContentContext and UrlCompressionContext kept by
 * FrameworkContext. Lookups return the innermost context of a type. A switch is decided by the
 * innermost context that has it set, and updateURL adds the matching URL parameter only when it is
 * not already there. Popping must happen in reverse order of pushing.
 */
package com.bea.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.netuix.util.FrameworkContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestContextsTest {
    private final MockHttpServletRequest request = new MockHttpServletRequest();
    /**
     * A LinkedHashMap keeps the insertion order, so the map's toString can be compared directly.
     */
    private final Map<String, String> url = new LinkedHashMap<String, String>();
    private final FrameworkContext.UpdateURLContext updateURL = new FrameworkContext.UpdateURLContext() {
        // Follows the same rule as the contract: an existing value is never overwritten.
        public void setParameterIfNotPresent(String name, String value) {
            if (!url.containsKey(name)) {
                url.put(name, value);
            }
        }
    };

    @Test
    public void nestedContextsDecideFromTheInnermostSetOneAndAddUrlParameters() {
        AsyncContentContext outerAsync = AsyncContentContext.push(request).setAsyncContentDisabled(true);
        UrlCompressionContext compression = UrlCompressionContext.push(request);
        AsyncContentContext innerAsync = AsyncContentContext.push(request);
        assertSame(innerAsync, FrameworkContext.get(request, AsyncContentContext.class));
        assertSame(compression, FrameworkContext.get(request, UrlCompressionContext.class));
        // The inner context has nothing set, so the outer one's true decides.
        assertTrue(AsyncContentContext.isAsyncContentDisabled(request));
        // No compression context has the switch set, so compression counts as not disabled.
        assertFalse(UrlCompressionContext.isUrlCompressionDisabled(request));

        innerAsync.setAsyncContentDisabled(false);
        assertFalse(AsyncContentContext.isAsyncContentDisabled(request));
        innerAsync.unsetAsyncContentDisabled();
        // After unset, the inner context stops deciding and the outer true applies again.
        assertTrue(AsyncContentContext.isAsyncContentDisabled(request));

        url.put("_urlCompression", "true");
        FrameworkContext.updateURL(request, updateURL);
        // Async is disabled (true), which gives "_portlet.async=false". "_urlCompression" was
        // already present, so it keeps "true".
        assertEquals("{_urlCompression=true, _portlet.async=false}", url.toString());

        // The pops follow reverse push order: the inner async context first, then the compression
        // context.
        AsyncContentContext.pop(request);
        UrlCompressionContext.pop(request);
        assertSame(outerAsync, FrameworkContext.get(request, AsyncContentContext.class));
        assertNull(FrameworkContext.get(request, UrlCompressionContext.class));
        AsyncContentContext.pop(request);
        assertFalse(AsyncContentContext.isAsyncContentDisabled(request));
        // Popping the last context also removes the request attribute that held the stack.
        assertNull(request.getAttribute(FrameworkContext.class.getName()));
    }

    @Test
    public void urlCompressionSwitchAddsItsParameter() {
        UrlCompressionContext.push(request).setUrlCompressionDisabled(true);
        UrlCompressionContext.push(request);
        assertTrue(UrlCompressionContext.isUrlCompressionDisabled(request));
        FrameworkContext.updateURL(request, updateURL);
        // The outer context disables compression, which adds "_urlCompression=false". No async
        // parameter is added because no async context was pushed.
        assertEquals("{_urlCompression=false}", url.toString());
    }

    @Test(expected = IllegalStateException.class)
    public void poppingTheWrongTypeFails() {
        AsyncContentContext.push(request);
        // The top of the stack is an AsyncContentContext, so popping a UrlCompressionContext
        // throws.
        UrlCompressionContext.pop(request);
    }

    @Test(expected = IllegalStateException.class)
    public void poppingAnEmptyRequestFails() {
        AsyncContentContext.pop(request);
    }

    @Test(expected = IllegalArgumentException.class)
    public void pushingWithoutARequestFails() {
        AsyncContentContext.push(null);
    }
}
