/*
 * Ties a ServletLifecycleService to the web application's lifecycle: on startup it looks up the
 * service for the ServletContext and initializes it, and on shutdown destroys it.
 */
package com.bea.netuix.util;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public final class WebAppHotRedeploymentListener
implements ServletContextListener
{
    public WebAppHotRedeploymentListener()
    {
    }

    public void contextInitialized(ServletContextEvent ce)
    {
        ServletContext context = ce.getServletContext();
        ServletLifecycleService servletLifecycleService = ServletLifecycleService.getServletLifecycleService(context);
        servletLifecycleService.init(context);
    }

    public void contextDestroyed(ServletContextEvent ce)
    {
        ServletContext context = ce.getServletContext();
        // The listener keeps no field, so the service is fetched again from the context instead of
        // being reused from contextInitialized.
        ServletLifecycleService servletLifecycleService = ServletLifecycleService.getServletLifecycleService(context);
        servletLifecycleService.destroy(context);
    }
}
