package com.seldevia.webcomponent.library.appintgcontroller;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A desktop application asks the controller to run the XDQL component with a query in its dispatch arguments
 * ("name~value"): the success page lists the values the component returned; an unknown dispatch type is refused
 * with its message. Log-in-as with disconnect: the disconnect page links the login to continue with, which ends on
 * the success page listing the login. Log-in-as without a session asks for the login once and ends on the success page.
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

    @Test
    public void disconnectPageContinuesWithTheLogin() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=loginas"
            + "&dispatchtype=action&disconnect=true&docbase=main"));
        Matcher next = Pattern.compile("<a href=\"([^\"]*)\"><span  class='defaultLabelStyle'>Continue</span>").matcher(page.body());
        assertTrue(page.body(), next.find());
        String body = browser.follow(browser.get(next.group(1).replace("&amp;", "&"))).body();
        assertTrue(body, body.contains("<td class='name'>success</td><td class='value'>true</td>")
            && body.contains("<td class='name'>username</td><td class='value'>tuser1</td>")
            && body.contains("<td class='name'>docbase</td><td class='value'>main</td>"));
    }

    @Test
    public void loginAsWithoutSessionAsksForTheLoginOnce() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> login = browser.follow(browser.get("/component/appintgcontroller?dispatchitem=loginas"
            + "&dispatchtype=action&docbase=main"));
        String body = browser.follow(browser.submit(login, "loginButton", "onLogin",
            "username", "tuser1", "password", "password", "docbase", "main")).body();
        assertTrue(body, body.contains("<td class='name'>success</td><td class='value'>true</td>")
            && body.contains("<td class='name'>username</td><td class='value'>tuser1</td>"));
    }
}
