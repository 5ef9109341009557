package com.bea.netuix.servlets.util;

import weblogic.servlet.internal.WebAppServletContext;

/**
 * Settings of the web app a server context belongs to.
 */
public class NetuixApplicationHelper {
    private final WebAppServletContext servletContext;

    public NetuixApplicationHelper(WebAppServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * How often, in seconds, the web app checks its servlets for changes; -1 if not configured.
     */
    public int getReloadCheckSecs() {
        return servletContext.getServletReloadCheckSecs();
    }
}
