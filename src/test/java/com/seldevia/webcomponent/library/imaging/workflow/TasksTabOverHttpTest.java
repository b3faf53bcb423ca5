package com.seldevia.webcomponent.library.imaging.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.imaging.queuemanagement.ImagingQueueOverHttpTest;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.Test;

/**
 * The TaskSpace Tasks tab as tuser1 (role ts_processor) sees it: the work area shows the task
 * browser, whose task-list frame (usertasklist) lists the tab's task lists; "My tasks" opens the
 * task list (xforms_imgmgrtasks: its form's task list), whose task opens in TaskSpace's task manager container, and
 * whose Get next task pulls the next task of the user's work queues into the task manager.
 */
public class TasksTabOverHttpTest
{
    /** tuser1's Tasks tab, its task list "My tasks" opened. */
    private static HttpResponse<String> openMyTasks(WebAppTestServer.Client browser) throws Exception
    {
        browser.login("tuser1", "password");
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> taskBrowser = ImagingTestSupport.frame(browser, frames.get("workarea"), "ts_processor_tasks_frame");
        HttpResponse<String> taskLists = ImagingTestSupport.frame(browser, taskBrowser, "tasklist");
        return browser.clickElement(taskLists, WebAppTestServer.Client.link(taskLists, "My tasks"));
    }

    @Test
    public void tasksTabListsTheUsersTaskWhichOpensInTheTaskManager() throws Exception
    {
        String name = ImagingTestSupport.unique("Tasks tab claim ");
        String workflow = WorkflowTestData.startWorkflow(name, WebAppTestServer.newDocument("tasks-tab.txt", "crtext", "claim"));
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
        String queue = ImagingTestSupport.unique("nexttasks");
        WebAppTestServer.inApplication(ImagingQueueOverHttpTest.IntoQueue.class, workflow + "\n" + queue);
        String item = "select name from dmi_queue_item where router_id = '" + workflow + "' and a_wq_name = '" + queue + "'";

        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> tasks = openMyTasks(browser);
        HttpResponse<String> task = browser.click(tasks, "Get next task");
        assertEquals("[tuser1]", WorkflowTestData.rows(item, "name").toString());
        assertTrue(task.body(), task.body().contains("class='tstaskmgrcontainer'") && task.body().contains(name));
    }

    /** Gives (as dmadmin) the workflow's waiting task to tuser1. */
    public static final class ToUser extends WebAppTestServer.InSession
    {
        public ToUser()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession s, String workflow) throws Exception
        {
            IDfPersistentObject task = s.getObjectByQualification("dmi_queue_item where router_id = '" + workflow + "'");
            task.setString("name", "tuser1");
            task.save();
            return null;
        }
    }
}
