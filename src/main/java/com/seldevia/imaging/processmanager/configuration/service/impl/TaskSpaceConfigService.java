/*
 * Serves per-application UI configuration to callers: tab types, tabs, navigation bars, top bar
 * and logo settings, viewer mappings, global search, exclusions, actions, menus, roles and form
 * templates for document and folder views. Almost every getter follows the same pattern: check an
 * in-memory cache, and on a miss read the application ("taskspace_app") or role ("taskspace_role")
 * config element through ConfigService, build the data object, store it and return it. Form
 * template lookups first try the role's preset mapping, walking up the object type's supertypes,
 * then query the repository for a form bound to the type, then fall back to a named default form.
 * refresh empties most caches so the next getter reloads from configuration, and getNavigationBar
 * and getTabConfig load the tab maps on demand when they are empty.
 */
package com.seldevia.imaging.processmanager.configuration.service.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.NavigationBar;
import com.seldevia.imaging.processmanager.configuration.data.NavigationItem;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.TaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.preset.PresetSessionInfo;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.utils.ConfigServiceUtil;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.login.ImgMgrLogin;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance serves one repository/application key, and its caches live for as long as that
 * instance stays in m_instances. Role-scoped data uses getRoleLookupKey (repository, role and
 * locale). Form mappings and role menus instead use the plain role name, alone or as "role:type".
 */
public class TaskSpaceConfigService implements ITaskSpaceConfigService {

    /**
     * One instance per repository and application pair, created lazily by getInstance. The
     * per-instance caches below are read and filled while holding the instance lock.
     */
    private static HashMap<String, TaskSpaceConfigService> m_instances = new HashMap();

    /**
     * Tab type name to TabType, filled by loadTabsConfig from tab_types/type entries. An empty map
     * is the signal that getNavigationBar, getTabConfig and getTabType use to trigger a full tab
     * load.
     */
    private HashMap<String, TabType> m_tabTypesMap = new HashMap();

    /**
     * Tab name to TaskSpaceTab, filled by loadTabsConfig. Tabs listed in the excluded items are
     * never put here, so lookups for them fail as if the tab were not configured.
     */
    private HashMap<String, TaskSpaceTab> m_tabsMap = new HashMap();

    /**
     * Document format to viewer name, rebuilt by loadViewerFormatMapping. An empty map makes
     * getViewerName and getCongifuredViewers reload it.
     */
    private HashMap<String, String> m_formatViewerMap = new HashMap();

    /**
     * Null until getTopBarConfig first runs. refresh sets it back to null, which forces a rebuild
     * on the next call.
     */
    private TopBarData m_topbarData = null;

    /**
     * Application name handed to getInstance; it may be null, in which case getAppName substitutes
     * a fixed default.
     */
    private String m_appName;

    /**
     * Cached navigation bars keyed by getRoleLookupKey, so the same role gets a separate bar per
     * repository and per locale, matching the localized labels built into it.
     */
    private HashMap<String, NavigationBar> m_navBarMap = new HashMap();

    /**
     * Assigned roles per login user name. refresh does not touch this map; only
     * clearUserRolesCache empties it.
     */
    private HashMap<String, String[]> m_userRolesMap = new HashMap();

    /**
     * GlobalSearchData per getRoleLookupKey. A role whose config has no globalsearchtemplate is
     * never stored here, so its lookup re-reads the config on every call.
     */
    private HashMap<String, GlobalSearchData> m_globalSearchMap = new HashMap();

    /**
     * Form name per "role:objecttype" key, loaded from the role's documenttype-form-mapping in
     * getDocumentViewTemplate.
     */
    private HashMap<String, String> m_documenttypeFormMap = new HashMap();

    /**
     * Folder metadata form name per "role:foldertype", filled together with the content map by
     * loadFolderFormMapping. refresh does not clear this map.
     */
    private HashMap<String, String> m_folderviewMetadataFormMap = new HashMap();

    /**
     * Folder content form name per "role:foldertype", always filled in the same pass as the
     * metadata map. refresh does not clear it either.
     */
    private HashMap<String, String> m_folderviewContentFormMap = new HashMap();

    private HashMap<String, List<TaskSpaceAction>> m_tabActionsMap = null;

    /**
     * Action name to TaskSpaceAction. It stays null until loadActionsConfig replaces it with a
     * freshly filled map.
     */
    private HashMap<String, TaskSpaceAction> m_actionMap = null;

    /**
     * Menu name to TaskSpaceActionMenu. It stays null until loadMenus replaces it.
     */
    private HashMap<String, TaskSpaceActionMenu> m_menuMap = null;

    /**
     * Menus assigned to a role, keyed by the raw role name. A stored empty list still counts as
     * loaded.
     */
    private HashMap<String, List<TaskSpaceActionMenu>> m_roleMenuMap = null;

    private static final String ROLE_DELIMITER = ":";

    /**
     * Role names of the application, cached by getApplicationRoles. Null or zero length means they
     * have not been fetched yet.
     */
    private String[] m_applicationRoles;

    /**
     * Login logo path read from the preset config. It is cached only once a non-null value has
     * been read.
     */
    private String m_presetsLoginLogoFilePath;

    private String m_presetsTopbarLogoFilePath;

    /**
     * Built once by getRescanConfig and reset to null by refresh.
     */
    private RescanConfig m_rescanConfig;

    /**
     * Stays null when the config has no excluded-items element. In that case getExcludedItems
     * repeats the lookup on every call.
     */
    private ExcludedItems m_excludedItems;

    /**
     * Folder view configuration per role, keyed by getRoleLookupKey and built by getRoleConfig.
     */
    private HashMap<String, RoleInfo> m_roleInfoMap = new HashMap();

    /**
     * Private, so instances only come from getInstance, which keeps exactly one per lookup key.
     */
    private TaskSpaceConfigService() {
        // empty
    }

    /**
     * Synchronized on the class because m_instances is a plain HashMap shared by all callers. The
     * key comes from getAppLookupKey, but the name stored in the instance is the argument as
     * passed. Example: repository "repo1" and application "Claims" give the key "repo1_Claims"; a
     * second call with the same pair returns the same object.
     */
    public static synchronized TaskSpaceConfigService getInstance(String applicationName) {

        // The key may take the repository or application name from the preset session info when
        // either is missing from the current request.
        String key = getAppLookupKey(applicationName);
        TaskSpaceConfigService instance = m_instances.get(key);
        if (instance == null) {
            instance = new TaskSpaceConfigService();
            instance.setAppName(applicationName);
            m_instances.put(key, instance);
        }
        return instance;
    }

    private enum ViewNames {
        DocumentView, FolderMetaDataView, FolderContentView;
    }

    @Override
    public String[] getApplicationRoles(Context aContext) throws ConfigServiceException {

        // A zero-length array is treated as not cached, so an application without roles queries
        // the repository on every call.
        if ((m_applicationRoles != null) && (m_applicationRoles.length > 0)) {
            return m_applicationRoles;
        }
        IDfSession sess = null;
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();

        try {
            // The application name used for the role query comes from the session attribute "app",
            // not from m_appName.
            String appName = (String) SessionState.getAttribute("app");

            sess = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            List<RoleInfo> list = ArchiveFactory.getArchiveMechanism(sess).getRoles(sess, appName);

            m_applicationRoles = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                RoleInfo roleInfo = (RoleInfo) list.get(i);
                m_applicationRoles[i] = roleInfo.getName();
            }
            return m_applicationRoles;
        }
        catch (Exception e) {
            throw new ConfigServiceException("Failed to get roles for current application.", e);
        }
        finally {
            // The session is released only if one was actually obtained, and this happens whether
            // the lookup succeeded or failed.
            if (sess != null)
                sessMgr.release(sess);
        }
    }

    @Override
    public TopBarData getTopBarConfig(Context aContext) throws ConfigServiceException {

        if (m_topbarData == null) {
            loadTopBarConfig(aContext);
        }

        return m_topbarData;
    }

    /**
     * m_topbarData is assigned before any config is read. If a later step throws, the partly
     * filled object stays cached and getTopBarConfig returns it until refresh resets it.
     */
    private void loadTopBarConfig(Context aContext) throws ConfigServiceException {

        try {
            m_topbarData = new TopBarData();

            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_app]", aContext);
            IConfigElement configElements = appConfig.getChildElement("topbarsection")
                    .getChildElement("topbardata");

            // Blank or missing autofit and height values leave the TopBarData defaults in place. A
            // missing child element throws inside the try, is logged, and stops the remaining
            // fields from being read.
            String value = configElements.getChildElement("autofit").getValue();
            if ((value != null) && (value.length() > 0)) {
                m_topbarData.setIsHeightAutofit(Boolean.valueOf(value));
            }
            value = configElements.getChildElement("height").getValue();
            if ((value != null) && (value.length() > 0)) {
                // Integer.valueOf rejects a non-numeric height with NumberFormatException, which
                // lands in the catch below and skips the logo settings that follow.
                m_topbarData.setHeight(Integer.valueOf(value));
            }

            // Both logo paths come from the theme's properties file, not from the topbardata
            // element; getLocalLogoFilePath returns an empty string when nothing usable is found.
            value = getLocalLogoFilePath("loginlogofilepath");
            m_topbarData.setLoginLogoPath(value);

            value = getLocalLogoFilePath("topbarlogofilepath");
            m_topbarData.setLogoImageFilePath(value);

            // logo-onleft is optional in value only. Boolean.valueOf turns anything other than
            // "true" (in any letter case) into false.
            String leftSide = configElements.getChildElement("logo-onleft").getValue();
            if ((leftSide != null) && (leftSide.length() > 0)) {
                m_topbarData.setLogoOnLeft(Boolean.valueOf(leftSide));
            }
        }
        catch (Exception e) {
            Trace.error("Failed to get topbar preset definition for current application.", e);
        }
    }

    @Override
    public ITaskSpaceConfigurableActionDefinitionService getConfigurableActionDefinitionService()
            throws ConfigServiceException {
        try {
            return TaskSpaceConfigurableActionDefinitionService.getInstance(getAppName());
        }
        catch (TaskSpaceActionException e) {
            throw new ConfigServiceException(e.getMessage());
        }
    }

    @Override
    public String getPresetsLoginLogoFilePath(Context aContext) throws ConfigServiceException {

        if (m_presetsLoginLogoFilePath == null) {
            try {
                IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                    "appconfig[id=taskspace_app]", aContext);
                IConfigElement topbarElem = appConfig.getChildElement("topbarsection");
                IConfigElement elemTopbardata = topbarElem.getChildElement("topbardata");

                if (elemTopbardata != null) {
                    m_presetsLoginLogoFilePath = elemTopbardata.getChildElement(
                        "login-logo-filepath").getValue();
                }
            }
            catch (Exception e) {
                throw new ConfigServiceException(
                        "Failed to get Login logo filepath for current application.", e);
            }
        }
        return m_presetsLoginLogoFilePath;
    }

    @Override
    public String getPresetsTopbarLogoFilePath(Context aContext) throws ConfigServiceException {

        if (m_presetsTopbarLogoFilePath == null) {
            try {
                IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                    "appconfig[id=taskspace_app]", aContext);
                m_presetsTopbarLogoFilePath = appConfig.getChildElement("topbarsection")
                        .getChildElement("topbardata").getChildElement("logo-filepath").getValue();
            }
            catch (Exception e) {
                throw new ConfigServiceException(
                        "Failed to get Topbar logo filepath for current application.", e);
            }
        }
        return m_presetsTopbarLogoFilePath;
    }

    /**
     * Looks for "<app>_logo.properties" under the current theme's images/logo folder, reads the
     * given key from it, and keeps the value only if that image resolves under the theme folder.
     * Example: theme "blue" and app "Claims" search for
     * "theme/blue/images/logo/Claims_logo.properties"; if that file sets the key to
     * "images/logo/claims.png", the method checks "theme/blue/images/logo/claims.png". The result
     * is never null: every miss becomes "".
     */
    private String getLocalLogoFilePath(String aKey) {

        String value = null;

        String sPath = "theme/" + BrandingService.getTheme() + "/images/logo";
        StringBuffer property = new StringBuffer();
        property.append(sPath).append("/").append(getAppName()).append("_logo.properties");

        // findFile yields a path relative to the web root. It is made absolute with the root
        // folder's real path, and backslashes are normalised to forward slashes.
        String logoProperties = ResourceFileUtil.findFile(property.toString(), true);
        if (logoProperties != null) {
            logoProperties = (ImgMgrLogin.getRootFolderRealPath() + logoProperties).replace('\\',
                '/');
            Properties props = new Properties();
            File propFile = new File(logoProperties);
            try {
                FileInputStream is = new FileInputStream(propFile);
                props.load(is);
                is.close();
                value = props.getProperty(aKey);
                // A value whose image file cannot be found under the theme is discarded, so
                // callers get "" rather than a path that would not load.
                if (ResourceFileUtil.findFile("theme/" + BrandingService.getTheme() + "/"
                        + value, true) == null)
                    value = null;
            }
            catch (IOException e) {
                if (Trace.isTracingEnabled())
                    Trace.error("Failed to find logo.properties file.", e);
            }
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Public and synchronized so a reload cannot interleave with getViewerName. It clears the
     * existing map in place and then refills it from imageviewer/format-viewer-mapping. A repeated
     * format keeps the last viewer listed. Errors are only logged, which can leave the map empty
     * or partly filled.
     */
    public synchronized void loadViewerFormatMapping(Context aContext) throws ConfigServiceException {

        try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_app]", aContext);
            IConfigElement elemViewerFormatMapping = appConfig.getChildElement("imageviewer")
                    .getChildElement("format-viewer-mapping");
            Iterator elemFormatViewers = elemViewerFormatMapping.getChildElements("format-viewer");

            // Clearing instead of replacing keeps the same map object that getCongifuredViewers
            // may already have handed out.
            if (m_formatViewerMap == null)
                m_formatViewerMap = new HashMap();
            else {
                m_formatViewerMap.clear();
            }
            while (elemFormatViewers.hasNext()) {
                IConfigElement elemFormatViewer = (IConfigElement) elemFormatViewers.next();
                String key = elemFormatViewer.getChildElement("format").getValue();
                String value = elemFormatViewer.getChildElement("viewer").getValue();
                m_formatViewerMap.put(key, value);
            }
        }
        catch (Exception e) {
            Trace.error("Failed to get viewer-format mapping preset definition for current application.", e);
        }
    }

    @Override
    public synchronized String getViewerName(Context aContext, String aDocFormat) throws ConfigServiceException {

        if ((m_formatViewerMap == null) || (m_formatViewerMap.size() <= 0)) {
            loadViewerFormatMapping(aContext);
        }

        return (String) m_formatViewerMap.get(aDocFormat);
    }

    @Override
    public synchronized Map getCongifuredViewers(Context aContext) throws ConfigServiceException {

        if ((m_formatViewerMap == null) || (m_formatViewerMap.size() == 0)) {
            loadViewerFormatMapping(aContext);
        }
        return m_formatViewerMap;
    }

    @Override
    public boolean isSupportedFormat(Context aContext, String aDocFormat)
            throws ConfigServiceException {
        String viewer = getViewerName(aContext, aDocFormat);
        if ((viewer != null) && (viewer.length() > 0)) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized GlobalSearchData getGlobalSearchConfig(Context aContext, String aRoleName)
            throws ConfigServiceException {

        String key = getRoleLookupKey(aRoleName);
        if (m_globalSearchMap.get(key) != null) {
            return m_globalSearchMap.get(key);
        }
        try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_role]", aContext);

            IConfigElement elemGlobalSearch = appConfig.getChildElement("globalsearchtemplate");
            // No template element means no global search for this role. This result is not cached.
            if (elemGlobalSearch == null)
                return null;
            String isOnTop = elemGlobalSearch.getChildElement("showsearchboxontop").getValue();
            String searchTab = elemGlobalSearch.getChildElement("searchtab").getValue();
            String searchTemplateName = elemGlobalSearch.getChildElement("searchtemplatename")
                    .getValue();
            String gsSearchBoxField = elemGlobalSearch.getChildElement("searchterm").getValue();
            // The mask text and button text are treated as resource keys and localized. A missing
            // element gives "".
            String toolTip = getConfigItemValue(elemGlobalSearch.getChildElement("masktext"));
            String buttonText = getConfigItemValue(elemGlobalSearch
                    .getChildElement("searchbuttontext"));

            GlobalSearchData data = new GlobalSearchData();
            data.setTab(searchTab);
            data.setGlobalSearchButtonText(buttonText);
            data.setGlobalSearchField(gsSearchBoxField);
            data.setGlobalSearchTooltip(toolTip);
            data.setGlobalSearchTemplateName(searchTemplateName);
            // parseBoolean treats null as false, so when showsearchboxontop has no value, the
            // navigation bar check is skipped.
            data.setIsShowGlobalSearchTemplate(Boolean.parseBoolean(isOnTop)
                    && isAssignedGloabalSearchTab(aRoleName, aContext, searchTab));
            if (m_globalSearchMap == null) {
                m_globalSearchMap = new HashMap();
            }
            m_globalSearchMap.put(key, data);
            return data;
        }
        catch (Exception e) {
            throw new ConfigServiceException("Failed to get Global Search configuration.", e);
        }
    }

    @Override
    public synchronized IDfId getDocumentViewTemplate(String aRoleName, String aObjectType, IDfSession aSession,
            Context aContext) {

        String formTemplateName = null;
        String formTemplateId = null;

        formTemplateName = getDocViewTemplateNameFromConfig(aSession, aContext, aObjectType,
            aRoleName);
        // No preset name at all: skip straight to the repository query for a form bound to the
        // type.
        if (formTemplateName == null) {
            try {
                formTemplateId = getDocViewTemplateIdFromRepository(aSession, aObjectType);
            }
            catch (Exception e) {
                DfLogger.error(this,
                    "Failed to retrieve document view template from repository for the type:"
                            + aObjectType, null, e);
                formTemplateId = null;
            }
        } else {
            try {
                formTemplateId = TaskSpaceUtil.getFormIdByName(formTemplateName);
            }
            catch (DfException e) {
                DfLogger.error(this,
                    "Failed to retrieve document view template id by its name:" + formTemplateName
                            + ". The forms template may not exist or is invalid", null, e);
                formTemplateId = null;
            }
            // A configured name that does not resolve to an id still falls back to the repository
            // query instead of failing.
            if (formTemplateId == null) {
                try {
                    formTemplateId = getDocViewTemplateIdFromRepository(aSession, aObjectType);
                }
                catch (Exception e) {
                    DfLogger.error(this,
                        "Failed to retrieve document view template from repository for the type:"
                                + aObjectType, null, e);
                    formTemplateId = null;
                }
            }

        }
        // Last resort for every path: the default document view form, looked up by its name.
        if (formTemplateId == null) {
            try {
                formTemplateId = TaskSpaceUtil.getFormIdByName(TaskSpaceUtil.DefaultFormNames.DefaultDocView
                        .toString());
            }
            catch (DfException e) {
                DfLogger.error(
                    this,
                    "Failed to retrieve DefaultDocView template id. The forms template may not exist or is invalid",
                    null, e);
                formTemplateId = null;
            }
        }
        if (formTemplateId != null)
            return new DfId(formTemplateId);
        return null;
    }

    /**
     * Recursive walk up the type hierarchy. It stops at the first mapped name that is neither
     * empty nor "DEFAULT" (checked through toUpperCase), and returns null when a type has no
     * supertype. Example: "inv_doc" mapped to "DEFAULT" moves to its supertype, and a mapping
     * "InvoiceForm" found there is returned. Any exception, including an unknown type name, is
     * logged and gives null.
     */
    private String getDocViewTemplateNameFromConfig(IDfSession aSession, Context aContext,
            String aObjectType, String aRoleName) {
        try {
            String formTemplateName = getDocumentViewTemplate(aContext, aObjectType, aRoleName);
            if ((formTemplateName == null) || (formTemplateName.length() == 0)
                    || (formTemplateName.toUpperCase().equals("DEFAULT"))) {
                String parentTypeName = aSession.getType(aObjectType).getSuperName();
                if ((parentTypeName != null) && (parentTypeName.length() > 0)) {
                    return getDocViewTemplateNameFromConfig(aSession, aContext, parentTypeName,
                        aRoleName);
                }
                return null;
            }
            return formTemplateName;
        }
        catch (Exception e) {
            Trace.error("Error retrieving document view template", e);
        }
        return null;
    }

    /**
     * Queries for forms whose schema stores the given type, with template type
     * document_view_profile and storage_option 2. It takes the first row of the descending
     * r_object_id order. With no row, it recurses into the supertype and returns null at the top
     * of the hierarchy. DfException is wrapped in ConfigServiceException.
     */
    private String getDocViewTemplateIdFromRepository(IDfSession aSession, String aObjectType)
            throws ConfigServiceException, DfException {
        String formId = null;
        IDfCollection rc = null;
        try {
            // quotes are doubled so the type name stays inside the DQL literal
            StringBuilder query = new StringBuilder(
                    "select f.r_object_id from dm_xfm_form f, dm_relation r, dm_xfm_schema s\n")
                    .append(" where r.relation_name='dm_xfm_form_schema' and ")
                    .append("r.parent_id=f.r_object_id and s.").append("\nstorage_type='")
                    .append(String.valueOf(aObjectType).replace("'", "''")).append("' and ")
                    .append("r.child_id=s.r_object_id and ")
                    .append("f.template_type='")
                    .append("document_view_profile")
                    .append("' and ").append("s.storage_option = 2 ")
                    .append("order by f.r_object_id DESC");

            IDfQuery dfQuery = new DfQuery();
            dfQuery.setDQL(query.toString());
            rc = dfQuery.execute(aSession, IDfQuery.DF_READ_QUERY);
            // Only the first row is read. Because of the descending sort, that row is the highest
            // object id among the matches.
            if (rc.next()) {
                formId = rc.getString("r_object_id");
            }
            if (formId != null) {
                return formId;
            }

            // The recursive call runs inside this level's try block, so this level's collection is
            // closed in the finally only after the supertype search returns.
            String parentTypeName = aSession.getType(aObjectType).getSuperName();
            if ((parentTypeName != null) && (parentTypeName.length() > 0))
                return getDocViewTemplateIdFromRepository(aSession, parentTypeName);
            return null;
        }
        catch (DfException e) {
            throw new ConfigServiceException("Error querying document view templates from repository.",
                    e);
        }
        finally {
            if (rc != null)
                rc.close();
        }
    }

    /**
     * Returns the preset form name for "role:type", for example "Clerk:inv_doc". On a cache miss
     * it loads every documentype-form entry of the role config under the same role prefix and then
     * reads the requested key. Types without an entry miss the cache on every call and re-read the
     * config each time.
     */
    private String getDocumentViewTemplate(Context aContext, String aObjectType, String aRoleName)
            throws ConfigServiceException {
        String key = aRoleName + ":" + aObjectType;
        String form = null;
        form = m_documenttypeFormMap != null ? (String) m_documenttypeFormMap.get(key) : null;
        if (form != null) {
            return form;
        }
        try {
            if (m_documenttypeFormMap == null)
                m_documenttypeFormMap = new HashMap();
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_role]", aContext);

            IConfigElement elemComponents = appConfig.getChildElement("components");

            IConfigElement elemDocumentViewParent = elemComponents
                    .getChildElement("documentview");

            // documentview and its mapping element are both optional; when either is missing, the
            // lookup simply returns null.
            if (elemDocumentViewParent != null) {
                IConfigElement elemDocumentViewTypeMapping = elemDocumentViewParent
                        .getChildElement("documenttype-form-mapping");

                if (elemDocumentViewTypeMapping != null) {
                    Iterator elemDocument = elemDocumentViewTypeMapping
                            .getChildElements("documentype-form");
                    IConfigElement elemDoc = null;
                    while (elemDocument.hasNext()) {
                        elemDoc = (IConfigElement) elemDocument.next();
                        // Each entry contributes its type name and form name. A repeated type
                        // keeps the last form listed.
                        String documentype = elemDoc.getChildElement("dcoumenttype").getValue();
                        String documentViewForm = elemDoc.getChildElement("form").getValue();
                        m_documenttypeFormMap.put(aRoleName + ":" + documentype,
                            documentViewForm);
                    }

                }
            }
            return (String) m_documenttypeFormMap.get(key);
        }
        catch (Exception e) {
            throw new ConfigServiceException(
                    "Failed to get document view template for object type:" + aObjectType
                            + " role name:" + aRoleName, e);
        }
    }

    @Override
    public synchronized IDfId getFolderMetadataViewTemplate(String aRoleName, String aObjectType,
            IDfSession aSession, Context aContext) {
        String formTemplateName = null;
        String formTemplateId = null;

        formTemplateName = getFormTemplateNameFromConfig(aSession, aContext, aObjectType,
            aRoleName, ViewNames.FolderMetaDataView);
        if (formTemplateName == null) {
            try {
                formTemplateId = getFormTemplateIdFromRepository(
                    aSession,
                    aObjectType,
                    TaskSpaceUtil.Forms_ProfileNames.folder_metadata_view_profile
                            .toString());
            }
            catch (Exception e) {
                DfLogger.error(this,
                    "Failed to retrieve folder metadata view template from repository for the type:"
                            + aObjectType, null, e);
                formTemplateId = null;
            }
        } else {
            // "NONE" is the only preset value that disables the view entirely; "DEFAULT" and blank
            // instead mean keep searching the supertypes.
            if (formTemplateName.equalsIgnoreCase("NONE"))
                return null;
            try {
                formTemplateId = TaskSpaceUtil.getFormIdByName(formTemplateName);
            }
            catch (DfException e) {
                DfLogger.error(this,
                    "Failed to retrieve folder metadata view template id by its name:"
                            + formTemplateName
                            + ". The forms template may not exist or is invalid", null, e);
                formTemplateId = null;
            }
            if (formTemplateId == null) {
                try {
                    formTemplateId = getFormTemplateIdFromRepository(
                        aSession,
                        aObjectType,
                        TaskSpaceUtil.Forms_ProfileNames.folder_metadata_view_profile
                                .toString());
                }
                catch (Exception e) {
                    DfLogger.error(this,
                        "Failed to retrieve folder metadata view template from repository for the type:"
                                + aObjectType, null, e);
                    formTemplateId = null;
                }
            }
        }
        // Default folder metadata form, used whenever no preset or repository form resolved.
        if (formTemplateId == null) {
            try {
                formTemplateId = TaskSpaceUtil.getFormIdByName(TaskSpaceUtil.DefaultFormNames.DefaultFolderMetaDataView
                        .toString());
            }
            catch (DfException e) {
                DfLogger.error(
                    this,
                    "Failed to retrieve DefaultFolderMetaDataView template id. The forms template may not exist or is invalid",
                    null, e);
                formTemplateId = null;
            }
        }

        if (formTemplateId != null) {
            return new DfId(formTemplateId);
        }
        return null;
    }

    @Override
    public synchronized IDfId getFolderContentViewTemplate(String aRoleName, String aObjectType,
            IDfSession aSession, Context aContext) {

        String formTemplateName = null;
        String formTemplateId = null;

        formTemplateName = getFormTemplateNameFromConfig(aSession, aContext, aObjectType,
            aRoleName, ViewNames.FolderContentView);

        if (formTemplateName == null) {
            try {
                formTemplateId = getFormTemplateIdFromRepository(
                    aSession,
                    aObjectType,
                    TaskSpaceUtil.Forms_ProfileNames.foldercontent_list_profile.toString());
            }
            catch (Exception e) {
                DfLogger.error(this,
                    "Failed to retrieve folder content view template from repository for the type:"
                            + aObjectType, null, e);
                formTemplateId = null;
            }
        } else {
            try {
                formTemplateId = TaskSpaceUtil.getFormIdByName(formTemplateName);
            }
            catch (DfException e) {
                DfLogger.error(this,
                    "Failed to retrieve folder content view template id by its name:"
                            + formTemplateName
                            + ". The forms template may not exist or is invalid", null, e);
                formTemplateId = null;
            }
            if (formTemplateId == null) {
                try {
                    formTemplateId = getFormTemplateIdFromRepository(
                        aSession,
                        aObjectType,
                        TaskSpaceUtil.Forms_ProfileNames.foldercontent_list_profile
                                .toString());
                }
                catch (Exception e) {
                    DfLogger.error(this,
                        "Failed to retrieve folder content view template from repository for the type:"
                                + aObjectType, null, e);
                    formTemplateId = null;
                }
            }
        }
        if (formTemplateId == null) {
            try {
                formTemplateId = TaskSpaceUtil.getFormIdByName(TaskSpaceUtil.DefaultFormNames.DefaultFolderContentView
                        .toString());
            }
            catch (DfException e) {
                DfLogger.error(
                    this,
                    "Failed to retrieve DefaultFolderContentView template id. The forms template may not exist or is invalid",
                    null, e);
                formTemplateId = null;
            }
        }

        if (formTemplateId != null) {
            return new DfId(formTemplateId);
        }
        return null;
    }

    /**
     * Iterative supertype walk for folder presets, choosing the metadata or content map through
     * aViewNames. It stops at the first name that is neither empty nor "DEFAULT", or when there is
     * no supertype or the supertype equals the current type ignoring case. If the walk runs out,
     * the last value read is returned, which may be null, empty or "DEFAULT". Exceptions are
     * logged and give null.
     */
    private String getFormTemplateNameFromConfig(IDfSession aSession, Context aContext,
            String aObjectType, String aRoleName, ViewNames aViewNames) {
        try {
            String formTemplateName = null;
            String currentTypeName = aObjectType;
            boolean hasParent = true;
            while (hasParent) {
                // Only the two folder views have a branch here. Document views resolve through
                // getDocViewTemplateNameFromConfig instead.
                switch (aViewNames) {
                	case FolderMetaDataView: {
                		formTemplateName = getFolderMetaDataViewTemplateFromPresets(aContext,
                				currentTypeName, aRoleName);
                		break;
                	}
                	case FolderContentView: {
                		formTemplateName = getFolderContentViewTemplateFromPresets(aContext,
                				currentTypeName, aRoleName);
                		break;
                	}
                }

                if ((formTemplateName == null) || (formTemplateName.length() <= 0)
                        || (formTemplateName.toUpperCase().equals("DEFAULT"))) {
                    String parentTypeName = aSession.getType(currentTypeName).getSuperName();
                    // The equality check ends the loop for a type that reports itself as its own
                    // supertype.
                    if ((parentTypeName != null) && (parentTypeName.length() > 0)
                            && (!parentTypeName.equalsIgnoreCase(currentTypeName))) {
                        currentTypeName = parentTypeName;
                        hasParent = true;
                    } else {
                        hasParent = false;
                    }
                } else {
                    hasParent = false;
                }
            }
            return formTemplateName;
        }
        catch (Exception e) {
            Trace.error("Error retrieving form template name from presets.", e);
        }
        return null;
    }

    /**
     * Loop counterpart of the document query for a given template type, additionally restricted to
     * definition_state 2. Example: with no form for "my_folder", the next pass queries its
     * supertype, and so on until a form is found or the hierarchy ends. Each pass closes its
     * collection in the finally before the next pass starts.
     */
    private String getFormTemplateIdFromRepository(IDfSession aSession, String aObjectType,
            String aFormTemplateType) throws ConfigServiceException, DfException {

        String formId = null;
        String currentTypeName = aObjectType;
        boolean hasParent = true;
        while (hasParent) {
            IDfCollection rc = null;
            try {
                // quotes are doubled so the type name stays inside the DQL literal
                StringBuilder query = new StringBuilder(
                        "select f.r_object_id from dm_xfm_form f, dm_relation r, dm_xfm_schema s\n")
                        .append(" where r.relation_name='dm_xfm_form_schema' and ")
                        .append("r.parent_id=f.r_object_id and \n").append(" s.storage_type='")
                        .append(String.valueOf(currentTypeName).replace("'", "''")).append("' and ")
                        .append("r.child_id=s.r_object_id and ").append(" f.template_type='")
                        .append(aFormTemplateType).append("' and ")
                        .append("f.definition_state=2 ").append("order by f.r_object_id DESC");

                IDfQuery dfQuery = new DfQuery();
                dfQuery.setDQL(query.toString());
                rc = dfQuery.execute(aSession, IDfQuery.DF_READ_QUERY);
                if (rc.next()) {
                    formId = rc.getString("r_object_id");
                }
                // A null or empty id moves the search up one type level.
                if ((formId == null) || (formId.length() <= 0)) {
                    String parentTypeName = aSession.getType(currentTypeName).getSuperName();

                    if ((parentTypeName != null) && (parentTypeName.length() > 0)
                            && (!parentTypeName.equalsIgnoreCase(currentTypeName))) {
                        currentTypeName = parentTypeName;
                        hasParent = true;
                    } else {
                        hasParent = false;
                    }
                } else {
                    hasParent = false;
                }
            }
            catch (DfException e) {
                throw new ConfigServiceException("Error querying form template ID from repository.",
                        e);
            }
            finally {
                if (rc != null) {
                    rc.close();
                }
            }
        }
        return formId;
    }

    /**
     * Copies every foldertype-form entry from the role's components/folderview mapping into both
     * folder maps under "role:foldertype". There is no try here: a missing components or
     * folderview element throws a NullPointerException, which the two calling methods wrap in
     * ConfigServiceException.
     */
    private void loadFolderFormMapping(String aRoleName, Context aContext) {
        IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
            "appconfig[id=taskspace_role]", aContext);

        IConfigElement elemComponents = appConfig.getChildElement("components");
        IConfigElement elemFolderview = elemComponents.getChildElement("folderview");
        Iterator elemFolderTypeMappingIterator = elemFolderview
                .getChildElements("foldertype-form-mapping");

        IConfigElement elemFolderTypeMapping = null;
        while (elemFolderTypeMappingIterator.hasNext()) {
            elemFolderTypeMapping = (IConfigElement) elemFolderTypeMappingIterator.next();

            if (elemFolderTypeMapping != null) {
                Iterator elemFolderForm = elemFolderTypeMapping.getChildElements("foldertype-form");
                if (elemFolderForm != null) {

                    IConfigElement elemFolder = null;
                    while (elemFolderForm.hasNext()) {
                        elemFolder = (IConfigElement) elemFolderForm.next();
                        String folderType = elemFolder.getChildElement("foldertype").getValue();
                        String metadataForm = elemFolder.getChildElement("metadata-form")
                                .getValue();
                        String contentForm = elemFolder.getChildElement("content-form").getValue();
                        m_folderviewMetadataFormMap.put(aRoleName + ":" + folderType, metadataForm);
                        m_folderviewContentFormMap.put(aRoleName + ":" + folderType, contentForm);
                    }
                }
            }
        }
    }

    /**
     * A cache hit returns at once. A miss reloads the whole folder mapping, refilling both the
     * metadata and content maps, and then reads the key. Folder types without an entry therefore
     * reload the mapping on every lookup.
     */
    private String getFolderMetaDataViewTemplateFromPresets(Context aContext, String aObjectType,
            String aRoleName) throws ConfigServiceException {

        String key = aRoleName + ":" + aObjectType;
        String form = null;
        form = m_folderviewMetadataFormMap != null ? (String) m_folderviewMetadataFormMap.get(key)
                : null;
        if (form != null) {
            return form;
        }
        try {
            if (m_folderviewMetadataFormMap == null)
                m_folderviewMetadataFormMap = new HashMap();
            loadFolderFormMapping(aRoleName, aContext);

            return (String) m_folderviewMetadataFormMap.get(key);
        }
        catch (Exception e) {
            throw new ConfigServiceException("Failed to get folderview metadata template for object type:"
                    + aObjectType + " role name:" + aRoleName, e);
        }

    }

    /**
     * Mirrors the metadata lookup. A miss here also refills the metadata map, because
     * loadFolderFormMapping always writes both.
     */
    private String getFolderContentViewTemplateFromPresets(Context aContext, String aObjectType,
            String aRoleName) throws ConfigServiceException {

        String key = aRoleName + ":" + aObjectType;
        String form = null;
        form = m_folderviewContentFormMap != null ? (String) m_folderviewContentFormMap.get(key)
                : null;
        if (form != null) {
            return form;
        }
        try {
            if (m_folderviewContentFormMap == null)
                m_folderviewContentFormMap = new HashMap();
            loadFolderFormMapping(aRoleName, aContext);

            return (String) m_folderviewContentFormMap.get(key);
        }
        catch (Exception e) {
            throw new ConfigServiceException("Failed to get folderview content template for object type:"
                    + aObjectType + " role name:" + aRoleName, e);
        }
    }

    @Override
    public synchronized void refresh() {

        if (m_tabTypesMap != null) {
            m_tabTypesMap.clear();
        }
        if (m_tabsMap != null) {
            m_tabsMap.clear();
        }
        if (m_formatViewerMap != null) {
            m_formatViewerMap.clear();
        }
        m_topbarData = null;

        if (m_navBarMap != null) {
            m_navBarMap.clear();
        }

        if (m_globalSearchMap != null) {
            m_globalSearchMap.clear();
        }
        if (m_documenttypeFormMap != null) {
            m_documenttypeFormMap.clear();
        }
        if (m_roleInfoMap != null) {
            m_roleInfoMap.clear();
        }
        if (m_tabActionsMap != null) {
            m_tabActionsMap.clear();
        }
        if (m_actionMap != null) {
            m_actionMap.clear();
        }
        if (m_menuMap != null) {
            m_menuMap.clear();
        }
        if (m_roleMenuMap != null) {
            m_roleMenuMap.clear();
        }
        m_applicationRoles = null;
        m_presetsLoginLogoFilePath = null;
        m_presetsTopbarLogoFilePath = null;
        m_rescanConfig = null;
        m_excludedItems = null;
    }

    @Override
    public synchronized void load(Context aContext) throws ConfigServiceException {
        loadTabsConfig(aContext);
    }

    /**
     * First builds every tab type, then fetches the component list for the session's application
     * from the repository, then builds the tabs. The component list is used to filter each tab's
     * data. A failure while reading tab types aborts the whole load. A failure on a single tab is
     * logged and only that tab is skipped.
     */
    private void loadTabsConfig(Context aContext) throws ConfigServiceException {

    	try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_app]", aContext);
            Iterator elemTabTypes = appConfig.getChildElements("tab_types");
            while (elemTabTypes.hasNext()) {
                IConfigElement elemTabType = (IConfigElement) elemTabTypes.next();
                Iterator elemTypes = elemTabType.getChildElements("type");
                while (elemTypes.hasNext()) {
                	IConfigElement elemTypeTag = (IConfigElement) elemTypes.next();

                    String tabType = elemTypeTag.getChildElement("name").getValue();
                    String componentId = elemTypeTag.getChildElement("componentid").getValue();
                    String typeLabel = elemTypeTag.getChildElement("label").getValue();
                    // actionable is optional and defaults to false.
                    IConfigElement actionableEl = elemTypeTag.getChildElement("actionable");
                    boolean isActionable = false;
                    if (actionableEl != null)
                        isActionable = Boolean.valueOf(actionableEl.getValueAsBoolean());

                    // get default actions
                    List<String> actions = getTabTypeDefaultActions(elemTypeTag, tabType);

                    // get default menu
                    String defaultMenu = elemTypeTag.getChildElement("default-menu").getValue();

                    // The constructor receives fixed values for the flags that are not read from
                    // config, including an empty string in its seventh position.
                    TabType tt = new TabType(tabType, typeLabel, false, true, componentId, false,
                    		"", isActionable, actions, defaultMenu);

                    m_tabTypesMap.put(tabType, tt);
                }
            }

            String appName = (String) SessionState.getAttribute("app");
            IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            List components = null;
            // The session is released before parsing the tabs, so a failure in the component query
            // still returns the session to the manager.
            try {
                components = ArchiveFactory.getArchiveMechanism(session).getTaskSpaceComponents(session, appName);
            }
            finally {
                if (session != null) {
                    sessMgr.release(session);
                }
            }

            Iterator elemTabs = appConfig.getChildElements("tabs");
            
            IConfigElement elemTab = null;
            TaskSpaceTab taskSpaceTab = null;
            while (elemTabs.hasNext()) {
                Iterator elemTab2 = ((IConfigElement) elemTabs.next()).getChildElements("tab");
                HashMap<String, TaskSpaceTab> tempTabMap = new HashMap();
                while (elemTab2.hasNext()) {
                	try {
	                	elemTab = (IConfigElement) elemTab2.next();
	                	// Tabs without a data element keep an empty data string.
	                	String data = "";
	                	String name = elemTab.getChildElement("name").getValue();
	                	String type = elemTab.getChildElement("type").getValue();
	                	String label = elemTab.getChildElement("label").getValue();
	                	String descr = elemTab.getChildElement("descr").getValue();
	                	String tooltip = elemTab.getChildElement("tooltip").getValue();
	                    // The data subtree is turned back into markup text and then passed through
	                    // ConfigServiceUtil.filterTabDataString together with the tab type and the
	                    // application's components.
	                    if (elemTab.getChildElement("data") != null) {
	                    	data = configElementToString(elemTab.getChildElement("data"));
	                    	data = ConfigServiceUtil.filterTabDataString(data, type, components);
	                    }
	                    if (tempTabMap.get(name) == null) {
		                    taskSpaceTab = TaskSpaceTabFactory.createTab(name, label, false, true, type, descr, tooltip, data);
	
		                    // Actions are attached before the exclusion check, so an error while
		                    // resolving the actions of an excluded tab is logged and the tab is
		                    // skipped either way.
		                    setTabActions(elemTab, taskSpaceTab);
		                    try {
		                        ExcludedItems ei = getExcludedItems(aContext);
		                        if (ei != null) {
		                        	List<String> excludedTabs = ei.getExcludedTabs();
		                        	if (excludedTabs != null) {
		                        		if (excludedTabs.contains(name)) {
		                        			// This continue moves to the next tab element of the
		                        			// inner loop, so the excluded tab never reaches
		                        			// m_tabsMap.
		                        			continue;
		                        		}
		                        	}
		                        }
		                    }
		                    catch (Exception e) {
		                    	// If the exclusions cannot be loaded, the error is logged and the
		                    	// tab is kept.
		                    	DfLogger.error(this, "Failed to load excluded items for the application.", null, e);
		                    }
		                    
		                    m_tabsMap.put(name, taskSpaceTab);
	                    }
                	}
                	catch (Exception e) {
                		DfLogger.error(this, "failed to retrieve tabs configuration", null, e);
                	}
                }

            }
        }
        catch (Exception e) {
            throw new ConfigServiceException("Failed to load tabs configuration. Please check configuration data for application:" + getAppName(), e);
        }
    }

    /**
     * Attaches the tab's configured actions, in order, by resolving each child value of the
     * actions element as an action id through the application manager for the current repository.
     * With no actions element the tab is left unchanged. action-display must match a
     * TabActionDisplayType constant exactly, because valueOf throws IllegalArgumentException
     * otherwise.
     */
    private void setTabActions(IConfigElement aTabElement, TaskSpaceTab aTab) throws ConfigServiceException {
        IConfigElement element = null;
        List<TaskSpaceAction> actions = null;

        IConfigElement listOfActionsElement = aTabElement.getChildElement("actions");

        // no actions configured for this tab
        if (listOfActionsElement == null) {
            return;
        }

        IConfigElement displaytypeEl = aTabElement.getChildElement("action-display");
        if (displaytypeEl != null) {
        	aTab.setActionsDisplayType(TabActionDisplayType.valueOf(displaytypeEl.getValue()));
        }

        String repositoryName = SessionManagerHttpBinding.getCurrentDocbase();
        // m_appName is passed as it is here, not through getAppName, so a null name is not
        // replaced by the default.
        TaskSpaceApplicationManager taskSpaceAppManager = TaskSpaceUtil.getApplicationManager(m_appName, repositoryName);

        actions = new ArrayList<TaskSpaceAction>();

        Iterator assignedActionsEl = listOfActionsElement.getChildElements();
        while (assignedActionsEl.hasNext()) {
            element = (IConfigElement) assignedActionsEl.next();
            TaskSpaceAction action = taskSpaceAppManager.getActionById(element.getValue());
            actions.add(action);
        }
        aTab.setTabActions(actions);


    }

    /**
     * Returns the values of every child of default-actions in document order. If the element
     * exists but has no children, the list is empty. A missing element is an error for the tab
     * type.
     */
    private List<String> getTabTypeDefaultActions(IConfigElement aTabTypeElement, String aTabType)
            throws ConfigServiceException {
        List<String> defaultactions = new ArrayList<String>();
        String action = null;
        IConfigElement actionElement = null;

        IConfigElement listOfActionsElement = aTabTypeElement.getChildElement("default-actions");

        if (listOfActionsElement == null) {
            throw new ConfigServiceException("Failed to load default actions for tab: " + aTabType);
        }

        Iterator assignedActionsEl = listOfActionsElement.getChildElements();
        while (assignedActionsEl.hasNext()) {
            actionElement = (IConfigElement) assignedActionsEl.next();
            action = actionElement.getValue();
            defaultactions.add(action);
        }

        return defaultactions;
    }

    /**
     * A missing element yields "", while a present one goes through NLS localization.
     */
    private String getConfigItemValue(IConfigElement aConfigElement) {
        String value = "";
        if (aConfigElement != null) {
            value = getLocalizedValue(aConfigElement.getValue());
        }
        return value;
    }

    /**
     * Treats the value as a key into the application NLS bundle for the current locale,
     * application and repository. The translation is used only when one is found. Null, empty and
     * untranslated values come back unchanged; for example, a key "gs.button" missing from the
     * bundle returns "gs.button".
     */
    private String getLocalizedValue(String aValue) {
        String result = aValue;
        if ((result != null) && (result.length() > 0)) {
            String repositoryName = SessionManagerHttpBinding.getCurrentDocbase();
            TaskSpaceConfigureableNlsResources nlsResource = TaskSpaceConfigureableNlsResources.getInstance(
            		TaskSpaceUtil.getLocaleString(), m_appName, repositoryName);
            if (nlsResource != null) {
	            String localizedValue = nlsResource.getProperty( result,
	                    LocaleService.fallbackToEnglishLocale(),
	                    EnumNlsBundleCategory.APP_BUNDLE );
	            if( localizedValue != null ) {
	                result = localizedValue;
	            }
            }
        }
        return result;
    }


    
    @Override
    public ExcludedItems getExcludedItems(Context aContext) throws ConfigServiceException {
        if (m_excludedItems != null) {
            return m_excludedItems;
        }
        try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_app]", aContext);
            IConfigElement elemExclusions = appConfig.getChildElement("exclusions");
            IConfigElement elemExcludedItems = elemExclusions.getChildElement("excluded-items");
            // Only the first top-level excluded-items element is used.
            if (elemExcludedItems == null) {
            	//try loading from appconfig
            	Iterator itr =  appConfig.getChildElements("excluded-items");
            	if (itr.hasNext()) {
            		elemExcludedItems = (IConfigElement)itr.next();
                }
            }
            
            if (elemExcludedItems != null) {
                m_excludedItems = new ExcludedItems();
                IConfigElement elemComponents = elemExcludedItems.getChildElement("components");
                List<String> list = new ArrayList();
                getElements(elemComponents, list);
                m_excludedItems.setExcludedComponents(list);

                IConfigElement elemTabs = elemExcludedItems.getChildElement("tabs");
                list = new ArrayList();
                getElements(elemTabs, list);
                m_excludedItems.setExcludedTabs(list);

                IConfigElement elemRoles = elemExcludedItems.getChildElement("roles");
                list = new ArrayList();
                getElements(elemRoles, list);
                m_excludedItems.setExcludedRoles(list);

                IConfigElement elemProcesses = elemExcludedItems.getChildElement("processes");
                list = new ArrayList();
                getElements(elemProcesses, list);
                m_excludedItems.setExcludedProcesses(list);
            }

        }
        catch (Exception e) {
        	String message = "Failed to load excluded items for the application.";
        	DfLogger.warn(this, message, null, e);
            // The failure is logged as a warning and also thrown. loadTabsConfig catches it and
            // keeps its tabs, while getUserRoles passes it on to its caller.
            throw new ConfigServiceException(message, e);
        }
        return m_excludedItems;
    }

    /**
     * Appends the value of each "id" child to the given list. A null parent or a null list leaves
     * everything unchanged.
     */
    private void getElements(IConfigElement aParentElement, List<String> aElements) {
        if ((aParentElement != null) && (aElements != null)) {
            Iterator elementsItr = aParentElement.getChildElements("id");
            IConfigElement elementEl = null;
            while (elementsItr.hasNext()) {
                elementEl = (IConfigElement) elementsItr.next();
                aElements.add(elementEl.getValue());
            }
        }
    }

    /**
     * Rebuilds markup text from a config element: the start tag, then each child rendered
     * recursively, then the element's own value, then the end tag. Attributes are not written and
     * values are not escaped. Example: data with value "y" and one child q with value "x" gives
     * "<data><q>x</q>y</data>".
     */
    private String configElementToString(IConfigElement aElem) {
        String startTag = "<" + aElem.getName() + ">";
        String result = startTag;

        Iterator iItr = aElem.getChildElements();
        IConfigElement elControl = null;
        while (iItr.hasNext()) {
        	elControl = (IConfigElement) iItr.next();
        	result = result + configElementToString(elControl);
        }

        String elValue = aElem.getValue();
        result = result + elValue + "</" + aElem.getName() + ">";

        return result;
    }

    /**
     * True only if the role's navigation bar contains an item named after the configured search
     * tab and that tab's type is "search". Any failure, such as an unknown role or a tab missing
     * from m_tabsMap, is logged and gives false.
     */
    private boolean isAssignedGloabalSearchTab(String aRoleName, Context args, String aGlobalSearchTab) {

        boolean result = false;
        try {
            NavigationBar navBar = getNavigationBar(aRoleName, args);
            Iterator itNavItems = navBar.getNavList().iterator();
            NavigationItem navItem = null;
            TaskSpaceTab tab = null;
            String navItemName = null;
            while (itNavItems.hasNext()) {
                navItem = (NavigationItem) itNavItems.next();
                navItemName = navItem.getName();
                tab = (TaskSpaceTab) m_tabsMap.get(navItemName);
                if ((navItemName.equals(aGlobalSearchTab))
                        && (tab.getType().equals("search"))) {
                    result = true;
                    break;
                }
            }
        }
        catch (Exception e) {
            DfLogger.error(this, "Error retrieving tabs for role:" + aRoleName, null, e);
        }
        return result;
    }

    @Override
    public synchronized NavigationBar getNavigationBar(String aRoleName, Context aContext)
            throws ConfigServiceException {

        try {
            String key = getRoleLookupKey(aRoleName);
            NavigationBar result = (NavigationBar) m_navBarMap.get(key);

            if (result != null)
                return result;
            if ((m_tabsMap.size() == 0) || (m_tabTypesMap.size() == 0)) {
                loadTabsConfig(aContext);
            }
            result = new NavigationBar();
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_role]", aContext);
            IConfigElement elemAssignedTabs = appConfig.getChildElement("assigned_tabs");
            // Falls back to the first assigned_tabs element found by iteration when the direct
            // child lookup returns nothing.
            if (elemAssignedTabs == null) {
            	//try loading role config
            	Iterator itr =  appConfig.getChildElements("assigned_tabs");
            	if (itr.hasNext()) {
            		elemAssignedTabs = (IConfigElement)itr.next();
                }
            }
            if (elemAssignedTabs == null) {
                DfLogger.warn(this, "Tabs definition for role '" + aRoleName
                    + "' does no exist in current application.", null, null);
                // A plain Exception is thrown so the catch below adds the role name to the
                // message.
                throw new Exception();
            }
            Iterator elemTab = elemAssignedTabs.getChildElements("tab");
            int index = 0;
            while (elemTab.hasNext()) {
                IConfigElement elem = (IConfigElement) elemTab.next();
                NavigationItem navItem = new NavigationItem();
                String tabName = elem.getValue();
                TaskSpaceTab ts = (TaskSpaceTab) m_tabsMap.get(tabName);
                if (ts != null) {
	                String typeName = ts.getType();
	
	                navItem.setLabel(getLocalizedValue(ts.getLabel()));
	                navItem.setTooltip(getLocalizedValue(ts.getToolTip()));
	
	                // The tab's type must exist in m_tabTypesMap; otherwise reading its component
	                // id throws, and the whole call fails with ConfigServiceException.
	                TabType tt = (TabType) m_tabTypesMap.get(typeName);
	                navItem.setWdkComponentId(tt.m_componentId);
	                navItem.setName(tabName);
	                // Only the first tab that is actually added can be the default, because index
	                // grows only when an item is added.
	                navItem.setDefault(index == 0);
	
	                if (result.contains(navItem)) {
	                    continue;
	                }
	                navItem.setIndex(index++);
	                result.addNavigationItem(navItem);
                }
                else {
                	DfLogger.warn(this, "Tab " + tabName + " does no exist in current application.", null, null);
                }
            }
            // Bars are cached only after a complete build, so a failed attempt is retried on the
            // next call.
            m_navBarMap.put(key, result);
            return result;
        }
        catch (Exception e) {
            throw new ConfigServiceException("Failed to get navigation tabs. Please check configuration data for role:" + aRoleName + ". " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Replaces a null name with a fixed default and stores it, so later calls return that default.
     */
    private String getAppName() {
        if (m_appName == null) {
            m_appName = "TaskSpace";
        }
        return m_appName;
    }

    private void setAppName(String aAppName) {

        m_appName = aAppName;
    }

    @Override
    public synchronized String getWDKComponentId(String aTabName) throws ConfigServiceException {

        try {
            TaskSpaceTab ts = (TaskSpaceTab) m_tabsMap.get(aTabName);
            if (ts == null) {
                return aTabName;
            }
            String typeName = ts.getType();

            TabType tt = (TabType) m_tabTypesMap.get(typeName);

            return tt.m_componentId;
        }
        catch (Exception e) {
            throw new ConfigServiceException("Error getWDKComponentId:" + e.getMessage());
        }
    }

    /**
     * Caches the roles of a login user: the user's assigned roles among the application roles,
     * minus the excluded roles. If filtering would leave no roles, the unfiltered set is kept.
     * Example: assigned [A, B] with A excluded gives [B], while assigned [A, B] with both excluded
     * keeps [A, B]. An empty result is stored but not treated as a cache hit, so it is recomputed
     * each time.
     */
    public synchronized String[] getUserRoles(String aLoginUserName, Context aContext)
            throws ConfigServiceException {

        String[] roles = (String[]) m_userRolesMap.get(aLoginUserName);
        if ((roles != null) && (roles.length > 0)) {
            return roles;
        }
        roles = ConfigServiceUtil.getAssignedUserRolesArray(aLoginUserName,
            getApplicationRoles(aContext), aContext);

        ExcludedItems ei = getExcludedItems(aContext);
        // Despite its name, this array holds the roles that survive filtering, not the excluded
        // ones.
        String[] excludedRoles = null;
        if (ei != null) {
	    	List<String> excludedRolesList = ei.getExcludedRoles();
	    	if (excludedRolesList != null) {
	    		List<String> newRolesList = new ArrayList<String>();
	    		for (String role : roles) {
	    			if (!excludedRolesList.contains(role)) {
	    				newRolesList.add(role);
	    			}
	    		}
	    		excludedRoles = new String[newRolesList.size()];
	    		newRolesList.toArray(excludedRoles);
	    	}
        }
    	if ((excludedRoles != null) && (excludedRoles.length > 0)) {
    		roles = excludedRoles;
    	}
        
        m_userRolesMap.put(aLoginUserName, roles);
        return roles;
    }

    /**
     * Passing null clears every user's cached roles; otherwise only that user's entry is removed.
     */
    public synchronized void clearUserRolesCache(String aLoginUserName) {
        if (aLoginUserName == null) {
            m_userRolesMap.clear();
        } else
            m_userRolesMap.remove(aLoginUserName);
    }

    /**
     * Drops only the application role list. Users' cached role arrays stay until
     * clearUserRolesCache is called.
     */
    public void clearApplicationRolesCache() {
        m_applicationRoles = null;
    }

    @Override
    public String getDefaultUserTaskListTemplate(String aRoleName, Context appContext)
            throws ConfigServiceException {

        String defaultUserTaskList = null;
        try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_role]", appContext);

            IConfigElement elemComponents = appConfig.getChildElement("components");
            IConfigElement elemDefaultusertasklist = elemComponents
                    .getChildElement("defaultusertasklist");

            if (elemDefaultusertasklist != null) {
                defaultUserTaskList = elemDefaultusertasklist.getValue();
            }

        }
        catch (Exception e) {
            DfLogger.error(this,
                "Failed to retrieve configuration for default user task list for role:" + aRoleName,
                null, e);
        }
        if ((defaultUserTaskList == null) || (defaultUserTaskList.length() == 0)) {
            defaultUserTaskList = TaskSpaceUtil.DefaultFormNames.DefaultUserInbox.toString();
        }
        return defaultUserTaskList;
    }

    @Override
    public boolean isShowTaskBrowserTree(String aRoleName, Context appContext)
            throws ConfigServiceException {

        String value = null;
        try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_role]", appContext);

            value = appConfig.getChildElement("components").getChildElement("showtasktree").getValue();
        }
        catch (Exception e) {
        	DfLogger.error(this, "Failed to retrieve configuration for if showing task tree view for role:" + aRoleName,
        							null, e);
            value = "true";
        }
        return (value != null) && (Boolean.valueOf(value).booleanValue());
    }

    @Override
    public String getWorkQueueTaskList(String aRoleName, String aWorkQueueName, Context appContext)
            throws ConfigServiceException {

        String taskListName = null;
        try {
            IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
                "appconfig[id=taskspace_role]", appContext);

            IConfigElement elemWorkQueuecomponents = appConfig.getChildElement("components")
                    .getChildElement("workqueuetasklists");
            Iterator elemWorkQueueTasklist = elemWorkQueuecomponents
                    .getChildElements("workqueue-tasklist");

            IConfigElement elemTasklist = null;
            while (elemWorkQueueTasklist.hasNext()) {
                elemTasklist = (IConfigElement) elemWorkQueueTasklist.next();
                String queueName = elemTasklist.getChildElement("queuename").getValue();
                if (queueName.equals(aWorkQueueName)) {
                    taskListName = elemTasklist.getChildElement("workqueuetasklist").getValue();
                    break;
                }
            }

        }
        catch (Exception e) {
            DfLogger.warn(this,
                "Failed to retrieve configuration for if showing task tree view for role:"
                        + aRoleName, null, e);
            taskListName = null;
        }

        if ((taskListName == null) || (taskListName.length() == 0)) {
            taskListName = TaskSpaceUtil.DefaultFormNames.DefaultProcessorWorkQueueInbox.toString();
        }
        return taskListName;
    }

    @Override
    public synchronized TaskSpaceTab getTabConfig(String aTabName, Context aContext)
            throws ConfigServiceException {
        if ((m_tabsMap.size() == 0) || (m_tabTypesMap.size() == 0)) {
            loadTabsConfig(aContext);
        }
        if (!m_tabsMap.containsKey(aTabName)) {
            ConfigServiceException configServiceException = new ConfigServiceException("Tab: " + aTabName + " not found in the configuration.");
        	DfLogger.error(this, "Tab: " + aTabName + " not found in the configuration.", null, configServiceException);
            throw configServiceException;
        }
        return (TaskSpaceTab) m_tabsMap.get(aTabName);
    }

    @Override
    public RescanConfig getRescanConfig(Context aContext) throws ConfigServiceException {
        if (m_rescanConfig != null) {
            return m_rescanConfig;
        }

        IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
            "appconfig[id=taskspace_app]", aContext);
        IConfigElement elemRescanprocess = appConfig.getChildElement("rescan").getChildElement(
            "rescanprocess");
        m_rescanConfig = new RescanConfig();
        m_rescanConfig.setRescanProcess(elemRescanprocess.getValue());

        return m_rescanConfig;
    }

    @Override
    public synchronized RoleInfo getRoleConfig(String aRoleName, IDfSession aSession, Context aContext)
            throws ConfigServiceException {
        String key = getRoleLookupKey(aRoleName);
        if (m_roleInfoMap.get(key) == null) {
            try {
                RoleInfo ri = new RoleInfo(aRoleName, aRoleName, true, false, null);
                loadFolderView(ri, aRoleName, aSession, aContext);
                m_roleInfoMap.put(key, ri);
            }
            catch (Exception e) {
                throw new ConfigServiceException("Failed to retrieve folder view configuration data", e);
            }
        }
        return (RoleInfo) m_roleInfoMap.get(key);
    }

    /**
     * Creates one FolderViewConfig per folderview/foldertype entry, with its layout settings,
     * action assignment, action list, and content and metadata form names. The form names are
     * resolved through the supertype-walking preset lookup. The numeric layout fields must parse
     * as integers, because a NumberFormatException propagates to getRoleConfig.
     */
    private void loadFolderView(RoleInfo aRoleinfo, String aRoleName, IDfSession aSession,
            Context aContext) {
        FolderViewMap folderViewMap = new FolderViewMap();
        IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
            "appconfig[id=taskspace_role]", aContext);
        Iterator elemFolderview = appConfig.getChildElements("folderview");
        while (elemFolderview.hasNext()) {
            IConfigElement folderviewEl = (IConfigElement) elemFolderview.next();
            Iterator elemFoldertype = folderviewEl.getChildElements("foldertype");
            while (elemFoldertype.hasNext()) {
                IConfigElement elemFolder = (IConfigElement) elemFoldertype.next();
                String foldertypeName = elemFolder.getChildElement("name").getValue();
                IConfigElement elemLayout = elemFolder.getChildElement("layout");
                boolean showTree = Boolean.valueOf(
                    elemLayout.getChildElement("showtree").getValue()).booleanValue();
                int treewidth = Integer.valueOf(elemLayout.getChildElement("treewidth").getValue())
                        .intValue();
                boolean showfullpath = Boolean.valueOf(
                    elemLayout.getChildElement("showfullpath").getValue()).booleanValue();
                boolean showmetadata = Boolean.valueOf(
                    elemLayout.getChildElement("showmetadata").getValue()).booleanValue();
                int metaheight = Integer.valueOf(elemLayout.getChildElement("metaheight").getValue())
                        .intValue();
                boolean showpreview = Boolean.valueOf(
                    elemLayout.getChildElement("showpreview").getValue()).booleanValue();
                int previewwidth = Integer.valueOf(
                    elemLayout.getChildElement("previewwidth").getValue()).intValue();
                FolderViewConfig fvConfig = new FolderViewConfig();
                fvConfig.setTypeName(foldertypeName);
                fvConfig.setShowtree(showTree);
                fvConfig.setTreewidth(treewidth);
                fvConfig.setShowfullpath(showfullpath);
                fvConfig.setShowmetadata(showmetadata);
                fvConfig.setMetadataHeight(metaheight);
                fvConfig.setShowpreview(showpreview);
                fvConfig.setPreviewwidth(previewwidth);
                IConfigElement elemActions = elemFolder.getChildElement("actions");
                fvConfig
                .setActionAssignment(elemActions.getChildElement("action-type").getValue());
                Iterator actionItr = elemActions.getChildElements("action");
                List<String> actions = new ArrayList();
                while (actionItr.hasNext()) {
                    actions.add(((IConfigElement) actionItr.next()).getValue());
                }
                fvConfig.setActions(actions);
                // Stores preset form names, not ids. Names found on a supertype are used for the
                // subtype too.
                fvConfig.setContentForm(getFormTemplateNameFromConfig(
                    aSession,
                    aContext,
                    foldertypeName,
                    aRoleName,
                    ViewNames.FolderContentView));
                fvConfig.setMetaDataForm(getFormTemplateNameFromConfig(
                    aSession,
                    aContext,
                    foldertypeName,
                    aRoleName,
                    ViewNames.FolderMetaDataView));
                folderViewMap.put(foldertypeName, fvConfig);
            }
        }
        aRoleinfo.setFolderViewMap(folderViewMap);
    }

    @Override
	public TaskSpaceApplication getApplicationConfig(IDfSession session, Context aAppContext)
			throws ConfigServiceException {

		TaskSpaceApplication app = null;

		return app;
	}


    /**
     * Replaces m_actionMap with a new map of every action under each actions element, keyed by
     * action name. An action that fails to parse is logged and left out. A repeated name keeps the
     * last definition.
     */
    private void loadActionsConfig(Context aContext) throws ConfigServiceException {

        m_actionMap = new HashMap();
        IConfigElement element = null;

        IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
            "appconfig[id=taskspace_app]", aContext);

        Iterator elemActions = appConfig.getChildElements("actions");

        while (elemActions.hasNext()) {
            IConfigElement elemAction = (IConfigElement) elemActions.next();
            Iterator listOfActionsElement = elemAction.getChildElements("action");

            while (listOfActionsElement.hasNext()) {
                element = (IConfigElement) listOfActionsElement.next();
                TaskSpaceAction action = null;
                try {
                    action = ConfigServiceUtil.getActionFromConfigElement(element);
                }
                catch (TaskSpaceActionException e) {
                    Trace.error(e.getMessage(), e);
                }
                if (action != null) {
                    m_actionMap.put(action.getName(), action);
                }
            }
        }

    }

    @Override
    public synchronized TaskSpaceAction getTaskSpaceAction(String aId, Context aAppContext)
            throws ConfigServiceException {

        if (m_actionMap == null || m_actionMap.isEmpty()) {
            loadActionsConfig(aAppContext);
        }
        if (!m_actionMap.containsKey(aId)) {
            throw new ConfigServiceException("Action not found for id: " + aId + ".");
        }
        return (TaskSpaceAction) m_actionMap.get(aId);
    }

    /**
     * Loads the whole tab configuration when no tab types are cached, then throws for a type name
     * that is not present.
     */
    public synchronized TabType getTabType(String aType, Context aAppContext) throws ConfigServiceException {

    	if (m_tabTypesMap == null || m_tabTypesMap.isEmpty()) {
            loadTabsConfig(aAppContext);
        }
        if (!m_tabTypesMap.containsKey(aType)) {
            throw new ConfigServiceException("Tab type not found for type: " + aType + ".");
        }
        return (TabType) m_tabTypesMap.get(aType);

    }

    /**
     * Replaces m_menuMap with every tsmenu under each menus element, keyed by menu name. Menus
     * that fail to parse are logged and skipped.
     */
    private void loadMenus(Context aAppContext) throws ConfigServiceException {

        m_menuMap = new HashMap();
        IConfigElement element = null;

        IConfigElement appConfig = ConfigService.getConfigLookup().lookupElement(
            "appconfig[id=taskspace_app]", aAppContext);

        Iterator elemMenus = appConfig.getChildElements("menus");

        while (elemMenus.hasNext()) {
            IConfigElement elemMenu = (IConfigElement) elemMenus.next();
            Iterator listOfMenuElement = elemMenu.getChildElements("tsmenu");

            while (listOfMenuElement.hasNext()) {
                element = (IConfigElement) listOfMenuElement.next();
                TaskSpaceActionMenu menu = null;
                try {
                    menu = ConfigServiceUtil.getMenuFromElement(element);
                }
                catch (TaskSpaceActionException e) {
                    Trace.error(e.getMessage(), e);
                }
                if (menu != null) {
                    m_menuMap.put(menu.getName(), menu);
                }
            }
        }

    }

    @Override
    public synchronized TaskSpaceActionMenu getTaskSpaceActionMenu(String aId, Context aAppContext)
            throws ConfigServiceException {
        if (m_menuMap == null || m_menuMap.isEmpty()) {
            loadMenus(aAppContext);
        }
        if (!m_menuMap.containsKey(aId)) {
            throw new ConfigServiceException("Menu not found for id: " + aId + ".");
        }
        return (TaskSpaceActionMenu) m_menuMap.get(aId);
    }

    /**
     * Asks the application manager for the menus assigned to the role and stores them under the
     * raw role name. If that lookup throws ConfigServiceException, an empty list is stored
     * instead, and it stays until refresh clears the map.
     */
    private void loadMenusForRole(String aRoleName) throws ConfigServiceException {

        if (m_roleMenuMap == null) {
        	m_roleMenuMap = new HashMap();
        }

        List<TaskSpaceActionMenu> menus = new ArrayList<TaskSpaceActionMenu>();

        String repositoryName = null;
        try {
        	repositoryName = SessionManagerHttpBinding.getCurrentDocbase();
        	TaskSpaceApplicationManager taskSpaceAppManager = TaskSpaceUtil.getApplicationManager(m_appName, repositoryName);

	        menus = taskSpaceAppManager.getAssignedMenusforRole(aRoleName);
        } catch (ConfigServiceException e) {
        	m_roleMenuMap.put(aRoleName, menus);
        }
        m_roleMenuMap.put(aRoleName, menus);
    }

    @Override
    public synchronized List<TaskSpaceActionMenu> getTaskSpaceActionMenusForRole(String aRoleName)
            throws ConfigServiceException {
        if (m_roleMenuMap == null || !m_roleMenuMap.containsKey(aRoleName)) {
            loadMenusForRole(aRoleName);
        }
        return m_roleMenuMap.get(aRoleName);
    }

    /**
     * Combines repository, role and locale. Example: repository "repo1", role "Clerk" and locale
     * "en" give "repo1_Clerk_en".
     */
    private String getRoleLookupKey(String aRole) {
        String locale = TaskSpaceUtil.getLocaleString();
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();

        return docbase + "_" + aRole + "_" + locale;
    }

    /**
     * Builds the registry key for getInstance from the current repository and the application
     * name. When either is null, the missing one is taken from the preset listener's session info.
     * Example: no current repository, with preset repository "repo1", and application "Claims"
     * gives "repo1_Claims".
     */
    private static String getAppLookupKey(String appName) {
        String docbase = SessionManagerHttpBinding.getCurrentDocbase();

        if ((docbase == null) || (appName == null)) {
            PresetSessionInfo presetInfo = TaskSpaceApplicationLoader.getInstance()
                    .getPresetListener().getSessionInfo();
            if (docbase == null) {
                docbase = presetInfo.getDocBase();
            }
            if (appName == null) {
                appName = presetInfo.getAppName();
            }
        }
        return docbase + "_" + appName;
    }
}
