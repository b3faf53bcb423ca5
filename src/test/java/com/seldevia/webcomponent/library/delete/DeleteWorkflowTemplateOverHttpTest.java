/*
 * Checks over HTTP that the delete action refuses a process and an activity under /System/Workflow
 * and opens the dialog for a fresh process. One logged-in client follows each /action/delete
 * response and searches its body. Repository queries confirm the refused process is still there
 * and create the draft process.
 */
package com.seldevia.webcomponent.library.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import org.junit.Test;

/**
 * Delete of a workflow template's process or activity (a list row of /System/Workflow): refused while it is
 * installed, the delete dialog otherwise.
 */
public class DeleteWorkflowTemplateOverHttpTest
{
    @Test
    public void installedProcessAndActivityAreRefused() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String process = WebAppTestServer.objectId("/System/Workflow/Review and approve");
        String activity = WebAppTestServer.objectId("/System/Workflow/Review");

        // The type parameter gives the object's repository type next to its id. Following the
        // response lets redirects land before the body is searched.
        String refused = browser.follow(browser.get("/action/delete?objectId=" + process + "&type=dm_process")).body();
        assertTrue(refused, refused.contains("An installed process cannot be deleted."));
        refused = browser.follow(browser.get("/action/delete?objectId=" + activity + "&type=dm_activity")).body();
        assertTrue(refused, refused.contains("An installed activity cannot be deleted."));
        // The query returns the id only while a dm_process with that id still exists, so this
        // proves the refusal deleted nothing.
        assertEquals(process, ContentTransferScreens.query("select r_object_id from dm_process where r_object_id = '" + process + "'"));

        // System.nanoTime keeps each run's draft name distinct. The DQL create's result serves as
        // the new process's object id below.
        String draft = ContentTransferScreens.query("create dm_process object set object_name = 'draft-" + System.nanoTime()
            + "', set owner_name = 'tuser1', link '/tuser1'");
        String dialog = browser.follow(browser.get("/action/delete?objectId=" + draft + "&type=dm_process")).body();
        // A form named DialogContainer_ marks the delete dialog rather than a refusal page.
        assertTrue(dialog, dialog.contains("<form name='DialogContainer_"));
    }
}
