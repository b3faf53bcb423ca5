package com.seldevia.webcomponent.library.imaging.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The designer's (dmadmin) Configuration tab: the configuration tree's nodes open their lists (in
 * the list containers), whose add buttons add installed processes, forms (components), types,
 * dashboards, selectors and importers to the application, which the list then shows; a row's name
 * opens the item's screen. New tab makes a tab through its type's configuration form, which the tab's
 * row opens again; New action configures an action of the application's action definitions, which New
 * action menu puts in a menu; New role makes a role through the add role wizard's tabs, with the mappings added there.
 */
public class ConfigurationListsOverHttpTest
{
    private static final String APP = "TaskSpace";

    /** The list the configuration tree's node (its label) opens, as the tree page's handler loads it. */
    static HttpResponse<String> openNode(WebAppTestServer.Client browser, String label) throws Exception
    {
        HttpResponse<String> tree = browser.follow(browser.get("/component/configbrowser"));
        Matcher node = Pattern.compile("id=\"?__x[0-9a-z]*\\.([^\" >]*)\"?><nobr>(?:<img[^>]*>)*<a [^>]*><img[^>]*>&nbsp;<span[^>]*>"
            + Pattern.quote(label) + "</span>").matcher(tree.body());
        assertTrue(tree.body(), node.find());
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", node.group(1));
        Matcher event = Pattern.compile("fireClientEvent\\('onNodeSelected','([^']*)','" + APP + "'\\)").matcher(tree.body());
        assertTrue(tree.body(), event.find());
        return browser.follow(browser.get("/component/" + event.group(1) + "?type=" + APP));
    }

    /** The list after its add button, choosing the item (id, label) in the add dialog and OK. */
    private static HttpResponse<String> add(WebAppTestServer.Client browser, HttpResponse<String> list, String button,
        String selector, String label) throws Exception
    {
        HttpResponse<String> dialog = browser.click(list, button);
        Matcher option = Pattern.compile("<option +title='" + Pattern.quote(label) + "' value='([^']*)'").matcher(dialog.body());
        assertTrue(dialog.body(), option.find());
        return browser.click(dialog, "OK", "body_" + selector + "_hdnSelectedItems", option.group(1) + "V*V*" + label);
    }

    /** The page after ticking its check box (the name the page's script posts it under). */
    private static HttpResponse<String> tick(WebAppTestServer.Client browser, HttpResponse<String> page, String box)
        throws Exception
    {
        return browser.clickElement(page, "body_" + box + "_0", "body_" + box + "_hidden_0", "true", "body_" + box + "_0", "true");
    }

    /** New action menu's dialog after Next, for dmadmin in TaskSpace, with a new menu id (from the prefix) and the label. */
    private static HttpResponse<String> newActionMenu(WebAppTestServer.Client browser, String idPrefix, String label)
        throws Exception
    {
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        return browser.click(browser.click(openNode(browser, "Action menus"), "New action menu"), "Next",
            "body_txtMenuId", ImagingTestSupport.unique(idPrefix), "body_txtMenuLabel", label);
    }

    private static boolean listsRow(HttpResponse<String> list, String name)
    {
        return list.body().contains("<nobr>" + name + "</nobr>");
    }

    @Test
    public void nodesOpenListsWhoseAddButtonsAddWhatTheListShows() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);

        HttpResponse<String> processes = openNode(browser, "Processes");
        assertTrue(processes.body(), !listsRow(processes, "Claim handling"));
        processes = add(browser, processes, "Add processes", "procselector", "Claim handling");
        assertTrue(processes.body(), listsRow(processes, "Claim handling"));
        HttpResponse<String> process = browser.click(processes, "Claim handling");
        assertTrue(process.body(), process.body().contains("class='properties'") && process.body().contains("Claim handling"));

        HttpResponse<String> types = openNode(browser, "Types");
        types = add(browser, types, "Add types", "selector_multiselect", "dmc_calendar");
        assertTrue(types.body(), listsRow(types, "dmc_calendar"));
        HttpResponse<String> type = browser.click(types, "dmc_calendar");
        assertTrue(type.body(), type.body().contains("class='tsadminpropertycontainer'") && type.body().contains("dmc_calendar"));

        HttpResponse<String> components = openNode(browser, "Components");
        components = add(browser, components, "Add components", "compselector", "Request");
        assertTrue(components.body(), listsRow(components, "Request"));
        HttpResponse<String> component = browser.click(components, "Request");
        assertTrue(component.body(), component.body().contains("class='componentinfo'") && component.body().contains("Request"));

        // the starting data's dashboard, selector and importer (in the application's folders), offered by the add
        // dialogs; added, the list shows them and a row's name opens the item's screen
        HttpResponse<String> dashboards = add(browser, openNode(browser, "Dashboards"), "Add dashboards", "dashboardselector",
            "Claims overview");
        HttpResponse<String> dashboard = browser.click(dashboards, "Claims overview");
        assertTrue(dashboard.body(), dashboard.body().contains("class='dashboardconfigcontainer'")
            && dashboard.body().contains("value='Claims overview'"));
        HttpResponse<String> selectors = add(browser, openNode(browser, "Selectors"), "Add selectors", "selector_multiselect",
            "Claim documents");
        HttpResponse<String> selector = browser.click(selectors, "Claim documents");
        assertTrue(selector.body(), selector.body().contains("class='selectorconfigcontainer'")
            && selector.body().contains("value='Claim documents'"));
        HttpResponse<String> importers = add(browser, openNode(browser, "Importers"), "Add importers", "importer_multiselect",
            "Claim scans");
        HttpResponse<String> importer = browser.click(importers, "Claim scans");
        assertTrue(importer.body(), importer.body().contains("name='DialogContainer_ok_0'")
            && importer.body().contains("value='Claim scans'"));

        HttpResponse<String> tabs = openNode(browser, "Tabs");
        HttpResponse<String> tab = browser.click(tabs, "folders");
        assertTrue(tab.body(), tab.body().contains("class='edittabcontainer'") && tab.body().contains("value='Folders'"));

        // New tab: a tab type (the folder type), its configuration form (tabconfig: the type's form FolderTabConfig),
        // the tab's actions, Finish; the list shows the tab, whose row opens the form again to change it
        String name = ImagingTestSupport.unique("claims").replace(" ", "");
        HttpResponse<String> dialog = browser.click(browser.click(tabs, "New tab"), "Next", "body_tab_types", "folder");
        dialog = browser.click(dialog, "Next", field(dialog, 1), name, field(dialog, 2), "Claims", field(dialog, 3), "Claim folders",
            field(dialog, 4), "Claims", field(dialog, 5), "/tuser1");
        tabs = browser.click(dialog, "Finish");
        assertTrue(tabs.body(), listsRow(tabs, name));
        tab = browser.click(tabs, name);
        tabs = browser.click(tab, "Finish", field(tab, 2), "Claims and more");
        tab = browser.click(tabs, name);
        assertTrue(tab.body(), tab.body().contains("value='Claims and more'") && tab.body().contains("value='/tuser1'"));
    }

    @Test
    public void newActionConfiguresATargetActionWhichNewActionMenuOffers() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);

        // New action: the target action (the starting data's action definition "properties"), then the action's
        // properties, Finish; the list shows the action, whose row opens it to edit
        String id = ImagingTestSupport.unique("claimprops");
        HttpResponse<String> actions = openNode(browser, "Actions");
        HttpResponse<String> dialog = browser.click(actions, "New action");
        assertTrue(dialog.body(), dialog.body().contains("<option  value='properties' selected>Properties"));
        dialog = browser.click(dialog, "Next", "body_lstActionList", "properties");
        actions = browser.click(dialog, "Finish", "body_txtActionId", id, "body_txtActionLabel", "Claim properties");
        assertTrue(actions.body(), listsRow(actions, id));
        HttpResponse<String> action = browser.click(actions, id);
        assertTrue(action.body(), action.body().contains("class='editactioncontainer'")
            && action.body().contains("value='Claim properties'"));

        // New action menu: its id and label, then the action (a generic one: the generic actions shown) added to the
        // menu with the Add button, Finish; the list shows the menu, whose row (onSelectAction) opens it to edit
        String menuId = ImagingTestSupport.unique("claimmenu");
        HttpResponse<String> menus = openNode(browser, "Action menus");
        dialog = browser.click(browser.click(menus, "New action menu"), "Next", "body_txtMenuId", menuId, "body_txtMenuLabel",
            "Claims");
        dialog = tick(browser, dialog, "chkGenericActions");
        dialog = browser.clickElement(dialog, "body_MSG_ADD_ACTION_0", "body_lstActionList_0", id);
        assertTrue(dialog.body(), dialog.body().contains(">Claim properties</span>"));
        menus = browser.click(dialog, "Finish");
        HttpResponse<String> menu = browser.click(menus, menuId);
        assertTrue(menu.body(), menu.body().contains("class='actionmenuconfig'") && menu.body().contains("value='" + menuId + "'")
            && menu.body().contains("value='Claims'"));

        // a role's configuration, Menus tab: Assign (the chosen scope and menu, as the page's script passes them), Save
        // Settings; the role opened again lists the menu for the scope
        String user = ImagingTestSupport.unique("menuuser");
        WebAppTestServer.inApplication(RoleTabsOverHttpTest.NewRole.class, user);
        HttpResponse<String> roles = openNode(browser, "Roles");
        HttpResponse<String> role = browser.submit(browser.clickElement(roles, WebAppTestServer.Client.link(roles, user + "_role")),
            "rolemenuconfigcomponent", "onTabClicked");
        assertTrue(role.body(), role.body().contains(">Object type</span> : <select") && role.body().contains("value='" + menuId + "'"));
        role = browser.raise(role, "rolemenuconfigcomponent_contents_btnAddMenu_0", "RoleConfigComponent_rolemenuconfigcomponent_contents_0",
            "onAssignMenu", "scopeType=dm_document&menuId=" + menuId);
        browser.click(role, "Save Settings");
        roles = openNode(browser, "Roles");
        role = browser.submit(browser.clickElement(roles, WebAppTestServer.Client.link(roles, user + "_role")),
            "rolemenuconfigcomponent", "onTabClicked");
        assertTrue(role.body(), role.body().contains("<tr id=\"dm_document\"") && role.body().contains("<td>" + menuId + "</td>"));
    }

    /** New action's Basic actions: the plain actions of the application's action definitions; one configured is listed. */
    @Test
    public void basicActionsOfferThePlainActionsOneConfiguredIsListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        String id = ImagingTestSupport.unique("claimhistory");
        HttpResponse<String> dialog = browser.clickElement(browser.click(openNode(browser, "Actions"), "New action"),
            "body_btnActionBasic_0", "actiontype", "body_btnActionBasic_0");
        assertTrue(dialog.body(), dialog.body().contains("value='history'"));
        dialog = browser.click(dialog, "Next", "body_lstActionList", "history");
        HttpResponse<String> actions = browser.click(dialog, "Finish", "body_txtActionId", id, "body_txtActionLabel", "Claim history");
        assertTrue(actions.body(), listsRow(actions, id));
    }

    /**
     * New action menu's Add Submenu: the submenu screen, opened in its container, gets the menu's scope (and id,
     * actions); an action of the scope's supertype added to the submenu under its label, OK puts the submenu in the menu.
     */
    @Test
    public void addSubmenuPutsASubmenuOfTheMenusActionsInTheMenu() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> dialog = newActionMenu(browser, "submenus", "Claims");
        HttpResponse<String> submenu = browser.click(dialog, "Add Submenu");
        assertEquals(submenu.body(), 200, submenu.statusCode());
        submenu = tick(browser, submenu, "chkSuperType");
        submenu = browser.clickElement(submenu, "body_MSG_ADD_ACTION_0", "body_lstActionList_0", "mergedocuments");
        dialog = browser.click(submenu, "OK", "body_txtMenuLabel", "More claims");
        assertTrue(dialog.body(), dialog.body().contains(">More claims</span>") && dialog.body().contains(">Merge documents</span>"));
    }

    /**
     * New action menu's Generic actions: ticked, the application's actions without a scope (none in the starting
     * data) join the list shown; unticked, the type's actions (here with its supertypes') are listed again.
     */
    @Test
    public void genericActionsTickedAndUntickedKeepTheTypesActions() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> dialog = newActionMenu(browser, "generic", "Generic");
        dialog = tick(browser, dialog, "chkSuperType");
        dialog = tick(browser, dialog, "chkGenericActions");
        assertTrue(dialog.body(), dialog.body().contains(">Merge documents</option>") && dialog.body().contains(">Modify pages</option>"));
        dialog = browser.clickElement(dialog, "body_chkGenericActions_0");
        assertTrue(dialog.body(), dialog.body().contains(">Merge documents</option>") && dialog.body().contains(">Modify pages</option>"));
    }

    /** New action menu's dialog (the menu id) holding Merge documents, a separator and Modify pages, added in that order. */
    private static HttpResponse<String> menuOfThree(WebAppTestServer.Client browser, String menuId) throws Exception
    {
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> dialog = browser.click(browser.click(openNode(browser, "Action menus"), "New action menu"), "Next",
            "body_txtMenuId", menuId, "body_txtMenuLabel", "Claims");
        dialog = tick(browser, dialog, "chkSuperType");
        dialog = browser.clickElement(dialog, "body_MSG_ADD_ACTION_0", "body_lstActionList_0", "mergedocuments");
        dialog = browser.clickElement(dialog, "body_btnAddSeparator_0");
        return browser.clickElement(dialog, "body_MSG_ADD_ACTION_0", "body_lstActionList_0", "pagemodification");
    }

    /** The labels of a menu page's tree, in order, its root's first. */
    private static List<String> treeLabels(HttpResponse<String> page)
    {
        List<String> labels = new ArrayList<String>();
        for (Matcher m = Pattern.compile("<span class=defaultTree(?:Normal|Selected)Style>([^<]*)</span>").matcher(page.body()); m.find();)
            labels.add(m.group(1));
        return labels;
    }

    /** The menu saved by Finish (the list it returns to), opened again at its tree. */
    private static HttpResponse<String> savedMenu(WebAppTestServer.Client browser, HttpResponse<String> dialog, String menuId)
        throws Exception
    {
        return browser.click(browser.click(browser.click(dialog, "Finish"), menuId), "Next");
    }

    /** A separator added while the menu's first item is chosen takes its place, in the tree as in the menu saved. */
    @Test
    public void itemAddedAtAChosenItemTakesItsPlaceInTheTreeAndTheSavedMenu() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String menuId = ImagingTestSupport.unique("menuorder");
        HttpResponse<String> dialog = menuOfThree(browser, menuId);
        dialog = browser.clickElement(dialog, "body_btnAddSeparator_0", "body_treeMenu_hidden_sel_0", "root.mergedocuments");
        assertEquals(Arrays.asList("type", "----------", "Merge documents", "----------", "Modify pages"), treeLabels(dialog));
        assertEquals(Arrays.asList("Claims", "----------", "Merge documents", "----------", "Modify pages"),
            treeLabels(savedMenu(browser, dialog, menuId)));
    }

    /**
     * Remove clicked twice on the menu's chosen first item removes that item alone, from the tree and the menu saved;
     * so too on a submenu's first item.
     */
    @Test
    public void removeClickedAgainLeavesTheOtherItems() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String menuId = ImagingTestSupport.unique("menuremove");
        HttpResponse<String> dialog = menuOfThree(browser, menuId);
        dialog = browser.clickElement(dialog, "body_btnMenuRemove_0", "body_treeMenu_hidden_sel_0", "root.mergedocuments");
        dialog = browser.clickElement(dialog, "body_btnMenuRemove_0");
        assertEquals(Arrays.asList("type", "----------", "Modify pages"), treeLabels(dialog));

        HttpResponse<String> submenu = tick(browser, browser.click(dialog, "Add Submenu"), "chkSuperType");
        submenu = browser.clickElement(submenu, "body_MSG_ADD_ACTION_0", "body_lstActionList_0", "mergedocuments");
        dialog = browser.click(browser.clickElement(submenu, "body_btnAddSeparator_0"), "OK", "body_txtMenuLabel", "More");
        dialog = browser.clickElement(dialog, "body_btnMenuRemove_0", "body_treeMenu_hidden_sel_0", "root." + menuId + "_0.mergedocuments");
        dialog = browser.clickElement(dialog, "body_btnMenuRemove_0");
        assertEquals(Arrays.asList("type", "----------", "Modify pages", "More", "----------"), treeLabels(dialog));
        assertEquals(Arrays.asList("Claims", "----------", "Modify pages", "More", "----------"),
            treeLabels(savedMenu(browser, dialog, menuId)));
    }

    /** Runs in the application: a plain action of TaskSpace (the id) on the action "delete", which has a dm_folder scope. */
    public static final class NewFolderAction implements Function<String, Object>
    {
        public Object apply(String id)
        {
            try
            {
                ImagingTestSupport.login("dmadmin", "dmadmin", APP);
                ImagingTestSupport.prepareNlsResources(ImagingTestSupport.session());
                TaskSpaceAction action = new TaskSpaceAction(id, id, true, false, "", "");
                action.setLabel(id);
                action.setTargetAction("delete");
                action.setConfiguredAction(false);
                TaskSpaceUtil.getApplicationManager(APP, ImagingTestSupport.DOCBASE).addAction(action, "en_US");
                return null;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            finally
            {
                ImagingTestSupport.logout();
            }
        }
    }

    /** A dm_folder menu's list with the supertypes' actions ticked, then unticked, lists the type's own actions only. */
    @Test
    public void supertypeActionsUntickedLeaveTheTypesActions() throws Exception
    {
        String id = ImagingTestSupport.unique("folderdelete");
        WebAppTestServer.inApplication(NewFolderAction.class, id);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> dialog = browser.click(openNode(browser, "Action menus"), "New action menu");
        dialog = browser.clickElement(dialog, "body_lstScopeList_0", "body_lstScopeList_0", "dm_folder");
        dialog = browser.click(dialog, "Next", "body_txtMenuId", ImagingTestSupport.unique("folders"), "body_txtMenuLabel", "Folders");
        dialog = tick(browser, dialog, "chkSuperType");
        assertTrue(dialog.body(), dialog.body().contains(">Merge documents</option>") && dialog.body().contains("value='" + id + "'"));
        dialog = browser.clickElement(dialog, "body_chkSuperType_0", "body_chkSuperType_hidden_0", "false");
        assertTrue(dialog.body(), !dialog.body().contains(">Merge documents</option>") && dialog.body().contains("value='" + id + "'"));
    }

    /** Runs in the application: a new application below TaskSpace (its name from the prefix), made by dmadmin. */
    public static final class NewApplication implements Function<String, Object>
    {
        public Object apply(String prefix)
        {
            try
            {
                ImagingTestSupport.login("dmadmin", "dmadmin", null);
                return ImagingTestSupport.newApplication(prefix);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            finally
            {
                ImagingTestSupport.logout();
            }
        }
    }

    /** The general settings of another application than the session's, opened for it and saved, are that application's. */
    @Test
    public void generalSettingsShownForAnApplicationAreSavedForIt() throws Exception
    {
        String app = (String)WebAppTestServer.inApplication(NewApplication.class, "Claims");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> settings = browser.follow(browser.get("/component/generalconfig?type=" + app));
        browser.submit(settings, "title", "onSaveConfig", "title", "Claims desk", "heightPixels", "40");
        settings = browser.follow(browser.get("/component/generalconfig?type=" + app));
        assertTrue(settings.body(), settings.body().contains("value='Claims desk'"));
        settings = browser.follow(browser.get("/component/generalconfig?type=" + APP));
        assertTrue(settings.body(), !settings.body().contains("value='Claims desk'"));
    }

    /** The starting data's documentMenu opens with its name, label and description, and takes a submenu. */
    @Test
    public void startingMenuShowsItsStringsAndTakesASubmenu() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> menu = browser.click(openNode(browser, "Action menus"), "documentMenu");
        assertTrue(menu.body(), menu.body().contains("value='documentMenu'") && menu.body().contains("value='Document'")
            && menu.body().contains("Actions on a document"));
        HttpResponse<String> submenu = browser.click(browser.click(menu, "Next"), "Add Submenu");
        submenu = tick(browser, submenu, "chkSuperType");
        submenu = browser.clickElement(submenu, "body_MSG_ADD_ACTION_0", "body_lstActionList_0", "mergedocuments");
        menu = browser.click(submenu, "OK", "body_txtMenuLabel", "More documents");
        assertTrue(menu.body(), menu.body().contains(">More documents</span>") && menu.body().contains(">Merge documents</span>"));
    }

    @Test
    public void newRoleMadeThroughItsTabsIsListedAndOpensWithItsMappings() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);

        // New role: its name and description, its tabs, then Next through search, process forms (a mapping added from
        // the lists the class fills, each with its label), document types (the same), folder view and menus, Finish;
        // the list shows the role, whose row opens its configuration with the tabs assigned and the mappings kept
        String role = ImagingTestSupport.unique("claimrole");
        HttpResponse<String> wizard = browser.click(openNode(browser, "Roles"), "New role");
        wizard = browser.click(wizard, "Next", "roleinfo_contents_roleName", role, "roleinfo_contents_roleDescription", "Claims");
        wizard = browser.click(wizard, "Next", "assigntab_contents_tabsselector_hdnSelectedItems", "tasks");
        wizard = browser.click(wizard, "Next");
        assertTrue(wizard.body(), wizard.body().contains("value='processinstancelist' selected>processinstancelist<")
            && wizard.body().contains("value='Default' selected>Default<") && wizard.body().contains(">Form</span>"));
        wizard = browser.click(browser.click(wizard, "Add Mapping"), "Next");
        assertTrue(wizard.body(), wizard.body().contains("value='dm_document' selected>dm_document<")
            && wizard.body().contains("value='Default' selected>Default<") && wizard.body().contains(">Document type</span>"));
        wizard = browser.click(browser.click(wizard, "Add Mapping"), "Next");
        // folder view: dm_folder added, its folder tree shown 250 wide, no action panel (one of the radios of a group)
        wizard = browser.clickElement(browser.click(wizard, "Add Type"), "AddRoleContainer_componentnext_0",
            "rolefolderviewconfig_contents___showFolderTree_0", "true", "rolefolderviewconfig_contents___txtTreeWidth_0", "250",
            "actiondisplay", "rolefolderviewconfig_contents_btnNoDisplay_0");
        HttpResponse<String> roles = browser.click(wizard, "Finish");
        assertTrue(roles.body(), roles.body().contains(">" + role + "</a>"));
        HttpResponse<String> roleConfig = browser.clickElement(roles, WebAppTestServer.Client.link(roles, role));
        assertTrue(roleConfig.body(), roleConfig.body().contains("Configuration of role " + role)
            && roleConfig.body().contains("<td >tasks</td>") && !roleConfig.body().contains("<td >admin</td>"));
        assertTrue(roleConfig.body(), roleConfig.body().contains("\"RoleConfigComponent_workflowcomponentmapping_0\",\"RoleConfigComponent_0\",\"onTabClicked\""));
        HttpResponse<String> forms = browser.submit(roleConfig, "workflowcomponentmapping", "onTabClicked");
        assertTrue(forms.body(), forms.body().contains(">processinstancelist-&gt;Default<"));
        HttpResponse<String> types = browser.submit(forms, "roledocumenttypeconfig", "onTabClicked");
        assertTrue(types.body(), types.body().contains(">dm_document-&gt;Default<"));
        HttpResponse<String> folderView = browser.submit(types, "rolefolderviewconfig", "onTabClicked");
        assertTrue(folderView.body(), folderView.body().contains("value='250'")
            && folderView.body().contains("value='rolefolderviewconfig_contents_btnNoDisplay_0' checked"));
    }

    /**
     * A row chosen in a configuration list (a click beside its name, wdk/include/datagrid.js): the list's handler,
     * named as the list is drawn inside its container; a tab's row opens the tab's configuration in its container
     * (with its buttons), the other lists' rows are told to the list in the background. A click on a row's check box
     * only ticks the row for the list's actions (Remove).
     */
    @Test
    public void rowChosenInAConfigurationListRaisesTheListsHandler() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);

        HttpResponse<String> tabs = openNode(browser, "Tabs");
        Matcher select = Pattern.compile("postServerEvent\\(null, \"([^\"]*)\", \"([^\"]*)\", \"onSelectTab\"").matcher(tabs.body());
        assertTrue(tabs.body(), select.find());
        HttpResponse<String> tab = browser.raise(tabs, select.group(1), select.group(2), "onSelectTab", "object_name=folders");
        assertTrue(tab.body(), tab.body().contains("class='edittabcontainer'") && tab.body().contains("value='Folders'")
            && tab.body().contains(">Finish</button>") && tab.body().contains(">Cancel</button>"));
        HttpResponse<String> importers = openNode(browser, "Importers");
        select = Pattern.compile("postInlineServerEvent\\(null, null, \"([^\"]*)\", \"([^\"]*)\", \"onSelectDashboard\"").matcher(importers.body());
        assertTrue(importers.body(), select.find());
        assertEquals(200, browser.raise(importers, select.group(1), select.group(2), "onSelectDashboard", "objectId=0",
            "__dmfInlineRequest", "true").statusCode());

        // the grid's script on a row: its check box clicked, then a cell beside the name
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), chosen = [];"
            + "const row = {tagName: 'TR'}, cell = {tagName: 'TD', parentNode: row}, box = {type: 'checkbox', className: ' selector',"
            + " checked: true, tagName: 'INPUT', parentNode: cell}, grid = {getElementsByTagName: () => [box]}; row.parentNode = grid;"
            + "const w = {registerClientEventHandler() {}, document: {}}; w.window = w; vm.createContext(w);"
            + "vm.runInContext(require('fs').readFileSync(0, 'utf8'), w);"
            + "const dg = new w.wdk.DataGrid(grid); dg.addEventListener('select', () => chosen.push(box.checked));"
            + "row.onclick({target: box}); const ticked = box.checked; row.onclick({target: cell});"
            + "process.stdout.write(ticked + ' ' + chosen.join(','));").start();
        try (OutputStream in = node.getOutputStream())
        {
            in.write(browser.get("/wdk/include/datagrid.js").body().getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(new String(node.getErrorStream().readAllBytes(), StandardCharsets.UTF_8), 0, node.waitFor());
        assertEquals("true true", out);
    }

    /** The tab configuration form opened with the tab as nodeIds (the name object_name would give) shows the tab's form. */
    @Test
    public void tabConfigurationOpensWithTheTabAsNodeIds() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> tab = browser.follow(browser.get("/component/edittabcontainer?component=tabconfig&nodeIds=folders"));
        assertTrue(tab.body(), tab.body().contains("value='Folders'"));
    }

    /** The field (name as the page's script posts it) of the n-th control of the configuration form a page shows. */
    private static String field(HttpResponse<String> page, int n)
    {
        Matcher m = Pattern.compile("name='([^']*_xform1_C" + n + "_0_value_0)_0'").matcher(page.body());
        assertTrue(page.body(), m.find());
        return m.group(1);
    }
}
