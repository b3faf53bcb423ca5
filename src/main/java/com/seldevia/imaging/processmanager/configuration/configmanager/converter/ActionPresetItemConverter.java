/*
 * Converts the TaskSpace preset packages of one application into configuration elements: action
 * definitions grouped by scope, and per-role context menus. loadPresetItems replaces all instance
 * state, then parses the action and menu XML of the application package. It then parses the
 * assigned-menu XML of every other package as a role package. Finally it builds one config element
 * per action scope and one per role and menu type. Menu definitions are shared through
 * m_menuIdMap, which is filled from the application package before role menu ids are resolved
 * against it. getConvertedElements returns the list built by the most recent load.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.converter;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpacePresetConstants;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationProcessor;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.utils.ConfigServiceUtil;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionPresetItemConverter implements IActionPresetItemConverter, ITaskSpacePresetConstants
{
	/**
	 * Output of the most recent loadPresetItems call; null until the first load.
	 */
	private List<IConfigElement> 		m_configElements	= null;
	/**
	 * Used to derive package names and to look up the application's config service and action
	 * callbacks.
	 */
	private String						m_appName			= null;
	/**
	 * Menu definitions from the application package keyed by menu name; role menus whose id is not
	 * a key here are skipped.
	 */
	private Map<String, TaskSpaceActionMenu>	m_menuIdMap	= null;

	protected ActionPresetItemConverter()
	{}
	
	/**
	 * Each call discards earlier results, because all three fields are replaced before anything is
	 * read.
	 */
	public void loadPresetItems(String appName, PresetPackage[] packages) 
		throws ConfigServiceException, PresetServiceException
	{
		m_appName 			= appName;
		m_configElements	= new ArrayList<IConfigElement>();
		m_menuIdMap			= new HashMap<String, TaskSpaceActionMenu>();
		Map<String, List<TaskSpaceAction>>		actionMap		= new HashMap<String, List<TaskSpaceAction>>();

		// For app "claims" this is "claims_preset_package_app". If several packages carry that
		// name, the last one's actions replace earlier ones, while its menus are added to
		// m_menuIdMap.
		String appPackageName = String.format("%s_preset_package_app", m_appName);

		for (PresetPackage pkg : packages)
		{
			if (pkg.getName().equals(appPackageName))
			{
				actionMap		= loadActions(pkg);
				// fills m_menuIdMap with the menu definitions of the app package
				getActionMenuDefinitions(pkg);
			}
		}

		// Role menu ids are only resolved against m_menuIdMap inside
		// createConfigElementsForScopes, after the application package has been read.
		Map<String, Map<String, String>> roleMenuMap = loadRoleMenus(packages);

		try 
		{
			List<IConfigElement> elements = createConfigElementsForScopes(actionMap, roleMenuMap);
			if (elements != null && elements.size() > 0)
				m_configElements.addAll(elements);
		}
		catch (TaskSpaceActionException e) { throw new ConfigServiceException(e.getMessage()); }
	}
	
	/**
	 * Action elements are listed before role menu elements, and one parser creates every document.
	 */
	private List<IConfigElement> createConfigElementsForScopes(
			Map<String, List<TaskSpaceAction>> actionMap,
			Map<String, Map<String, String>> roleMenuMap) throws TaskSpaceActionException 
	{
		List<IConfigElement> elements = new ArrayList<IConfigElement>();
		XMLUtilsFactory factory = new XMLUtilsFactory();
        DocumentBuilder builder = factory.getParserFactory().getDOMParser();
        
        if (actionMap != null && !actionMap.isEmpty())
        	elements.addAll(createConfigElementsForActions(actionMap, builder));
        if (roleMenuMap != null && !roleMenuMap.isEmpty())
        	elements.addAll(createConfigElementsForRoleMenus(roleMenuMap, builder));

        return elements;
	}

	/**
	 * Emits one element per role and type pair whose menu id names a menu loaded from the
	 * application package; unknown ids produce nothing. For example, role "manager" mapping
	 * "dm_document" to "docmenu" yields an element only when "docmenu" was loaded.
	 */
	private List<IConfigElement> createConfigElementsForRoleMenus(
			Map<String, Map<String, String>> roleMenuMap, DocumentBuilder builder) 
	{
		List<IConfigElement> elements = new ArrayList<IConfigElement>();

        for (String roleName : roleMenuMap.keySet())
        {
        	Map<String, String> menuDefs = roleMenuMap.get(roleName);
        	String scopeType;
        	String menuDefId;
        	TaskSpaceActionMenu menuDef = null;
        	
        	for (String key : menuDefs.keySet())
        	{
        		scopeType = key;
        		menuDefId = menuDefs.get(scopeType);

        		if (m_menuIdMap.containsKey(menuDefId))
        		{
        			menuDef = m_menuIdMap.get(menuDefId);
        			elements.add(getMenuConfigElement(roleName, scopeType, menuDef, builder));
        		}
        	}
        }
        
        return elements;
	}

	/**
	 * Builds a config tag holding a scope tag and a menuconfig tag with id "context-menu", with
	 * the menu tree beneath it. The scope attributes tie the menu to the role, the object type and
	 * this TaskSpace app.
	 */
	private IConfigElement getMenuConfigElement(String roleName,
			String scopeType, TaskSpaceActionMenu menuDef, DocumentBuilder builder) 
	{
        Document webFormDOMDoc = builder.newDocument();
        Element webFormTag = webFormDOMDoc.createElement("config");
        Element scopeTag = webFormDOMDoc.createElement("scope");
        scopeTag.setAttribute("type", scopeType);
        scopeTag.setAttribute("taskspacerole", roleName);
        // the running application layer (the web application's AppFolderName), which no other layer extends
        scopeTag.setAttribute("application", ConfigService.getAppName());
        scopeTag.setAttribute("version", "latest");
        scopeTag.setAttribute("taskspaceapp", m_appName);
        
        IActionMenuNode node = menuDef.getRootNode();
        String scope;
		Element menuConfigTag = webFormDOMDoc.createElement("menuconfig");		
		menuConfigTag.setAttribute("id", "context-menu");
		// If the menu's scope cannot be resolved, a warning is logged and the element is still
		// returned, with an empty menuconfig.
		try 
		{
			scope = getTypeScope(menuDef.getActionScope());
        	getActionMenuItem(node.getChildren(), webFormDOMDoc, menuConfigTag, scope);
        	
		} catch (TaskSpaceActionException e) 
		{
			DfLogger.warn(this, "Failed to get scope for menu.", null, null);
		}

    	scopeTag.appendChild(menuConfigTag);
        webFormTag.appendChild(scopeTag);
        
        return new ConfigElement(webFormTag, null);		
	}

	/**
	 * Walks the menu tree depth first, appending nodes in their order. Separators become
	 * menuseparator, items become actionmenuitem, and any other node type becomes a nested menu
	 * whose children are rendered by recursion.
	 */
	private void getActionMenuItem(List<IActionMenuNode> children,
			Document webFormDOMDoc, Element parentTag, String forScope) 
	{
		Element actionMenuItemTag;
        for (IActionMenuNode node : children)
        {
           	if (node.getMenuItemType() == MenuItemType.MENU_SEP)
           		actionMenuItemTag = webFormDOMDoc.createElement("menuseparator");
           	else if (node.getMenuItemType() == MenuItemType.MENU_ITEM)
           	{
           		actionMenuItemTag = getActionMenuItemElement(webFormDOMDoc, node, forScope);
           		
           	}
        	else
        	{
        		actionMenuItemTag = webFormDOMDoc.createElement("menu");
        		String nlsId = node.getNlsLabelId();
        		// A submenu without an NLS id logs an error and falls back to its menu item id.
        		if ((nlsId == null) || (nlsId.length() == 0))
        		{
        			Trace.error(this, "No NLSID value found for submenu: " + node.getMenuItemId(), null);
        			nlsId = node.getMenuItemId();
        		}
        		actionMenuItemTag.setAttribute("nlsid", nlsId);
        		getActionMenuItem(node.getChildren(), webFormDOMDoc, actionMenuItemTag, forScope);
        	}
        	parentTag.appendChild(actionMenuItemTag);
         }

    }

	/**
	 * For TaskSpace actions, the action attribute is the action name and the callback comes from
	 * the item data. Otherwise the attribute is the target action id, and the callback is looked
	 * up from that action definition; a lookup failure only drops the callback.
	 */
	private Element getActionMenuItemElement(Document webFormDOMDoc,  
			IActionMenuNode node, String scope) 
	{
		String actionName;
		String callbackMethod = null;
		ActionMenuItemData itemData = node.getMenuItemData();
		actionName = itemData.getActionName();
		Element actionTag = webFormDOMDoc.createElement("actionmenuitem");
		if (itemData.isTaskSpaceAction())
		{
			actionTag.setAttribute("action", actionName);
			callbackMethod = itemData.getCallbackMethod();
		}
		else
		{
			String actionDef = itemData.getTargetActionId();
			actionTag.setAttribute("action", actionDef);
			try 
			{
				//Get the callback from the action definition
				callbackMethod = TaskSpaceActionUtil.getPlainActionDefinitionCallback(m_appName, actionDef);
			} catch (TaskSpaceActionException e) 
			{
				callbackMethod = null;
				DfLogger.warn(this, "Error getting callback method for action: " + actionDef,null, null);
			}
		}

		actionTag.setAttribute("showifdisabled", itemData.getShowIfDisabled());
		actionTag.setAttribute("showifinvalid", itemData.getShowIfInvalid());
		actionTag.setAttribute("dynamic", itemData.getActionDynamic());
		// oncompleteclient is written only for a non-empty callback.
		if (callbackMethod != null && callbackMethod.length() > 0)
			actionTag.setAttribute("oncompleteclient", callbackMethod);
		String nlsId = itemData.getNlsId();
		if ((nlsId == null) || (nlsId.length() == 0))
		{
			Trace.error(this, "No NLSID value found for actionmenuitem: " + node.getMenuItemId(), null);
			nlsId = node.getMenuItemId();
		}
		actionTag.setAttribute("nlsid", nlsId);
		
		return actionTag;
	}

	/**
	 * Generic scopes map to "generic"; otherwise the primary scope's "type" value is used, and a
	 * missing or empty value throws.
	 */
	private String getTypeScope(ActionScope actionScope)
			throws TaskSpaceActionException 
	{	
		if (actionScope.isGeneric())
			return "generic";
		
		String typeScope = null;
		typeScope = actionScope.getPrimaryScopeValues().get("type");
		
		if (typeScope == null || typeScope.length() == 0)
			throw new TaskSpaceActionException("ActionPresetItemConverter::getTypeScope Invalid scope.");
		
		return typeScope;
	}

	/**
	 * Produces one config document per scope key, holding the definition of every action that
	 * shares that scope.
	 */
	private List<IConfigElement> createConfigElementsForActions(
			Map<String, List<TaskSpaceAction>> actionMap, DocumentBuilder builder) 
			throws TaskSpaceActionException 
	{
		List<IConfigElement> elements = new ArrayList<IConfigElement>();

        for (String scope : actionMap.keySet())
        {
        	Document webFormDOMDoc = builder.newDocument();
            Element webFormTag = webFormDOMDoc.createElement("config");
            Element scopeTag = webFormDOMDoc.createElement("scope");
        	addScopeValues(scopeTag, scope);
        	
	        for (TaskSpaceAction action : actionMap.get(scope))
	        {
	    		final ITaskSpaceConfigurableActionDefinitionService service;
	            TaskSpaceConfigService configService;
				try 
				{
					// The service is fetched again for each action. A lookup failure aborts the
					// whole conversion as TaskSpaceActionException, which loadPresetItems turns
					// back into ConfigServiceException.
					configService = TaskSpaceConfigService.getInstance(m_appName);
					service = configService.getConfigurableActionDefinitionService();
				} 
				catch (ConfigServiceException e) 
				{
					throw new TaskSpaceActionException(e.getMessage());
				}
				
	        	scopeTag.appendChild(service.getWDKActionDefinition(webFormDOMDoc, action));
	        }
	        
	        webFormTag.appendChild(scopeTag);
	        
            elements.add(new ConfigElement(webFormTag, null));
        }
        
        return elements;
	}

	// Turns a scope string of the form key='value' key='value' into attributes
	private void addScopeValues(Element scopeTag, String scope) 
	{
		// For "type='dm_document' role='x'", the first '=' is at 4 and the next space at 18,
		// giving type=dm_document. Scanning resumes at 19, and the '=' at 23 has no later space,
		// so the value runs to the end, giving role=x. Single quotes are stripped, and a null or
		// empty scope adds nothing.
		if (scope != null && scope.length() > 0)
		{
			int currentIdx = 0;
			int equalsIdx = 0;
			int spaceIdx = 0;
			String key = null;
			String value = null;
			
			equalsIdx = scope.indexOf("=", currentIdx);
			while (equalsIdx != -1)
			{
				spaceIdx = scope.indexOf(" ", equalsIdx);
				if (spaceIdx == -1)
					spaceIdx = scope.length();
				
				key = scope.substring(currentIdx, equalsIdx);
				value = scope.substring(equalsIdx + 1, spaceIdx);
				value = value.replaceAll("'", "");
				scopeTag.setAttribute(key, value);
				currentIdx = spaceIdx + 1;
				equalsIdx = scope.indexOf("=", equalsIdx + 1);
			}
		}
	}

	/**
	 * Keeps only configured actions and groups them by scope display string, which
	 * createConfigElementsForActions later parses into scope attributes. The order of actions
	 * within a scope follows HashMap iteration.
	 */
	protected Map<String, List<TaskSpaceAction>> loadActions(PresetPackage pkg)
	{
		Map<String, List<TaskSpaceAction>>		actionMap		= new HashMap<String, List<TaskSpaceAction>>();
		TaskSpaceAction 		configuredAction				= null;
		String 					scope 							= null;
		List<TaskSpaceAction> 	actionlist 						= null;

		//Load all actions
		final Map<String, TaskSpaceAction> actionDefinitions = getActionDefinitions(pkg);
		//Sort config actions by scope
        for (final String name : actionDefinitions.keySet())
        {
			configuredAction = actionDefinitions.get(name);
			if (configuredAction.isConfiguredAction())
			{
				scope = configuredAction.getActionScope().getScopesDisplayString(); 
				if (actionMap.containsKey(scope))
				{
					actionlist = actionMap.get(scope);
					actionlist.add(configuredAction);
				}
				else
				{
					actionlist = new ArrayList<TaskSpaceAction>();
					actionlist.add(configuredAction);
					actionMap.put(scope, actionlist);
				}
			}
		} 
        
        return actionMap;
	}

    /**
     * Reads the "tsmenu" children of the application package's menus XML and stores each menu by
     * scope string in the returned map and by name in m_menuIdMap, which must already exist. A
     * missing package or item yields an empty map; a parse failure is logged and menus already
     * read are kept.
     */
    private Map<String, TaskSpaceActionMenu> getActionMenuDefinitions(PresetPackage pkg) 
    {
		TaskSpaceActionMenu				menuDef         = null;
		final Map<String, TaskSpaceActionMenu> menus          = new HashMap<String, TaskSpaceActionMenu>();
		if (pkg == null)
		{
			return menus;
		}

        final PresetItem presetItem = pkg.getItem("TaskSpace_App", "menus");
        if (presetItem == null)
        {
            return menus;
        }
        String menuElementStr = presetItem.getItemData("taskspace_menus").getConfigData();

        if ((menuElementStr != null) && (menuElementStr.length() > 0))
        {
            Element element = null;
            NodeList list = null;
            try
            {
                Document doc = TaskSpaceApplicationProcessor.getDocument(menuElementStr);
                element = doc.getDocumentElement();
                //Parse the XML
                list = element.getChildNodes();
                for (int i = 0; i < list.getLength(); i++)
                {
                    Node node = list.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("tsmenu"))
                    {
                    	menuDef = ConfigServiceUtil.getMenuFromElement((Element)node);
						// A later menu with the same scope string or name replaces the earlier
						// one.
						menus.put(menuDef.getActionScope().getScopesDisplayString(), menuDef);
						m_menuIdMap.put(menuDef.getName(), menuDef);
                    }
                }
            }
            catch (ConfigServiceException e)
            {
                Trace.error("IPresetItemConverter::getActionMenuDefinitions failed.", e);
            } 
            catch (TaskSpaceActionException e) 
            {
                Trace.error("IPresetItemConverter::getActionMenuDefinitions failed.", e);
			}
        }
        return menus;
    }
    
    /**
     * Treats every package except the application package as a role package. The role name is the
     * package name minus its first prefix-length characters, so
     * "claims_preset_package_role_manager" gives "manager". Each menu element's type child maps to
     * its id child, and roles with no item, empty XML or no menu entries are left out.
     */
    protected Map<String, Map<String, String>> loadRoleMenus(PresetPackage[] packages)
    {
		PresetItem 			item 		= null;
		Map<String, Map<String, String>> roleMenuMap = new HashMap<String, Map<String, String>>();
		String				role		= null;
		String				appPackageName = String.format("%s_preset_package_app", m_appName);
		String				rolePackageName = m_appName + "_preset_package_role_";

    	for (PresetPackage pkg : packages)
    	{
    		if (pkg.getName().equals(appPackageName))
    			continue;

    		item = pkg.getItem("TaskSpace_Role", "assigned_menus");
    		role = pkg.getName().substring(rolePackageName.length(), pkg.getName().length());

    		String assignedMenuStr = null;
    		Map<String, String> menus = null;

			if (item != null)
			{
				assignedMenuStr = item.getItemData("taskspace_assigned_menus").getConfigData();
				if ((assignedMenuStr != null) && (assignedMenuStr.length() > 0))
				{
					Element element = null;
					NodeList list = null;
					try
					{
						Document doc = TaskSpaceApplicationProcessor.getDocument(assignedMenuStr);
						element = doc.getDocumentElement();
						//Parse the XML
						list = element.getChildNodes();
						menus = new HashMap<String, String>();
						String type = null;
						String menu = null;
						for (int i = 0; i < list.getLength(); i++)
						{
							Node node = list.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("menu"))
							{
					    		NodeList menuChildren = node.getChildNodes();
								for (int j = 0; j < menuChildren.getLength(); j++)
								{
									Node menuNode = menuChildren.item(j);
									if (menuNode.getNodeType() == Node.ELEMENT_NODE)
									{
										if (menuNode.getNodeName().equals("type"))
											type = TaskSpaceUtil.getValue(menuNode);
										if (menuNode.getNodeName().equals("id"))
											menu = TaskSpaceUtil.getValue(menuNode);
									}
								}
								menus.put(type, menu);
							}
						}
					}
					catch (ConfigServiceException e)
					{
						Trace.error("IPresetItemConverter::getActionDefinitions failed.", e);
					}
				}
			}
			
			if ((menus != null) && !menus.isEmpty())
				roleMenuMap.put(role, menus);
    	}
    	
    	return roleMenuMap;
    }
    
    /**
     * Maps each "action" element of the application package's actions XML to a TaskSpaceAction
     * keyed by name, with a repeated name keeping the last one. A missing package or item gives an
     * empty map, and parse errors are logged, not thrown.
     */
    private Map<String, TaskSpaceAction> getActionDefinitions(PresetPackage pkg) 
    {
		TaskSpaceAction				action          = null;
		final Map<String, TaskSpaceAction> actions         = new HashMap<String, TaskSpaceAction>();
		if (pkg == null)
		{
			return actions;
		}

        final PresetItem presetItem = pkg.getItem("TaskSpace_App", "actions");
        if (presetItem == null)
        {
            return actions;
        }
        String actionElementStr = presetItem.getItemData("taskspace_actions").getConfigData();

        if ((actionElementStr != null) && (actionElementStr.length() > 0))
        {
            Element element = null;
            NodeList list = null;
            try
            {
                Document doc = TaskSpaceApplicationProcessor.getDocument(actionElementStr);

                element = doc.getDocumentElement();
                //Parse the XML
                list = element.getChildNodes();
                for (int i = 0; i < list.getLength(); i++)
                {
                    Node node = list.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("action"))
                    {
            			action = ConfigServiceUtil.getActionFromElement((Element)node);
                        actions.put(action.getName(), action);
                    }
                }
            }
            catch (ConfigServiceException e)
            {
                Trace.error("IPresetItemConverter::getActionDefinitions failed.", e);
            } 
            catch (TaskSpaceActionException e) 
            {
                Trace.error("IPresetItemConverter::getActionDefinitions failed.", e);
			}
        }
        return actions;
    }

    /**
     * Returns the internal list itself, not a copy, or null if no load has run.
     */
    public List<IConfigElement> getConvertedElements()
			throws ConfigServiceException 
	{
    	return(m_configElements);
	}

}
