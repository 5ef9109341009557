package com.bea.netuix.util;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Servlet lifecycle listeners are derived from this type and are registered
 * with a <code><a href="ServletLifecycleService.html">ServletLifecycleService</a></code>
 * to receive a <code>init</code> callbacks when the servlet container
 * initializes the context and <code>destroy</code> callbacks when the servlet
 * container destroys the context.
 *
 */
public abstract class ServletLifecycleListener implements Serializable {

    /** Serial Version ID */
    private static final long serialVersionUID = 1L;
    
    /**
     * initCalled becomes true only once, so init runs once and every later start goes to reinit.
     */
    private boolean initCalled;
    /**
     * True between a successful start and destroy. It guards against starting twice and against
     * destroying twice.
     */
    private boolean initialized;
    private ServletException exception;


    protected ServletLifecycleListener() {
    }


   /**
    * Returns the hash code for an instance of this type.  All instances of
    * this type have the same hash code.
    *
    * @return The hash code for an instance of this type
    */
    public final int hashCode() {
        // Hashing the class name matches equals, which compares classes, so all instances of one
        // type hash alike.
        Class<?> type = this.getClass();
        String typeName = type.getName();
        int hashCode = typeName.hashCode();
        return hashCode;
    }


   /**
    * Determines whether two instances of a servlet lifecycle listener are or
    * represent the same lifecycle listener.  Instances of this type represent
    * the same servlet lifecycle listener if and only if they are the same
    * instance or their types are <code>equal()</code>.
    *
    * @param that The value with which to compare
    */
    public final boolean equals(Object that) {
        boolean equals;
        if( that == this ) {
           equals = true;
        } else if( that == null ) {
           equals = false;
        } else {
           Class thisClass = this.getClass();
           Class thatClass = that.getClass();
           equals = thisClass.equals(thatClass);
        }
        return equals;
    }


    synchronized void initOrReinitInternal(final ServletContext servletContext) {
        try {
            this.exception = null;
            if( ! this.initCalled ) {
                this.initCalled = true;
                // This is set before init runs. If init throws, the listener still counts as
                // initialized and can still be destroyed.
                this.initialized = true;
                init(servletContext);
            } else if( ! this.initialized ) {
                this.initialized = true;
                reinit(servletContext);
            }
        } catch( ServletException cause ) {
            // The failure is stored instead of thrown, so the service's loops can keep going. The
            // caller raises it later through throwServletException.
            this.exception = cause;
        }
    }


    synchronized void throwServletException() throws ServletException {
        ServletException exception = this.exception;
        // The stored exception is cleared before it is thrown, so each failure is reported only
        // once.
        this.exception = null;
        if( exception != null ) {
            throw exception;
        }
    }


   /**
    * Initializes the servlet context.  Subclasses may override this method to
    * implement additional initialization.
    *
    * @param servletContext The servlet context
    * @throws javax.servlet.ServletException Initialization failed
    */
    public void init(final ServletContext servletContext)
                throws ServletException {
        // By default, first-time initialization does the same work as reinitialization.
        reinit(servletContext);
    }


   /**
    * Reinitializes the servlet context.  Subclasses may override this method
    * to implement additional reinitialization.
    *
    * @param servletContext The servlet context
    * @throws javax.servlet.ServletException Reinitialization failed
    */
    public void reinit(ServletContext servletContext) throws ServletException {
    }


    synchronized void destroyInternal(ServletContext servletContext) {
        if( this.initialized ) {
            this.initialized = false;
            destroy(servletContext);
        }
    }


   /**
    * Destroys the servlet context.  Subclasses may override this method to
    * implement additional destruction.
    *
    * @param servletContext The servlet context
    */
    public void destroy(ServletContext servletContext) {
    }


}
