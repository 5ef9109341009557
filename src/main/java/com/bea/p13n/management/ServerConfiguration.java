package com.bea.p13n.management;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.servlet.internal.HttpServer;

/**
 * The configuration of the server this code runs in.
 */
public class ServerConfiguration {
    /**
     * The running server, which gives its listen address, listen port and SSL listen port.
     */
    public static HttpServer getServer(AuthenticatedSubject kernelId) {
        return HttpServer.getRunningServer();
    }
}
