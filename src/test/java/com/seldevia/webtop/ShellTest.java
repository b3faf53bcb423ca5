package com.seldevia.webtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;

import java.net.http.HttpResponse;
import java.util.function.Function;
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
        return client.raise(page, script.group(1), script.group(2), script.group(3), "__dmfArgsId=" + script.group(4));
    }

    /** Chooses a menu item of the main screen's menu bar (element name as its script writes it). */
    static HttpResponse<String> menu(WebAppTestServer.Client client, HttpResponse<String> main, String item)
        throws Exception
    {
        Matcher m = Pattern.compile("\"(" + item + "_\\d+)\",\"(\\w+)\",\"onaction\",\"action\",\"(\\w+)\"").matcher(main.body());
        assertTrue("menu item " + item, m.find());
        return client.raise(main, m.group(1), m.group(2), "onaction", "action=" + m.group(3));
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
        assertTrue(rows(list), rows(list).contains("Projects") && rows(list).contains("Welcome") && !rows(list).contains("tuser1"));
    }

    @Test
    public void logoutFromTheFileMenuEndsTheSessionOnTheLogoffScreen() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = menu(client, client.login("tuser1", "password"), "menubar_file_logout");
        // the action's client event loads the logout page
        Matcher m = Pattern.compile("window.location.replace\\(\\\\u0022([^\\\\]*)\\\\u0022").matcher(main.body());
        assertTrue(main.body(), m.find());
        HttpResponse<String> logoff = client.follow(client.get(m.group(1)));
        assertTrue(logoff.body(), logoff.body().contains("You have logged off."));
        assertTrue(client.follow(client.get("/component/main")).uri().getPath().endsWith("/login/login.jsp"));
    }

    @Test
    public void addedToTheClipboardFromAListRowTheObjectShowsOnTheClipboardTillRemoved() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        HttpResponse<String> list = clickRow(client, frame(client, main, "workarea"), "tuser1");
        Matcher row = Pattern.compile("<a name='(\\w+)_objectlink_(\\d+)'[^>]*>Welcome</a>").matcher(list.body());
        assertTrue(row.find());
        Matcher add = Pattern.compile("\"(" + row.group(1) + "_clipboardlink_" + row.group(2) + ")\",\"(\\w+)\",\"onaction\",\"__dmfArgsId\",\"(\\d+)\"")
            .matcher(list.body());
        assertTrue(add.find());
        client.raise(list, add.group(1), add.group(2), "onaction", "__dmfArgsId=" + add.group(3));

        HttpResponse<String> clipboard = menu(client, client.follow(client.get("/component/main")), "menubar_edit_viewclipboard");
        assertTrue(clipboard.body(), clipboard.body().contains(">Welcome</span>"));
        clipboard = clickRow(client, clipboard, "Remove");
        assertTrue(clipboard.body(), clipboard.body().contains("The clipboard is empty."));
    }

    @Test
    public void aPreferenceChangedAndConfirmedIsKeptWhenThePreferencesAreOpenedAgain() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> preferences = menu(client, client.login("tuser1", "password"), "menubar_tools_preferences");
        String option = "general_preferences_contents_displayHiddenObjectOption";
        assertTrue(preferences.body().contains("name='" + option + "_0' title=\"Click to select\" value=''>"));
        HttpResponse<String> main = client.submitFields(preferences, "ok", "onOk", option + "_0", "on", option + "_hidden_0", "true");
        preferences = menu(client, main, "menubar_tools_preferences");
        assertTrue(preferences.body(), preferences.body().contains("name='" + option + "_0' title=\"Click to select\" value='true' checked>"));
    }

    @Test
    public void aRepositoryLinkOpensTheObjectAfterTheLogin() throws Exception
    {
        String id = WebAppTestServer.objectId("/tuser1/Welcome");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> html = client.follow(client.get("/drl/objectId/" + id));
        assertTrue(html.uri().getPath().equals("/drl.html") && html.uri().getQuery().equals("objectId=" + id));
        // the page's script goes on to the drl component with its arguments
        assertTrue(html.body().contains("window.location.replace(\"component/drl\" + window.location.search)"));
        HttpResponse<String> view = client.submit(client.follow(client.get("/component/drl?objectId=" + id)), "loginButton",
            "onLogin", "username", "tuser1", "password", "password", "docbase", "main");
        assertTrue(view.uri().getPath(), view.uri().getPath().endsWith("/view/view.jsp"));
    }

    /** Runs in the application: makes the document at the path (of tuser1) a virtual document with the other as its child. */
    public static final class AppendPart implements Function<String, Object>
    {
        public Object apply(String paths)
        {
            try
            {
                IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
                manager.setIdentity("main", new DfLoginInfo("tuser1", "password"));
                IDfSession session = manager.getSession("main");
                try
                {
                    String[] parts = paths.split("\n");
                    IDfSysObject root = (IDfSysObject)session.getObjectByPath(parts[0]);
                    IDfSysObject child = (IDfSysObject)session.getObjectByPath(parts[1]);
                    root.asVirtualDocument("CURRENT", false).addNode(
                        root.asVirtualDocument("CURRENT", false).getRootNode(), null, child.getChronicleId(), "CURRENT", false, false);
                    return null;
                }
                finally
                {
                    manager.release(session);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aVirtualDocumentOpenedFromItsRowListsItsChildren() throws Exception
    {
        WebAppTestServer.newDocument("Manual", "crtext", "the manual");
        WebAppTestServer.newDocument("Chapter 1", "crtext", "the first chapter");
        WebAppTestServer.inApplication(AppendPart.class, "/tuser1/Manual\n/tuser1/Chapter 1");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> list = clickRow(client, frame(client, client.login("tuser1", "password"), "workarea"), "tuser1");
        HttpResponse<String> vdm = clickRow(client, list, "Manual");
        assertTrue(vdm.body(), vdm.body().contains(">Chapter 1</a>"));
    }

    /** Runs in the application: sends the document at the path to tuser1's inbox (as dmadmin). */
    public static final class Queue implements Function<String, Object>
    {
        public Object apply(String path)
        {
            try
            {
                IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
                manager.setIdentity("main", new DfLoginInfo("dmadmin", "dmadmin"));
                IDfSession session = manager.getSession("main");
                try
                {
                    return ((IDfSysObject)session.getObjectByPath(path)).queue("tuser1", "review", 0, false, null, "please review")
                        .getId();
                }
                finally
                {
                    manager.release(session);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aTaskInTheInboxOpensFromItsRow() throws Exception
    {
        String item = (String)WebAppTestServer.inApplication(Queue.class, "/tuser1/Welcome");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        HttpResponse<String> tree = frame(client, main, "browser");
        tree = client.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main.inboxlist");
        assertTrue(tree.body(), tree.body().contains("fireClientEvent('onNodeSelected','inboxlist'"));
        HttpResponse<String> inbox = client.follow(client.get("/component/inboxlist"));
        assertTrue(inbox.body(), inbox.body().contains("><nobr>review</nobr></a>"));
        Matcher row = Pattern.compile("\"(\\w+_tasklink_\\d+)\",\"(\\w+)\",\"onaction\",\"__dmfArgsId\",\"(\\d+)\"").matcher(inbox.body());
        assertTrue(inbox.body(), row.find());
        // the row opens its queue item (the view action; the task screen is the workflow's)
        HttpResponse<String> task = client.raise(inbox, row.group(1), row.group(2), "onaction", "__dmfArgsId=" + row.group(3));
        assertTrue(task.uri().toString(), task.uri().toString().contains("objectId=" + item));
    }
}
