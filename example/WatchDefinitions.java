/*
 * Runs a command-line watcher over the directory named by the first argument. It builds a web-app
 * context there and brings it up through the hot-redeployment listener and the common web-app
 * services. It then registers one printing listener for each known definition-file extension on
 * the framework poller and starts the poller. Each file the poller reports as new, changed or
 * deleted is printed with its extension and web-app path. The main thread blocks on standard
 * input, and once a line is read or input ends, it destroys the context and the poller instance
 * goes away.
 */
import com.bea.netuix.poller.FileExtensions;
import com.bea.netuix.poller.FrameworkPoller;
import com.bea.netuix.poller.IFileChangeListener;
import com.bea.netuix.servlets.services.CommonWebappServicesFactory;
import com.bea.netuix.servlets.services.ICommonWebappServices;
import com.bea.netuix.util.WebAppHotRedeploymentListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.apache.xmlbeans.XmlObject;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

/**
 * Deploys a directory as a web app on the application-server stand-in and prints its portal
 * definition files as they come, change and go, until standard input ends or a line is entered.
 */
public class WatchDefinitions {

    public static void main(String[] args) throws Exception {
        // No check is made on args, so running without an argument throws
        // ArrayIndexOutOfBoundsException; the directory's last name becomes the context path, so a
        // directory /srv/portal gives "/portal".
        File directory = new File(args[0]).getAbsoluteFile();
        HttpServer server = new HttpServer("localhost", 7001, 7002);
        WebAppServletContext context = new WebAppServletContext(server, "/" + directory.getName(),
                directory, Files.createTempDirectory("webapp").toFile());
        ServletContextEvent event = new ServletContextEvent(context);
        WebAppHotRedeploymentListener hotRedeploymentListener = new WebAppHotRedeploymentListener();
        // The context is initialized first, before the services and the poller are set up on it,
        // in the same order the tests use to deploy.
        hotRedeploymentListener.contextInitialized(event);

        ICommonWebappServices services = CommonWebappServicesFactory.getCommonServices();
        services.init(context);
        System.out.println("Web app: " + services.getWebAppName(context));

        // Listeners are added before start because start reports the files already present to the
        // listeners registered at that moment.
        FrameworkPoller.createInstance(context, false);
        for (String extension : FileExtensions.fileExtensions) {
            FrameworkPoller.getInstance().addFileChangeListener(new PrintingListener(extension));
        }
        FrameworkPoller.getInstance().start();

        System.out.println("Watching " + directory + "; enter a line or end the input to stop.");
        // readLine returns a line or null at end of input; either one ends the wait, and the value
        // is ignored.
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        // Destroying the context drops the poller instance; the tests show a later deployment over
        // the same temp directory then finds saved state, but here the temp directory is created
        // anew on each run.
        hotRedeploymentListener.contextDestroyed(event);
        System.out.println("Stopped.");
    }

    /**
     * Prints every event for one extension; it excludes no file and uses the default priority.
     */
    private static final class PrintingListener implements IFileChangeListener {
        private final String extension;

        PrintingListener(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public boolean excludeFile(String filePath) {
            return false;
        }

        public void onNewFile(XmlObject contents, String filePath, boolean changedSincePreviousRun) {
            System.out.println("new " + extension + " " + filePath);
        }

        /**
         * Batched new files are printed one per line, the same as single ones; the parsed contents
         * are not used.
         */
        public void onNewFiles(List<XmlObject> contents, List<String> filePaths, boolean changedSincePreviousRun) {
            for (String filePath : filePaths) {
                System.out.println("new " + extension + " " + filePath);
            }
        }

        public void onChangedFile(XmlObject contents, String filePath) {
            System.out.println("changed " + extension + " " + filePath);
        }

        public void onDeletedFile(String filePath) {
            System.out.println("deleted " + extension + " " + filePath);
        }

        public int getPriority() {
            return DEFAULT_PRIORITY;
        }
    }
}
