package com.seldevia.webcomponent.library.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Rooms, discussions, note pages, calendars and data tables are reached through their actions, whose
 * preconditions check the collaboration licence: the starting data grants none, so each is refused and no
 * room is made.
 */
public class CollaborationActionsOverHttpTest
{
    @Test
    public void collaborationActionsAreRefusedWithoutTheLicence() throws Exception
    {
        String folder = WebAppTestServer.objectId("/tuser1");
        String document = WebAppTestServer.objectId("/tuser1/Welcome");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Each pair is an action and its objectId, and showtopic carries its topicStatus appended
        // to the id.
        String[][] actions = {{"newroom", folder}, {"governfolder", folder}, {"ungovernfolder", folder},
            {"newnotepage", folder}, {"newcalendar", folder}, {"newtable", folder}, {"showtopic", document + "&topicStatus=3"}};
        for (String[] action : actions)
        {
            HttpResponse<String> page = browser.follow(browser.get("/action/" + action[0] + "?objectId=" + action[1]));
            assertTrue(action[0] + ": " + page.body(), page.body().contains("Action " + action[0] + " cannot be executed"));
        }
        // File › New › Room... of the menu bar on the list's folder
        HttpResponse<String> list = browser.follow(browser.get("/component/objectlist?folderId=" + folder));
        // Raises the list's onaction event for newroom, as the menu bar does on the folder.
        browser.raise(list, "DocList_multi_0", "DocList_0", "onaction", "action=newroom");
        // The refusal is shown by the messages component, not in the raised response.
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains("This action is no longer valid for the selected object."));
        // This counts every dmc_room in the repository, so a room made anywhere fails the test.
        assertEquals("[]", WorkflowTestData.rows("select r_object_id from dmc_room", "r_object_id").toString());
    }
}
