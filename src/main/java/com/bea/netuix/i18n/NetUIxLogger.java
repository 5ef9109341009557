/*
 * Writes the framework's warnings and errors to the one java.util.logging logger named
 * com.bea.netuix. Each message is built by string concatenation, so a handler gets the full text
 * from getMessage, which is how the tests' log capture matches phrases.
 */
package com.bea.netuix.i18n;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The framework's log messages, written through java.util.logging under the logger
 * "com.bea.netuix".
 */
public class NetUIxLogger {
    private static final Logger log = Logger.getLogger("com.bea.netuix");

    /**
     * Static, unlike the other methods, so it can be called without the shared instance; the
     * throwable travels with the record to the handlers.
     */
    public static void logTaskException(String task, String className, Throwable t) {
        log.log(Level.SEVERE, "Task " + task + " failed in " + className, t);
    }

    public void exceptionHandlingFiles(Throwable t) {
        log.log(Level.SEVERE, "Exception while handling new files", t);
    }

    public void exceptionHandlingFile(String filePath, Throwable t) {
        log.log(Level.SEVERE, "Exception while handling file " + filePath, t);
    }

    public void unknownPollerMod(String mod) {
        log.warning("Unknown file poller modification: " + mod);
    }

    public void filePathDoesNotExist(String filePath) {
        log.warning("File path does not exist: " + filePath);
    }

    /**
     * Logged as severe without a throwable; tests search for this prefix followed by the path, so
     * changing the wording breaks them.
     */
    public void fileParseErrors(String filePath, String message) {
        log.severe("Errors parsing file " + filePath + ": " + message);
    }

    public void malformedURLException(String filePath, Exception e) {
        log.log(Level.WARNING, "Malformed URL for path " + filePath, e);
    }

    public void systemPropertyNumberFormat(String property, String value) {
        log.warning("System property " + property + " is not a number: " + value);
    }

    public void alreadyHappenedCalledWithNull() {
        log.warning("AlreadyHappened was called with a null event");
    }
}
