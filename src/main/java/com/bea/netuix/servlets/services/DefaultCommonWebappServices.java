/*
 * Serves as an ICommonWebappServices base whose methods are no-ops or fixed fallbacks: null for
 * names, content types and sessions, notStale for files and classes, and -1 for the reload
 * interval. CoreCommonWebappServices extends it and overrides the parts it supports.
 */
package com.bea.netuix.servlets.services;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

public class DefaultCommonWebappServices implements ICommonWebappServices {
    
    public void init(ServletContext servletContext) {}

    public void reset() {}

    public String getWebAppName(ServletContext servletContext) {
        return null;
    }
    
    public String getContentTypeFromHeader(HttpServletResponse response) {
        return null;
    }
    
    /**
     * Recurses through HttpServletResponseWrapper layers to the first response that is not one,
     * then casts it. A non-HTTP innermost response throws ClassCastException, and null yields
     * null.
     */
    public HttpServletResponse getInnerResponse(ServletResponse response) {
        if (response instanceof HttpServletResponseWrapper) {
            return getInnerResponse(((HttpServletResponseWrapper)response).getResponse());
        }
        return (HttpServletResponse)response;
    }
    
    public StaleStatus getFileStaleStatus(String filePath, long baselineTimeMillis) {
        // Not implemented
        return StaleStatus.notStale;
    }

    public int getServletReloadCheckSecs() {
        // Not implemented
        return -1;
    }

    public ISessionInternal getInternalSession(HttpSession httpSession) {
        // Not implemented
        return null;
    }

    public StaleStatus getClassStaleStatus(Class cl, long baselineTimeMillis) {
        // Not implemented
        return StaleStatus.notStale;
    }

    
    public void fixupTomcatIncludeRequest(HttpServletRequest request, String contextPath, String webappPath, String queryString, String pathInfo) {
		// Do nothing
    }

    public void cleanupFixedTomcatIncludeRequest(HttpServletRequest request) {
		// Do nothing
    }
}
