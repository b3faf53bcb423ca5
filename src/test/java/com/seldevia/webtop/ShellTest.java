package com.seldevia.webtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The shell's jobs as a user runs them: from the main screen (menu bar, browser tree, content
 * list) by clicking, through the web application.
 */
public class ShellTest
{
    /** The page of a frame of the main screen (iframe name). */
    static HttpResponse<String> frame(WebAppTestServer.Client client, HttpResponse<String> main, String name)
        throws Exception
    {
        Matcher m = Pattern.compile("<iframe name=\"" + name + "\" src=\"([^\"]*)\"").matcher(main.body());
        assertTrue("frame " + name + " in " + main.body(), m.find());
        return client.follow(client.get(m.group(1)));
    }

    /** Clicks the link of a list row (the row's label): the event its script raises with the row's arguments. */
    static HttpResponse<String> clickRow(WebAppTestServer.Client client, HttpResponse<String> page, String label)
        throws Exception
    {
        Matcher link = Pattern.compile("<a name='(\\w+)'[^>]*onclick='setKeys\\(event\\);(\\w+)onclick\\(this\\)[^>]*>"
            + Pattern.quote(label) + "</a>").matcher(page.body());
        assertTrue("row " + label + " in " + page.body(), link.find());
        Matcher script = Pattern.compile("function " + link.group(2) + "onclick\\(obj\\)\\{safeCall\\(postServerEvent2,\"\\w+\",null,\"(\\w+)\",\"(\\w+)\",\"(\\w+)\",\"__dmfArgsId\",\"(\\d+)\"")
            .matcher(page.body());
        assertTrue(script.find());
        return raise(client, page, script.group(1), script.group(2), script.group(3), "__dmfArgsId=" + script.group(4));
    }

    /** Raises an event as a control's script does (element names as the page writes them, form prefix left out). */
    static HttpResponse<String> raise(WebAppTestServer.Client client, HttpResponse<String> page, String control,
        String handler, String method, String args, String... values) throws Exception
    {
        String form = formName(page.body());
        return client.raise(page, strip(form, control), strip(form, handler), method, args, values);
    }

    private static String strip(String form, String element)
    {
        return element.startsWith(form + "_") ? element.substring(form.length() + 1) : element;
    }

    static String formName(String html)
    {
        Matcher m = Pattern.compile("<form name='([^']*)'").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    /** The names shown in the rows of a list page. */
    static String rows(HttpResponse<String> page)
    {
        StringBuilder names = new StringBuilder();
        Matcher m = Pattern.compile("<a name='\\w+_(?:objectlink|folderlink|documentlink)_\\d+'[^>]*>([^<]*)</a>").matcher(page.body());
        while (m.find())
            names.append(names.length() == 0 ? "" : ",").append(m.group(1));
        return names.toString();
    }

    @Test
    public void mainScreenShowsMenusTreeAndListAndTheListOpensFolders() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        assertTrue(main.body(), main.body().contains(">File<") && main.body().contains(">Tools<"));

        HttpResponse<String> tree = frame(client, main, "browser");
        assertTrue(tree.body(), tree.body().contains(">Cabinets</span>"));

        HttpResponse<String> list = frame(client, main, "workarea");
        assertTrue(rows(list), rows(list).contains("tuser1"));
        list = clickRow(client, list, "tuser1");
        assertEquals("Projects,Welcome", rows(list));
    }
}
