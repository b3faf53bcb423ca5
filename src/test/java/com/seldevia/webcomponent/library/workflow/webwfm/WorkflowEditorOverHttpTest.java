/*
 * Opens the workflow editor over HTTP as dmadmin and reads the applet parameters in the returned
 * page. An installed process opened from its folder list gets its object id, the repository, a
 * login ticket and view-only mode. The editor opened with no object starts in edit mode.
 */
package com.seldevia.webcomponent.library.workflow.webwfm;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The workflow editor opens the installed process from its row in the folder list: the editor applet gets the process, the repository, the user
 * and a login ticket for its requests, read-only as the process is installed.
 */
public class WorkflowEditorOverHttpTest
{
    @Test
    public void editorOpensTheInstalledProcess() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // The expected objectid parameter is the id of the process at this path.
        String process = WebAppTestServer.objectId(WorkflowTestData.PROCESS);
        // the process's row in its folder's list
        HttpResponse<String> list = browser.follow(browser.get("/component/objectlist?folderId="
            + WebAppTestServer.objectId("/System/Workflow")));
        // The row's link is found by the process's name in the list.
        HttpResponse<String> editor = browser.clickElement(list, WebAppTestServer.Client.link(list, "Review and approve"));
        String body = editor.body();
        assertTrue(body, body.contains("<param name=\"objectid\" value=\"" + process + "\">"));
        assertTrue(body, body.contains("<param name=\"docbase\" value=\"main\">"));
        // Only the ticket's prefix is checked, as its value differs per login.
        assertTrue(body, body.contains("<param name=\"ticket\" value=\"DM_TICKET="));
        assertTrue(body, body.contains("<param name=\"viewonly\" value=\"true\">"));
    }

    @Test
    public void editorWithoutAnObjectOpensANewTemplate() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // no objectId (an optional argument): a new template, in edit mode
        HttpResponse<String> editor = browser.follow(browser.get("/component/webwfm"));
        assertTrue(editor.body(), editor.body().contains("<param name=\"viewonly\" value=\"false\">"));
    }
}
