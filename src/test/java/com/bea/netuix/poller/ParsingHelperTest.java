/*
 * Tests how the parsing helper turns definition files into typed XML beans. Files are written once
 * into a class-wide temporary folder, a mock servlet context serves that folder as the web app,
 * and each test parses web-app paths. One test checks the element type each kind of file yields,
 * including a theme element wrapping a page or book. The other checks that missing files and bad
 * XML give null and a log line naming the path.
 */
package com.bea.netuix.poller;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.netuix.LogCapture;
import com.bea.netuix.xbeans.netuix.AbstractPortletType;
import com.bea.netuix.xbeans.netuix.BookType;
import com.bea.netuix.xbeans.netuix.MarkupDefinitionDocument;
import com.bea.netuix.xbeans.netuix.PageType;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class ParsingHelperTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static void write(String path, String inner) throws Exception {
        Files.write(new File(folder.getRoot(), path).toPath(),
                ("<root xmlns='urn:portal-support'>" + inner + "</root>").getBytes());
    }

    @BeforeClass
    public static void deploy() throws Exception {
        write("a.portlet", "<portlet xmlns='urn:netuix' title='A'><content/></portlet>");
        // A comment ahead of the page element does not stop the page from being found.
        write("p.page", "<!-- note --><page xmlns='urn:netuix'/>");
        write("b.book", "<book xmlns='urn:netuix'/>");
        write("t.page", "<theme xmlns='urn:netuix'><page/></theme>");
        write("t.book", "<theme xmlns='urn:netuix'><book/></theme>");
        // A page inside a .book file yields null.
        write("p.book", "<page xmlns='urn:netuix'/>");
        // Shell files are written without the wrapper; bad.shell, which has a wrapper around a
        // page, is expected to fail to parse.
        Files.write(new File(folder.getRoot(), "m.shell").toPath(),
                "<markupDefinition xmlns='urn:netuix'><any/></markupDefinition>".getBytes());
        Files.write(new File(folder.getRoot(), "bad.page").toPath(), "<root".getBytes());
        write("bad.shell", "<page xmlns='urn:netuix'/>");
        // The "file:" prefix makes the mock context read resources from the folder, so
        // "/a.portlet" maps to a file in it.
        ParsingHelper.createInstance(new MockServletContext("file:" + folder.getRoot()), false);
    }

    @Test
    public void definitionFilesParseToTheirTypesWithTheThemeFallback() {
        ParsingHelper helper = ParsingHelper.getInstance();

        assertTrue(helper.parse("/a.portlet") instanceof AbstractPortletType);
        assertTrue(helper.parse("/p.page") instanceof PageType);
        assertTrue(helper.parse("/b.book") instanceof BookType);
        assertTrue(helper.parse("/t.page") instanceof PageType);
        assertTrue(helper.parse("/t.book") instanceof BookType);
        assertTrue(helper.parse("/m.shell") instanceof MarkupDefinitionDocument.MarkupDefinition);
        assertNull(helper.parse("/p.book"));
    }

    @Test
    public void aMissingFileOrBadXmlGivesNullAndALogLine() {
        // Created inside the test so its handler is attached before the failing parses log.
        LogCapture log = new LogCapture();

        assertNull(ParsingHelper.getInstance().parse("/missing.portlet"));
        assertTrue(log.contains("/missing.portlet"));
        assertNull(ParsingHelper.getInstance().parse("/bad.page"));
        assertTrue(log.contains("Errors parsing file /bad.page"));
        assertNull(ParsingHelper.getInstance().parse("/bad.shell"));
        assertTrue(log.contains("Errors parsing file /bad.shell"));
    }
}
