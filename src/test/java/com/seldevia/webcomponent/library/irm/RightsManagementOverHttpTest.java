/*
 * Drives the web application over HTTP as dmadmin through a WebAppTestServer.Client, whose get,
 * follow, click and clickElement calls each return the page reached as an HttpResponse. Each
 * action on a rights-management screen is followed by a separate request for the messages screen,
 * where the refusal is checked. The second test also works on the repository. Through
 * WorkflowTestData.rows it checks by DQL that a refused save left no object behind. Through the
 * nested Server task, run in the application, it creates a server object so that the server's row
 * can be opened.
 */
package com.seldevia.webcomponent.library.irm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Granting rights-management permissions to an accessor asks the rights server for its watermarks; there is no
 * rights server, and the messages say so. So do the server and profile screens of Administration › Rights
 * management: a new server's account, a server's row, a new profile's save.
 */
public class RightsManagementOverHttpTest
{
    @Test
    public void accessorScreenSaysTheRightsServerCannotBeReached() throws Exception
    {
        // Each test builds its own client and logs in before it requests any screen.
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // Opening the accessor screen for tuser1 makes it ask the rights server for watermarks,
        // and with no server reachable the page must still render, showing No watermark.
        HttpResponse<String> accessor = browser.follow(browser.get(
            "/component/irmaccessor?accessorName=tuser1&irmserver=0000000000000000"));
        // The page body is the assertion message, so a failure prints the whole page.
        assertTrue(accessor.body(), accessor.body().contains("No watermark"));
        // The refusal is not on the accessor page itself. It is read from the messages screen,
        // which must carry both the general refusal and the no-server text.
        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains("The rights management server could not be reached."));
        assertTrue(messages.body(), messages.body().contains("No rights management server is available"));
    }

    /**
     * The same refusal text that the first test checks as a literal, shared by every check in the
     * second test.
     */
    private static final String REFUSAL = "The rights management server could not be reached.";

    /**
     * Each call is a new request for the messages screen. The assertions below call it twice, once
     * for the check and once for the failure message.
     */
    private static String messages(WebAppTestServer.Client browser) throws Exception
    {
        return browser.follow(browser.get("/component/messages")).body();
    }

    @Test
    public void serverAndProfileScreensSayTheRightsServerCannotBeReached() throws Exception
    {
        // The nanoTime suffix gives a name no earlier run used, so the DQL checks by name can only
        // find objects this run made.
        String name = "rights " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // The server list is reached through the management screen's IRM servers link rather than
        // by its own address.
        HttpResponse<String> servers = browser.click(browser.follow(browser.get("/component/irmmanagement")), "IRM servers");
        HttpResponse<String> info = browser.click(servers, "New rights management server");
        // The OK button is clicked together with pairs of field name and value: the new server's
        // name and the service user's password.
        info = browser.clickElement(info, "AdminPropertyContainer_ok_0",
            "irmserverinfo_contents_irmserverinfo_contents_servername_value_0_0", name, "irmserverinfo_contents_serviceuserpwd_0", "secret");
        // The save is refused, so the answer is still the server info screen, recognised by its
        // title text.
        assertTrue(info.body(), info.body().contains("Rights Server<"));
        assertTrue(messages(browser), messages(browser).contains(REFUSAL));
        // An empty list shows that the refused save created no irm_server object of that name.
        assertEquals("[]", WorkflowTestData.rows("select object_name from irm_server where object_name = '" + name + "'",
            "object_name").toString());

        // a server object the repository has: its row opens its info, which asks the rights server for its account
        WebAppTestServer.inApplication(Server.class, name);
        // The list is loaded again so that it holds the row just created.
        servers = browser.click(browser.follow(browser.get("/component/irmmanagement")), "IRM servers");
        // The element clicked is taken from the list page's link for the name. Only the messages
        // that follow are checked, not the page returned.
        browser.clickElement(servers, WebAppTestServer.Client.link(servers, name));
        assertTrue(messages(browser), messages(browser).contains(REFUSAL));

        // The profile screens follow the same path as the server screens: open from management,
        // create, save, then check the refusal and that nothing was stored.
        HttpResponse<String> profiles = browser.click(browser.follow(browser.get("/component/irmmanagement")), "IRM profiles");
        info = browser.click(profiles, "New rights management profile");
        info = browser.clickElement(info, "AdminPropertyContainer_ok_0",
            "irmprofileinfo_contents_irmprofileinfo_contents_profilename_value_0_0", name);
        assertTrue(info.body(), info.body().contains("Rights Profile<"));
        assertTrue(messages(browser), messages(browser).contains(REFUSAL));
        // An empty list here shows that the refused profile save created no irm_profile object.
        assertEquals("[]", WorkflowTestData.rows("select object_name from irm_profile where object_name = '" + name + "'",
            "object_name").toString());
    }

    /** Makes (as dmadmin) a rights management server object of the given name in /System. */
    public static final class Server extends WebAppTestServer.InSession
    {
        /**
         * The credentials go to InSession, which gives run a session as dmadmin.
         */
        public Server()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            // The object is created, named, filed in /System and saved in that order. run returns
            // null because the caller ignores its result.
            IDfSysObject server = (IDfSysObject)session.newObject("irm_server");
            server.setObjectName(name);
            server.link("/System");
            server.save();
            return null;
        }
    }
}
