package com.seldevia.webcomponent.library.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * New folder, document and cabinet, started by their actions as a screen's links run them, in the running
 * application: the type lists offer the base type, OK makes the object, an empty name is refused.
 */
public class NewObjectsOverHttpTest
{
    @Test
    public void newFolderIsMadeAndAnEmptyNameRefused() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String home = WebAppTestServer.objectId("/tuser1");
        String name = "folder-" + System.nanoTime();

        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newfolder", "objectId=" + home);
        assertTrue(dialog.body(), dialog.body().contains("value='dm_folder'"));
        HttpResponse<String> refused = browser.submitFields(dialog, "ok", "onOk", "newfolder_contents_attribute_object_name_0", "");
        assertTrue(refused.body(), refused.body().contains("A name is required"));

        HttpResponse<String> back = browser.submitFields(refused, "ok", "onOk", "newfolder_contents_attribute_object_name_0", name,
            "newfolder_contents_objectTypeList_0", "dm_folder");
        assertTrue(back.body(), back.body().contains("Action newfolder executed successfully."));
        assertEquals(16, WebAppTestServer.objectId("/tuser1/" + name).length());
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">" + name + " was created.<"));
    }

    @Test
    public void newDocumentIsMadeInItsContainer() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "document-" + System.nanoTime();

        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newdocument", "objectId=" + WebAppTestServer.objectId("/tuser1"));
        assertTrue(dialog.body(), dialog.body().contains("<form name='NewDocContainer_"));
        assertTrue(dialog.body(), dialog.body().contains("value='dm_document'"));
        browser.submitFields(dialog, "ok", "onOk", "newdocument_contents_attribute_object_name_0", name,
            "newdocument_contents_objectTypeList_0", "dm_document", "newdocument_contents_formatList_0", "crtext");
        assertEquals("", WebAppTestServer.content("/tuser1/" + name));
    }

    @Test
    public void newCabinetIsMade() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "cabinet-" + System.nanoTime();

        HttpResponse<String> dialog = ContentTransferScreens.start(browser, "newcabinet", "objectId=");
        assertTrue(dialog.body(), dialog.body().contains("value='dm_cabinet'"));
        browser.submitFields(dialog, "ok", "onOk", "newcabinet_contents_attribute_object_name_0", name);
        assertEquals(16, WebAppTestServer.objectId("/" + name).length());
    }
}
