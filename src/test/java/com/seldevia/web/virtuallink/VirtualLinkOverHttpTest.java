/*
 * Requests repository paths from the test server as plain URLs and checks how virtual links
 * answer: content with credentials in the query, 401 for a wrong password, a redirect through the
 * connect component to the login screen when none are given, and 404 for paths that name no
 * document. Tests mostly use fresh Client instances; the last ones reuse a client to show that a
 * login stays with it across requests. Expected content is read with WebAppTestServer.content, so
 * the tests do not fix the document text.
 */
package com.seldevia.web.virtuallink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Virtual links: a repository path as URL (a 404 of the container, handed to the virtual link servlet
 * behind VirtualLinkFilter) answers with the document's content; a wrong password with 401.
 */
public class VirtualLinkOverHttpTest
{
    @Test
    public void virtualLinkResolvesToTheDocumentContent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // The password goes in the DM_ENCR_TEXT= form with its '=' already percent-encoded: the
        // Base64 of the plain password, passed through WebAppTestServer.enc before it is placed in
        // the query.
        String password = "DM_ENCR_TEXT%3D" + WebAppTestServer.enc(java.util.Base64.getEncoder().encodeToString("password".getBytes("UTF-8")));

        // docbase, username and password in the query let the link log in without any screen.
        HttpResponse<String> content = browser.get("/tuser1/Welcome?docbase=main&username=tuser1&password=" + password);
        assertEquals(200, content.statusCode());
        // The answer carries the document's own content type, not an HTML page.
        assertEquals("text/plain", content.headers().firstValue("Content-Type").get());
        assertEquals(WebAppTestServer.content("/tuser1/Welcome"), content.body());

        HttpResponse<String> refused = browser.get("/tuser1/Welcome?docbase=main&username=tuser1&password=wrong");
        assertEquals(401, refused.statusCode());
        // The refusal is a page of its own, not an empty body.
        assertTrue(refused.body(), refused.body().contains("401 Unauthorized"));

        // without credentials the browser is sent to the connect component of this application
        HttpResponse<String> connect = new WebAppTestServer.Client().get("/tuser1/Welcome");
        assertEquals(302, connect.statusCode());
        assertTrue(connect.headers().firstValue("Location").get(),
            connect.headers().firstValue("Location").get().matches("(https?://[^/]+)?/component/virtuallinkconnect.*"));
    }

    /**
     * Without credentials the link goes through the connect component to the login screen and, once
     * logged in, back to the document (also one whose name has a space); a logged-in user's link to nothing, or to a folder, gets the
     * 404 page.
     */
    @Test
    public void virtualLinkLogsInAndComesBackToTheDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // follow walks the redirects and ends on the login form, which submit then fills in.
        HttpResponse<String> login = browser.follow(browser.get("/tuser1/Welcome"));
        // After the login the client is sent back to the document it first asked for, whose
        // content is the response.
        HttpResponse<String> content = browser.submit(login, "loginButton", "onLogin",
            "username", "tuser1", "password", "password", "docbase", "main");
        assertEquals(200, content.statusCode());
        assertEquals(WebAppTestServer.content("/tuser1/Welcome"), content.body());
        // the connect screen's redirect ends its page: no page follows the 302
        HttpResponse<String> redirect = browser.get("/component/virtuallinkconnect?redirectUrl=/servlet/virtuallink"
            + "&virtualLinkPath=" + WebAppTestServer.enc("/main:/tuser1/Welcome"));
        assertEquals(302, redirect.statusCode());
        // The 302 comes with an empty body, so no page is rendered after the redirect.
        assertEquals("", redirect.body());

        // a name with a space: through the login and back, and again when logged in
        WebAppTestServer.Client other = new WebAppTestServer.Client();
        // %20 in the URL has to reach the repository as a space in the name.
        login = other.follow(other.get("/tuser1/Projects/Chapter%201"));
        content = other.submit(login, "loginButton", "onLogin",
            "username", "tuser1", "password", "password", "docbase", "main");
        assertEquals(200, content.statusCode());
        assertEquals(WebAppTestServer.content("/tuser1/Projects/Chapter 1"), content.body());
        // Logged in now, the same link answers with the content directly.
        content = other.follow(other.get("/tuser1/Projects/Chapter%201"));
        assertEquals(200, content.statusCode());
        assertEquals(WebAppTestServer.content("/tuser1/Projects/Chapter 1"), content.body());

        // A missing document and a folder both end in the 404 page.
        for (String path : new String[] {"/tuser1/NoSuchDocument", "/tuser1"})
        {
            HttpResponse<String> missing = browser.follow(browser.get(path));
            assertEquals(path, 404, missing.statusCode());
            assertTrue(missing.body(), missing.body().contains("404"));
        }
    }

    /** A password with a percent sign is taken as sent: a wrong one answers 401, not a failed request. */
    @Test
    public void virtualLinkPasswordWithAPercentSignIsNotDecodedAgain() throws Exception
    {
        // %25 decodes once to '%', giving "50%off"; a second decoding would meet "%of", which is
        // no valid escape, and fail the request instead of checking the password.
        HttpResponse<String> refused = new WebAppTestServer.Client().get("/tuser1/Welcome?docbase=main&username=tuser1&password=50%25off");
        assertEquals(401, refused.statusCode());
        assertTrue(refused.body(), refused.body().contains("401 Unauthorized"));
    }

    /** A link into a folder whose name has a dot is not cut at that dot to the document before it. */
    @Test
    public void virtualLinkIntoAMissingFolderWithADotAnswers404() throws Exception
    {
        // No folder Welcome.d exists, so the path must not fall back to the Welcome document
        // before the dot.
        HttpResponse<String> missing = new WebAppTestServer.Client().get("/tuser1/Welcome.d/notes?docbase=main&username=tuser1&password=password");
        assertEquals(404, missing.statusCode());
    }

    /** A link with a wrong password leaves the login of an earlier link in place. */
    @Test
    public void virtualLinkWithAWrongPasswordKeepsTheEarlierLogin() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // This first link logs the client in.
        assertEquals(200, browser.get("/tuser1/Welcome?docbase=main&username=tuser1&password=password").statusCode());
        assertEquals(401, browser.get("/tuser1/Welcome?docbase=main&username=tuser1&password=wrong").statusCode());
        // No username or password here: 200 only if the earlier login outlived the refused one.
        HttpResponse<String> content = browser.get("/tuser1/Welcome?docbase=main");
        assertEquals(200, content.statusCode());
        assertEquals(WebAppTestServer.content("/tuser1/Welcome"), content.body());
    }

    /** Asked directly (not as the 404 page of another path), either handler answers with its 404 page. */
    @Test
    public void handlerOutsideAnErrorDispatchAnswers404() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Asked directly, neither servlet has another path to resolve, so both answer 404.
        for (String path : new String[] {"/servlet/VirtualLink404Handler", "/servlet/virtuallink"})
        {
            HttpResponse<String> page = browser.get(path + "?docbase=main");
            assertEquals(path, 404, page.statusCode());
            assertTrue(page.body(), page.body().contains("404 Not found"));
        }
    }
}
