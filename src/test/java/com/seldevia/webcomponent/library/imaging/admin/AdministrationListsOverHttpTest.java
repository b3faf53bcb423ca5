package com.seldevia.webcomponent.library.imaging.admin;

import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The lists the TaskSpace Administration tree opens (User management › Groups, Roles; Queue management › Work queue
 * policies): each row shows its name (and description), the name a link opening that group or role (its members) or
 * policy (its properties).
 */
public class AdministrationListsOverHttpTest
{
    @Test
    public void groupAndRoleListsOpenTheirStartingGroup() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        // Each row holds the list component, the link clicked, a text shown only on the list, and
        // a member expected on the opened page.
        for (String[] c : new String[][] {{"ts_grouplist", "admingroup", "Administrators", "dmadmin"},
            {"ts_rolelist", "ts_processor", "TaskSpace processor (role)", "tuser1"}})
        {
            HttpResponse<String> list = browser.follow(browser.get("/component/" + c[0]));
            assertTrue(list.body(), list.body().contains(c[2]));
            HttpResponse<String> opened = browser.click(list, c[1]);
            // The member appears as element text, and the list's text is gone, showing the page is
            // the opened item and not the list again.
            assertTrue(opened.body(), opened.body().contains(">" + c[3] + "<") && !opened.body().contains(c[2]));
        }
    }

    @Test
    public void policyListOpensTheStartingPolicy() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        // Clicking the "Standard policy" link should open the policy's properties, which show its
        // type.
        HttpResponse<String> opened = browser.click(browser.follow(browser.get("/component/policylist")), "Standard policy");
        assertTrue(opened.body(), opened.body().contains("Properties") && opened.body().contains("dmc_workqueue_policy"));
    }
}
