/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * the running server, with its listen address and ports and the front end (proxy) host and
 * ports that it is configured with. The latest server made is the running one.
 */
package weblogic.servlet.internal;

public class HttpServer {
    private static HttpServer running;

    private final String listenAddress;
    private final int listenPort;
    private final SSL ssl;
    private String frontendHost;
    private int frontendHTTPPort;
    private int frontendHTTPSPort;

    public HttpServer(String listenAddress, int listenPort, int sslListenPort) {
        this.listenAddress = listenAddress;
        this.listenPort = listenPort;
        this.ssl = new SSL(sslListenPort);
        running = this;
    }

    public static HttpServer getRunningServer() {
        return running;
    }

    public void setFrontend(String host, int httpPort, int httpsPort) {
        frontendHost = host;
        frontendHTTPPort = httpPort;
        frontendHTTPSPort = httpsPort;
    }

    public String getFrontendHost() {
        return frontendHost;
    }

    public int getFrontendHTTPPort() {
        return frontendHTTPPort;
    }

    public int getFrontendHTTPSPort() {
        return frontendHTTPSPort;
    }

    public String getListenAddress() {
        return listenAddress;
    }

    public int getListenPort() {
        return listenPort;
    }

    public SSL getSSL() {
        return ssl;
    }

    /**
     * The server's SSL configuration.
     */
    public static class SSL {
        private final int listenPort;

        SSL(int listenPort) {
            this.listenPort = listenPort;
        }

        public int getListenPort() {
            return listenPort;
        }
    }
}
