/*
 * Runs the common web-app services against a WebAppServletContext deployed from a temporary
 * folder. The tests check that the light server implementation is chosen and that it reports file
 * and class staleness. They also check that it finds the content type beneath nested response
 * wrappers and that it adapts a server session so its internal attributes stay apart from the
 * ordinary ones. Every test first goes through deploy, which builds a fresh server and context.
 */
package com.bea.netuix.servlets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.netuix.servlets.services.ICommonWebappServices.StaleStatus;
import com.bea.portlet.AsyncContentContext;
import com.bea.portlet.container.PortletClassLoader;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponseWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.NestedServletResponse;
import weblogic.servlet.internal.ServletResponseImpl;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionInternal;
import weblogic.utils.classloaders.ClassFinder;

public class WlsLightCommonWebappServicesTest {
    /**
     * An empty class whose compiled class file is copied into a separate classes directory, so
     * that a PortletClassLoader can define its own copy of it.
     */
    public static class Probe {
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WebAppServletContext context;
    private ICommonWebappServices services;

    @Before
    public void deploy() throws Exception {
        context = new WebAppServletContext(new HttpServer("localhost", 7001, 7002), "/portal",
                folder.newFolder("webapp"), folder.newFolder("temp"));
        // The services must report this value back, which shows they read it from the context.
        context.setServletReloadCheckSecs(7);
        services = CommonWebappServicesFactory.getCommonServices();
        // The services are reset and then initialised with this test's context. The paths and
        // settings read in the tests below come from that context.
        services.reset();
        services.init(context);
    }

    @Test
    public void theLightServerServicesAreChosenAndServeTheWebApp() throws Exception {
        assertEquals(WlsLightCommonWebappServices.class, services.getClass());
        assertTrue(WebappServerDetector.isWeblogic());
        // The name is the context path "/portal" without its leading slash.
        assertEquals("portal", services.getWebAppName(context));
        assertEquals(7, services.getServletReloadCheckSecs());

        // A path with no file behind it reports doesNotExist, whatever the time passed.
        assertEquals(StaleStatus.doesNotExist, services.getFileStaleStatus("/a.page", 0));
        File file = new File(context.getRealPath("/a.page"));
        file.createNewFile();
        long baseline = file.lastModified();
        // A file modified exactly at the given time is not stale.
        assertEquals(StaleStatus.notStale, services.getFileStaleStatus("/a.page", baseline));
        file.setLastModified(baseline + 5000);
        // Moving the modification time 5000 ms past the baseline makes the same query report
        // stale.
        assertEquals(StaleStatus.stale, services.getFileStaleStatus("/a.page", baseline));
    }

    @Test
    public void contentTypeIsFoundBeneathTheServerAndServletWrappers() {
        ServletResponseImpl response = new ServletResponseImpl();
        response.setContentType("text/xml");
        // The content type is still found through three layers: a servlet wrapper, the server's
        // nested response, and another wrapper around the ServletResponseImpl.
        assertEquals("text/xml", services.getContentTypeFromHeader(new HttpServletResponseWrapper(
                new NestedServletResponse(new HttpServletResponseWrapper(response)))));
        // getInnerResponse unwraps a NestedServletResponse to its delegate.
        assertSame(response, services.getInnerResponse(new NestedServletResponse(response)));
        // A plain ServletResponseWrapper is not unwrapped; it gives null.
        assertNull(services.getInnerResponse(new ServletResponseWrapper(response)));
    }

    @Test
    public void internalSessionAttributesStayApartFromOrdinaryOnes() {
        SessionInternal session = new SessionInternal(context);
        ISessionInternal internal = services.getInternalSession(session);
        internal.setInternalAttribute("desktop", "home");
        session.setAttribute("user", "ann");
        assertEquals("home", internal.getInternalAttribute("desktop"));
        // An internal attribute is not visible as an ordinary session attribute.
        assertNull(session.getAttribute("desktop"));
        // Only "desktop" is listed, so the ordinary "user" attribute does not appear among the
        // internal names.
        assertEquals(Collections.singletonList("desktop"), Collections.list(internal.getInternalAttributeNames()));
        assertEquals(session.getId(), internal.getInternalId());
        internal.removeInternalAttribute("desktop");
        assertNull(internal.getInternalAttribute("desktop"));
        assertTrue(internal.isValid());
        session.invalidate();
        // The adapter's validity follows the underlying session's invalidation.
        assertFalse(internal.isValid());
        // A null session gives a null adapter rather than an exception.
        assertNull(services.getInternalSession(null));
    }

    /**
     * Reads the class file as a resource from the class's own loader and writes it under the
     * classes directory at its package path. The parent directories are created first so the copy
     * has somewhere to go.
     */
    private File copyClassFile(File classes, Class<?> cl) throws Exception {
        String path = cl.getName().replace('.', '/') + ".class";
        File file = new File(classes, path);
        file.getParentFile().mkdirs();
        try (InputStream in = cl.getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Test
    public void portletClassesAreStaleOnceTheirClassFileChanges() throws Exception {
        File classes = folder.newFolder("classes");
        File probeFile = copyClassFile(classes, Probe.class);
        // AsyncContentContext's class file is copied too, to check that having the file is not
        // enough for the loader to define that class itself.
        copyClassFile(classes, AsyncContentContext.class);
        PortletClassLoader loader = new PortletClassLoader(new ClassFinder(classes), true, getClass().getClassLoader());

        Class<?> probe = loader.loadClass(Probe.class.getName());
        // Probe is defined by the portlet loader itself, not by its parent.
        assertSame(loader, probe.getClassLoader());
        // AsyncContentContext still resolves to the parent's class even though its file sits in
        // the classes directory.
        assertSame(AsyncContentContext.class, loader.loadClass(AsyncContentContext.class.getName()));
        assertSame(String.class, loader.loadClass("java.lang.String"));

        // One second ahead of the current time, so the freshly copied class file is older than the
        // reference time.
        long now = System.currentTimeMillis() + 1000;
        assertEquals(StaleStatus.notStale, services.getClassStaleStatus(probe, now));
        probeFile.setLastModified(now + 5000);
        // The file's time is now+5000, yet a reference time of now-2000 still reports not stale.
        assertEquals(StaleStatus.notStale, services.getClassStaleStatus(probe, now - 2000));
        // With the later reference time now+1000, the changed file is reported stale.
        assertEquals(StaleStatus.stale, services.getClassStaleStatus(probe, now + 1000));
        // A class not defined by the portlet loader is reported not stale.
        assertEquals(StaleStatus.notStale, services.getClassStaleStatus(String.class, now + 1000));
    }
}
