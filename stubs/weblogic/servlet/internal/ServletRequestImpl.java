/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * a request that a web app of the server receives.
 */
package weblogic.servlet.internal;

import org.springframework.mock.web.MockHttpServletRequest;

public class ServletRequestImpl extends MockHttpServletRequest {
    public ServletRequestImpl(WebAppServletContext context) {
        super(context);
    }

    public WebAppServletContext getContext() {
        return (WebAppServletContext) getServletContext();
    }
}
