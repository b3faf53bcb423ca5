/*
 * Drives the workflow status list over HTTP as the supervisor tuser1. A workflow is started from
 * the installed process, and the list is opened from the menu bar. The test checks that a running
 * row offers no Resume, then halts, resumes and aborts it through confirm. After each step it
 * reads the state from the repository. Finally it reads the audit tab of the workflow's report
 * details for the three changes.
 */
package com.seldevia.webcomponent.library.workflow.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The supervisor halts, resumes and aborts a workflow from the workflow status list (each confirmed with OK);
 * a running workflow offers no Resume. The workflow's audit trail (its report details' audit tab) lists each change.
 */
public class WorkflowStatusOverHttpTest
{
    /**
     * Returns r_runtime_state as text; get(0) throws if the id matches no workflow.
     */
    private static String state(String workflow) throws Exception
    {
        return WorkflowTestData.rows("select r_runtime_state from dm_workflow where r_object_id = '" + workflow + "'",
            "r_runtime_state").get(0);
    }

    /**
     * Finds the action's control in the workflow's row, clicks it and confirms with OK. The page
     * OK returns becomes the next list.
     */
    private static HttpResponse<String> confirm(WebAppTestServer.Client browser, HttpResponse<String> list, String name,
        String action) throws Exception
    {
        // the row's link (the list names the controls of each row apart)
        Matcher link = Pattern.compile("name='(WorkflowStatus_" + action + "_\\d+)'").matcher(list.body());
        // The search starts at the workflow name's position, so it picks the first matching
        // control at or after the name. A name missing from the page gives -1, and find then
        // throws.
        assertTrue(list.body(), link.find(list.body().indexOf(name)));
        return browser.clickElement(browser.clickAfter(list, name, link.group(1)), "DialogContainer_ok_0");
    }

    @Test
    public void supervisorHaltsResumesAndAbortsTheWorkflow() throws Exception
    {
        String name = "status " + System.nanoTime();
        String workflow = WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> main = browser.login("tuser1", "password");
        // Tools › Workflow › My Workflows... of the menu bar
        assertTrue(main.body(), main.body().contains("'menubar_tools_workflow_menu_0','My Workflows...'"));
        HttpResponse<String> list = browser.raise(main, "menubar_tools_workflowstatus_0", "Component_0", "onaction",
            "action=workflowstatusdrilldown");
        // The row is cut from the name to its first </tr>, so only this workflow's controls are
        // checked for a resume link.
        String row = list.body().substring(list.body().indexOf(name));
        assertFalse(row, row.substring(0, row.indexOf("</tr>")).contains("name='WorkflowStatus_resume_"));

        list = confirm(browser, list, name, "halt");
        // The test expects state 3 after halt, 1 after resume and 4 after abort.
        assertEquals("3", state(workflow));
        list = confirm(browser, list, name, "resume");
        assertEquals("1", state(workflow));
        confirm(browser, list, name, "abort");
        assertEquals("4", state(workflow));
        // Aborting must leave no undeleted queue item for the workflow.
        assertEquals("[]", WorkflowTestData.rows("select name from dmi_queue_item where router_id = '" + workflow
            + "' and delete_flag = false", "name").toString());
        String audit = WorkflowTestData.reportDetails(browser, name, "reportdetailsaudit").body();
        assertTrue(audit, audit.contains("Workflow " + name + " changed from running to halted")
            && audit.contains("Workflow " + name + " changed from halted to running") && audit.contains("Workflow " + name + " aborted"));
    }
}
