/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * the context of one web app deployed from a directory on a server. A path is served from the
 * web app's directory, else from its library-module directories, in their order.
 */
package weblogic.servlet.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.mock.web.MockServletContext;

import weblogic.servlet.WebLogicServletContext;
import weblogic.utils.classloaders.Source;

public class WebAppServletContext extends MockServletContext implements WebLogicServletContext {
    private final HttpServer server;
    private final File directory;
    private final File[] libraryModules;
    private int servletReloadCheckSecs = -1;

    public WebAppServletContext(HttpServer server, String contextPath, File directory, File tempDir,
            File... libraryModules) {
        super("file:" + directory.getAbsolutePath());
        this.server = server;
        this.directory = directory;
        this.libraryModules = libraryModules;
        setContextPath(contextPath);
        setAttribute("javax.servlet.context.tempdir", tempDir);
    }

    public HttpServer getServer() {
        return server;
    }

    public int getServletReloadCheckSecs() {
        return servletReloadCheckSecs;
    }

    public void setServletReloadCheckSecs(int servletReloadCheckSecs) {
        this.servletReloadCheckSecs = servletReloadCheckSecs;
    }

    /**
     * The files that hold a path: the web app's own, then its library modules', in their order.
     */
    private List<File> copies(String path) {
        List<File> copies = new ArrayList<File>();
        File own = new File(directory, path);
        if (own.exists()) {
            copies.add(own);
        }
        for (File module : libraryModules) {
            File file = new File(module, path);
            if (file.exists()) {
                copies.add(file);
            }
        }
        return copies;
    }

    private File find(String path) {
        List<File> copies = copies(path);
        return copies.isEmpty() ? null : copies.get(0);
    }

    public Source getResourceAsSource(String path) {
        File file = find(path);
        return file == null ? null : new Source(file);
    }

    @Override
    public URL getResource(String path) throws MalformedURLException {
        File file = find(path);
        return file == null ? null : file.toURI().toURL();
    }

    @Override
    public InputStream getResourceAsStream(String path) {
        try {
            URL url = getResource(path);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public URL[] getResources(String path) throws MalformedURLException {
        List<URL> urls = new ArrayList<URL>();
        for (File file : copies(path)) {
            urls.add(file.toURI().toURL());
        }
        return urls.toArray(new URL[urls.size()]);
    }
}
