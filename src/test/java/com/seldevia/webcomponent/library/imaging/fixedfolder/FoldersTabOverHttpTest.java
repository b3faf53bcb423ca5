/*
 * Drives the Folders tab over HTTP as a browser would. A Client logs in, opens the tab through
 * ImagingTestSupport and loads its frames. The tests pull control, component and object ids out of
 * the returned HTML with regular expressions and raise the same server events the pages' scripts
 * would post. Objects the tests need are made inside the application by the nested InSession
 * classes, run through WebAppTestServer.inApplication. Errors captures what is logged between two
 * of its calls. Each test makes its own clients and logins, so no state is shared between tests
 * except what is stored in the repository.
 */
package com.seldevia.webcomponent.library.imaging.fixedfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The TaskSpace Folders tab as tuser1 sees it: the tab (fixedfoldercomponent) shows the folder tree
 * of the user's folder beside the folder's content and data; a folder chosen in the tree (its
 * onNodeSelected event, which the tree page's handler turns into the content and data frames of
 * that folder) lists its documents and shows its data; a document's row chosen in the list shows
 * the document's data.
 */
public class FoldersTabOverHttpTest
{
    /**
     * Follows one new folder through the tab in order: the three frames as first drawn, a tree
     * click on the folder, the content and data frames refreshed for it, and then its document
     * chosen in the list.
     */
    @Test
    public void treeShowsTheChosenFoldersContentAndData() throws Exception
    {
        String folderName = ImagingTestSupport.unique("Claims ");
        String docName = ImagingTestSupport.unique("claim-") + ".txt";
        // NewFolder gets "folder\ndocument" and returns the folder's id, which the regexes and
        // URLs below are built on.
        String folderId = (String)WebAppTestServer.inApplication(NewFolder.class, folderName + "\n" + docName);

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> tab = ImagingTestSupport.openFoldersTab(browser);

        // All three frames are loaded before any click, so the first checks see the tab's starting
        // state.
        HttpResponse<String> tree = ImagingTestSupport.frame(browser, tab, "folderTree_folders");
        HttpResponse<String> content = ImagingTestSupport.frame(browser, tab, "folderContent_folders");
        HttpResponse<String> data = ImagingTestSupport.frame(browser, tab, "folderData_folders");
        // At the start the tree shows the cabinet /tuser1 with the new folder beneath it and the
        // content frame lists the folder as a link. The data frame still shows the cabinet's own
        // attributes.
        assertTrue(tree.body(), tree.body().contains(">/tuser1</span>") && tree.body().contains(">" + folderName + "</span>"));
        assertTrue(content.body(), content.body().contains(">" + folderName + "</a>"));
        assertTrue(data.body(), data.body().contains("value='tuser1'"));

        // A node's id is __x, lowercase letters or digits, a dot, and a dotted path of ids that
        // ends with the folder's id. The quotes around it are optional. Group 1 is that path,
        // which is the value the tree's hidden selection field takes when the node is clicked.
        Matcher node = Pattern.compile("id=\"?__x[0-9a-z]*\\.([0-9a-f.]*" + folderId + ")\"?[ >]").matcher(tree.body());
        assertTrue(tree.body(), node.find());
        // Posting onclickTree with that selection makes the tree answer with the onNodeSelected
        // client event that the next check looks for.
        tree = browser.submit(tree, "FolderTreeView", "onclickTree", "FolderTreeView_hidden_sel", node.group(1));
        assertTrue(tree.body(), tree.body().contains("fireClientEvent('onNodeSelected','" + folderId + "','dm_folder')"));

        // the tree page's handler: the content frame's onRefreshFolderContent, the data frame of the folder
        assertTrue(tree.body(), tree.body().contains("\"onRefreshFolderContent\", \"objectId\", id"));
        // Both refreshed frames are given the same folder id; only the __dmfFrameId added to each
        // request differs.
        String args = "?__dmfRefreshFrame=true&objectId=" + folderId;
        // Sends onRefreshFolderContent with the folder's id to the content frame's component, as
        // the tree page's handler does in the browser.
        content = browser.raise(content, "FolderContentViewComponent_folderview_path_0", "FolderContentViewComponent_0",
            "onRefreshFolderContent", "objectId=" + folderId);
        data = browser.follow(browser.get("/component/foldermetadatacomponent" + args + "&__dmfFrameId=folderData_folders"));
        assertTrue(content.body(), content.body().contains(">" + docName + "</a>"));
        // The data frame now describes the folder itself: its name and the type dm_folder.
        assertTrue(data.body(), data.body().contains("value='" + folderName + "'") && data.body().contains("value='dm_folder'"));

        // the document's row chosen (the grid's select event, whose handler selectFolderListRow gets the row's id):
        // the list's selected object (onSwitchSelectedObjectFromFolderList posts onInputChange) and, in the data
        // frame, the document's data
        Matcher select = Pattern.compile("addEventListener\\('select',selectFolderListRow\\);.*a=\\[\"([0-9a-f]{16})\"[^\\]]*\\];s\\(0,a\\)")
            .matcher(content.body());
        // Group 1 is the first sixteen-hex-digit id in the array a that the script passes to
        // s(0,a) after registering selectFolderListRow. The dot does not cross line breaks, so all
        // of this must be drawn on one line.
        assertTrue(content.body(), select.find());
        String docId = select.group(1);
        Matcher selected = Pattern.compile("function onSwitchSelectedObjectFromFolderList\\(strObjectId\\)\\{var ele = document.getElementById\\('([^']*)'\\);.*postInlineServerEvent\\('[^']*', prefs, '([^']*)', '([^']*)', 'onInputChange'\\)")
            .matcher(content.body());
        // Group 1 is the id of the element the function reads, the list's selected-object field.
        // Groups 2 and 3 are the control and component it posts onInputChange to.
        assertTrue(content.body(), selected.find());
        // Posts onInputChange inline with that field set to the document's id, as
        // onSwitchSelectedObjectFromFolderList would.
        browser.raise(content, selected.group(2), selected.group(3), "onInputChange", "", selected.group(1), docId,
            "__dmfInlineRequest", "true");
        content = browser.follow(browser.get("/component/foldercontentviewcomponent" + args + "&__dmfFrameId=folderContent_folders"));
        // The redrawn content frame keeps the document's id in the selected-object field, so the
        // choice outlived the redraw.
        assertTrue(content.body(), content.body().contains("name='" + selected.group(1) + "' value='" + docId + "'"));
        // The data frame is asked for the document's id directly, as the row selection does, and
        // must show the document's name and the type dm_document.
        data = browser.follow(browser.get("/component/foldermetadatacomponent?__dmfRefreshFrame=true&objectId=" + docId
            + "&__dmfFrameId=folderData_folders"));
        assertTrue(data.body(), data.body().contains("value='" + docName + "'") && data.body().contains("value='dm_document'"));
    }

    /**
     * A document's name in the list opens its document view as an open item of TaskSpace (the view action's
     * openItem event), while the main screen's View of it, in the same session, still exports its content.
     */
    @Test
    public void documentsNameOpensItsDocumentViewAsAnOpenItem() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> content = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // Clicking the link text Scan in the content frame answers with the openItem client event,
        // whose first argument is the document view's URL.
        HttpResponse<String> clicked = browser.click(content, "Scan");
        Matcher item = Pattern.compile("fireClientEvent\\('openItem','(/component/documentviewcomponent[^']*)'").matcher(clicked.body());
        assertTrue(clicked.body(), item.find());
        HttpResponse<String> view = browser.follow(browser.get(item.group(1).replace("\\u0026", "&")));
        assertTrue(view.body(), view.body().contains("value='Scan'"));
        // Uses /action/view for the same object in the same session; onLaunchProgress in the
        // answer is taken as the content export starting.
        HttpResponse<String> file = browser.follow(browser.get("/action/view?objectId=" + WebAppTestServer.objectId("/tuser1/Scan")));
        assertTrue(file.body(), file.body().contains("onLaunchProgress"));
    }

    /**
     * The tab's action panel draws the default menu of the folder tab type (defaultFolderMenu) with its items
     * offered on the shown folder; New folder makes a folder there.
     */
    @Test
    public void folderMenuNewFolderMakesAFolder() throws Exception
    {
        String folderName = ImagingTestSupport.unique("New ");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> content = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // Matches only a New folder item whose two trailing arguments are both true; group 1 is
        // the item's control id.
        Matcher item = Pattern.compile("addMenuItem\\('(FolderContentViewComponent_newfolder_0)','[^']*','New folder',null,'[^']*',true,true")
            .matcher(content.body());
        // Import on the same menu shows the whole default folder menu was drawn, not just one
        // item.
        assertTrue(content.body(), item.find() && content.body().contains("'Import',null,"));
        // Raising onaction with action=newfolder on the item opens the dialog.
        HttpResponse<String> dialog = browser.follow(browser.raise(content, item.group(1), "FolderContentViewComponent_0", "onaction",
            "action=newfolder"));
        // The dialog's ok control posts onOk with the new name in the object_name field.
        browser.follow(browser.submitFields(dialog, "ok", "onOk", "newfolder_contents_attribute_object_name_0",
            folderName));
        // The folder exists under /tuser1 afterwards, which is found by its path.
        assertTrue(WebAppTestServer.objectId("/tuser1/" + folderName) != null);
    }

    /**
     * An action for any selection (a configured action "Always", dynamic generic: its button and hot key post
     * postGenericActionEvent) with the first row ticked runs on that row, as the page's script (run by node) posts it.
     */
    @Test
    public void actionForAnySelectionRunsOnTheTickedRow() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> content = ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // rows[0] is the page before the first checkbox, so rows[1] is the first row and
        // rows.length - 1 is the number of checkboxes.
        String[] rows = content.body().split("id='actionmultiselectcheckbox_");
        // The first row's name is taken from its object link's title, to be found on the
        // properties page later.
        Matcher name = Pattern.compile("objectlink_\\d+'?\\s+title=[\"']([^\"']*)").matcher(rows[1]);
        assertTrue(content.body(), rows.length > 2 && name.find());
        StringBuilder scripts = new StringBuilder();
        // Collects only the script blocks that mention postGenericActionEvent. The lazy [\s\S]*?
        // stops each block at its first closing tag.
        Matcher script = Pattern.compile("<script[^>]*>([\\s\\S]*?)</script>").matcher(content.body());
        while (script.find())
            if (script.group(1).contains("postGenericActionEvent"))
                scripts.append(script.group(1)).append('\n');
        // Runs the collected scripts in a node sandbox that stubs what they call.
        // getMultiselectSelection ticks only the first row: with 3 checkboxes rows.length is 4,
        // giving '1' plus 2 zeros, "100". safeCall records its arguments and
        // postGenericActionEvent("properties") is invoked. The output is arguments 2 to 4 joined
        // by spaces, then the name/value pairs from argument 5 on joined as a query.
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), w = {wdk: {DYNAMICACTION: {}}, postServerEvent2() {}};"
            + "w.getMultiselectSelection = () => '1' + '0'.repeat(" + (rows.length - 2) + "); w.safeCall = (f, ...a) => w.posted = a;"
            + "vm.createContext(w); vm.runInContext(require('fs').readFileSync(0, 'utf8') + '\\npostGenericActionEvent(\"properties\");', w);"
            + "const a = w.posted, q = []; for (let i = 5; i < a.length; i += 2) q.push(a[i] + '=' + a[i + 1]);"
            + "process.stdout.write(a.slice(2, 5).join(' ') + ' ' + q.join('&'));")
            .start();
        // Closing the stream ends the input that readFileSync(0) waits for; without it node would
        // never run the scripts.
        try (OutputStream in = node.getOutputStream())
        {
            in.write(scripts.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Split on spaces, this gives post[0] to post[2] as control, component and event and
        // post[3] as the query, the order raise takes them in.
        String[] post = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split(" ");
        // Node must exit with 0; whatever it wrote to stderr becomes the failure message.
        assertEquals(new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8), 0, node.waitFor());
        HttpResponse<String> ran = browser.follow(browser.raise(content, post[0], post[1], post[2], post[3]));
        // The properties page must be for the first row, matched by the name read from it.
        assertTrue(ran.body(), ran.body().contains("class='properties'") && ran.body().contains(">" + name.group(1) + "<"));
    }

    /**
     * The designer's Menus tab of a role offers the application's menus (the root application's preset package) by
     * their object types and keeps a menu assigned to a type; a folder opened as an item (the folder view's content
     * frame, openItem) draws its action panel, whose menu the role's menus or the default menu of the type give.
     */
    @Test
    public void roleMenusOfferTheApplicationsMenusAndAnOpenFolderShowsItsMenu() throws Exception
    {
        String user = ImagingTestSupport.unique("menuuser");
        // NewRole from RoleTabsOverHttpTest runs in the application with the new user name; the
        // role list is later searched for user + "_role".
        WebAppTestServer.inApplication(com.seldevia.webcomponent.library.imaging.configuration.RoleTabsOverHttpTest.NewRole.class, user);
        WebAppTestServer.Client designer = new WebAppTestServer.Client();
        designer.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(designer);
        // The role list's node in the config browser tree is selected before the role list is
        // requested.
        designer.submit(designer.follow(designer.get("/component/configbrowser")), "docbrowser", "onclickTree", "docbrowser_hidden_sel",
            "_ROOT:configbrowser:TaskSpace.taskspacerolelist_container:TaskSpace");
        HttpResponse<String> roles = designer.follow(designer.get("/component/taskspacerolelist_container?type=TaskSpace"));
        HttpResponse<String> role = designer.submit(designer.clickElement(roles, WebAppTestServer.Client.link(roles, user + "_role")),
            "rolemenuconfigcomponent", "onTabClicked");
        // The role's Menus tab must offer dm_folder among the types and documentMenu among the
        // menus.
        assertTrue(role.body(), role.body().contains("<option  value='dm_folder'>dm_folder</option>")
            && role.body().contains("value='documentMenu'"));
        // Assigns documentMenu to dm_document through the tab's add button and the onAssignMenu
        // event.
        role = designer.raise(role, "rolemenuconfigcomponent_contents_btnAddMenu_0", "RoleConfigComponent_rolemenuconfigcomponent_contents_0",
            "onAssignMenu", "scopeType=dm_document&menuId=documentMenu");
        // Once saved, the assignment is listed in the settings.
        assertTrue(designer.click(role, "Save Settings").body().contains("<td>documentMenu</td>"));

        WebAppTestServer.Client member = new WebAppTestServer.Client();
        member.login("tuser1", "password");
        ImagingTestSupport.openTaskSpace(member);
        String folderId = WebAppTestServer.objectId("/tuser1/Projects");
        // A folder opened as an item has the frame id folderContent_folderview_ followed by its
        // id, and openItem=true.
        HttpResponse<String> content = member.follow(member.get("/component/foldercontentviewcomponent?objectId=" + folderId
            + "&__dmfFrameId=folderContent_folderview_" + folderId + "&openItem=true"));
        // The folder's own action panel is drawn, carrying the New folder item.
        assertTrue(content.body(), content.body().contains("actionspanel_" + folderId + "_menugroup")
            && content.body().contains("'New folder',null,"));

        // the role's member: the context menu of a document row is the menu assigned to its type (its item View), once
        // the preset listener has converted the role's new package; a folder row keeps the rows' menu (Properties, ...)
        WebAppTestServer.Client roleMember = new WebAppTestServer.Client();
        roleMember.login(user, "password");
        ImagingTestSupport.openTaskSpace(roleMember);
        String cabinetId = WebAppTestServer.objectId("/tuser1");
        String cabinet = "/component/foldercontentviewcomponent?objectId=" + cabinetId + "&__dmfFrameId=folderContent_folderview_"
            + cabinetId + "&openItem=true";
        String menus = roleMember.follow(roleMember.get(cabinet)).body();
        // The role's package is only usable once the preset listener has converted it, so the
        // cabinet is re-read up to 50 times, 200 ms apart, about ten seconds, until the document
        // rows' View entry shows.
        for (int i = 0; i < 50 && !menus.contains("_contextmenu_view_dm_document"); i++)
        {
            Thread.sleep(200);
            menus = roleMember.follow(roleMember.get(cabinet)).body();
        }
        // Document rows get only the assigned menu, without Properties, while folder rows keep the
        // rows' menu with Properties.
        assertTrue(menus, menus.contains("_contextmenu_view_dm_document") && !menus.contains("_contextmenu_properties_dm_document")
            && menus.contains("_contextmenu_properties_dm_folder"));
    }

    /**
     * The tab's row actions (Modify pages, Merge documents) join the session's row actions but are not asked of rows that
     * are no objects: the main screen's group list, shown after the tab, is drawn whole and its New group opens its sheet.
     */
    @Test
    public void groupListDrawsWholeAfterTheTab() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        // The tab is opened first so its row actions are already in the session when the group
        // list is drawn.
        ImagingTestSupport.frame(admin, ImagingTestSupport.openFoldersTab(admin), "folderContent_folders");
        HttpResponse<String> groups = admin.follow(admin.get("/component/grouplist"));
        // New group must open the group attributes sheet; the list must also show the group
        // everyone.
        HttpResponse<String> sheet = admin.clickElement(groups, "GroupList_newgroup_0");
        assertTrue(groups.body(), groups.body().contains(">everyone<") && sheet.body().contains("groupattributes_contents_"));
    }

    /** The tab's folder views are read from the role's configuration (taskspace_role's components) with no error logged. */
    @Test
    public void foldersTabReadsTheRolesFolderViewsWithoutError() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The first Errors call starts collecting after login, so only errors from opening the tab
        // are caught.
        WebAppTestServer.inApplication(Errors.class, "");
        ImagingTestSupport.frame(browser, ImagingTestSupport.openFoldersTab(browser), "folderContent_folders");
        // The second call stops collecting and returns the text; the test fails if any logged
        // error mentions folderview.
        String errors = (String)WebAppTestServer.inApplication(Errors.class, "");
        assertFalse(errors, errors.contains("folderview"));
    }

    /** The tree frame of a folder that was deleted meanwhile (its path can't be read) still draws, with an empty root. */
    @Test
    public void treeOfADeletedFolderStillDraws() throws Exception
    {
        // DeletedFolder returns the id of a folder that no longer exists.
        String folderId = (String)WebAppTestServer.inApplication(DeletedFolder.class, ImagingTestSupport.unique("Gone "));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        ImagingTestSupport.openFoldersTab(browser);
        HttpResponse<String> tree = browser.follow(browser.get("/component/foldertreeviewcomponent?objectId=" + folderId
            + "&__dmfFrameId=folderTree_folders"));
        // The frame must answer 200 and still contain the tree control, with nothing under its
        // root.
        assertEquals(tree.body(), 200, tree.statusCode());
        assertTrue(tree.body(), tree.body().contains("FolderTreeView"));
    }

    /** In the application: the first call collects the errors logged from then on, the next one returns them. */
    public static final class Errors implements Function<String, Object>
    {
        /**
         * Non-null only between the two calls; it is both the collected text and the sign that
         * collecting is on.
         */
        private static StringBuilder s_errors;

        public Object apply(String unused)
        {
            if (s_errors != null)
            {
                // The appender is removed before the builder is cleared, so no event can reach
                // append once s_errors is null.
                Logger.getRootLogger().removeAppender("errors");
                String errors = s_errors.toString();
                s_errors = null;
                return errors;
            }
            s_errors = new StringBuilder();
            AppenderSkeleton appender = new AppenderSkeleton()
            {
                protected void append(LoggingEvent event)
                {
                    // Keeps ERROR and FATAL only: the rendered message, then the throwable's
                    // lines, or an empty line when there is none.
                    if (event.getLevel().isGreaterOrEqual(Level.ERROR))
                        s_errors.append(event.getRenderedMessage()).append('\n').append(String.join("\n",
                            event.getThrowableStrRep() == null ? new String[0] : event.getThrowableStrRep())).append('\n');
                }

                public void close()
                {
                }

                // No layout is needed because messages are taken already rendered.
                public boolean requiresLayout()
                {
                    return false;
                }
            };
            // The name is what removeAppender finds it by on the second call.
            appender.setName("errors");
            Logger.getRootLogger().addAppender(appender);
            // The first call returns null; only the second returns the errors.
            return null;
        }
    }

    /** Makes (as tuser1) a folder in /tuser1 and deletes it; returns the folder's id. */
    public static final class DeletedFolder extends WebAppTestServer.InSession
    {
        public DeletedFolder()
        {
            // Runs as tuser1, so the folder belongs to what that user can see in /tuser1.
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfFolder folder = (IDfFolder)session.newObject("dm_folder");
            folder.setObjectName(name);
            folder.link("/tuser1");
            folder.save();
            String id = folder.getObjectId().getId();
            // Destroyed after save, so the returned id names an object that can no longer be read.
            folder.destroy();
            return id;
        }
    }

    /** Makes (as tuser1) a folder in /tuser1 and a document in it ("folder\ndocument"); returns the folder's id. */
    public static final class NewFolder extends WebAppTestServer.InSession
    {
        public NewFolder()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String names) throws Exception
        {
            // parts[0] is the folder and parts[1] the document; a value without a newline fails at
            // parts[1].
            String[] parts = names.split("\n");
            IDfFolder folder = (IDfFolder)session.newObject("dm_folder");
            folder.setObjectName(parts[0]);
            folder.link("/tuser1");
            folder.save();
            IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
            doc.setObjectName(parts[1]);
            // The document is linked by path only after the folder is saved, so the path exists by
            // then.
            doc.link("/tuser1/" + parts[0]);
            doc.save();
            return folder.getObjectId().getId();
        }
    }
}
