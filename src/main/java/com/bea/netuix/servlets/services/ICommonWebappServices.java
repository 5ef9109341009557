package com.bea.netuix.servlets.services;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * These are the services that must be implemented on a natively supported webapp server.
 */
public interface ICommonWebappServices {
    
    /** 
     * Whether a file has been deleted or changed on disk since a baseline time.
     */

    public static enum StaleStatus {doesNotExist, stale, notStale}
    
    /**
     * Servlet calls this when it starts.
     * @param servletContext the servlet context of the webapp.
     */
    public void init(ServletContext servletContext);
    
    /**
     * Servlet calls this when it is about to be destroyed.
     */
    public void reset();

    /**
     * This returns the containing webapp name, such as "portal" or "webapp1", etc. Can be used for logging purposes.
     * It sometimes returns "" if in an unsupported server.
     */
    public String getWebAppName(ServletContext servletContext);
    
    /**
     * Content-Type of the response as seen by the container. The default implementation returns
     * null.
     */
    public String getContentTypeFromHeader(HttpServletResponse resp);
    
    /**
     * Innermost response beneath any wrappers.
     */
    public HttpServletResponse getInnerResponse(ServletResponse resp);
    
    /**
     * Compares the file's modification time, in epoch milliseconds, with the baseline. Returns
     * doesNotExist for a missing path and stale when the file changed after the baseline.
     */
    public StaleStatus getFileStaleStatus(String filePath, long baselineTimeMillis);

    /**
     * Get the servlet reload check interval in seconds.
     * @return -1 if not specified in a servlet container.
     */
    public int getServletReloadCheckSecs();

    /**
     * Map the standard javax.servlet.http.HttpSession to an ISessionInternal.
     */
    public ISessionInternal getInternalSession(HttpSession stdSession);
    
    /**
     * See if a class has changed on disk since the baseline time.
     */
    public StaleStatus getClassStaleStatus(Class clazz, long baselineTimeMillis);    

	/**
	 * Fixup RequestDispatcher.include() on request with a wrapped response from getResponse().
	 * 
	 * @param request The request that will be passed to the RequestDispatcher.include().
	 * @param contextPath The webbapp context path.
	 * @param webappPath The webapp-relative request path.
	 * @param queryString The requested query string.
	 * @param pathInfo The pathInfo.
	 */
	public void fixupTomcatIncludeRequest(HttpServletRequest request, String contextPath, String webappPath, 
            String queryString, String pathInfo);

    /**
     * Removes the attributes added by fixupTomcatIncludeRequest. Call it after the include
     * returns.
     */
    public void cleanupFixedTomcatIncludeRequest(HttpServletRequest request);
    
}
