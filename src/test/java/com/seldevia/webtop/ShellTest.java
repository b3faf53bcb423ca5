package com.seldevia.webtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    /** Runs a row's action link (the link's name, e.g. "clipboardlink", in the row labelled so). */
    static HttpResponse<String> rowAction(WebAppTestServer.Client client, HttpResponse<String> page, String label,
        String link) throws Exception
    {
        Matcher row = Pattern.compile("<a name='(\\w+)_\\w+link_(\\d+)'[^>]*>" + Pattern.quote(label) + "</a>").matcher(page.body());
        assertTrue("row " + label + " in " + page.body(), row.find());
        Matcher action = Pattern.compile("\"(" + row.group(1) + "_" + link + "_" + row.group(2)
            + ")\",\"(\\w+)\",\"onaction\",\"__dmfArgsId\",\"(\\d+)\"").matcher(page.body());
        assertTrue(link + " in row " + label, action.find());
        return client.raise(page, action.group(1), action.group(2), "onaction", "__dmfArgsId=" + action.group(3));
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
        Matcher m = Pattern.compile("<a name='\\w+_(?:objectlink|folderlink|documentlink|nodelink)_\\d+'[^>]*>([^<]*)</a>").matcher(page.body());
        while (m.find())
            names.append(names.length() == 0 ? "" : ",").append(m.group(1));
        return names.toString();
    }

    /** The title of a list page. */
    static String title(HttpResponse<String> page)
    {
        Matcher m = Pattern.compile("<h1><span  class='defaultLabelStyle'>([^<]*)</span> </h1>").matcher(page.body());
        assertTrue(page.body(), m.find());
        return m.group(1);
    }

    /** The argument values of the tree's node selection event in a page (the node's id and type). */
    static String nodeSelected(HttpResponse<String> tree)
    {
        Matcher m = Pattern.compile("fireClientEvent\\('onNodeSelected',([^)]*)\\)").matcher(tree.body());
        assertTrue(tree.body(), m.find());
        return m.group(1);
    }

    /**
     * Runs in the application as tuser1 (a line per argument): "folder", name, document names: a
     * new folder /tuser1/name holding a folder "Sub" and the documents, returns its id; "vdm", root
     * path, child path: the root becomes a virtual document with the child; "queue", path: the
     * object is sent to tuser1's inbox, returns the queue item's id.
     */
    public static final class InShell extends WebAppTestServer.InSession
    {
        public InShell()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String command) throws Exception
        {
            String[] args = command.split("\n");
            if (args[0].equals("folder"))
            {
                String path = "/tuser1/" + args[1];
                String id = ScreenTestSupport.newFolder(session, "/tuser1", args[1]).getObjectId().getId();
                ScreenTestSupport.newFolder(session, path, "Sub");
                for (int i = 2; i < args.length; i++)
                {
                    File file = File.createTempFile("content", ".txt");
                    file.deleteOnExit();
                    Files.write(file.toPath(), args[i].getBytes(StandardCharsets.UTF_8));
                    IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
                    doc.setObjectName(args[i]);
                    doc.setContentType("crtext");
                    doc.setFile(file.getPath());
                    doc.link(path);
                    doc.save();
                }
                return id;
            }
            IDfSysObject object = (IDfSysObject)session.getObjectByPath(args[1]);
            if (args[0].equals("vdm"))
            {
                IDfSysObject child = (IDfSysObject)session.getObjectByPath(args[2]);
                object.asVirtualDocument("CURRENT", false).addNode(object.asVirtualDocument("CURRENT", false).getRootNode(),
                    null, child.getChronicleId(), "CURRENT", false, false);
                // the child is the document's once it is saved (the document was marked virtual)
                object.fetch(null);
                object.save();
                return null;
            }
            return object.queue("tuser1", "review", 0, false, null, "please review").getId();
        }
    }

    /** A new folder /tuser1/&lt;unique name&gt; with the folder "Sub" and the documents; returns its name. */
    static String folder(String... documents) throws Exception
    {
        String name = ScreenTestSupport.unique("shell");
        WebAppTestServer.inApplication(InShell.class, "folder\n" + name + "\n" + String.join("\n", documents));
        return name;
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
        assertEquals("Cabinets", title(list));
        String cabinet = rows(list).split(",")[0];
        list = clickRow(client, list, cabinet);
        assertEquals(cabinet, title(list));
    }

    @Test
    public void aDocumentIsMadeVirtualFromItsRow() throws Exception
    {
        String folder = folder("Guide");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        rowAction(client, list, "Guide", "objectactionsmakevirtual");
        assertEquals("1", ContentTransferScreens.attribute("/tuser1/" + folder + "/Guide", "r_is_virtual_doc"));
    }

    @Test
    public void aRowsCheckOutShowsItsMessageInTheMainScreensMessageFrameWithoutLoadingTheMainScreenAgain() throws Exception
    {
        String folder = folder("Memo");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        // the main screen draws its message frame again on the HandleNewMessages client event
        Matcher handler = Pattern.compile("<iframe name=\"messagebar\" src=\"[^\"]*\"(?s:.*)registerClientEventHandler\\(null, "
            + "\"HandleNewMessages\", function\\(\\) \\{ findFrame\\(\"messagebar\"\\)\\.location\\.replace\\(\"([^\"]*)\"\\)").matcher(main.body());
        assertTrue(main.body(), handler.find());

        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(client, rowAction(client, list, "Memo", "objectactionscheckout"));
        assertEquals("tuser1", ContentTransferScreens.attribute("/tuser1/" + folder + "/Memo", "r_lock_owner"));
        // the list drawn after the checkout raises the event; the frame then shows the message
        String back = pages.get(pages.size() - 1).body();
        assertTrue(back, back.contains("fireClientEvent('HandleNewMessages')"));
        String messages = client.follow(client.get(handler.group(1))).body();
        assertTrue(messages, messages.contains(">Checked out successfully.<"));
    }

    @Test
    public void theToolsMenuTurnsOnNotificationForTheCheckedRowAndOffersNoTemplateEditForADocument() throws Exception
    {
        String folder = folder("Plan");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        // the menu bar's items are enabled for the checked row (Plan, the second) as the list's action table says
        assertEquals("1", executable(list, "registerevents")[1]);
        assertTrue(!executable(list, "edittemplate")[1].equals("1"));
        Matcher post = Pattern.compile("safeCall\\(postServerEvent2,'(\\w+)',prefs,'(\\w+)','(\\w+)','onaction'").matcher(list.body());
        assertTrue(list.body(), post.find());
        client.raise(list, post.group(2), post.group(3), "onaction", "action=registerevents&selection=01");
        String id = WebAppTestServer.objectId("/tuser1/" + folder + "/Plan");
        assertEquals("dm_checkin", ContentTransferScreens.query("select event from dmi_registry where user_name = 'tuser1' and registered_id = '"
            + id + "'"));
        String messages = client.follow(client.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">Notification on change was turned on for Plan.<"));
        // the home cabinet's list (the tree's My Home Cabinet) offers Turn Off Notification for the row, which turns it off
        list = client.follow(client.get("/component/homecabinetlist?folderPath=/tuser1/" + folder));
        assertEquals("0", executable(list, "registerevents")[1]);
        assertEquals("1", executable(list, "unregisterevents")[1]);
        post = Pattern.compile("safeCall\\(postServerEvent2,'(\\w+)',prefs,'(\\w+)','(\\w+)','onaction'").matcher(list.body());
        assertTrue(list.body(), post.find());
        client.raise(list, post.group(2), post.group(3), "onaction", "action=unregisterevents&selection=01");
        assertEquals("", ContentTransferScreens.query("select event from dmi_registry where registered_id = '" + id + "'"));
    }

    /** Per row of the list, whether its action table lets the action run ("1": it can). */
    static String[] executable(HttpResponse<String> list, String action)
    {
        Matcher ids = Pattern.compile("multiselectActionIdTbl=\\[([^\\]]*)\\]").matcher(list.body());
        Matcher tbl = Pattern.compile("multiselectActionExecuteTbl=\\[(.*?)\\];").matcher(list.body());
        assertTrue(list.body(), ids.find() && tbl.find());
        List<String> actions = List.of(ids.group(1).replace("\"", "").split(","));
        String[] rows = tbl.group(1).substring(1, tbl.group(1).length() - 1).split("\\],\\[");
        return rows[actions.indexOf(action)].split(",");
    }

    @Test
    public void theLoginAsksForAMissingNameAndLetsTheAdministratorIn() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> login = client.follow(client.get("/component/main"));
        login = client.submit(login, "loginButton", "onLogin", "username", "", "password", "x", "docbase", "main");
        assertTrue(login.body(), login.body().contains("Enter your user name."));
        HttpResponse<String> main = client.submit(login, "loginButton", "onLogin", "username", "dmadmin", "password", "dmadmin",
            "docbase", "main");
        assertTrue(main.body(), main.body().contains("Welcome, dmadmin."));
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
    public void theWordTypedInTheMainScreensSearchBoxListsTheDocumentsThatHoldIt() throws Exception
    {
        String word = ScreenTestSupport.unique("Quokka");
        folder(word + " budget", word + " minutes");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        HttpResponse<String> result = client.submitIncluded(main, "searchbox_search_0", "Component_searchbox_0",
            "onClickSearch", "searchbox_txtSearch_0", word);
        assertTrue(result.body(), result.body().contains(">" + word + " budget<") && result.body().contains(">" + word + " minutes<"));
    }

    @Test
    public void subscribedFromTheToolsMenuTheCheckedDocumentsAreListedUnderTheTreesSubscriptions() throws Exception
    {
        String folder = folder("Budget", "Minutes");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        assertTrue(main.body(), main.body().contains("_menubar_tools_subscribe_"));
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        // Tools / Subscribe posts the list's selection (Sub unchecked, both documents checked)
        Matcher post = Pattern.compile("safeCall\\(postServerEvent2,'(\\w+)',prefs,'(\\w+)','(\\w+)','onaction'").matcher(list.body());
        assertTrue(list.body(), post.find());
        client.raise(list, post.group(2), post.group(3), "onaction", "action=subscribe&selection=011");
        // the tree's node Subscriptions opens the list
        HttpResponse<String> tree = client.submit(frame(client, main, "browser"), "docbrowser", "onclickTree",
            "docbrowser_hidden_sel", "_ROOT.main.subscriptions");
        assertTrue(nodeSelected(tree), nodeSelected(tree).startsWith("'subscriptions'"));
        String subscriptions = client.follow(client.get("/component/subscriptions")).body();
        assertTrue(subscriptions, subscriptions.contains(">Budget<") && subscriptions.contains(">Minutes<"));
    }

    @Test
    public void addedToTheClipboardFromAListRowTheObjectShowsOnTheClipboardTillRemoved() throws Exception
    {
        String folder = folder("Report");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        rowAction(client, list, "Report", "objectactionsaddtoclipboard");

        // Edit / View Clipboard (dynamic genericnoselect) runs on the list shown, the clipboard opening in its place
        list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        Matcher post = Pattern.compile("safeCall\\(postServerEvent2,'(\\w+)',prefs,'(\\w+)','(\\w+)','onaction'").matcher(list.body());
        assertTrue(list.body(), post.find());
        HttpResponse<String> clipboard = client.raise(list, post.group(2), post.group(3), "onaction", "action=viewclipboard");
        assertTrue(clipboard.body(), clipboard.body().contains(">Report</span>"));
        clipboard = clickRow(client, clipboard, "Remove");
        assertTrue(clipboard.body(), clipboard.body().contains("The clipboard is empty."));
    }

    @Test
    public void aRowShowsSizeAndFormatAndItsRenameSavesTheNameTheListThenShows() throws Exception
    {
        String folder = folder("Draft");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        assertTrue(list.body(), list.body().contains("<td><span  class='defaultLabelStyle'>Text Document</span> </td>\n"
            + "    <td><span  class='defaultLabelStyle'>1 KB</span> </td>"));
        HttpResponse<String> dialog = rowAction(client, list, "Draft", "objectactionsrename");
        client.submitFields(dialog, "ok", "onOk", "body_body_attr_value_object_name_value_0_0", "Final");
        assertEquals("Sub,Final", rows(client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder))));
    }

    @Test
    public void theMenuBarsItemsActOnTheRowCheckedInTheListOrOnItsFolder() throws Exception
    {
        String folder = folder("Agenda");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> main = client.login("tuser1", "password");
        assertTrue(main.body(), main.body().contains("fireDynamicActionEvent(\"") && main.body().contains("_menubar_view_properties_"));
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        // the item's script posts the list's selection (Sub unchecked, Agenda checked) to the list's multi-selection
        Matcher post = Pattern.compile("safeCall\\(postServerEvent2,'(\\w+)',prefs,'(\\w+)','(\\w+)','onaction'").matcher(list.body());
        assertTrue(list.body(), post.find());
        HttpResponse<String> properties = client.raise(list, post.group(2), post.group(3), "onaction", "action=properties&selection=01");
        assertTrue(properties.body(), properties.body().contains("_object_name_dm_document_0_value_0_0' title=\"Name\" value='Agenda'"));
        // File / New / Folder: on the list's folder
        HttpResponse<String> newFolder = client.raise(list, post.group(2), post.group(3), "onaction", "action=newfolder");
        assertTrue(newFolder.uri().getPath(), newFolder.uri().getPath().endsWith("/newfoldercontainer.jsp"));
    }

    @Test
    public void aPreferenceChangedAndConfirmedIsKeptWhenThePreferencesAreOpenedAgain() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> preferences = menu(client, client.login("tuser1", "password"), "menubar_tools_preferences");
        String option = "general_preferences_contents_displayHiddenObjectOption";
        assertTrue(preferences.body().contains("name='" + option + "_0' title=\"Click to select\" value=''>"));
        // the theme list offers the application's themes
        assertTrue(preferences.body(), preferences.body().contains("<option  value='Default' selected>Default</option>"));
        HttpResponse<String> main = client.submitFields(preferences, "ok", "onOk", option + "_0", "on", option + "_hidden_0", "true");
        preferences = menu(client, main, "menubar_tools_preferences");
        assertTrue(preferences.body(), preferences.body().contains("name='" + option + "_0' title=\"Click to select\" value='true' checked>"));
        // a tab shows its page (the event its script raises)
        Matcher tab = Pattern.compile("safeCall\\(postServerEvent,\"\\w+\", \"(\\w+_display_preferences_0)\",\"(\\w+)\",\"(\\w+)\"\\)")
            .matcher(preferences.body());
        assertTrue(preferences.body(), tab.find());
        HttpResponse<String> display = client.raise(preferences, tab.group(1), tab.group(2), tab.group(3), "",
            "PropertySheetContainer_tabs_hidden_0", "display_preferences");
        assertTrue(display.body(), display.body().contains("<h1><span  class='defaultLabelStyle'>Display Preferences</span> </h1>"));
    }

    /** A display preference group configured without members is left out; the display tab lists the other groups. */
    @Test
    public void theDisplayTabListsItsGroupsWhenOneHasNoMembers() throws Exception
    {
        WebAppTestServer.inApplication(com.seldevia.webcomponent.library.contenttransfer.UcfTransferOverHttpTest.Mechanism.class,
            "<config><scope><component modifies='display_preferences:webcomponent/config/environment/preferences/display/"
            + "display_preferences_component.xml'><insert path='preferencedisplaygroups'><group id='empty'><label>No members</label>"
            + "<members/></group></insert></component></scope></config>");
        try
        {
            WebAppTestServer.Client client = new WebAppTestServer.Client();
            HttpResponse<String> display = tab(client, menu(client, client.login("tuser1", "password"), "menubar_tools_preferences"),
                "display_preferences");
            assertTrue(display.body(), display.body().contains("<b>Lists</b>") && display.body().contains("<b>Workflow Reports</b>"));
            assertTrue(display.body(), !display.body().contains("No members"));
        }
        finally
        {
            WebAppTestServer.inApplication(com.seldevia.webcomponent.library.contenttransfer.UcfTransferOverHttpTest.Mechanism.class, "");
        }
    }

    @Test
    public void theRowsPastTheFirstPageOfAListAreReachedThroughItsPager() throws Exception
    {
        String[] documents = new String[12];
        for (int i = 0; i < documents.length; i++)
            documents[i] = String.format("Page doc %02d", i + 1);
        String folder = folder(documents);
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        // the folder "Sub" and the first nine documents
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        assertEquals("Sub," + String.join(",", java.util.Arrays.copyOf(documents, 9)), rows(list));
        Matcher next = Pattern.compile("safeCall\\(postServerEvent,\"\\w+\",\"(\\w+_pager_0)\",\"(\\w+)\",\"onNextPage\"\\)").matcher(list.body());
        assertTrue(list.body(), next.find());
        list = client.raise(list, next.group(1), next.group(2), "onNextPage", "");
        assertEquals(documents[9] + "," + documents[10] + "," + documents[11], rows(list));
    }

    @Test
    public void preferencesConfirmedOnTheSearchTabAreSaved() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> preferences = menu(client, client.login("tuser2", "password"), "menubar_tools_preferences");
        String option = "general_preferences_contents_displayHiddenObjectOption";
        // the General tab's box ticked, then the Search tab opened: the tab's post carries the box
        Matcher tab = Pattern.compile("safeCall\\(postServerEvent,\"\\w+\", \"(\\w+_search_preferences_0)\",\"(\\w+)\",\"(\\w+)\"\\)")
            .matcher(preferences.body());
        assertTrue(preferences.body(), tab.find());
        HttpResponse<String> search = client.raise(preferences, tab.group(1), tab.group(2), tab.group(3), "",
            "PropertySheetContainer_tabs_hidden_0", "search_preferences", option + "_0", "on", option + "_hidden_0", "true");
        assertTrue(search.body(), search.body().contains("<h1><span  class='defaultLabelStyle'>Search Preferences</span> </h1>"));
        HttpResponse<String> main = client.submitFields(search, "ok", "onOk");
        assertEquals(main.body(), 200, main.statusCode());
        preferences = menu(client, main, "menubar_tools_preferences");
        assertTrue(preferences.body(), preferences.body().contains("name='" + option + "_0' title=\"Click to select\" value='true' checked>"));
    }

    @Test
    public void aPreferenceConfirmedIsWrittenForTheNextSessionsFirstPage() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> preferences = menu(client, client.login("tuser3", "password"), "menubar_tools_preferences");
        String option = "general_preferences_contents_displayHiddenObjectOption";
        HttpResponse<String> main = client.submitFields(preferences, "ok", "onOk", option + "_0", "on", option + "_hidden_0", "true");
        // the page's script writes the cookie; the next session starts at /component/main (root context)
        Matcher cookie = Pattern.compile("document.cookie = 'd6_wdk_pref0=[^;]*;[^;]*; path=([^']*)'").matcher(main.body());
        assertTrue(main.body(), cookie.find());
        assertEquals("/", cookie.group(1));
    }

    /** The page with a radio chosen as a browser posts it: the checked radios of the page, the chosen one in its group. */
    static String[] chooseRadio(HttpResponse<String> page, String label)
    {
        Map<String, String> posted = new LinkedHashMap<String, String>();
        Matcher radio = Pattern.compile("<input type='radio' name='([^']*)'[^>]* title=\"([^\"]*)\" value='([^']*)'( checked)?").matcher(page.body());
        while (radio.find())
        {
            if (radio.group(2).startsWith(label))
                posted.put(radio.group(1), radio.group(3));
            else if (radio.group(4) != null && !posted.containsKey(radio.group(1)))
                posted.put(radio.group(1), radio.group(3));
        }
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> e : posted.entrySet())
            values.addAll(Arrays.asList(e.getKey(), e.getValue()));
        return values.toArray(new String[0]);
    }

    /** Opens a tab of the preferences, posting the given fields (full names) with it. */
    static HttpResponse<String> tab(WebAppTestServer.Client client, HttpResponse<String> preferences, String tab, String... values)
        throws Exception
    {
        Matcher m = Pattern.compile("safeCall\\(postServerEvent,\"\\w+\", \"(\\w+_" + tab + "_0)\",\"(\\w+)\",\"(\\w+)\"\\)")
            .matcher(preferences.body());
        assertTrue(preferences.body(), m.find());
        return client.submitIncluded(preferences, m.group(1), m.group(2), m.group(3), values);
    }

    @Test
    public void theSearchTabShowsItsPartsAndAValueChangedThereIsKeptAfterOk() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> search = tab(client, menu(client, client.login("tuser3", "password"), "menubar_tools_preferences"),
            "search_preferences");
        // the smart navigation part lists the configured cluster trees once More is clicked, the search sources part its choices
        assertTrue(search.body(), !search.body().contains(">Owner, Type</option>") && search.body().contains("Search my favorite repositories"));
        search = client.click(search, "More");
        assertTrue(search.body(), search.body().contains(">Owner, Type</option>"));
        // a source chosen, then another tab, then OK
        HttpResponse<String> main = client.submitFields(tab(client, search, "display_preferences",
            chooseRadio(search, "Search my favorite repositories")), "ok", "onOk");
        assertTrue(main.body(), main.uri().getPath().endsWith("/main.jsp"));
        search = tab(client, menu(client, main, "menubar_tools_preferences"), "search_preferences");
        assertTrue(search.body(), search.body().matches("(?s).*title=\"Search my favorite repositories[^\"]*\" value='[^']*' checked.*"));
    }

    @Test
    public void aSourceAddedOnTheSearchTabFromTheTreeIsRemovedAgain() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        String part = "searchsourcescomponent_";
        HttpResponse<String> search = searchTheseSources(client);
        search = client.clickElement(search, part + "searchsourcesaddbutton_0", part + "searchsourcestree_hidden_sel_0", "_ROOT./main");
        assertTrue(search.body(), search.body().contains(">main:</option>"));
        search = client.clickElement(search, part + "searchsourcesremovebutton_0", part + "searchsourceslistbox_0", "main^&*");
        assertTrue(search.body(), !search.body().contains(">main:</option>"));
    }

    @Test
    public void removingASearchSourceKeepsTheOtherSourceOfItsRepository() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        String part = "searchsourcescomponent_";
        HttpResponse<String> search = searchTheseSources(client);
        // the repository main and its folder /tuser2, as the page's list of sources holds them
        search = client.clickElement(search, part + "searchsourcesaddbutton_0", part + "hiddenText_0", "main^&*//main^&*/tuser2");
        assertTrue(search.body(), search.body().contains(">main:</option>") && search.body().contains(">main:/tuser2</option>"));
        search = client.clickElement(search, part + "searchsourcesremovebutton_0", part + "searchsourceslistbox_0", "main^&*/tuser2");
        assertTrue(search.body(), search.body().contains(">main:</option>") && !search.body().contains(">main:/tuser2</option>"));
    }

    /** tuser2's search preferences with "Search these sources" chosen and the sources' tree and list shown. */
    private static HttpResponse<String> searchTheseSources(WebAppTestServer.Client client) throws Exception
    {
        HttpResponse<String> search = tab(client, menu(client, client.login("tuser2", "password"), "menubar_tools_preferences"),
            "search_preferences");
        String part = "searchsourcescomponent_";
        search = client.raise(search, part + "favorite_search_sources_0", "search_preferences_contents_searchsourcescomponent_0",
            "onChangeSearchPref", "", chooseRadio(search, "Search these sources"));
        return client.clickElement(search, part + "morelessbutton_0");
    }

    @Test
    public void theVirtualDocumentTabsChoicesShowTheirLabelsAndAChoiceIsKept() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> vdm = tab(client, menu(client, client.login("tuser3", "password"), "menubar_tools_preferences"),
            "vdmpreferences");
        assertTrue(vdm.body(), vdm.body().contains("When a virtual document is opened") && vdm.body().contains(">Show its structure"));
        HttpResponse<String> main = client.submitFields(vdm, "ok", "onOk", chooseRadio(vdm, "Copy the root only"));
        vdm = tab(client, menu(client, main, "menubar_tools_preferences"), "vdmpreferences");
        assertTrue(vdm.body(), vdm.body().matches("(?s).*title=\"Copy the root only\" value='[^']*' checked.*"));
    }

    @Test
    public void aRepositoryLinkOpensTheObjectAfterTheLoginAndABadOneSaysSo() throws Exception
    {
        String id = WebAppTestServer.objectId("/tuser1/Welcome");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> html = client.follow(client.get("/drl/objectId/" + id));
        assertTrue(html.uri().getPath().equals("/drl.html") && html.uri().getQuery().equals("objectId=" + id));
        // the page's script goes on to the drl component with its arguments
        assertTrue(html.body().contains("window.location.replace(\"component/drl\" + window.location.search)"));
        HttpResponse<String> view = client.submit(client.follow(client.get("/component/drl?objectId=" + id)), "loginButton",
            "onLogin", "username", "tuser1", "password", "password", "docbase", "main");
        // the drl component ran the object's view action (the view's screens are the library's)
        assertTrue(view.uri().getPath(), !view.uri().getPath().endsWith("/drl/drl.jsp") && !view.body().contains("was not found"));

        HttpResponse<String> bad = client.follow(client.get("/component/drl?objectId=0900000000000bad"));
        assertTrue(bad.body(), bad.body().contains("Object 0900000000000bad was not found."));
    }

    @Test
    public void aVirtualDocumentOpenedFromItsRowListsItsChildren() throws Exception
    {
        String folder = folder("Manual", "Chapter 1");
        WebAppTestServer.inApplication(InShell.class, "vdm\n/tuser1/" + folder + "/Manual\n/tuser1/" + folder + "/Chapter 1");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderPath=/tuser1/" + folder));
        HttpResponse<String> vdm = clickRow(client, list, "Manual");
        assertEquals("Manual,Chapter 1", rows(vdm));
    }

    @Test
    public void aTaskInTheInboxOpensFromItsRow() throws Exception
    {
        String item = (String)WebAppTestServer.inApplication(InShell.class, "queue\n/tuser1/Welcome");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> tree = frame(client, client.login("tuser1", "password"), "browser");
        tree = client.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main.inboxlist");
        assertTrue(nodeSelected(tree), nodeSelected(tree).startsWith("'inboxlist'"));
        HttpResponse<String> inbox = client.follow(client.get("/component/inboxlist"));
        // the newest item first: the task's name opens it (the view action on the queue item)
        Matcher row = Pattern.compile("\"(\\w+_tasklink_0)\",\"(\\w+)\",\"onaction\",\"__dmfArgsId\",\"(\\d+)\"[^>]*><nobr>review</nobr>")
            .matcher(inbox.body());
        assertTrue(inbox.body(), row.find());
        // which opens it in the task manager
        HttpResponse<String> task = client.follow(client.click(inbox, "review"));
        assertTrue(task.body(), task.body().contains("class='taskmgrcontainer'") && task.body().contains(">please review<"));
    }

    @Test
    public void aFolderChosenInTheTreeOpensInTheListAndTheTypeFilterAndBreadcrumbWork() throws Exception
    {
        String folder = folder("Minutes");
        String cabinet = WebAppTestServer.objectId("/tuser1");
        String id = WebAppTestServer.objectId("/tuser1/" + folder);
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> tree = frame(client, client.login("tuser1", "password"), "browser");
        for (String node : new String[] {"_ROOT.main./main", "_ROOT.main./main." + cabinet})
            tree = client.raise(tree, "BrowserTree_docbrowser_0", "BrowserTree_docbrowser_0", "onExpand", "",
                "BrowserTree_docbrowser_hidden_focus_0", node);
        assertTrue(tree.body(), tree.body().contains(">" + folder + "</span>"));
        tree = client.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main./main." + cabinet + "." + id);
        assertEquals("'/main." + cabinet + "." + id + "','dm_folder'", nodeSelected(tree));

        // the content frame shows the folder of the selected node
        HttpResponse<String> list = client.follow(client.get("/component/objectlist?folderId=" + id));
        assertEquals("Sub,Minutes", rows(list));
        assertTrue(list.body(), list.body().contains("<option  value='2'>Show Documents</option>"));
        HttpResponse<String> documents = client.raise(list, "DocList_nav_filter_0", "DocList_0", "onSelectTypeFilter", "",
            "DocList_nav_filter_0", "2");
        assertEquals("Minutes", rows(documents));

        // the breadcrumb Cabinets / tuser1 / folder goes back up to tuser1
        HttpResponse<String> up = client.raise(documents, "DocList_doclist_breadcrumb_0", "DocList_0", "onClickFolderPath", "",
            "DocList_doclist_breadcrumb_hidden_0", "1");
        assertEquals("tuser1", title(up));

        // the folder's actions open on it (new folder: the library's screen)
        Matcher newFolder = Pattern.compile("\"(DocList_newfolderlink_0)\",\"(\\w+)\",\"onaction\",\"__dmfArgsId\",\"(\\d+)\"")
            .matcher(up.body());
        assertTrue(up.body(), newFolder.find());
        assertTrue(client.raise(up, newFolder.group(1), newFolder.group(2), "onaction", "__dmfArgsId=" + newFolder.group(3))
            .uri().getPath().endsWith("/newfoldercontainer.jsp"));
    }

    @Test
    public void theCategoriesNodeOfTheTreeListsTheTaxonomyAndItsCategories() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> tree = frame(client, client.login("tuser1", "password"), "browser");
        tree = client.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main.categorylist");
        assertTrue(nodeSelected(tree), nodeSelected(tree).startsWith("'categorylist'"));
        HttpResponse<String> categories = client.follow(client.get("/component/categorylist"));
        assertEquals("Products", rows(categories));
        assertEquals("Hardware,Software", rows(clickRow(client, categories, "Products")));
        // the streamline view's categories
        HttpResponse<String> drilldown = client.follow(client.get("/component/categorydrilldown"));
        assertEquals("Hardware,Software", rows(clickRow(client, drilldown, "Products")));
    }

    @Test
    public void theHomeCabinetAndCategoriesNodesExpandToTheirFolders() throws Exception
    {
        String folder = folder();
        String id = WebAppTestServer.objectId("/tuser1/" + folder);
        String products = WebAppTestServer.objectId("/Categories/Products");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> tree = frame(client, client.login("tuser1", "password"), "browser");
        for (String node : new String[] {"_ROOT.main.homecabinetlist", "_ROOT.main.homecabinetlist." + id,
            "_ROOT.main.categorylist", "_ROOT.main.categorylist." + products})
            tree = client.raise(tree, "BrowserTree_docbrowser_0", "BrowserTree_docbrowser_0", "onExpand", "",
                "BrowserTree_docbrowser_hidden_focus_0", node);
        for (String label : new String[] {folder, "Sub", "Products", "Hardware", "Software"})
            assertTrue(label, tree.body().contains(">" + label + "</span>"));
        // a folder below My Home Cabinet opens in the home cabinet list
        tree = client.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main.homecabinetlist." + id);
        assertEquals("'homecabinetlist." + id + "','dm_folder'", nodeSelected(tree));
        assertEquals("Sub", rows(client.follow(client.get("/component/homecabinetlist?folderId=" + id))));
    }

    @Test
    public void theStreamlineViewOpensAFolderFromItsName() throws Exception
    {
        String folder = folder("Notes");
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        // the streamline view's section lists the cabinets
        HttpResponse<String> view = frame(client, client.follow(client.get("/component/streamline")), "workarea");
        assertTrue(rows(view), rows(view).contains("System"));
        HttpResponse<String> opened = client.follow(client.get("/component/streamlineview?folderPath=/tuser1/" + folder));
        assertEquals("Sub,Notes", rows(opened));
        assertEquals("Sub", title(clickRow(client, opened, "Sub")));
    }

    @Test
    public void theDrillDownBreadcrumbBelowAHomeComponentOpensTheFolderClicked() throws Exception
    {
        String folder = folder();
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        // the breadcrumb Home / repository / tuser1 / folder / Sub goes back up to the folder
        HttpResponse<String> sub = client.follow(client.get("/component/drilldown?folderPath=/tuser1/" + folder
            + "/Sub&home_component=homecabinetlist"));
        assertEquals("Sub", title(sub));
        HttpResponse<String> up = client.raise(sub, "DrillDown_drilldown_breadcrumb_0", "DrillDown_0", "onClickBreadcrumb", "",
            "DrillDown_drilldown_breadcrumb_hidden_0", "3");
        assertEquals(folder, title(up));
        assertEquals("Sub", rows(up));
    }

    @Test
    public void theHomeCabinetListShowsTheUsersHomeCabinet() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        client.login("tuser1", "password");
        HttpResponse<String> home = client.follow(client.get("/component/homecabinetlist"));
        assertTrue(home.body(), home.body().contains("Home cabinet (<span class=\"webcomponentSubTitle\" >tuser1</span>)"));
    }

    @Test
    public void theRepositorySelectorOfTheTreeSwitchesToAnotherRepositoryAfterItsLogin() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> tree = frame(client, client.login("tuser1", "password"), "browser");
        HttpResponse<String> login = client.raise(tree, "BrowserTree_docbaseselector_0", "BrowserTree_docbaseselector_0", "onSelect", "",
            "BrowserTree_docbaseselector_0", "archive");
        tree = client.submit(login, "loginButton", "onLogin", "username", "tuser1", "password", "password");
        tree = client.raise(tree, "BrowserTree_docbaseselector_0", "BrowserTree_docbaseselector_0", "onSelect", "",
            "BrowserTree_docbaseselector_0", "archive");
        assertTrue(tree.body(), tree.body().contains(">archive : tuser1</span>"));
    }

    @Test
    public void aRepositoryChosenInTheTreesRepositorySelectorIsShownAfterItsLogin() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        HttpResponse<String> tree = frame(client, client.login("tuser1", "password"), "browser");
        HttpResponse<String> launch = client.raise(tree, "BrowserTree_docbaseselector_0", "BrowserTree_docbaseselector_0", "onSelect",
            "", "BrowserTree_docbaseselector_0", "__Select_Repository__");
        // the selector's page posts each step itself: the repository list in its dialog; OK, then
        // the login to the chosen repository, its fields labelled
        HttpResponse<String> selector = launched(client, launch);
        Matcher archive = Pattern.compile("<option  value='([^']*archive[^']*)'").matcher(selector.body());
        assertTrue(selector.body(), archive.find());
        launch = client.clickElement(selector, "DialogContainer_ok_0", "body_repository_listbox_0", archive.group(1));
        HttpResponse<String> login = launched(client, launch);
        for (String label : new String[] {"Repository", "archive", "Username", "Password"})
            assertTrue(label, login.body().contains("<span  class='defaultLabelStyle'>" + label + "</span>"));
        assertTrue(login.body(), login.body().contains(">Login</button>") && !login.body().contains("Loginbutton")
            && !login.body().contains("Showoptions"));
        launch = client.submit(login, "loginButton", "onLogin", "username", "tuser1", "password", "password");
        tree = launched(client, launch);
        assertTrue(tree.body(), tree.body().contains(">archive : tuser1</span>"));
    }

    @Test
    public void selectRepositoryOfTheToolsMenuSwitchesTheMainScreenAndTheTreesSelectorSwitchesBack() throws Exception
    {
        WebAppTestServer.Client client = new WebAppTestServer.Client();
        // Tools > Select Repository...: the list, then the login to the chosen repository, then the main screen on it
        HttpResponse<String> selector = launched(client,
            menu(client, client.login("dmadmin", "dmadmin"), "menubar_tools_selectrepository"));
        HttpResponse<String> login = launched(client,
            client.clickElement(selector, "DialogContainer_ok_0", "body_repository_listbox_0", "archive"));
        HttpResponse<String> main = launched(client,
            client.submit(login, "loginButton", "onLogin", "username", "dmadmin", "password", "dmadmin"));
        assertTrue(main.body(), main.body().contains("connected to repository archive."));
        HttpResponse<String> tree = frame(client, main, "browser");
        assertTrue(tree.body(), tree.body().contains("<option name=archive selected value=archive>"));
        // the tree's selector back to main: drawn again (the window's repository) on main
        tree = client.raise(tree, "BrowserTree_docbaseselector_0", "BrowserTree_docbaseselector_0", "onSelect", "",
            "BrowserTree_docbaseselector_0", "main");
        assertTrue(tree.body(), tree.body().contains("<option name=main selected value=main>"));
    }

    /** The repository selector's page, which posts its next step itself (its script): the page reached. */
    static HttpResponse<String> launched(WebAppTestServer.Client client, HttpResponse<String> page) throws Exception
    {
        Matcher post = Pattern.compile("<script type=\"text/javascript\">safeCall\\(postServerEvent2,\"\\w+\",null,null,\"(\\w+)\",\"onLaunch\"\\);")
            .matcher(page.body());
        assertTrue(page.body(), post.find() && !page.body().contains(">Launch</button>"));
        return client.raise(page, "", post.group(1), "onLaunch", "");
    }
}
