package com.seldevia.webcomponent.library.imaging.actions;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * TaskSpace's document view (taskspaceview) opens only objects the user may read (TaskSpacePermissionPrecondition):
 * a folder tuser1 may only browse is refused, his own document opens.
 */
public class TaskSpaceViewPermissionOverHttpTest
{
    @Test
    public void browseOnlyObjectIsRefused() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // TaskSpace is opened first so the later action requests run inside its application.
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String doc = WebAppTestServer.newDocument("Viewed " + System.nanoTime(), "crtext", "text");

        // tuser1 may only browse /System/Workflow, not read it, so the view is refused with the
        // action's error text.
        String refused = browser.follow(browser.get("/action/taskspaceview?objectId=" + WebAppTestServer.objectId("/System/Workflow"))).body();
        assertTrue(refused, refused.contains("Action taskspaceview cannot be executed"));
        String view = browser.follow(browser.get("/action/taskspaceview?objectId=" + doc)).body();
        assertTrue(view, view.contains("<title>Document View</title>"));
    }
}
