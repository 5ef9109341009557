package com.bea.netuix.util;

import com.bea.netuix.i18n.NetUIxLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * The <code>ServletLifecycleService</code> accepts <code><a href="ServletLifecycleListener.html">ServletLifecycleListener</a></code>
 * instances and invokes their <code>init</code> and
 * <code>destroy</code> callbacks at the corresponding servlet context
 * lifecycle events.
 *
 */
public final class ServletLifecycleService implements Serializable {

    /** Serial Version ID */
    private static final long serialVersionUID = 1L;

    private static final String SERVLET_CONTEXT_KEY =
                                ServletLifecycleService.class.getName();


    /**
     * This field is transient, so it is null after deserialization until
     * getServletLifecycleService or init sets it again.
     */
    private transient ServletContext servletContext;

    private final List<ServletLifecycleListener>   servletLifecycleListeners = new LinkedList<ServletLifecycleListener>();
    private final Map<String,ServletLifecycleListener> servletLifecycleListenerByTypeName = new HashMap<String,ServletLifecycleListener>();

    /**
     * This is a copy of the list, cleared on every add or remove and rebuilt lazily. Iterating the
     * copy runs callbacks without holding the list lock.
     */
    private ServletLifecycleListener[] servletLifecycleListenersCache;

    /**
    * Returns the servlet lifecycle service for the servlet's context.
    * Subsequent invocations of this method return the same service for
    * the context.
    *
    * @param servlet The generic servlet
    * @return The servlet lifecycle service for the generic servlet's context
    * @throws java.lang.NullPointerException When <code>servlet</code> is <code>null</code>
    */
    public static ServletLifecycleService getServletLifecycleService(
                                          final GenericServlet servlet) {
        if( servlet == null ) {
           throw new NullPointerException("servlet");
        }
        ServletContext servletContext = servlet.getServletContext();
        ServletLifecycleService servletLifecycleService = getServletLifecycleService(servletContext);
        return servletLifecycleService;
    }


    /**
     * Returns the servlet lifecycle service for the specified servlet
     * context.  Subsequent invocations of this method return the same
     * service for the context.
     *
     * @param servletContext The servlet context
     * @return The servlet lifecycle service for the servlet context
     */
    public static ServletLifecycleService getServletLifecycleService(final ServletContext servletContext) {
        // The class lock makes lookup and create atomic, so each context gets exactly one service.
        synchronized(ServletLifecycleService.class) {
            ServletLifecycleService
                servletLifecycleService = (ServletLifecycleService)
                    servletContext.getAttribute(SERVLET_CONTEXT_KEY);
            if( servletLifecycleService == null ) {
                servletLifecycleService =
                    new ServletLifecycleService(servletContext);
                servletContext.setAttribute(
                    SERVLET_CONTEXT_KEY, servletLifecycleService);
            }
            // The context is assigned again on every lookup, which restores the transient field
            // after deserialization.
            servletLifecycleService.servletContext = servletContext;
            return servletLifecycleService;
        }
    }


    private ServletLifecycleService(ServletContext servletContext) {
        this.servletContext = servletContext;
    }


   /**
    * Adds the servlet lifecycle listener to the specified servlet's context.
    *
    * @param servlet The generic servlet
    * @param servletLifecycleListener The servlet lifecycle listener
    * @throws java.lang.NullPointerException When any argument is <code>null</code>
    * @throws javax.servlet.ServletException When initialization of <code>servletLifecycleListener</code> throws an exception
    */
    public static void addServletLifecycleListener(
                                         GenericServlet servlet,
                                         ServletLifecycleListener servletLifecycleListener)
                            throws ServletException {
        ServletLifecycleService
            servletLifecycleService = getServletLifecycleService(servlet);
        servletLifecycleService.addServletLifecycleListener(servletLifecycleListener);
    }


    /**
     * Adds the servlet lifecycle listener to the specified servlet's context.
     *
     *
     * @param servletContext The servlet context
     * @param servletLifecycleListener The servlet lifecycle listener
     * @throws java.lang.NullPointerException When any argument is <code>null</code>
     * @throws javax.servlet.ServletException When initialization of <code>servletLifecycleListener</code> throws an exception
     */
    public static void addServletLifecycleListener(
                         ServletContext servletContext,
                         ServletLifecycleListener servletLifecycleListener)
                    throws ServletException {
        ServletLifecycleService
            servletLifecycleService = getServletLifecycleService(servletContext);
        servletLifecycleService.addServletLifecycleListener(servletLifecycleListener);
    }


    /**
     * Adds the servlet lifecycle listener to the servlet context.
     *
     * @param servletLifecycleListener The servlet lifecycle listener
     * @throws java.lang.NullPointerException When any argument is <code>null</code>
     * @throws javax.servlet.ServletException When initialization of <code>servletLifecycleListener</code> throws an exception
     */
    public void addServletLifecycleListener(
                    ServletLifecycleListener servletLifecycleListener)
                    throws ServletException {

        if( servletLifecycleListener == null ) {
            throw new NullPointerException("servletLifecycleListener");
        }

        // Register the listener unless one of the same type is already registered.
        synchronized(this.servletLifecycleListeners) {
            Class<?> type = servletLifecycleListener.getClass();
            String typeName = type.getName();
            boolean contains = this.servletLifecycleListenerByTypeName.containsKey(typeName);
            // There is at most one listener per class name. Adding a second instance of the same
            // type reuses the one already registered.
            if( ! contains ) {
                this.servletLifecycleListeners.add(servletLifecycleListener);
                this.servletLifecycleListenerByTypeName.put(typeName, servletLifecycleListener);
                this.servletLifecycleListenersCache = null;
            } else {
                servletLifecycleListener = this.servletLifecycleListenerByTypeName.get(typeName);
            }
        }

        // Return after initializing the added listener as necessary.
        servletLifecycleListener.initOrReinitInternal(this.servletContext);
        // Init failures reach the caller here, even though the listener stays registered.
        servletLifecycleListener.throwServletException();
    }


   /**
    * Removes the ServletLifecycleListener from the servlet context.
    *
    * @param servletLifecycleListener The servlet lifecycle listener
    * @throws java.lang.NullPointerException When any argument is <code>null</code>
    */
    public void removeServletLifecycleListener(
                            ServletLifecycleListener servletLifecycleListener) {

        if( servletLifecycleListener == null ) {
            throw new NullPointerException("servletLifecycleListener");
        }

        synchronized(this.servletLifecycleListeners) {
            Class<?> type = servletLifecycleListener.getClass();
            String typeName = type.getName();
            boolean contains = this.servletLifecycleListenerByTypeName.containsKey(typeName);
            if( contains ) {
                // List removal uses equals, which matches by class, so an instance of the same
                // type removes the registered one.
                servletLifecycleListeners.remove(servletLifecycleListener);
                this.servletLifecycleListenerByTypeName.remove(typeName);
                this.servletLifecycleListenersCache = null;
            }
        }
    }


    void init(ServletContext servletContext) {
        this.servletContext = servletContext;
        ServletLifecycleListener[]
            servletLifecycleListeners = getServletLifecycleListeners();
        if( servletLifecycleListeners != null ) {
            for( ServletLifecycleListener servletLifecycleListener : servletLifecycleListeners ) {
                try {
                    // A failure in one listener, including the ServletException its init or
                    // reinit stored, is logged and does not stop the others.
                    servletLifecycleListener.initOrReinitInternal(servletContext);
                    servletLifecycleListener.throwServletException();
                } catch( Throwable unexpected ) {
                    NetUIxLogger.logTaskException("init", ServletLifecycleService.class.getName(), unexpected);
                }
            }
        }
    }


    void destroy(ServletContext servletContext) {
        ServletLifecycleListener[]
            servletLifecycleListeners = getServletLifecycleListeners();
        if( servletLifecycleListeners != null ) {
            for( ServletLifecycleListener servletLifecycleListener : servletLifecycleListeners ) {
                try {
                    servletLifecycleListener.destroyInternal(servletContext);
                } catch( Throwable unexpected ) {
                    NetUIxLogger.logTaskException("destroy", ServletLifecycleService.class.getName(), unexpected);
                }
            }
        }
    }


    private ServletLifecycleListener[] getServletLifecycleListeners() {
        ServletLifecycleListener[]
            servletLifecycleListenersCache = this.servletLifecycleListenersCache;
        if( servletLifecycleListenersCache == null ) {
            synchronized(this.servletLifecycleListeners) {
                servletLifecycleListenersCache =
                    this.servletLifecycleListeners.toArray(new ServletLifecycleListener[this.servletLifecycleListeners.size()]);
                this.servletLifecycleListenersCache = servletLifecycleListenersCache;
            }
        }
        return servletLifecycleListenersCache;
    }


}
