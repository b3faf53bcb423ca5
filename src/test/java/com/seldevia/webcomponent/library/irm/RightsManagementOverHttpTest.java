package com.seldevia.webcomponent.library.irm;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Granting rights-management permissions to an accessor asks the rights server for its watermarks; there is no
 * rights server, and the messages say so.
 */
public class RightsManagementOverHttpTest
{
    @Test
    public void accessorScreenSaysTheRightsServerCannotBeReached() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> accessor = browser.follow(browser.get(
            "/component/irmaccessor?accessorName=tuser1&irmserver=0000000000000000"));
        assertTrue(accessor.body(), accessor.body().contains("No watermark"));
        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains("The rights management server could not be reached."));
        assertTrue(messages.body(), messages.body().contains("No rights management server is available"));
    }
}
