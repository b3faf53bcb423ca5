package com.seldevia.webcomponent.library.actions;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.Test;

/** The virtual document and assembly actions are enabled only where their preconditions say. */
public class VirtualDocumentPreconditionsOverHttpTest
{
    /** The list's Add from clipboard (AddComponentPrecondition) is disabled while the clipboard is empty. */
    @Test
    public void addFromClipboardIsDisabledWithAnEmptyClipboard() throws Exception
    {
        // A fresh client with its own session, logged in as tuser1.
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String list = browser.follow(browser.get("/component/vdmlist?objectId=" + WebAppTestServer.objectId("/tuser1/Projects/Manual"))).body();
        // The label is still drawn. The missing _addfromclipboard_0 element is what shows the
        // action is disabled.
        assertTrue(list, list.contains(">Add from clipboard<") && !list.contains("_addfromclipboard_0"));
    }

    /** openassembly (ViewAssemblyPrecondition) opens an assembly and is refused for a document that is none. */
    @Test
    public void openAssemblyOnlyForAnAssembly() throws Exception
    {
        // nanoTime keeps the names new on each run against the shared server.
        String plain = WebAppTestServer.newDocument("Plain-" + System.nanoTime(), "crtext", "Plain.");
        String name = "Assembly-" + System.nanoTime();
        // Setting r_assembled_from_id to the Manual virtual document is what makes the new object
        // an assembly.
        ContentTransferScreens.query("create dm_document object set object_name = '" + name + "', set owner_name = 'tuser1', set r_assembled_from_id = '"
            + WebAppTestServer.objectId("/tuser1/Projects/Manual") + "', link '/tuser1'");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String refused = browser.follow(browser.get("/action/openassembly?objectId=" + plain)).body();
        // A refused action still answers with a page; this message is what marks the refusal.
        assertTrue(refused, refused.contains("Action openassembly cannot be executed"));
        String opened = browser.follow(browser.get("/action/openassembly?objectId=" + WebAppTestServer.objectId("/tuser1/" + name))).body();
        assertTrue(opened, opened.contains("<form name='AssemblyListStreamline_"));
    }
}
