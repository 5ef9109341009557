package com.bea.p13n.management;

import com.bea.netuix.i18n.NetUIxLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.servlet.ServletContext;

/**
 * Watches the files below a path of a web app's directory and tells its handler of every file
 * that is new, changed or deleted. The first enable scans at once; after that a daemon thread
 * polls while the poller is enabled. On close it saves what it saw in the web app's temp
 * directory, so that the web app's next lifetime can tell which files changed in between.
 */
public class ApplicationFilePoller {

    /**
     * Receives the differences a scan found, as a map from web-app path to kind of change.
     */
    public interface Handler {
        String NEW_FILE = "NEW_FILE";
        String CHANGED_FILE = "CHANGED_FILE";
        String DELETED_FILE = "DELETED_FILE";
        String EXISTED_PREVIOUS_LIFETIME = "EXISTED_PREVIOUS_LIFETIME";

        void onFileChange(Map diffMap, ApplicationFilePoller applicationFilePoller);
    }

    private static final long INTERVAL_MILLIS = Long.getLong("p13n.filePoller.intervalMillis", 1000L);

    private final File directory;
    private final String path;
    private final Handler handler;
    private final FilenameFilter filter;
    private final boolean descend;
    private final File stateFile;
    private Map<String, Long> savedState;
    private volatile Map<String, Long> known = new HashMap<String, Long>();
    private volatile boolean enabled;
    private volatile Timer timer;
    private volatile long lastScanCompletedMillis;

    ApplicationFilePoller(ServletContext servletContext, String path, Handler handler,
            FilenameFilter filter, boolean descend, boolean okToReadState) {
        this.directory = new File(servletContext.getRealPath(path));
        this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        this.handler = handler;
        this.filter = filter;
        this.descend = descend;
        File tempDir = (File) servletContext.getAttribute("javax.servlet.context.tempdir");
        this.stateFile = new File(tempDir, "filePoller" + path.replace('/', '_') + ".state");
        if (okToReadState && stateFile.isFile()) {
            savedState = readState();
        }
    }

    /**
     * Polls again; the first call scans at once, reporting files against the saved state.
     */
    public synchronized void enable() {
        enabled = true;
        if (timer != null) {
            return;
        }
        Map<String, Long> saved = savedState == null ? Collections.<String, Long>emptyMap() : savedState;
        Map<String, String> diff = diff(saved, scan(), Handler.EXISTED_PREVIOUS_LIFETIME, Handler.NEW_FILE);
        timer = new Timer("ApplicationFilePoller " + directory, true);
        timer.schedule(new TimerTask() {
            public void run() {
                poll();
            }
        }, INTERVAL_MILLIS, INTERVAL_MILLIS);
        if (!diff.isEmpty()) {
            handler.onFileChange(diff, this);
        }
    }

    /**
     * Pauses polling until the next enable.
     */
    public void disable() {
        enabled = false;
    }

    /**
     * Stops polling for good and saves the state for the web app's next lifetime.
     */
    public void close() {
        enabled = false;
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            writeState(known);
        }
    }

    public boolean hasSavedState() {
        return savedState != null;
    }

    public long getLastScanCompletedMillis() {
        return lastScanCompletedMillis;
    }

    private synchronized void poll() {
        if (!enabled) {
            return;
        }
        Map<String, Long> previous = known;
        Map<String, String> diff = diff(previous, scan(), null, Handler.CHANGED_FILE);
        if (!diff.isEmpty()) {
            handler.onFileChange(diff, this);
        }
    }

    /**
     * The kind of change of each file between two scans: files only in current are new, files
     * only in before are deleted, and the others count as unchanged or changed by their
     * last-modified time (a null kind leaves the file out).
     */
    private static Map<String, String> diff(Map<String, Long> before, Map<String, Long> current,
            String unchanged, String changed) {
        Map<String, String> diff = new TreeMap<String, String>();
        for (Map.Entry<String, Long> file : current.entrySet()) {
            Long then = before.get(file.getKey());
            String kind = then == null ? Handler.NEW_FILE : then.equals(file.getValue()) ? unchanged : changed;
            if (kind != null) {
                diff.put(file.getKey(), kind);
            }
        }
        for (String filePath : before.keySet()) {
            if (!current.containsKey(filePath)) {
                diff.put(filePath, Handler.DELETED_FILE);
            }
        }
        return diff;
    }

    private Map<String, Long> scan() {
        Map<String, Long> files = new HashMap<String, Long>();
        scan(directory, path, files);
        known = files;
        lastScanCompletedMillis = System.currentTimeMillis();
        return files;
    }

    private void scan(File dir, String dirPath, Map<String, Long> files) {
        File[] children = dir.listFiles(filter);
        if (children == null) {
            return;
        }
        for (File child : children) {
            String childPath = dirPath + "/" + child.getName();
            if (!child.isDirectory()) {
                files.put(childPath, child.lastModified());
            } else if (descend) {
                scan(child, childPath, files);
            }
        }
    }

    private Map<String, Long> readState() {
        Properties state = new Properties();
        try (InputStream in = new FileInputStream(stateFile)) {
            state.load(in);
        } catch (IOException e) {
            return null;
        }
        Map<String, Long> files = new HashMap<String, Long>();
        for (String filePath : state.stringPropertyNames()) {
            files.put(filePath, Long.valueOf(state.getProperty(filePath)));
        }
        return files;
    }

    private void writeState(Map<String, Long> files) {
        Properties state = new Properties();
        for (Map.Entry<String, Long> file : files.entrySet()) {
            state.setProperty(file.getKey(), String.valueOf(file.getValue()));
        }
        try (OutputStream out = new FileOutputStream(stateFile)) {
            state.store(out, "Files seen by the file poller");
        } catch (IOException e) {
            NetUIxLogger.logTaskException("close", ApplicationFilePoller.class.getName(), e);
        }
    }
}
