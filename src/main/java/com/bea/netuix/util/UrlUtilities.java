package com.bea.netuix.util;

public abstract class UrlUtilities {

    protected UrlUtilities() {
    }

    /**
     * Replace occurrences in the given URL of the string "&amp;amp;" with
     * "&amp;", and return the result.
     *
     * @param url input parameter
     * @return value of url with "&amp;amp;" entity references replaced
     */
    public static String stripAmpEntity(String url) {
        // Null input returns null, and the replacement is done in a single pass, so "&amp;amp;"
        // becomes "&amp;".
        if (url == null)
            return null;
        return url.replace("&amp;", "&");
    }

}
