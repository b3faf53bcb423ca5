/*
 * Drives the workflow reporting screens over HTTP as a browser would. Each test starts a workflow
 * with a name made unique by the clock, logs in through a WebAppTestServer client, and walks from
 * the report list into its details. It asserts on fragments of the returned HTML. Each response
 * feeds the next request, so the order of clicks and events follows the pages. Two helpers set
 * state the pages read: one raises a details tab's filter change, and one back-dates the
 * workflow's work items in the repository with a DQL update.
 */
package com.seldevia.webcomponent.library.workflow.reportmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.Test;

/**
 * Workflow reporting lists the user's running workflow with its active task and performers; the filter's Finished
 * leaves it out and All workflows lists it again; its row opens the workflow's report details: its tasks (the Review
 * task opens in the task manager, the next activity is a future row) and its supervisor (a mail to him). Another user's
 * report does not show it until his settings (the dialog's All workflows and OK) report all workflows. The details'
 * filters: current tasks leave out the future activities, overdue tasks the task not due; the audit tab's workflow
 * events leave out the package document's own events, which workflow and document events add. A task past its due
 * date is an overdue task, with the days it is overdue; a saved report's heading shows each label before its value.
 */
public class WorkflowReportOverHttpTest
{
    /**
     * Serves both as the radio control that is clicked and as the value sent in the reportkind
     * field, so the settings dialog and its OK both carry the All workflows choice.
     */
    private static final String ALL = "body___ALL_WORKFLOWS_RADIO_CONTROL_NAME_0";

    /** The choice of a details tab's filter (the drop-down of the page the tab includes). */
    private static HttpResponse<String> filter(WebAppTestServer.Client browser, HttpResponse<String> page, String tab,
        String value) throws Exception
    {
        // The control and its container are named from the tab, so the same helper works for the
        // summary and the audit tab. The value is the drop-down's option index, such as 1 for
        // current tasks and 2 for overdue tasks on the summary.
        return browser.raise(page, tab + "_contents_filter_0", "ReportDetailsContainer_" + tab + "_contents_0", "onChangeFilter",
            "", tab + "_contents_filter_0", value);
    }

    /** Makes the workflow's tasks due two days and an hour ago; answers the count of the tasks updated. */
    private static List<String> dueTwoDaysAgo(String workflow) throws Exception
    {
        // An hour beyond 48 keeps the due date past two full days, so the overdue count expected
        // later reads 2.0. The update touches every work item of the workflow, which at start is
        // the Review task alone.
        return WorkflowTestData.rows("update dmi_workitem objects set r_due_date = dateadd(hour, -49, date(now))"
            + " where r_workflow_id = '" + workflow + "'", "objects_updated");
    }

    @Test
    public void reportListsTheUsersRunningWorkflow() throws Exception
    {
        // The nanosecond suffix keeps names from earlier runs from matching the lookups by name
        // below.
        String name = "reported " + System.nanoTime();
        WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> report = browser.follow(browser.get("/component/reportmain"));
        // Cutting the body at the workflow's name makes the checks look at its row and what
        // follows. If the name is missing, indexOf gives -1 and substring throws instead of the
        // assertion failing.
        String row = report.body().substring(report.body().indexOf(name));
        assertTrue(row, row.contains("</a></span></td><td >Running</td>") && row.contains("<td >Review</td><td >reviewers</td>"));

        // Option 1 of the list filter is Finished, which leaves out a running workflow; option 0
        // brings back all workflows before the row is opened.
        HttpResponse<String> finished = browser.event(report, "filterdropdown", "filterdropdown", "1");
        assertFalse(finished.body(), finished.body().contains(name));
        HttpResponse<String> all = browser.event(finished, "filterdropdown", "filterdropdown", "0");
        HttpResponse<String> details = browser.clickElement(all, WebAppTestServer.Client.link(all, name));
        assertTrue(details.body(), details.body().contains("class='reportdetailscontainer'")
            && details.body().contains(">" + name + "</span>") && details.body().contains(">Running</span>"));
        // The Review task is dormant with no due date for the reviewers, and the next activity
        // appears as a Future row for tuser3.
        assertTrue(details.body(), details.body().contains("<td >Dormant</td><td >None</td><td >reviewers</td>")
            && details.body().contains("<td >Future</td><td ></td><td >tuser3</td>"));
        // The supervisor header answers a client event that opens a mail to the supervisor rather
        // than a new page.
        HttpResponse<String> mail = browser.clickElement(details, "__HEADER_CONTROL_NAME___WORKFLOW_SUPERVISOR_CONTROL_NAME_0");
        assertTrue(mail.body(), mail.body().contains("fireClientEvent('invokeMailTo','tuser1@"));
        HttpResponse<String> task = browser.clickElement(mail, WebAppTestServer.Client.link(mail, "Review"));
        assertTrue(task.body(), task.body().contains("class='taskmgrcontainer'"));

        // A second client keeps its own session, so tuser2, who is not the supervisor, sees the
        // default report without this workflow.
        WebAppTestServer.Client other = new WebAppTestServer.Client();
        other.login("tuser2", "password");
        HttpResponse<String> otherReport = other.follow(other.get("/component/reportmain"));
        assertFalse(otherReport.body(), otherReport.body().contains(name));
        HttpResponse<String> settings = other.clickElement(other.click(otherReport, "Edit settings"), ALL, "reportkind", ALL);
        // OK is sent with the same reportkind value; the report is then reloaded as All workflows
        // and lists the workflow.
        otherReport = other.clickElement(settings, "DialogContainer_ok_0", "reportkind", ALL);
        assertTrue(otherReport.body(), otherReport.body().contains("All workflows") && otherReport.body().contains(name));
    }

    @Test
    public void detailsFiltersChangeTheRows() throws Exception
    {
        String name = "filtered " + System.nanoTime();
        WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> summary = WorkflowTestData.reportDetails(browser, name, "reportdetailssummary");
        assertTrue(summary.body(), summary.body().contains("<td >Dormant</td>") && summary.body().contains("<td >Future</td>"));
        // Filter 1 keeps the current, dormant task and drops the future row. Filter 2 then drops
        // the dormant task too, as nothing in this workflow has a due date.
        HttpResponse<String> current = filter(browser, summary, "reportdetailssummary", "1");
        assertTrue(current.body(), current.body().contains("<td >Dormant</td>") && !current.body().contains("<td >Future</td>"));
        HttpResponse<String> overdue = filter(browser, current, "reportdetailssummary", "2");
        assertFalse(overdue.body(), overdue.body().contains("<td >Dormant</td>"));
    }

    @Test
    public void overdueTaskIsListedWithItsDays() throws Exception
    {
        String name = "overdue " + System.nanoTime();
        // The workflow id is kept for the DQL that back-dates its work items.
        String workflow = WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        // the Review task was due two days and an hour ago
        assertEquals(List.of("1"), dueTwoDaysAgo(workflow));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> summary = WorkflowTestData.reportDetails(browser, name, "reportdetailssummary");
        HttpResponse<String> overdue = filter(browser, summary, "reportdetailssummary", "2");
        // Being 49 hours late shows as 2.0 days in two places: in the state cell after two spaces,
        // and in its own column followed by an empty cell.
        assertTrue(overdue.body(), overdue.body().contains("<td >Dormant  Overdue 2.0 days</td>")
            && overdue.body().contains("<td >2.0</td><td ></td></tr>"));
    }

    @Test
    public void aTaskAfterAnOverdueTaskIsNotOverdue() throws Exception
    {
        String name = "late " + System.nanoTime();
        String workflow = WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        // the Review task was due two days and an hour ago; a later task of the workflow has no due date
        dueTwoDaysAgo(workflow);
        // The new work item takes the activity of the existing one; with a single work item,
        // get(0) is the Review task.
        String activity = WorkflowTestData.rows("select r_act_def_id from dmi_workitem where r_workflow_id = '" + workflow + "'",
            "r_act_def_id").get(0);
        // A second, dormant work item for tuser3 with no due date, created after the update, so
        // only the first has a past due date.
        WorkflowTestData.rows("create dmi_workitem object set r_workflow_id = '" + workflow + "', set r_act_def_id = '" + activity
            + "', set r_act_seqno = 1, set r_performer_name = 'tuser3', set r_runtime_state = 0", "object_created");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> summary = WorkflowTestData.reportDetails(browser, name, "reportdetailssummary");
        // The later item must show plain Dormant, so the overdue marking stays with the task that
        // has the due date.
        assertTrue(summary.body(), summary.body().contains("<td >Dormant  Overdue 2.0 days</td>")
            && summary.body().contains("<td >Dormant</td>"));
    }

    @Test
    public void savedReportHeadingSeparatesLabelsFromValues() throws Exception
    {
        String name = "saved " + System.nanoTime();
        WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> locator = browser.click(WorkflowTestData.reportDetails(browser, name, "reportdetailssummary"), "Save report");
        // the folder chosen in the locator (its Add with the folder in the hidden field), the report's name and OK
        locator = browser.clickElement(locator, "allfolderlocator_contents_clickadd_0", "allfolderlocator_contents_addobjectids_0",
            WebAppTestServer.objectId("/tuser1"));
        browser.clickElement(locator, "SaveReportLocator_ok_0", "__SAVE_REPORT_NAME_CONTROL_NAME___OBJECT_NAME_TEXT_CONTROL_NAME_0", name);
        // The saved report is read back from the repository as content at the folder path and the
        // name given in the dialog.
        String report = WebAppTestServer.content("/tuser1/" + name);
        // Each label ends with a colon and a space and each value with a line break, so labels and
        // values don't run together.
        assertTrue(report, report.contains("Supervisor: tuser1<br>Status: Running<br>Started: "));
    }

    @Test
    public void saveReportChoosesAmongFoldersOnly() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // a document offered there (the template Blank text) made OK answer 500: the report is saved into a folder
        HttpResponse<String> locator = browser.click(browser.follow(browser.get("/component/reportmain")), "Save report");
        // Claims is listed as a folder, while the Blank text template is not offered.
        assertTrue(locator.body(), locator.body().contains(">Claims<") && !locator.body().contains(">Blank text<"));
    }

    @Test
    public void auditTabAddsThePackageDocumentsEvents() throws Exception
    {
        String name = "audited " + System.nanoTime();
        // A new document of type crtext with a line of text becomes the workflow's package, so its
        // own events belong to the audit's wider view.
        String document = WebAppTestServer.newDocument(name, "crtext", "text\n");
        WorkflowTestData.startWorkflow(name, document);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // a title saved on the attached document while the workflow runs (its properties' OK)
        HttpResponse<String> properties = browser.follow(browser.get("/action/properties?objectId=" + document));
        browser.submitFields(properties, "ok", "onOk",
            "attributes_contents_attributes_contents_attributes_contents_attrlist_general_title_dm_document_0_value_0_0", "A title");
        HttpResponse<String> audit = WorkflowTestData.reportDetails(browser, name, "reportdetailsaudit");
        // The default audit view, option 0, has the workflow's start but not the document's save;
        // option 1 adds the save event with the document's name.
        assertTrue(audit.body(), audit.body().contains("Workflow " + name + " started") && !audit.body().contains("Event dm_save"));
        HttpResponse<String> wide = filter(browser, audit, "reportdetailsaudit", "1");
        assertTrue(wide.body(), wide.body().contains("Workflow " + name + " started")
            && wide.body().contains("Event dm_save: " + name));

        // with 300 documents more the wide view answers about as soon as the narrow one
        for (int i = 0; i < 300; i++)
            WorkflowTestData.rows("create dm_document object set object_name = 'many " + i + "'", "object_created");
        long start = System.currentTimeMillis();
        // Both filter changes, back to narrow and then to wide, are timed together and must finish
        // within 5000 ms with the extra documents in the repository.
        filter(browser, filter(browser, wide, "reportdetailsaudit", "0"), "reportdetailsaudit", "1");
        assertTrue(System.currentTimeMillis() - start + " ms", System.currentTimeMillis() - start < 5000);
    }
}
