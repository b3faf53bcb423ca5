package com.seldevia.webcomponent.library.workflow.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.history.HistoryOverHttpTest;
import com.seldevia.webcomponent.library.imaging.workflow.TasksTabOverHttpTest;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The task manager on the installed process: a member of the Review group accepts the task and forwards it
 * (first without choosing the next task, which is refused), the Approve performer gets it with the document
 * and forwards it to the end, and the workflow is finished (My Workflows shows it with no task left). Rejected at
 * Approve, the task goes back to the reviewers. A document deleted after the start is taken out of its package, and the
 * message names the package. The comments of the start and of Review reach the approver, and the
 * workflow's report tells the initiator's from the performer's; after Accept, Remove note takes back the comment just
 * written. The Task Progress tab lists the workflow's tasks with
 * their performers. A task's view action opens the task manager, but not without a task. A Claim handling task's
 * empty package is filled by its Select a document link's chooser and emptied by its Remove attachment, its comment
 * kept once.
 */
public class TaskManagerOverHttpTest
{
    /** The performer's task of the workflow, opened as the inbox row opens it (task manager in its container). */
    private static HttpResponse<String> openTask(WebAppTestServer.Client browser, String user, String workflow, String task)
        throws Exception
    {
        // Each call logs in again, so one client can switch users between tasks.
        browser.login(user, "password");
        // Takes the first live queue item of this user and task; get(0) throws when none is
        // queued, so the task must already be in the user's queue.
        String item = WorkflowTestData.rows("select r_object_id from dmi_queue_item where router_id = '" + workflow
            + "' and name = '" + user + "' and task_name = '" + task + "' and delete_flag = false", "r_object_id").get(0);
        return browser.follow(browser.get("/component/taskmgrcontainer?objectId=" + item + "&taskmanagerId=taskmanager"));
    }

    /**
     * Live queue items as name|task|state, ordered by task then user so the string is stable, e.g.
     * "[tuser2|Review|dormant, tuser3|Review|dormant]" right after the start.
     */
    private static String tasks(String workflow) throws Exception
    {
        return WorkflowTestData.rows("select name, task_name, task_state from dmi_queue_item where router_id = '" + workflow
            + "' and delete_flag = false order by task_name, name", "name", "task_name", "task_state").toString();
    }

    /** On the forward screen: the next task's check box (the only path) and OK. */
    private static void forward(WebAppTestServer.Client browser, HttpResponse<String> forward) throws Exception
    {
        // The check box name carries a hex suffix that differs between pages, so it is found by
        // pattern rather than written out.
        Matcher path = Pattern.compile("name='(body___NEXT_TASKS_CHECKBOX_CONTROL_NAME[0-9a-f]+)_0'").matcher(forward.body());
        // Fails with the whole page when the forward screen offers no next task.
        assertTrue(forward.body(), path.find());
        // Only the first path (suffix _0) is chosen: the box is sent as "on" and its hidden field
        // as "true", together with OK.
        browser.clickElement(forward, "TaskComponentContainer_ok_0", path.group(1) + "_0", "on", path.group(1) + "_hidden_0", "true");
    }

    @Test
    public void acceptForwardAndFinishMoveTheWorkflowOn() throws Exception
    {
        // Every test starts its own workflow; nanoTime keeps names unique across runs, and later
        // lookups by name depend on that.
        String document = WebAppTestServer.objectId("/tuser1/Welcome");
        String name = "contract " + System.nanoTime();
        String workflow = WorkflowTestData.startWorkflow(name, document);
        // The start queues Review to both members of the group, each dormant until one of them
        // accepts.
        assertEquals("[tuser2|Review|dormant, tuser3|Review|dormant]", tasks(workflow));

        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        HttpResponse<String> review = openTask(reviewer, "tuser2", workflow, "Review");
        // (no time and cost boxes: the component shows them only with showusertimeandcost)
        assertTrue(review.body(), review.body().contains("name='TaskMgrContainer_accept_0'") && !review.body().contains("_USER_TIME_NAME_"));
        assertTrue(review.body(), review.body().contains(">Welcome</a>") && review.body().contains(">Task</span>"));
        // Accepting acquires the task for tuser2, and tuser3's copy leaves the queue.
        review = reviewer.clickElement(review, "TaskMgrContainer_accept_0");
        assertEquals("[tuser2|Review|acquired]", tasks(workflow));

        // OK without choosing the next task is refused, so the queue must stay exactly as it was.
        HttpResponse<String> forward = reviewer.clickElement(review, "TaskMgrContainer_forward_0");
        forward = reviewer.clickElement(forward, "TaskComponentContainer_ok_0");
        assertEquals("[tuser2|Review|acquired]", tasks(workflow));
        // With the path chosen, Review is done and Approve is queued to its performer.
        forward(reviewer, forward);
        assertEquals("[tuser3|Approve|dormant]", tasks(workflow));
        // The package of the activity with r_act_seqno 1 carries the started document under the
        // name Documents.
        assertEquals("[Documents|" + document + "]", WorkflowTestData.rows("select r_package_name, r_component_id from dmi_package"
            + " where r_workflow_id = '" + workflow + "' and r_act_seqno = 1", "r_package_name", "r_component_id").toString());

        WebAppTestServer.Client approver = new WebAppTestServer.Client();
        HttpResponse<String> approve = openTask(approver, "tuser3", workflow, "Approve");
        forward(approver, approver.clickElement(approve, "TaskMgrContainer_forward_0"));
        // After Approve no live queue item remains.
        assertEquals("[]", tasks(workflow));
        assertEquals("[2]", WorkflowTestData.rows("select r_runtime_state from dm_workflow where r_object_id = '" + workflow + "'",
            "r_runtime_state").toString());

        // the supervisor's My Workflows (Tools › Workflow): the workflow finished, with no task left
        WebAppTestServer.Client supervisor = new WebAppTestServer.Client();
        // Raises the Tools menu item, then the component's onaction event with the drill-down
        // action.
        HttpResponse<String> list = supervisor.raise(supervisor.login("tuser1", "password"), "menubar_tools_workflowstatus_0",
            "Component_0", "onaction", "action=workflowstatusdrilldown");
        // The row runs from the workflow's name to the next </tr>. If the name is absent, indexOf
        // gives -1 and substring throws.
        String row = list.body().substring(list.body().indexOf(name));
        row = row.substring(0, row.indexOf("</tr>"));
        assertTrue(row, row.contains(">Finished<") && !row.contains(">Review<") && !row.contains(">tuser3<"));
    }

    @Test
    public void aNewerVersionOfTheDocumentStaysInThePackage() throws Exception
    {
        String name = "versioned-" + System.nanoTime();
        // A new document is used here because the test adds a version to it.
        String document = WebAppTestServer.newDocument(name, "crtext", "first version\n");
        String workflow = WorkflowTestData.startWorkflow(name, document);
        // The next version is made after the start, so the package already holds the earlier id.
        WebAppTestServer.inApplication(HistoryOverHttpTest.NextVersion.class, document);
        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        String review = openTask(reviewer, "tuser2", workflow, "Review").body();
        String messages = reviewer.follow(reviewer.get("/component/messages")).body();
        // The link keeps the document's name, and the messages have no "missing" note.
        assertTrue(review + messages, review.contains(">" + name + "</a>") && !messages.contains("missing"));
        // The package still names the id given at the start.
        assertEquals("[" + document + "]", WorkflowTestData.rows("select r_component_id from dmi_package where r_workflow_id = '"
            + workflow + "'", "r_component_id").toString());
    }

    @Test
    public void aDeletedDocumentIsTakenOutOfThePackageThatTheMessageNames() throws Exception
    {
        String document = WebAppTestServer.newDocument("deleted-" + System.nanoTime(), "crtext", "text\n");
        String workflow = WorkflowTestData.startWorkflow("deleted " + System.nanoTime(), document);
        WebAppTestServer.Client owner = new WebAppTestServer.Client();
        owner.login("tuser1", "password");
        // Deletes all versions, so the package's document no longer exists.
        owner.submitFields(owner.follow(owner.get("/action/delete?objectId=" + document)), "ok", "onOk", "deleteoption", "body_deleteallversions_0");
        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        // The missing attachment is reported when the task opens; the messages component is read
        // afterwards.
        openTask(reviewer, "tuser2", workflow, "Review");
        String messages = reviewer.follow(reviewer.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">Package attachment missing: Documents<"));
        // "any" is needed because r_component_id is a repeating attribute.
        assertEquals("[]", WorkflowTestData.rows("select r_component_id from dmi_package where r_workflow_id = '" + workflow
            + "' and any r_component_id = '" + document + "'", "r_component_id").toString());
    }

    @Test
    public void rejectGoesBackToTheReviewers() throws Exception
    {
        String workflow = WorkflowTestData.startWorkflow("rejected " + System.nanoTime(), WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        // The reviewer must accept before forwarding; the Approve step is only reached through
        // both.
        HttpResponse<String> review = reviewer.clickElement(openTask(reviewer, "tuser2", workflow, "Review"), "TaskMgrContainer_accept_0");
        forward(reviewer, reviewer.clickElement(review, "TaskMgrContainer_forward_0"));
        assertEquals("[tuser3|Approve|dormant]", tasks(workflow));

        WebAppTestServer.Client approver = new WebAppTestServer.Client();
        HttpResponse<String> approve = openTask(approver, "tuser3", workflow, "Approve");
        // the only reject path needs no choice: the page's script raises the container's event at once
        approver.clickElement(approver.clickElement(approve, "TaskMgrContainer_reject_0"), "TaskComponentContainer_fireterminateevent_0");
        // After the reject, Review is queued again to both group members, dormant.
        assertEquals("[tuser2|Review|dormant, tuser3|Review|dormant]", tasks(workflow));
    }

    /** Add comment on a page's comments (start or task), its text typed in the note dialog, sent to all next performers. */
    private static HttpResponse<String> comment(WebAppTestServer.Client browser, HttpResponse<String> page, String text)
        throws Exception
    {
        HttpResponse<String> note = browser.clickElement(page, "__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME___ADD_LINK_CONTROL_NAME0_0");
        return browser.clickElement(note, "DialogContainer_ok_0", "body___TEXT_AREA_CONTROL_NAME_0", text,
            "persistence", "body___ALL_RADIO_CONTROL_NAME_0");
    }

    @Test
    public void commentsOfTheStartAndOfReviewShowToTheApprover() throws Exception
    {
        WebAppTestServer.Client starter = new WebAppTestServer.Client();
        starter.login("tuser1", "password");
        HttpResponse<String> start = starter.follow(starter.get("/action/startworkflow?objectId=" + WebAppTestServer.objectId(
            WorkflowTestData.PROCESS) + "&startworkflowId=startworkflow&attachmentIds=" + WebAppTestServer.objectId("/tuser1/Welcome")));
        String name = "commented " + System.nanoTime();
        // The comment is added on the start page before the name is typed and the workflow
        // started.
        starter.clickElement(comment(starter, start, "Check the totals"), "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);
        // The workflow is found by its unique name because the start screen gives back no id.
        String workflow = WorkflowTestData.rows("select r_object_id from dm_workflow where object_name = '" + name + "'",
            "r_object_id").get(0);

        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        HttpResponse<String> review = reviewer.clickElement(openTask(reviewer, "tuser2", workflow, "Review"), "TaskMgrContainer_accept_0");
        // The Review comment is written after Accept and before Forward, so it travels to the
        // approver.
        forward(reviewer, reviewer.clickElement(comment(reviewer, review, "Totals checked"), "TaskMgrContainer_forward_0"));

        // A fresh client opens the task, so nothing of the reviewer's session shows on the page.
        String approve = openTask(new WebAppTestServer.Client(), "tuser3", workflow, "Approve").body();
        assertTrue(approve, approve.contains(">Check the totals<") && approve.contains(">Totals checked<"));
        // the report details: the start comment labelled the initiator's, apart from its text, the Review comment not;
        String summary = WorkflowTestData.reportDetails(starter, name, "reportdetailssummary").body();
        String cell = "<td  style='white-space:pre-line'>"; // the Comment cell shows each note on its own line
        assertTrue(summary, summary.contains(cell + "Comment by the initiator: Check the totals\nTotals checked\n</td>")
            && summary.contains(">tuser3</td>" + cell + "Totals checked\n</td>"));
    }

    @Test
    public void removeNoteTakesBackTheCommentAfterAccept() throws Exception
    {
        String workflow = WorkflowTestData.startWorkflow("noted " + System.nanoTime(), WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        HttpResponse<String> review = comment(reviewer, reviewer.clickElement(openTask(reviewer, "tuser2", workflow, "Review"),
            "TaskMgrContainer_accept_0"), "typo comment");
        String remove = "__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME___REMOVE_BUTTON_CONTROL_NAME0_0";
        // After Accept, the remove button for the new note must be present without a disabled
        // attribute.
        assertTrue(review.body(), review.body().contains(">typo comment<")
            && !Pattern.compile("name='" + remove + "'[^>]*disabled").matcher(review.body()).find());
        String page = reviewer.clickElement(review, remove).body();
        // The note is gone, and the Add comment link is offered again.
        assertTrue(page, !page.contains("typo comment") && page.contains("Add comment"));
    }

    @Test
    public void taskProgressShowsTheWorkflowHistory() throws Exception
    {
        String workflow = WorkflowTestData.startWorkflow("progress " + System.nanoTime(), WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client reviewer = new WebAppTestServer.Client();
        forward(reviewer, reviewer.clickElement(reviewer.clickElement(openTask(reviewer, "tuser2", workflow, "Review"),
            "TaskMgrContainer_accept_0"), "TaskMgrContainer_forward_0"));
        WebAppTestServer.Client approver = new WebAppTestServer.Client();
        approver.login("tuser3", "password");
        // No task_name filter: once Review is forwarded, tuser3 holds only the Approve item.
        String item = WorkflowTestData.rows("select r_object_id from dmi_queue_item where router_id = '" + workflow
            + "' and name = 'tuser3' and delete_flag = false", "r_object_id").get(0);
        // Tags and the space around them become "|", and runs of "|" collapse, e.g.
        // "<td>tuser2</td> <td>" gives "|tuser2|".
        String page = approver.follow(approver.get("/component/taskmgrcontainer?objectId=" + item
            + "&taskmanagerId=taskmanager&component=taskprogress")).body().replaceAll("\\s*<[^>]*>\\s*", "|").replaceAll("\\|+", "|");
        assertTrue(page, page.contains("|Task finished|Review the documents|tuser2|") && page.contains("|Approve the documents|tuser3|"));
    }

    @Test
    public void viewOpensTheTaskManagerOnlyForATask() throws Exception
    {
        String workflow = WorkflowTestData.startWorkflow("viewed " + System.nanoTime(), WebAppTestServer.objectId("/tuser1/Welcome"));
        // Right after the start, tuser2 has a single queue item, so no delete_flag filter is
        // needed.
        String item = WorkflowTestData.rows("select r_object_id from dmi_queue_item where router_id = '" + workflow
            + "' and name = 'tuser2'", "r_object_id").get(0);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser2", "password");
        String view = "/action/view?type=dmi_queue_item&taskmanagerId=taskmanager&objectId=";
        assertTrue(browser.follow(browser.get(view + item)).body().contains("name='TaskMgrContainer_accept_0'"));
        // The same action with an empty objectId must be refused.
        String none = browser.follow(browser.get(view)).body();
        assertTrue(none, none.contains("Action view cannot be executed"));
    }

    @Test
    public void emptyPackageIsFilledFromSelectAndEmptiedByRemove() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "claim " + System.nanoTime();
        // This process starts without attachments, which leaves its package empty.
        browser.clickElement(browser.follow(browser.get("/action/startworkflow?startworkflowId=startworkflow&objectId="
            + WebAppTestServer.objectId("/System/Workflow/Claim handling"))), "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);
        String workflow = WorkflowTestData.rows("select r_object_id from dm_workflow where object_name = '" + name + "'",
            "r_object_id").get(0);
        WebAppTestServer.inApplication(TasksTabOverHttpTest.ToUser.class, workflow);
        // The queue must hold a live Handle claim item for tuser1 at this point.
        HttpResponse<String> task = openTask(browser, "tuser1", workflow, "Handle claim");
        // a comment is added once the task is accepted (a task that another test's queue left dormant shows Accept)
        task = comment(browser, task.body().contains("name='TaskMgrContainer_accept_0'") ? browser.clickElement(task,
            "TaskMgrContainer_accept_0") : task, "Check the claim");
        // the chooser's My Files tab: Welcome found by its name and added by its row's Add, OK
        String files = "attachmentmyobjectlocator_contents_";
        HttpResponse<String> chooser = browser.clickElement(task, "__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME_onSelectEmptyAttachment_0");
        chooser = browser.raise(chooser, "AddTaskAttachmentLocatorContainer_attachmentmyobjectlocator__pp_pp__iconwell_0",
            "AddTaskAttachmentLocatorContainer_0", "onClickIcon", "");
        // The filter button's name repeats the tab prefix twice; the filter field's name carries
        // it once.
        chooser = browser.clickElement(chooser, files + files + "_name_fiterstring_0_enterbtn_0", files + "_name_fiterstring_0", "Welcome");
        task = browser.clickElement(browser.clickElement(chooser, files + "addobject_0"), "AddTaskAttachmentLocatorContainer_ok_0");
        String claim = "select r_component_id from dmi_package where r_workflow_id = '" + workflow + "'";
        assertEquals("[" + WebAppTestServer.objectId("/tuser1/Welcome") + "]", WorkflowTestData.rows(claim, "r_component_id").toString());
        // Remove attachment asks for confirmation, and the package empties only after OK.
        browser.clickElement(browser.clickElement(task, "__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME_onRemoveAttachment_0"),
            "DialogContainer_ok_0");
        assertEquals("[]", WorkflowTestData.rows(claim, "r_component_id").toString());
        // The comment outlives the removal and is kept exactly once.
        assertEquals("[Check the claim]", WorkflowTestData.rows(claim.replace("r_component_id", "a_note_text"), "a_note_text").toString());
        // Runs only when every check above passes; a failed assertion skips it.
        WebAppTestServer.inApplication(TasksTabOverHttpTest.Abort.class, workflow);
    }
}
