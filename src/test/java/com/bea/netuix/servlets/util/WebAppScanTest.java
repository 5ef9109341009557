/*
 * Checks that WebAppScan lists a web app's file paths and directory paths, starting from the
 * servlet context's root. Everything under WEB-INF and META-INF is left out, and directory paths
 * end with "/". Asking for the cached result returns the earlier Pair, while asking without the
 * cache scans the disk again.
 */
package com.bea.netuix.servlets.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.bea.netuix.util.Pair;

import java.io.File;
import java.util.Collection;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class WebAppScanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scanListsFilesAndDirectoriesButNotWebInfOrMetaInfAndCaches() throws Exception {
        File root = folder.getRoot();
        new File(root, "images/icons").mkdirs();
        new File(root, "WEB-INF").mkdirs();
        new File(root, "META-INF").mkdirs();
        new File(root, "index.jsp").createNewFile();
        new File(root, "images/icons/a.gif").createNewFile();
        new File(root, "WEB-INF/web.xml").createNewFile();
        new File(root, "META-INF/MANIFEST.MF").createNewFile();
        // A "file:" base path makes the mock context's resource paths resolve inside the temporary
        // folder.
        MockServletContext context = new MockServletContext("file:" + root.getAbsolutePath());

        Pair<Collection<String>, Collection<String>> scan = WebAppScan.scan(context, true);
        // Both collections are copied into TreeSets so the comparison does not depend on the order
        // the scan returns.
        assertEquals("[/images/icons/a.gif, /index.jsp]", new TreeSet<String>(scan.getFirst()).toString());
        // Directories under WEB-INF and META-INF are missing as well as their files.
        assertEquals("[/images/, /images/icons/]", new TreeSet<String>(scan.getSecond()).toString());

        new File(root, "new.css").createNewFile();
        // new.css now exists, but the cached call returns the same Pair without seeing it.
        assertSame(scan, WebAppScan.scan(context, true));
        Pair<Collection<String>, Collection<String>> rescan = WebAppScan.scan(context, false);
        assertNotSame(scan, rescan);
        // The fresh scan sees three files: index.jsp, a.gif and new.css.
        assertEquals(3, rescan.getFirst().size());
    }
}
