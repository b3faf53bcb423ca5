package com.seldevia.webcomponent.library.workflow.reportmain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Workflow reporting lists the user's running workflow with its active task and performers; another user's
 * report does not show it.
 */
public class WorkflowReportOverHttpTest
{
    @Test
    public void reportListsTheUsersRunningWorkflow() throws Exception
    {
        String name = "reported " + System.nanoTime();
        WorkflowTestData.startWorkflow(name, WebAppTestServer.objectId("/tuser1/Welcome"));
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String report = browser.follow(browser.get("/component/reportmain")).body();
        assertTrue(report, report.contains("<td >" + name + "</td><td >Running</td>"));
        assertTrue(report, report.substring(report.indexOf(name)).contains("<td >Review</td><td >reviewers</td>"));

        WebAppTestServer.Client other = new WebAppTestServer.Client();
        other.login("tuser2", "password");
        HttpResponse<String> otherReport = other.follow(other.get("/component/reportmain"));
        assertFalse(otherReport.body(), otherReport.body().contains(name));
    }
}
