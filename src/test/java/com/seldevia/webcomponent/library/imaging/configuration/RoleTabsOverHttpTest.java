package com.seldevia.webcomponent.library.imaging.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import com.seldevia.webcomponent.library.imaging.queuemanagement.ImagingQueueOverHttpTest;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The designer (dmadmin, role ts_designer) assigns tabs to a role of the application: the role's
 * configuration opens on its tab list (roletablist inside roleconfigcomponent), "Assign tabs" nests
 * the assignment dialog, OK saves the tabs in the role's preset package and the tab list shows
 * them, also when the role's configuration is opened again; the package applies to the role
 * (scope taskspacerole), so a member of the role then sees only the assigned tabs.
 */
public class RoleTabsOverHttpTest
{
    /**
     * Hidden field of the tab selector that carries the assigned tab values, joined by "E*E*" as
     * in "tasksE*E*admin"; "#empty" is what the test sends for no tab.
     */
    private static final String SELECTED = "body_tabsselector_hdnSelectedItems";

    /** Runs in the application: a user of the name (password "password") in a new role "name_role" of TaskSpace. */
    public static final class NewRole extends WebAppTestServer.InSession
    {
        public NewRole()
        {
            super("dmadmin", "dmadmin");
        }

        /**
         * The user, the role and the role's reference to TaskSpace are made in one dmadmin
         * session. A name already in use makes a save fail, so callers pass a fresh name.
         */
        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfUser user = (IDfUser)session.newObject("dm_user");
            user.setUserName(name);
            user.setString("user_password", "password");
            user.save();
            IDfGroup role = (IDfGroup)session.newObject("dm_group");
            role.setGroupName(name + "_role");
            role.setGroupClass("role");
            // Membership is what lets tabs(name) and later logins of the user see the role's tab
            // package.
            role.addUser(name);
            role.save();
            IDfPersistentObject ref = session.newObject("dmc_app_ref");
            // Ties the role to the TaskSpace application object, so that the application's role
            // list opened by openRoleConfig shows it.
            ref.setId("application_id", session.getObjectByQualification("dm_application where object_name = 'TaskSpace'").getObjectId());
            ref.setId("application_obj_id", role.getObjectId());
            ref.setInt("element_kind", 11);
            ref.save();
            return null;
        }
    }

    /** The configuration tree's node Roles shows the role list (in its list container), whose row opens the role's configuration. */
    private static HttpResponse<String> openRoleConfig(WebAppTestServer.Client browser, String role) throws Exception
    {
        HttpResponse<String> tree = browser.follow(browser.get("/component/configbrowser"));
        // The selection value is the tree path of the role list node. The answer must fire
        // onNodeSelected before the list container is fetched directly.
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel",
            "_ROOT:configbrowser:TaskSpace.taskspacerolelist_container:TaskSpace");
        assertTrue(tree.body(), tree.body().contains("fireClientEvent('onNodeSelected','taskspacerolelist_container','TaskSpace')"));
        HttpResponse<String> roles = browser.follow(browser.get("/component/taskspacerolelist_container?type=TaskSpace"));
        return browser.clickElement(roles, WebAppTestServer.Client.link(roles, role));
    }

    private static boolean listsTab(HttpResponse<String> page, String tab)
    {
        // Matches the whole start of a grid row up to the cell's end, so "admin" never matches a
        // longer tab name. A change in the row's style class or cell markup makes this false for
        // every tab.
        return page.body().contains("<tr class='defaultDatagridRowStyle'><td >" + tab + "</td>");
    }

    /** The tab labels of the TaskSpace navigation bar as the user sees it. */
    private static String tabs(String user) throws Exception
    {
        WebAppTestServer.Client member = new WebAppTestServer.Client();
        member.login(user, "password");
        String nav = ImagingTestSupport.openTaskSpace(member).get("navigation").body();
        // Labels are joined in fixed order, each but Configuration with a trailing space. A member
        // with Tasks and Administration thus gives "Tasks Administration ", trailing space
        // included.
        return (nav.contains("<nobr>Tasks</nobr>") ? "Tasks " : "") + (nav.contains("<nobr>Folders</nobr>") ? "Folders " : "")
            + (nav.contains("<nobr>Administration</nobr>") ? "Administration " : "") + (nav.contains("<nobr>Configuration</nobr>") ? "Configuration" : "");
    }

    @Test
    public void assignedTabsAreKeptForTheRoleAndItsMemberSeesThem() throws Exception
    {
        // The nanoTime suffix gives each run a new user and role name, since NewRole cannot save a
        // name that exists.
        String user = "tabsuser" + System.nanoTime();
        WebAppTestServer.inApplication(NewRole.class, user);
        String role = user + "_role";
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> roleConfig = openRoleConfig(browser, role);
        // A new role has no saved assignment, so its tab list shows no admin row yet.
        assertFalse(roleConfig.body(), listsTab(roleConfig, "admin"));
        assertTrue(roleConfig.body(), roleConfig.body().contains("Configuration of role " + role));

        HttpResponse<String> assign = browser.click(roleConfig, "Assign tabs");
        assertTrue(assign.body(), assign.body().contains("<option  title='admin' value='admin'"));

        // OK with no tab assigned: the dialog stays with its message
        HttpResponse<String> none = browser.click(assign, "OK", SELECTED, "#empty");
        assertTrue(none.body(), none.body().contains("Assign at least one tab to the role."));

        // OK is sent again from the page that showed the refusal, so the dialog must still be
        // usable after it.
        roleConfig = browser.click(none, "OK", SELECTED, "tasksE*E*admin");
        assertTrue(roleConfig.body(), listsTab(roleConfig, "tasks") && listsTab(roleConfig, "admin"));
        // config was not in the submitted value, so it must not be listed.
        assertFalse(roleConfig.body(), listsTab(roleConfig, "config"));

        // Opening the role again from the tree shows the tabs come from the saved package, not
        // from the page just answered.
        HttpResponse<String> reopened = openRoleConfig(browser, role);
        assertTrue(reopened.body(), listsTab(reopened, "tasks") && listsTab(reopened, "admin"));

        // the role's member gets the assigned tabs once the preset listener has the package
        String tabs = tabs(user);
        // Up to 50 tries 200 ms apart, about 10 s in all, for the package to reach the member.
        for (int i = 0; i < 50 && !tabs.equals("Tasks Administration "); i++)
        {
            Thread.sleep(200);
            tabs = tabs(user);
        }
        assertTrue(tabs, tabs.equals("Tasks Administration "));
        // tuser1 is not in the role and keeps the default bar, which begins "Tasks Folders".
        assertTrue(tabs("tuser1"), tabs("tuser1").startsWith("Tasks Folders"));
    }

    @Test
    public void roleWithQueueMonitorAndDashboardTabsShowsThem() throws Exception
    {
        String user = "monitoruser" + System.nanoTime();
        WebAppTestServer.inApplication(NewRole.class, user);
        // First line: the work queue category that is subscribed to below. Second line: the queue
        // "mon<user>" and its user, whose name is the link clicked in the monitor.
        WebAppTestServer.inApplication(ImagingQueueOverHttpTest.Queue.class, "Monitored " + user + "\nmon" + user + " " + user);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> assign = browser.click(openRoleConfig(browser, user + "_role"), "Assign tabs");
        assertTrue(assign.body(), assign.body().contains("value='queuemonitor'") && assign.body().contains("value='dashboard'"));
        // Both tabs are submitted, but only queuemonitor is checked in the list.
        assertTrue(listsTab(browser.click(assign, "OK", SELECTED, "queuemonitorE*E*dashboard"), "queuemonitor"));

        // the member subscribed to the queue's category: the Queue monitor tab lists the queue the member manages, whose
        // link opens its inbox
        WebAppTestServer.Client member = null;
        Map<String, HttpResponse<String>> frames = null;
        // Each try logs in a new client, since the tab bar is read at login. If all 50 tries fail,
        // frames has no Queue monitor tab and tab() fails its assertion.
        for (int i = 0; i < 50 && (frames == null || frames.get("navigation") == null
            || !frames.get("navigation").body().contains("<nobr>Queue monitor</nobr>")); i++)
        {
            // The first try does not wait.
            Thread.sleep(i == 0 ? 0 : 200);
            member = new WebAppTestServer.Client();
            member.login(user, "password");
            frames = ImagingTestSupport.openTaskSpace(member);
        }
        // The subscription must come before the monitor is opened, so that the monitor lists the
        // queue.
        member.follow(member.get("/action/subscribe?objectId="
            + WebAppTestServer.objectId("/System/Queue Management/Work Queue Categories/Monitored " + user)));
        HttpResponse<String> monitor = tab(member, frames, "Queue monitor", "queuemonitorcomponent");
        HttpResponse<String> inbox = member.click(monitor, "mon" + user);
        assertTrue(inbox.body(), inbox.body().contains("Tasks of the work queue (mon" + user + ")"));
        HttpResponse<String> dashboard = tab(member, frames, "Dashboard", "dashboardcomponent");
        assertTrue(dashboard.body(), dashboard.body().contains("<h2><span  class='defaultLabelStyle'>Claims overview</span>"));
    }

    /**
     * A role with no saved assignment: Assign tabs starts from the tabs its members see (the application's role
     * configuration), so OK keeps them; the page's handler of the assigned list (onSelectedItemClicked) keeps the
     * designer's role from removing its Configuration tab.
     */
    @Test
    public void assignTabsStartsFromTheTabsTheRolesMembersSee() throws Exception
    {
        String user = "seesuser" + System.nanoTime();
        WebAppTestServer.inApplication(NewRole.class, user);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> assign = browser.click(openRoleConfig(browser, user + "_role"), "Assign tabs");
        // Captures the options of the assigned list up to its first non-option tag. replaceAll
        // then reduces each option to its value and a space, for example "tasks folders admin
        // config ".
        Matcher assigned = Pattern.compile("name='body_tabsselector_lstSelectedItems_0'[^>]*>((<option[^>]*>[^<]*</option>)*)").matcher(assign.body());
        assertTrue(assign.body(), assigned.find() && assigned.group(1).replaceAll("<[^>]*value='([^']*)'[^>]*>[^<]*</option>", "$1 ")
            .equals("tasks folders admin config "));
        assertTrue(assign.body(), assign.body().contains("function onSelectedItemClicked(list)") && assign.body().contains("var configTabs = [];"));
        // For the designer's own role, configTabs lists 'config', which the page's handler keeps
        // in the list; for the new role the array is empty.
        assign = browser.click(openRoleConfig(browser, "ts_designer"), "Assign tabs");
        assertTrue(assign.body(), assign.body().contains("var configTabs = ['config'];"));
    }

    /** The page of the tab's component the work area shows once the navigation bar's tab is chosen. */
    private static HttpResponse<String> tab(WebAppTestServer.Client browser, Map<String, HttpResponse<String>> frames, String tab,
        String component) throws Exception
    {
        HttpResponse<String> nav = browser.click(frames.get("navigation"), tab);
        // The component name goes into the pattern as is, so it must hold no regex characters.
        Matcher page = Pattern.compile("fireClientEvent\\('openItem','(/component/" + component + "[^']*)'").matcher(nav.body());
        assertTrue(nav.body(), page.find());
        // The page writes the event's URL HTML-escaped, so &amp; is turned back into & before the
        // request.
        return browser.follow(browser.get(page.group(1).replace("&amp;", "&")));
    }
}
