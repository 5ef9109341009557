package com.bea.netuix.util;

import com.bea.netuix.logging.NetUIxLoggerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Remembers event keys either for the whole process or for one request, so that repeat occurrences
 * can be detected.
 */
public class AlreadyHappened {
    private static AlreadyHappened instance = new AlreadyHappened();
    private ConcurrentHashSet<String> events = new ConcurrentHashSet<String>();
    private static final String REQUEST_KEY = "__alreadyHappenedEvents";
    private static final int MAX_SET_SIZE = 10000;

    public static AlreadyHappened getInstance() {
        return instance;
    }

    // A singleton
    private AlreadyHappened() {
    }

    /**
     * Indicates whether the event was already being 'held', meaning that
     * it had already 'happened', and so this second (or n-th) occurrence
     * can be taken care of differently (or may be considered redundant
     * and ignored).  The event gets 'held' by this method if it wasn't
     * held prior to this method call and the set of held events is not
     * yet full.
     *
     * <p>A simple convention may be to have callers pass in the name
     * of the method or (name of the type and method).
     *
     * @return true if this was not the first known occurrence of the event,
     * false if it was.
     */
    public boolean alreadyHappened(String event) {
        if (event == null) {
            NetUIxLoggerFactory.getLogger().alreadyHappenedCalledWithNull();
            return false;
        }
        // The check and the add are not atomic. Two threads may both see false for the same new
        // event.
        boolean itHappened = events.contains(event);
        // guard against a "set" with billions of things in it.
        if (!itHappened && events.size() < MAX_SET_SIZE)
            events.add(event);
        return itHappened;
    }

    public boolean alreadyHappenedInThisRequest(String event,
                                                HttpServletRequest request) {
        if (event == null) {
            NetUIxLoggerFactory.getLogger().alreadyHappenedCalledWithNull();
            return false;
        }
        // set up the collection we hang off the request
        ConcurrentHashSet<String> myEvents = (ConcurrentHashSet<String>)
                request.getAttribute(REQUEST_KEY);
        // The per-request set is created lazily on first use and lives as long as the request
        // attribute does.
        if (myEvents == null) {
            myEvents = new ConcurrentHashSet<String>();
            request.setAttribute(REQUEST_KEY, myEvents);
        }
        boolean happened = myEvents.contains(event);
        // There is no size cap here, because the set only lives for one request.
        myEvents.add(event);
        return happened;
    }

    /**
     * Purge the specified event from the set of all-time observed events.
     * Calling this is entirely optional, but it could be useful if an event
     * 'had happened,' is dealt with, and then can happen again in the future,
     * in which case this method needs to be called.
     *
     * @param event event name to purge
     */
    public void purge(String event) {
        if (event == null) {
            NetUIxLoggerFactory.getLogger().alreadyHappenedCalledWithNull();
            return;
        }
        // After this call, the next alreadyHappened for the event returns false again.
        events.remove(event);
    }

    /**
     * Purge the specified event from the set of events observed in the
     * request.
     * Calling this is entirely optional, but it could be useful if an event
     * 'had happened,' is dealt with, and then can happen again in the future,
     * in which case this method needs to be called.
     *
     * @param event event name to purge
     */
    public void purge(String event, HttpServletRequest request) {
        if (event == null) {
            NetUIxLoggerFactory.getLogger().alreadyHappenedCalledWithNull();
            return;
        }
        // see if there is anything
        ConcurrentHashSet<String> myEvents = (ConcurrentHashSet<String>)
                request.getAttribute(REQUEST_KEY);
        // guard against nulls
        if (myEvents != null) {
            // A request with no recorded events has nothing to purge, so the call does nothing.
            myEvents.remove(event);
        }
    }
}
