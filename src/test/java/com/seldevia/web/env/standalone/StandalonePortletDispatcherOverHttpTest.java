package com.seldevia.web.env.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The standalone portlet container: /servlet/StandalonePortletDispatcher/&lt;component id&gt; in the client
 * environment "standaloneportal" shows the portal page componenttest with the component as its portlet,
 * whose form posts back to the portal page and goes on to its next screen there (the login to the main
 * screen); its Edit mode shows the component's preferences; a page id that is neither a portal page nor a
 * component fails.
 */
public class StandalonePortletDispatcherOverHttpTest
{
    @Test
    public void componentIsShownAsPortletOfTheTestPageAndItsFormGoesOn() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> page = browser.get("/servlet/StandalonePortletDispatcher/main?clientenv=standaloneportal");
        // The body is the failure message, so a failing status shows the page that came back.
        assertEquals(page.body(), 200, page.statusCode());
        assertTrue(page.body(), page.body().contains("<title>componenttest</title>"));
        // The portlet is shown under the id main$componenttest1, with the component name before
        // it.
        assertTrue(page.body(), page.body().contains("main(main$componenttest1)"));
        // The portlet's form posts back to the dispatcher with its portlet id and urlType=action,
        // so the next screen is drawn inside the portal page.
        assertTrue(page.body(), page.body().contains(
            "action='/servlet/StandalonePortletDispatcher/main?portletId=main$componenttest1&urlType=action"));

        // the portlet's login form (its element names carry the portlet's form name) posted in the portlet
        Matcher login = Pattern.compile("<form name='(Login_[^']*)'").matcher(page.body());
        // The element names are built from this form name, so the login cannot be posted without
        // it.
        assertTrue(page.body(), login.find());
        String form = login.group(1);
        HttpResponse<String> main = browser.clickElement(page, form + "_loginButton_0", form + "_username_0", "tuser1",
            form + "_password_0", "password", form + "_docbase_0", "main");
        // After the login the main screen is still drawn inside the same portlet.
        assertTrue(main.body(), main.body().contains("main(main$componenttest1)"));
        assertTrue(main.body(), main.body().contains("Welcome, tuser1. You are connected to repository main."));
        // the portlet's Edit mode shows the preferences of the component it views
        HttpResponse<String> edit = browser.get(
            "/servlet/StandalonePortletDispatcher/main?portletId=main$componenttest1&urlType=render&portletMode=edit");
        assertTrue(edit.body(), edit.body().contains("<title>Component Preferences</title>"));

        // This id is neither a portal page nor a component, so the request fails with a 500 whose
        // message is HTML-escaped.
        HttpResponse<String> unknown = browser.get("/servlet/StandalonePortletDispatcher/nosuchpage");
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body(), unknown.body().contains("the component named &apos;nosuchpage&apos; doesn&apos;t exist"));
    }
}
