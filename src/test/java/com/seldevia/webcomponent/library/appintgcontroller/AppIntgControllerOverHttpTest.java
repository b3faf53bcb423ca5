package com.seldevia.webcomponent.library.appintgcontroller;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A desktop application asks the controller to run the XDQL component with a query in its dispatch arguments
 * ("name~value"): the success page lists the values the component returned; an unknown dispatch type is refused
 * with its message.
 */
public class AppIntgControllerOverHttpTest
{
    @Test
    public void dispatchedQueryReturnsItsResult() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgxdql"
            + "&dispatchtype=component&dispatchargs="
            + WebAppTestServer.enc("query~select object_name from dm_cabinet where object_name = 'tuser2'")));
        String body = page.body();
        assertTrue(body, body.contains("<td class='name'>success</td><td class='value'>true</td>"));
        assertTrue(body, body.contains("&lt;object_name&gt;tuser2&lt;/object_name&gt;"));

        page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=appintgxdql&dispatchtype=program"));
        assertTrue(page.body(), page.body().contains("The dispatch type must be action, component or page."));
    }
}
