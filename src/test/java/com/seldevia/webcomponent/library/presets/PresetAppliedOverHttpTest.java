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
 * A preset made in the preset editor (New Preset of the administration's preset list; its user picked by its row in
 * the locator) acts on the screen it scopes (see PresetEditorOverHttpTest for the presets
 * setup): a preset of the user scope whose types item holds only dm_document leaves that type alone in the type list
 * of new document for that user (the preset listener adds the saved package to the configuration), while other users
 * keep all the types.
 */
public class PresetAppliedOverHttpTest
{
    /**
     * DOTALL lets the options span lines, and the lazy group stops at the first closing select, so
     * only the type list's options are captured.
     */
    private static final Pattern TYPE_LIST = Pattern.compile("<select name='NewDocument_objectTypeList_0'[^>]*>(.*?)</select>", Pattern.DOTALL);

    /** Runs in the application: makes a user of the name (password "password"), returns its id. */
    public static final class NewUser extends WebAppTestServer.InSession
    {
        public NewUser()
        {
            super("dmadmin", "dmadmin");
        }

        /**
         * Runs as dmadmin inside the application; the returned id is a String.
         */
        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfUser user = (IDfUser)session.newObject("dm_user");
            user.setUserName(name);
            user.setString("user_password", "password");
            user.save();
            return user.getObjectId().getId();
        }
    }

    /**
     * A fresh client logs the user in each time, so every call sees the configuration as it is
     * now. Example result: "dm_document dm_message_archive".
     */
    private static String types(String user) throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login(user, "password");
        Matcher m = TYPE_LIST.matcher(browser.follow(browser.get("/component/newdocument")).body());
        assertTrue(m.find());
        // Each option becomes its text plus one space, and trim drops the last one, so a single
        // type gives exactly "dm_document".
        return m.group(1).replaceAll("<option[^>]*>([^<]*)</option>", "$1 ").trim();
    }

    @Test
    public void typePresetLimitsTheTypesOfNewDocumentForItsUser() throws Exception
    {
        // nanoTime keeps the user and preset names new on each run against the same repository,
        // since a second preset of a name is refused.
        String user = "presetuser" + System.nanoTime();
        WebAppTestServer.inApplication(NewUser.class, user);
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");

        // from the administration's preset list: New Preset, the user picked by its row in the locator
        String name = "types-" + System.nanoTime();
        HttpResponse<String> editor = admin.clickElement(admin.follow(admin.get("/component/presetlist")), "PresetList_newpreset_0");
        HttpResponse<String> locator = admin.clickElement(editor, "presetusergrouprolescopeeditor_selectlocator_0",
            "presetscopes_contents_presetPackageName_0", name);
        locator = admin.clickElement(locator, "userorgrouplocator_contents_clickstartswith_0",
            "userorgrouplocator_contents__name_fiterstring_0", user);
        editor = admin.submit(admin.clickElement(locator, "userorgrouplocator_contents_addobject_0"), "ok", "onOk");
        assertTrue(editor.body(), editor.body().contains(">" + user + "</a>"));
        HttpResponse<String> items = admin.submit(editor, "componentnext", "onNextComponent");
        items = admin.clickElement(items, "presetitems_contents_editorList_0", "presetitems_contents_editorList_0", "presettypeitemeditor");
        HttpResponse<String> list = admin.submitFields(items, "ok", "onOk",
            "presettypeitemeditor_typelistselector_hdnSelectedItems_0", "dm_document");
        assertTrue(list.body(), list.body().contains(">" + name + "</a>"));

        // the listener gets the saved package a moment after the save (the editor holds the preset events meanwhile)
        String types = types(user);
        // Polls up to 50 times at 200 ms (about 10 seconds). The assert after the loop reports the
        // last list seen.
        for (int i = 0; i < 50 && !types.equals("dm_document"); i++)
        {
            Thread.sleep(200);
            types = types(user);
        }
        assertEquals("dm_document", types);
        // tuser1 is outside the preset's user scope, so its list still holds types other than
        // dm_document.
        assertTrue(types("tuser1"), types("tuser1").contains("dm_message_archive"));
    }
}
