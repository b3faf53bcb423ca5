/*
 * Runs TaskSpaceConfigService over a fixed configuration installed as config/taskspace_app.xml and
 * a new application. The application holds one action of its own, route, which the configuration
 * does not list. APPCONFIG defines one folder tab type, a docs tab that overrides its actions with
 * route, an excluded archive tab, an excluded auditor role, one print action, a folder menu and a
 * top bar. The tests check what load exposes and how a tab's data and actions are resolved. They
 * also check that actions are cached until refresh.
 */
package com.seldevia.imaging.processmanager.configuration.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The TaskSpace configuration service over the application configuration (appconfig
 * taskspace_app) and the application's own actions: tab types and tabs (exclusions, the tab's
 * actions resolved in the application), configured actions and menus, top bar settings, and
 * the caches that refresh drops.
 */
public class TaskSpaceConfigServiceTest
{
    /**
     * Only docs carries actions of its own, and archive is both defined and excluded, so one
     * document covers both the resolved case and the excluded case.
     */
    private static final String APPCONFIG = "<config><scope><appconfig id='taskspace_app'>"
        + "<tab_types><type><name>folder</name><componentid>ts_folders</componentid><label>Folders</label>"
        + "<actionable>true</actionable><default-actions><id>import</id><id>newfolder</id></default-actions>"
        + "<default-menu>foldermenu</default-menu></type></tab_types>"
        + "<tabs><tab><name>docs</name><type>folder</type><label>Docs</label><descr>d</descr><tooltip>t</tooltip>"
        + "<action-display>OVERRIDE_ACTIONS</action-display><actions><id>route</id></actions></tab>"
        + "<tab><name>archive</name><type>folder</type><label>Archive</label><descr>d</descr><tooltip>t</tooltip></tab></tabs>"
        + "<exclusions><excluded-items><tabs><id>archive</id></tabs><roles><id>auditor</id></roles></excluded-items></exclusions>"
        + "<actions><action><name>print</name><label>Print</label><target-action>printdoc</target-action>"
        + "<scope>application=taskspace type=dm_document</scope></action></actions>"
        + "<menus><tsmenu><name>foldermenu</name><label>Folder</label><scope>application=custom type=dm_folder</scope>"
        + "<root><menuseparator/></root></tsmenu></menus>"
        + "<topbarsection><topbardata><autofit>false</autofit><height>64</height><logo-onleft>false</logo-onleft>"
        + "</topbardata></topbarsection>"
        + "</appconfig></scope></config>";

    private TaskSpaceConfigService m_service;
    private final Context m_context = new Context();

    @Before
    public void setUp() throws Exception
    {
        // aTabWithoutDataHasNoneAfterATabWithData puts a changed document at this same path before
        // it calls load.
        ImagingTestSupport.useApplicationConfig("config/taskspace_app.xml", APPCONFIG);
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        String app = ImagingTestSupport.newApplication("T6Svc");
        SessionState.setAttribute("app", app);
        TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(app, ImagingTestSupport.DOCBASE);
        TaskSpaceAction route = new TaskSpaceAction("route", "Route", true, false, "", "");
        route.setActionScope("application=taskspace type=dm_document");
        // route exists only in the application, which is where the docs tab's action id is
        // resolved.
        manager.addAction(route, "en_US");
        // as the main component sets it up from the tab classes configuration
        HashMap<String, String> classes = new HashMap<String, String>();
        classes.put("folder", "com.seldevia.imaging.processmanager.configuration.data.tab.FolderTab");
        // Every tab in APPCONFIG is of type folder, so each one is built as the FolderTab class.
        TaskSpaceTabFactory.setTabDataImplClassesLookup(classes);
        m_service = TaskSpaceConfigService.getInstance(app);
    }

    @After
    public void tearDown()
    {
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
    }

    @Test
    public void tabsAndTabTypesComeFromTheConfigurationWithoutExcludedTabs() throws Exception
    {
        // Loads tabs and tab types; the lookups that follow depend on this call.
        m_service.load(m_context);

        assertEquals("ts_folders", m_service.getWDKComponentId("docs"));
        // an excluded tab is not loaded, so its name is taken as the component id
        assertEquals("archive", m_service.getWDKComponentId("archive"));
        assertTrue(m_service.getTabType("folder", m_context).isActionable());
        // The default actions come back in their configured order.
        assertEquals(Arrays.asList("import", "newfolder"), m_service.getTabType("folder", m_context).getDefaultAssignedActions());
        assertEquals("foldermenu", m_service.getTabType("folder", m_context).getDefaultAssignedMenuId());

        TaskSpaceTab docs = m_service.getTabConfig("docs", m_context);
        assertEquals(TabActionDisplayType.OVERRIDE_ACTIONS, docs.getActionsDisplayType());
        // The docs tab's only action id, route, resolves to the application's action, hence the
        // label Route.
        assertEquals("Route", docs.getTabActions().get(0).getLabel());
        try
        {
            // Asking for an excluded tab raises ConfigServiceException rather than returning null.
            m_service.getTabConfig("archive", m_context);
            fail("excluded tab found");
        }
        catch (ConfigServiceException expected)
        {
        }
        assertEquals(Arrays.asList("auditor"), m_service.getExcludedItems(m_context).getExcludedRoles());
    }

    @Test
    public void aTabWithoutDataHasNoneAfterATabWithData() throws Exception
    {
        // Replaces the configuration after setUp and before load: docs gains data, and an inbox
        // tab with no data is added right after it.
        ImagingTestSupport.useApplicationConfig("config/taskspace_app.xml", APPCONFIG.replace(
            "<actions><id>route</id></actions></tab>",
            "<actions><id>route</id></actions><data><folderpath>/Temp</folderpath></data></tab>"
            + "<tab><name>inbox</name><type>folder</type><label>Inbox</label><descr>d</descr><tooltip>t</tooltip></tab>"));
        m_service.load(m_context);

        assertTrue(m_service.getTabConfig("docs", m_context).getData().contains("<folderpath>/Temp</folderpath>"));
        // The tab without data gets an empty string, not the data of docs read before it.
        assertEquals("", m_service.getTabConfig("inbox", m_context).getData());
    }

    @Test
    public void actionsMenusAndTopBarAreReadOnceUntilRefresh() throws Exception
    {
        // Actions, menus and the top bar are read here without any load call.
        TaskSpaceAction print = m_service.getTaskSpaceAction("print", m_context);
        assertEquals("printdoc", print.getTargetAction());
        // The same instance comes back on a second call, which shows the action is cached.
        assertSame(print, m_service.getTaskSpaceAction("print", m_context));
        try
        {
            // route is an action of the application, but the service looks up configured actions
            // only, so asking for it is an error.
            m_service.getTaskSpaceAction("route", m_context);
            fail("an action of the application only is not in the configuration");
        }
        catch (ConfigServiceException expected)
        {
        }
        assertEquals("dm_folder", m_service.getTaskSpaceActionMenu("foldermenu", m_context).getActionScope()
            .getPrimaryScopeValues().get("type"));
        assertEquals(64, m_service.getTopBarConfig(m_context).getHeight());
        assertFalse(m_service.getTopBarConfig(m_context).isHeightAutofit());

        // refresh drops the caches, so the next read builds a new object with the same values.
        m_service.refresh();
        TaskSpaceAction reloaded = m_service.getTaskSpaceAction("print", m_context);
        assertEquals("printdoc", reloaded.getTargetAction());
        assertFalse(print == reloaded);
    }
}
