package com.seldevia.web.env.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The standalone portlet container: /servlet/StandalonePortletDispatcher/&lt;component id&gt; in the client
 * environment "standaloneportal" shows the portal page componenttest with the component as its portlet,
 * whose form posts back to the portal page; a page id that is neither a portal page nor a component fails.
 */
public class StandalonePortletDispatcherOverHttpTest
{
    @Test
    public void componentIsShownAsPortletOfTheTestPage() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> page = browser.get("/servlet/StandalonePortletDispatcher/main?clientenv=standaloneportal");
        assertEquals(page.body(), 200, page.statusCode());
        assertTrue(page.body(), page.body().contains("<title>componenttest</title>"));
        assertTrue(page.body(), page.body().contains("main(main$componenttest1)"));
        assertTrue(page.body(), page.body().contains(
            "action='/servlet/StandalonePortletDispatcher/main?portletId=main$componenttest1&urlType=action"));

        HttpResponse<String> unknown = browser.get("/servlet/StandalonePortletDispatcher/nosuchpage");
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body(), unknown.body().contains("the component named &apos;nosuchpage&apos; doesn&apos;t exist"));
    }
}
