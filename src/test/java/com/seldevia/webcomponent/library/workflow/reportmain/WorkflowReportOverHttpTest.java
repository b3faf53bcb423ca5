package com.seldevia.webcomponent.library.workflow.reportmain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Workflow reporting lists the user's running workflow with its active task and performers; the filter's Finished
 * leaves it out and All workflows lists it again; its row opens the workflow's report details: its tasks (the Review
 * task opens in the task manager, the next activity is a future row) and its supervisor (a mail to him). Another user's
 * report does not show it until his settings (the dialog's All workflows and OK) report all workflows.
 */
public class WorkflowReportOverHttpTest
{
    private static final String ALL = "body___ALL_WORKFLOWS_RADIO_CONTROL_NAME_0";

    @Test
    public void reportListsTheUsersRunningWorkflow() throws Exception
    {
        String name = "reported " + System.nanoTime();
        WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> report = browser.follow(browser.get("/component/reportmain"));
        String row = report.body().substring(report.body().indexOf(name));
        assertTrue(row, row.contains("</a></span></td><td >Running</td>") && row.contains("<td >Review</td><td >reviewers</td>"));

        HttpResponse<String> finished = browser.event(report, "filterdropdown", "filterdropdown", "1");
        assertFalse(finished.body(), finished.body().contains(name));
        HttpResponse<String> all = browser.event(finished, "filterdropdown", "filterdropdown", "0");
        HttpResponse<String> details = browser.clickElement(all, WebAppTestServer.Client.link(all, name));
        assertTrue(details.body(), details.body().contains("class='reportdetailscontainer'")
            && details.body().contains(">" + name + "</span>") && details.body().contains(">Running</span>"));
        assertTrue(details.body(), details.body().contains("<td >Dormant</td><td >None</td><td >reviewers</td>")
            && details.body().contains("<td >Future</td><td ></td><td >tuser3</td>"));
        HttpResponse<String> mail = browser.clickElement(details, "__HEADER_CONTROL_NAME___WORKFLOW_SUPERVISOR_CONTROL_NAME_0");
        assertTrue(mail.body(), mail.body().contains("fireClientEvent('invokeMailTo','tuser1@"));
        HttpResponse<String> task = browser.clickElement(mail, WebAppTestServer.Client.link(mail, "Review"));
        assertTrue(task.body(), task.body().contains("class='taskmgrcontainer'"));

        WebAppTestServer.Client other = new WebAppTestServer.Client();
        other.login("tuser2", "password");
        HttpResponse<String> otherReport = other.follow(other.get("/component/reportmain"));
        assertFalse(otherReport.body(), otherReport.body().contains(name));
        HttpResponse<String> settings = other.clickElement(other.click(otherReport, "Edit settings"), ALL, "reportkind", ALL);
        otherReport = other.clickElement(settings, "DialogContainer_ok_0", "reportkind", ALL);
        assertTrue(otherReport.body(), otherReport.body().contains("All workflows") && otherReport.body().contains(name));
    }
}
