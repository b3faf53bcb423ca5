/*
 * Drives the form-document screens over HTTP as a logged-in user. Each test makes a folder in
 * /tuser1 with a DQL create, whose result is the folder id. It then creates a form document from a
 * named template through the newxformsdocument wizard and fills the fields, whose names are found
 * by pattern in the returned page. Finally it saves through the Save button and checks the result
 * in the folder list, in the stored content, or in the open-item dialog. The helper
 * newFormDocument returns the editor page. newFormDocumentInANewFolder also makes the folder and
 * returns the document's id by path.
 */
package com.seldevia.webcomponent.xforms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;
import com.seldevia.webcomponent.library.records.DeclareFormalRecordOverHttpTest;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A form document made from the starting data's form template in a folder of the user's cabinet (a name of forbidden characters
 * only is refused), edited in the form and saved with its Save trigger, and opened again from its row in the folder's
 * list (the view action opens a form document in its form: XFormsLaunchComponentEvaluator) with the data kept.
 */
public class XFormsDocumentOverHttpTest
{
    @Test
    public void formDocumentIsMadeEditedAndViewed() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        // System.nanoTime keeps folder names distinct across runs, so earlier test data never
        // clashes.
        String folder = ContentTransferScreens.query("create dm_folder object set object_name = 'forms-" + System.nanoTime()
            + "', set owner_name = 'tuser1', link '/tuser1'");
        HttpResponse<String> wizard = user.follow(user.get("/component/newxformscontainer?component=newxformsdocument&objectId=" + folder));
        // Finds the template option labelled Request; group 1 is its 16-hex-digit object id, which
        // the wizard's list posts as the choice.
        Matcher template = Pattern.compile("<option  value='([0-9a-f]{16})'[^>]*>Request</option>").matcher(wizard.body());
        // The page body is the failure message, so a mismatch shows what was returned.
        assertTrue(wizard.body(), template.find());

        // Next is posted with the chosen template and a name made only of slashes. submitIncluded
        // takes the control, its container, the event, then field name/value pairs.
        HttpResponse<String> refused = user.submitIncluded(wizard, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", template.group(1), "body_attribute_object_name_0", "///");
        assertTrue(refused.body().contains("needs characters"));
        String name = "form" + System.nanoTime();
        // The refused page still holds the wizard, so the same post with a valid unique name
        // proceeds to the form editor.
        HttpResponse<String> editor = user.submitIncluded(refused, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", template.group(1), "body_attribute_object_name_0", name);
        // Field names are generated; C1 is the Subject input and C2 the details textarea of this
        // template, matched by their fixed suffix.
        Matcher subject = Pattern.compile("<input type='text' name='([^']*_C1_0_value_0_0)'").matcher(editor.body());
        Matcher details = Pattern.compile("<textarea name='([^']*_C2_0_value_0_0)'").matcher(editor.body());
        Matcher save = Pattern.compile("<button type=\"button\" name='([^']*)'[^>]*>Save</button>").matcher(editor.body());
        // The && chain stops at the first missing match, so group() below is only reached once all
        // three were found.
        assertTrue(editor.body(), subject.find() && details.find() && save.find());
        // Clicking Save posts both field values with the button.
        user.clickElement(editor, save.group(1), subject.group(1), "Printer", details.group(1), "A new printer");
        HttpResponse<String> list = user.follow(user.get("/component/doclist?folderId=" + folder));
        // The row link is found by the document's name, which is why names are unique; the view
        // action then opens the form.
        HttpResponse<String> view = user.follow(user.clickElement(list, WebAppTestServer.Client.link(list, name)));
        assertTrue(view.body(), view.body().contains("class='xformspropertiescomponent'")
            && view.body().contains("value='Printer'") && view.body().contains(">A new printer</textarea>"));
    }

    /** The Claim document template keeps its data in the document's attributes: its form saves the title, which opens again. */
    @Test
    public void claimDocumentFormSavesItsTitle() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        String folder = ContentTransferScreens.query("create dm_folder object set object_name = 'claims-" + System.nanoTime()
            + "', set owner_name = 'tuser1', link '/tuser1'");
        String name = "claim" + System.nanoTime();
        HttpResponse<String> editor = newFormDocument(user, folder, "Claim document", name);
        // In the Claim template the title is the second control, C2.
        Matcher title = Pattern.compile("<input type='text' name='([^']*_C2_0_value_0_0)'").matcher(editor.body());
        Matcher save = Pattern.compile("<button type=\"button\" name='([^']*)'[^>]*>Save</button>").matcher(editor.body());
        assertTrue(editor.body(), title.find() && save.find());
        user.clickElement(editor, save.group(1), title.group(1), "Broken window");
        HttpResponse<String> list = user.follow(user.get("/component/doclist?folderId=" + folder));
        HttpResponse<String> view = user.follow(user.clickElement(list, WebAppTestServer.Client.link(list, name)));
        // The name shows in the form as well, since this template's data are the document's
        // attributes.
        assertTrue(view.body(), view.body().contains("value='" + name + "'") && view.body().contains("value='Broken window'"));
    }

    /** Save refuses a value longer than the field allows (the template's Subject: maxlength 40), as the form's client check does. */
    @Test
    public void tooLongValueIsNotSaved() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        // The folder name is kept because the saved content is later read by path.
        String folder = "long-" + System.nanoTime();
        String folderId = ContentTransferScreens.query("create dm_folder object set object_name = '" + folder
            + "', set owner_name = 'tuser1', link '/tuser1'");
        HttpResponse<String> editor = newFormDocument(user, folderId, "Request", "long");
        Matcher subject = Pattern.compile("<input type='text' name='([^']*_C1_0_value_0_0)'").matcher(editor.body());
        Matcher save = Pattern.compile("<button type=\"button\" name='([^']*)'[^>]*>Save</button>").matcher(editor.body());
        assertTrue(editor.body(), subject.find() && save.find());
        // Two saves: the first stores Printer, the second, posted from the page the first
        // returned, sends 41 characters (one over the limit of 40).
        user.clickElement(user.clickElement(editor, save.group(1), subject.group(1), "Printer"), save.group(1), subject.group(1), "x".repeat(41));
        String saved = WebAppTestServer.content("/tuser1/" + folder + "/long");
        // The stored XML still holds the first value and not the too-long one.
        assertTrue(saved, saved.contains("<subject>Printer</subject>"));
        assertFalse(saved, saved.contains("x".repeat(41)));
    }

    /**
     * A form document checked out by another user opens in its form read-only (lockInstance: the lock is not taken), though the
     * container passes readOnly=false: its title says View and the dialog's OK is disabled.
     */
    @Test
    public void formCheckedOutByAnotherUserOpensReadOnly() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        String id = newFormDocumentInANewFolder(user, "locked", "locked");
        // CheckOut runs in the application on the new id, so the document is locked before dmadmin
        // opens it.
        WebAppTestServer.inApplication(DeclareFormalRecordOverHttpTest.CheckOut.class, id);

        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        // lockInstance=true asks to lock and readOnly=false asks for editing, yet the lock held
        // elsewhere makes the page read-only.
        HttpResponse<String> form = admin.follow(admin.get("/component/dialogcontainer?component=taskspacexformsopenitemcomponent&objectId="
            + id + "&lockInstance=true&readOnly=false"));
        assertTrue(form.body(), form.body().contains("<h1><span  class='defaultLabelStyle'>View</span> </h1>"));
        assertTrue(form.body(), form.body().contains("name='DialogContainer_ok_0' title=\"OK\" disabled=\"true\""));
    }

    /** Submit in the open-item form outside an open-item container returns from the dialog (the form's own return) to the main screen. */
    @Test(timeout = 120000)
    public void openItemFormSubmitReturnsOutsideAnOpenItemContainer() throws Exception
    {
        WebAppTestServer.Client user = new WebAppTestServer.Client();
        user.login("tuser1", "password");
        String id = newFormDocumentInANewFolder(user, "openitem", "item");
        // The open-item component is opened in a plain dialog container, not an open-item
        // container.
        HttpResponse<String> form = user.follow(user.get("/component/dialogcontainer?component=taskspacexformsopenitemcomponent&objectId=" + id));
        HttpResponse<String> after = user.follow(user.click(form, "Submit"));
        // The Documents title and the absence of the form's submit trigger show that the dialog
        // was left.
        assertTrue(after.body(), after.body().contains("<title>Documents</title>")
            && !after.body().contains("name='body_btn_onSubmitTrigger_0'"));
    }

    /** The id of a new form document named name, made from the Request template in a new folder of /tuser1 named prefix-... */
    private static String newFormDocumentInANewFolder(WebAppTestServer.Client user, String prefix, String name) throws Exception
    {
        String folder = prefix + "-" + System.nanoTime();
        String folderId = ContentTransferScreens.query("create dm_folder object set object_name = '" + folder
            + "', set owner_name = 'tuser1', link '/tuser1'");
        newFormDocument(user, folderId, "Request", name);
        // The id is looked up by path, so name must be unique within the new folder.
        return WebAppTestServer.objectId("/tuser1/" + folder + "/" + name);
    }

    /** The form of a new form document named name, made from the template in the folder. */
    private static HttpResponse<String> newFormDocument(WebAppTestServer.Client user, String folderId, String template, String name)
        throws Exception
    {
        HttpResponse<String> wizard = user.follow(user.get("/component/newxformscontainer?component=newxformsdocument&objectId=" + folderId));
        // The template label goes into the pattern as is, so it is matched as a regular
        // expression.
        Matcher option = Pattern.compile("<option  value='([0-9a-f]{16})'[^>]*>" + template + "</option>").matcher(wizard.body());
        assertTrue(wizard.body(), option.find());
        return user.submitIncluded(wizard, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", option.group(1), "body_attribute_object_name_0", name);
    }
}
