package com.seldevia.webcomponent.library.queuemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A new work queue in the starting data's category "Claims": OK without a name is refused; tuser1 (of the queue
 * processor role) is added in the member locator; with a name the queue is made in the category with tuser1 as its
 * processor, and listed (its list, properties screen and inbox show their strings as text). A started "Claim
 * handling" (its activity performed by the queue) puts its task into the queue, which its inbox shows (the columns chosen
 * in its Columns..., in their order); tuser1 pulls it
 * from his work queue inbox, and it is his; released by the queue's Unhold, his Close returns to his inbox. A new queue named as another queue is refused with the container's error,
 * and the other queue keeps its processors.
 */
public class WorkQueueOverHttpTest
{
    private static final String PROCESS = "/System/Workflow/Claim handling";
    private static final String LOCATOR = "workqueueuserorgrouplocator_contents_";
    private static final String CATEGORY = "/System/Queue Management/Work Queue Categories/Claims";

    @Test
    public void newQueueWithAMemberGetsAWorkflowTaskTheMemberPulls() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // the tree's Work Queues node: its Work queues row, then the category
        HttpResponse<String> list = browser.clickElement(browser.follow(browser.get("/component/queuemanagement")),
            "QMNodeManagement_node_0");
        list = browser.click(list, "Claims");
        // the breadcrumb names the list, the properties' buttons and heading are text
        assertTrue(list.body(), list.body().contains(">Work Queues</a>") && !list.body().contains("Component id"));
        HttpResponse<String> form = browser.clickElement(list, "QueueList_newworkqueue_0");
        assertTrue(form.body(), form.body().contains(">OK</button>") && form.body().contains(">Cancel</button>")
            && form.body().contains("<h1><span  class='defaultLabelStyle'>New work queue</span>") && !form.body().contains(">null<"));
        form = browser.clickElement(form, "QueuePropertiesContainer_ok_0");
        HttpResponse<String> locator = browser.clickElement(form, "__NAME_2_addmember_0");
        // the first level lists the queue processor role; its row leads to its members (the role's row first, tuser1's next)
        locator = browser.click(locator, "QUEUE_PROCESSOR");
        locator = browser.clickAfter(locator, ">TUSER1<", LOCATOR + "addobject_1");
        form = browser.submit(locator, "ok", "onOk");
        assertTrue(form.body(), form.body().matches("(?s).*>tuser1</span> </td><td><span  class='defaultLabelStyle'>Is direct member<.*"));
        assertTrue(form.body(), form.body().contains("name='__NAME_1___QUEUE_NAME_CONTROL_0'"));
        String inCategory = "select wq_name, wq_category_id from dmc_workqueue where wq_category_id = '"
            + WebAppTestServer.objectId(CATEGORY) + "'";
        assertEquals("[]", WorkflowTestData.rows(inCategory, "wq_name").toString());

        list = browser.clickElement(form, "QueuePropertiesContainer_ok_0", "__NAME_1___QUEUE_NAME_CONTROL_0", "claims");
        assertEquals("[claims|" + WebAppTestServer.objectId(CATEGORY) + "]",
            WorkflowTestData.rows(inCategory, "wq_name", "wq_category_id").toString());
        assertEquals("[tuser1|queue]", WorkflowTestData.rows("select users_names, group_class from dm_group"
            + " where group_name = 'claims'", "users_names", "group_class").toString());

        HttpResponse<String> start = browser.follow(browser.get("/action/startworkflow?objectId="
            + WebAppTestServer.objectId(PROCESS) + "&startworkflowId=startworkflow"));
        browser.clickElement(start, "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", "claim " + System.nanoTime());
        HttpResponse<String> inbox = browser.click(list, "claims");
        assertTrue(inbox.body(), inbox.body().contains("(claims)"));
        assertTrue(inbox.body(), inbox.body().contains("<td >Handle claim</td><td >dmadmin</td>"));
        // its Columns... keeps State and Task, in this order: the list shows those two so, State the task's
        inbox = browser.click(browser.click(inbox, "Columns"), "OK", "body_attributeselectorControl_hdnSelectedItems",
            "task_stateV*V*StateE*E*task_nameV*V*Task");
        assertTrue(inbox.body(), inbox.body().contains("<td >dormant</td><td >Handle claim</td>") && !inbox.body().contains(">Sent by<"));

        WebAppTestServer.Client member = new WebAppTestServer.Client();
        // Tools › Workflow › Work Queue Inbox... over his inbox (no list): run on the work area screen's form
        member.login("tuser1", "password");
        inbox = member.raise(member.follow(member.get("/component/inboxlist")), "", "InboxList_0", "onaction",
            "action=processorqueueinbox");
        assertTrue(inbox.body(), inbox.body().contains("<td >Handle claim</td><td >claims</td>"));
        assertTrue(inbox.body(), inbox.body().contains(">Work Queue Inbox</span>") && !inbox.body().contains("(null)"));
        HttpResponse<String> task = member.follow(member.clickElement(inbox, "AdvanceProcessorQueueInbox_pull_0"));
        assertTrue(task.body(), task.body().contains("class='taskmgrcontainer'") && task.body().contains(">Handle claim<"));
        assertEquals("[tuser1|claims]", WorkflowTestData.rows("select name, a_wq_name from dmi_queue_item"
            + " where task_name = 'Handle claim' and delete_flag = false", "name", "a_wq_name").toString());
        // opened from his inbox, the task is held by him; the queue's inbox offers Unhold, which releases it
        HttpResponse<String> open = member.follow(member.click(member.follow(member.get("/component/inboxlist")), "Handle the claim"));
        String held = "select a_held_by from dmi_queue_item where task_name = 'Handle claim' and delete_flag = false";
        assertEquals("[tuser1]", WorkflowTestData.rows(held, "a_held_by").toString());
        inbox = browser.click(list, "claims");
        browser.follow(browser.clickElement(inbox, "ManageQueueInbox_unhold_0"));
        assertTrue(browser.follow(browser.get("/component/messages")).body().contains(">The task was released.<"));
        assertEquals("[]", WorkflowTestData.rows(held, "a_held_by").toString());
        // the holder's Close after the release returns to his inbox, from which the task opens (and is held) again
        HttpResponse<String> closed = member.follow(member.clickElement(open, "TaskMgrContainer_onClose_0"));
        assertTrue(closed.body(), closed.statusCode() == 200 && closed.body().contains("Handle the claim"));
        open = member.follow(member.click(closed, "Handle the claim"));
        assertTrue(open.body(), open.statusCode() == 200 && open.body().contains("class='taskmgrcontainer'"));
        assertEquals("[tuser1]", WorkflowTestData.rows(held, "a_held_by").toString());
    }

    /** The first breadcrumb link (Administration) of a queue's users and groups and of the skill list leads back to the administration. */
    @Test
    public void breadcrumbsFirstLinkLeadsToAdministration() throws Exception
    {
        String name = "crumbs" + System.nanoTime();
        WebAppTestServer.inApplication(QueueWithProcessor.class, name);
        String id = WorkflowTestData.rows("select r_object_id from dmc_workqueue where wq_name = '" + name + "'", "r_object_id").get(0);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String[][] screens = {{"queueusersandgroups?queuename=" + name + "&objectId=" + id, "__BREADCRUMB"}, {"skillinfolist", "__BREADCRUMB_CONTROL"}};
        for (String[] screen : screens)
        {
            String body = browser.click(browser.follow(browser.get("/component/" + screen[0])), "Administration", screen[1] + "_hidden", "0").body();
            assertTrue(screen[0] + body, body.contains("/webcomponent/library/administration/administration.jsp"));
        }
    }

    @Test
    public void nameOfAnotherQueueIsRefused() throws Exception
    {
        String name = "taken" + System.nanoTime();
        WebAppTestServer.inApplication(QueueWithProcessor.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> list = browser.clickElement(browser.follow(browser.get("/component/queuemanagement")),
            "QMNodeManagement_node_0");
        HttpResponse<String> form = browser.clickElement(browser.click(list, "Claims"), "QueueList_newworkqueue_0");
        form = browser.clickElement(form, "QueuePropertiesContainer_ok_0", "__NAME_1___QUEUE_NAME_CONTROL_0", name);
        assertTrue(form.body(), form.body().contains("name='__NAME_1___QUEUE_NAME_CONTROL_0'"));
        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains("The work queue properties could not be updated."));
        assertEquals("[" + name + "]", WorkflowTestData.rows("select wq_name from dmc_workqueue where wq_name = '" + name + "'",
            "wq_name").toString());
        assertEquals("[tuser1]", WorkflowTestData.rows("select users_names from dm_group where group_name = '" + name + "'",
            "users_names").toString());
    }

    /** Removing a processor's only skill on his skill list leaves the list without rows. */
    @Test
    public void removedLastSkillLeavesTheSkillList() throws Exception
    {
        String name = "skilled" + System.nanoTime();
        String skill = (String)WebAppTestServer.inApplication(ProcessorWithSkill.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> list = browser.follow(browser.get("/component/processorskill?objectname=" + name));
        assertEquals(list.body(), 1, list.body().split("class='defaultDatagridRowStyle'", -1).length - 1);
        list = browser.raise(list, "ProcessorSkill_onClickRemoveSkillLink_0", "ProcessorSkill_0", "onClickRemoveSkillLink",
            "skillInfoId=" + skill);
        assertEquals(list.body(), 0, list.body().split("class='defaultDatagridRowStyle'", -1).length - 1);
    }

    /**
     * tuser1 may not link a queue into the category (its permission set): OK is refused, and TaskSpace's message bar,
     * drawn again on the page's HandleNewMessages event, leads to the error dialog with the container's message.
     */
    @Test
    public void refusedNewQueueIsToldInTaskSpaceMessageBar() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.clickElement(browser.follow(browser.get("/component/queuemanagement")),
            "QMNodeManagement_node_0");
        HttpResponse<String> form = browser.clickElement(browser.click(list, "Claims"), "QueueList_newworkqueue_0");
        form = browser.clickElement(form, "QueuePropertiesContainer_ok_0", "__NAME_1___QUEUE_NAME_CONTROL_0", "refused");
        assertTrue(form.body(), form.body().contains("fireClientEvent('HandleNewMessages')"));
        assertEquals("[]", WorkflowTestData.rows("select wq_name from dmc_workqueue where wq_name = 'refused'", "wq_name").toString());
        String bar = browser.follow(browser.get("/component/messagebar")).body();
        assertTrue(bar, bar.contains("registerClientEventHandler(null, \"HandleNewMessages\""));
        String dialog = browser.follow(browser.get("/component/taskspaceerrordialog")).body();
        assertTrue(dialog, dialog.contains("The work queue properties could not be updated."));
    }

    /** Makes (as dmadmin) a skill and the profile of a processor of that name holding it; answers the skill's id. */
    public static final class ProcessorWithSkill extends WebAppTestServer.InSession
    {
        public ProcessorWithSkill()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject skill = (IDfSysObject)session.newObject("dmc_wq_skill_info");
            skill.setObjectName(name);
            skill.setString("skill_name", name);
            skill.appendString("valid_values", "en");
            skill.appendString("display_text", "English");
            skill.save();
            IDfSysObject profile = (IDfSysObject)session.newObject("dmc_workqueue_user_profile");
            profile.setString("user_name", name);
            profile.appendId("skill_info_ids", skill.getObjectId());
            profile.appendString("skill_values", "en");
            profile.appendString("skill_display_values", "English");
            profile.save();
            return skill.getObjectId().getId();
        }
    }

    /** Makes (as dmadmin) a work queue in the category Claims whose processor (its group's member) is tuser1. */
    public static final class QueueWithProcessor extends WebAppTestServer.InSession
    {
        public QueueWithProcessor()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject queue = (IDfSysObject)session.newObject("dmc_workqueue");
            queue.setObjectName(name);
            queue.setString("wq_name", name);
            queue.setId("wq_category_id", session.getObjectByPath(CATEGORY).getObjectId());
            queue.link(CATEGORY);
            queue.save();
            IDfGroup group = (IDfGroup)session.newObject("dm_group");
            group.setGroupName(name);
            group.setGroupClass("queue");
            group.addUser("tuser1");
            group.save();
            return null;
        }
    }
}
