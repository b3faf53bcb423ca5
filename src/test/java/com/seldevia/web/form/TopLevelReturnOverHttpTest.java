package com.seldevia.web.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A dialog opened from a plain link has no calling screen: its OK saves and returns to no form, and
 * the browser is sent on to the next screen (the form processor's noReturnURL, the main screen).
 */
public class TopLevelReturnOverHttpTest
{
    @Test
    public void okOnDialogOpenedFromLinkSavesAndShowsTheMainScreen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The dialog is opened straight from a URL, so there is no calling form to return to.
        HttpResponse<String> dialog = browser.follow(
            browser.get("/component/newfoldercontainer?objectId=" + WebAppTestServer.objectId("/tuser1")));
        // The time-based name keeps each run's new folder distinct.
        String name = "toplevel-" + System.nanoTime();

        HttpResponse<String> next = browser.submitFields(dialog, "ok", "onOk",
            "newfolder_contents_attribute_object_name_0", name);

        assertEquals(next.body(), 200, next.statusCode());
        // After OK the browser ends on the same path that the main component leads to.
        assertEquals(browser.follow(browser.get("/component/main")).uri().getPath(), next.uri().getPath());
        // The folder exists, so OK saved before moving on.
        assertNotNull(WebAppTestServer.objectId("/tuser1/" + name));
    }
}
