/*
 * Creates folders, documents and a cabinet through their actions in the running application, using
 * a logged-in browser client. Each test opens the dialog with ContentTransferScreens.start and
 * fills its fields by name. It submits OK through submitFields, or changes a list through
 * clickElement, which re-renders the dialog for the next step. Results are checked through object
 * ids resolved by path, attribute lookups, DQL queries and the messages component.
 */
package com.seldevia.webcomponent.library.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * New folder, document and cabinet, started by their actions as a screen's links run them, in the running
 * application: the type lists offer the base type, OK makes the object, an empty name is refused; a new document
 * takes the chosen type or template (or none), refuses a name its folder has and says it was created.
 */
public class NewObjectsOverHttpTest
{
    /**
     * Field names of the new document dialog's type, format and template lists, used both as
     * fields to submit and as elements to click.
     */
    private static final String TYPES = "newdocument_contents_objectTypeList_0";
    private static final String FORMATS = "newdocument_contents_formatList_0";
    private static final String TEMPLATES = "newdocument_contents_templateList_0";

    @Test
    public void newFolderIsMadeAndAnEmptyNameRefused() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The new folder and new document actions start from the id of the tuser1 cabinet, where
        // the new objects are made.
        String home = WebAppTestServer.objectId("/tuser1");
        String name = "folder-" + System.nanoTime();

        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newfolder", "objectId=" + home);
        // The type list offers dm_folder as the folder's base type.
        assertTrue(dialog.body(), dialog.body().contains("value='dm_folder'"));
        // With an empty name the dialog comes back with a message instead of making a folder.
        HttpResponse<String> refused = browser.submitFields(dialog, "ok", "onOk", "newfolder_contents_attribute_object_name_0", "");
        assertTrue(refused.body(), refused.body().contains("A name is required"));

        // Resubmitted on the refused page, so the same dialog goes on with a valid name and the
        // base type.
        HttpResponse<String> back = browser.submitFields(refused, "ok", "onOk", "newfolder_contents_attribute_object_name_0", name,
            "newfolder_contents_objectTypeList_0", "dm_folder");
        assertTrue(back.body(), back.body().contains("Action newfolder executed successfully."));
        // The path resolves to an id of the asserted length, so the folder exists.
        assertEquals(16, WebAppTestServer.objectId("/tuser1/" + name).length());
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">" + name + " was created.<"));
    }

    /** Clicking the new folder's own tab makes nothing yet: the folder is made by OK. */
    @Test
    public void newFolderTabClickedMakesNoFolder() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String home = WebAppTestServer.objectId("/tuser1");
        String name = "tabfolder-" + System.nanoTime();

        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newfolder", "objectId=" + home);
        // Selecting the dialog's own tab sends the filled fields without OK, and the query below
        // shows no folder was made.
        dialog = browser.submitIncluded(dialog, "NewFolderContainer_newfolder_0", "NewFolderContainer_0", "onTabSelected",
            "NewFolderContainer_tabs_hidden_0", "newfolder", "newfolder_contents_attribute_object_name_0", name,
            "newfolder_contents_objectTypeList_0", "dm_folder");
        assertEquals("", ContentTransferScreens.query("select r_object_id from dm_folder where object_name = '" + name + "'"));
        browser.submitFields(dialog, "ok", "onOk", "newfolder_contents_attribute_object_name_0", name,
            "newfolder_contents_objectTypeList_0", "dm_folder");
        assertEquals(16, WebAppTestServer.objectId("/tuser1/" + name).length());
    }

    @Test
    public void newDocumentIsMadeInItsContainer() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "document-" + System.nanoTime();
        String home = WebAppTestServer.objectId("/tuser1");

        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newdocument", "objectId=" + home);
        assertTrue(dialog.body(), dialog.body().contains("<form name='NewDocContainer_"));
        assertTrue(dialog.body(), dialog.body().contains("value='dm_document'"));
        // the fields' labels; the template list first offers no template, which makes an empty document
        for (String label : new String[] {">Name<", ">Type<", ">Format<", ">Template<", "value='none'", ">None (empty document)<"})
            assertTrue(label, dialog.body().contains(label));
        browser.submitFields(dialog, "ok", "onOk", "newdocument_contents_attribute_object_name_0", name,
            "newdocument_contents_objectTypeList_0", "dm_document", "newdocument_contents_formatList_0", "crtext", TEMPLATES, "none");
        // The "none" template leaves the new document with empty content.
        assertEquals("", WebAppTestServer.content("/tuser1/" + name));
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">" + name + " created.<"));

        // the format's templates are listed; a type chosen then (none of its templates) is the new document's
        String config = "config-" + System.nanoTime();
        dialog = ContentTransferScreens.start(browser, "newdocument", "objectId=" + home);
        // Choosing crtext in the format list re-renders the dialog with that format's templates
        // listed.
        dialog = browser.clickElement(dialog, FORMATS, FORMATS, "crtext");
        String template = WebAppTestServer.objectId("/Templates/Blank text");
        // (?s) lets .* span lines, so the option with the template's id and the label "Blank text"
        // may appear anywhere in the page.
        assertTrue(dialog.body(), dialog.body().matches("(?s).*value='" + template + "'[^>]*>Blank text<.*"));
        // The type is changed after a template is chosen; the other fields are re-sent so the
        // re-rendered dialog keeps them.
        dialog = browser.clickElement(dialog, TYPES, FORMATS, "crtext", TEMPLATES, template, TYPES, "dm_xml_config");
        browser.submitFields(dialog, "ok", "onOk", "newdocument_contents_attribute_object_name_0", config,
            TYPES, "dm_xml_config", FORMATS, "crtext");
        // The type chosen last decides the new document's type.
        assertEquals("dm_xml_config", ContentTransferScreens.attribute("/tuser1/" + config, "r_object_type"));

        // a name the folder has is refused; the template chosen is copied
        dialog = ContentTransferScreens.start(browser, "newdocument", "objectId=" + home);
        dialog = browser.clickElement(dialog, FORMATS, FORMATS, "crtext");
        // The name of the document made earlier is refused in the same folder, even with a
        // template chosen.
        HttpResponse<String> refused = browser.submitFields(dialog, "ok", "onOk", "newdocument_contents_attribute_object_name_0", name,
            TYPES, "dm_document", FORMATS, "crtext", TEMPLATES, template);
        assertTrue(refused.body(), refused.body().contains("An object of this name already exists here"));
        // The refusal made nothing: the name still belongs only to the first document, in the
        // cabinet.
        assertEquals(home, ContentTransferScreens.query("select i_folder_id from dm_document where object_name = '" + name + "'"));
        browser.submitFields(refused, "ok", "onOk", "newdocument_contents_attribute_object_name_0", name + "-copy",
            TYPES, "dm_document", FORMATS, "crtext", TEMPLATES, template);
        // The title comes from the template, which shows the template object was copied rather
        // than an empty document made.
        assertEquals("Text template", ContentTransferScreens.attribute("/tuser1/" + name + "-copy", "title"));
    }

    @Test
    public void newCabinetIsMade() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // The cabinet is made as dmadmin rather than tuser1.
        browser.login("dmadmin", "dmadmin");
        String name = "cabinet-" + System.nanoTime();

        // An empty objectId, since a cabinet is not made inside another object.
        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newcabinet", "objectId=");
        assertTrue(dialog.body(), dialog.body().contains("value='dm_cabinet'"));
        browser.submitFields(dialog, "ok", "onOk", "newcabinet_contents_attribute_object_name_0", name);
        // The new cabinet resolves at the repository root, "/" followed by its name.
        assertEquals(16, WebAppTestServer.objectId("/" + name).length());
    }
}
