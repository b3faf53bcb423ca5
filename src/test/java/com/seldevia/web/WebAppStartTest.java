package com.seldevia.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The start of the application as a browser meets it: the main screen asks for the login first, a
 * wrong password shows the login screen's error, the right one lands on the main screen.
 */
public class WebAppStartTest
{
    @Test
    public void mainScreenAfterLogin() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = browser.follow(browser.get("/component/main"));
        assertEquals(200, page.statusCode());
        assertTrue(page.uri().getPath(), page.uri().getPath().endsWith("/wdk/system/login/login.jsp"));
        assertTrue(page.body().contains("name='Login_password_0'"));
        assertTrue(page.body(), page.body().contains("value='main' selected>"));

        page = browser.submit(page, "loginButton", "onLogin",
            "username", "tuser1", "password", "wrong", "docbase", "main");
        assertTrue(page.body(), page.body().contains("Authentication failed for user tuser1 with repository main"));
        assertTrue(page.body().contains("name='Login_password_0'"));

        page = browser.submit(page, "loginButton", "onLogin",
            "username", "tuser1", "password", "password", "docbase", "main");
        assertTrue(page.uri().getPath(), page.uri().getPath().endsWith("/webtop/main/main.jsp"));
        assertTrue(page.body(), page.body().contains("Welcome, tuser1. You are connected to repository main."));
    }

    /** The application root (new window, return page without a caller) leads to the main screen's login. */
    @Test
    public void rootLeadsToLogin() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = browser.follow(browser.get("/"));
        assertTrue(page.uri().getPath(), page.uri().getPath().endsWith("/wdk/system/login/login.jsp"));
        assertTrue(page.body().contains("name='Login_password_0'"));
    }
}
