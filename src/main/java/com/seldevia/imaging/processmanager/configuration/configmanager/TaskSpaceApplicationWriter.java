/*
 * Writes changes to an application's configuration: tabs, actions, menus, role assignments, view
 * mappings, dashboards, and which repository objects belong to the application. Tab, action and
 * menu definitions are held as one XML string per kind. They are edited as text or through a DOM
 * tree, then stored by saveConfigData, which builds a PresetPackageInfo and passes it to
 * savePresets to lock, fill, save and unlock an application- or role-scoped preset package. Label
 * strings go to NLS bundles before a definition is saved and are removed after a deletion is
 * saved. The matching cached lists, maps and NLS bundle in m_application are then cleared so later
 * reads reload them. Membership changes go to the archive mechanism returned by ArchiveFactory,
 * each on a session taken from m_sessionMgr and released in a finally block.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.imaging.processmanager.configuration.ComponentExistException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderFormMapping;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.preset.PresetPackageInfo;
import com.seldevia.imaging.processmanager.configuration.preset.PresetSessionInfo;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetListener;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.webcomponent.library.imaging.login.ImgMgrLogin;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * m_application serves both as the source of the current XML, read through the inherited
 * getCurrentAppTabs, getCurrentAppActions and getCurrentAppMenus, and as the cache that each write
 * clears afterwards. m_serializer is shared by the three delete helpers and is reconfigured on
 * every call, so two deletions must not run on the same instance at the same time. The append
 * helpers and the empty-root fallbacks depend on the start and end tag constants below matching
 * the root elements of the stored XML exactly.
 */
public class TaskSpaceApplicationWriter extends TaskSpaceApplicationProcessor implements IApplicationWriter {
	// Xml tags
	protected static final String s_tabsTag_Start = "<tabs>";
	protected static final String s_tabsTag_End = "</tabs>";
	protected static final String s_single_tabTag_Start = "<tab>";
	protected static final String s_single_tabTag_End = "</tab>";
	protected static final String s_assigned_tabsTag_Start = "<assigned_tabs>";
	protected static final String s_assigned_tabsTag_End = "</assigned_tabs>";	
	/**
	 * The actions root is rebuilt from these two strings whenever no action data is stored yet or
	 * a deletion leaves nothing usable; individual actions are matched as "action" elements inside
	 * it.
	 */
	protected static final String s_actionsTag_Start = "<actions>";
	protected static final String s_actionsTag_End = "</actions>";
	protected static final String s_single_actionTag_Start = "<action>";
	protected static final String s_single_actionTag_End = "</action>";
	protected static final String s_assigned_menusTag_Start = "<assigned_menus>";
	protected static final String s_assigned_menusTag_End = "</assigned_menus>";			
	
	/**
	 * Menu definitions stored under the menus root are matched as "tsmenu" elements by
	 * deleteMenuData, while the single-menu "menu" tags here are used only to build the
	 * assigned-menus list for a role.
	 */
	protected static final String s_menusTag_Start = "<menus>";
	protected static final String s_menusTag_End = "</menus>";
	protected static final String s_single_menuTag_Start = "<menu>";
	protected static final String s_single_menuTag_End = "</menu>";
	
	/**
	 * The application and session manager are handed to the superclass; the m_application and
	 * m_sessionMgr fields used throughout this class come from there.
	 */
	public TaskSpaceApplicationWriter(ITaskSpaceApplication tsApp,IDfSessionManager sessionMgr)throws ConfigServiceException{
		super(tsApp,sessionMgr);
	}
	
	
	/**
	 	@param roleName
	 	@param tabName
	 	@throws ConfigServiceException
	 */
	public void setDefaultTab(String roleName,String tabName) throws ConfigServiceException
	{
		
		// tabName is placed verbatim between the tags, so for "Inbox" the stored data is
		// "<default_tab>Inbox</default_tab>". It is saved into the role's preset package, or into
		// the application package if roleName is null or empty.
		String configDataToSave = "<default_tab>";
		configDataToSave += tabName;
		configDataToSave += "</default_tab>";
		
		saveConfigData("default_tab"
				,"taskspace_default_tab"
				,configDataToSave
				,roleName);
	}

	/**
	 	Saves the tabs assigned to a role.
	 	@param roleName String
	 	@param tabs List of String[] whose first entry is the tab name
	 	@throws ConfigServiceException
	 */
	public void setAssignedTabsforRole(String roleName, List tabs) throws ConfigServiceException
	{
		// Only element 0 of each String[] is used. For tabs [{"Inbox",…},{"Search",…}] the result
		// is "<assigned_tabs><tab>Inbox</tab><tab>Search</tab></assigned_tabs>"; an empty list
		// yields just the two root tags. The assigned-tab cache is cleared only after
		// saveConfigData succeeds, so a failed save leaves the old cache in place.
		String configDataToSave = s_assigned_tabsTag_Start;
		for (int i = 0; i < tabs.size(); i++) {
			String[] tabInfo = (String[]) tabs.get(i);
			configDataToSave += s_single_tabTag_Start + tabInfo[0] + s_single_tabTag_End;
		}
		configDataToSave += s_assigned_tabsTag_End;

		saveConfigData("assigned_tabs"
				,"taskspace_assigned_tabs"
				,configDataToSave
				,roleName);

		// Clear the cache
		m_application.getAssginedTabs().clear();
	}

	/**
	 	Saves the menus assigned to a role.
	 	@param roleName String
	 	@param menus List of ActionMenuData
	 	@throws ConfigServiceException
	 */
	public void setAssignedMenusforRole(String roleName, List<ActionMenuData> menus) throws ConfigServiceException
	{
		// Each entry becomes <menu><type>scope</type><id>id</id></menu>. For a menu with scope
		// "global" and id "m1" the body is "<menu><type>global</type><id>m1</id></menu>". The
		// values are taken from ActionMenuData getters and are not escaped here.
		StringBuffer configDataToSave = new StringBuffer();
		configDataToSave.append(s_assigned_menusTag_Start);
		for (int i = 0; i < menus.size(); i++) {
			ActionMenuData menuData = menus.get(i);
			configDataToSave.append(s_single_menuTag_Start);
			configDataToSave.append("<type>" + menuData.getMenuScope() + "</type>");
			configDataToSave.append("<id>" + menuData.getMenuId() + "</id>");
			configDataToSave.append(s_single_menuTag_End);
		}
		configDataToSave.append(s_assigned_menusTag_End);

		saveConfigData("assigned_menus"
				,"taskspace_assigned_menus"
				,configDataToSave.toString()
				,roleName);

		// Clear the cache
		m_application.getAssignedMenus().clear();
	}

	/**
	 * 
	 	Updates TaskSpace apps to include the new tab.
	 	@param tabXml String  xml of the tab
	 	@param tab TaskSpaceTab a tab object
	 	@param locale String locale
	 	@throws ConfigServiceException
	 */
	
	public void addTab(String tabXml, TaskSpaceTab tab, String locale) throws ConfigServiceException {

		// Get the current tab data
		String currentTabData = getCurrentAppTabs();
		// No stored tab data yet is treated as an empty "<tabs></tabs>" root, so appendNewTabData
		// always finds both tags.
		if (currentTabData == null) {
			currentTabData = s_tabsTag_Start + s_tabsTag_End;

		}

		// append the tab data
		String tabNew = appendNewTabData(currentTabData, tabXml);

		// NLS strings are written before the tab XML is saved. If saveTabNlsStrings throws, the
		// tab definition is not saved and the cache is left unchanged.
		saveTabNlsStrings(tab, locale);

		// save
		saveConfigData(
		                "tabs",
		                "taskspace_tabs", tabNew,
		                null);

		// Clear the cache
		clearTabsCache();
	}


	//save NLS strings to preference service
	private void saveTabNlsStrings(TaskSpaceTab tab,String locale) throws ConfigServiceException{
		// Performs a read-modify-write of the whole application bundle for the given locale. Every
		// property already in the bundle is loaded, the four keys for this tab are set, and the
		// full set is written back. For a tab named "inbox" the keys are inbox.name, inbox.label,
		// inbox.descr and inbox.tooltip; null label, description or tooltip values are stored as
		// empty strings.
		IDfSession idfSession=null;
		try{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			TaskSpaceConfigureableNlsResources tabs=TaskSpaceConfigureableNlsResources
												.getInstance(locale,m_application.getName()
													 	,m_application.getDocbase());
			Properties stringsAsProperties=tabs.getNlsResourcesAsProperties(idfSession
											,m_application.getName(),locale,EnumNlsBundleCategory.APP_BUNDLE);
			String prefixTabs=tab.getName();
			stringsAsProperties.setProperty(prefixTabs+".name", tab.getName());
			stringsAsProperties.setProperty(prefixTabs+".label", tab.getLabel()==null?"":tab.getLabel());
			stringsAsProperties.setProperty(prefixTabs+".descr", tab.getDescription()==null?"":tab.getDescription());
			stringsAsProperties.setProperty(prefixTabs+".tooltip", tab.getToolTip()==null?"":tab.getToolTip());
			tabs.savePropertiesToNlsResources(idfSession,stringsAsProperties,m_application.getName(),locale,EnumNlsBundleCategory.APP_BUNDLE);
			
		}
		catch(Exception ex){
			// Every failure, including session and repository errors, is reported with the same
			// MSG_ERROR_SAVE_NLS message, and the original exception is not attached as the cause.
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_SAVE_NLS"));
		}
		finally{
			// The session is released only if it was obtained; when getSession itself failed,
			// idfSession is still null.
			if(idfSession!=null)
				m_sessionMgr.release(idfSession);
		}
			
	}

	/**
	 * Works like saveTabNlsStrings but targets the action bundle and adds a fifth key, name.msg,
	 * holding the completion message. For action "approve" the keys are approve.name,
	 * approve.label, approve.descr, approve.tooltip and approve.msg.
	 */
	private void saveActionNlsStrings(TaskSpaceAction taction,String locale) throws ConfigServiceException{
		IDfSession idfSession=null;
		try{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			TaskSpaceConfigureableNlsResources actions=TaskSpaceConfigureableNlsResources
											.getInstance(locale,m_application.getName()
											,m_application.getDocbase());
			Properties stringsAsProperties=actions.getNlsResourcesAsProperties(idfSession
								,m_application.getName(),locale,EnumNlsBundleCategory.APP_ACTION_BUNDLE);
			String prefixAction=taction.getName();
			stringsAsProperties.setProperty(prefixAction+".name", taction.getName());
			stringsAsProperties.setProperty(prefixAction+".label", taction.getLabel()==null?"":taction.getLabel());
			stringsAsProperties.setProperty(prefixAction+".descr", taction.getDescription()==null?"":taction.getDescription());
			stringsAsProperties.setProperty(prefixAction+".tooltip", taction.getActionTooltip()==null?"":taction.getActionTooltip());
			stringsAsProperties.setProperty(prefixAction+".msg", taction.getActionCompletionMessage()==null?"":taction.getActionCompletionMessage());
			actions.savePropertiesToNlsResources(idfSession,stringsAsProperties,m_application.getName(),locale,EnumNlsBundleCategory.APP_ACTION_BUNDLE);
			
		}
		catch(Exception ex){
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_SAVE_NLS"));
		}
		finally{
			if(idfSession!=null)
				m_sessionMgr.release(idfSession);
		}
	}
	/**
	 * Writes menu strings into the same action bundle that actions use. Only name.name and
	 * name.descr are prefixed with the menu name.
	 */
	private void saveMenuNlsStrings(TaskSpaceActionMenu tMenu,String locale) throws ConfigServiceException{
		IDfSession idfSession=null;
		try{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			TaskSpaceConfigureableNlsResources menus=TaskSpaceConfigureableNlsResources
											.getInstance(locale,m_application.getName()
											,m_application.getDocbase());
			Properties stringsAsProperties=menus.getNlsResourcesAsProperties(idfSession
								,m_application.getName(),locale,EnumNlsBundleCategory.APP_ACTION_BUNDLE);
			String prefixMenu=tMenu.getName();
			stringsAsProperties.setProperty(prefixMenu+".name", tMenu.getName());
			stringsAsProperties.setProperty(prefixMenu+".descr", tMenu.getDescription()==null?"":tMenu.getDescription());
			// Sub-menu label keys are copied into the bundle exactly as the map holds them, with
			// no prefix added, and null values become empty strings.
			Map subMenuMap=tMenu.getSubMenuLabels();
			Set keys=subMenuMap.keySet();
			Iterator iter=keys.iterator();
			while(iter.hasNext()){
				String key=(String)iter.next();
				String value=(String)subMenuMap.get(key);
				stringsAsProperties.setProperty(key, value==null?"":value);
			}
			menus.savePropertiesToNlsResources(idfSession,stringsAsProperties,m_application.getName(),locale,EnumNlsBundleCategory.APP_ACTION_BUNDLE);
			
		}
		catch(Exception ex){
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_SAVE_NLS"));
		}
		finally{
			if(idfSession!=null)
				m_sessionMgr.release(idfSession);
		}
	}
	/**
	 * Keeps everything from the first "<tabs>" up to the first "</tabs>", then appends the new tab
	 * and a closing tag. For "<?xml …?><tabs><tab>A</tab></tabs>" plus "<tab>B</tab>" the result
	 * is "<tabs><tab>A</tab><tab>B</tab></tabs>", and any prolog before the root is dropped.
	 */
	private String appendNewTabData(String tabData, String newTab) {
		String newTabData = null;
		String tagStart = s_tabsTag_Start;
		int indexStart = tabData.indexOf(tagStart);

		String tagEnd = s_tabsTag_End;
		int indexEnd = tabData.indexOf(tagEnd);
		// Both tags must be present in the open/close form. A self-closed "<tabs/>" gives indexOf
		// -1, and substring then throws StringIndexOutOfBoundsException, which is why callers
		// replace such data with an explicit empty pair first.
		String data = tabData.substring(indexStart, indexEnd);

		newTabData = data;
		newTabData += newTab;
		// append the end tag
		newTabData += tagEnd;

		return newTabData;

	}

	/**
	 * Same technique as appendNewTabData, applied to the actions root. For example,
	 * "<actions><action>x</action></actions>" plus "<action>y</action>" gives
	 * "<actions><action>x</action><action>y</action></actions>".
	 */
	private String appendNewActionData(String currentActions,String newAction){
		String newActionData = null;
		String tagStart = s_actionsTag_Start;
		int indexStart = currentActions.indexOf(tagStart);

		String tagEnd = s_actionsTag_End;
		int indexEnd = currentActions.indexOf(tagEnd);
		String data = currentActions.substring(indexStart, indexEnd);

		newActionData = data;
		newActionData += newAction;
		// append the end tag
		newActionData += tagEnd;

		return newActionData;
	}

	/**
	 * Same technique as appendNewTabData, applied to the menus root; the new menu XML is inserted
	 * just before the closing "</menus>".
	 */
	private String appendNewMenuData(String currentMenus,String newMenu){
		String newMenuData = null;
		String tagStart = s_menusTag_Start;
		int indexStart = currentMenus.indexOf(tagStart);

		String tagEnd = s_menusTag_End;
		int indexEnd = currentMenus.indexOf(tagEnd);
		String data = currentMenus.substring(indexStart, indexEnd);

		newMenuData = data;
		newMenuData += newMenu;
		// append the end tag
		newMenuData += tagEnd;

		return newMenuData;
	}

	/**
	 
	 Update the tab
	 @param tab TaskSpaceTab
	 @param tabXml String xml of the tab
	 @param locale String
	 @throws ConfigServiceException
	 */
	public void editTab(TaskSpaceTab tab, String tabXml, String locale) throws ConfigServiceException{

		// Get the current tab data
		String currentTabData = getCurrentAppTabs();
		// An edit is a delete followed by an append. The existing entry with the same name is
		// removed and the new XML is added at the end, so the edited tab moves to the last
		// position in the stored list.
		if (currentTabData == null) {
			currentTabData = s_tabsTag_Start + s_tabsTag_End;

		}
		else {
			// delete this tab
			currentTabData = deleteTabData(currentTabData,tab.getName());
			// check for empty tabs
			int indexStart = currentTabData.indexOf(s_tabsTag_Start);
			// After serialization an emptied root may come back as "<tabs/>", or the root may be
			// missing. In either case it is replaced by "<tabs></tabs>" so appendNewTabData can
			// find both tags.
			if (indexStart == -1) {
				currentTabData = s_tabsTag_Start + s_tabsTag_End;
			}
		}

		// append the tab data
		String tabNew = appendNewTabData(currentTabData, tabXml);

		saveTabNlsStrings(tab, locale);

		// save
		saveConfigData(
		                "tabs",
		                "taskspace_tabs", tabNew,
		                null);

		// Clear the cache
		clearTabsCache();
	}

	
	/**
	 * Update TaskSpace apps to include the new action.
	 * @param action TaskSpaceAction adds to root appliction
	 * @param locale String
	 * @throws ConfigServiceException
	 */	
	public void addAction(TaskSpaceAction action,String locale) throws ConfigServiceException{
		//get current action data
		String currentActionsData = getCurrentAppActions();
		// As in addTab, no stored data is treated as an empty root. No check is made for an
		// existing action of the same name, so adding an existing name appends a second entry.
		if(currentActionsData == null){
			currentActionsData = s_actionsTag_Start + s_actionsTag_End;
		}
		
		//get xml of new action
		String actionXml = null;
		try {
			// Serialization errors from the action object are turned into ConfigServiceException
			// carrying the same message. This happens before any NLS or config write, so a bad
			// action changes nothing.
			actionXml = action.toXmlForActionDefintion();
		} catch (TaskSpaceActionException e){
			throw new ConfigServiceException(e.getMessage());
		}
		//append new action data
		String newActionData = appendNewActionData(currentActionsData, actionXml);
		// NLS strings are saved before the actions XML; a failure here stops the method before the
		// config save.
		saveActionNlsStrings(action,locale);
		//save
		saveConfigData("actions"
				, "taskspace_actions"
				, newActionData
				, null);
		
		//Clear chace
		clearActionsCache();
		
	}
	
	/**
	 * When no actions data is stored, nothing is saved, no NLS strings are removed and the cache
	 * is not cleared. Names that do not match any action leave the XML unchanged.
	 */
	public void deleteAction(String[] names) throws ConfigServiceException{
		//get current action data
		String currentActionsData = getCurrentAppActions();
		
		//delete the action from the actions data
		if(currentActionsData != null){
			for (int i = 0; i < names.length; i++) {
				// Each name causes a full parse and reserialization of the current string, so
				// deleting n actions performs n parse/serialize passes in sequence.
				currentActionsData = deleteActionData(currentActionsData, names[i]);			
			}
			//keep the data from the root element on
			int indexStart = currentActionsData.indexOf(s_actionsTag_Start);
			// Serialization may place an XML declaration before the root. Cutting at "<actions>"
			// stores only the root element onward, which appendNewActionData later relies on.
			if (indexStart >= 0) {
				currentActionsData = currentActionsData.substring(indexStart);
			}
			else if (currentActionsData.indexOf("<actions/>") > -1) {
				currentActionsData = s_actionsTag_Start + s_actionsTag_End;
			}
			//save
			saveConfigData("actions"
					, "taskspace_actions"
					, currentActionsData
					, null);			
			//delete NLS strings
			deleteActionNlsStrings(names);
			//Clear cache
			clearActionsCache();			
		}
	
	}
	
	/**
	 * Builds four keys per name in order. For names {"a","b"} the array is a.name, a.label,
	 * a.descr, a.tooltip, b.name, b.label, b.descr, b.tooltip (length 8). An empty array produces
	 * an empty key array.
	 */
	private void deleteActionNlsStrings(String[] actionNames) throws ConfigServiceException{
		IDfSession idfSession=null;
		
		try{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			String[] keys=new String[actionNames.length*4];
			for(int i=0;i<actionNames.length;i++){
				keys[i*4]=actionNames[i]+".name";
				keys[i*4+1]=actionNames[i]+".label";
				keys[i*4+2]=actionNames[i]+".descr";
				keys[i*4+3]=actionNames[i]+".tooltip";
			}
			
			// The helper instance is always requested for "en_US". removeNlsEntries receives the
			// application name, keys and bundle category, but no locale argument.
			TaskSpaceConfigureableNlsResources actions=TaskSpaceConfigureableNlsResources
											.getInstance("en_US",m_application.getName(),m_application.getDocbase());
			actions.removeNlsEntries(idfSession,m_application.getName(),keys,EnumNlsBundleCategory.APP_ACTION_BUNDLE);
		}
		catch(Exception ex){
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_DELETE_NLS"));
		}
		finally{
			if(idfSession!=null)
				m_sessionMgr.release(idfSession);
		}
	}
	
	/**
	 * Collects name.name, name.descr and every sub-menu label key for each menu, then removes all
	 * of them in a single call. The menu definitions are read from m_application's menu map, which
	 * deleteMenu clears only after this method returns.
	 */
	private void deleteMenuNlsStrings(String[] menuNames) throws ConfigServiceException{
		IDfSession idfSession=null;
		
		try{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			ArrayList keysList=new ArrayList();
			
			// Each requested name must be present in the map. Any failure while looking up or
			// reading a menu lands in the catch below and is reported as MSG_ERROR_DELETE_NLS.
			Map menuMap=m_application.getMenuMap();
			for(String menuName:menuNames){
				TaskSpaceActionMenu tMenu=(TaskSpaceActionMenu)menuMap.get(menuName);
				keysList.add(tMenu.getName()+".name");
				keysList.add(tMenu.getName()+".descr");
				Map subMenuMap=tMenu.getSubMenuLabels();
				Set keys=subMenuMap.keySet();
				Iterator iter=keys.iterator();
				while(iter.hasNext()){
					String key=(String)iter.next();
					keysList.add(key);
				}
			}
		
			
			// The list is copied into a String[] of exactly its size, because removeNlsEntries
			// takes an array.
			String[] keysArray=new String[keysList.size()];

			keysList.toArray(keysArray);
			
			TaskSpaceConfigureableNlsResources menus=TaskSpaceConfigureableNlsResources
											.getInstance("en_US",m_application.getName(),m_application.getDocbase());
			menus.removeNlsEntries(idfSession,m_application.getName(),keysArray,EnumNlsBundleCategory.APP_ACTION_BUNDLE);
		}
		catch(Exception ex){
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_DELETE_NLS"));
		}
		finally{
			if(idfSession!=null)
				m_sessionMgr.release(idfSession);
		}
	}
	
	/**
	
	 Updates the action
	 @param action TaskSpaceAction
	 @param locale String 
	 @throws ConfigServiceException

	 */
	public void editAction(TaskSpaceAction action,String locale) throws ConfigServiceException{
		// Get the current action data
		
		String currentActionData = getCurrentAppActions();
		String newActionData = null;
		// Same pattern as editTab: a null current value becomes an empty root; otherwise the old
		// action with this name is removed before the new XML is appended at the end.
		if (currentActionData == null) {
			currentActionData = s_actionsTag_Start + s_actionsTag_End;

		}
		else{
			// delete this action
			currentActionData = deleteActionData(currentActionData,action.getName());
			// check for empty actions
			int indexStart = currentActionData.indexOf(s_actionsTag_Start);
			// Also covers a serialized "<actions/>" left when the removed action was the only one.
			if (indexStart == -1) {
				currentActionData = s_actionsTag_Start + s_actionsTag_End;
			}			
		}
		//get new action xml
		String actionXml = null;
		try {
			// Conversion happens after the old entry has been removed from the local string, but
			// nothing is stored yet, so a conversion failure leaves the saved data untouched.
			actionXml = action.toXmlForActionDefintion();
		} catch (TaskSpaceActionException e)  {
			throw new ConfigServiceException(e.getMessage());
		}	
		//append new action data
		newActionData = appendNewActionData(currentActionData, actionXml);
		saveActionNlsStrings(action, locale);
		//save
		saveConfigData("actions"
				, "taskspace_actions"
				, newActionData
				, null);
		
		//Clear chace
		clearActionsCache();		
	}
	
	/**
	 * add action menu
	 * @param menu TaskSpaceActionMenu new menu
	 * @param locale String
	 * @throws ConfigServiceException
	 */
	public void addMenu(TaskSpaceActionMenu menu, String locale) throws ConfigServiceException{
		//get current menu data
		String currentMenuData = getCurrentAppMenus();
		// Mirrors addAction for menus. No stored data becomes "<menus></menus>", and the new menu
		// XML is appended without a duplicate-name check.
		if(currentMenuData == null){
			currentMenuData = s_menusTag_Start + s_menusTag_End;
		}
		
		//get xml of new menu
		String menuXml = null;
		try {
			// Menu serialization errors are rethrown as ConfigServiceException before any write
			// takes place.
			menuXml = menu.toXml();
		} catch(TaskSpaceActionException e){
			throw new ConfigServiceException(e.getMessage());
		}
		//append new menu data
		String newMenuData = appendNewMenuData(currentMenuData, menuXml);
		saveMenuNlsStrings(menu,locale);
		//save
		saveConfigData("menus"
						, "taskspace_menus"
						, newMenuData
						, null);
		
		//clear cache
		clearMenuCache();

						
	}
	
	/**
	 * Mirrors deleteAction. Nothing happens when no menus data exists; otherwise each name is
	 * removed in turn and the result is trimmed to its root element.
	 */
	public void deleteMenu(String[] names) throws ConfigServiceException{
		//get current menu data
		String currentMenuData = getCurrentAppMenus();
		
		//delete the menu from the menu data
		if (currentMenuData != null) {
			for (int i = 0; i < names.length; i++) {
				currentMenuData = deleteMenuData(currentMenuData, names[i]);
			}			
			//keep the data from the root element on
			int indexStart = currentMenuData.indexOf(s_menusTag_Start);
			if (indexStart >= 0) {
				currentMenuData = currentMenuData.substring(indexStart);
			}
			else if (currentMenuData.indexOf("<menus/>") > -1) {
				currentMenuData = s_menusTag_Start + s_menusTag_End;
			}
			//save
			saveConfigData("menus"
					, "taskspace_menus"
					, currentMenuData
					, null);
			//delete NLS strings
			deleteMenuNlsStrings(names);
			//Clear cache
			clearMenuCache();
		}
	}
	
	/**
	 * Update menu
	 * @param menu TaskSpaceActionMenu
	 * @param locale String
	 * @throws ConfigServiceException
	 */
	public void editMenu(TaskSpaceActionMenu menu, String locale) throws ConfigServiceException{
		// Get the current menu data		
		String currentMenuData = getCurrentAppMenus();
		String newMenuData = null;
		// Delete-then-append edit for menus; the edited menu ends up last in the stored list.
		if (currentMenuData == null) {
			currentMenuData = s_menusTag_Start + s_menusTag_End;

		}
		else{
			// delete this menu
			currentMenuData = deleteMenuData(currentMenuData,menu.getName());
			// check for empty menus
			int indexStart = currentMenuData.indexOf(s_menusTag_Start);
			// Also covers the case where the serializer returns "<menus/>" because the edited menu
			// was the only one.
			if (indexStart == -1) {
				currentMenuData = s_menusTag_Start + s_menusTag_End;
			}			
		}
		//get new menu xml
		String menuXml = null;
		try {
			menuXml = menu.toXml();
		} catch (TaskSpaceActionException e)  {
			throw new ConfigServiceException(e.getMessage());
		}	
		//append new menu data
		newMenuData = appendNewMenuData(currentMenuData, menuXml);
		saveMenuNlsStrings(menu, locale);
		//save
		saveConfigData("menus"
				, "taskspace_menus"
				, newMenuData
				, null);		
		
		//clear cache
		clearMenuCache();
		
	}
	
	/**
	 * adds process to root Application
	 * @param names String[] Ids of the processes
	 * @throws ConfigServiceException
	 */
	public void addProcesses(String[] names) throws ConfigServiceException{		
		// The names are passed unchanged to the archive mechanism selected for this session. A
		// DfException is logged and rethrown with MSG_ERROR_ADD_PROCESS as a prefix; other
		// exceptions propagate unwrapped. The session is released in every case.
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).addObjects(session, getAppName(), names);
			
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_ADD_PROCESS") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}
	}

	/**
	 - removes process form root Application
	 -@param names String[] ids of the processes
	 - @throws ConfigServiceException
	 */
	
	public void removeProcesses(String[] names) throws ConfigServiceException{
		// Counterpart of addProcesses using removeObjects; errors are prefixed with
		// MSG_ERROR_REMOVE_PROCESSES.
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).removeObjects(session, getAppName(), names);
			
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_REMOVE_PROCESSES") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);

		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}		
	}

	/**
	 - Removes the tab from the tab data
	 - @param tabdata String
	 - @param tabName String
	 - @return String 
	 - @throws ConfigServiceException
	 */
	
	private String deleteTabData(String tabdata,String tabName) throws ConfigServiceException{		
		// Parses the XML into a DOM, removes the first "tab" element whose first "name" child has
		// text equal to tabName, and serializes the whole document back to a string. If no tab
		// matches, the document is reserialized unchanged, which can still alter formatting or add
		// a declaration.
		String tab = null;		
		ByteArrayOutputStream outStream =  null;
		try {
			// find the root
			Document doc = getDocument(tabdata);
			Element root = doc.getDocumentElement();

			// find the right tab
			NodeList tabList = root.getElementsByTagName("tab");
			Element mTab = null;
			Element id = null;
			// getElementsByTagName searches at any depth, and the loop stops at the first match,
			// so only one tab per call is removed even if duplicates exist.
			for (int j = 0; j < tabList.getLength(); j++) {
				Element candidate = (Element) tabList.item(j);
				id = (Element) candidate.getElementsByTagName("name").item(0);
				if (
				   (TaskSpaceUtil.getValue(id)).equals(tabName)) {
					mTab = candidate;
					break;
				}
			}

			// remove it from the list
			if (mTab != null) {
				// removeChild is called on the root, so the matched element has to be a direct
				// child of the root element.
				root.removeChild(mTab);
			}

			// The serializer is shared superclass state. Namespace output is switched off and a
			// fresh byte stream is attached on every call, so output from an earlier call never
			// mixes into this one.
			m_serializer.setNamespaces(false);
			outStream = new ByteArrayOutputStream();

			// Serialize the document
			m_serializer.setOutputByteStream(outStream);
			m_serializer.serialize(doc);
			// The bytes are turned into a String with the platform default charset.
			tab = outStream.toString();
		}
		catch (IOException e) {
			// Only IOException is wrapped here with MSG_ERROR_DELETE_TAB_DATA plus the original
			// message; other exceptions thrown by getDocument or the DOM propagate unchanged.
			throw new ConfigServiceException(
			                m_nlsResources
			                                .getString("MSG_ERROR_DELETE_TAB_DATA")
			                                + e.getMessage(), e);
		}
			
		finally{
			// Closing a ByteArrayOutputStream has no effect on its buffer; a close failure is only
			// logged so that it cannot mask the result.
			try {
				if (outStream != null) outStream.close();
			}
			catch (IOException e) {
				DfLogger.error(this, "Failed to close output stream ", null,
				                e);
			}
		}

		return tab;

	}
	/**
	 * Delete action data
	 * @param actiondata String
	 * @param actionName
	 * @return String modified XML after delete
	 * @throws ConfigServiceException
	 */
	private String deleteActionData(String actiondata,String actionName) throws ConfigServiceException{
		// Same parse, remove and serialize steps as deleteTabData, but on "action" elements under
		// the actions root.
		String newActionData = null;
		ByteArrayOutputStream outStream =  null;
		try {
			Document document = getDocument(actiondata);
			Element theActionRoot = document.getDocumentElement();
			//find the action
			NodeList actionNodes = theActionRoot.getElementsByTagName("action");
			Element action = null;
			
			// The first "action" element whose "name" text equals actionName is chosen; later
			// duplicates stay in the document.
			for (int j = 0; j < actionNodes.getLength(); j++) {
				Element candidate = (Element)actionNodes.item(j);
				Element id = (Element) candidate.getElementsByTagName("name").item(0);
				if ((TaskSpaceUtil.getValue(id)).equals(actionName)) {
					action = candidate;
					break;
				}
			}
			//remove it from list
			if (action != null) {
				theActionRoot.removeChild(action);
			}
			
			m_serializer.setNamespaces(false);
			outStream = new ByteArrayOutputStream();

			// Serialize the document
			m_serializer.setOutputByteStream(outStream);
			m_serializer.serialize(document);
			newActionData = outStream.toString();			
		}
		catch(IOException exIO){
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_DELETE_ACTION_DATA") + exIO.getMessage(),exIO);
		}
		finally{
			try {
				if (outStream != null) outStream.close();
			}
			catch (IOException e) {
				DfLogger.error(this, "Failed to close output stream ", null,
				                e);
			}			
		}
		return newActionData;
	}

	/**
	 * Menu definitions are matched as "tsmenu" elements, not "menu", so the tag names produced by
	 * the menu's toXml must agree with this lookup.
	 */
	private String deleteMenuData(String menuData,String menuName) throws ConfigServiceException{
		String newMenuData = null;
		ByteArrayOutputStream outStream =  null;
		try{
			Document document = getDocument(menuData);
			Element theMenuRoot = document.getDocumentElement();
			//find the menu
			NodeList menuNodes = theMenuRoot.getElementsByTagName("tsmenu");
			Element menu = null;
			
			// The first matching "tsmenu" is removed, and the rest of the document is serialized
			// unchanged.
			for (int j = 0; j < menuNodes.getLength(); j++) {
				Element candidate = (Element)menuNodes.item(j);
				Element id = (Element) candidate.getElementsByTagName("name").item(0);
				if ((TaskSpaceUtil.getValue(id)).equals(menuName)) {
					menu = candidate;
					break;
				}
			}
			//remove it from list
			if (menu != null) {
				theMenuRoot.removeChild(menu);
			}
			
			m_serializer.setNamespaces(false);
			outStream = new ByteArrayOutputStream();

			// Serialize the document
			m_serializer.setOutputByteStream(outStream);
			m_serializer.serialize(document);
			newMenuData = outStream.toString();	
		}catch(IOException exIO){
			throw new ConfigServiceException( m_nlsResources.getString("MSG_ERROR_DELETE_MENU_DATA") + exIO.getMessage(),exIO);
		}
		finally{
			try{
				if(outStream!=null)outStream.close();
			}
			catch(IOException closeEx){
				DfLogger.error(this,"Failed to close output stream ",null,closeEx);
			}
		}
		
		return newMenuData;
	}

	/**
	 	Remove tabs from the application
	 	@param names String[]
	 	@throws ConfigServiceException

	 */
	public void deleteTabs(String[] names) throws ConfigServiceException {
		//get the current list of tabs
		String tabData = getCurrentAppTabs();

		// now delete the tabs from the tabs
		if (tabData != null) {
			for (int i = 0; i < names.length; i++) {
				// delete tab
				tabData = deleteTabData(tabData, names[i]);
			}
			//keep the data from the root element on
			int indexStart = tabData.indexOf(s_tabsTag_Start);
			if (indexStart >= 0) {
				tabData = tabData.substring(indexStart);
			}
			else if (tabData.indexOf("<tabs/>") > -1) {
				tabData = s_tabsTag_Start + s_tabsTag_End;
			}
			// Save
			saveConfigData(
			                "tabs",
			                "taskspace_tabs",
			                tabData, null);

			// delete NLS strings
			deleteTabNlsStrings(names);

			// Clear the cache
			clearTabsCache();
		}
		
	}

	/**
	 * Same four-keys-per-name layout as deleteActionNlsStrings, but removed from the application
	 * bundle. For {"inbox"} the keys are inbox.name, inbox.label, inbox.descr and inbox.tooltip.
	 */
	private void deleteTabNlsStrings(String[] tabNames) throws ConfigServiceException{

		IDfSession idfSession=null;
		
		try{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			String[] keys=new String[tabNames.length*4];
			for(int i=0;i<tabNames.length;i++){
				keys[i*4]=tabNames[i]+".name";
				keys[i*4+1]=tabNames[i]+".label";
				keys[i*4+2]=tabNames[i]+".descr";
				keys[i*4+3]=tabNames[i]+".tooltip";
			}
			
			TaskSpaceConfigureableNlsResources tabs=TaskSpaceConfigureableNlsResources
											.getInstance("en_US",m_application.getName(),m_application.getDocbase());
			tabs.removeNlsEntries(idfSession,m_application.getName(),keys,EnumNlsBundleCategory.APP_BUNDLE);
		}
		catch(Exception ex){
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_DELETE_NLS"));
		}
		finally{
			if(idfSession!=null)
				m_sessionMgr.release(idfSession);
		}
	}
	
	/**
	 * Removes only the two keys written by saveDashboardNlsStrings, for example d1.name and
	 * d1.label for dashboard "d1".
	 */
	private void deleteDashboardNlsStrings(String dashboardName) throws ConfigServiceException {
		IDfSession idfSession = null;
		try {
			idfSession = m_sessionMgr.getSession(m_application.getDocbase());
			String[] keys=new String[2];
			keys[0] = dashboardName + ".name";
			keys[1] = dashboardName + ".label";			
			TaskSpaceConfigureableNlsResources dashboards = TaskSpaceConfigureableNlsResources
																	.getInstance("en_US", m_application.getName(), m_application.getDocbase());
			dashboards.removeNlsEntries(idfSession, m_application.getName(), keys, EnumNlsBundleCategory.APP_BUNDLE);
		} catch (Exception ex) {
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_DELETE_NLS"));
		} finally {
			if (idfSession != null) m_sessionMgr.release(idfSession);
		}
	}
	
	//clear cached data for tab data
	private void clearTabsCache(){
		// Clears the cached tab list and tab map, then the application NLS bundle for the locale
		// returned by TaskSpaceUtil.getLocaleString(). The locale the strings were written in can
		// differ from that one.
		m_application.getTabs().clear();
		m_application.getTabsMap().clear();
		TaskSpaceConfigureableNlsResources nls=TaskSpaceConfigureableNlsResources
												.getInstance(TaskSpaceUtil.getLocaleString(),
												m_application.getName(),m_application.getDocbase());
		nls.clear(EnumNlsBundleCategory.APP_BUNDLE);
		
	}
	
	//clear nls cache and clear map for actions
	private void clearActionsCache(){
		// Actions and menus share APP_ACTION_BUNDLE, so clearing it here also drops cached menu
		// strings.
		m_application.getActions().clear();
		m_application.getActionsMap().clear();
		TaskSpaceConfigureableNlsResources nls=TaskSpaceConfigureableNlsResources
									.getInstance(TaskSpaceUtil.getLocaleString(),
												m_application.getName(),m_application.getDocbase());
		nls.clear(EnumNlsBundleCategory.APP_ACTION_BUNDLE);
	}
	
	//clear nls cache and clear map for menus
	private void clearMenuCache(){
		// Clears the menu list and map, plus the shared action bundle, for the current locale.
		m_application.getMenus().clear();
		m_application.getMenuMap().clear();
		TaskSpaceConfigureableNlsResources nls=TaskSpaceConfigureableNlsResources
										.getInstance(TaskSpaceUtil.getLocaleString(),
												m_application.getName(),m_application.getDocbase());
		nls.clear(EnumNlsBundleCategory.APP_ACTION_BUNDLE);
		
	}

	//Saves the config data to the preset package of the application,
	//or of the role if a role name is given
	private void saveConfigData(String configUri
	                ,String targetUri,String configData
	                ,String roleName) throws ConfigServiceException	{
	
		// Chooses the package by role. A null or empty roleName writes to the application package
		// ("TaskSpace_App") with the single scope taskspaceapp=appName. Otherwise it writes to the
		// role package ("TaskSpace_Role") with two scopes. For role "Clerk" in app "claims" the
		// scopes are taskspacerole=clerk and taskspaceapp=claims.
		PresetPackageInfo pkgInfo = new PresetPackageInfo();
		HashMap scopeValues = new HashMap();		
		
		if ((roleName == null) || (roleName.length() == 0))	{
			pkgInfo.packageDefinitionName
							= "TaskSpace_App";
			pkgInfo.presetpackageName
							= getPresetPackageName(getAppName()
							,"taskspaceapp" , null);
			
			scopeValues.put("taskspaceapp"
										 , getAppName()) ;
		}
		else {
			
			pkgInfo.packageDefinitionName
							= "TaskSpace_Role";
			pkgInfo.presetpackageName
							= getPresetPackageName(getAppName()
							,"taskspacerole",roleName);
			
			// The role scope value is lowercased, while the package name is derived from roleName
			// as given.
			scopeValues.put("taskspacerole",roleName.toLowerCase());
			scopeValues.put("taskspaceapp", getAppName());
			
		}

		//ItemDefinition Id
		pkgInfo.itemDefinitionsId = configUri;
		//Target Id
		List targetIds = new ArrayList(1);
		// A single target id is stored in the list; savePresets passes element 0 as the primary
		// target and the whole list alongside it.
		targetIds.add(targetUri);
		pkgInfo.targetIds = targetIds;
		//ConfigData
		pkgInfo.configData = configData;
		
		//Scope Values
		pkgInfo.scope_values = scopeValues;
		
		// This value is passed unchanged to setConfigData, whose handling of it is not defined in
		// this class.
		int removeTargetData = 3;
		PresetPackage presetPackage = null;

		//now call the service and be done with it
		try { 
			presetPackage = savePresets(pkgInfo,removeTargetData);
		}
		catch (PresetServiceException e)
		{
			throw new ConfigServiceException(
			                m_nlsResources
			                                .getString("MSG_ERROR_SAVE_PRESETS"),
			                e);
		}

		// A null package is reported with the same message as a failed save.
		if (presetPackage == null)
		{
			throw new ConfigServiceException(
			                m_nlsResources
			                                .getString("MSG_ERROR_SAVE_PRESETS"));
		}

	}

	/**
	 * Fetches the package by name or creates a new one with that name, locks it, adds every scope,
	 * sets the config data, and registers session info with the preset listener. It then saves and
	 * unlocks. A failed lock ends the method without changes to the package.
	 */
	private PresetPackage savePresets(PresetPackageInfo info
	                        ,int removeTargetData) throws PresetServiceException
													,ConfigServiceException{
		PresetPackage presetPackage = null;

		try {
			presetPackage = getPresetService()
							 .getPresetPackageByName(info.presetpackageName);

			if (presetPackage == null)
				{
					presetPackage = getPresetService().newPresetPackage();
					presetPackage.setName(info.presetpackageName);
				}
	
			//lock the object
			if (!getPresetService().lockPresetPackage(presetPackage))
				{
					// This exception is caught by the generic Exception handler below and
					// rewrapped, so callers see MSG_ERROR_SAVE_PRESETS followed by this message.
					throw new ConfigServiceException(
					                m_nlsResources
					.getString("MSG_ERROR_LOCK_PRESET_PACKAGE"));
				}
	
			// set the scopes
			Iterator iter = info.scope_values.entrySet().iterator();
			// Scopes are added in HashMap iteration order, which for the role case includes both
			// the role and app scopes.
			while (iter.hasNext())
				{
					Map.Entry entry = (Map.Entry) iter.next();
					addScopeToPreset(presetPackage
							, info.packageDefinitionName ,(String)entry.getKey()
							,(String)entry.getValue()) ;
				}
	
			presetPackage.setConfigData(info.packageDefinitionName
									 , info.itemDefinitionsId
                           			, info.targetIds.get(0)
						            , info.targetIds
									, removeTargetData
									, info.configData);

			//set the PresetSessionInfo before saving
			setPresetSessionInfo();			
			// The listener receives the session info first so it has the application context when
			// the save triggers it.
			getPresetService().savePresetPackage(presetPackage, true);
			
			//Unlock the object
			getPresetService().unlockPresetPackage(presetPackage);

		}catch (PresetServiceException e)		{
			throw new ConfigServiceException(e.getMessage(),e);		
		} catch (Exception e) {
			// Any exception other than PresetServiceException, including the lock failure above,
			// is wrapped with MSG_ERROR_SAVE_PRESETS plus its message, and the original exception
			// is kept as the cause.
			throw new ConfigServiceException(
			                m_nlsResources
			                .getString("MSG_ERROR_SAVE_PRESETS")
							+ e.getMessage(),e);
		}
		finally
		{
			// Runs on both success and failure whenever a package object was obtained, so a
			// package locked before an error is also unlocked.
			if (presetPackage != null)
				{
					getPresetService().unlockPresetPackage(presetPackage);
				}
		}
	
		return presetPackage;
	}
	
	//set PresetSessionInfo 
	private void setPresetSessionInfo() throws ConfigServiceException {
		//set the PresetSessionInfo before saving
		TaskSpacePresetListener presetListener = TaskSpaceApplicationLoader
												.getInstance().getPresetListener();

		// When no preset listener is registered, this does nothing. Otherwise the listener gets
		// the app name, repository, session manager and parent app names.
		if (presetListener		!= null){
			PresetSessionInfo info   = new PresetSessionInfo();
			info.setAppName(m_application.getName());
			info.setDocBase(m_application.getDocbase());
			info.setSessionMgr(m_sessionMgr);
			info.setParentAppNames(m_application.getParentAppsNames());
			presetListener.setSessionInfo(info);
		}	
	}
	
	/**
	 * Adds arbitrary component ids through the same archive call used for processes, roles and
	 * types; only the error prefix differs.
	 */
	public void addComponents(String[] componentIds)throws ConfigServiceException{
			IDfSession session = null;
			try {
				session = m_sessionMgr.getSession(m_application.getDocbase());
				ArchiveFactory.getArchiveMechanism(session).addObjects(session, getAppName(), componentIds);			
			}catch (DfException e) {
				String errorMessage = m_nlsResources.getString("MSG_ERROR_ADD_COMPS") +
										e.getMessage();
				DfLogger.error(this,errorMessage,null,e);
				throw new ConfigServiceException(errorMessage,e);
	
			}
			finally{
				if(session!=null){
					m_sessionMgr.release(session);
				}
			}		
		}
	
	/**
	 * Also used by removeDashboards and removeTSDataObjects, so those removals report errors with
	 * MSG_ERROR_REMOVE_COMPS.
	 */
	public void removeComponents(String[] componentIds) throws ConfigServiceException {
			IDfSession session = null;
			try {
				session = m_sessionMgr.getSession(m_application.getDocbase());
				ArchiveFactory.getArchiveMechanism(session).removeObjects(session, getAppName(), componentIds);
				
			}catch (DfException e) {
				String errorMessage = m_nlsResources.getString("MSG_ERROR_REMOVE_COMPS") +
										e.getMessage();
				DfLogger.error(this,errorMessage,null,e);
				throw new ConfigServiceException(errorMessage,e);
	
			}
			finally{
				if(session!=null){
					m_sessionMgr.release(session);
				}
			}
		}

	/**
	 * Stored in the role package when roleName is non-empty, otherwise in the application package;
	 * the XML comes entirely from searchData.toXML().
	 */
	public void setGlobalSearch(String roleName, GlobalSearchData searchData) throws ConfigServiceException {
		String configDataToSave = searchData.toXML();
		saveConfigData("globalsearchtemplate"	, "taskspace_role_globalsearchtemplate"	, configDataToSave		, roleName);
	}

	/**
	 * Role names are added as objects of the application through the archive mechanism;
	 * DfException is logged and wrapped with MSG_ERROR_ADD_ROLES.
	 */
	public void addRoles(String[] roleNames) throws ConfigServiceException {
	
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).addObjects(session, getAppName(), roleNames);
			
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_ADD_ROLES") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}
	}

	/**
	 * Same archive call as addRoles, applied to type ids; errors are prefixed with
	 * MSG_ERROR_ADD_TYPES.
	 */
	public void addTypes(String[] typeIds) throws ConfigServiceException {
	
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).addObjects(session, getAppName(), typeIds);
			
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_ADD_TYPES") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}
		
	}

	/**
	 * Counterpart of addTypes using removeObjects.
	 */
	public void removeTypes(String[] typeIds)throws ConfigServiceException {
	
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).removeObjects(session, getAppName(), typeIds);
			
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_REMOVE_TYPES") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}
		
	}

	/**
	 * Counterpart of addRoles; the ids are removed from the application through the archive
	 * mechanism.
	 */
	public void removeRoles(String[] roleNames) throws ConfigServiceException{
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).removeObjects(session, getAppName(), roleNames);
			
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_REMOVE_ROLES") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}
	}

	// setDocViewTemplatesMapping
	public void setDocViewTemplatesMapping(String roleName, String docViewTemplatesMap) 
			throws ConfigServiceException
	{
		// The four mapping setters store caller-supplied XML verbatim, without parsing or
		// validation, under their own item and target ids. An empty or null roleName sends the
		// data to the application package.
		saveConfigData("documenttype-form-mapping",
				  		"taskspace_role_documenttype-form-mapping",
				  		docViewTemplatesMap,
				  		roleName);
	}

	// setPILViewTemplatesMapping
	public void setPILViewTemplatesMapping(String roleName, String pilViewTemplatesMap) 
		throws ConfigServiceException {
	// Process-instance-list mapping, stored the same way as the document mapping above.
	saveConfigData("processinstancelisttype-form-mapping",
	  		"taskspace_role_processinstancelisttype-form-mapping",
	  		pilViewTemplatesMap,
	  		roleName);
	}

	//setfolderViewTemplatesMapping
	public void setFolderViewTemplatesMapping(String roleName, String folderViewTemplatesMap) 
			throws ConfigServiceException
	{
		// The same item and target ids are also written by setFolderViewConfig, so whichever call
		// runs last determines the stored mapping.
		saveConfigData("foldertype-form-mapping",
				  		"taskspace_role_foldertype-form-mapping",
				  		folderViewTemplatesMap,
				  		roleName);		
	}

	//setWorkQueueTemplatesMapping
	public void setWorkQueueTemplatesMapping(String roleName, String workQueueTemplatesMap) 
			throws ConfigServiceException
	{
		// Work-queue mapping, stored like the other role mappings.
		saveConfigData("workqueue-tasklist-mapping",
				  		"taskspace_role_workqueue-tasklist-mapping",
				  		workQueueTemplatesMap,
				  		roleName);		
			
	}	
	
	//setTopBarData
	public void setTopBarData(TopBarData data) throws ConfigServiceException {
		// Application-level setting, since roleName is null, and no cache is cleared afterwards.
		String configDataToSave = data.toXML();
	
		saveConfigData("topbardata"
					 , "taskspace_app_topbardata"	
					 , configDataToSave, null);	
	}
	
	//setViewerData
	public void setViewerData(ViewerData data)throws ConfigServiceException {
		// Application-level format-to-viewer mapping, saved from data.toXML().
		String configDataToSave = data.toXML();
		
		saveConfigData("format-viewer-mapping"
					 , "taskspace_app_format-viewer-mapping"
					 , configDataToSave, null);		
	}
	
	//setExcludedItems
	public void setExcludedItems(ExcludedItems items)throws ConfigServiceException{
		// The cached excluded items are set to null so they are reloaded. The lists that are
		// filtered by them, tabs, components, roles and processes, are then cleared so they are
		// rebuilt against the new exclusions.
		String configData = items.toXML();
		saveConfigData("excluded-items"
						, "taskspace_app_excluded-items"
						, configData, null);
		
		//clear the cache
		m_application.setExcludedItems(null);
		// Also clears the application NLS bundle for the current locale.
		clearTabsCache();
		//clear the cached lists that are filtered by the excluded items
		//1. Components
		m_application.getTaskSpaceComponents().clear();
		//2. Roles
		m_application.getRoles().clear();
		//3. Processes
		m_application.getProcesses().clear();
	}	
	
	/**
	 * Application-level rescan settings; no cached state is cleared.
	 */
	public void setRescanConfig(RescanConfig config)throws ConfigServiceException{
		String configData = config.toXML();
		saveConfigData("rescan"
						,"taskspace_app_rescan", configData, null);		
				
	}
	
	public void setApplicationTitle(String title) throws ConfigServiceException{
		IDfSession session = null;
		try {
			// The repository title is written first, and the in-memory title is updated only if
			// that call returns without an exception.
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).setAppTitle(session
					, getAppName(), title);
			m_application.setTitle(title);
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_SET_APP_TITLE") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);

		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}	
	}
	
	/**
	 * Static, and it never throws: every failure is traced, when tracing is on, and otherwise
	 * ignored. Nothing happens when title is null or no property file name is returned for
	 * appName.
	 */
	public static void setApplicationTitleInLocalFile(String appName, String title){
		OutputStream os = null;
		InputStream is = null;
		String fileName = "";
		try	{
			if (title != null) {
				fileName = ImgMgrLogin.getLogoPropertyFileName(appName);
				if (fileName != null) {
					Properties prop = new Properties();
					// Backslashes are converted to forward slashes before the File is built, so a
					// name like "C:\conf\app.properties" becomes "C:/conf/app.properties".
					fileName = fileName.replace('\\', '/');
					File f = new File(fileName);
					// Existing properties are loaded first so that only applicationtitle changes;
					// a missing file is created containing just this key.
					if (f.exists()) {
						is = new FileInputStream(f);
					    prop.load(is);
						is.close();
						is = null;
					}
					// setProperty alone would replace the value; the remove before it has no
					// additional effect.
					prop.remove("applicationtitle");
			        prop.setProperty("applicationtitle", title);
					f = new File(fileName);
					os = new FileOutputStream(f);
				    prop.store(os, null);
					os.flush();
				}
			}
		} catch (Exception e) {
			// The file name in the message is empty if the failure happened before
			// getLogoPropertyFileName returned.
			if (Trace.isTracingEnabled()) {
				Trace.error("Failed to update Application Title in: " + fileName, e); 
			}
		} finally {
			// The input stream is normally closed and set to null right after loading; this only
			// covers a failure during load.
			if(is != null) {
			     try{
			    	 is.close();
			     }
				catch(IOException e){}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {}
			}
	     }
	}
	
	/**
	 * For true the stored value is "<reuse-popupwindow>true</reuse-popupwindow>", saved at
	 * application level.
	 */
	public void setReusePopupWindow(boolean value) throws ConfigServiceException {
		String reusePopupWindowDataToSave = "<reuse-popupwindow>";
	
		reusePopupWindowDataToSave += Boolean.toString(value);
		reusePopupWindowDataToSave += "</reuse-popupwindow>";
		
		saveConfigData("reuse-popupwindow"
					 , "taskspace_app_reuse-popupwindow"	
					 , reusePopupWindowDataToSave, null);	
	}
	
	/**
	 * Checks run in this order before any repository work: a missing name, an existing dashboard,
	 * then a null config. For a name that already exists, the message is
	 * MSG_ERROR_DASHBOARD_EXISTS formatted with that name.
	 */
	public String newDashboard(String name, String label, String config, String locale) throws ConfigServiceException {		
		if (name == null || name.length() == 0)
			throw new ComponentExistException(m_nlsResources.getString("MSG_ERROR_DASHBOARD_NAME_MISSING"));	
		if (dashboardExists(name))
			throw new ComponentExistException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_DASHBOARD_EXISTS"),name));
		if (config == null)
			throw new ComponentExistException(m_nlsResources.getString("MSG_ERROR_DASHBOARD_CONFIGXML_MISSING"));
		String dashboardId = null;
		IDfSession session = null;
        ByteArrayOutputStream bais = null;
		try 
		{
			session = m_sessionMgr.getSession(m_application.getDocbase());
		 	// A new dmc_dashboard object named after the dashboard is created; its content is the
		 	// config XML with content type "xml".
		 	IDfSysObject sysObject = (IDfSysObject)session.newObject("dmc_dashboard");
         	sysObject.setObjectName(name);
         	bais = new ByteArrayOutputStream();
         	// config.getBytes() uses the platform default charset.
         	byte [] bytes = config.getBytes();
         	bais.write(bytes);
         	sysObject.setContentType("xml");
         	sysObject.setContent(bais);
         	// A null label is stored as an empty string, both here and in the NLS bundle.
         	if (label == null) label = "";
         	saveDashboardNlsStrings(name, label, locale);
         	//link dashboard to application folder
         	String applicationPath = m_application.getApplicationPath();
         	//try to get the application folder
        	IDfFolder appFolder = (IDfFolder)session.getObjectByPath(applicationPath);
         	// A missing application folder raises IllegalStateException, which the catch below
         	// converts into ConfigServiceException.
         	if (appFolder == null)
         		throw new IllegalStateException(MessageFormat.format(m_nlsResources.getString("MSG_NO_APP_FOLDER"), getAppName()));        		
         	
			String dashboardFolderPath = getDashboardFolderPath();
			IDfFolder dashboardFolder = (IDfFolder)session.getObjectByPath(dashboardFolderPath);
			// When the dashboard folder path does not resolve, a folder named "Dashboards" is
			// created under the application path. This assumes getDashboardFolderPath points to
			// that location.
			if (dashboardFolder == null) {
				//create dashboard folder
				IDfFolder _dashboardFolder = (IDfFolder)session.newObject("dm_folder");
				_dashboardFolder.setObjectName("Dashboards");
				_dashboardFolder.link(applicationPath);
				_dashboardFolder.save();
			} 	
			// The object is linked and saved only after both folders exist; on any earlier failure
			// it is never saved.
			sysObject.link(dashboardFolderPath);
         	sysObject.save();
         	//clear section cache
         	TaskSpaceConfigureableNlsResources tabs = TaskSpaceConfigureableNlsResources
							 					.getInstance(TaskSpaceUtil.getLocaleString(), m_application.getName(), m_application.getDocbase());
         	// The application bundle cache for the current locale is cleared so the new label is
         	// picked up.
         	tabs.clear(EnumNlsBundleCategory.APP_BUNDLE);
         	// The returned value is the repository object id of the new dashboard, not its name.
         	dashboardId = sysObject.getObjectId().toString();
    	} 
		catch (Exception e) 
		{
			// Every failure in the try block is reported with the name and the localized cause
			// message; the original exception is not attached as the cause.
			throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_CREATE_DASHBOARD"),name,e.getLocalizedMessage()));
	    }
		finally
		{
			if (session != null)
				m_sessionMgr.release(session);
			try { if (bais != null) bais.close(); } catch (Exception e) { DfLogger.debug(this, "Failed to close outputstream.", null, e); }
		}
		return dashboardId;
	}
	
	private void saveDashboardNlsStrings(String dashboardName, String label, String locale) throws ConfigServiceException
	{ 
		IDfSession idfSession=null;
		try
		{
			idfSession=m_sessionMgr.getSession(m_application.getDocbase());
			TaskSpaceConfigureableNlsResources dashboard=TaskSpaceConfigureableNlsResources.getInstance("en_US",m_application.getName(),m_application.getDocbase());
			Properties stringsAsProperties=dashboard.getNlsResourcesAsProperties(idfSession,m_application.getName(),locale,EnumNlsBundleCategory.APP_BUNDLE);
			stringsAsProperties.setProperty(dashboardName+".name", dashboardName);
			stringsAsProperties.setProperty(dashboardName+".label", label==null?"":label);
			dashboard.savePropertiesToNlsResources(idfSession,stringsAsProperties,m_application.getName(),locale,EnumNlsBundleCategory.APP_BUNDLE);
		}
		catch(Exception ex)
		{
			throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_SAVE_NLS"));
		}
		finally
		{
			if (idfSession!=null) m_sessionMgr.release(idfSession);
		}
	}

	
	//Updates the config of an dm_dashboard object
	//Returns true on success.
	public boolean saveDashboard(String name, String label, String config, String locale) throws ConfigServiceException	{
		// Creates the dashboard when none exists by that name. Otherwise it checks out the
		// existing object, replaces its content, and saves the label strings; the finally block
		// saves the object or cancels the checkout.
		boolean success = false;
		//check if exists
		if (dashboardExists(name) == false)
			success = (newDashboard(name, label, config, locale) != null);
		else {
			IDfSession session = null;
			IDfSysObject sysObject = null;
            ByteArrayOutputStream bais = null;
			try {
				session = m_sessionMgr.getSession(m_application.getDocbase());
				// The name is quoted by DfUtil.toQuotedString before being placed into the
				// qualification.
				sysObject = (IDfSysObject)session.getObjectByQualification("dmc_dashboard WHERE object_name=" + DfUtil.toQuotedString(name));
				if (sysObject == null)
         			throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_RETRIEVE_DASHBOARD_OBJECT"),name));
				
				// The object is checked out only when it is not already checked out.
				if (sysObject.isCheckedOut() == false)
					sysObject.checkout();
				
	         	bais = new ByteArrayOutputStream();
	         	byte [] bytes = config.getBytes();
	         	bais.write(bytes);
	         	sysObject.setContent(bais);
	         	if (label == null) label = "";
	         	saveDashboardNlsStrings(name, label, locale);
            	TaskSpaceConfigureableNlsResources tabs = TaskSpaceConfigureableNlsResources.getInstance(TaskSpaceUtil.getLocaleString(), m_application.getName(), m_application.getDocbase());
            	tabs.clear(EnumNlsBundleCategory.APP_BUNDLE);
            	success = true;
			} catch (Exception e) {
				throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_SAVE_DASHBOARD"),name,e.getLocalizedMessage()));
			}
			finally {
				try {
					// The object is saved only if the content and NLS steps all succeeded;
					// otherwise its checkout is cancelled, in both cases only if it is checked out
					// at this point.
					if (sysObject != null && sysObject.isCheckedOutBy(null)) {
						if (success)
							sysObject.save();
						else
							sysObject.cancelCheckout();
					}
				} catch (Exception e) {
					// A failure while saving or cancelling makes the method return false, unless
					// an exception from the try block is already propagating.
					success = false;
					DfLogger.debug(this, "Failed to cancel checkout outputstream.", null, e);
				}
				if (session != null)
					m_sessionMgr.release(session);
				try { if (bais != null) bais.close(); } catch (Exception e) { DfLogger.debug(this, "Failed to close outputstream.", null, e); }
			}
		}
		return success;
	}
	
//	Add config objects to the app.
	public void addDashboards(String[] dashboardNames)throws ConfigServiceException {
		// Passes a null role to addTSDataObjects, so the dashboards are attached at application
		// level only.
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).addTSDataObjects(session, getAppName(), dashboardNames, null);
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_ADD_DASHBOARDS") +
									e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}
	}

	// Remove config objects from an dashboards		 
	public void removeDashboards(String[] dashboardNames) throws ConfigServiceException {
		// Dashboards are removed through removeComponents, so failures are reported with the
		// component-removal message.
		removeComponents(dashboardNames);
	}

	/*-----------------------------------------------------------------------------
	deleteDashboards - Delete from repository the config objects.
	@param dashboardNames - Array of ids of config objects to be deleted.
	@returns True if all the dashboards were deleted
	-----------------------------------------------------------------------------*/		
	public boolean deleteDashboards(String[] dashboardNames) throws ConfigServiceException {
		// Each name is processed on its own session, and a failure is logged rather than thrown,
		// so the loop continues. An empty array returns true because 0 equals length 0.
		int noDeleted = 0;
		for (String dashboardName : dashboardNames)            					// delete each of them	
		{
			IDfSession session = null;
			try 
			{
				// The existence check is made with the name as given, and the same string is then
				// parsed as an object id for getObject.
				if (dashboardExists(dashboardName) == false) 
					throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_DASHBOARD_NOT_EXISTS"),dashboardName));
				session = m_sessionMgr.getSession(m_application.getDocbase());
		  		IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(dashboardName));
		  		if (sysObject == null)
		          	throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_RETRIEVE_DASHBOARD_OBJECT"),dashboardName));
		        // A checkout held by the current session user is cancelled before destroy.
		        if (sysObject.isCheckedOutBy(session.getUser(null).getUserName()))
		             sysObject.cancelCheckout();
			    sysObject.destroy();
 				// The dashboard is counted as deleted before its NLS strings are removed, so an
 				// NLS failure is only logged and does not change the return value.
 				noDeleted++;
 				deleteDashboardNlsStrings(dashboardName);
			}
			catch (Exception e) 
			{
				// Failures are logged with MSG_ERROR_SAVE_DASHBOARD formatted with the name and
				// cause.
				DfLogger.error(this, MessageFormat.format(m_nlsResources.getString("MSG_ERROR_SAVE_DASHBOARD"),dashboardName,e.getLocalizedMessage()),null, e);
		    }
			finally
			{
				if (session != null) 
					m_sessionMgr.release(session);
			}
		}
		return (noDeleted == dashboardNames.length);
	}
	
	/*-----------------------------------------------------------------------------
	newTSDataObject - Create in repository a new TaskSpace data object of specified type.
	@param type - dataobject type like taskspace_summaryview
	@param name - Name of the new object.
	@param label - Label of the object.
	@param config - Configuration XML of the object of the object.
	@param locale - Locale.
	@return A string representing the id of the new object.
	-----------------------------------------------------------------------------*/		
	public String newTSDataObject(String type, String name, String label, String config, String locale) throws ConfigServiceException
	{
		// Each call builds a new TaskSpaceDataObjectWriter sharing this instance's session
		// manager, application and NLS resources; all work is delegated to it.
		TaskSpaceDataObjectWriter writer = new TaskSpaceDataObjectWriter(m_sessionMgr, m_application, m_nlsResources);
		return writer.newTSDataObject(type, name, label, config, locale);
	}
	
	/*-----------------------------------------------------------------------------
	saveTSDataObject - Create or save in repository a new TaskSpace object.
	@param type - dataobject type like taskspace_summaryview
	@param name - Name of the new object.
	@param label - Label of the object.
	@param config - Configuration XML of the object of the object.
	@param locale - Locale.
	@return The result of saving the object.
	-----------------------------------------------------------------------------*/		
	public boolean saveTSDataObject(String type, String name, String label, String config, String locale) throws ConfigServiceException
	{
		// Delegates create-or-save to a fresh TaskSpaceDataObjectWriter and returns its result.
		TaskSpaceDataObjectWriter writer = new TaskSpaceDataObjectWriter(m_sessionMgr, m_application, m_nlsResources);
		return writer.saveTSDataObject(type, name, label, config, locale);
	}
	
	/*-----------------------------------------------------------------------------
	addTSDataObjects - Add dataobjets to the app and role.
	@param role - the role is null when adding to the application.
	@param dataobjects - Ids of the dataobjects to add to the app and role params.
	-----------------------------------------------------------------------------*/			
	public void addTSDataObjects(String role, String[] dataobjects)throws ConfigServiceException {
		// A null role attaches the objects at application level; errors are prefixed with
		// MSG_ERROR_ADD_COMPONENTS.
		IDfSession session = null;
		try {
			session = m_sessionMgr.getSession(m_application.getDocbase());
			ArchiveFactory.getArchiveMechanism(session).addTSDataObjects(session, getAppName(), dataobjects, role);
		}catch (DfException e) {
			String errorMessage = m_nlsResources.getString("MSG_ERROR_ADD_COMPONENTS") + e.getMessage();
			DfLogger.error(this,errorMessage,null,e);
			throw new ConfigServiceException(errorMessage,e);
		}
		finally{
			if(session!=null){
				m_sessionMgr.release(session);
			}
		}	
	}
	
	/*-----------------------------------------------------------------------------
	removeTSDataObjects -	Remove dataobjets from the app.
	@param role - not used.
	@param dataobjects - Ids of the dataobjects to remove.
	-----------------------------------------------------------------------------*/			
	public void removeTSDataObjects(String role, String[] dataobjects) throws ConfigServiceException {
		// The role argument is ignored; the ids go straight to removeComponents.
		removeComponents(dataobjects);
	}
	
	/*-----------------------------------------------------------------------------
	deleteTSDataObjects - Delete from repository dataobjects.
	@param dataobjects - Ids of the dataobject to be deleted. 
	@returns true on success.
	-----------------------------------------------------------------------------*/			
	public boolean deleteTSDataObjects(String role, String[] dataobjects) throws ConfigServiceException {		
		// Delegates deletion, including the role argument, to a fresh TaskSpaceDataObjectWriter.
		TaskSpaceDataObjectWriter writer = new TaskSpaceDataObjectWriter(m_sessionMgr, m_application, m_nlsResources);
		return writer.deleteTSDataObjects(role, dataobjects);
	}
	
	/**
	 * Runs the folder-view save and the role info update between startTransaction and
	 * endTransaction. The finally block always calls release, so the listener's refreshing flag is
	 * reset even when an error occurs.
	 */
	public void setRoleConfig(String role, RoleInfo roleInfo) throws ConfigServiceException {
		if (role == null)
			throw new ConfigServiceException("Role name can not be null.");
		try {
			// Must come before any preset save so the listener has session info and is in
			// refreshing mode while the saves happen.
			startTransaction();
			setFolderViewConfig(roleInfo);
			m_application.setRoleInfo(role, roleInfo);
			endTransaction();
		} catch (Exception e) {
			throw new ConfigServiceException(
					MessageFormat.format(m_nlsResources.getString("MSG_ERROR_SAVE_ROLE_CONFIG"), role), e);		
		} finally {
			// Runs whether or not the saves succeeded, and does nothing when no preset listener is
			// registered.
			release();
		}
	}
	
	/**
	 * Uses roleInfo.getName() as the role, not the role argument of setRoleConfig. When the folder
	 * view map is null, nothing is saved.
	 */
	public void setFolderViewConfig(RoleInfo roleInfo) throws Exception {
		if (roleInfo.getName() == null)
			throw new ConfigServiceException("Role name can not be null.");
		FolderViewMap folderViewMap = roleInfo.getFolderViewMap();
		if (folderViewMap != null) {
			//store it
			String mapXml = folderViewMap.toXML();
			saveConfigData("folderview", "taskspace_role_folderview", mapXml, roleInfo.getName());
			//create the folder_form_mapping: type name, content form, metadata form
	        String[][] mapping = new String[folderViewMap.size()][3];
	        // One row per map entry holds type name, content form and metadata form. A map with
	        // one entry for "claim_folder" gives a 1×3 array, filled in keySet iteration order.
	        int index = 0;
	        Set<String> keySet = folderViewMap.keySet();
	        for (String folderType : keySet) {
	        	FolderViewConfig folderViewConfig = (FolderViewConfig)folderViewMap.get(folderType);
	            mapping[index][0] = folderViewConfig.getTypeName();
	            mapping[index][1] = folderViewConfig.getContentForm();
	            mapping[index][2] = folderViewConfig.getMetaDataForm();
	            index++;
	        }
			// The derived mapping is saved under the same item and target ids as
			// setFolderViewTemplatesMapping, replacing whatever that method stored for the role.
			FolderFormMapping mapper = new FolderFormMapping();
			mapper.setMappingData(mapping);
			String docViewTemplateMap = mapper.toXML();
			saveConfigData("foldertype-form-mapping","taskspace_role_foldertype-form-mapping"
							,docViewTemplateMap,roleInfo.getName());
		}
	}
	
	/**
	 * Has no effect when no preset listener exists. Otherwise it sets the session info before
	 * turning on refreshing mode.
	 */
	private void startTransaction() throws Exception{
		TaskSpacePresetListener presetListener = TaskSpaceApplicationLoader
												.getInstance().getPresetListener();

		if (presetListener != null) {
			setPresetSessionInfo();
			presetListener.setRefreshing(true);
		}
	}
	
	/**
	 * A failed ConfigService refresh is only logged, so setRoleConfig still completes after the
	 * data has been saved.
	 */
	private void endTransaction() {
		try {
			ConfigService.refresh();
		} catch (Exception e) {
			DfLogger.error(this, "Failed to refresh ConfigService.", null, e);
		}		
	}
	
	/**
	 * Turns refreshing mode off again; it is called from setRoleConfig's finally block and pairs
	 * with startTransaction.
	 */
	private void release() {
		TaskSpacePresetListener presetListener = TaskSpaceApplicationLoader.getInstance().getPresetListener();
		if (presetListener != null)
			presetListener.setRefreshing(false);
	}
}
