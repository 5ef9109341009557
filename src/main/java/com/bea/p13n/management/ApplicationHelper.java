package com.bea.p13n.management;

import javax.servlet.ServletContext;

/**
 * Facts about the web application a context belongs to.
 */
public class ApplicationHelper {
    /**
     * The web app's name: its context path without the leading "/".
     */
    public static String getWebAppName(ServletContext servletContext) {
        String contextPath = servletContext.getContextPath();
        return contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
    }
}
