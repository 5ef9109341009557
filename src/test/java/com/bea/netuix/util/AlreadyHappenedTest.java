/*
 * Checks the AlreadyHappened singleton, which remembers event names. The first query for a name
 * returns false and records it, later queries return true, and purge forgets the name. Events can
 * also be recorded per request, and a null event name is logged instead of being recorded.
 */
package com.bea.netuix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.netuix.LogCapture;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AlreadyHappenedTest {
    private final AlreadyHappened happened = AlreadyHappened.getInstance();

    @Test
    public void eventsAreRememberedUntilPurged() {
        assertFalse(happened.alreadyHappened("render"));
        // The first query recorded "render", so the second one reports it.
        assertTrue(happened.alreadyHappened("render"));
        happened.purge("render");
        assertFalse(happened.alreadyHappened("render"));
    }

    @Test
    public void requestEventsStayInTheirRequest() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpServletRequest other = new MockHttpServletRequest();
        // Purging an event the request has never seen is accepted without error.
        happened.purge("include", request);
        assertFalse(happened.alreadyHappenedInThisRequest("include", request));
        assertTrue(happened.alreadyHappenedInThisRequest("include", request));
        // The same event in a different request has not happened, so request-scoped records do not
        // leak between requests.
        assertFalse(happened.alreadyHappenedInThisRequest("include", other));
        happened.purge("include", request);
        assertFalse(happened.alreadyHappenedInThisRequest("include", request));
    }

    @Test
    public void aNullEventIsLoggedAndNeverHappened() {
        LogCapture log = new LogCapture();
        assertFalse(happened.alreadyHappened(null));
        assertFalse(happened.alreadyHappened(null));
        assertFalse(happened.alreadyHappenedInThisRequest(null, new MockHttpServletRequest()));
        happened.purge(null);
        // Each of the four null calls, including purge, logs one message, and a null name is never
        // recorded as happened.
        assertEquals(4, log.messages.size());
    }
}
