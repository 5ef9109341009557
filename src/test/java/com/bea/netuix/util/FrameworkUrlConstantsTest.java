/*
 * Checks which URL parameter names the framework reserves and which of them are passed through. It
 * also checks that the reserved set cannot be changed and how UrlUtilities.stripAmpEntity
 * unescapes ampersands.
 */
package com.bea.netuix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Test;

public class FrameworkUrlConstantsTest {
    @Test
    public void everyConstantIsReservedAndMarkedOnesPassThrough() {
        assertTrue(FrameworkUrlConstants.isParameterReserved("_pageLabel"));
        assertTrue(FrameworkUrlConstants.isParameterReserved("_nfpb"));
        assertFalse(FrameworkUrlConstants.isParameterReserved("myParam"));
        assertTrue(FrameworkUrlConstants.getAllReservedParameters().contains("_portlet.renderResource"));
        // The TreeSet sorts the pass-through names, so the assertion pins down exactly these four
        // names in any order.
        assertEquals("[_portlet.async, _portlet.contentMode, _portlet.contentOnly, _urlCompression]",
                new TreeSet<String>(FrameworkUrlConstants.getPassthruParameters()).toString());
    }

    /**
     * Adding to the returned set throws, so callers cannot extend the reserved parameters through
     * it.
     */
    @Test(expected = UnsupportedOperationException.class)
    public void theReservedSetIsReadOnly() {
        FrameworkUrlConstants.getAllReservedParameters().add("myParam");
    }

    @Test
    public void stripAmpEntityUnescapesAmpersandsOnce() {
        // Each "&amp;" becomes "&" in a single pass, so "&amp;amp;" becomes "&amp;", not "&".
        assertEquals("/p?a=1&b=2&amp;c=3", UrlUtilities.stripAmpEntity("/p?a=1&amp;b=2&amp;amp;c=3"));
        assertNull(UrlUtilities.stripAmpEntity(null));
    }
}
