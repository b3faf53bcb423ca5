package com.seldevia.webcomponent.library.newwindow;

import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/** New window over HTTP: the page opens the application root in a window of its own and returns to the main screen. */
public class NewWindowOverHttpTest
{
    @Test
    public void opensTheApplicationAndReturns() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/newwindow"));
        String body = page.body();
        // The handler must be registered, and the event fired with the root '/', target _blank and
        // the window features.
        assertTrue(body, body.contains("registerClientEventHandler(null, \"newWindow\""));
        assertTrue(body, body.contains("fireClientEvent('newWindow','/','_blank','scrollbars=1,resizable=1')"));
        // Return leads back to the main screen, which greets the logged-in user.
        String back = browser.click(page, "Return").body();
        assertTrue(back, back.contains("Welcome, tuser1."));
    }
}
