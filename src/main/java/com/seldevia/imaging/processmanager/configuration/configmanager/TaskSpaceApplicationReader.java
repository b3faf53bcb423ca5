/*
 * Reads one application's configuration from a repository and from preset packages, and caches the
 * results on the shared application object. The constructor resolves the parent application names,
 * the application path and the id. Each public getter checks whether the application object
 * already holds data and only then calls a private load method. Tabs, tab types, actions and menus
 * come from XML in the preset package of the application and of each parent, and are merged into
 * name-keyed maps. Role assignments and mappings are resolved against lists that are already
 * loaded. Parsing tabs also pulls in actions and components, so those loads happen as a side
 * effect.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigDataProperties;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.ComponentMapping;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetServiceFactory;
import com.seldevia.imaging.processmanager.configuration.utils.ConfigServiceUtil;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.Trace;
import com.seldevia.webcomponent.library.imaging.login.ImgMgrLogin;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses inherited members that are not declared in this class: m_application, m_sessionMgr,
 * m_nlsResources, m_serializer, s_configForms, and helpers such as getDocument, getPresetService
 * and getRoleConfigData. All cached state lives on m_application, so several readers built on the
 * same application object share what any one of them has loaded.
 */
public class TaskSpaceApplicationReader extends TaskSpaceApplicationProcessor
    implements IApplicationReader
{
    /**
     * Appended by getObjectTypes, and this one also by getObjectTypesForImportDialog, when the
     * repository's type list for the application lacks it.
     */
    private static final String TYPE_DOCUMENT = "dm_document";
    private static final String TYPE_FOLDER = "dm_folder";
    /**
     * Used in getTaskLists as the local name of the element whose type attribute decides whether a
     * task list form matches.
     */
    private final String TAG_XFM_TASKLIST = "tasklist";
    /**
     * Name of the attribute on that element that is compared with the requested task list type.
     */
    private final String ATTRIB_XFM_TASKLIST_TYPE = "type";
    /**
     * Namespace URI passed to getElementsByTagNameNS together with the task list tag name, so an
     * element with the same local name in another namespace is not matched.
     */
    private final String DMXFM_NS = "http://www.seldevia.com/schemas/xforms";

    /**
     * Construction resolves the application info at once, so it fails with ConfigServiceException
     * when no session can be obtained. All other configuration is loaded later, on first request.
     */
    public TaskSpaceApplicationReader(ITaskSpaceApplication application, IDfSessionManager dmgr)
        throws ConfigServiceException
    {
        super(application, dmgr);
        loadApplicationInfo();
    }

    /**
     * Fills each of parent application, parent names and map, application path and id only while
     * it is still null, so an application object that already carries them costs a single session
     * and no lookups. The archive mechanism is picked from the session by ArchiveFactory before
     * each lookup.
     */
    private void loadApplicationInfo() throws ConfigServiceException
    {
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            if (m_application.getParentApplication() == null)
            {
                String parentAppName = ArchiveFactory.getArchiveMechanism(session)
                    .getParentAppName(session, getAppName());
                m_application.setParentApplication(parentAppName);
            }
            if (m_application.getParentAppsNames() == null)
            {
                // A new empty map is passed to getParentAppsNames and then stored as the
                // application's parents map, so whatever that call puts into it becomes the stored
                // map.
                HashMap parentAppsMap = new HashMap();
                List<String> parentApps = ArchiveFactory.getArchiveMechanism(session)
                    .getParentAppsNames(session, getAppName(), parentAppsMap);
                // loadTabTypes, loadTabs, loadActions, loadMenus and getTabConfigData iterate this
                // list without a null check, so they rely on it being a list.
                m_application.setParentAppsNames(parentApps);
                m_application.setParentAppsMap(parentAppsMap);
            }
            if (m_application.getApplicationPath() == null)
            {
                String appPath = ArchiveFactory.getArchiveMechanism(session)
                    .getApplicationPath(session, getAppName());
                m_application.setApplicationPath(appPath);
            }
            if (m_application.getId() == null)
            {
                String appId = ArchiveFactory.getArchiveMechanism(session)
                    .getApplicationId(session, getAppName());
                m_application.setId(appId);
            }
        }
        catch (DfException e)
        {
            // Only DfException is wrapped here. The session opened above is released in finally on
            // both the success and the failure path.
            DfLogger.error(this, "Failed to load applicaiton info. "
                + m_application.getName() + e.getMessage(), null, e);
            throw new ConfigServiceException(e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }

    /**
     * Reuses the roles already on the application when there are any, and otherwise fetches them
     * from the archive mechanism. Excluded roles are flagged in both cases. Any exception, runtime
     * ones included, becomes a ConfigServiceException with a localized message and the original as
     * cause.
     */
    private void loadRoles() throws ConfigServiceException
    {
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            List<RoleInfo> rolesInDB = m_application.getRoles();
            if(rolesInDB == null || rolesInDB.isEmpty())
            	rolesInDB = ArchiveFactory.getArchiveMechanism(session).getRoles(
                        session, getAppName());
            // getExcludedItems may reload the exclusion configuration first, and markExcludedItems
            // then sets the excluded flag on each role whose name appears in the excluded role
            // names.
            markExcludedItems(rolesInDB, this.getExcludedItems()
                .getExcludedRoles());
            m_application.setRoles(rolesInDB);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_RETRIEVE_ROLES"), e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }

    /**
     * Same lazy pattern as loadRoles for object types, but nothing is marked as excluded. A
     * session is opened even when the cached list ends up being used.
     */
    private void loadTypes() throws ConfigServiceException
    {
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            List<TypeInfo> typesInDB = m_application.getTypes();
            if(typesInDB == null || typesInDB.isEmpty())
            	typesInDB = ArchiveFactory.getArchiveMechanism(session)
                    .getObjectTypesEx(session, getAppName());
            m_application.setTypes(typesInDB);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_RETRIEVE_ROLES"), e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }

    /**
     * Unlike loadRoles, this returns at once when processes are already cached. Exclusions are
     * therefore marked only on a list freshly fetched from the archive mechanism.
     */
    private void loadPorcesses() throws ConfigServiceException
    {
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            List<ProcessInfo> processList = m_application.getProcesses();
            if (processList != null && !processList.isEmpty())
            {
                // Returning inside try still runs finally, so the session opened just above is
                // released.
                return;
            }
            processList = ArchiveFactory.getArchiveMechanism(session)
                .getProcesses(session, getAppName());
            markExcludedItems(processList, this.getExcludedItems()
                .getExcludedProcesses());
            m_application.setProcesses(processList);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_RETRIEVE_PROCESSES"), e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }

    /**
     * Builds the tab type list from the application's own preset package and then from each
     * parent's package, appending to the list held by the application. It also fills s_configForms
     * as a side effect. A failure on the own package aborts the whole load, while a
     * ConfigServiceException from one parent is logged and the next parent is tried.
     */
    private void loadTabTypes() throws ConfigServiceException
    {

        try
        {

            if (m_application.getTabTypes() != null
                    && !m_application.getTabTypes().isEmpty())
            {
                return;
            }
            PresetPackage pp;
            // The package name is derived from the application name and the "taskspaceapp" key
            // through the inherited getPresetPackageName, and parents get their own names the same
            // way.
            String strPresetPkgName = this.getPresetPackageName(this
                    .getAppName(), "taskspaceapp", null);

            pp = this.getPresetService().getPresetPackageByName(strPresetPkgName);

            // Own types are appended before any parent's, and entries with the same name are not
            // merged, so the list keeps this order.
            this.addType(pp, getAppName(), "taskspace_tab_types");

            List<String> parentList = m_application.getParentAppsNames();
            String docbase = m_application.getDocbase();
            // Only ConfigServiceException is caught per parent. Any other exception from a parent,
            // such as a preset lookup failure, reaches the outer catch and stops the remaining
            // parents.
            for (String app : parentList)
            {
                try
                {
                    pp = TaskSpacePresetServiceFactory.getPresetService(
                            app, docbase, m_sessionMgr).getPresetPackageByName(
                            this.getPresetPackageName(app, "taskspaceapp", null));
                    this.addType(pp, app, "taskspace_tab_types");
                }
                catch (ConfigServiceException e)
                {
                    DfLogger.error(this, MessageFormat.format(m_nlsResources
                            .getString("MSG_ERROR_LOAD_TAB_TYPES"), app), null,
                            e);
                }
            }
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources
                    .getString("MSG_ERROR_LOAD_TAB_TYPES"), m_application.getName()), e);
        }

    }

    /**
     * Scans the package items for the first one whose definition id is "tab_types" and uses it
     * only as a marker. It then parses the package's config data named by strDataName and builds
     * one TabType for each <type> child of the root. The break after the first marker item means
     * later "tab_types" items are ignored. A null package adds nothing.
     */
    private void addType(PresetPackage pp, String strAppName, String strDataName)
            throws ConfigServiceException
    {
        if (pp == null) return;
        List<PresetItem> items = pp.getItems();
        String name = null;
        String label = "";
        String componentId = "";
        String configForm = "";
        boolean actionable = true;
        boolean configurable = true;
        List<String> defaultActions = null;
        boolean excluded = false;
        String defaultMenu = null;
        for (PresetItem item : items)
        {
            // look for appropriate item type
            if (item.getItemDefinitionId() == null)
            {
                continue;
            }
            if (item.getItemDefinitionId().equals("tab_types"))
            {
                // The XML is taken from the package, not from the item, so the item only signals
                // that tab type data exists.
                String xml = pp.getConfigData("TaskSpace_App", "tab_types",
                        strDataName);
                Document doc = getDocument(xml);
                Element elem = doc.getDocumentElement();
                NodeList nl = elem.getChildNodes();
                for (int i =0; i < nl.getLength(); i++)
                {
                    Node node = nl.item(i);
                    // Whitespace and comment nodes between elements are skipped, and only <type>
                    // elements are read.
                    if (node.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    Element e = (Element) node;
                    if (!e.getNodeName()
                            .equals("type"))
                    {
                        continue;
                    }

                    // read the properties of this type
                    defaultActions = new ArrayList<String>();
                    NodeList snl = node.getChildNodes();
                    for (int j = 0; j < snl.getLength(); j++)
                    {
                        node = snl.item(j);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            e = (Element) node;
                            String nodeName = e.getNodeName();
                            if (nodeName.equals("name"))
                            {
                                name = TaskSpaceUtil.getValue(e);
                            }
                            if (nodeName.equals("excluded"))
                            {
                                // Boolean.valueOf yields true only for "true" in any letter case.
                                // "yes", an empty value or a null value all give false.
                                excluded = Boolean.valueOf(TaskSpaceUtil.getValue(e));
                            }
                            if (nodeName.equals("label"))
                            {
                                label = TaskSpaceUtil.getValue(e);
                            }
                            if (nodeName.equals("componentid"))
                            {
                                componentId = TaskSpaceUtil.getValue(e);
                            }
                            if (nodeName.equals("configurable"))
                            {
                                configurable = Boolean.valueOf(TaskSpaceUtil.getValue(e));
                            }
                            if (nodeName.equals("configform"))
                            {
                                configForm = TaskSpaceUtil.getValue(e);
                            }
                            if (nodeName.equals("actionable"))
                            {
                                actionable = Boolean.valueOf(TaskSpaceUtil
                                        .getValue(e));
                            }
                            // Each element child contributes its text in document order. For
                            // example, <default-actions><a>open</a><a>edit</a></default-actions>
                            // gives [open, edit]. Text nodes between the children are ignored.
                            if (nodeName.equals("default-actions"))
                            {
                                NodeList nlDefActions = node.getChildNodes();
                                for (int k = 0; k < nlDefActions.getLength(); k++)
                                {
                                    node = nlDefActions.item(k);
                                    if (node.getNodeType() == Node.ELEMENT_NODE)
                                    {
                                        defaultActions.add(TaskSpaceUtil
                                                .getValue(node));
                                    }
                                }
                            }
                            if (nodeName.equals("default-menu"))
                            {
                                defaultMenu = TaskSpaceUtil.getValue(e);
                            }
                        }
                    }
                    // The third argument is always true for types read here. The others come from
                    // the parsed elements or keep their initial values.
                    TabType tabType = new TabType(name, label, true,
                            excluded, componentId, configurable, configForm,
                            actionable, defaultActions, defaultMenu);
                    // A type counts as inherited when it was read from a parent's package. Loading
                    // application "claims" with parent "base" marks every type coming from base's
                    // package as inherited.
                    tabType.setInherited(!strAppName.equals(getAppName()));

                    // s_configForms maps a type name to its config form and is read by
                    // getConfigForm and getTaskSpaceComponentsFromRepository. A later type with
                    // the same name, for example from a parent, overwrites the earlier form.
                    s_configForms.put(name, configForm);
                    // The type is added to the list returned by the application, so that list must
                    // already exist before loading.
                    m_application.getTabTypes().add(tabType);                   
                }
                // Stops after the first "tab_types" item, even if later items carry the same
                // definition id.
                break;
            }
        }
    }

    /**
     * Merges tabs from this application and its parents into getTabsMap(), keyed by tab name.
     * Parents load after the application itself, and a parent tab with the same name as an entry
     * already in the map is skipped, so the application's own entry is kept.
     */
    private void loadTabs() throws ConfigServiceException
    {
        try
        {
            // The guard tests the tabs map, which addTab fills, while getTabs tests the tab list.
            // A populated map therefore stops a reload even when the list is empty.
            if (m_application.getTabsMap() != null
                    && !m_application.getTabsMap().isEmpty())
            {
                return;
            }
        
            PresetPackage pp;        
            String strPresetPkgName = this.getPresetPackageName(this
                    .getAppName(), "taskspaceapp", null);
            pp = this.getPresetService().getPresetPackageByName(strPresetPkgName);
        
            // Loading the own application first lets addTab's rule keep the own entry over any
            // later parent entry with the same name.
            this.addTab(pp, getAppName(), "taskspace_tabs");
        
            List<String> parentList = m_application.getParentAppsNames();
            String docbase = m_application.getDocbase();
            // Preset and config failures for one parent are logged, and the remaining parents are
            // still merged.
            for (String app : parentList)
            {
                try
                {
                    pp = TaskSpacePresetServiceFactory.getPresetService(
                            app, docbase, m_sessionMgr).getPresetPackageByName(
                            this.getPresetPackageName(app, "taskspaceapp", null));
        
                    this.addTab(pp, app, "taskspace_tabs");
                }
                catch (PresetServiceException e)
                {
                    DfLogger.error(this, "Failed to get preset package for application:"
                            + app, null, e);
                }
                catch (ConfigServiceException e)
                {
                    DfLogger.error(this, "Failed to get tabs for application:" + app,
                            null, e);
                }
            }
        
            // The merged list is read back, excluded tabs are flagged on it, and it is stored
            // again, so the flags reach the stored tabs.
            List<TaskSpaceTab> tabs = m_application.getTabs();
            markExcludedItems(tabs, getExcludedItems().getExcludedTabs());
            m_application.setTabs(tabs);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources
                    .getString("MSG_ERROR_LOAD_TABS"), m_application.getName()), e);
        }

    }

    /**
     * Merges actions from this application and its parents into getActionsMap(). A parent entry
     * replaces a same-named local one.
     */
    private void loadActions() throws ConfigServiceException
    {
        try
        {
            if (m_application.getActionsMap() != null
                    && !m_application.getActionsMap().isEmpty())
            {
                return;
            }
            PresetPackage pp;        
            String strPresetPkgName = this.getPresetPackageName(this
                    .getAppName(), "taskspaceapp", null);
    
            pp = this.getPresetService().getPresetPackageByName(strPresetPkgName);
        
            // The own actions go in first and each parent's actions after them. Because addAction
            // always overwrites, for a name defined in several places the last parent in the list
            // wins.
            this.addAction(pp, getAppName(), "taskspace_actions");
        
            List<String> parentList = m_application.getParentAppsNames();
            String docbase = m_application.getDocbase();
            for (String app : parentList)
            {
                try
                {
                    pp = TaskSpacePresetServiceFactory.getPresetService(
                            app, docbase, m_sessionMgr).getPresetPackageByName(
                            this.getPresetPackageName(app, "taskspaceapp", null));
        
                    addAction(pp, app, "taskspace_actions");
        
                }
                catch (PresetServiceException e)
                {
                    DfLogger.error(this, "Failed to get preset package for application:"
                            + app, null, e);
                }
                catch (ConfigServiceException e)
                {
                    DfLogger.error(this, "Failed to get actions for application:" + app,
                            null, e);
                }
            }
            // The merged actions are read back so exclusion flags can be set before they are
            // stored.
            List<TaskSpaceAction> actions = m_application.getActions();
            markExcludedItems(actions, getExcludedItems().getExcludedTabs());
            m_application.setActions(actions);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources
                    .getString("MSG_ERROR_LOAD_ACTIONS"), m_application.getName()), e);
        }
    }

    /**
     * Merges menus from this application and its parents into getMenuMap(), with the same
     * parent-overrides-local order as actions.
     */
    private void loadMenus() throws ConfigServiceException
    {
        try
        {

            if (m_application.getMenuMap() != null && !m_application.getMenuMap().isEmpty())
            {
                return;
            }
            PresetPackage pp;
            String strPresetPkgName = this.getPresetPackageName(this
                    .getAppName(), "taskspaceapp", null);
        
            pp = this.getPresetService().getPresetPackageByName(strPresetPkgName);
        
            // The own menus load first and parents after them. addMenu overwrites same-named
            // entries, so later parents take precedence.
            this.addMenu(pp, getAppName(), "taskspace_menus");
        
            List<String> parentList = m_application.getParentAppsNames();
            String docbase = m_application.getDocbase();
            for (String app : parentList)
            {
                try
                {
                    pp = TaskSpacePresetServiceFactory
                            .getPresetService(app, docbase, m_sessionMgr)
                            .getPresetPackageByName(this.getPresetPackageName(app,
                                    "taskspaceapp", null));
                    addMenu(pp, app, "taskspace_menus");
                }
                catch (PresetServiceException e)
                {
                    DfLogger.error(this, "Failed to get preset package for application:"
                            + app, null, e);
                }
                catch (ConfigServiceException e)
                {
                    DfLogger.error(this, "Failed to get menus for application:" + app,
                            null, e);
                }
            }
            List<TaskSpaceActionMenu> menus = m_application.getMenus();
            markExcludedItems(menus, this.getExcludedItems()
                    .getExcludedTabs());
            m_application.setMenus(menus);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources
                    .getString("MSG_ERROR_LOAD_MENUS"), m_application.getName()), e);
        }
    }

    /**
     * For each role, reads the role's "assigned_tabs" configuration and resolves every listed tab
     * name against the application tabs. The resolved list is stored under the hex-encoded role
     * name. The whole load is skipped when the map already has entries. Because getRoles and
     * getTabs are called here, roles and tabs are loaded first if needed.
     */
    private void loadAssignedTabsMap() throws ConfigServiceException
    {
          
        HashMap<String, List<TaskSpaceTab>> assignedTabsMap = m_application.getAssginedTabs();
        if (assignedTabsMap != null && assignedTabsMap.size() > 0)
        {
            return;
        }
        List<RoleInfo> roles = this.getRoles();
        String roleEncodedName;
        for (RoleInfo role : roles)
        {
            // The hex-encoded name is both the key for the config lookup and the key in the map,
            // so callers of getAssignedTabsforRole must pass the encoded form.
            roleEncodedName = TaskSpaceStringUtil.hexEncode(role.getName());
            try
            {
                String xml = getRoleConfigData(roleEncodedName,
                        "assigned_tabs", "taskspace_assigned_tabs");
                // A role without assigned tab data gets no entry at all, so the lookup for it
                // returns null rather than an empty list.
                if (xml == null)
                    continue;

                List<TaskSpaceTab> al = new ArrayList<TaskSpaceTab>();

                Document doc = getDocument(xml);
                Element elem = doc.getDocumentElement();
                NodeList nl = elem.getChildNodes();

                // i counts every child node, text nodes included, so only an element at child
                // index 0 is flagged as default. Compact XML such as
                // <tabs><tab>inbox</tab><tab>search</tab></tabs> makes inbox the default.
                int defaultTab = 0;
                Element e = null;
                Node node = null;
                TaskSpaceTab tab = null;
                List<TaskSpaceTab> appTabs = getTabs();

                for (int i = 0; i < nl.getLength(); i++)
                {
                    node = nl.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        e = (Element) node;
                        String strTabName = TaskSpaceUtil.getValue(e);
                        // The list holds the same TaskSpaceTab instances that getTabs returns, not
                        // copies, so the default flag set below is visible through getTabs and
                        // through other roles' lists too.
                        tab = getTab(appTabs, strTabName);
                        // A name that does not match a loaded tab is logged as a warning and left
                        // out, and the other tabs of the role are still assigned.
                        if(tab == null)
                        {
                          DfLogger.warn(this, "Tab may not exist: " + strTabName, null, null);
                          continue;
                        }
                        tab.setDefault(i == defaultTab);
                        al.add(tab);
                    }
                }
                assignedTabsMap.put(roleEncodedName, al);                
      
            }
            catch (Exception e)
            {
                DfLogger.error(this, "Failed to load assigned tabs for role:"
                        + roleEncodedName, null, e);
            }
        }
     
    }

    /**
     * Works like loadAssignedTabsMap, but for menus: each child element of the role's
     * "assigned_menus" root names its menu in an "id" child. Results are keyed by hex-encoded role
     * name, and the load is skipped when the map already has entries.
     */
    private void loadAssignedMenuMap() throws ConfigServiceException
    {
        HashMap<String, List<TaskSpaceActionMenu>> assignedMenusMap = m_application
                .getAssignedMenus();
        if (assignedMenusMap != null && assignedMenusMap.size() > 0)
        {
            return;
        }
        List<RoleInfo> roles = this.getRoles();
        String roleEncodedName;

        for (RoleInfo role : roles)
        {
            roleEncodedName = TaskSpaceStringUtil.hexEncode(role.getName());
            try
            {
                String xml = getRoleConfigData(roleEncodedName,
                        "assigned_menus", "taskspace_assigned_menus");
                if (xml == null)
                {
                  continue;
                }

                List<TaskSpaceActionMenu> al = new ArrayList<TaskSpaceActionMenu>();

                Document doc = getDocument(xml);
                Element elem = doc.getDocumentElement();
                NodeList nl = elem.getChildNodes();

                Element e = null;
                Node node = null;
                TaskSpaceActionMenu menu = null;

                List<TaskSpaceActionMenu> appMenus = getMenus();
                String menuName = null;
                for (int i = 0; i < nl.getLength(); i++)
                {
                    node = nl.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        e = (Element) node;
                        // Walks the children of the entry to the first node named "id". Its text
                        // is the menu name that is looked up among the application menus.
                        node = e.getFirstChild();
                        while (node != null
                                && !(node.getNodeName().equals("id")))
                            node = node.getNextSibling();

                        if (node != null)
                        {
                            menuName = TaskSpaceUtil.getValue(node);
                        }

                        // The lookup compares names exactly. A name missing from the loaded menus
                        // is warned about and skipped.
                        menu = getConfigData_2(appMenus, menuName);
                        if(menu == null)
                        {
                          DfLogger.warn(this, "Menu may not exist: " + menuName, null, null);
                          continue;
                        }
                        
                        al.add(menu);
                    }
                }
                // The resolved menu instances are the shared ones from getMenus, in the order they
                // appear in the role's XML.
                assignedMenusMap.put(roleEncodedName, al);
      
            }
            catch (Exception e)
            {
                // A failure for one role is logged, and the remaining roles are still processed.
                DfLogger.error(this, "Failed to load assigned menus for role:"
                        + roleEncodedName, null, e);
            }
        }
      
    }

    /**
     * Linear search by exact, case-sensitive name that returns the first match, or null when no
     * tab has that name.
     */
    private TaskSpaceTab getTab(List<TaskSpaceTab> list, String name)
    {
        for (TaskSpaceTab t : list)
        {
            if (t.getName().equals(name))
            {
                return t;
            }
        }
        return null;
    }

    /**
     * Same first-match search by exact name, over actions.
     */
    private TaskSpaceAction getConfigData(List<TaskSpaceAction> l, String name)
    {
        for (TaskSpaceAction t : l)
        {
            if (t.getName().equals(name))
            {
                return t;
            }
        }
        return null;
    }

    /**
     * Same first-match search by exact name, over menus. Used to resolve role menu assignments.
     */
    private TaskSpaceActionMenu getConfigData_2(List<TaskSpaceActionMenu> l, String name)
    {
        for (TaskSpaceActionMenu t : l)
        {
            if (t.getName().equals(name))
            {
                return t;
            }
        }
        return null;
    }

    /**
     * Fetches components from the archive only when the application holds none, and opens a
     * session only in that case. Excluded components are flagged on every call, whether or not the
     * list was fetched.
     */
    private void loadTaskSpaceComponents() throws ConfigServiceException
    {
        IDfSession session = null;
        try
        {
            List<TaskSpaceComponent> components = m_application.getTaskSpaceComponents();

            if(components == null || components.isEmpty())
            {
                session = m_sessionMgr.getSession(m_application.getDocbase());
                components = ArchiveFactory.getArchiveMechanism(session)
                    .getTaskSpaceComponents(session, getAppName());
            }

            markExcludedItems(components, getExcludedItems().getExcludedComponents());
            m_application.setTaskSpaceComponents(components);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_LOAD_COMPS"), e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }
    
    /**
     * Builds the work queue list from a repository query that pairs each work queue with the group
     * of class 'queue' that has the same name. The result is cached on the application, and the
     * query is skipped when queues are already present.
     */
    private void loadWorkQueues() throws ConfigServiceException
    {
        List<ApplicationComponent> withWQDataComponentList = m_application
                .getWorkQueues();
        if (withWQDataComponentList != null && withWQDataComponentList.size() > 0)
        {
            return;
        }
        IDfSession dfSession = null;
        IDfCollection dfCollection = null;
        try
        {
            List<ApplicationComponent> wqList = new ArrayList<ApplicationComponent>();
            String docbase = this.m_application.getDocbase();

            dfSession = m_sessionMgr.getSession(docbase);
            String qualification = "SELECT r_object_id, wq_name FROM dmc_workqueue, dm_group WHERE  group_class = 'queue' AND wq_name = group_name";
            IDfQuery idfQuery = new DfQuery();
            idfQuery.setDQL(qualification);
            dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
            while (dfCollection.next())
            {
                String componentId = dfCollection.getString("r_object_id");
                String componentName = dfCollection.getString("wq_name");
                // The queue name is used for both the first and second constructor arguments, and
                // the row's object id is passed as the component id. The other arguments are fixed
                // constants.
                ApplicationComponent appWorkQueue = new ApplicationComponent(
                        componentName, componentName, true, false, 
                        22, componentId, "");
                wqList.add(appWorkQueue);
            }

            m_application.setWorkQueues(wqList);
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(m_nlsResources
                    .getString("MSG_ERROR_LOAD_WQ"), e);
        }
        finally
        {
            if (dfSession != null)
            {
                m_sessionMgr.release(dfSession);
            }
            // A failure to close the collection is only logged, so it never hides a successful
            // load.
            try
            {
                if (dfCollection != null)
                {
                  dfCollection.close();
                }                
            }
            catch (DfException e1)
            {
                DfLogger.error(this, "Failed to close collection.", null, e1);
            }
        }

    }

    /**
     * Not cached: every call asks the archive mechanism for all applications in the repository and
     * returns their names in the order given.
     */
    public List<String> getAllTaskSpaceApplications()
            throws ConfigServiceException
    {
        List<String> appNames = new ArrayList<String>();
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            List<ITaskSpaceApplication> apps = ArchiveFactory
                    .getArchiveMechanism(session).getTaskSpaceDocApps(session);
            for (ITaskSpaceApplication app : apps)
            {
                appNames.add(app.getName());
            }
        }
        catch (DfException e)
        {
            String msg = "Failed to get all TaskSpace Applications. "
                    + e.getMessage();
            DfLogger.error(this, msg, null, e);
            throw new ConfigServiceException(msg, e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
        return appNames;
    }
    
    /**
     * Loads roles on first use. An empty list also triggers a reload, so an application with no
     * roles asks the repository on every call.
     */
    public List<RoleInfo> getRoles() throws ConfigServiceException
    {
        List<RoleInfo> roleList = m_application.getRoles();
        if (roleList == null || roleList.isEmpty())
        {
            loadRoles();
            roleList = m_application.getRoles();
            m_application.setRoles(roleList);
        }
        return roleList;
    }
    
    /**
     * Same lazy load for object types. An empty result is fetched again on the next call.
     */
    public List<TypeInfo> getTypes() throws ConfigServiceException    
    {
      List<TypeInfo> typeList = m_application.getTypes();
      if(typeList == null || typeList.isEmpty())
      {
        loadTypes();
        typeList = m_application.getTypes();
        m_application.setTypes(typeList);
      }
        return typeList;
    }

    /**
     * Lazy process load. An empty process list counts as not loaded.
     */
    public List<ProcessInfo> getProcesses() throws ConfigServiceException
    {
        if (m_application.getProcesses() == null
                || m_application.getProcesses().size() == 0)
        {
            loadPorcesses();
        }
        return m_application.getProcesses();
    }
    
    /**
     * Triggers loadTabTypes only while the tab type list is null or empty.
     */
    public List<TabType> getTabTypes() throws ConfigServiceException
    {
      if (m_application.getTabTypes() == null
          || m_application.getTabTypes().size() == 0)
      {
          loadTabTypes();
      }
      return m_application.getTabTypes();
    }
    
    /**
     * loadTabs fills the tabs map, and the tab list is then read back from the application.
     */
    public List<TaskSpaceTab> getTabs() throws ConfigServiceException
    {
      List<TaskSpaceTab> tabList = m_application.getTabs();
      if(tabList == null || tabList.isEmpty())
      {
        loadTabs();
        tabList = m_application.getTabs();
      }
        return tabList;
    }

    /**
     * Lazy action load. Tab parsing calls this too, so the first tab load can load the actions as
     * well.
     */
    public List<TaskSpaceAction> getActions() throws ConfigServiceException
    {
      List<TaskSpaceAction> taskActions = m_application.getActions();
      if(taskActions == null || taskActions.isEmpty())
      {
        loadActions();
        taskActions = m_application.getActions();
      }
        return taskActions;
    }

    /**
     * Lazy menu load. An empty result is retried on every call.
     */
    public List<TaskSpaceActionMenu> getMenus() throws ConfigServiceException
    {
      List<TaskSpaceActionMenu> taskSpaceMenus = m_application.getMenus();
      if(taskSpaceMenus == null || taskSpaceMenus.isEmpty())
      {
        loadMenus();
        taskSpaceMenus = m_application.getMenus();
      }
        return taskSpaceMenus;
    }

    /**
     * Returns the toString of every constant of the s_FORMS_PROFILES enum in declaration order. No
     * repository access is involved.
     */
    public List<String> getTaskSpaceComponentTypes() 
    {
        
        s_FORMS_PROFILES[] types = s_FORMS_PROFILES.values();
        
        List<String> list = new ArrayList<String>(
            types.length);
        
        for(int i = 0; i < types.length; i++)
        {
            list.add(types[i].toString());       
        }
        
        return list;
        
    }

    /**
     * Lazy component load. The list returned is the one stored on the application, so changes to
     * it affect the cache.
     */
    public List<TaskSpaceComponent> getTaskSpaceComponentsFromApplication() throws ConfigServiceException
    {
        List<TaskSpaceComponent> components = m_application.getTaskSpaceComponents();
        
        if(components == null || components.isEmpty())
        {
            loadTaskSpaceComponents();
            components = m_application.getTaskSpaceComponents();
            m_application.setTaskSpaceComponents(components);
        }

        return components;
    }
    
    /**
     * roleName must be in the hex-encoded form used as the map key. The map reference is taken
     * before loading, and loading puts into that same map object, so entries added by the load are
     * seen here when the map exists.
     */
    public List<TaskSpaceActionMenu> getAssignedMenusforRole(String roleName) throws ConfigServiceException
    {
        HashMap<String, List<TaskSpaceActionMenu>> assignedMenus = m_application.getAssignedMenus();
        if (assignedMenus == null || assignedMenus.size() == 0)
        {            
            loadAssignedMenuMap();
        }
        return (assignedMenus == null ? null : assignedMenus.get(roleName));
    }

    
  /**
   * Lazy work queue load. Queues are queried again while the stored list is empty.
   */
  public List<ApplicationComponent> getWorkQueues()
               throws ConfigServiceException
  {
    if ((this.m_application.getWorkQueues() == null) ||
                  (this.m_application.getWorkQueues().size() == 0)) {
      loadWorkQueues();
    }
      return this.m_application.getWorkQueues();
  }

    /**
     * Parses the tabs XML of one package and builds a TaskSpaceTab for each <tab> child of the
     * root. Every tab starts from default values. A failure to create one tab is logged and skips
     * only that tab. Tabs are stored in the application's tabs map, keyed by name.
     */
    private void addTab(PresetPackage pp, String strAppName, String strDataName)
            throws ConfigServiceException
    {
        if(pp == null) return; 
        String configData = null;
        configData = pp.getConfigData("TaskSpace_App", "tabs", strDataName);

        Document doc;
        Element elem;
        NodeList nl;

        // Every tab read here is created as configurable, since nothing in the XML changes this
        // value.
        boolean configurable = true;
        doc = getDocument(configData);
        if(doc != null)
        {
            elem = doc.getDocumentElement();
    
            nl = elem.getChildNodes();
            Element e = null;
            Node node = null;
            for (int i = 0; i < nl.getLength(); i++)
            {
                node = nl.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                e = (Element) node;
                if (!e.getNodeName().equals("tab"))
                {
                    continue;
                }
    
                // read the properties of this tab, each tab starting from the defaults
                String name = null;
                String label = "";
                String descr = null;
                String tooltip = "";
                String tabTypeValue = "";
                String data = "";
                // Stays null when the tab has no <actions> element, and setTabActions then
                // receives null.
                List<TaskSpaceAction> al = null;
                boolean excluded = false;
                TabActionDisplayType actionDisplay = TabActionDisplayType.STANDARD_ACTIONS;
                NodeList snl = node.getChildNodes();
    
                for (int j = 0; j < snl.getLength(); j++)
                {
                    node = snl.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        e = (Element) node;
                        String nodeName = e.getNodeName();

                        if (nodeName.equals("name"))
                        {
                          name = TaskSpaceUtil.getValue(e);
                        }
                        if (nodeName.equals("excluded"))
                        {
                            excluded = Boolean.valueOf(TaskSpaceUtil.getValue(e));
                        }                        
                        if (nodeName.equals("label"))
                        {
                            label = TaskSpaceUtil.getValue(e);
                        }
                        if (nodeName.equals("descr"))
                        {
                            descr = TaskSpaceUtil.getValue(e);
                        }
                        // <data> is filtered using tabTypeValue, so <type> must come before <data>
                        // in the XML. Otherwise the filter sees "".
                        if (nodeName.equals("type"))
                        {
                            tabTypeValue = TaskSpaceUtil.getValue(e);
                        }
                        if (nodeName.equals("tooltip"))
                        {
                            tooltip = TaskSpaceUtil.getValue(e);
                        }
                        if (nodeName.equals("actions"))
                        {
                            // getActions loads the actions if needed, so loading tabs also loads
                            // actions. An error there propagates out of addTab instead of being
                            // logged per tab.
                            al = ConfigServiceUtil.filterTabActionsString(e, getActions());
                        }
                        if (nodeName.equals("data"))
                        {
                          String xmlData = null;
                              xmlData = ConfigServiceUtil.elementToString(e);
                              // The <data> element is serialized to a string and filtered by the
                              // tab type and by the application's components. This call can load
                              // the components.
                              data = ConfigServiceUtil.filterTabDataString(xmlData, tabTypeValue, getTaskSpaceComponentsFromApplication());
                        }
                        if (nodeName.equals("action-display"))
                        {
                            // The value is compared with the toString of the enum constants. An
                            // unknown or empty value falls back to STANDARD_ACTIONS.
                            String display = TaskSpaceUtil.getValue(e);
                            if (display.equals(TabActionDisplayType.OVERRIDE_ACTIONS.toString()))
                            {
                              actionDisplay = TabActionDisplayType.OVERRIDE_ACTIONS;
                            }
                            else if (display.equals(TabActionDisplayType.NO_ACTIONS.toString()))
                            {
                              actionDisplay = TabActionDisplayType.NO_ACTIONS;
                            }
                            else
                            {
                              actionDisplay = TabActionDisplayType.STANDARD_ACTIONS;
                            }
                        }

                    }
                }
    
                TaskSpaceTab tab;
                try
                {
                    // A ConfigServiceException from tab creation or setup is caught below, so one
                    // bad tab does not stop the rest of the package.
                    tab = TaskSpaceTabFactory.createTab(name, label,configurable, excluded, tabTypeValue, descr, tooltip, data);
                    tab.setTabActions(al);
                    tab.setActionsDisplayType(actionDisplay);
                    TaskSpaceConfigDataProperties prop = new TaskSpaceConfigDataProperties();
                    // The defining application is kept on the tab. getTabConfigData uses it to
                    // choose the preset package and the language bundle.
                    prop.m_definingApp = strAppName;
                    tab.setProperties(prop);
                    tab.setInherited(!strAppName.equals(getAppName()));
                    // The own application's tab always replaces the entry, while a parent tab is
                    // added only when the name is free. If two parents both define "search" and
                    // the own application does not, the first parent in the list supplies it.
                    if (strAppName.equals(getAppName())
                            || !m_application.getTabsMap().containsKey(tab.getName()))
                    {
                        m_application.getTabsMap().put(tab.getName(), tab);
                    }
                }
                catch(ConfigServiceException e1)
                {
                    DfLogger.error(this, "Failed to load configuration information for tab:" + name, null, e1);
                }                
            }
        }
    }
    /**
     * Parses each <action> child of the package's actions XML, records the defining application
     * and the inherited flag, and puts the action into the actions map without checking for an
     * existing entry. A TaskSpaceActionException is turned into a ConfigServiceException with only
     * its message, which stops the rest of this package.
     */
    private void addAction(PresetPackage pp, String strAppName, String strDataName)
            throws ConfigServiceException
    {
        if(pp == null)
        {
            return;
        }
        Document doc;
        Element elem;
        NodeList nl;

        String xml = pp
                .getConfigData("TaskSpace_App", "actions", strDataName);

        doc = getDocument(xml);
        if(doc != null)
        {
            elem = doc.getDocumentElement();
            nl = elem.getChildNodes();
            Element e = null;
            Node node = null;

            TaskSpaceAction action = null;
            TaskSpaceConfigDataProperties prop;
            for (int i = 0; i < nl.getLength(); i++)
            {
                node = nl.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    e = (Element) node;
                    if (e.getNodeName().equals("action"))
                    {
                        action = null;
                        try
                        {
                          action = ConfigServiceUtil.getActionFromElement(e);
                        }
                        catch (TaskSpaceActionException e1)
                        {
                          throw new ConfigServiceException(e1.getMessage());
                        }
                        prop = new TaskSpaceConfigDataProperties();
                        prop.m_definingApp = strAppName;
                        action.setProperties(prop);
                        action.setInherited(!strAppName.equals(getAppName()));

                        // The put is unconditional, so a later package replaces an earlier action
                        // with the same name.
                        m_application.getActionsMap().put(
                                action.getName(), action);
                    }
                }
            }
        }
    }
    /**
     * Mirrors addAction for <tsmenu> elements. Each menu records the defining application and the
     * inherited flag and overwrites any same-named menu in the menu map.
     */
    private void addMenu(PresetPackage pp, String strAppName, String strDataName)
            throws ConfigServiceException
    {
        if(pp == null)
        {
            return;
        }
        Document doc;
        Element elem;
        NodeList nl;

        TaskSpaceActionMenu menu = null;
     
        String docStr = pp.getConfigData("TaskSpace_App", "menus", strDataName);
        doc = getDocument(docStr);
        if(doc != null)
        {
            elem = doc.getDocumentElement();
            nl = elem.getChildNodes();
            Element e;
            Node node;
            TaskSpaceConfigDataProperties prop;
    
            for (int i = 0; i < nl.getLength(); i++)
            {
                node = nl.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    e = (Element) node;
                    if (e.getNodeName().equals("tsmenu"))
                    {
                        menu = null;
                        try
                        {
                          menu = ConfigServiceUtil.getMenuFromElement(e);
                        }
                        catch (TaskSpaceActionException e1)
                        {
                          // Only the message is carried over, and the rest of this package's menus
                          // is not read.
                          throw new ConfigServiceException(e1.getMessage());
                        }
                        prop = new TaskSpaceConfigDataProperties();
                        prop.m_definingApp = strAppName;
                        menu.setProperties(prop);
                        menu.setInherited(!strAppName.equals(getAppName()));
                        
                        m_application.getMenuMap().put(menu.getName(), menu);
                    }
                }
            }
        }
    }
    
    /**
     * Builds the keys name.label, name.descr and name.tooltip and looks each one up in the
     * application bundle for the given locale, defining application and docbase.
     */
    private void getActionNlsProperties(String strActionName, String strDefiningApp, String strUserLocale)
    {
        String strKey = null;
        TaskSpaceConfigureableNlsResources theResources = TaskSpaceConfigureableNlsResources.getInstance(strUserLocale, strDefiningApp, m_application.getDocbase());

        strKey = strActionName+".label";
        getTabConfigString(strKey, theResources); 
        strKey = strActionName+".descr";
        getTabConfigString(strKey, theResources);
        strKey = strActionName+".tooltip";
        getTabConfigString(strKey, theResources);
      }    
   
    /**
     * roleName must be the hex-encoded role name. The map reference is taken before loading, so
     * entries added to that same map by the load are returned.
     */
    public List<TaskSpaceTab> getAssignedTabsforRole(String roleName) throws ConfigServiceException
    {
        HashMap<String, List<TaskSpaceTab>> assignedTabs = m_application.getAssginedTabs();
        if (assignedTabs == null || assignedTabs.size() == 0)
        {            
            loadAssignedTabsMap();
        }
        return (assignedTabs == null ? null : assignedTabs.get(roleName));
    }

    /**
     * Triggers loadTabTypes only when s_configForms is empty. Load errors are logged and not
     * thrown, so an unknown type or a failed load yields null.
     */
    public String getConfigForm (String type)
    {
        if(s_configForms.isEmpty())
        {
            try
            {
                loadTabTypes();
            }
            catch (Exception e)
            {
                DfLogger.error(TaskSpaceApplicationReader.class, "Failed to load tab types.", null, e);
            }
        }
        return s_configForms.get(type);
    }
    
    /**
     * Finds the tab's defining application and reads the tabs XML from that application's package,
     * or from the first parent whose package has tab data when the package is missing. It filters
     * the XML by tab type and components, then writes localized name, label, description and
     * tooltip into the matching <tab>. That element is returned serialized as UTF-8, or null when
     * no tab has the requested name.
     */
    public String getTabConfigData(String strTabName, String locale) throws ConfigServiceException
    {
        
        Node node = null;
        ByteArrayOutputStream bstream = null;
        
        String strAttrName = null;
        try
        {
            List<TaskSpaceTab> tabList = getTabs();
            // When the tab is not in the loaded list, the own application is used and the type
            // stays null for the filter.
            String strDefiningApp = getAppName(); //Default
            String strTabType = null;

            for (TaskSpaceTab tab : tabList)
            {
              if (tab.getName().equals(strTabName))
              {
                strDefiningApp = tab.getProperties().m_definingApp;
                strTabType = tab.getType();
                break;
              }
            }
            String strPresetPkgName = this.getPresetPackageName(strDefiningApp, "taskspaceapp", null);
            PresetPackage pp = this.getPresetService().getPresetPackageByName(
                    strPresetPkgName);

            String str = null;
            // Parents are tried in list order, and the first package that yields tab data ends the
            // search.
            if (pp == null)
            {
              String docbase = m_application.getDocbase();
              List<String> parentList = m_application.getParentAppsNames();
              for (String parentName : parentList)
              {
                pp = TaskSpacePresetServiceFactory
                    .getPresetService(parentName, docbase, m_sessionMgr)
                    .getPresetPackageByName(getPresetPackageName(parentName, "taskspaceapp", null));
                if (pp != null)
                {
                  str = pp.getConfigData("TaskSpace_App", "tabs", "taskspace_tabs");
                  if (str != null)
                    break;
                }
              }
            }
            else
            {
              str = pp.getConfigData("TaskSpace_App", "tabs", "taskspace_tabs");
            }
            // Thrown inside try, so the outer catch rewraps it under MSG_ERROR_GET_TAB_DATA2, with
            // this exception as the cause.
            if (str == null)
              throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_TAB_DATA"), strPresetPkgName));

            String xml = ConfigServiceUtil.filterTabDataString(str, strTabType, getTaskSpaceComponentsFromApplication());   
            Element elem = getDocument(xml).getDocumentElement();
            NodeList nl = elem.getChildNodes();

            Element e;

            boolean foundTab = false;

            TaskSpaceConfigureableNlsResources theResources = TaskSpaceConfigureableNlsResources.getInstance(locale, strDefiningApp, m_application.getDocbase());
            // The name is rewritten with the unchanged requested name. This only replaces the
            // element text, so surrounding whitespace that the trim ignored during matching is
            // dropped.
            String strNewTabName = strTabName;

            // Keys that are missing from the bundle come back as empty strings, so the output has
            // an empty label, descr or tooltip instead of the XML's own text.
            String strKey = strTabName+".label";
            String strTabLabel = getTabConfigString(strKey, theResources);
            
            strKey = strTabName+".descr";
            String strTabDescr = getTabConfigString(strKey, theResources);
            
            strKey = strTabName+".tooltip";
            String strTabTooltip = getTabConfigString(strKey, theResources);
            
            for (int i = 0; i < nl.getLength(); i++)
            {
              node = nl.item(i);
              if (node.getNodeType() == Node.ELEMENT_NODE)
              {
                e = (Element) node;
  
                if (e.getNodeName().equals("tab"))
                {
  
                  NodeList snl = node.getChildNodes();
  
                  for (int j = 0; j < snl.getLength(); j++)
                  {
                    Node childNode = snl.item(j);
                    if (childNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                      e = (Element) childNode;
                      // Every child element of a visited <tab> gets the localized texts, including
                      // tabs before the match, but only the matched element is serialized.
                      strAttrName = e.getNodeName();
                      
                      if (strAttrName.equals("name"))
                      {
                        // check current tab name for match
                        String strWorkName = TaskSpaceUtil.getValue(e).trim();
                        if (strWorkName.equals(strTabName))
                        {
                          foundTab = true;
                          e.setTextContent(strNewTabName);
                        }                        
                      }   
                      if (strAttrName.equals("label"))
                      {
                        e.setTextContent(strTabLabel);
                      }
                      if (strAttrName.equals("descr"))
                      {
                        e.setTextContent(strTabDescr);
                      }
                      if (strAttrName.equals("tooltip"))
                      {
                        e.setTextContent(strTabTooltip);
                      }
                    }
                  }
                  // The match is checked after all children of the tab are processed, so label,
                  // descr and tooltip are replaced even when they come before <name>.
                  if (foundTab)
                  {
                    // The inner loop uses childNode, so node still refers to the matched <tab>
                    // element when the loop exits, and that element is serialized below.
                    break; // found what we are looking for
                  }
              }
            }
          }

          if(foundTab)
          {

              // m_serializer is an inherited instance that is reconfigured on each call, first
              // without namespaces and then with a new output stream.
              m_serializer.setNamespaces(false);

              bstream = new ByteArrayOutputStream();
              m_serializer.setOutputByteStream(bstream);
              m_serializer.serialize((Element)node);            
              // The bytes are decoded as UTF-8, so the caller gets the serialized tab as text.
              return bstream.toString("UTF-8");
          
          }
          
        }
        catch (Exception e)
        {
          throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_TAB_DATA2"),strTabName), e);
        }   
        finally
        {
            try
            {
                if (bstream != null)
                    bstream.close();
            }
            catch (IOException e)
            {
                // A close failure is thrown rather than logged, even after a successful read.
                throw new ConfigServiceException("Failed to close output stream ", e);
            }
        }
        // Reached when no <tab> carries the requested name.
        return null;
    }

    /**
     * Looks the key up in the application bundle. A result that starts with the missing-resource
     * marker is turned into an empty string, so callers never see the marker text.
     */
    private String getTabConfigString(String strKey, TaskSpaceConfigureableNlsResources theResources)
    {
        String strLabel = theResources.getProperty(strKey, true, EnumNlsBundleCategory.APP_BUNDLE);     
        
        if(strLabel.startsWith(TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start))
        {
            strLabel = "";
        }
        return strLabel;
    }
 
    /**
     * roleName is passed to getRoleConfigData as given, unlike the assigned tab and menu loads,
     * which hex-encode it. Returns null when the role has no global search template.
     */
    public GlobalSearchData getGlobalSearch(String roleName) throws ConfigServiceException
    {
        GlobalSearchData gsData = null;
        try
        {
            String xml = getRoleConfigData(roleName, "globalsearchtemplate", "taskspace_role_globalsearchtemplate");            
            if(xml != null)
            {
                Document doc = getDocument(xml);            
                Element elem = doc.getDocumentElement();
                gsData = new GlobalSearchData(elem);
            }
            return gsData;
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources
                .getString("MSG_ERROR_LOAD_GLOBAL_SEARCH"), roleName), e);
        }
    }
    
    /**
     * The array is cached on the application once built, and later calls return it without a
     * repository query. dm_document and dm_folder are appended when missing, for example [my_doc]
     * becomes [my_doc, dm_document, dm_folder].
     */
    public String[] getObjectTypes()
            throws ConfigServiceException
    {
        if (m_application.getObjectTypes() != null)
        {
            return m_application.getObjectTypes();
        }
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            List<TypeInfo> types = ArchiveFactory.getArchiveMechanism(session)
                .getObjectTypesEx(session, getAppName());
            List<String> typeList = new ArrayList<String>();
            for (TypeInfo type : types)
            {
                typeList.add(type.getName());
            }

            // add dm_document and dm_folder in case they were not included
            // explicitly.
            if (!typeList.contains(TaskSpaceApplicationReader.TYPE_DOCUMENT))
            {
                typeList.add(TaskSpaceApplicationReader.TYPE_DOCUMENT);
            }
            if (!typeList.contains(TaskSpaceApplicationReader.TYPE_FOLDER))
            {
                typeList.add(TaskSpaceApplicationReader.TYPE_FOLDER);
            }
            
            String[] result = new String[typeList.size()];
            typeList.toArray(result);
            m_application.setObjectTypes(result);
            return m_application.getObjectTypes();
        }
        catch (DfException e)
        {
            String msg = MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_OBJECT_TYPES"), m_application.getName())+e.getMessage();
            DfLogger.error(this, msg, null, e);
            throw new ConfigServiceException(msg, e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }

    /**
     * Cached like getObjectTypes, but only dm_document is added, and the internal application
     * types listed below are removed. For example, [dmc_dashboard, my_doc] becomes [my_doc,
     * dm_document].
     */
    public List<String> getObjectTypesForImportDialog()
            throws ConfigServiceException
    {
        if (m_application.getObjectTypesForImportDialog() != null)
        {
            return m_application.getObjectTypesForImportDialog();
        }
        IDfSession session = null;
        try
        {
            session = m_sessionMgr.getSession(m_application.getDocbase());
            List<TypeInfo> types = ArchiveFactory.getArchiveMechanism(session)
                .getObjectTypesEx(session, getAppName());
            List<String> typeList = new ArrayList<String>();
            for (TypeInfo type : types)
            {
                typeList.add(type.getName());
            }

            // add dm_document in case it was not included explicitly.
            if (!typeList.contains(TaskSpaceApplicationReader.TYPE_DOCUMENT))
            {
                typeList.add(TaskSpaceApplicationReader.TYPE_DOCUMENT);
            }
            
            // List.remove(Object) drops the first occurrence only, which is enough here because
            // the contains checks pair each removal with a single name.
            if(typeList.contains("dmc_ts_importer"))
              typeList.remove("dmc_ts_importer");
            if(typeList.contains("dmc_ts_selector"))
              typeList.remove("dmc_ts_selector");
            if(typeList.contains("dmc_dashboard"))
              typeList.remove("dmc_dashboard");
            //remove the types not for import / export
            if(typeList.contains("dmc_ts_application"))
              typeList.remove("dmc_ts_application");
            if(typeList.contains("dmc_ts_actions"))
              typeList.remove("dmc_ts_actions");
            if(typeList.contains("dmc_ts_action_writers"))
              typeList.remove("dmc_ts_action_writers");
            if(typeList.contains("dmc_ts_selection_methods"))
              typeList.remove("dmc_ts_selection_methods");
            //end remove
            m_application.setObjectTypesForImportDialog(typeList);
            return m_application.getObjectTypesForImportDialog();
        }
        catch (DfException e)
        {
            String msg = MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_OBJECT_TYPES"), m_application.getName())+e.getMessage();
            DfLogger.error(this, msg, null, e);
            throw new ConfigServiceException(msg, e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }
    
    /**
     * Returns a new two-element array of fixed profile names on every call.
     */
    public String[] getFolderFormTypes() throws ConfigServiceException
    {
        String[] formTypes = new String[2];
        formTypes[0] = "foldercontent_list_profile";
        formTypes[1] = "folder_metadata_view_profile";
        return formTypes;
    }

    /**
     * For the "processinstancelist" type, returns all process instance list forms in definition
     * state 2. For any other type, returns forms related to a schema whose storage type is the
     * given type, newest object id first, and keeps only forms that are configured as application
     * components.
     */
    public String[] getTaskSpaceComponentsForObjectType(String type)
            throws ConfigServiceException
    {
        List<TaskSpaceComponent> entries = getTaskSpaceComponentsFromApplication();
        List<String> formList = new ArrayList<String>();
        IDfQuery idfQuery = null; 
        IDfCollection dfCollection = null;
        IDfSession dfSession = null;
        try
        {
            String qualification = "";
            if(type.equals("processinstancelist"))
            {
                qualification = "select object_name from dm_xfm_form where template_type='process_instance_list_profile' and definition_state=2";
            }
            else
            {
            qualification = "select f.object_name from dm_xfm_form f, dm_relation r, dm_xfm_schema s"
              + "\n where r.relation_name='dm_xfm_form_schema' and r.parent_id=f.r_object_id and s."
              + "\nstorage_type='"
              + type.replace("'", "''")
              + "' and r.child_id=s.r_object_id and s.storage_option = 2 order by f.r_object_id DESC";
            }

            idfQuery = new DfQuery();
            idfQuery.setDQL(qualification);
            dfSession = m_sessionMgr.getSession(m_application.getDocbase());
            dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
            while (dfCollection.next())
            {
                String foundForm = dfCollection.getString("object_name");
                // Process instance list forms skip the component filter, so every matching form is
                // returned.
                boolean taskListForm = type.equals("processinstancelist");
                if(!taskListForm && !containsComponent(entries, foundForm))
                {
                    continue;
                }
                formList.add(foundForm);
            }
            String[] formArray = new String[formList.size()];
            formList.toArray(formArray);
            return formArray;
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_QUERY_DOCVIEW_TEMPLATES"), e);
        }
        finally
        {
            if (dfSession != null)
            {
                m_sessionMgr.release(dfSession);
            }
            if (dfCollection != null)
            {
                try
                {
                    dfCollection.close();
                }
                catch (DfException e)
                {
                    throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_QUERY_DOCVIEW_TEMPLATES"),e);  
                }
            }
        }
    }
    
    /**
     * Like getTaskSpaceComponentsForObjectType, but restricted to general and document view
     * profiles. It returns a list, and every result is filtered against the application's
     * components.
     */
    public List<String> getTaskSpaceComponentsForObjectTypeImportDialog(String type)
            throws ConfigServiceException
    {
        List<TaskSpaceComponent> entries = getTaskSpaceComponentsFromApplication();
        List<String> formList = new ArrayList<String>();
        IDfQuery idfQuery = null; 
        IDfCollection dfCollection = null;
        IDfSession dfSession = null;
        try
        {
            String qualification = "";

            qualification = "select f.object_name from dm_xfm_form f, dm_relation r, dm_xfm_schema s"
              + "\n where r.relation_name='dm_xfm_form_schema' and r.parent_id=f.r_object_id and " 
              + "\n (f.template_type='general_profile' OR f.template_type='document_view_profile') and "  
              + " s.storage_type='"
              + String.valueOf(type).replace("'", "''")
              + "' and r.child_id=s.r_object_id and "
              + "\n s.storage_option = 2 order by f.r_object_id DESC";

            idfQuery = new DfQuery();
            idfQuery.setDQL(qualification);
            dfSession = m_sessionMgr.getSession(m_application.getDocbase());
            dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
            while (dfCollection.next())
            {
                String foundForm = dfCollection.getString("object_name");
                if(!containsComponent(entries, foundForm))
                {
                    continue;
                }
                formList.add(foundForm);
            }
            return formList;
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_QUERY_DOCVIEW_TEMPLATES"), e);
        }
        finally
        {
            if (dfSession != null)
            {
                m_sessionMgr.release(dfSession);
            }
            if (dfCollection != null)
            {
                try
                {
                    dfCollection.close();
                }
                catch (DfException e)
                {
                    throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_QUERY_DOCVIEW_TEMPLATES"),e);  
                }
            }
        }
    }

    /**
     * Get a list of templates from the list of configured components. IE only
     * templates the application is aware about are returned.
     * 
     * @param profileType - Type of profile; ie folder_metadata_view_profile,
     * foldercontent_list_profile
     * @param docType - Type of document ( ie mil_object ) or <b>null</b>, if do
     * not care. 
     * 
     * @return Templates
     */
    public String[] getTaskSpaceComponents(String profileType,
            String docType) throws ConfigServiceException
    {
        // Builds the query step by step. The docType clause is added only when docType is not
        // null, and the profile type is always added. Each form is then kept only when it is a
        // configured application component. For example, profileType foldercontent_list_profile
        // with docType null matches every schema storage type.
        List<TaskSpaceComponent> entries = getTaskSpaceComponentsFromApplication();
        List<String> formList = new ArrayList<String>();
        IDfQuery idfQuery = null; 
        IDfCollection dfCollection = null;
        IDfSession dfSession = null;
        try
        {
        String qualification = "";
        String qualification2 = "";
        String qualification3 = "";
        qualification = "select f.object_name from dm_xfm_form f, dm_relation r, dm_xfm_schema s"
            + " where r.relation_name='dm_xfm_form_schema' and r.parent_id=f.r_object_id ";
        if (docType != null)
            qualification2 = "and s.storage_type='" + docType.replace("'", "''") + "'";
        qualification3 = qualification + qualification2;
        String qualification4  = qualification3 + " and f.template_type='" + String.valueOf(profileType).replace("'", "''") +"'";
        // qualification2 is reused to hold the full query, which ends with the join, the state
        // filter and the newest-first ordering.
        qualification2 = qualification4 + " and r.child_id=s.r_object_id and definition_state=2 order by f.r_object_id DESC";

        idfQuery = new DfQuery();
        idfQuery.setDQL(qualification2);
        dfSession = m_sessionMgr.getSession(m_application.getDocbase());
        dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
        while (dfCollection.next())
        {
            String foundForm = dfCollection.getString("object_name");

            if (!containsComponent(entries, foundForm))
            {
                continue;
            }
            formList.add(foundForm);
        }
        String[] formArray = new String[formList.size()];
        formList.toArray(formArray);
        return formArray;
        }
        catch (DfException e)
        {
            // The error text names the document type only when one was given.
            String msg = docType != null ? 
                MessageFormat.format(m_nlsResources.getString("MSG_ERROR_QUERY_TEMPLATES_FOR_PROFILE2"), profileType, docType ):
                    MessageFormat.format(m_nlsResources.getString("MSG_ERROR_QUERY_TEMPLATES_FOR_PROFILE"), profileType);
            throw new ConfigServiceException(msg, e);
        }
        finally
        {
            if (dfSession != null)
            {
                m_sessionMgr.release(dfSession);
            }
            if (dfCollection != null)
            {
                try
                {
                    dfCollection.close();
                }
                catch (DfException e)
                {
                    // Unlike the two methods above, a close failure here is only logged.
                    DfLogger.error(this, "Error closing collection.", null, e);
                }
            }
        }
    }
    
    /**
     * Linear search with exact name equality. An empty component list means no form passes.
     */
    private boolean containsComponent (List<TaskSpaceComponent> components, String name)
    {
        for(TaskSpaceComponent component :components )
        {
            if(component.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists every form in definition state 2, ordered by name, but skips names that appear as
     * values in s_configForms. Forms are skipped only after tab types have filled that map. Each
     * entry uses the name for both its first and second constructor arguments.
     */
    public List<TaskSpaceComponent> getTaskSpaceComponentsFromRepository()
            throws ConfigServiceException
    {
        IDfQuery idfQuery = null; 
        String qualification = "select object_name, r_object_id,template_type from dm_xfm_form where definition_state=2 order by 1";
        idfQuery = new DfQuery();
        idfQuery.setDQL(qualification);
        IDfCollection dfCollection = null;
        IDfSession dfSession = null;
        List<TaskSpaceComponent> formList = new ArrayList<TaskSpaceComponent>();
        try
        {
            dfSession = m_sessionMgr.getSession(m_application.getDocbase());
            dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
            String type = null;
            while (dfCollection.next())
            {
                type = dfCollection.getString("template_type");
                String foundForm = dfCollection.getString("object_name");
                
                if(s_configForms.containsValue(foundForm))
                {
                    continue;
                }
                String objectId = dfCollection.getString("r_object_id");
                TaskSpaceComponent form = new TaskSpaceComponent(foundForm, foundForm, false, true, type, objectId, "");
                formList.add(form);
            }
        }
        catch (DfException e)
        {
            String msg = m_nlsResources.getString("MSG_ERROR_QUERY_TEMPLATES");
            Trace.error(msg, e);
            throw new ConfigServiceException(msg, e);
        }
        finally
        {
            if (dfSession != null)
            {
                m_sessionMgr.release(dfSession);
            }
            if (dfCollection != null)
            {
                try
                {
                    dfCollection.close();
                }
                catch (DfException e)
                {
                    String msg = "Failed to close collection.";
                    Trace.error(msg, e);
                    DfLogger.error(this, msg, null, e);
                }
            }
        }
        return formList;
    }
    
    /**
     * Lists every process object in the repository by name, ignoring the application. Each entry
     * gets the fixed type "dm_process".
     */
    public List<ProcessInfo> getTaskSpaceProcessesFromRepository()
      throws ConfigServiceException
    {
      
      String qualification = "select object_name, r_object_id from dm_process order by 1";
      IDfQuery   idfQuery = new DfQuery();
      idfQuery.setDQL(qualification);
      IDfCollection dfCollection = null;
      IDfSession dfSession = null;
      List<ProcessInfo> formList = new ArrayList<ProcessInfo>();
      
          try
          {
              dfSession = m_sessionMgr.getSession(m_application.getDocbase());
              dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
              String type = "dm_process";
              while (dfCollection.next())
              {
                  String foundForm = dfCollection.getString("object_name");
                  String objectId = dfCollection.getString("r_object_id");
                  ProcessInfo form = new ProcessInfo(foundForm, foundForm, false, true, type, objectId, "");
                  formList.add(form);
              }
      
          }
          catch (DfException e)
          {
              String msg = m_nlsResources.getString("MSG_ERROR_QUERY_PROCESSES");
              Trace.error(msg, e);
              throw new ConfigServiceException(msg, e);
          }
          finally
          {
              if (dfSession != null)
              {
                  m_sessionMgr.release(dfSession);
              }
              if (dfCollection != null)
              {
                  try
                  {
                      dfCollection.close();
                  }
                  catch (DfException e)
                  {
                      String msg = "Failed to close collection.";
                      Trace.error(msg, e);
                      DfLogger.error(this, msg, null, e);
                  }
              }
          }      
        return formList;
    }
    
    /**
     * Lists every type defined in the repository by name, with its object id, ignoring the
     * application.
     */
    public List<TypeInfo> getTaskSpaceTypesFromRepository()
      throws ConfigServiceException
    {
      
      String qualification = "select name, r_object_id from dm_type order by 1";
      IDfQuery   idfQuery = new DfQuery();
      idfQuery.setDQL(qualification);
      IDfCollection dfCollection = null;
      IDfSession dfSession = null;
      List<TypeInfo> typeList = new ArrayList<TypeInfo>();
      
          try
          {
              dfSession = m_sessionMgr.getSession(m_application.getDocbase());
              dfCollection = idfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
              String typeName = "dm_type";
              while (dfCollection.next())
              {
            	String name = dfCollection.getString("name");
                String objid = dfCollection.getString("r_object_id");
                TypeInfo type = new TypeInfo(name, name, false, false, objid);
                typeList.add(type);
              }
      
          }
          catch (DfException e)
          {
              String msg = m_nlsResources.getString("MSG_ERROR_QUERY_PROCESSES");
              Trace.error(msg, e);
              throw new ConfigServiceException(msg, e);
          }
          finally
          {
              if (dfSession != null)
              {
                  m_sessionMgr.release(dfSession);
              }
              if (dfCollection != null)
              {
                  try
                  {
                      dfCollection.close();
                  }
                  catch (DfException e)
                  {
                      String msg = "Failed to close collection.";
                      Trace.error(msg, e);
                      DfLogger.error(this, msg, null, e);
                  }
              }
          }      
        return typeList;
    }
    
    /**
     * Scans the application components whose template type is task_list_profile. For each one it
     * loads the form instance and keeps the component when the first task list element in the
     * namespace has a type attribute equal to tlType. Each candidate costs one form instance load.
     */
    public List<TaskSpaceComponent> getTaskLists(String tlType) throws ConfigServiceException
    {
        List<TaskSpaceComponent> taskLists = new ArrayList<TaskSpaceComponent>();
        
        List<TaskSpaceComponent> components = getTaskSpaceComponentsFromApplication();

        try
        {
            for(TaskSpaceComponent component :components )
            {
                if(!component.getTemplateType().equals(s_FORMS_PROFILES.task_list_profile.toString()))
                {
                    continue;
                }
                Document form = getFormInstance(component.getObjectId());
                
                NodeList nl = form.getElementsByTagNameNS(DMXFM_NS, TAG_XFM_TASKLIST);
                // The checks short-circuit in order: no element, then no attribute, then a value
                // mismatch. A form without the attribute is left out instead of failing.
                if(nl.getLength() > 0 && 
                    nl.item(0).getAttributes().getNamedItem(ATTRIB_XFM_TASKLIST_TYPE) != null &&
                    nl.item(0).getAttributes().getNamedItem(ATTRIB_XFM_TASKLIST_TYPE).getNodeValue().equals(tlType))
                {
                    taskLists.add(component);
                }
            }
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources
                    .getString("MSG_ERROR_GET_TASKLIST_TEMPLATES"), tlType), e);
        }
  
        return taskLists;
    }
      
    /**
     * itemType picks which role mapping is read: "folder", "workqueue" and "processinstancelist"
     * have their own configuration, and any other value, including "document", falls back to the
     * document type mapping. Returns the rows of ComponentMapping, or null when the role has no
     * data.
     */
    public String[][] getObjectTypeFormMapping(String roleName, String itemType) throws ConfigServiceException
    {        
        String[][] data = null;
        try
        {
          String configName = "documenttype-form-mapping";
          String configDataName = "taskspace_role_documenttype-form-mapping";
          if(itemType.equals("folder"))
          {
            configName = "foldertype-form-mapping";
            configDataName = "taskspace_role_foldertype-form-mapping"; 
          }
          else if(itemType.equals("workqueue"))
          {
            configName = "workqueue-tasklist-mapping";
            configDataName = "taskspace_role_workqueue-tasklist-mapping";
          }
          else if(itemType.equals("processinstancelist"))
          {
            configName = "processinstancelisttype-form-mapping";
            configDataName = "taskspace_role_processinstancelisttype-form-mapping";            
          }

            String xml = getRoleConfigData(roleName, configName, configDataName);
            if(xml != null)
            {              
              Document doc = getDocument(xml);
              Element elem = doc.getDocumentElement();            
              data = ComponentMapping.newInstance(elem).getMappingData();
            }
        }
        catch (Exception e)
        {
            String msg = MessageFormat.format(m_nlsResources.getString("MSG_ERROR_LOAD_TYPE_FORMS_MAPPING"), itemType, roleName);
            DfLogger.error(this, msg, null, e);
            throw new ConfigServiceException(msg, e);
        }
        return data; 
    }
    
    /**
     * Not cached: each call reads the top bar configuration again. Missing or empty XML yields a
     * default TopBarData instead of null.
     */
    public TopBarData getTopBarData() throws ConfigServiceException
    {
        TopBarData data = null;
        try
        {
            String xml = getApplicationConfigData("topbardata", "taskspace_app_topbardata");
            if(xml == null || xml.length() <= 0)
            {
                data = new TopBarData();
            }
            else
            {
                Document doc = getDocument(xml);
                Element elem = doc.getDocumentElement();
                data = new TopBarData(elem);
            }
            
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(m_nlsResources
                .getString("MSG_ERROR_LOAD_TOPBAR_CONFIG"), e);
        }
        return data;
    }

     
     /**
      * Same pattern for the format viewer mapping. Missing data gives a default ViewerData.
      */
     public ViewerData getViewerData() throws ConfigServiceException
     {
         ViewerData data = null;
         try
         {
             String xml = getApplicationConfigData("format-viewer-mapping", "taskspace_app_format-viewer-mapping");
             if(xml == null || xml.length() <=0)
             {
                 data = new ViewerData();
             }
             else
             {
                 Document doc = getDocument(xml);
                 Element elem = doc.getDocumentElement();
                 data = new ViewerData(elem);
             }

         }
         catch (Exception e)
         {
             throw new ConfigServiceException(m_nlsResources
                 .getString("MSG_ERROR_LOAD_VIEWER_FORMAT_MAPPING"), e);
         }
         return data;
       
     }
     
     /**
      * Defaults to true when no configuration exists. Otherwise the trimmed text of the root
      * element decides: "TRUE" gives true, while "yes" gives false.
      */
     public boolean getReusePopupWindow() throws ConfigServiceException
     {
       
         boolean data = true;
         try
         {
             String xml = getApplicationConfigData("reuse-popupwindow", "taskspace_app_reuse-popupwindow");
             if(xml != null && xml.length() > 0)
             {
            	 data = Boolean.valueOf(TaskSpaceUtil.getValue(getDocument(xml).getDocumentElement()).trim());             
             }
         }
         catch (Exception e)
         {
             throw new ConfigServiceException(m_nlsResources
                 .getString("MSG_ERROR_LOAD_WINDOW_MGMT_CONFIG"), e);
         }
         return data;
     }
     
     /**
      * Reloads when nothing is cached or when the cached object reports new data through
      * isNewData, and stores the result for the next call.
      */
     public ExcludedItems getExcludedItems() throws ConfigServiceException 
     {
      ExcludedItems excludedItems = m_application.getExcludedItems();
        if(excludedItems == null || (excludedItems != null && excludedItems.isNewData()))
        {
            excludedItems = loadExcludedItems();
            m_application.setExcludedItems(excludedItems);
        }
        return excludedItems;
     }
     
     /**
      * Missing or empty configuration yields an empty ExcludedItems instead of null. Any failure
      * is wrapped with the exclusion-config message. The result is not cached here.
      */
     public ExcludedItems loadExcludedItems() throws ConfigServiceException 
     {      
         ExcludedItems excludedItems = null;
         try
         {
             String xml = getApplicationConfigData("excluded-items", "taskspace_app_excluded-items");
             if(xml != null && xml.length() > 0)
             {
                 Document doc = getDocument(xml);
                 Element elem = doc.getDocumentElement();
                 excludedItems = new ExcludedItems(elem);
             }
             else
             {
                 excludedItems = new ExcludedItems();
             }
         }
         catch (Exception e)
         {
             throw new ConfigServiceException(m_nlsResources
                 .getString("MSG_ERROR_LOAD_EXCLUSION_CONFIG"), e);
         }
         return excludedItems;
           
     }

     /**
      * Caches only when rescan configuration exists. When it is absent, null is returned and the
      * configuration is read again on every call.
      */
     public RescanConfig getRescanConfig() throws ConfigServiceException
     {
         if (m_application.getRescanConfig() != null)
         {
             return m_application.getRescanConfig();
         }
         RescanConfig rescanConfig = null;
         try
         {
             String xml = getApplicationConfigData("rescan", "taskspace_app_rescan");
             if(xml != null && xml.length() > 0)
             {
                 Document doc = getDocument(xml);
                 Element elem = doc.getDocumentElement();
                 rescanConfig = new RescanConfig(elem);
                 m_application.setRescanConfig(rescanConfig);
             }
             return rescanConfig;
         }
         catch (PresetServiceException e)
         {
             throw new ConfigServiceException(m_nlsResources
                 .getString("MSG_ERROR_LOAD_RESCAN_CONFIG"), e);
         }
     }
     
     /**
      * Checks for the application name in the same repository as this application, through the
      * archive mechanism.
      */
     public boolean appExists (String appName) throws ConfigServiceException
     {
         IDfSession dfSession = null;
         try
         {
             dfSession = m_sessionMgr.getSession(m_application.getDocbase());
             return ArchiveFactory.getArchiveMechanism(dfSession).appExists(dfSession,appName);
         }
         catch (DfException e)
         {
           String msg = MessageFormat.format(m_nlsResources.getString("MSG_ERROR_CHECK_APP_EXISTENCE"), m_application.getName())+e.getMessage();
           DfLogger.error(this, msg, null, e);
           throw new ConfigServiceException(msg, e);
         }
         finally
         {
             if (dfSession != null)
             {
                 m_sessionMgr.release(dfSession);
             }
         }
     }    


    /**
     * Mark the exclusion list true
     * 
     * @param list of items
     * @param names to exclude
     */
    @SuppressWarnings("unchecked")
	private void markExcludedItems(List list, List<String> names) throws ConfigServiceException
    {
        // A null or empty names list does nothing. Otherwise each name flags the first list item
        // with that exact name, and entries that are not TaskSpaceConfigData are skipped. For
        // names [inbox] and items [inbox, inbox], only the first inbox is flagged.
        if (names == null || names.size() == 0)
            return;
        for (String str : names)
        {
            for (Object obj : list)
            {
              if (! (obj instanceof TaskSpaceConfigData))
                  continue;
              
              TaskSpaceConfigData data = (TaskSpaceConfigData) obj;
              if(data.getName().equals(str))
              {
                data.setExcluded(true);
                break;
              }
            }
        }

    }

    /**
     * Tries the cached title first, then the archive mechanism, then the application's local logo
     * properties file. Whatever results is stored, even null, so a null title is looked up again
     * next time. A session is opened only for the archive lookup.
     */
    public String getApplicationTitle() throws ConfigServiceException
    {
        String title = m_application.getTitle();
        IDfSession session =null;
        try
        {
            if(title == null || title.length() ==0)
            {
                session = m_sessionMgr.getSession(m_application.getDocbase());
                title = ArchiveFactory.getArchiveMechanism(session).getAppTitle(session, getAppName());
            }       
            if(title == null || title.length() ==0)
            {
                title = getApplicationTitleFromLocalFile(getAppName());
            }            
            m_application.setTitle(title);
        }
        catch (DfException e)
        {
            String msg = m_nlsResources.getString("MSG_ERROR_RETRIEVE_APP_TITLE")+e.getMessage();
            DfLogger.error(this, msg, null, e);
            throw new ConfigServiceException(msg, e);
        }
        finally
        {
            if(session != null)
            {
                m_sessionMgr.release(session);
            }
        }
        return title;
    }

    /**
     * Reads the application title from the logo property file of the application.
     * @param strAppName
     * 
     * @return the title, or null if it could not be read
     */
    public static String getApplicationTitleFromLocalFile(String strAppName)
    {
        // Returns null when the logo property file does not exist, is not a regular file or lacks
        // "applicationtitle". Exceptions are traced only when tracing is enabled and are never
        // thrown.
        String appTitle = null;
        FileInputStream inFile = null;
        try
        {
            File logoPropFile = new File(ImgMgrLogin
                 .getLogoPropertyFileName(strAppName));
            if (logoPropFile.isFile())
            {
              Properties logoProps = new Properties();

              inFile = new FileInputStream(logoPropFile);

              logoProps.load(inFile);
              appTitle = logoProps.getProperty("applicationtitle");
              inFile.close();
            }
            
        }
        catch(Exception e)
        {
            if(Trace.isTracingEnabled())
            {
                Trace.error("Failed to retrieve Application Title.", e);
            }
        }
        return appTitle;  
    }
    
    /**
     * Returns the id resolved when the reader was constructed.
     */
    public String getApplicationId() throws ConfigServiceException
    {        
        return  m_application.getId();
    }
    
      /**
       * Lazy dashboard component load. An empty list triggers a fetch again.
       */
      public List<ApplicationComponent> getDashboardComponents()
             throws ConfigServiceException
    {
    
      if ((this.m_application.getDashboardComponents() == null) ||
                  (this.m_application.getDashboardComponents().size() == 0))
        loadDashboardComponents();
      return this.m_application.getDashboardComponents();
    }
    
    /**
     * Fetches from the archive mechanism only when nothing is cached, though a session is opened
     * either way.
     */
    private void loadDashboardComponents() throws ConfigServiceException
    {
      IDfSession session = null;
      try
      {
        session = this.m_sessionMgr.getSession(this.m_application.getDocbase());
    
        List components = this.m_application.getDashboardComponents();
    
        if ((components == null) || (components.isEmpty())) {
          components = 
            ArchiveFactory.getArchiveMechanism(session).getDashboardComponents(
            		session, getAppName());
        }
    
        this.m_application.setDashboardComponents(components);
      }
      catch (Exception e)
      {
        throw new ConfigServiceException(this.m_nlsResources.getString("MSG_ERROR_RETRIEVE_DASHBOARD_COMPONENTS"), e);
      }
      finally
      {
        if (session != null)
          this.m_sessionMgr.release(session);
      }
    }
    
    /**
     * Finds the dashboard object by its quoted name and copies its content in 2048-byte chunks.
     * The text is decoded with the platform's default charset. A missing dashboard throws inside
     * try, so the caller receives the load-config message with the not-exists message included
     * through getLocalizedMessage.
     */
    public String loadDashboard(String dashboardName)
              throws ConfigServiceException
    {
      IDfSession session = null;
      ByteArrayInputStream is = null;
      ByteArrayOutputStream os = null;
      try {
        String docbase = this.m_application.getDocbase();
        session = this.m_sessionMgr.getSession(docbase);
        IDfSysObject sysObj = (IDfSysObject)session.getObjectByQualification("dmc_dashboard WHERE object_name=" + DfUtil.toQuotedString(dashboardName));
    
        if (sysObj != null) {
          is = sysObj.getContent();
          int bytesRead = -1;
          byte[] buffer = new byte[2048];
    
          os = new ByteArrayOutputStream();
          // read returns -1 only at the end of the stream, so the loop also continues when a read
          // returns 0 bytes.
          while ((bytesRead = is.read(buffer)) >= 0) {
            os.write(buffer, 0, bytesRead);
          }
          os.flush();
    
          return new String(os.toByteArray());
        }
        throw new ConfigServiceException(MessageFormat.format(this.m_nlsResources.getString("MSG_ERROR_DASHBOARD_NOT_EXISTS"), new Object[] { dashboardName }));
      }
      catch (Exception e) {
        throw new ConfigServiceException(MessageFormat.format(this.m_nlsResources.getString("MSG_ERROR_LOAD_DASHBOARD_CONFIG"), new Object[] { dashboardName, e.getLocalizedMessage() }), e);
      }
      finally
      {
        if (session != null) {
          this.m_sessionMgr.release(session);
        }
    
        try
        {
          if (is != null) {
            is.close();
          }
    
          if (os != null)
            os.close();
        }
        catch (Exception e) {
          DfLogger.debug(this, "Failed to close Inputstream.", null, e);
        }
      }
    }
    
    /**
     * Delegates unchanged to the inherited implementation.
     */
    @Override
    public boolean dashboardExists(String dashboardName)
              throws ConfigServiceException
    {
      return super.dashboardExists(dashboardName);
    }
    
    /**
     * A dashboard that does not exist leaves sysObj null, and the resulting NullPointerException
     * is wrapped into a ConfigServiceException with the retrieve-object-id message.
     */
    public String getDashboardObjectId(String dashboardName)
              throws ConfigServiceException
    {
      IDfSession session = null;
      try {
        String docbase = this.m_application.getDocbase();
        session = this.m_sessionMgr.getSession(docbase);
    
        IDfSysObject sysObj = (IDfSysObject)session.getObjectByQualification("dmc_dashboard WHERE object_name=" + DfUtil.toQuotedString(dashboardName));
        return sysObj.getObjectId().toString();
      }
      catch (Exception e) {
        throw new ConfigServiceException(MessageFormat.format(this.m_nlsResources.getString("MSG_ERROR_RETRIEVE_DASHBOARD_OBJECTID"), new Object[] { dashboardName, e.getLocalizedMessage() }), e);
      }
      finally
      {
        if (session != null)
          this.m_sessionMgr.release(session);
      }
    }
    
    /**
     * Lists every dashboard in the repository with its object id, regardless of the application.
     * Each entry uses the name as its first two arguments and fixed constants for the rest.
     */
    public List<ApplicationComponent> getDashboardsFromRepository()
             throws ConfigServiceException
    {
      IDfSession session = null;
      IDfCollection dfCollection = null;
      List dashboardList = new ArrayList();
      try
      {
        String docbase = this.m_application.getDocbase();
        session = this.m_sessionMgr.getSession(docbase);
        String query = "SELECT r_object_id, object_name FROM dmc_dashboard";
        IDfQuery idfQuery = new DfQuery();
        idfQuery.setDQL(query);
        dfCollection = idfQuery.execute(session, 0);
    
        while (dfCollection.next()) {
          String objectId = dfCollection.getString("r_object_id");
          String name = dfCollection.getString("object_name");
          dashboardList.add(new ApplicationComponent(name, name, true, false, -2, objectId, ""));
        }
      }
      catch (Exception e)
      {
        throw new ConfigServiceException(this.m_nlsResources.getString("MSG_ERROR_LOAD_DASHBOARD"), e);
      }
      finally
      {
        if (session != null) {
          this.m_sessionMgr.release(session);
        }
    
        try
        {
          if (dfCollection != null)
            dfCollection.close();
        }
        catch (DfException e1)
        {
          DfLogger.error(this, "Failed to close collection.", null, e1);
        }
      }
      return dashboardList;
    }
    
    /**
     * Looks up name.label in the application bundle. A missing key gives an empty string, as in
     * getTabConfigString.
     */
    public String getDashboardLabel(String dashboardName, String locale)
              throws ConfigServiceException
    {
      IDfSession session = null;
      try
      {
        String docbase = this.m_application.getDocbase();
        session = this.m_sessionMgr.getSession(docbase);
    
        TaskSpaceConfigureableNlsResources theResources = TaskSpaceConfigureableNlsResources.getInstance(locale, getAppName(), this.m_application.getDocbase());
    
        String strKey = dashboardName + ".label";
        String strLabel = theResources.getProperty(strKey, true, EnumNlsBundleCategory.APP_BUNDLE);
    
        if (strLabel.startsWith(TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start))
        {
          strLabel = "";
        }
        return strLabel;
      }
      catch (Exception e)
      {
        throw new ConfigServiceException(this.m_nlsResources.getString("MSG_ERROR_RETRIEVE_DASHBOARD_LABEL"));
      }
      finally
      {
        if (session != null)
          this.m_sessionMgr.release(session);
      }
    }
    
    /**
     * Each of these data object methods builds a new TaskSpaceDataObjectReader from the same
     * session manager, application and language resources and delegates to it. Nothing is cached
     * in this class, so any caching depends on the shared application object.
     */
    public List<ApplicationComponent> getTSDataObjects(String type)
              throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
      return reader.getTSDataObjects(type);
    }
    
    public String loadTSDataObject(String type, String objectName)
              throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
      return reader.loadTSDataObject(type, objectName);
    }
    
    public boolean tsDataObjectExists(String type, String objectName)
              throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
      return reader.tsDataObjectExists(type, objectName);
    }
    
    public String getTSDataObjectId(String type, String objectName)
              throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
      return reader.getTSDataObjectId(type, objectName);
    }
    
    public List<ApplicationComponent> getTSDataObjectsFromRepository(String type)
              throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
    
      return reader.getTSDataObjectsFromRepository(type);
    }
    
    /**
     * The overload with a path passes it through unchanged to the reader.
     */
    public List<ApplicationComponent> getTSDataObjectsFromRepository(String type, String path)
              throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
    
      return reader.getTSDataObjectsFromRepository(type, path);
    }
    
    public List<ApplicationComponent> getTSDataObjectsFromPath(String path)
      throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
    
      return reader.getTSDataObjectsFromPath(path);
    }
    
    public String getTSDataObjectLabel(String type, String objectName, String locale)
           throws ConfigServiceException
    {
      TaskSpaceDataObjectReader reader = new TaskSpaceDataObjectReader(this.m_sessionMgr, this.m_application, this.m_nlsResources);
      return reader.getTSDataObjectLabel(type, objectName, locale);
    }
    
    /**
     * Builds a role's configuration only once. A new RoleInfo is given its folder view settings
     * and is stored only if loading succeeds, so a failure leaves no entry and the next call tries
     * again.
     */
    public RoleInfo getRoleConfig(String roleName) throws ConfigServiceException
    {
        if(m_application.getRoleInfo(roleName) == null)
        {
            try
            {
                RoleInfo roleInfo = new RoleInfo(roleName, roleName, true, false,null);
                loadFolderViewConfig(roleInfo);
                m_application.setRoleInfo(roleName, roleInfo);
            }
            catch (Exception e)
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_LOAD_ROLE_CONFIG"), roleName), e);
            }
        }
        return m_application.getRoleInfo(roleName);
    }

    /**
     * Reads the role's folder view XML into a FolderViewMap attached to the role. Then, for each
     * view, the first folder mapping row whose first column equals the view name sets the content
     * form from the second column and the metadata form from the third. For example, row [archive,
     * listForm, metaForm] sets both forms on view archive.
     */
    private void loadFolderViewConfig(RoleInfo roleInfo) throws Exception
    {
        FolderViewMap folderViews = null;
        String xml = getRoleConfigData(roleInfo.getName() , "folderview", "taskspace_role_folderview");
        if(xml != null)
        {
            Document doc = getDocument(xml);
            Element elem = doc.getDocumentElement();
            folderViews = new FolderViewMap(elem);
            roleInfo.setFolderViewMap(folderViews);
        }
        else
        {
            // This map stays empty and is not attached to the role, so the mapping loop below
            // changes nothing when there is no folder view data.
            folderViews = new FolderViewMap();
        }
        
        String[][] data = getObjectTypeFormMapping(roleInfo.getName(), "folder");
        if(data != null)
        {
            Set<String> keys = folderViews.keySet();
            FolderViewConfig config = null;
            for(String view: keys)
            {
                // Mapping rows must have at least three columns, because the second and third are
                // read without a length check.
                config = (FolderViewConfig) folderViews.get(view);
                for(int i=0; i < data.length; i++)
                {
                    if(data[i][0].equals(view))
                    {
                        config.setContentForm(data[i][1]);
                        config.setMetaDataForm(data[i][2]);
                        break;
                    }
                }                
            }
        }
        
    }
}
