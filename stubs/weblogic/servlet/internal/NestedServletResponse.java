/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * a response that the server nests around another one.
 */
package weblogic.servlet.internal;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class NestedServletResponse extends HttpServletResponseWrapper {
    public NestedServletResponse(HttpServletResponse delegate) {
        super(delegate);
    }

    public ServletResponse getDelegate() {
        return getResponse();
    }
}
