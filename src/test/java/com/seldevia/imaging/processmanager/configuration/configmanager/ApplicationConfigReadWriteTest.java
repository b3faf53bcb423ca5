/*
 * Exercises TaskSpaceApplicationManager against a live repository. Each test gets a freshly made
 * application whose parent is the base application and writes configuration through one manager.
 * It usually checks the result through a second manager or a separate reader, so values must
 * survive storage rather than sit in memory. Setup logs in, names the application in the session
 * state and empties the tab factory's class lookup. Teardown logs out, drops the application
 * configuration and then puts the saved lookup back. Helpers build a configured action and read
 * the application's English action strings.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.app.TaskSpaceApplicationQualifier;
import com.seldevia.imaging.processmanager.configuration.ComponentExistException;
import com.seldevia.imaging.processmanager.configuration.configmanager.adaptor.TaskSpaceConfigDataAdaptor;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.imaging.processmanager.configuration.utils.ConfigServiceUtil;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.tools.adaptor.AdaptorParameter;
import com.seldevia.tools.adaptor.IAdaptorParameter;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The configuration of a TaskSpace application as the designer screens write it and the
 * application reads it: a new application below "TaskSpace" made by the DocApp archive, actions
 * and menus stored in its preset package with their NLS strings in its Presets/Resources folder,
 * inheritance from the parent application.
 */
public class ApplicationConfigReadWriteTest
{
    /**
     * The name returned by newApplication; every lookup and path in the tests is built from it,
     * not from the requested base name.
     */
    private String m_app;
    private TaskSpaceApplicationManager m_manager;
    /**
     * The factory's lookup as it was before the test, so teardown can hand it back for later
     * tests.
     */
    private HashMap m_tabClasses;

    @Before
    public void newApplication() throws Exception
    {
        ImagingTestSupport.useApplicationConfig();
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        m_app = ImagingTestSupport.newApplication("T6Cfg");
        // Stored under "app" so code that reads the current application from the session state
        // finds the new one.
        SessionState.setAttribute("app", m_app);
        m_manager = TaskSpaceUtil.getApplicationManager(m_app, ImagingTestSupport.DOCBASE);
        // as the main component sets it up; no class of its own for any tab type
        m_tabClasses = TaskSpaceTabFactory.getTabDataImplClassesLookup();
        // Set only after the old lookup has been saved, so teardown can restore it.
        TaskSpaceTabFactory.setTabDataImplClassesLookup(new HashMap<String, String>());
    }

    @After
    public void logout()
    {
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
        // Restored last, so the shared factory gets its former lookup back even when the logout
        // steps run first.
        TaskSpaceTabFactory.setTabDataImplClassesLookup(m_tabClasses);
    }

    private static TaskSpaceAction action(String name, String label)
    {
        // Each action gets its tooltip and description from its name, e.g. "route" gets "tip of
        // route" and "about route"; the string checks rely on this.
        TaskSpaceAction action = new TaskSpaceAction(name, label, true, false, "tip of " + name, "");
        action.setDescription("about " + name);
        action.setActionScope("application=taskspace type=dm_document");
        action.setTargetAction("checkout");
        action.setConfiguredAction(true);
        return action;
    }

    private Properties actionStrings() throws Exception
    {
        IDfSession session = ImagingTestSupport.session();
        try
        {
            // Reads the application's action bundle for en_US as Properties; the session is
            // released in the finally block even when the read fails.
            return TaskSpaceConfigureableNlsResources.getInstance("en_US", m_app, ImagingTestSupport.DOCBASE)
                .getNlsResourcesAsProperties(session, m_app, "en_US", EnumNlsBundleCategory.APP_ACTION_BUNDLE);
        }
        finally
        {
            ImagingTestSupport.release(session);
        }
    }

    @Test
    public void applicationKnowsItsParentChain() throws Exception
    {
        // A new application hangs directly below TaskSpace, so its chain holds that one name and
        // its path lies under /System/Applications.
        assertEquals("TaskSpace", m_manager.getParentAppName());
        assertEquals(Arrays.asList("TaskSpace"), m_manager.getParentAppsNames());
        assertEquals("/System/Applications/" + m_app, m_manager.getApplicationPath());
        assertTrue(m_manager.getAllApplicationNames().containsAll(Arrays.asList("TaskSpace", m_app)));
        TaskSpaceApplicationQualifier qualifier = new TaskSpaceApplicationQualifier();
        assertEquals("TaskSpace", qualifier.getParentScopeValue(m_app));
        // The root application has no parent scope, so null comes back.
        assertNull(qualifier.getParentScopeValue("TaskSpace"));

        m_manager.setApplicationTitle("Claims Desk");
        // A second manager is fetched, so the title is read from storage and not from the instance
        // that set it.
        assertEquals("Claims Desk", TaskSpaceUtil.getApplicationManager(m_app, ImagingTestSupport.DOCBASE).getApplicationTitle());
    }

    @Test
    public void actionIsStoredWithItsStringsEditedAndDeleted() throws Exception
    {
        m_manager.addAction(action("route", "Route it"), "en_US");

        assertTrue(m_manager.doesActionIdExist("route"));
        TaskSpaceAction read = m_manager.getActionById("route");
        assertEquals("Route it", read.getLabel());
        assertEquals("checkout", read.getTargetAction());
        // Only the type part of the scope, "application=taskspace type=dm_document", is kept in
        // the display string, followed by a space.
        assertEquals("type=dm_document ", read.getScopeDisplayString());
        assertFalse(read.isInherited());
        Properties strings = actionStrings();
        // Strings are keyed by action id plus ".label" or ".descr": route.label holds "Route it"
        // and route.descr holds "about route".
        assertEquals("Route it", strings.getProperty("route.label"));
        assertEquals("about route", strings.getProperty("route.descr"));

        m_manager.editAction(action("route", "Route on"), "en_US");
        assertEquals("Route on", m_manager.getActionById("route").getLabel());
        // Editing rewrites both the stored label and its NLS string.
        assertEquals("Route on", actionStrings().getProperty("route.label"));

        m_manager.deleteAction(new String[] {"route"});
        assertFalse(m_manager.doesActionIdExist("route"));
        // Deleting the action removes its strings too, so the key reads as null.
        assertNull(actionStrings().getProperty("route.label"));
    }

    @Test
    public void actionsOfTheParentApplicationAreInherited() throws Exception
    {
        // A unique name keeps the action clear of any name already in the shared base application.
        String name = ImagingTestSupport.unique("shared");
        TaskSpaceApplicationManager root = TaskSpaceUtil.getApplicationManager("TaskSpace", ImagingTestSupport.DOCBASE);
        root.addAction(action(name, "Shared"), "en_US");
        try
        {
            assertFalse(root.getActionById(name).isInherited());
            TaskSpaceAction inherited = m_manager.getActionById(name);
            assertEquals("Shared", inherited.getLabel());
            assertTrue(inherited.isInherited());
        }
        finally
        {
            // The base application is shared by every test, so the action is removed even when an
            // assertion fails.
            root.deleteAction(new String[] {name});
        }
    }

    @Test
    public void aTabWithoutActionsListsNoneOfTheTabBeforeIt() throws Exception
    {
        // TaskSpace's Folders tab lists two actions, the Dashboard tab after it none
        assertEquals(2, m_manager.getActionsAssignedToTab("folders").size());
        // The result is null, not an empty list, and not the two actions of the Folders tab asked
        // for just before.
        assertNull(m_manager.getActionsAssignedToTab("dashboard"));
    }

    @Test
    public void aTabIsAddedAfterTheLastTabOfTheApplicationWasDeleted() throws Exception
    {
        TaskSpaceTab claims = TaskSpaceTabFactory.createTab("claims", "Claims", true, true, "folder", "", "", "");
        // The tab is handed over both as its XML and as the object.
        m_manager.addTab(claims.toXML(), claims, "en_US");
        // Removes the application's only tab of its own, which is the state the next add must cope
        // with.
        m_manager.deleteTab(new String[] {"claims"});

        TaskSpaceTab letters = TaskSpaceTabFactory.createTab("letters", "Letters", true, true, "folder", "", "", "");
        m_manager.addTab(letters.toXML(), letters, "en_US");
        // The re-added tab belongs to the application itself, not to its parent, and the deleted
        // tab stays gone.
        assertFalse(m_manager.getTabById("letters").isInherited());
        assertNull(m_manager.getTabById("claims"));
    }

    @Test
    public void topBarAndExclusionSettingsAreStoredAndReadBack() throws Exception
    {
        TopBarData topBar = new TopBarData();
        topBar.setIsHeightAutofit(false);
        topBar.setHeight(48);
        topBar.setLogoOnLeft(false);
        topBar.setLogoImageFilePath("/System/Applications/" + m_app + "/Logo/top.gif");
        m_manager.setTopBarData(topBar);
        ExcludedItems excluded = new ExcludedItems();
        excluded.setExcludedTabs(Arrays.asList("archive", "reports"));
        excluded.setExcludedRoles(Arrays.asList("auditor"));
        m_manager.setExcludedItems(excluded);

        // Read through a fresh manager, so the values come from storage.
        TaskSpaceApplicationManager reader = TaskSpaceUtil.getApplicationManager(m_app, ImagingTestSupport.DOCBASE);
        TopBarData readTopBar = reader.getTopBarData();
        assertFalse(readTopBar.isHeightAutofit());
        assertEquals(48, readTopBar.getHeight());
        assertFalse(readTopBar.isLogoOnLeft());
        assertEquals("/System/Applications/" + m_app + "/Logo/top.gif", readTopBar.getLogoImageFilePath());
        ExcludedItems readExcluded = reader.getExcludedItems();
        assertEquals(Arrays.asList("archive", "reports"), readExcluded.getExcludedTabs());
        assertEquals(Arrays.asList("auditor"), readExcluded.getExcludedRoles());
        // Components were never set, so they read back as null rather than as an empty list.
        assertNull(readExcluded.getExcludedComponents());
    }

    @Test
    public void dashboardsAreDataObjectsOfTheApplication() throws Exception
    {
        String id = m_manager.newTSDataObject("dmc_dashboard", "claims-overview", "Claims overview",
            "<dashboard id='claims-overview'/>", "en_US");
        // The id returned on creation is the one found again by type and name.
        assertEquals(id, m_manager.getTSDataObjectId("dmc_dashboard", "claims-overview"));
        assertEquals("<dashboard id='claims-overview'/>", m_manager.loadTSDataObject("dmc_dashboard", "claims-overview"));
        assertEquals(1, m_manager.getTSDataObjects("dmc_dashboard").size());
        try
        {
            // A second object of the same type and name must be refused with
            // ComponentExistException; the empty catch is the expected path.
            m_manager.newTSDataObject("dmc_dashboard", "claims-overview", "Again", "<dashboard/>", "en_US");
            fail("a second dashboard of the same name was made");
        }
        catch (ComponentExistException expected)
        {
        }

        // Saving replaces the stored content, which the following load returns.
        assertTrue(m_manager.saveTSDataObject("dmc_dashboard", "claims-overview", null, "<dashboard id='v2'/>", "en_US"));
        assertEquals("<dashboard id='v2'/>", m_manager.loadTSDataObject("dmc_dashboard", "claims-overview"));

        // Deletion goes by object id, not by name, and leaves the type with no objects.
        assertTrue(m_manager.deleteTSDataObjects("dmc_dashboard", new String[] {id}));
        assertEquals(0, m_manager.getTSDataObjects("dmc_dashboard").size());
    }

    @Test
    public void designerListsLeaveOutExcludedItems() throws Exception
    {
        m_manager.addAction(action("route", "Route it"), "en_US");
        m_manager.addAction(action("print", "Print it"), "en_US");
        ExcludedItems excluded = new ExcludedItems();
        // actions are excluded through the excluded tab names
        excluded.setExcludedTabs(Arrays.asList("print"));
        m_manager.setExcludedItems(excluded);

        // Given the HTTP binding's session manager and the test repository before any execute
        // call.
        TaskSpaceConfigDataAdaptor adaptor = new TaskSpaceConfigDataAdaptor();
        adaptor.setSessionManager(SessionManagerHttpBinding.getSessionManager());
        adaptor.setDocbaseName(ImagingTestSupport.DOCBASE);
        Document actions = adaptor.execute(new IAdaptorParameter[] {
            new AdaptorParameter("config_item_type", "actions"), new AdaptorParameter("appname", m_app)});
        assertEquals("config_info", actions.getDocumentElement().getNodeName());
        // besides the base configuration's actions (taskspace_app.xml): route, not print
        List<String> actionIds = new ArrayList<String>();
        // Collects the text of every id element in document order; the ids of the base
        // configuration's actions are in the list as well.
        for (int i = 0; i < actions.getElementsByTagName("id").getLength(); i++)
            actionIds.add(actions.getElementsByTagName("id").item(i).getTextContent());
        assertTrue(actionIds.toString(), actionIds.contains("route") && !actionIds.contains("print"));
        // Assumes one label element per id in the same order, so the label at route's index is
        // route's label.
        assertEquals("Route it", actions.getElementsByTagName("label").item(actionIds.indexOf("route")).getTextContent());

        Document apps = adaptor.execute(new IAdaptorParameter[] {new AdaptorParameter("config_item_type", "applist")});
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < apps.getElementsByTagName("id").getLength(); i++)
            ids.add(apps.getElementsByTagName("id").item(i).getTextContent());
        assertTrue(ids.containsAll(Arrays.asList("TaskSpace", m_app)));
        // An unknown item type yields null rather than a document.
        assertNull(adaptor.execute(new IAdaptorParameter[] {new AdaptorParameter("config_item_type", "nothing")}));
    }

    @Test
    public void menuIsStoredAndReadBackAsATree() throws Exception
    {
        // The menu is parsed from a literal XML tree: under root come a checkout item, a separator
        // and a submenu that holds a print item.
        TaskSpaceActionMenu menu = ConfigServiceUtil.getMenuFromElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(("<tsmenu><name>docmenu</name><label>Documents</label>"
                + "<scope>application=custom type=dm_document</scope><root>"
                + "<actionmenuitem action='checkout' nlsid='MSG_CHECKOUT' configured='false'/><menuseparator/>"
                + "<menu name='more' nlsid='More'><actionmenuitem action='print' nlsid='MSG_PRINT' configured='false'/></menu>"
                + "</root></tsmenu>").getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        m_manager.addMenu(menu, "en_US");

        assertTrue(m_manager.doesMenuIdExist("docmenu"));
        TaskSpaceActionMenu read = m_manager.getMenuById("docmenu");
        // Three children: the item, the separator and the submenu; the submenu's own item is not
        // counted at root level.
        assertEquals(3, read.getRootNode().getChildrenCount());
        // Index 2 is the submenu, because the children keep the order of the XML.
        assertEquals(MenuItemType.SUB_MENU, read.getRootNode().getChildren().get(2).getMenuItemType());
        assertEquals("print", read.getRootNode().getChildren().get(2).getChildren().get(0).getMenuItemData().getTargetActionId());
        // From the scope "application=custom type=dm_document", the primary values map type to
        // dm_document.
        assertEquals("dm_document", read.getActionScope().getPrimaryScopeValues().get("type"));

        m_manager.deleteMenu(new String[] {"docmenu"});
        assertFalse(m_manager.doesMenuIdExist("docmenu"));
    }
}
