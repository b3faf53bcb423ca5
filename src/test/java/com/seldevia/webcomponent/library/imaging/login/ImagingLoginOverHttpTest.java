/*
 * Drives the application's own login component over HTTP. A client already logged in to the web
 * application opens imgmgrlogin for the application and submits it with a user name, and the
 * answer is either the application's frameset or the login again with a message. The last test
 * puts another client's login to another application between loading and submitting the form.
 */
package com.seldevia.webcomponent.library.imaging.login;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The login of the TaskSpace application (imgmgrlogin): a user of one of its roles logs in and
 * reaches the application's frameset; a user without a role stays with the message, also when
 * he opens the application directly; another user's login page for another application leaves
 * the login alone.
 */
public class ImagingLoginOverHttpTest
{
    /**
     * user is only the name typed into the application's form. The client itself is always first
     * logged in to the web application as tuser1.
     */
    private static HttpResponse<String> logIn(WebAppTestServer.Client browser, String user) throws Exception
    {
        browser.login("tuser1", "password");
        HttpResponse<String> login = browser.follow(browser.get("/component/imgmgrlogin?appname=TaskSpace"));
        // The form must offer the repository main, which the submit then picks.
        assertTrue(login.body(), login.body().contains("<option  value='main'"));
        return browser.submit(login, "loginButton", "onLogin", "username", user, "password", "password", "docbase", "main");
    }

    @Test
    public void userOfARoleReachesTheApplication() throws Exception
    {
        HttpResponse<String> app = logIn(new WebAppTestServer.Client(), "tuser1");
        assertTrue(app.body(), app.body().contains("<frame name='navigation'") && app.body().contains("<title>TaskSpace</title>"));
    }

    @Test
    public void userWithoutARoleStaysWithTheMessage() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> refused = logIn(browser, "tuser2");
        // tuser2 has no role in the application, so the login answers with the message instead of
        // the frameset.
        assertTrue(refused.body(), refused.body().contains("You have no role in this application."));

        // Opening the main page directly after that still answers with the login component
        // (ImgMgrLogin_0) and its message.
        HttpResponse<String> direct = browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        assertTrue(direct.body(), direct.body().contains("ImgMgrLogin_0") && direct.body().contains("You have no role in this application."));
    }

    @Test
    public void anotherUsersLoginToAnotherApplicationLeavesTheLoginAlone() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> login = browser.follow(browser.get("/component/imgmgrlogin?appname=TaskSpace"));
        WebAppTestServer.Client other = new WebAppTestServer.Client();
        other.login("tuser3", "password");
        // A second client, logged in as another user, loads the login page for Archive between
        // this form being loaded and being submitted.
        other.follow(other.get("/component/imgmgrlogin?appname=Archive"));

        HttpResponse<String> app = browser.submit(login, "loginButton", "onLogin", "username", "tuser1", "password", "password", "docbase", "main");
        // The form still logs tuser1 in to the application it was loaded for.
        assertTrue(app.body(), app.body().contains("<frame name='navigation'") && app.body().contains("<title>TaskSpace</title>"));
    }
}
