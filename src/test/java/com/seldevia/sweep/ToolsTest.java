package com.seldevia.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.seldevia.web.common.CookieJarTest;
import com.seldevia.web.form.query.Query;
import com.seldevia.webcomponent.testbed.Testlinks;

import org.junit.Test;

/** The command-line tools among the main sources that had no test, run through their main. */
public class ToolsTest
{
    /** What main prints. */
    private static String run(Runnable main)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            main.run();
        }
        finally
        {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** A menu bar page (a temporary file) holding the given text. */
    private static File menubar(String page) throws Exception
    {
        File menubar = File.createTempFile("menubar", ".jsp");
        menubar.deleteOnExit();
        Files.write(menubar.toPath(), page.getBytes(StandardCharsets.UTF_8));
        return menubar;
    }

    /** Testlinks turns the menus of a menu bar page into the test bed's table of action links. */
    @Test
    public void testlinksPrintsTheActionTable() throws Exception
    {
        File menubar = menubar("<table><tr><td><dmf:menu name='file' nlsid='MSG_FILE'>"
            + "<dmfx:actionmenuitem name='co' nlsid='MSG_CHECKOUT' action='checkout'/></dmf:menu></td></tr></table>");

        String table = run(() -> Testlinks.main(new String[] {menubar.getPath(), "/webcomponent/testbed/wdklinks.jsp"}));
        assertTrue(table, table.contains("<%@ include file='/webcomponent/testbed/wdklinks.jsp' %>"));
        assertTrue(table, table.contains("<dmf:label nlsid='MSG_FILE' cssclass='menuBarDisabled' />"));
        assertTrue(table, table.contains("<dmfx:actionlink action='checkout' nlsid='MSG_CHECKOUT' name='co' cssclass='actions'"));
    }

    /** A menu bar page without menus gives an empty action table. */
    @Test
    public void testlinksPrintsTheTableOfAMenubarWithoutMenus() throws Exception
    {
        File menubar = menubar("<table><tr><td>no menus</td></tr></table>");

        String table = run(() -> Testlinks.main(new String[] {menubar.getPath(), ""}));
        assertEquals("", table.trim());
    }

    /** The cookie jar check compresses each sample and finds it again on decompressing. */
    @Test
    public void cookieJarCheckRoundTripsEverySample()
    {
        String[] lines = run(() -> CookieJarTest.main(new String[0])).split("\\R");
        assertTrue(lines.length > 3);
        for (String line : lines)
            assertTrue(line, line.matches("Length:\\d+,[0-9.E-]+, Decompress:true"));
    }

    /** Query's main prints the statement it builds: a count of the documents whose name starts with d. */
    @Test
    public void queryPrintsItsStatement()
    {
        String statement = run(() -> Query.main(new String[0]));
        assertTrue(statement, statement.startsWith("SELECT count (*) FROM dm_document WHERE object_name LIKE 'd%' ESCAPE '\\'"));
    }
}
