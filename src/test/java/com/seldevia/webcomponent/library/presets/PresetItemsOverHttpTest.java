package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Each item kind of the preset editor changes the screen it names for the preset's user (a user scope, see
 * PresetAppliedOverHttpTest for Types): Actions hides the excluded action from the folder list, Attributes gives the
 * documents import makes their value, Formats and Templates narrow New Document, Groups the user or group locator,
 * Lifecycles the locator of apply lifecycle, Permission sets the permission set locator of the permissions tab and
 * Workflows the workflow template locator; another user still gets all of them. The attribute editor lists the types
 * and their attributes, and its value is kept with the preset; the workflows editor lists the installed processes.
 */
public class PresetItemsOverHttpTest
{
    /**
     * Runs in the application as dmadmin: a user of the name (password "password") with the cabinet /name holding
     * the document "doc" of the user; two processes, crtext templates and lifecycles "nameA..", "nameB.." (suffixes
     * wf, tpl, lc); the permission set "nameacl" of the repository owner, as the permission set screen makes it (domain
     * dm_dbo). Returns the document's id.
     */
    public static final class NewObjects extends WebAppTestServer.InSession
    {
        public NewObjects()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfUser user = (IDfUser)session.newObject("dm_user");
            user.setUserName(name);
            user.setString("user_password", "password");
            // The user's default folder is its own cabinet, created below under the same name.
            user.setString("default_folder", "/" + name);
            user.save();
            // a member of docu, whose members may apply the lifecycles and start the processes below (collaboration_acl: RELATE and more)
            IDfGroup docu = session.getGroup("docu");
            docu.addUser(name);
            docu.save();
            IDfSysObject cabinet = (IDfSysObject)session.newObject("dm_cabinet");
            cabinet.setObjectName(name);
            cabinet.setOwnerName(name);
            cabinet.save();
            // Suffixes A and B give two of each kind. The preset chooses the A ones, and the B
            // ones show what the preset hides.
            for (String n : new String[] {name + "A", name + "B"})
            {
                IDfSysObject process = (IDfSysObject)session.newObject("dm_process");
                process.setObjectName(n + "wf");
                process.setInt("r_definition_state", 2);
                process.setACLName("collaboration_acl");
                // The processes and lifecycles use collaboration_acl of domain dmadmin, which
                // gives members of docu the access noted above.
                process.setACLDomain("dmadmin");
                process.link("/Templates");
                process.save();
                // The templates are linked in /Templates with no owner set, unlike the user's
                // document below.
                newDocument(session, n + "tpl", "/Templates", null);
                IDfSysObject lifecycle = (IDfSysObject)session.newObject("dm_policy");
                lifecycle.setObjectName(n + "lc");
                lifecycle.setString("included_type", "dm_document");
                lifecycle.setBoolean("include_subtypes", true);
                lifecycle.setInt("r_definition_state", 2);
                lifecycle.setACLName("collaboration_acl");
                lifecycle.setACLDomain("dmadmin");
                lifecycle.link("/System");
                lifecycle.save();
            }
            IDfACL acl = (IDfACL)session.newObject("dm_acl");
            acl.setObjectName(name + "acl");
            acl.setDomain("dm_dbo");
            acl.save();
            // The document's id is what the test opens apply lifecycle on.
            return newDocument(session, "doc", "/" + name, name).getObjectId().getId();
        }

        private static IDfSysObject newDocument(IDfSession session, String name, String folder, String owner) throws Exception
        {
            // The content is the name's UTF-8 bytes. The temp file is deleted when the JVM exits.
            File file = File.createTempFile("content", ".txt");
            file.deleteOnExit();
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
            IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
            doc.setObjectName(name);
            if (owner != null)
                doc.setOwnerName(owner);
            doc.setContentType("crtext");
            doc.setFile(file.getPath());
            doc.link(folder);
            doc.save();
            return doc;
        }
    }

    /** The texts of the rows of a list page. */
    private static String rows(HttpResponse<String> page)
    {
        StringBuilder rows = new StringBuilder();
        // Each row is matched lazily. Scripts are removed before tags so their code does not leak
        // into the text. Each row's text ends with '|', e.g. "DOCU Add|".
        Matcher m = Pattern.compile("<tr class='defaultDatagridRowStyle'>(.*?)</tr>", Pattern.DOTALL).matcher(page.body());
        while (m.find())
            rows.append(m.group(1).replaceAll("<script.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('|');
        return rows.toString();
    }

    /** The locator row named by the filter is added, and the locator's OK goes back to the editor. */
    private static HttpResponse<String> pick(WebAppTestServer.Client admin, HttpResponse<String> locator, String component,
        String filter) throws Exception
    {
        // The filter field is posted with the starts-with click. The first matching row is then
        // added, and OK returns to the page that opened the locator.
        locator = admin.clickElement(locator, component + "_contents_clickstartswith_0", component + "_contents__name_fiterstring_0", filter);
        return admin.submit(admin.clickElement(locator, component + "_contents_addobject_0"), "ok", "onOk");
    }

    /** Selects an item editor in the items tab, posting the field of the editor shown before (name, value). */
    private static HttpResponse<String> select(WebAppTestServer.Client admin, HttpResponse<String> items, String editor,
        String... previous) throws Exception
    {
        // The previous name/value pairs come first, then the editor list's own pair. Example:
        // ("x_hdnSelectedItems_0", "newfolder") gives 4 values ending with the editor name.
        String[] values = new String[previous.length + 2];
        System.arraycopy(previous, 0, values, 0, previous.length);
        values[previous.length] = "presetitems_contents_editorList_0";
        values[previous.length + 1] = editor;
        return admin.clickElement(items, "presetitems_contents_editorList_0", values);
    }

    @Test
    public void eachItemKindChangesTheScreenItNames() throws Exception
    {
        String user = "itemsuser" + System.nanoTime();
        String doc = (String)WebAppTestServer.inApplication(NewObjects.class, user);
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String name = "items-" + System.nanoTime();
        HttpResponse<String> editor = admin.clickElement(admin.follow(admin.get("/component/presetlist")), "PresetList_newpreset_0");
        editor = pick(admin, admin.clickElement(editor, "presetusergrouprolescopeeditor_selectlocator_0",
            "presetscopes_contents_presetPackageName_0", name), "userorgrouplocator", user);
        HttpResponse<String> items = admin.submit(editor, "componentnext", "onNextComponent");

        // each editor's multiselector keeps its choice in its hidden field
        items = select(admin, items, "presetactionitemeditor");
        // Order matters. Each step posts the hidden field of the editor chosen on the line before,
        // while that editor is still on the page. Otherwise its choice would be lost.
        items = select(admin, items, "presetformatitemeditor", "presetactionitemeditor_actionselector_hdnSelectedItems_0", "newfolder");
        items = select(admin, items, "presettemplateitemeditor", "presetformatitemeditor_formatListselector_hdnSelectedItems_0", "crtext");
        items = select(admin, items, "presetlifecycleitemeditor", "presettemplateitemeditor_templatelistselector_hdnSelectedItems_0", user + "Atpl");
        items = select(admin, items, "presetworkflowitemeditor", "presetlifecycleitemeditor_lifecyclelistselector_hdnSelectedItems_0", user + "Alc");
        items = select(admin, items, "presettypeitemeditor", "presetworkflowitemeditor_workflowlistselector_hdnSelectedItems_0", user + "Awf");
        items = select(admin, items, "presetgroupitemeditor", "presettypeitemeditor_typelistselector_hdnSelectedItems_0", "dm_document");
        // groups and permission sets are picked in their locators
        items = pick(admin, admin.clickElement(items, "presetgroupitemeditor_selectlocator_0"), "grouplocator", "docu");
        // No pair is posted here, since the group choice was made in its locator.
        items = select(admin, items, "presetpermissionitemeditor");
        HttpResponse<String> sets = admin.clickElement(items, "presetpermissionitemeditor_selectlocator_0");
        // The user's permission set is added through the filter first. pick then adds default_acl
        // and presses OK, so the preset holds both.
        sets = admin.clickElement(sets, "presetaclobjectlocator_contents_clickstartswith_0", "presetaclobjectlocator_contents__name_fiterstring_0", user + "acl");
        items = pick(admin, admin.clickElement(sets, "presetaclobjectlocator_contents_addobject_0"), "presetaclobjectlocator", "default_acl");
        // an attribute's value is added to the attribute of the type, then applied
        items = select(admin, items, "presetautoattributesitemeditor");
        items = admin.clickElement(items, "presetautoattributesitemeditor_autoattr_typeDropDown_0", "presetautoattributesitemeditor_autoattr_typeDropDown_0", "dm_document");
        items = admin.clickElement(items, "presetautoattributesitemeditor_autoattr_attrlistbox_0", "presetautoattributesitemeditor_autoattr_attrlistbox_0", "subject");
        items = admin.clickElement(items, "presetautoattributesitemeditor_autoattr_addvalueBtn_0", "presetautoattributesitemeditor_autoattr_valueText_0", "preset subject");
        // Apply stores the listed value into the item. The OK after it saves the whole package and
        // returns to the preset list.
        items = admin.clickElement(items, "presetautoattributesitemeditor_autoattr_applybtn_0");
        assertTrue(admin.submit(items, "ok", "onOk").body().contains(">" + name + "</a>"));

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login(user, "password");
        String cabinet = WebAppTestServer.objectId("/" + user);
        // Actions: the folder list offers no new folder (the listener gets the saved package a moment later)
        HttpResponse<String> folder = browser.follow(browser.get("/component/objectlist?folderId=" + cabinet));
        // Polls up to 50 times at 200 ms, as long as the new folder link is still offered.
        for (int i = 0; i < 50 && folder.body().contains("name='DocList_newfolderlink_0'"); i++)
        {
            Thread.sleep(200);
            folder = browser.follow(browser.get("/component/objectlist?folderId=" + cabinet));
        }
        assertFalse(folder.body(), folder.body().contains("name='DocList_newfolderlink_0'"));
        // New document stays, so only the excluded action is removed.
        assertTrue(folder.body(), folder.body().contains("name='DocList_newdocumentlink_0'"));

        // Formats and Templates: New Document lists crtext, and at once (the one format is never chosen) of its
        // templates the chosen one after no template
        HttpResponse<String> newDocument = browser.follow(browser.get("/component/newdocument?objectId=" + cabinet));
        // The single crtext option comes already selected, with nothing after it in the select.
        assertTrue(newDocument.body(), newDocument.body().contains("<option  value='crtext' selected>crtext</option></select>"));
        Matcher templates = Pattern.compile("<select name='NewDocument_templateList_0'[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(newDocument.body());
        assertTrue(templates.find());
        // Tags are removed with no separator, so the texts run together: the empty choice, then
        // only the A template.
        assertEquals("None (empty document)" + user + "Atpl", templates.group(1).replaceAll("<[^>]*>", ""));

        // Attributes (with Types: one type): the document imported into the cabinet gets the value
        HttpResponse<String> page = browser.upload(browser.follow(browser.get("/action/import?objectId=" + cabinet)), "next", "onNext",
            "HttpImportContainer_filebrowse_0__fIlEbRoWsE", "notes.txt", "notes".getBytes(StandardCharsets.UTF_8),
            "HttpImportContainer_filebrowse_0", "C:\\notes.txt");
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));
        // The value set by the preset is read back from the repository on the imported document.
        assertEquals("preset subject", ContentTransferScreens.attribute("/" + user + "/notes.txt", "subject"));

        // Groups, Lifecycles (apply lifecycle on the user's document), Permission sets (as the permissions tab opens
        // them) and Workflows: the locators list the chosen ones only
        String groups = rows(browser.follow(browser.get("/component/userorgrouplocator")));
        // Docu is listed and other groups are not. MANAGERS and EVERYONE appear in upper case
        // here.
        assertTrue(groups, groups.contains("DOCU Add|") && !groups.contains("MANAGERS") && !groups.contains("EVERYONE"));
        assertEquals(user + "Alc Add|", rows(browser.follow(browser.get("/action/applylifecycle?objectId=" + doc))));
        String acls = "/component/aclobjectlocatorcontainer?component=aclobjectlocator&flatlist=true";
        // Exactly the two chosen permission sets, in this order.
        assertEquals("default_acl Add|" + user + "acl Add|", rows(browser.follow(browser.get(acls))));
        String workflows = "/component/userworkflowtemplatelocator?flatlist=true";
        assertEquals(user + "Awf Add|", rows(browser.follow(browser.get(workflows))));

        // another user gets them all
        WebAppTestServer.Client other = new WebAppTestServer.Client();
        other.login("tuser1", "password");
        assertTrue(rows(other.follow(other.get(acls))).contains("private_acl"));
        HttpResponse<String> all = other.follow(other.get("/component/userorgrouplocator"));
        // tuser1 filters by "man" to reach MANAGERS, which shows the group locator is not narrowed
        // for a user outside the scope.
        all = other.clickElement(all, "UserOrGroupLocator_clickstartswith_0", "UserOrGroupLocator__name_fiterstring_0", "man");
        assertTrue(rows(all), rows(all).contains("MANAGERS"));
        assertTrue(rows(other.follow(other.get(workflows))).contains(user + "Bwf"));
    }

    /**
     * An Attributes item alone (all the types offered): the import page shows the type's attributes, the preset's
     * value in its field, and OK imports the document with that value.
     */
    @Test
    public void attributesItemFillsTheImportPage() throws Exception
    {
        String user = "importuser" + System.nanoTime();
        WebAppTestServer.inApplication(NewObjects.class, user);
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String name = "import-" + System.nanoTime();
        HttpResponse<String> editor = admin.clickElement(admin.follow(admin.get("/component/presetlist")), "PresetList_newpreset_0");
        editor = pick(admin, admin.clickElement(editor, "presetusergrouprolescopeeditor_selectlocator_0",
            "presetscopes_contents_presetPackageName_0", name), "userorgrouplocator", user);
        HttpResponse<String> items = admin.submit(editor, "componentnext", "onNextComponent");
        items = select(admin, items, "presetautoattributesitemeditor");
        items = admin.clickElement(items, ATTRS + "typeDropDown_0", ATTRS + "typeDropDown_0", "dm_document");
        items = admin.clickElement(items, ATTRS + "attrlistbox_0", ATTRS + "attrlistbox_0", "subject");
        items = admin.clickElement(items, ATTRS + "addvalueBtn_0", ATTRS + "valueText_0", "imported subject");
        assertTrue(admin.submit(admin.clickElement(items, ATTRS + "applybtn_0"), "ok", "onOk").body().contains(">" + name + "</a>"));

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login(user, "password");
        String cabinet = WebAppTestServer.objectId("/" + user);
        // page stays null until the first attempt. The loop sleeps before each attempt, and every
        // attempt uploads the file again; only the last page is submitted.
        HttpResponse<String> page = null;
        // the listener gets the saved package a moment after the save
        for (int i = 0; i < 50 && (page == null || !page.body().contains("imported subject")); i++)
        {
            Thread.sleep(200);
            page = browser.upload(browser.follow(browser.get("/action/import?objectId=" + cabinet)), "next", "onNext",
                "HttpImportContainer_filebrowse_0__fIlEbRoWsE", "plan.txt", "plan".getBytes(StandardCharsets.UTF_8),
                "HttpImportContainer_filebrowse_0", "C:\\plan.txt");
        }
        // ">Title<" shows the type's attribute fields are on the page, along with the preset's
        // value.
        assertTrue(page.body(), page.body().contains("imported subject") && page.body().contains(">Title<"));
        ContentTransferScreens.finish(browser, browser.submit(page, "ok", "onOk"));
        assertEquals("imported subject", ContentTransferScreens.attribute("/" + user + "/plan.txt", "subject"));
    }

    /**
     * The common prefix of the attribute editor's element names.
     */
    private static final String ATTRS = "presetautoattributesitemeditor_autoattr_";

    /** The option values of a select of the page. */
    private static String options(HttpResponse<String> page, String select)
    {
        Matcher m = Pattern.compile("<select name='" + select + "'[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(page.body());
        assertTrue(page.body(), m.find());
        // The result starts with "|" and every value is followed by "|". Example: "|a|b|", so
        // contains("|x|") matches one whole value only.
        return "|" + m.group(1).replaceAll("<option[^>]*value='([^']*)'[^>]*>[^<]*</option>", "$1|");
    }

    /** The attribute editor of a new preset's items tab (name posted) or of the saved preset's (name null). */
    private static HttpResponse<String> attributes(WebAppTestServer.Client admin, HttpResponse<String> editor, String name,
        String type, String attribute) throws Exception
    {
        // The name is posted with the move to the items tab, for a new preset and for a reopened
        // one alike.
        HttpResponse<String> items = admin.submitFields(editor, "componentnext", "onNextComponent",
            "presetscopes_contents_presetPackageName_0", name);
        items = select(admin, items, "presetautoattributesitemeditor");
        // dm_document must be offered before it can be chosen. The attribute list is checked in
        // the same way below.
        assertTrue(options(items, ATTRS + "typeDropDown_0"), options(items, ATTRS + "typeDropDown_0").contains("|dm_document|"));
        items = admin.clickElement(items, ATTRS + "typeDropDown_0", ATTRS + "typeDropDown_0", type);
        assertTrue(options(items, ATTRS + "attrlistbox_0"), options(items, ATTRS + "attrlistbox_0").contains("|" + attribute + "|"));
        return admin.clickElement(items, ATTRS + "attrlistbox_0", ATTRS + "attrlistbox_0", attribute);
    }

    @Test
    public void attributeValueIsAddedSavedAndShownAgain() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String name = "attrs-" + System.nanoTime();
        HttpResponse<String> editor = admin.clickElement(admin.follow(admin.get("/component/presetlist")), "PresetList_newpreset_0");
        HttpResponse<String> items = attributes(admin, editor, name, "dm_document", "subject");
        // Add value is enabled by the page's handler of the event the editor sends while the value field is empty
        assertTrue(items.body(), items.body().contains("fireClientEvent('initCheckAddButtonState'")
            && items.body().contains("registerClientEventHandler(null, \"initCheckAddButtonState\""));
        items = admin.clickElement(items, ATTRS + "addvalueBtn_0", ATTRS + "valueText_0", "kept subject");
        // Exactly one value, the one just added.
        assertEquals("|kept subject|", options(items, ATTRS + "valuelistbox_0"));
        HttpResponse<String> list = admin.submit(admin.clickElement(items, ATTRS + "applybtn_0"), "ok", "onOk");

        // The saved preset is reopened from its row of the list. The same type and attribute must
        // show the stored value again.
        items = attributes(admin, admin.clickElement(list, WebAppTestServer.Client.link(list, name)), name, "dm_document", "subject");
        assertEquals("|kept subject|", options(items, ATTRS + "valuelistbox_0"));
    }

    @Test
    public void workflowsItemListsTheInstalledProcesses() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        HttpResponse<String> items = admin.submit(admin.clickElement(admin.follow(admin.get("/component/presetlist")),
            "PresetList_newpreset_0"), "componentnext", "onNextComponent");
        String available = options(select(admin, items, "presetworkflowitemeditor"), "presetworkflowitemeditor_workflowlistselector_lstItems_0");
        // These processes must be installed in the repository. The locator check below shows one
        // of them also reaches the workflow template locator.
        assertTrue(available, available.contains("|Review and approve|") && available.contains("|Claim handling|"));
        String rows = rows(admin.follow(admin.get("/component/userworkflowtemplatelocator?flatlist=true")));
        assertTrue(rows, rows.contains("Review and approve Add|"));
    }
}
