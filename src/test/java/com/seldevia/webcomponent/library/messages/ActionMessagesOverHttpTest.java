package com.seldevia.webcomponent.library.messages;

import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.function.Function;

import org.junit.Test;

/**
 * The messages an action's code sets show on the action dispatcher's page and in the messages
 * component: starting a workflow of an installed process that the user may only read is refused
 * with LaunchStartWorkflow's message.
 */
public class ActionMessagesOverHttpTest
{
    /** Runs in the application: an installed process of dmadmin (default ACL: the others may read it); returns its id. */
    public static final class InstalledProcess implements Function<String, Object>
    {
        public Object apply(String name)
        {
            try
            {
                IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
                manager.setIdentity("main", new DfLoginInfo("dmadmin", "dmadmin"));
                IDfSession session = manager.getSession("main");
                try
                {
                    IDfSysObject process = (IDfSysObject)session.newObject("dm_process");
                    process.setObjectName(name);
                    process.setInt("r_definition_state", 2);
                    process.link("/System");
                    process.save();
                    return process.getObjectId().getId();
                }
                finally
                {
                    manager.release(session);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void refusedActionShowsItsMessage() throws Exception
    {
        String processId = (String)WebAppTestServer.inApplication(InstalledProcess.class, "process-" + System.nanoTime());
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");

        HttpResponse<String> dispatcher = browser.follow(
            browser.get("/action/startworkflow?objectId=" + processId + "&startworkflowId=startworkflow"));
        String message = "You do not have relate permission on the process.";
        assertTrue(dispatcher.body(), dispatcher.body().contains(message));

        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains(message));
    }
}
