package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.imaging.configuration.RoleTabsOverHttpTest;
import com.seldevia.webtop.ShellTest;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Presets scoped other than by user, made in the preset editor (New Preset of the preset list; see
 * PresetAppliedOverHttpTest): a Types preset of a location (a folder picked in the location locator; the editor's
 * grid shows its path and repository) limits New Document in that folder, once the user has chosen the folder in
 * the browser tree; one of a role limits it for the role's members in TaskSpace (scope taskspacerole). The
 * repository scope picks its repositories in its selector dialog.
 */
public class PresetScopesOverHttpTest
{
    /**
     * DOTALL because the options span lines; the lazy group stops at the list's own closing tag.
     */
    private static final Pattern TYPE_LIST = Pattern.compile("<select name='NewDocument_objectTypeList_0'[^>]*>(.*?)</select>", Pattern.DOTALL);

    private static String types(WebAppTestServer.Client browser) throws Exception
    {
        Matcher m = TYPE_LIST.matcher(browser.follow(browser.get("/component/newdocument")).body());
        assertTrue(m.find());
        // Keeps only the option labels, each followed by a space, then trims: two options
        // dm_document and dm_folder give "dm_document dm_folder".
        return m.group(1).replaceAll("<option[^>]*>([^<]*)</option>", "$1 ").trim();
    }

    /** New Document's types until they are the given ones (the listener gets a saved package a moment later). */
    private static String typesOnceApplied(WebAppTestServer.Client browser, String expected) throws Exception
    {
        String types = types(browser);
        // At most 50 more reads 200 ms apart, about 10 s; the last list is returned even if it
        // never matched, so the assertion shows it.
        for (int i = 0; i < 50 && !types.equals(expected); i++)
        {
            Thread.sleep(200);
            types = types(browser);
        }
        return types;
    }

    /** The items tab of the editor: the Types item holds dm_document; OK saves the preset and shows the list. */
    private static HttpResponse<String> saveWithDocumentType(WebAppTestServer.Client admin, HttpResponse<String> editor)
        throws Exception
    {
        // Next moves the editor from the scopes tab to the items tab.
        HttpResponse<String> items = admin.submit(editor, "componentnext", "onNextComponent");
        // The list's value picks the Types item's editor.
        items = admin.clickElement(items, "presetitems_contents_editorList_0", "presetitems_contents_editorList_0", "presettypeitemeditor");
        // The hidden selected-items field holds the chosen type names.
        return admin.submitFields(items, "ok", "onOk", "presettypeitemeditor_typelistselector_hdnSelectedItems_0", "dm_document");
    }

    private static HttpResponse<String> newPreset(WebAppTestServer.Client admin) throws Exception
    {
        return admin.clickElement(admin.follow(admin.get("/component/presetlist")), "PresetList_newpreset_0");
    }

    @Test
    public void locationPresetAppliesInItsFolder() throws Exception
    {
        // The time makes the folder name new on every run, so runs against the same repository
        // don't collide.
        String folder = "presetplace" + System.nanoTime();
        String folderId = (String)WebAppTestServer.inApplication(ShellTest.InShell.class, "folder\n" + folder);
        // The cabinet's id is part of the browser tree's node ids below.
        String cabinet = WebAppTestServer.objectId("/tuser1");
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");

        String name = "location-" + System.nanoTime();
        // The package name is typed with the same click, since the click posts the form with its
        // fields.
        HttpResponse<String> locator = admin.clickElement(newPreset(admin), "presetlocationscopeeditor_selectLocation_0",
            "presetscopes_contents_presetPackageName_0", name);
        // Filtering by the new folder's name finds it among all folders.
        locator = admin.clickElement(locator, "allfolderlocator_contents_allfolderlocator_contents__name_fiterstring_0_enterbtn_0",
            "allfolderlocator_contents__name_fiterstring_0", folder);
        HttpResponse<String> editor = admin.submit(admin.clickElement(locator, "allfolderlocator_contents_addobject_0"), "ok", "onOk");
        // The grid row shows the folder's full path and its repository, main.
        assertTrue(editor.body(), editor.body().contains("<td >/tuser1/" + folder + "</td>") && editor.body().contains("<td >main</td>"));
        assertTrue(saveWithDocumentType(admin, editor).body().contains(">" + name + "</a>"));

        // the user chooses the folder in the browser tree, then New Document there lists the preset's type only
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // The login page holds the browser tree in a frame; the tree is fetched from the frame's
        // src.
        Matcher frame = Pattern.compile("<iframe name=\"browser\" src=\"([^\"]*)\"").matcher(browser.login("tuser1", "password").body());
        assertTrue(frame.find());
        HttpResponse<String> tree = browser.follow(browser.get(frame.group(1)));
        // Node ids nest as _ROOT.main./main, then the cabinet id, then the folder id; each level
        // is expanded before its child can be chosen.
        for (String node : new String[] {"_ROOT.main./main", "_ROOT.main./main." + cabinet})
            tree = browser.raise(tree, "BrowserTree_docbrowser_0", "BrowserTree_docbrowser_0", "onExpand", "",
                "BrowserTree_docbrowser_hidden_focus_0", node);
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main./main." + cabinet + "." + folderId);
        assertEquals("dm_document", typesOnceApplied(browser, "dm_document"));
        // in the cabinet above it all the types are listed
        browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", "_ROOT.main./main." + cabinet);
        // dm_message_archive is a type the preset does not list.
        assertTrue(types(browser).contains("dm_message_archive"));
    }

    @Test
    public void rolePresetAppliesToTheRoleAndRepositoriesAreChosenInTheirDialog() throws Exception
    {
        String user = "presetrole" + System.nanoTime();
        // NewRole makes the user and a role named as the user plus "_role", which the locator
        // below filters on.
        WebAppTestServer.inApplication(RoleTabsOverHttpTest.NewRole.class, user);
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");

        // the repository scope's selector: a dialog listing the repositories, whose OK gives the chosen ones to the editor
        HttpResponse<String> selector = admin.clickElement(newPreset(admin), "presetdocbasenamescopeeditor_selectlocator_0");
        // The dialog lists the archive repository and has its own OK and Cancel.
        assertTrue(selector.body(), selector.body().contains("<option  title='archive' value='archive'")
            && selector.body().contains("name='DialogContainer_ok_0'") && selector.body().contains("name='DialogContainer_cancel_0'"));
        // OK posts main as the chosen repository.
        HttpResponse<String> editor = admin.clickElement(selector, "DialogContainer_ok_0",
            "body__docbaselistselector_hdnSelectedItems_0", "main");
        // \w* allows any text between "link_" and "selections" in the link's name.
        assertTrue(editor.body(), Pattern.compile("name='presetdocbasenamescopeeditor_link_\\w*selections_0'[^>]*>main</a>")
            .matcher(editor.body()).find());

        // a preset of the role, picked by its row in the locator
        String name = "role-" + System.nanoTime();
        HttpResponse<String> locator = admin.clickElement(newPreset(admin), "presetusergrouprolescopeeditor_selectlocator_0",
            "presetscopes_contents_presetPackageName_0", name);
        // Starts-with filter on the role's name, so the new role is the row found.
        locator = admin.clickElement(locator, "userorgrouplocator_contents_clickstartswith_0",
            "userorgrouplocator_contents__name_fiterstring_0", user + "_role");
        editor = admin.submit(admin.clickElement(locator, "userorgrouplocator_contents_addobject_0"), "ok", "onOk");
        assertTrue(saveWithDocumentType(admin, editor).body().contains(">" + name + "</a>"));

        // the role's member in TaskSpace (the role selected) gets the preset's type only
        WebAppTestServer.Client member = new WebAppTestServer.Client();
        member.login(user, "password");
        // Opening TaskSpace selects the role, which the preset's scope taskspacerole needs.
        ImagingTestSupport.openTaskSpace(member);
        assertEquals("dm_document", typesOnceApplied(member, "dm_document"));
    }
}
