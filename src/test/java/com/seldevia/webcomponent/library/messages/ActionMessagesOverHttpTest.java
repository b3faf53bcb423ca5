package com.seldevia.webcomponent.library.messages;

import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The messages an action's code sets show on the action dispatcher's page and in the messages
 * component: starting a workflow of an installed process that the user may only read is refused
 * with LaunchStartWorkflow's message.
 */
public class ActionMessagesOverHttpTest
{
    /** Runs in the application: an installed process of dmadmin (default ACL: the others may read it); returns its id. */
    public static final class InstalledProcess extends WebAppTestServer.InSession
    {
        /**
         * The process belongs to dmadmin, so tuser1 is not its owner.
         */
        public InstalledProcess()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject process = (IDfSysObject)session.newObject("dm_process");
            process.setObjectName(name);
            process.setInt("r_definition_state", 2);
            // The process needs a folder before save; /System is used here.
            process.link("/System");
            process.save();
            // Returns the id as a string; the caller casts it to String.
            return process.getObjectId().getId();
        }
    }

    @Test
    public void refusedActionShowsItsMessage() throws Exception
    {
        // The name is unique per run so earlier processes do not collide.
        String processId = (String)WebAppTestServer.inApplication(InstalledProcess.class, "process-" + System.nanoTime());
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");

        // tuser1 may only read the process, so the dispatcher refuses the start and shows the
        // message.
        HttpResponse<String> dispatcher = browser.follow(
            browser.get("/action/startworkflow?objectId=" + processId + "&startworkflowId=startworkflow"));
        String message = "You do not have relate permission on the process.";
        assertTrue(dispatcher.body(), dispatcher.body().contains(message));

        // The message is still shown when the messages component is opened afterwards.
        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains(message));
    }
}
