/*
 * Drives the start-workflow screens of the running application over HTTP as a browser would. Each
 * test logs a client in, then follows or clicks page controls by their generated names, sometimes
 * submitting field values with the click. It then checks the rendered HTML and queries the
 * repository through WorkflowTestData.rows for the workflow, queue items, packages or performers
 * that resulted. Workflow names carry a nanosecond suffix so each query finds only its own run.
 * One test changes the installed process's Approve performer and restores it in finally, so the
 * order in which tests run does not matter.
 */
package com.seldevia.webcomponent.library.workflow.startworkflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Starting the installed process on two documents, chosen in the start-workflow template locator: the start screen shows the package the first document
 * fills, the typed name is the workflow's, and the first activity's performers (the reviewers group) get the task with
 * the document;
 * an empty package is filled from the attachment locator; a group chosen in Change supervisor supervises the workflow; a user
 * without RELATE on the process is refused.
 */
public class StartWorkflowOverHttpTest
{
    /**
     * Prefix of the control names on the attachment locator's My files tab; some control names
     * repeat it twice.
     */
    private static final String MY_FILES = "attachmentmyobjectlocator_contents_";
    /**
     * Prefix of the user locator's control names, used both by Change supervisor and by assigning
     * a performer.
     */
    private static final String USERS = "useronlylocator_contents_";

    @Test
    public void startsTheProcessOnTheChosenDocuments() throws Exception
    {
        // Both documents are passed to the template locator as separate componentArgs, but only
        // the first is expected in the package.
        String first = WebAppTestServer.objectId("/tuser1/Welcome");
        String second = WebAppTestServer.objectId("/Templates/Blank text");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Start workflow on the two selected documents: the template locator, the installed process added, OK
        HttpResponse<String> locator = browser.follow(browser.get("/component/startworkflowtemplatelocatorcontainer"
            + "?startworkflowId=startworkflow&componentArgs=" + WebAppTestServer.enc("objectId=" + first)
            + "&componentArgs=" + WebAppTestServer.enc("objectId=" + second)));
        // The locator must list the installed process by name and show no dm_activity label.
        assertTrue(locator.body(), locator.body().contains(">Review and approve<") && !locator.body().contains(">dm_activity<"));
        // Clicking add with the process id in the addobjectids field chooses that process.
        locator = browser.clickElement(locator, "installedwftemplatefolderlocator_contents_clickadd_0",
            "installedwftemplatefolderlocator_contents_addobjectids_0", WebAppTestServer.objectId(WorkflowTestData.PROCESS));
        HttpResponse<String> start = browser.clickElement(locator, "StartWorkflowTemplateLocatorContainer_ok_0");
        // The start screen must show the Documents package, a first step label containing a real
        // non-breaking space rather than an escaped entity, and the Welcome document.
        assertTrue(start.body(), start.body().contains("<td >Documents</td>"));
        assertTrue(start.body(), start.body().contains(">1.\u00a0Start Workflow</nobr>") && !start.body().contains("&amp;nbsp;"));
        assertTrue(start.body(), start.body().contains(">Welcome</a>"));

        // The nanosecond suffix keeps the name unique across runs, so the queries by object_name
        // match only this workflow.
        String name = "review " + System.nanoTime();
        // The typed name is sent along with the Start workflow click.
        browser.clickElement(start, "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);

        // get(0) throws when no row matches, so this also checks that the workflow exists with
        // tuser1 as supervisor and r_runtime_state 1.
        String workflow = WorkflowTestData.rows("select r_object_id from dm_workflow where object_name = '" + name
            + "' and supervisor_name = 'tuser1' and r_runtime_state = 1", "r_object_id").get(0);
        // Rows are name|task_name ordered by name: both tuser2 and tuser3 hold an undeleted Review
        // item.
        assertEquals("[tuser2|Review, tuser3|Review]", WorkflowTestData.rows("select name, task_name from"
            + " dmi_queue_item where router_id = '" + workflow + "' and delete_flag = false order by name", "name", "task_name")
            .toString());
        // Exactly one package row exists, and it holds the first document (Welcome) in Documents.
        assertEquals("[Documents|" + first + "]", WorkflowTestData.rows("select r_package_name, r_component_id from dmi_package"
            + " where r_workflow_id = '" + workflow + "'", "r_package_name", "r_component_id").toString());
    }

    @Test
    public void emptyPackageIsFilledFromTheAttachmentLocator() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // No attachmentIds are given, so the Documents package starts empty.
        HttpResponse<String> start = browser.follow(browser.get("/action/startworkflow?objectId="
            + WebAppTestServer.objectId(WorkflowTestData.PROCESS) + "&startworkflowId=startworkflow"));
        // the empty package's Add attachment: the locator's My files tab, the document found by its name and added by
        // its row's Add button, OK
        HttpResponse<String> locator = browser.clickElement(start, "__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME_onAddAttachment_0");
        // Raising onClickIcon on the My files icon switches the locator to that tab.
        locator = browser.raise(locator, "LocatorContainer_attachmentmyobjectlocator__pp_pp__iconwell_0", "LocatorContainer_0", "onClickIcon", "");
        // The filter's enter button submits Welcome as the name filter text.
        locator = browser.clickElement(locator, MY_FILES + MY_FILES + "_name_fiterstring_0_enterbtn_0", MY_FILES + "_name_fiterstring_0", "Welcome");
        locator = browser.clickElement(locator, MY_FILES + "addobject_0");
        // OK returns to the start screen, which must now list Welcome under Documents.
        start = browser.clickElement(locator, "LocatorContainer_ok_0");
        assertTrue(start.body(), start.body().contains("<td >Documents</td>") && start.body().contains(">Welcome</a>"));
    }

    @Test
    public void groupChosenAsSupervisorSupervisesTheWorkflow() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> start = browser.follow(browser.get("/action/startworkflow?objectId="
            + WebAppTestServer.objectId(WorkflowTestData.PROCESS) + "&startworkflowId=startworkflow&attachmentIds="
            + WebAppTestServer.objectId("/tuser1/Welcome")));
        // Change supervisor: the managers group found by its name and added, shown by name in the chosen list, OK
        HttpResponse<String> locator = browser.clickElement(start, "startworkflow_contents_onChangeSupervisor_0");
        // The user locator is filtered by managers, and the group is found and added like a user.
        locator = browser.clickElement(locator, USERS + USERS + "_name_fiterstring_0_enterbtn_0", USERS + "_name_fiterstring_0",
            "managers");
        locator = browser.clickElement(locator, USERS + "addobject_0");
        // The chosen list must show the group by its name.
        assertTrue(locator.body(), locator.body().contains("'defaultLabelStyle'>managers</span>"));
        String name = "supervised " + System.nanoTime();
        // OK of the locator returns to the start screen, and its Start workflow click carries the
        // name.
        browser.clickElement(browser.clickElement(locator, "LocatorContainer_ok_0"), "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);
        // supervisor_name then holds the group's name instead of tuser1.
        assertEquals("[managers]", WorkflowTestData.rows("select supervisor_name from dm_workflow where object_name = '"
            + name + "'", "supervisor_name").toString());
    }

    /** As an administrator in the DQL editor: Approve's performer set to the given one. */
    private static void approvePerformer(String performer) throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        // The update is run as dmadmin through the DQL editor page, typed into txtDQL and executed
        // with its Execute button.
        String done = admin.click(admin.follow(admin.get("/component/dqleditor")), "Execute", "txtDQL",
            "update dm_activity object set performer_name[0] = '" + performer + "' where object_name = 'Approve'").body();
        // The result page has to show 1, otherwise the test fails here.
        assertTrue(done, done.contains(">1<"));
    }

    @Test
    public void performerChosenAtTheStartGetsTheTask() throws Exception
    {
        // This changes the installed process for the length of the test; the finally restores
        // tuser3, the Approve performer that the other tests expect.
        approvePerformer("%__wfm_user__");
        try
        {
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser1", "password");
            HttpResponse<String> start = browser.follow(browser.get("/action/startworkflow?objectId="
                + WebAppTestServer.objectId(WorkflowTestData.PROCESS) + "&startworkflowId=startworkflow&attachmentIds="
                + WebAppTestServer.objectId("/tuser1/Welcome")));
            String name = "chosen " + System.nanoTime();
            // the Start Performers tab: Approve's Assign, tuser2 added in the user locator, OK
            HttpResponse<String> performers = browser.raise(start, "StartWorkflowContainer_startwfperformers_0",
                "StartWorkflowContainer_0", "onTabSelected", "", "StartWorkflowContainer_tabs_hidden_0", "startwfperformers",
                "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);
            // The performers tab must list Approve.
            assertTrue(performers.body(), performers.body().contains(">Approve</td>"));
            HttpResponse<String> locator = browser.clickElement(performers, "startwfperformers_contents_assignperformer_0");
            locator = browser.clickElement(locator, USERS + USERS + "_name_fiterstring_0_enterbtn_0", USERS + "_name_fiterstring_0",
                "tuser2");
            locator = browser.clickElement(locator, USERS + "addobject_0");
            // OK of the user locator returns to the start screen, and Start workflow then starts
            // the workflow with tuser2 assigned.
            browser.clickElement(browser.clickElement(locator, "LocatorContainer_ok_0"), "StartWorkflowContainer_onStartWorkflow_0");

            // a_perf_act_name and a_perf_name pair the activity with the performer chosen for it
            // at the start.
            assertEquals("[Approve|tuser2]", WorkflowTestData.rows("select a_perf_act_name, a_perf_name from dm_workflow"
                + " where object_name = '" + name + "'", "a_perf_act_name", "a_perf_name").toString());
        }
        finally
        {
            approvePerformer("tuser3");
        }
    }

    @Test
    public void userWithoutRelateOnTheProcessIsRefused() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        // tuser2 asks to start the process directly, and the refusal and its reason appear on the
        // same page.
        HttpResponse<String> refused = browser.follow(browser.get("/action/startworkflow?objectId="
            + WebAppTestServer.objectId(WorkflowTestData.PROCESS) + "&startworkflowId=startworkflow"));
        assertTrue(refused.body(), refused.body().contains("Action startworkflow failed."));
        assertTrue(refused.body(), refused.body().contains("You do not have relate permission on the process."));
        // the same process chosen in the template locator (in a session of its own): its OK gives the message
        WebAppTestServer.Client chooser = new WebAppTestServer.Client();
        // A new client gives a login of its own, so nothing from the refused action carries over.
        chooser.login("tuser2", "password");
        HttpResponse<String> locator = chooser.follow(chooser.get("/component/startworkflowtemplatelocatorcontainer"
            + "?startworkflowId=startworkflow&componentArgs=" + WebAppTestServer.enc("objectId="
            + WebAppTestServer.objectId("/tuser1/Welcome"))));
        locator = chooser.clickElement(locator, "installedwftemplatefolderlocator_contents_clickadd_0",
            "installedwftemplatefolderlocator_contents_addobjectids_0", WebAppTestServer.objectId(WorkflowTestData.PROCESS));
        chooser.clickElement(locator, "StartWorkflowTemplateLocatorContainer_ok_0");
        // The refusal after OK is read from the messages component, not from the response to OK.
        String messages = chooser.follow(chooser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">You do not have relate permission on the process.<"));
        // Neither attempt may leave a workflow created by tuser2.
        assertEquals("[]", WorkflowTestData.rows("select r_object_id from dm_workflow where r_creator_name = 'tuser2'",
            "r_object_id").toString());
    }
}
