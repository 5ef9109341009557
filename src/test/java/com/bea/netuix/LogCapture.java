/*
 * A java.util.logging handler that attaches itself to the framework's logger when constructed and
 * keeps the text of every record it receives.
 */
package com.bea.netuix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Collects the messages the framework logs while a test runs.
 */
public class LogCapture extends Handler {
    /**
     * Copy-on-write, because records may be published from poller threads while a test reads the
     * list.
     */
    public final List<String> messages = new CopyOnWriteArrayList<String>();

    public LogCapture() {
        Logger.getLogger("com.bea.netuix").addHandler(this);
    }

    public void publish(LogRecord record) {
        messages.add(record.getMessage());
    }

    /**
     * Matches a substring across all captured messages, so a test can check for a phrase plus a
     * path without knowing the full text.
     */
    public boolean contains(String part) {
        for (String message : messages) {
            if (message.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public void flush() {
    }

    public void close() {
    }
}
