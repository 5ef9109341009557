package com.bea.p13n.management;

import java.io.FilenameFilter;

import javax.servlet.ServletContext;

/**
 * Makes file pollers.
 */
public class ApplicationFilePollerFactory {
    private static final ApplicationFilePollerFactory instance = new ApplicationFilePollerFactory();

    public static ApplicationFilePollerFactory getInstance() {
        return instance;
    }

    /**
     * A poller over the files below path in the web app's directory.
     *
     * @param descend whether to look into the sub-directories that the filter accepts
     * @param okToReadState whether to read the state saved by the web app's previous lifetime
     */
    public ApplicationFilePoller getWebAppFilePoller(ServletContext servletContext, String path,
            ApplicationFilePoller.Handler handler, FilenameFilter filter, boolean descend,
            boolean okToReadState) {
        return new ApplicationFilePoller(servletContext, path, handler, filter, descend, okToReadState);
    }
}
