/*
 * Checks how DomainPortInfoFactory picks the HTTP and HTTPS host and port. The front end
 * configured on the running HttpServer is used first. The wlp.frontend.proxy.* system properties
 * override it, and a property that is not a number is logged and skipped. With no front end, the
 * values come from the request and from the server's listen ports. Each test builds its own
 * server, and a new HttpServer becomes the running one, so front-end settings from one test do not
 * reach the next.
 */
package com.bea.netuix.servlets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bea.netuix.LogCapture;
import com.bea.netuix.servlets.util.DomainPortInfo;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.WebAppServletContext;

public class DomainPortInfoFactoryTest {
    /**
     * Listen port 7001 and SSL listen port 7002 are the values that the no-front-end cases fall
     * back to.
     */
    private final HttpServer server = new HttpServer("listenhost", 7001, 7002);
    private final WebAppServletContext context = new WebAppServletContext(server, "/portal",
            new File("."), new File("."));
    private final DomainPortInfoFactory factory = DomainPortInfoFactory.getDomainPortInfoFactory();

    /**
     * Folds all four values into "domain:port httpsDomain:securePort", so that one string
     * assertion checks host and port for both schemes.
     */
    private static String describe(DomainPortInfo info) {
        return info.domain + ":" + info.port + " " + info.httpsDomain + ":" + info.securePort;
    }

    /**
     * Unlike ServletRequestImpl, this request carries no WebAppServletContext. Only its scheme,
     * server name and port can feed the factory.
     */
    private static MockHttpServletRequest plainRequest(String scheme, int port) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setScheme(scheme);
        request.setServerName("requesthost");
        request.setServerPort(port);
        return request;
    }

    /**
     * System properties are JVM-wide, so they are cleared after each test to stop them leaking
     * into later ones.
     */
    @After
    public void clearProperties() {
        System.clearProperty("wlp.frontend.proxy.http.server");
        System.clearProperty("wlp.frontend.proxy.http.port");
        System.clearProperty("wlp.frontend.proxy.https.port");
    }

    @Test
    public void theServersFrontEndComesFirstAndHoldsForTheRequest() {
        server.setFrontend("proxyhost", 80, 443);
        HttpServletRequest request = new ServletRequestImpl(context);
        DomainPortInfo info = factory.createDomainPortInfo(request);
        assertEquals("proxyhost:80 proxyhost:443", describe(info));
        // Asking again with the same request returns the same object, so the result is kept per
        // request.
        assertSame(info, factory.createDomainPortInfo(request));
        // The context overload also returns the front end, so the "defaulthost" argument is not
        // used while a front end is set.
        assertEquals("proxyhost:80 proxyhost:443", describe(factory.createDomainPortInfo(context, "defaulthost")));
        DomainPortInfo.setInRequest(request, info);
        assertSame(info, DomainPortInfo.getFromRequest(request));
    }

    @Test
    public void proxyPropertiesOverrideAndABadPortIsLoggedAndFallsThrough() {
        server.setFrontend("proxyhost", 80, 443);
        System.setProperty("wlp.frontend.proxy.http.server", "prophost");
        System.setProperty("wlp.frontend.proxy.http.port", "8080");
        // "secure" is not a port number.
        System.setProperty("wlp.frontend.proxy.https.port", "secure");
        LogCapture log = new LogCapture();
        // The good properties supply the HTTP side (prophost:8080). Because the HTTPS port
        // property is bad, both the HTTPS host and port fall back to the front end
        // (proxyhost:443), not just the port.
        assertEquals("prophost:8080 proxyhost:443", describe(factory.createDomainPortInfo(new ServletRequestImpl(context))));
        assertTrue(log.contains("wlp.frontend.proxy.https.port"));

        System.setProperty("wlp.frontend.proxy.https.port", "8443");
        // With all properties valid, they win over both the front end and the request's own port
        // 1, so prophost is used for both schemes.
        assertEquals("prophost:8080 prophost:8443", describe(factory.createDomainPortInfo(plainRequest("http", 1))));
    }

    @Test
    public void withoutAFrontEndTheRequestAndListenPortsAreUsed() {
        // For an http request, its own host and port 8001 give the HTTP side, and the SSL listen
        // port 7002 gives the HTTPS port.
        assertEquals("requesthost:8001 requesthost:7002", describe(factory.createDomainPortInfo(plainRequest("http", 8001))));
        // For https the roles swap: the request's 8443 becomes the secure port, and the HTTP port
        // comes from the listen port 7001.
        assertEquals("requesthost:7001 requesthost:8443", describe(factory.createDomainPortInfo(plainRequest("https", 8443))));
        // Given a context and a default host, the factory pairs that host with both listen ports.
        assertEquals("defaulthost:7001 defaulthost:7002", describe(factory.createDomainPortInfo(context, "defaulthost")));
    }
}
