package com.seldevia.webcomponent.library.notepage;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * A new note page over HTTP: the action is offered only where the collaboration module is entitled;
 * the starting repository lists no module, so it is refused.
 */
public class NotePageOverHttpTest
{
    @Test
    public void newNotePageIsRefusedWithoutTheCollaborationModule() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // /tuser1/Projects must exist for objectId to resolve.
        String folder = WebAppTestServer.objectId("/tuser1/Projects");
        String body = browser.follow(browser.get("/action/newnotepage?objectId=" + folder)).body();
        // The refusal page is shown in place of the note page.
        assertTrue(body, body.contains("Action newnotepage cannot be executed"));
    }
}
