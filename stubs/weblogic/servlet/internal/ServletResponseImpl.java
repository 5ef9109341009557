/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * the server's own response, whose headers can be read back.
 */
package weblogic.servlet.internal;

import org.springframework.mock.web.MockHttpServletResponse;

public class ServletResponseImpl extends MockHttpServletResponse {
}
