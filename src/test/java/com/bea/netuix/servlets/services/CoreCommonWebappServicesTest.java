/*
 * Tests the common web-app services when the core engine is chosen. A system property selects the
 * implementation before the factory is asked, and the services are initialized once on a mock
 * context with the path /portal. The tests cover the web-app name, file staleness against a
 * baseline time, session access, reading a content type through a response wrapper, and the
 * include request attributes.
 */
package com.bea.netuix.servlets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bea.netuix.servlets.services.ICommonWebappServices.StaleStatus;

import java.io.File;

import javax.servlet.http.HttpServletResponseWrapper;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class CoreCommonWebappServicesTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static MockServletContext context;
    private static ICommonWebappServices services;

    @BeforeClass
    public static void deploy() {
        // Set before the factory call, which the next test shows returns the core implementation;
        // the property stays set for the rest of the JVM.
        System.setProperty("portal.ServerType", "coreEngine");
        context = new MockServletContext("file:" + folder.getRoot());
        context.setContextPath("/portal");
        services = CommonWebappServicesFactory.getCommonServices();
        services.init(context);
    }

    @Test
    public void theCoreEngineServesNameFilesAndSessions() throws Exception {
        assertEquals(CoreCommonWebappServices.class, services.getClass());
        assertFalse(WebappServerDetector.isWeblogic());
        // The name keeps its leading slash and comes from the initialized context, since null is
        // passed here.
        assertEquals("/portal", services.getWebAppName(null));
        assertEquals(-1, services.getServletReloadCheckSecs());

        // doesNotExist before the file exists, notStale when the baseline equals its last-modified
        // time, and stale once the file is dated later; the later date is baseline plus 5000 ms,
        // enough that coarse file-time resolution cannot hide it.
        assertEquals(StaleStatus.doesNotExist, services.getFileStaleStatus("/a.page", 0));
        File file = folder.newFile("a.page");
        long baseline = file.lastModified();
        assertEquals(StaleStatus.notStale, services.getFileStaleStatus("/a.page", baseline));
        file.setLastModified(baseline + 5000);
        assertEquals(StaleStatus.stale, services.getFileStaleStatus("/a.page", baseline));

        MockHttpSession session = new MockHttpSession();
        ISessionInternal internal = services.getInternalSession(session);
        internal.setInternalAttribute("desktop", "home");
        // Internal attributes land in the HttpSession under the same name, and the internal id is
        // the session id.
        assertEquals("home", session.getAttribute("desktop"));
        assertEquals(session.getId(), internal.getInternalId());
    }

    @Test
    public void contentTypeIsReadReflectivelyBeneathWrappers() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setContentType("text/xml");
        assertEquals("text/xml", services.getContentTypeFromHeader(new HttpServletResponseWrapper(response)));
    }

    @Test
    public void includeAttributesAreSetThenRemoved() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // With context /portal and servlet path /a.jsp the request URI becomes /portal/a.jsp,
        // without path info or query; the path info is also set as the forward path info, and the
        // query as the forward query string.
        services.fixupTomcatIncludeRequest(request, "/portal", "/a.jsp", "x=1", "/info");
        assertEquals("/portal/a.jsp", request.getAttribute("javax.servlet.include.request_uri"));
        assertEquals("/portal", request.getAttribute("javax.servlet.include.context_path"));
        assertEquals("/a.jsp", request.getAttribute("javax.servlet.include.servlet_path"));
        assertEquals("/info", request.getAttribute("javax.servlet.include.path_info"));
        assertEquals("/info", request.getAttribute("javax.servlet.forward.path_info"));
        assertEquals("x=1", request.getAttribute("javax.servlet.forward.query_string"));
        services.cleanupFixedTomcatIncludeRequest(request);
        // Cleanup removes every attribute the fix-up set, and the fresh mock request had none of
        // its own.
        assertFalse(request.getAttributeNames().hasMoreElements());
    }
}
