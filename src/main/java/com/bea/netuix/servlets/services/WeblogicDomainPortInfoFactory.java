package com.bea.netuix.servlets.services;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.util.DomainPortInfo;
import com.bea.p13n.management.ServerConfiguration;

import java.security.AccessController;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.ServletRequestImpl;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * WebLogic-specific implementation of DomainPortInfoFactory. This implementation allows
 * clients to construct a DomainPortInfo containing the protocol-appropriate host name and
 * port values of the current server, as well as the host name and port values configured
 * from the web-proxy or IIS proxy (optionally) fronting the server.
 *
 * Clients are able to set three system properties to override these
 * values in the DomainPortInfo instance returned by
 * createDomainPortInfo calls. If these are set, port values and domains
 * set on the instance will be these values instead of what they will default to.
 * <ul>
 *   <li>wlp.frontend.proxy.http.server - overrides host value to be used for HTTP protocol</li>
 *   <li>wlp.frontend.proxy.http.port - overrides port value to be used for HTTP protocol</li>
 *   <li>wlp.frontend.proxy.https.port - overrides port value to be used for HTTPS protocol</li>
 * </ul>
 */
final class WeblogicDomainPortInfoFactory extends DomainPortInfoFactory
{
    /**
     * Cached listen ports, where -1 means not yet read from the server configuration. A configured
     * value of -1 is read again on every call.
     */
    private int secureListenPort = -1;
    private int listenPort = -1;
    private static final AuthenticatedSubject KERNEL_ID = (AuthenticatedSubject)
            AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());

    /**
     * Request attribute key under which the DomainPortInfo built for a request is stored.
     */
    private static final String INSTANCE_KEY = DomainPortInfo.class.getName();

    @Override
    public final DomainPortInfo createDomainPortInfo(ServletContext servletContext, String defaultHost)
    {
        DomainPortInfo domainPortInfo = new DomainPortInfo();
        domainPortInfo.domain = System.getProperty("wlp.frontend.proxy.http.server");
        domainPortInfo.httpsDomain = domainPortInfo.domain;
        // A missing or unparsable property leaves the port at its default and is not logged here.
        try {
        String stringPort = System.getProperty("wlp.frontend.proxy.http.port");
        if(stringPort != null)
            domainPortInfo.port = Integer.parseInt(stringPort); } catch(NumberFormatException ex) {}
        try {
        String stringSecurePort = System.getProperty("wlp.frontend.proxy.https.port");
        if(stringSecurePort != null)
            domainPortInfo.securePort = Integer.parseInt(stringSecurePort); } catch(NumberFormatException ex) {}

        int frontEndHttpPort = -1;
        int frontEndHttpsPort = -1;
        // Front end values are consulted only when the properties leave the HTTP host, HTTP port
        // or HTTPS port unset. A port below 1 counts as unset, so a property value of "0" falls
        // through.
        if(domainPortInfo.domain == null || domainPortInfo.port < 1 || domainPortInfo.securePort < 1)
            if(servletContext instanceof WebAppServletContext)
            {
                HttpServer httpServer = ((WebAppServletContext)servletContext).getServer();
                frontEndHttpPort = httpServer.getFrontendHTTPPort();
                frontEndHttpsPort = httpServer.getFrontendHTTPSPort();
                if(domainPortInfo.domain == null || domainPortInfo.port < 1)
                {
                    domainPortInfo.domain = httpServer.getFrontendHost();
                    domainPortInfo.port = frontEndHttpPort;
                }
                // httpsDomain starts as the same property value as domain. A set host with a
                // missing HTTPS port therefore still has both the HTTPS host and port replaced.
                if(domainPortInfo.httpsDomain == null || domainPortInfo.securePort < 1)
                {
                    domainPortInfo.httpsDomain = httpServer.getFrontendHost();
                    domainPortInfo.securePort = frontEndHttpsPort;
                }
            }

        // Last resort is the caller's default host with the server's configured listen port. Host
        // and port are always replaced as a pair.
        if(domainPortInfo.domain == null || domainPortInfo.port < 1)
        {
            domainPortInfo.domain = defaultHost;
            domainPortInfo.port = ServerConfiguration.getServer(KERNEL_ID).getListenPort();
        }
        if(domainPortInfo.httpsDomain == null || domainPortInfo.securePort < 1)
        {
            domainPortInfo.httpsDomain = defaultHost;
            domainPortInfo.securePort = ServerConfiguration.getServer(KERNEL_ID).getSSL().getListenPort();
        }
        return domainPortInfo;
    }

    /** {@inheritDoc} */
    @Override
    public final DomainPortInfo createDomainPortInfo(HttpServletRequest request)
    {
        // The first result is stored on the request, so every call during one request returns the
        // same instance. Changes a caller makes to it are seen by later callers, and later
        // property changes are not.
        DomainPortInfo domainPortInfo = (DomainPortInfo) request.getAttribute(INSTANCE_KEY);

        if (domainPortInfo == null)
        {
            domainPortInfo = createDomainPortInfoInternal(request);
            request.setAttribute(INSTANCE_KEY, domainPortInfo);
        }

        return domainPortInfo;
    }

    /**
     * Creates the DomainPortInfo instance, which contains the host and port values to be
     * used by this instance for the HTTP and HTTPS protocols.
     * 
     * The system properties wlp.frontend.proxy.http.server, wlp.frontend.proxy.http.port
     * and wlp.frontend.proxy.https.port are read first. If they do not supply a complete
     * host and port for a protocol, the front end host and ports of the HttpServer
     * instance are used.
     *
     * If the values are still incomplete, the host name is taken from the request (or the
     * server listen address when a front end port exists for the other protocol), and the
     * port from the request when its scheme matches the protocol, otherwise from the
     * WebLogic Server listen port for that protocol.
     */
    private final DomainPortInfo createDomainPortInfoInternal(HttpServletRequest request)
    {
        DomainPortInfo domainPortInfo = new DomainPortInfo();
        domainPortInfo.domain = System.getProperty("wlp.frontend.proxy.http.server");
        domainPortInfo.httpsDomain = domainPortInfo.domain;
        String stringPort = System.getProperty("wlp.frontend.proxy.http.port");
        if(stringPort != null)
            try {
            domainPortInfo.port = Integer.parseInt(stringPort); } catch(NumberFormatException ex) {
            // An unparsable port is logged and left at its default, which the fallbacks below
            // treat like an unset port.
            NetUIxLoggerFactory.getLogger().systemPropertyNumberFormat("wlp.frontend.proxy.http.port", stringPort); }
        String stringSecurePort = System.getProperty("wlp.frontend.proxy.https.port");
        if(stringSecurePort != null)
            try {
            domainPortInfo.securePort = Integer.parseInt(stringSecurePort); } catch(NumberFormatException ex) {
            NetUIxLoggerFactory.getLogger().systemPropertyNumberFormat("wlp.frontend.proxy.https.port", stringSecurePort); }

        int frontEndHttpPort = 0;
        int frontEndHttpsPort = 0;
        // Front end ports stay 0 unless the request unwraps to WebLogic's own request
        // implementation.
        if(domainPortInfo.domain == null || domainPortInfo.port < 1 || domainPortInfo.securePort < 1)
        {
            ServletRequestImpl internalRequest = getRequestImpl(request);
            if(internalRequest != null)
            {
                WebAppServletContext servletContext = internalRequest.getContext();
                HttpServer httpServer = servletContext.getServer();
                frontEndHttpPort = httpServer.getFrontendHTTPPort();
                frontEndHttpsPort = httpServer.getFrontendHTTPSPort();
                if(domainPortInfo.domain == null || domainPortInfo.port < 1)
                {
                    domainPortInfo.domain = httpServer.getFrontendHost();
                    domainPortInfo.port = frontEndHttpPort;
                }
                if(domainPortInfo.httpsDomain == null || domainPortInfo.securePort < 1)
                {
                    domainPortInfo.httpsDomain = httpServer.getFrontendHost();
                    domainPortInfo.securePort = frontEndHttpsPort;
                }
            }
        }
        String scheme = request.getScheme();
        if (domainPortInfo.domain == null || domainPortInfo.port < 1)
        {
            boolean isHttp = scheme.equals("http");
            // An HTTPS request does not carry the HTTP port. When a front end HTTPS port exists,
            // the HTTP host comes from the server listen address rather than the request host.
            if(!isHttp && frontEndHttpsPort >= 1)
            {
                domainPortInfo.domain = ServerConfiguration.getServer(KERNEL_ID).getListenAddress();
                domainPortInfo.port = getListenPort();
            } else
            {
                domainPortInfo.domain = request.getServerName();
                // The request port is used only when the scheme is exactly "http", compared
                // case-sensitively.
                if(isHttp)
                    domainPortInfo.port = request.getServerPort();
                else
                    domainPortInfo.port = getListenPort();
            }
        }
        if(domainPortInfo.httpsDomain == null || domainPortInfo.securePort < 1)
        {
            boolean isHttps = scheme.equals("https");
            // This mirrors the HTTP branch with http and https swapped. Here a front end HTTP port
            // selects the server listen address.
            if(!isHttps && frontEndHttpPort >= 1)
            {
                domainPortInfo.httpsDomain = ServerConfiguration.getServer(KERNEL_ID).getListenAddress();
                domainPortInfo.securePort = getSecureListenPort();
            } else
            {
                domainPortInfo.httpsDomain = request.getServerName();
                if(isHttps)
                    domainPortInfo.securePort = request.getServerPort();
                else
                    domainPortInfo.securePort = getSecureListenPort();
            }
        }
        return domainPortInfo;
    }

    private final int getListenPort()
    {
        // The value is read lazily without synchronization, so concurrent first calls may each
        // read the configuration.
        if(listenPort == -1)
            listenPort = ServerConfiguration.getServer(KERNEL_ID).getListenPort();
        return listenPort;
    }

    private int getSecureListenPort()
    {
        if(secureListenPort == -1)
        {
            secureListenPort = ServerConfiguration.getServer(KERNEL_ID).getSSL().getListenPort();
        }
        return secureListenPort;
    }

    /**
     * Unwraps servlet request wrappers to get the
     * <code>ServletRequestImpl</code> instance.
     */
    private ServletRequestImpl getRequestImpl( ServletRequest theRequest )
    {
        // Unwrap if necessary
        while (theRequest != null &&
                (theRequest instanceof HttpServletRequestWrapper))
        {
            // Nested wrappers are unwrapped until a non-wrapper is reached. A wrapper returning
            // null ends the loop with null.
            theRequest = ((HttpServletRequestWrapper) theRequest).getRequest();
        }

        // null check
        if (theRequest == null)
        {
            return null;
        }

        // return request implementation or null
        if (theRequest instanceof ServletRequestImpl)
        {
            return (ServletRequestImpl) theRequest;
        }
        else
        {
            return null;
        }

    }
}
