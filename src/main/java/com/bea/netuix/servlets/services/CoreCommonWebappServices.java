/*
 * Provides the webapp services for the core engine, reaching container specifics through
 * reflection. init must run first: it stores the context that getWebAppName and getFileStaleStatus
 * read, and looks up getContextPath once into a static field. Content types come from unwrapping
 * the response down to the Catalina connector response and calling its getHeader reflectively. The
 * fixup and cleanup methods set and then remove the same six include and forward attributes.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.logging.NetUIxLoggerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

public class CoreCommonWebappServices extends DefaultCommonWebappServices {
    ServletContext servletContext;
    /**
     * Static, so every instance shares it and the last init call decides its value.
     */
    private static Method getNameMethod;
    
    /**
     * Standard attribute names that containers set on included or forwarded requests; here they
     * are set by hand on requests that are not Catalina's.
     */
    public static final String TOMCAT_INCLUDE_REQUEST_URI_ATTR = "javax.servlet.include.request_uri";
	public static final String TOMCAT_INCLUDE_CONTEXT_PATH_ATTR = "javax.servlet.include.context_path";
	public static final String TOMCAT_INCLUDE_PATH_INFO_ATTR = "javax.servlet.include.path_info";
	public static final String TOMCAT_FORWARD_PATH_INFO_ATTR = "javax.servlet.forward.path_info";
	public static final String TOMCAT_FORWARD_QUERY_STRING_ATTR = "javax.servlet.forward.query_string";
	public static final String TOMCAT_INC_SERVLET_PATH = "javax.servlet.include.servlet_path";    

    @Override
    public void init(ServletContext servletContext) {
        this.servletContext = servletContext;
        // getMethod finds only public methods on the context's concrete class; if none is found
        // the field stays null and _getWebAppName returns an empty string.
        try {
            Class cl = servletContext.getClass();
            getNameMethod = cl.getMethod("getContextPath");
        } catch (NoSuchMethodException e) {
            getNameMethod = null;
        }
    }

    /**
     * Only the context is cleared; getNameMethod keeps its value, and getFileStaleStatus needs
     * init again before use.
     */
    @Override
    public void reset() {
    	this.servletContext = null;
    }

    /**
     * The parameter is ignored; the context stored by init is used instead.
     */
    @Override
    public String getWebAppName(ServletContext servletContext) {
        return _getWebAppName(this.servletContext);
    }

    /**
     * A null resource URL means doesNotExist, and a malformed URL is logged and reported notStale.
     * Otherwise the file is notStale only if it exists and its last modification is at or before
     * the baseline: lastModified 1000 with baseline 1000 is notStale, while 1001 is stale. A URL
     * path that File cannot find also reports stale.
     */
    @Override
    public StaleStatus getFileStaleStatus(String filePath, long baselineTimeMillis) {
        File file = null;
        URL currentUrl = null;
        try {
            currentUrl = servletContext.getResource(filePath);
            if (currentUrl == null) {
                return StaleStatus.doesNotExist;
            }
            file = new File(currentUrl.getFile());
        } catch (MalformedURLException e) {
            NetUIxLoggerFactory.getLogger().malformedURLException(filePath, e);
            return StaleStatus.notStale;
        }
        if (file.exists() && file.lastModified() <= baselineTimeMillis) {
            return StaleStatus.notStale;
        }
        return StaleStatus.stale;
    }

    @Override
    public ISessionInternal getInternalSession(HttpSession httpSession) {
        if (httpSession == null) {
            return null;
        }

        // Each call wraps the session in a new CoreSessionInternal.
        return new CoreSessionInternal(httpSession);
    }

    /**
     * Runs at most 10 rounds so an odd wrapper chain cannot loop forever. Each round strips
     * HttpServletResponseWrapper layers, stops at the connector response, and otherwise follows a
     * declared field named response. If nothing advances, the last object reached is returned.
     */
    private ServletResponse unwrapTomcatResponse(HttpServletResponse response) {
        ServletResponse inner = response;
        final int maxCount = 10;
        for (int count = 0; count < maxCount; count++) {
            // unwrap all servlet response wrappers
            while (inner instanceof HttpServletResponseWrapper) {
                inner = ((HttpServletResponseWrapper)inner).getResponse();
            }
            if (inner.getClass().getName().equals("org.apache.catalina.connector.Response")) {
                break;
            }
            // Wrappers that are not HttpServletResponseWrapper subclasses are unwrapped
            // through their "response" field via reflection.
            try {
                Field innerResponseField = inner.getClass().getDeclaredField("response");
                boolean saveAccessible = innerResponseField.isAccessible();
                try {
                    innerResponseField.setAccessible(true);
                    inner = (ServletResponse)innerResponseField.get(inner);
                }
                catch (Exception e) {
                    NetUIxLoggerFactory.getLogger().logTaskException("unwrapTomcatResponse", "CoreCommonWebappServices", e);
                }
                finally {
                    innerResponseField.setAccessible(saveAccessible);
                }
            }
            catch (NoSuchFieldException e) {
                // No inner "response" field; leave the response as it is.
            }
        }
        return inner;
    }

    /**
     * Calls a public getHeader(String) reflectively; if it is missing or throws, the error is
     * logged and text/html is returned.
     */
    @Override
    public String getContentTypeFromHeader(HttpServletResponse response) {        
        String contentType = null;
        ServletResponse inner = unwrapTomcatResponse(response);
        try {
            Class cl = inner.getClass();
            Method m = cl.getMethod("getHeader", String.class);
            contentType = (String) m.invoke(inner, "Content-Type");
        } catch (Exception e) {
            NetUIxLoggerFactory.getLogger().logTaskException("getContentTypeFromHeader", "CoreCommonWebappServices", e);
            contentType = "text/html";
        }
        return contentType;
    }

    @Override
    public void fixupTomcatIncludeRequest(HttpServletRequest request, String contextPath, String webappPath, 
            String queryString, String pathInfo) {
        assert request != null;
        // A class name containing "atalina" matches Catalina with either case of its first letter.
        if (request.getClass().getName().contains("atalina")) {
	        // Catalina requests are left alone
	        return;
    	}

    	// For example, /portal plus /page.jsp gives /portal/page.jsp, while the servlet path gets
    	// webappPath alone and pathInfo fills both the include and forward path info.
    	request.setAttribute(TOMCAT_INCLUDE_REQUEST_URI_ATTR, contextPath + webappPath);
    	request.setAttribute(TOMCAT_INCLUDE_CONTEXT_PATH_ATTR, contextPath);
    	request.setAttribute(TOMCAT_INCLUDE_PATH_INFO_ATTR, pathInfo);
    	request.setAttribute(TOMCAT_INC_SERVLET_PATH, webappPath);
    	request.setAttribute(TOMCAT_FORWARD_PATH_INFO_ATTR, pathInfo);
    	request.setAttribute(TOMCAT_FORWARD_QUERY_STRING_ATTR, queryString);
    }

    @Override
    public void cleanupFixedTomcatIncludeRequest(HttpServletRequest request) {
    	request.removeAttribute(TOMCAT_INCLUDE_REQUEST_URI_ATTR);
    	request.removeAttribute(TOMCAT_INCLUDE_CONTEXT_PATH_ATTR);
    	request.removeAttribute(TOMCAT_INCLUDE_PATH_INFO_ATTR);
    	request.removeAttribute(TOMCAT_INC_SERVLET_PATH);
    	request.removeAttribute(TOMCAT_FORWARD_PATH_INFO_ATTR);
    	request.removeAttribute(TOMCAT_FORWARD_QUERY_STRING_ATTR);
    }

    /**
     * Uses the getNameMethod found by init. Before any init, or if the lookup failed, it returns
     * an empty string, and a failed invocation is logged and also yields an empty string.
     */
    public static String _getWebAppName(ServletContext servletContext) {
        if (getNameMethod == null) {
            return "";
        }
        Object o = null;
        try {
            o = getNameMethod.invoke(servletContext);
        } catch (Exception e) {
            NetUIxLoggerFactory.getLogger().logTaskException("CoreCommonWebappServices", "_getWebAppName", e);
            o = "";
        }
        return (String)o;
    }
}
