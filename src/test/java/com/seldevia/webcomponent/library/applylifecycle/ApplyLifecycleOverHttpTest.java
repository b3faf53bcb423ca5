/*
 * Drives the apply lifecycle action over HTTP as a logged-in browser does: open the action, add
 * the lifecycle in the locator, pick a first state, press OK. PolicyOf then runs inside the
 * application to read the document's lifecycle id and state name, which each assertion compares
 * with "<lifecycle id> <state>". The second test applies the lifecycle, then runs the lifecycle
 * actions in a fixed order, because each expected value rests on the state the step before left.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * Apply lifecycle over HTTP: the lifecycle of the starting data, picked in the lifecycle locator of the
 * action's container, is attached to the document in its first state.
 */
public class ApplyLifecycleOverHttpTest
{
    @Test
    public void lifecyclePickedInTheLocatorIsAttached() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        // The lifecycle's object id is needed twice: as the row value posted by Add and as the
        // first part of PolicyOf's answer.
        String lifecycle = WebAppTestServer.objectId("/System/Document lifecycle");

        HttpResponse<String> locator = browser.follow(browser.get("/action/applylifecycle?objectId=" + doc + "&type=dm_document"));
        assertTrue(locator.body(), locator.body().contains(">Document lifecycle<"));
        // the page's script keeps the row chosen in the hidden field
        locator = browser.click(locator, "Add", "lifecyclelocator_contents_addobjectids", lifecycle);
        String done = browser.click(locator, "OK", "lifecyclelocator_contents_initialState", "Draft").body();
        assertTrue(done, done.contains("Action applylifecycle executed successfully."));
        // PolicyOf joins the policy id and the current state name with one space, so "Draft" here
        // is the initial state posted on OK.
        assertEquals(lifecycle + " Draft", WebAppTestServer.inApplication(PolicyOf.class, doc));

        // a document checked out by someone is not offered the action
        String locked = browser.follow(browser.get("/action/applylifecycle?objectId=" + doc + "&lockOwner=tuser2")).body();
        assertTrue(locked, locked.contains("Action applylifecycle cannot be executed"));
    }

    @Test
    public void appliedLifecycleIsPromotedDemotedSuspendedResumedAndRemoved() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("Yak budget", "crtext", "budget");
        String lifecycle = WebAppTestServer.objectId("/System/Document lifecycle");
        HttpResponse<String> locator = browser.follow(browser.get("/action/applylifecycle?objectId=" + doc));
        locator = browser.click(locator, "Add", "lifecyclelocator_contents_addobjectids", lifecycle);
        // This response is not checked; the loop's first step assumes this apply left the document
        // in Draft.
        browser.click(locator, "OK", "lifecyclelocator_contents_initialState", "Draft");

        // Promote moves Draft to Approved and demote brings it back, while suspend and restore
        // keep the state name Draft.
        String[][] steps = {{"promote", lifecycle + " Approved"}, {"demote", lifecycle + " Draft"},
            {"suspendlifecycle", lifecycle + " Draft"}, {"restorelifecycle", lifecycle + " Draft"},
            {"detachlifecycle", "0000000000000000 "}};
        for (String[] step : steps)
        {
            String done = browser.follow(browser.get("/action/" + step[0] + "?objectId=" + doc)).body();
            assertTrue(done, done.contains("Action " + step[0] + " executed successfully."));
            // The step name is the assertion message, so a failure shows which action left the
            // wrong state.
            assertEquals(step[0], step[1], WebAppTestServer.inApplication(PolicyOf.class, doc));
        }
    }

    /** Runs in the application: the lifecycle id and state name of the document. */
    public static final class PolicyOf extends WebAppTestServer.InSession
    {
        public PolicyOf()
        {
            // Reads as tuser1, the same user the browser logs in as.
            super("tuser1", "password");
        }

        /**
         * The id is the string passed to inApplication, the document id returned by newDocument.
         */
        protected Object run(IDfSession session, String id) throws Exception
        {
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
            return doc.getPolicyId().getId() + " " + doc.getCurrentStateName();
        }
    }
}
