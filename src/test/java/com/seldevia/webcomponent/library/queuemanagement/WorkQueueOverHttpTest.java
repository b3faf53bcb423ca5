package com.seldevia.webcomponent.library.queuemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A new work queue in the starting data's category "Claims": OK without a name is refused, with a name the
 * queue is made in the category, listed, and opens its queue inbox.
 */
public class WorkQueueOverHttpTest
{
    private static final String CATEGORY = "/System/Queue Management/Work Queue Categories/Claims";

    @Test
    public void newQueueIsMadeInTheCategoryAndOpens() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> list = browser.follow(browser.get("/component/queuelist?category_path="
            + WebAppTestServer.enc(CATEGORY) + "&objectId=" + WebAppTestServer.objectId(CATEGORY)));
        HttpResponse<String> form = browser.clickElement(list, "QueueList_newworkqueue_0");
        form = browser.clickElement(form, "QueuePropertiesContainer_ok_0");
        assertTrue(form.body(), form.body().contains("name='__NAME_1___QUEUE_NAME_CONTROL_0'"));
        String inCategory = "select wq_name, wq_category_id from dmc_workqueue where wq_category_id = '"
            + WebAppTestServer.objectId(CATEGORY) + "'";
        assertEquals("[]", WorkflowTestData.rows(inCategory, "wq_name").toString());

        list = browser.clickElement(form, "QueuePropertiesContainer_ok_0", "__NAME_1___QUEUE_NAME_CONTROL_0", "claims");
        assertEquals("[claims|" + WebAppTestServer.objectId(CATEGORY) + "]",
            WorkflowTestData.rows(inCategory, "wq_name", "wq_category_id").toString());
        HttpResponse<String> inbox = browser.click(list, "claims");
        assertTrue(inbox.body(), inbox.body().contains("(claims)"));
    }
}
