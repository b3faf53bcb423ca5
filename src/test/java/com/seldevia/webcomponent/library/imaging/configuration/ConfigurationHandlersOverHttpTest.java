/*
 * Checks, over HTTP as dmadmin in TaskSpace, that the configuration lists wire row selection to
 * the right page handler and that the Roles list removes a checked role. The first test loads each
 * list component by name and looks for its handler as a quoted script argument. It then raises the
 * tab list's onSelectTab with a tab name and expects that tab's configuration container. The
 * second makes a role through RoleTabsOverHttpTest.NewRole, posts the list's remove action with
 * the role's selection, confirms with Yes, and checks that the role is gone while a starting role
 * remains. Both reach the lists through ConfigurationListsOverHttpTest.openNode.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.acl.AclAdminOverHttpTest;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The TaskSpace configuration lists: a row chosen (the grid's select event, whose page handler gets the row's
 * name or id) raises the list's handler; the tab list's opens the tab's configuration (in its container).
 */
public class ConfigurationHandlersOverHttpTest
{
    @Test
    public void chosenRowRaisesTheListsHandler() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(admin);
        // Each pair is a list component and the handler its rows must raise; importerlistcomponent
        // shares onSelectDashboard with the dashboard list.
        String[][] lists = {{"taskspaceprocesslist", "onSelectProcess"}, {"taskspacedashboardlist", "onSelectDashboard"},
            {"taskspace_componentslist", "onSelectComponent"}, {"importerlistcomponent", "onSelectDashboard"},
            {"taskspacetablist", "onSelectTab"}};
        // Declared outside the loop so that the last list loaded, the tab list, is the one used
        // below for the select listener check and the raised event.
        HttpResponse<String> list = null;
        for (String[] screen : lists)
        {
            list = admin.follow(admin.get("/component/" + screen[0] + "?type=TaskSpace"));
            // The handler name followed by a quote, comma, space and opening quote matches it as
            // an argument in the page's script, not as any other text.
            assertTrue(list.body(), list.body().contains("\"" + screen[1] + "\", \""));
        }
        assertTrue(list.body(), list.body().contains("addEventListener('select',selectListRow);"));
        // Checks another page: the New action dialog wires its sort-by-scope check box to
        // onSortByScopeClicked.
        HttpResponse<String> dialog = admin.click(ConfigurationListsOverHttpTest.openNode(admin, "Actions"), "New action");
        assertTrue(dialog.body(), dialog.body().contains("\"body_chkSortByScope_0\",\"AddActionContainer_body_0\",\"onSortByScopeClicked\""));
        // The element and container ids are the ones the tab list draws; object_name=folders names
        // the starting tab whose configuration should open.
        HttpResponse<String> tab = admin.raise(list, "TaskSpaceTabList_datagrid_0", "TaskSpaceTabList_0", "onSelectTab", "object_name=folders");
        assertTrue(tab.body(), tab.body().contains("class='edittabcontainer'") && tab.body().contains("value='Folders'"));
    }

    /** The Roles list: a role's row checked, Remove (tsremoveitem: the list's onremoveitem), Yes removes the role. */
    @Test
    public void checkedRoleIsRemovedFromTheApplication() throws Exception
    {
        String user = ImagingTestSupport.unique("goneuser");
        // The role is made in a server-side session; its name is the user name plus _role, as the
        // next line builds it.
        WebAppTestServer.inApplication(RoleTabsOverHttpTest.NewRole.class, user);
        String role = user + "_role";
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(admin);
        HttpResponse<String> roles = ConfigurationListsOverHttpTest.openNode(admin, "Roles");
        assertTrue(roles.body(), roles.body().contains(">" + role + "<"));
        // Posts the multiselect's onaction directly, as the Remove button would. The handler
        // arguments name the tsremoveitem action and the row's selection value, which is read from
        // the list's markup.
        HttpResponse<String> prompt = admin.submitIncluded(roles, "body_multiselect_0", "TaskSpaceListViewContainer_body_0", "onaction",
            "__dmfHandlerArgs", "action=tsremoveitem&selection=" + AclAdminOverHttpTest.selection(roles.body(), role));
        admin.click(prompt, "Yes");
        roles = ConfigurationListsOverHttpTest.openNode(admin, "Roles");
        assertFalse(roles.body(), roles.body().contains(">" + role + "<"));
        // ts_designer is a role from the starting data; finding it shows that the list still
        // renders after the removal.
        assertTrue(roles.body(), roles.body().contains(">ts_designer<"));
    }
}
