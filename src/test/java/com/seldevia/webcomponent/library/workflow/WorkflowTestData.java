package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.net.http.HttpResponse;
import java.util.List;

/**
 * The installed process of the starting data ("Review and approve": Review by tuser2, then Approve by tuser3,
 * package "Documents") and what the running application's repository holds, for the workflow tests over HTTP.
 */
public final class WorkflowTestData
{
    public static final String PROCESS = "/System/Workflow/Review and approve";

    private WorkflowTestData()
    {
    }

    /** The rows of a DQL query run in the application as dmadmin, each the given columns joined by "|". */
    @SuppressWarnings("unchecked")
    public static List<String> rows(String dql, String... columns) throws Exception
    {
        return (List<String>)WebAppTestServer.inApplication(Rows.class, dql + "\n" + String.join(",", columns));
    }

    /**
     * tuser1 starts the installed process on documents (the start-workflow action with the documents
     * chosen, as the template locator's OK runs it), types the workflow's name and clicks Start workflow;
     * returns the new workflow's id.
     */
    public static String startWorkflow(String name, String... documentIds) throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> start = browser.follow(browser.get("/action/startworkflow?objectId="
            + WebAppTestServer.objectId(PROCESS) + "&startworkflowId=startworkflow&attachmentIds="
            + String.join(",", documentIds)));
        browser.clickElement(start, "StartWorkflowContainer_onStartWorkflow_0",
            "startworkflow_contents___WORKFLOW_NAME_TEXT_CONTROL_NAME_0", name);
        List<String> ids = rows("select r_object_id from dm_workflow where object_name = '" + name + "'", "r_object_id");
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * The report details of a workflow as its user opens them: Workflow Reports, the filter's All workflows, the
     * workflow's name; then the tab (reportdetailssummary or reportdetailsaudit).
     */
    public static HttpResponse<String> reportDetails(WebAppTestServer.Client browser, String name, String tab) throws Exception
    {
        HttpResponse<String> report = browser.follow(browser.get("/component/reportmain"));
        HttpResponse<String> all = browser.event(report, "filterdropdown", "filterdropdown", "0");
        HttpResponse<String> details = browser.clickElement(all, WebAppTestServer.Client.link(all, name));
        return browser.raise(details, "ReportDetailsContainer_" + tab + "_0", "ReportDetailsContainer_0", "onTabSelected", "",
            "ReportDetailsContainer_tabs_hidden_0", tab);
    }

    /** Runs a query in the application (argument: the DQL, a line break, the columns separated by commas). */
    public static final class Rows extends WebAppTestServer.InSession
    {
        public Rows()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String arg) throws Exception
        {
            String[] parts = arg.split("\n", 2);
            return ScreenTestSupport.rows(session, parts[0], parts[1].split(","));
        }
    }
}
