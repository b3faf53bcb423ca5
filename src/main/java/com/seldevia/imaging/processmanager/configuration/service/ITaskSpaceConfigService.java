/*
 * Declares the lookups that read the configuration of a TaskSpace application. These cover roles,
 * top bar and logo paths, viewers by content format, navigation, search, view templates, tabs, tab
 * types, actions and action menus. Most methods take a Context and report failure through
 * ConfigServiceException. load, refresh and the two role-clearing methods return nothing and exist
 * to manage the configuration's state, not to read it.
 */
package com.seldevia.imaging.processmanager.configuration.service;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.NavigationBar;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.web.formext.config.Context;

import java.util.List;
import java.util.Map;

public interface ITaskSpaceConfigService
{
	public void load(Context ctx) throws ConfigServiceException;
	/**
	 * Takes no arguments, unlike clearUserRolesCache, which works on one user name.
	 */
	public void clearApplicationRolesCache();
	public void clearUserRolesCache(String userName);
	public String getDefaultUserTaskListTemplate(String taskSpaceRole, Context ctx) throws ConfigServiceException;
	public String[] getApplicationRoles(Context ctx) throws ConfigServiceException;
	public TopBarData getTopBarConfig(Context ctx) throws ConfigServiceException;
	public String getPresetsLoginLogoFilePath(Context ctx) throws ConfigServiceException;
	public String getPresetsTopbarLogoFilePath(Context ctx) throws ConfigServiceException;
	public String getViewerName(Context ctx, String contentFormat) throws ConfigServiceException;
	/**
	 * Returns a raw Map whose key and value types the signature does not declare.
	 */
	public Map getCongifuredViewers(Context ctx) throws ConfigServiceException;
	public boolean isSupportedFormat(Context ctx, String contentFormat) throws ConfigServiceException;
	/**
	 * One of the few lookups that takes no Context, so the result depends only on the component
	 * name.
	 */
	public String getWDKComponentId(String componentName) throws ConfigServiceException;
	public NavigationBar getNavigationBar(String role, Context ctx) throws ConfigServiceException;
	public GlobalSearchData getGlobalSearchConfig(Context ctx, String role) throws ConfigServiceException;
	/**
	 * This method and the two folder lookups below take an IDfSession and return an IDfId. They
	 * declare no checked exception, so failures cannot surface as ConfigServiceException.
	 */
	public IDfId getDocumentViewTemplate(String objectType, String role, IDfSession session, Context ctx);
	public IDfId getFolderMetadataViewTemplate(String folderType, String role, IDfSession session, Context ctx);
	public IDfId getFolderContentViewTemplate(String folderType, String role, IDfSession session, Context ctx);
	/**
	 * The Context parameter here is named taskspaceContext but has the same type that the other
	 * methods take.
	 */
	public String[] getUserRoles(String userName, Context taskspaceContext) throws ConfigServiceException;
	public boolean isShowTaskBrowserTree(String role, Context ctx) throws ConfigServiceException;
	public String getWorkQueueTaskList(String workQueuePrefix, String role, Context ctx) throws ConfigServiceException;
	
	/**
	 * Takes no Context and declares no exception, unlike load.
	 */
	public void refresh();
	
	public TaskSpaceTab getTabConfig(String roleName, Context ctx) throws ConfigServiceException;
	public RescanConfig getRescanConfig(Context ctx) throws ConfigServiceException;
	public ExcludedItems getExcludedItems(Context ctx) throws ConfigServiceException;
	/**
	 * Returns a separate service for configurable action definitions instead of the definitions
	 * themselves.
	 */
	public ITaskSpaceConfigurableActionDefinitionService getConfigurableActionDefinitionService() throws ConfigServiceException;
	/**
	 * Besides the role name and Context, it needs an IDfSession.
	 */
	public RoleInfo getRoleConfig(String roleName, IDfSession session, Context ctx) throws ConfigServiceException;
    public TaskSpaceApplication getApplicationConfig(IDfSession session, Context ctx) throws ConfigServiceException;
    public TaskSpaceAction getTaskSpaceAction(String actionKey, Context ctx) throws ConfigServiceException;
    public TabType getTabType(String tabType, Context ctx) throws ConfigServiceException;
    public TaskSpaceActionMenu getTaskSpaceActionMenu(String tabName, Context ctx) throws ConfigServiceException;
    /**
     * Uses generics, unlike getCongifuredViewers. It takes only a role name, with no Context.
     */
    public List<TaskSpaceActionMenu> getTaskSpaceActionMenusForRole(String roleName) throws ConfigServiceException;
}
