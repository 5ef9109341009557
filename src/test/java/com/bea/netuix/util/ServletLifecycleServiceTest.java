/*
 * Checks ServletLifecycleService, which keeps lifecycle listeners for a servlet context, against
 * the events of WebAppHotRedeploymentListener. Adding a listener runs its init at once. A context
 * destroy runs destroy once, and a later re-initialisation runs reinit. Listeners are kept one per
 * class, and a failure in one listener does not stop the others. Every listener appends to the
 * shared calls list, which is cleared before each test so its contents can be compared as a
 * string.
 */
package com.bea.netuix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bea.netuix.LogCapture;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class ServletLifecycleServiceTest {
    /**
     * Static so that every listener instance records into one list, in call order.
     */
    static final List<String> calls = new ArrayList<String>();

    public static class Recording extends ServletLifecycleListener {
        final String name;

        Recording(String name) {
            this.name = name;
        }

        @Override
        public void init(ServletContext servletContext) throws ServletException {
            calls.add("init " + name);
        }

        @Override
        public void reinit(ServletContext servletContext) throws ServletException {
            calls.add("reinit " + name);
        }

        @Override
        public void destroy(ServletContext servletContext) {
            calls.add("destroy " + name);
        }
    }

    /**
     * Records its reinit and destroy calls and then fails in both. It overrides no init, yet
     * adding it records "reinit failing".
     */
    public static class Failing extends ServletLifecycleListener {
        @Override
        public void reinit(ServletContext servletContext) throws ServletException {
            calls.add("reinit failing");
            throw new ServletException("init failed");
        }

        @Override
        public void destroy(ServletContext servletContext) {
            calls.add("destroy failing");
            throw new IllegalStateException("destroy failed");
        }
    }

    private final MockServletContext context = new MockServletContext();
    private final ServletContextEvent event = new ServletContextEvent(context);
    private final WebAppHotRedeploymentListener hotRedeployment = new WebAppHotRedeploymentListener();

    @Before
    public void clear() {
        calls.clear();
    }

    @Test
    public void listenersFollowTheContextThroughRedeployment() throws Exception {
        ServletLifecycleService.addServletLifecycleListener(context, new Recording("a"));
        hotRedeployment.contextInitialized(event);
        hotRedeployment.contextDestroyed(event);
        // The second destroy records nothing, so destroy runs only once per deployment.
        hotRedeployment.contextDestroyed(event);
        // Initialising after a destroy calls reinit, not init.
        hotRedeployment.contextInitialized(event);
        assertEquals("[init a, destroy a, reinit a]", calls.toString());
    }

    @Test
    public void oneListenerPerClassAddedByServletOrContext() throws Exception {
        GenericServlet servlet = new GenericServlet() {
            public void service(ServletRequest request, ServletResponse response) {
            }
        };
        servlet.init(new MockServletConfig(context));
        Recording first = new Recording("first");
        ServletLifecycleService.addServletLifecycleListener(servlet, first);
        ServletLifecycleService.addServletLifecycleListener(context, new Recording("second"));
        // A servlet and its context get the same service, so listeners added through either end up
        // in one place.
        assertSame(ServletLifecycleService.getServletLifecycleService(servlet),
                ServletLifecycleService.getServletLifecycleService(context));

        // Removing a new Recording instance removes the registered "first", because listeners are
        // matched by class.
        ServletLifecycleService.getServletLifecycleService(context).removeServletLifecycleListener(new Recording("other"));
        hotRedeployment.contextDestroyed(event);
        // Only "first" was ever initialised: "second" was ignored as a second Recording, and
        // nothing is left to destroy.
        assertEquals("[init first]", calls.toString());
    }

    @Test
    public void initFailureIsRethrownOnceAndOthersStillRun() throws Exception {
        try {
            // The ServletException from the listener's first start-up reaches the caller, but the
            // listener stays registered, as the later destroy and reinit calls show.
            ServletLifecycleService.addServletLifecycleListener(context, new Failing());
            fail("init failure not rethrown");
        } catch (ServletException e) {
            assertEquals("init failed", e.getMessage());
        }
        ServletLifecycleService.addServletLifecycleListener(context, new Recording("a"));
        // The destroy failure of the Failing listener does not stop "destroy a" from running.
        hotRedeployment.contextDestroyed(event);
        LogCapture log = new LogCapture();
        // On re-initialisation the reinit failure is logged rather than thrown, and "reinit a"
        // still runs.
        hotRedeployment.contextInitialized(event);
        assertEquals("[reinit failing, init a, destroy failing, destroy a, reinit failing, reinit a]",
                calls.toString());
        assertTrue(log.contains("Task init failed"));
    }
}
