package com.bea.netuix.util;

import javax.servlet.ServletRequest;

/**
 * This class represents the current request context object for the
 * framework.
 */
public final class FrameworkContext {

    /**
     * An object which wraps a framework context, and allows implementors of
     * this interface to provide context-specific information about the URLs
     * being generated.  Parameters will be added only if they are not
     * already present.
     * <br><br>
     * If there are multiple levels of contexts registered on one current
     * request, all levels of the context will be requested to update the
     * current URL.
     */
    public interface UpdateURLContext {

        /**
         * Sets the named parameter on the URL being generated unless it is
         * already present.
         *
         * @param name the name of the parameter
         * @param value the value of the parameter
         */
        void setParameterIfNotPresent(String name, String value);

    }

    /**
     * This class represents the current delegate context object for the
     * framework.  It enforces the link between the framework and the child
     * context defined in a separate class.
     */
    public static abstract class FrameworkContextDelegate<T> {
        T referrent;
        /**
         * This is set when the delegate is pushed and cleared by pop. While it is null, updateURL
         * would throw.
         */
        FrameworkContext context;

        protected FrameworkContextDelegate(T referrent) {
            this.referrent = referrent;
        }

        /**
         * @return the current delegate referred to by the framework context
         */
        public final T getReferrent() {
            return this.referrent;
        }

        /**
         * @return the type of the currently referred-to delegate
         */
        public final Class<?> getReferrentType() {
            return this.referrent == null ? null : this.referrent.getClass();
        }

        /**
         * Allows the context delegate to update the URL for the current
         * request.
         *
         * This default behavior is to simply pass along the invocation to the
         * current context's <code>previous.updateURL</code>.
         */
        protected void updateURL(ServletRequest req, UpdateURLContext updateURLContext) {
            // The contexts form a linked stack through previous. The default behaviour hands the
            // call to the next older context only.
            if (context.previous instanceof FrameworkContext) {
                FrameworkContext previousContext =
                    (FrameworkContext) context.previous;

                if (previousContext.delegate != null) {
                    previousContext.delegate.updateURL(req, updateURLContext);
                }
            }
        }

    }

    private static final String FRAMEWORK_RENDER_CONTEXT_KEY =
        FrameworkContext.class.getName();

    FrameworkContextDelegate<?> delegate;
    Object previous;

    /**
     * Creates a new <code>FrameworkContext</code> object.
     *
     * @param req the current request
     * @param fcd the current delegate
     */
    private FrameworkContext(ServletRequest req, FrameworkContextDelegate fcd) {

        if (req == null) throw new IllegalArgumentException();
        if (fcd == null) throw new IllegalArgumentException();

        this.delegate = fcd;
        // The link goes both ways. The delegate can then reach its own context and walk up to
        // older contexts through previous.
        this.delegate.context = this;

        // Any earlier context becomes previous, so the request attribute always points at the
        // newest one.
        this.previous = req.getAttribute(FRAMEWORK_RENDER_CONTEXT_KEY);
        req.setAttribute(FRAMEWORK_RENDER_CONTEXT_KEY, this);
    }

    /**
     * @return the current delegate referred to by the framework context
     */
    private Object getReferrent() {
        return this.delegate == null ? null : this.delegate.getReferrent();
    }

    /**
     * @return the type of the currently referred-to delegate
     */
    private Class<?> getReferrentType() {
        return this.delegate == null ? null : this.delegate.getReferrentType();
    }

    /**
     * Pushes the new delegate onto the current context and returns its
     * referrent.
     *
     * @param <T>
     * @param req the current request
     * @param fcd the current delegate
     * @return the currently added referrent
     */
    public static <T> T push(ServletRequest req,
                             FrameworkContextDelegate<T> fcd) {
        // The constructor itself installs the context on the request, so the new object needs no
        // other reference.
        new FrameworkContext(req, fcd);
        return fcd.getReferrent();
    }

    /**
     * Returns the current (i.e., most recently added) framework context
     * referrent given the type.
     *
     * @param <T>
     * @param req the current request
     * @param type the referrent type being requested
     * @return a reference to the current framework context's referent
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(ServletRequest req, Class<T> type) {
        T renderContext = null;
        Object candidate =
            req.getAttribute(FRAMEWORK_RENDER_CONTEXT_KEY);
        // Walks from newest to oldest and returns the first referrent that is assignable to type.
        // Returns null if none matches.
        while (candidate instanceof FrameworkContext) {
            FrameworkContext fc = (FrameworkContext) candidate;
            Class<?> clazz = fc.getReferrentType();
            if (clazz != null && type.isAssignableFrom(clazz)) {
                renderContext = (T) fc.getReferrent();
                break;
            }
            candidate = fc.previous;
        } // while
        return renderContext;
    }

    /**
     * Returns the closest (ancestor) referent from the given delegate.
     *
     * @param fcd the delegate
     * @param type the referrent type being requested
     * @param <T>
     * @return a reference to the delegate's ancestor's referent
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAncestor(FrameworkContextDelegate<T> fcd,
                                    Class<T> type) {
        T renderContext = null;
        if (fcd != null) {
            // The walk starts at the context before the delegate's own, so only older referrents
            // are candidates.
            Object candidate = fcd.context == null ? null : fcd.context.previous;
            while (candidate instanceof FrameworkContext) {
                FrameworkContext fc = (FrameworkContext) candidate;
                Class clazz = fc.getReferrentType();
                if (clazz != null && type.isAssignableFrom(clazz)) {
                    renderContext = (T) fc.getReferrent();
                    break;
                }
                candidate = fc.previous;
            } // while
        }
        return renderContext;
    }

    /**
     * Removes the indicated delegate from the context.
     *
     * @param req the current request
     * @param type the referrent type being popped
     */
    public static void pop(ServletRequest req, Class<?> type) {
        if (req == null) throw new IllegalArgumentException();

        Object candidate =
            req.getAttribute(FRAMEWORK_RENDER_CONTEXT_KEY);
        if (candidate == null ||
            !FrameworkContext.class.isAssignableFrom(candidate.getClass())) {
            throw new IllegalStateException();
        }
        FrameworkContext fc = (FrameworkContext) candidate;
        Class<?> clazz = fc.getReferrentType();

        // Pop must match the top of the stack. A type mismatch means pushes and pops were
        // unbalanced.
        if (clazz == null || !type.isAssignableFrom(clazz)) {
            throw new IllegalStateException();
        }

        if (fc.previous == null) {
            req.removeAttribute(FRAMEWORK_RENDER_CONTEXT_KEY);
        } else {
            req.setAttribute(FRAMEWORK_RENDER_CONTEXT_KEY, fc.previous);
        }

        // do our best to remove all ties
        fc.previous = null;
        fc.delegate.context = null;
        fc.delegate.referrent = null;
        fc.delegate = null;
    }

    /**
     * Traverses the current stack, sending a request to update the current
     * URL with the information stored in <code>updateURLContext</code>
     *
     * @param req the current request
     * @param updateURLContext the object with information on the current URL
     */
    public static void updateURL(ServletRequest req, UpdateURLContext updateURLContext) {
        // Only the newest delegate is called. Older levels are reached only if each delegate
        // forwards the call, as the default updateURL does.
        if (req == null) throw new IllegalArgumentException();
        if (updateURLContext == null) throw new IllegalArgumentException();

        Object candidate = req.getAttribute(FRAMEWORK_RENDER_CONTEXT_KEY);
        if (candidate instanceof FrameworkContext) {
            FrameworkContext fc = (FrameworkContext) candidate;
            if (fc.delegate != null) {
                fc.delegate.updateURL(req, updateURLContext);
            }
        }
    }
}
