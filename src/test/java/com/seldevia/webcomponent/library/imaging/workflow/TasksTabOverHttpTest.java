/*
 * Walks the Tasks tab as tuser1. openMyTasks logs in, descends from the work area to the task
 * browser frame, then to the task list frame, and clicks "My tasks". Along the way it stores the
 * navigation frame in a static field that later steps read. Tasks are prepared inside the
 * application, either given to tuser1 with ToUser or placed in a new queue with IntoQueue. The
 * form tests start a "Claim handling" workflow from the UI, pull its task and replay the client
 * events the navigation bar's scripts would post. Tests that leave a pulled task abort its
 * workflow, so later Get next task calls find only their own claim.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfId;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.imaging.queuemanagement.ImagingQueueOverHttpTest;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The TaskSpace Tasks tab as tuser1 (role ts_processor) sees it: the work area shows the task
 * browser, whose task-list frame (usertasklist) lists the tab's task lists; "My tasks" opens the
 * task list (xforms_imgmgrtasks: its form's task list), whose task opens in TaskSpace's task manager container, and
 * whose Get next task pulls the next task of the user's work queues into the task manager.
 */
public class TasksTabOverHttpTest
{
    /** The navigation frame of the TaskSpace openMyTasks opened last. */
    private static HttpResponse<String> navigation;

    /** tuser1's Tasks tab, its task list "My tasks" opened. */
    private static HttpResponse<String> openMyTasks(WebAppTestServer.Client browser) throws Exception
    {
        browser.login("tuser1", "password");
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        // Overwritten on every call, so navigation always belongs to the most recent openMyTasks.
        navigation = frames.get("navigation");
        HttpResponse<String> taskBrowser = ImagingTestSupport.frame(browser, frames.get("workarea"), "ts_processor_tasks_frame");
        HttpResponse<String> taskLists = ImagingTestSupport.frame(browser, taskBrowser, "tasklist");
        // link returns the element name of the anchor with that text, which clickElement then
        // posts.
        return browser.clickElement(taskLists, WebAppTestServer.Client.link(taskLists, "My tasks"));
    }

    @Test
    public void tasksTabListsTheUsersTaskWhichOpensInTheTaskManager() throws Exception
    {
        String name = ImagingTestSupport.unique("Tasks tab claim ");
        String workflow = WorkflowTestData.startWorkflow(name, WebAppTestServer.newDocument("tasks-tab.txt", "crtext", "claim"));
        // ToUser names the queue item after tuser1, putting the task straight into his inbox.
        WebAppTestServer.inApplication(ToUser.class, workflow);

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> tasks = openMyTasks(browser);
        assertTrue(tasks.body(), tasks.body().contains("<nobr>" + name + "</nobr>"));

        HttpResponse<String> task = browser.click(tasks, name);
        assertTrue(task.body(), task.body().contains("class='tstaskmgrcontainer'") && task.body().contains(name));
    }

    @Test
    public void getNextTaskOpensTheNextQueueTask() throws Exception
    {
        String name = ImagingTestSupport.unique("Next task claim ");
        String workflow = WorkflowTestData.startWorkflow(name, WebAppTestServer.newDocument("next-task.txt", "crtext", "claim"));
        // A unique queue name keeps this queue item apart from earlier runs.
        String queue = ImagingTestSupport.unique("nexttasks");
        WebAppTestServer.inApplication(ImagingQueueOverHttpTest.IntoQueue.class, workflow + "\n" + queue);
        String item = "select name from dmi_queue_item where router_id = '" + workflow + "' and a_wq_name = '" + queue + "'";

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> tasks = openMyTasks(browser);
        HttpResponse<String> task = browser.click(tasks, "Get next task");
        // The item renamed to tuser1 shows the pull claimed the queued task.
        assertEquals("[tuser1]", WorkflowTestData.rows(item, "name").toString());
        assertTrue(task.body(), task.body().contains("class='tstaskmgrcontainer'") && task.body().contains(name));
    }

    @Test
    public void getNextTaskOpensATaskWhoseActivityHasAFormInTheForm() throws Exception
    {
        String name = ImagingTestSupport.unique("Form task claim ");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> task = formTask(browser, name);
        assertTrue(task.body(), task.body().contains("Claim document"));
        // its task taken out of the inboxes, so that the queue tests find only their own claim
        WebAppTestServer.inApplication(Abort.class, workflow(name));
    }

    @Test
    public void formTaskFinishTriggerFinishesTheTask() throws Exception
    {
        String name = ImagingTestSupport.unique("Finished claim ");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> task = formTask(browser, name);
        // Group 1 is the Finish button's element name.
        Matcher finish = Pattern.compile("<button type=\"button\" name='([^']*)'[^>]*>Finish</button>").matcher(task.body());
        assertTrue(task.body(), finish.find() && !task.body().contains("btn_on"));
        // Finish opens a confirmation, and its OK is clicked on that response.
        browser.clickElement(browser.clickElement(task, finish.group(1)), "TaskComponentContainer_ok_0");
        // Reads the runtime state of the workflow found by its unique name; one row, 2, is
        // expected.
        assertEquals("[2]", WorkflowTestData.rows("select r_runtime_state from dm_workflow where object_name = '" + name + "'",
            "r_runtime_state").toString());
    }

    /** The task list's openItem after Get next task draws the navigation bar again (onOpenItemActivityRender): the item's tab shows at once. */
    @Test
    public void getNextTaskDrawsTheNavigationBarWithTheOpenItemsTab() throws Exception
    {
        String name = ImagingTestSupport.unique("Tab claim ");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        startClaim(browser, name);
        HttpResponse<String> tasks = browser.click(openMyTasks(browser), "Get next task");
        // Group 1 is the event the openItem script posts to the navigation form to draw the bar
        // again.
        Matcher redraw = Pattern.compile("nav\\.postServerEvent2\\(nav\\.g_serverForm\\.name, null, null, nav\\.g_serverForm\\.name, \"(\\w+)\"\\)")
            .matcher(tasks.body());
        assertTrue(tasks.body(), tasks.body().contains("fireClientEvent('openItem'") && redraw.find());
        // This is the navigation frame stored by the openMyTasks call made while pulling the task
        // above.
        HttpResponse<String> nav = navigation;
        Matcher form = Pattern.compile("<form name='([^']+)'").matcher(nav.body());
        assertTrue(nav.body(), form.find());
        // Raising that event on the navigation form's name redraws the bar, as the script would.
        nav = browser.raise(nav, "", form.group(1), redraw.group(1), "");
        assertTrue(nav.body(), nav.body().contains("tabsOpenItemsopenItemTab"));
        WebAppTestServer.inApplication(Abort.class, workflow(name));
    }

    /** The open item's close image (the navigation bar drawn again, its Open Items tab) has the work area show the Tasks tab again. */
    @Test
    public void openItemsCloseImageShowsTheTasksTabAgain() throws Exception
    {
        String name = ImagingTestSupport.unique("Closed claim ");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        startClaim(browser, name);
        browser.click(openMyTasks(browser), "Get next task");
        // The Tasks tab is clicked and then its Open Items tab, so the open item's close image is
        // drawn.
        HttpResponse<String> nav = browser.click(browser.click(navigation, "Tasks"), "Open Items");
        Matcher close = Pattern.compile("name='(NavigationbarComponent_NavigationbarComponent_tabsOpenItemsopenItemTab[^']*_close_0)'").matcher(nav.body());
        assertTrue(nav.body(), close.find());
        HttpResponse<String> closed = browser.clickElement(nav, close.group(1));
        // The close event names the task browser component, which the work area shows again.
        assertTrue(closed.body(), closed.body().contains("fireClientEvent('closeOpenItem','/component/taskbrowser"));
        WebAppTestServer.inApplication(Abort.class, workflow(name));
    }

    /** The form's Cancel closes the task's item (closeOpenItem), whose handler in the navigation bar draws the bar again without the item's tab. */
    @Test
    public void cancelledTasksTabLeavesTheNavigationBar() throws Exception
    {
        String name = ImagingTestSupport.unique("Cancelled claim ");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> task = formTask(browser, name);
        Matcher cancel = Pattern.compile("<button type=\"button\" name='([^']*)'[^>]*>Cancel</button>").matcher(task.body());
        assertTrue(task.body(), cancel.find());
        HttpResponse<String> closed = browser.clickElement(task, cancel.group(1));
        // Group 1 is the event that the navigation bar's closeOpenItem handler posts to redraw the
        // bar.
        Matcher redraw = Pattern.compile("\"closeOpenItem\", function\\(src\\)\\s*\\{[^}]*postServerEvent2\\(g_serverForm\\.name, null, null, g_serverForm\\.name, \"(\\w+)\"\\)")
            .matcher(navigation.body());
        Matcher form = Pattern.compile("<form name='([^']+)'").matcher(navigation.body());
        assertTrue(closed.body() + navigation.body(), closed.body().contains("fireClientEvent('closeOpenItem'") && redraw.find() && form.find());
        // Raises that event as the handler would, on the navigation frame kept from openMyTasks.
        HttpResponse<String> nav = browser.raise(navigation, "", form.group(1), redraw.group(1), "");
        // The redrawn bar still has its main tabs but no longer has the open item's tab.
        assertTrue(nav.body(), nav.body().contains("tabsImgMgrNav") && !nav.body().contains("tabsOpenItemsopenItemTab"));
        WebAppTestServer.inApplication(Abort.class, workflow(name));
    }

    /** A new "Claim handling" workflow (name) whose task tuser1 pulls from a new queue (Get next task): the task's form. */
    private static HttpResponse<String> formTask(WebAppTestServer.Client browser, String name) throws Exception
    {
        startClaim(browser, name);

        // the task opens as an open item of the work area: its openItem event names the frame source the work area shows
        HttpResponse<String> tasks = browser.click(openMyTasks(browser), "Get next task");
        // Group 1 is the task manager form component URL named by the openItem event.
        Matcher item = Pattern.compile("fireClientEvent\\('openItem','(/component/taskmanagerformcomponent[^']*)'").matcher(tasks.body());
        assertTrue(tasks.body(), item.find());
        return browser.follow(browser.get(item.group(1).replace("\\u0026", "&")));
    }

    /** tuser1 logged in starts a new "Claim handling" workflow (name), whose task is put into a new queue of his. */
    private static void startClaim(WebAppTestServer.Client browser, String name) throws Exception
    {
        browser.login("tuser1", "password");
        // Opens the start workflow action for the process found by path, with a new text document
        // attached. It then clicks Start with the workflow name field set to the given name.
        browser.clickElement(browser.follow(browser.get("/action/startworkflow?startworkflowId=startworkflow&objectId="
            + WebAppTestServer.objectId("/System/Workflow/Claim handling")
            + "&attachmentIds=" + WebAppTestServer.newDocument("tasks-form.txt", "crtext", "claim"))), "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);
        // The workflow id is looked up by its unique name, and the task goes into a new unique
        // queue that tuser1 processes.
        WebAppTestServer.inApplication(ImagingQueueOverHttpTest.IntoQueue.class, workflow(name) + "\n" + ImagingTestSupport.unique("formtasks"));
    }

    private static String workflow(String name) throws Exception
    {
        // Takes the first matching row; unique() names make that row this test's workflow.
        return WorkflowTestData.rows("select r_object_id from dm_workflow where object_name = '" + name + "'", "r_object_id").get(0);
    }

    /** Aborts (as dmadmin) the workflow. */
    public static final class Abort extends WebAppTestServer.InSession
    {
        public Abort()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String workflow) throws Exception
        {
            ((IDfWorkflow)session.getObject(new DfId(workflow))).abort();
            return null;
        }
    }

    /** Gives (as dmadmin) the workflow's waiting task to tuser1. */
    public static final class ToUser extends WebAppTestServer.InSession
    {
        public ToUser()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String workflow) throws Exception
        {
            // Setting the queue item's name to tuser1 moves the workflow's waiting task into his
            // inbox.
            IDfPersistentObject task = session.getObjectByQualification("dmi_queue_item where router_id = '" + workflow + "'");
            task.setString("name", "tuser1");
            task.save();
            return null;
        }
    }
}
