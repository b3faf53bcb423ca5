package com.seldevia.web.test.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * /testcasedriver: a request without the redirect marker (and without a client id) is sent through
 * the redirect page back to itself with the marker; with it, the driver serves the action
 * (showTestResult: on to the test result component).
 */
public class TestCaseDriverServletTest
{
    /**
     * Both requests use one client, so the second carries whatever cookies the first set.
     */
    @Test
    public void redirectsOnceThenServesTheAction() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String base = WebAppTestServer.base();

        // No isRedirectingTestCase parameter and no client id yet, so the driver only redirects
        // and does not run the action.
        HttpResponse<String> first = browser.get("/testcasedriver?action=showTestResult");
        assertEquals(302, first.statusCode());
        // The marker is appended after the original query, and the whole absolute URL goes
        // percent-encoded into __dmfUrl.
        String marked = base + "/testcasedriver?action=showTestResult&isRedirectingTestCase=true";
        assertEquals(base + "/wdk/redirect.jsp?__dmfUrl=" + WebAppTestServer.enc(marked), first.headers().firstValue("Location").get());

        HttpResponse<String> second = browser.get(marked);
        assertEquals(302, second.statusCode());
        // With the marker the driver runs the action, and the component URL in __dmfUrl is
        // relative, unlike the driver URL above.
        assertEquals(base + "/wdk/redirect.jsp?__dmfUrl=" + WebAppTestServer.enc("/component/showtestresult"),
            second.headers().firstValue("Location").get());
    }

    /**
     * Playing back a test case class runs it through the driver to the result screen; a class that
     * doesn't exist ends there as the test run's error.
     */
    @Test
    public void playbackOfAMissingTestCaseClassShowsItsErrorOnTheResultScreen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // follow chases every redirect, so the assertions see the last page of the chain.
        HttpResponse<String> result = browser.follow(browser.get("/testcasedriver?action=loadTestCaseClass&testCaseClass=nosuch.RecordedCase"));
        assertTrue(result.uri().toString(), result.uri().getPath().endsWith("/showtestresult.jsp"));
        assertTrue(result.body(), result.body().contains("<td>Error</td>"));
        assertTrue(result.body(), result.body().contains("Failed to load testcase class: nosuch.RecordedCase"));
    }
}
