package com.seldevia.web.test.servlet;

import static org.junit.Assert.assertEquals;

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
    @Test
    public void redirectsOnceThenServesTheAction() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String base = WebAppTestServer.base();

        HttpResponse<String> first = browser.get("/testcasedriver?action=showTestResult");
        assertEquals(302, first.statusCode());
        String marked = base + "/testcasedriver?action=showTestResult&isRedirectingTestCase=true";
        assertEquals(base + "/wdk/redirect.jsp?__dmfUrl=" + WebAppTestServer.enc(marked), first.headers().firstValue("Location").get());

        HttpResponse<String> second = browser.get(marked);
        assertEquals(302, second.statusCode());
        assertEquals(base + "/wdk/redirect.jsp?__dmfUrl=" + WebAppTestServer.enc("/component/showtestresult"),
            second.headers().firstValue("Location").get());
    }
}
