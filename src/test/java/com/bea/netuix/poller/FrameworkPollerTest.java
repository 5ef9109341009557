/*
 * Tests the framework poller end to end over a temporary web app and library directory. Each test
 * deploys a context, registers recording listeners for portlet, page and book files, starts the
 * poller and compares the recorded event strings. The recorders write into static thread-safe
 * collections because the poller reports from its own threads. Where event order or timing is not
 * fixed, the tests wait and sort before comparing. Covered are the first report at start, changes
 * found while running, state carried into the next lifetime of the same web app, and the batched
 * new-files call.
 */
package com.bea.netuix.poller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.netuix.LogCapture;
import com.bea.netuix.util.WebAppHotRedeploymentListener;
import com.bea.netuix.xbeans.netuix.PageType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContextEvent;

import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.servlet.internal.HttpServer;
import weblogic.servlet.internal.WebAppServletContext;

public class FrameworkPollerTest {
    /**
     * Each entry is "priority kind path flag"; for changes the flag says whether contents arrived,
     * and for new files it says whether the file changed since the previous run.
     */
    static final List<String> events = new CopyOnWriteArrayList<String>();
    static final Map<String, XmlObject> documents = new ConcurrentHashMap<String, XmlObject>();

    public static class Recorder implements IFileChangeListener {
        private final String extension;
        private final int priority;

        Recorder(String extension, int priority) {
            this.extension = extension;
            this.priority = priority;
        }

        public String getExtension() {
            return extension;
        }

        public int getPriority() {
            return priority;
        }

        public boolean excludeFile(String filePath) {
            return false;
        }

        public void onNewFile(XmlObject contents, String filePath, boolean changedSincePreviousRun) {
            documents.put(filePath, contents);
            events.add(priority + " new " + filePath + " " + changedSincePreviousRun);
        }

        public void onNewFiles(List<XmlObject> contents, List<String> filePaths, boolean changedSincePreviousRun) {
            events.add(priority + " newFiles " + filePaths + " " + contents.size() + " " + changedSincePreviousRun);
        }

        public void onChangedFile(XmlObject contents, String filePath) {
            events.add(priority + " changed " + filePath + " " + (contents != null));
        }

        public void onDeletedFile(String filePath) {
            events.add(priority + " deleted " + filePath);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File webApp;
    private File library;
    private File temp;
    private ServletContextEvent event;
    private final LogCapture log = new LogCapture();

    /**
     * Every file is wrapped in the portal-support root element and dated a minute back, so a later
     * touch to the current time is a clear change, while untouched files match the saved state.
     */
    private File write(File dir, String path, String inner) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<root xmlns='urn:portal-support'>" + inner + "</root>").getBytes());
        file.setLastModified(System.currentTimeMillis() - 60000);
        return file;
    }

    private void deploy() throws Exception {
        WebAppServletContext context = new WebAppServletContext(new HttpServer("localhost", 7001, 7002),
                "/portal", webApp, temp, library);
        event = new ServletContextEvent(context);
        new WebAppHotRedeploymentListener().contextInitialized(event);
        // Keeps excluded/f.portlet out of every report.
        FrameworkPoller.setExcludedScanningDirs(new String[] {"/excluded"});
        FrameworkPoller.createInstance(context, false, true);
        FrameworkPoller poller = FrameworkPoller.getInstance();
        // Two recorders share priority 1 for .portlet, yet the expected events hold one entry per
        // extension and priority, so the duplicate adds no events of its own.
        poller.addFileChangeListener(new Recorder(".portlet", 2));
        poller.addFileChangeListener(new Recorder(".portlet", 1));
        poller.addFileChangeListener(new Recorder(".portlet", 1));
        poller.addFileChangeListener(new Recorder(".page", 1));
        poller.addFileChangeListener(new Recorder(".book", 1));
        // Cleared just before start so that only the start report remains, including on the second
        // deploy in the lifetime test.
        events.clear();
        poller.start();
    }

    /**
     * Waits at most 100 times 50 ms, about five seconds, for count events, then 300 ms more, so
     * that surplus late events also arrive and fail the exact comparison.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    /**
     * Poll events from different listeners come in no fixed order, so those lists are compared
     * sorted.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }

    @Before
    public void setUp() throws Exception {
        webApp = folder.newFolder("webapp");
        library = folder.newFolder("library");
        temp = folder.newFolder("temp");
        write(webApp, "a.portlet", "<portlet xmlns='urn:netuix'/>");
        write(webApp, "dir/b.page", "<page xmlns='urn:netuix'/>");
        write(webApp, "c.book", "<book xmlns='urn:netuix'/>");
        write(webApp, "d.shell", "<markupDefinition xmlns='urn:netuix'/>");
        write(webApp, "WEB-INF/e.portlet", "<portlet xmlns='urn:netuix'/>");
        write(webApp, "excluded/f.portlet", "<portlet xmlns='urn:netuix'/>");
        write(webApp, "g.txt", "");
        write(webApp, "theme.page", "<theme xmlns='urn:netuix'><page/></theme>");
        // Malformed XML written without the wrapper, which the start test expects to yield only a
        // parse-error log line.
        Files.write(new File(webApp, "bad.portlet").toPath(), "<root".getBytes());
        deploy();
    }

    @After
    public void tearDown() {
        // Skipped when no poller instance is live, so a failed deploy does not cause a second
        // failure here.
        if (FrameworkPoller.getInstance() != null) {
            new WebAppHotRedeploymentListener().contextDestroyed(event);
        }
    }

    @Test
    public void startTellsEachListenerOfItsFilesInPriorityOrder() {
        // The report runs in path order and, for each path, by ascending priority. d.shell, g.txt,
        // WEB-INF/e.portlet, excluded/f.portlet and bad.portlet yield nothing, and every flag is
        // true because there is no saved state.
        assertEquals(Arrays.asList("1 new /a.portlet true", "2 new /a.portlet true", "1 new /c.book true",
                "1 new /dir/b.page true", "1 new /theme.page true"), events);
        // theme.page wraps its page in a theme element, and the listener still receives the page.
        assertTrue(documents.get("/theme.page") instanceof PageType);
        assertTrue(log.contains("Errors parsing file /bad.portlet"));
        assertFalse(FrameworkPoller.getInstance().hasSavedState());
        assertTrue(FrameworkPoller.getInstance().getLastScanCompletedMillis() > 0);
    }

    @Test
    public void changesWhileRunningReachTheListeners() throws Exception {
        events.clear();
        write(library, "dir/b.page", "<page xmlns='urn:netuix'/>");
        write(library, "h.portlet", "<portlet xmlns='urn:netuix'/>");
        // Set to the current time so its date differs from the recorded one by about a minute,
        // whatever the file-time resolution.
        write(webApp, "a.portlet", "<portlet xmlns='urn:netuix' title='A'/>").setLastModified(System.currentTimeMillis());
        // b.page also exists in the library, so deleting the web app's copy is reported as a
        // change, not a deletion; h.portlet, added to both directories, is also reported as a
        // change.
        new File(webApp, "dir/b.page").delete();
        new File(webApp, "c.book").delete();
        write(webApp, "h.portlet", "<portlet xmlns='urn:netuix'/>");
        write(webApp, "i.book", "<book xmlns='urn:netuix'/>");
        awaitEvents(7);
        assertEquals(Arrays.asList("1 changed /a.portlet true", "1 changed /dir/b.page true",
                "1 changed /h.portlet true", "1 deleted /c.book", "1 new /i.book true",
                "2 changed /a.portlet true", "2 changed /h.portlet true"), sorted(events));
    }

    @Test
    public void theNextLifetimeKnowsWhatChangedInBetween() throws Exception {
        new WebAppHotRedeploymentListener().contextDestroyed(event);
        assertNull(FrameworkPoller.getInstance());
        // Touched between lifetimes, so only c.book reports true; untouched files report false
        // against the saved state.
        new File(webApp, "c.book").setLastModified(System.currentTimeMillis());
        new File(webApp, "theme.page").delete();
        deploy();
        assertTrue(FrameworkPoller.getInstance().hasSavedState());
        // Deletions found against the saved state come ahead of the new-file reports.
        assertEquals(Arrays.asList("1 deleted /theme.page", "1 new /a.portlet false", "2 new /a.portlet false",
                "1 new /c.book true", "1 new /dir/b.page false"), events);
    }

    @Test
    public void newFilesBatchesTheFirstCallOnly() {
        FrameworkPoller poller = FrameworkPoller.getInstance();
        events.clear();
        // Still false after start in this deployment; the first newFiles call sets it.
        assertFalse(poller.isInitialScanDone());
        // Paths with no listener extension and paths under the excluded directory are dropped;
        // each remaining path goes to the listeners for its extension, in its own list with one
        // parsed document.
        List<String> paths = Arrays.asList("/a.portlet", "/c.book", "/excluded/f.portlet", "/readme");
        poller.newFiles(paths, true);
        // The repeat call adds no events, because only the first call is delivered.
        poller.newFiles(paths, true);
        assertTrue(poller.isInitialScanDone());
        assertEquals(Arrays.asList("1 newFiles [/a.portlet] 1 true", "1 newFiles [/c.book] 1 true",
                "2 newFiles [/a.portlet] 1 true"), sorted(events));
    }
}
