package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A preset made in the preset editor acts on the screen it scopes (see PresetEditorOverHttpTest for the presets
 * setup): a preset of the user scope whose types item holds only dm_document leaves that type alone in the type list
 * of new document for that user (the preset listener adds the saved package to the configuration), while other users
 * keep all the types.
 */
public class PresetAppliedOverHttpTest
{
    private static final Pattern TYPE_LIST = Pattern.compile("<select name='NewDocument_objectTypeList_0'[^>]*>(.*?)</select>", Pattern.DOTALL);

    /** Runs in the application: makes a user of the name (password "password"), returns its id. */
    public static final class NewUser extends WebAppTestServer.InSession
    {
        public NewUser()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfUser user = (IDfUser)session.newObject("dm_user");
            user.setUserName(name);
            user.setString("user_password", "password");
            user.save();
            return user.getObjectId().getId();
        }
    }

    private static String types(String user) throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login(user, "password");
        Matcher m = TYPE_LIST.matcher(browser.follow(browser.get("/component/newdocument")).body());
        assertTrue(m.find());
        return m.group(1).replaceAll("<option[^>]*>([^<]*)</option>", "$1 ").trim();
    }

    @Test
    public void typePresetLimitsTheTypesOfNewDocumentForItsUser() throws Exception
    {
        String user = "presetuser" + System.nanoTime();
        String userId = (String)WebAppTestServer.inApplication(NewUser.class, user);
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");

        HttpResponse<String> editor = admin.follow(admin.get("/action/editpreset?objectId=0000000000000000"));
        HttpResponse<String> locator = admin.clickElement(editor, "presetusergrouprolescopeeditor_onSelectLocator_0",
            "presetscopes_contents_presetPackageName_0", "types-" + System.nanoTime());
        locator = admin.submitIncluded(locator, "userorgrouplocator_contents_clickadd_0",
            "LocatorContainer_userorgrouplocator_contents_0", "onClickAdd", "userorgrouplocator_contents_addobjectids_0", userId);
        editor = admin.submit(locator, "ok", "onOk");
        assertTrue(editor.body(), editor.body().contains(">" + user + "</a>"));
        HttpResponse<String> items = admin.submit(editor, "componentnext", "onNextComponent");
        items = admin.clickElement(items, "presetitems_contents_editorList_0", "presetitems_contents_editorList_0", "presettypeitemeditor");
        HttpResponse<String> back = admin.submitFields(items, "ok", "onOk",
            "presettypeitemeditor_typelistselector_hdnSelectedItems_0", "dm_document");
        assertTrue(back.body(), back.body().contains("Action editpreset executed successfully."));

        // the listener gets the saved package a moment after the save (the editor holds the preset events meanwhile)
        String types = types(user);
        for (int i = 0; i < 50 && !types.equals("dm_document"); i++)
        {
            Thread.sleep(200);
            types = types(user);
        }
        assertEquals("dm_document", types);
        assertTrue(types("tuser1"), types("tuser1").contains("dm_message_archive"));
    }
}
