package com.seldevia.webcomponent.library.imaging.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The designer (dmadmin, role ts_designer) assigns tabs to the role ts_processor: the role's
 * configuration opens on its tab list (roletablist inside roleconfigcomponent), "Assign tabs" nests
 * the assignment dialog, OK saves the tabs in the role's preset package and the tab list shows
 * them, also when the role's configuration is opened again.
 */
public class RoleTabsOverHttpTest
{
    private static final String SELECTED = "body_tabsselector_hdnSelectedItems";

    /** The configuration tree's node Roles shows the role list, whose row opens the role's configuration. */
    private static HttpResponse<String> openRoleConfig(WebAppTestServer.Client browser) throws Exception
    {
        HttpResponse<String> tree = browser.follow(browser.get("/component/configbrowser"));
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel",
            "_ROOT:configbrowser:TaskSpace.taskspacerolelist:TaskSpace");
        assertTrue(tree.body(), tree.body().contains("fireClientEvent('onNodeSelected','taskspacerolelist','TaskSpace')"));
        HttpResponse<String> roles = browser.follow(browser.get("/component/taskspacerolelist?type=TaskSpace"));
        return browser.clickElement(roles, WebAppTestServer.Client.link(roles, "ts_processor"));
    }

    private static boolean listsTab(HttpResponse<String> page, String tab)
    {
        return page.body().contains("<tr class='defaultDatagridRowStyle'><td >" + tab + "</td>");
    }

    @Test
    public void assignedTabsAreKeptForTheRole() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> roleConfig = openRoleConfig(browser);
        assertFalse(roleConfig.body(), listsTab(roleConfig, "admin"));
        assertTrue(roleConfig.body(), roleConfig.body().contains("Configuration of role ts_processor"));

        HttpResponse<String> assign = browser.click(roleConfig, "Assign tabs");
        assertTrue(assign.body(), assign.body().contains("<option  title='admin' value='admin'"));

        // OK with no tab assigned: the dialog stays with its message
        HttpResponse<String> none = browser.click(assign, "OK", SELECTED, "#empty");
        assertTrue(none.body(), none.body().contains("Assign at least one tab to the role."));

        roleConfig = browser.click(none, "OK", SELECTED, "foldersE*E*admin");
        assertTrue(roleConfig.body(), listsTab(roleConfig, "folders") && listsTab(roleConfig, "admin"));
        assertFalse(roleConfig.body(), listsTab(roleConfig, "config"));

        HttpResponse<String> reopened = openRoleConfig(browser);
        assertTrue(reopened.body(), listsTab(reopened, "folders") && listsTab(reopened, "admin"));
    }
}
