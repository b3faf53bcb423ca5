/*
 * Provides a web form for building a new action menu or editing an existing one for the current
 * application. The user picks an object-type scope, moves actions from an available-actions list
 * into a menu tree, adds separators and sub menus, and reorders or removes entries. The tree
 * control (m_tree under m_rootNode) and the list m_items are kept in step by id after every edit.
 * m_addedActionList keeps placed actions out of the available list, and m_typeActionMaps caches
 * each type's actions. On commit, getMenu turns m_items into a TaskSpaceActionMenu, which the
 * application manager adds or edits depending on m_bEditMode.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.impl.ActionMenuItemFactory;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionMenuConfigComponent extends Component implements IReturnListener {

   /**
    * True while generic actions are appended to the available list, so checking the generic box
    * twice does not add them twice.
    */
   protected boolean m_bDisplayGenericActions = false;
   /**
    * Plain type name of the current scope, such as the value picked in the scope list;
    * m_selectedScope holds the full scope built from it.
    */
   protected String m_strSelectedScope;
   protected Tree m_tree;
   protected TreeNode m_rootNode;
   /**
    * Last non-root node selected in the tree; getSelectedTreeNode keeps it when the current
    * selection is empty or is the root.
    */
   protected TreeNode m_selectedNode;
   /**
    * Action name to label map filled by loadConfiguredActionIds.
    */
   protected Map<String, String> m_actionIds;
   /**
    * Counter for generated separator ids "menuSep0", "menuSep1", and so on; every loader and the
    * add-separator handler share it, so the ids are not repeated within one component instance.
    */
   protected int m_sepIdx;
   /**
    * Object types offered as scopes, without duplicates, in configuration order; the first entry
    * is the default scope for a new menu.
    */
   private List<String> m_objectTypes;
   /**
    * Set by onInit when an existing menu is opened; it selects edit rather than add on commit and
    * skips the menu-id existence check.
    */
   private boolean m_bEditMode;
   private String m_appName, m_docbase;
   /**
    * Root node that getMenu attaches the top-level items to when the menu is assembled.
    */
   private IActionMenuNode m_rootMenuItem;
   /**
    * Menu being edited, loaded in onInit; getMenu replaces it with the menu built from the form at
    * commit time.
    */
   private TaskSpaceActionMenu m_actionMenu;
   private ActionScope m_selectedScope;
   /**
    * Cache of type name to (action name to label); the "generic" key holds actions whose scope is
    * generic.
    */
   private Map<String, Map<String, String>> m_typeActionMaps;
   /**
    * Top-level menu nodes in display order, matched to the root's tree children by menu item id;
    * children of a sub menu are kept in that node's own child list.
    */
   List<IActionMenuNode> m_items;
   /**
    * Names of actions already placed in the menu; they are left out of the available list and
    * returned to it on removal.
    */
   protected List<String> m_addedActionList;
   /**
    * Last value of the super type checkbox, reused whenever the available list is reloaded or the
    * checkbox is reset.
    */
   protected boolean m_bShowSuperActions;
   protected static final int ROOT_DEPTH = 0;
   /**
    * CTRL_ constants name the form controls that getControl looks up.
    */
   public static final String CTRL_MENU_ID = "txtMenuId";
   public static final String MSG_MENU_ID = "MSG_MENU_ID";
   public static final String CTRL_MENU_DESC = "txtMenuDesc";
   public static final String MSG_MENU_DESC = "MSG_MENU_DESC";
   public static final String CTRL_MENU_LABEL = "txtMenuLabel";
   public static final String MSG_MENU_LABEL = "MSG_MENU_LABEL";
   public static final String CTRL_GENERIC_BTN = "btnGeneric";
   public static final String MSG_GENERIC_ACTION_MENU = "MSG_GENERIC_ACTION_MENU";
   public static final String CTRL_SCOPE_BTN = "btnScope";
   public static final String MSG_SCOPE_ACTION_MENU = "MSG_SCOPE_ACTION_MENU";
   public static final String CTRL_SCOPE_LIST = "lstScopeList";
   public static final String CTRL_SUPER_TYPE_SCOPE = "chkSuperType";
   public static final String MSG_SUPER_TYPE_CHECK = "MSG_SUPER_TYPE_CHECK";
   public static final String CTRL_GENERIC_ACTIONS = "chkSuperType";
   public static final String MSG_GENERIC_ACTIONS = "MSG_GENERIC_ACTIONS";
   public static final String CTRL_ACTIONS_LABEL = "lblActions";
   public static final String MSG_ACTIONS_LABEL = "MSG_ACTIONS_LABEL";
   public static final String CTRL_ACTIONS_NOTE="lblActionsNote";
   public static final String MSG_ACTIONS_NOTE = "MSG_ACTIONS_NOTE";
   public static final String MSG_SELECT_TYPE = "MSG_SELECT_TYPE";
   public static final String CTRL_ACTION_LIST = "lstActionList";
   public static final String CTRL_ADD_ACTION = "btnAddAction";
   public static final String CTRL_MENU_TREE = "treeMenu";
   public static final String CTRL_MENU_LIST = "lstMenuList";
   public static final String CTRL_REMOVE_BTN = "btnMenuRemove";
   public static final String CTRL_ADD_SEPARATOR = "btnAddSeparator";
   public static final String CTRL_ADD_SUB_MENU = "btnAddSubMenu";
   public static final String MSG_ADD_ACTION = "MSG_ADD_ACTION";
   public static final String MSG_ADD_ACTION_TIP = "MSG_ADD_ACTION_TIP";
   public static final String MSG_ADD_SUB_MENU = "MSG_ADD_SUB_MENU";
   public static final String MSG_ADD_MENU_TIP = "MSG_ADD_MENU_TIP";
   public static final String MSG_ADD_MENU_SEP = "MSG_ADD_MENU_SEP";
   public static final String MSG_REMOVE_MENU_ITEM = "MSG_REMOVE_MENU_ITEM";
   public static final String MSG_RADIO_MENU = "MSG_RADIO_MENU";
   public static final String MSG_RADIO_SUB_MENU = "MSG_RADIO_SUB_MENU";
   public static final String MSG_LABEL_MENU_SCOPE = "MSG_LABEL_MENU_SCOPE";
   public static final String CTRL_TOP_BTN = "btnMoveTop";
   public static final String MSG_MOVE_TOP = "MSG_MOVE_TOP";
   public static final String MSG_MOVE_TOP_TIP = "MSG_MOVE_TOP_TIP";
   public static final String CTRL_UP_BTN = "btnMoveUp";
   public static final String MSG_MOVE_UP = "MSG_MOVE_UP";
   public static final String MSG_MOVE_UP_TIP = "MSG_MOVE_UP_TIP";
   public static final String CTRL_DOWN_BTN = "btnMoveDown";
   public static final String MSG_MOVE_DOWN = "MSG_MOVE_DOWN";
   public static final String MSG_MOVE_DOWN_TIP = "MSG_MOVE_DOWN_TIP";
   public static final String CTRL_BOTTOM_BTN = "btnMoveBottom";
   public static final String MSG_MOVE_BOTTOM = "MSG_MOVE_BOTTOM";
   public static final String MSG_MOVE_BOTTOM_TIP = "MSG_MOVE_BOTTOM_TIP";
   /**
    * Key under which the nested sub-menu form returns the built sub menu node in its return map.
    */
   public static final String MENU_RETURN_VALUE = "MENU_RETURN_VALUE";
   public static final String ERR_MSG_MENU_NAME_REQUIRED = "ERR_MSG_MENU_NAME_REQUIRED";
   public static final String ERR_MSG_MENU_LABEL_REQUIRED = "ERR_MSG_MENU_LABEL_REQUIRED";
   public static final String CONTROL_ERRORMSG_PANEL = "pnlErrorMsg";
   public static final String CONTROL_ERRORMSG_LABEL = "lblErrorMsg";
   public static final String MSG_NAME_TOO_LONG = "MSG_NAME_TOO_LONG";
   public static final String MSG_NAME_ERROR = "MSG_NAME_ERROR";   
   /**
    * Root type for which the super type checkbox is disabled, in setSelectedScope and
    * onScopeSelected.
    */
   protected static final String DM_SYSOBJECT ="dm_sysobject";
   
   /**
    * A non-empty "object_name" argument switches to edit mode by loading the menu with that id; a
    * config failure is rethrown unchecked and stops initialization.
    */
   public void onInit(ArgumentList arguments) {
      
	   // Application name comes from the session, and the repository name is kept for NLS label
	   // lookups.
	   m_appName = (String)SessionState.getAttribute("app");
	   m_docbase = getCurrentDocbase();
	   if(arguments.get("object_name") != null
	    		&& arguments.get("object_name").length() > 0) {
	    	TaskSpaceApplicationManager configurationManager = null;
		   try {
			   configurationManager
			   = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
			   m_actionMenu = configurationManager.getMenuById(arguments.get("object_name"));
		   } catch (ConfigServiceException cse) {
			   throw new WrapperRuntimeException(cse.getMessage());
		   }		   
		   m_bEditMode = true;		    
	    } 
	   // initControls runs last because it branches on m_bEditMode and needs m_actionMenu already
	   // loaded.
	   super.onInit(arguments);
	   initControls();
   }
   
   /**
    * Fills every control for either a new menu or the loaded one; the type cache and type list are
    * built first because both branches read them.
    */
   protected void initControls() {
	   m_addedActionList = new ArrayList<String>();
	   loadConfiguredObjectTypeValues();
	   getAllTypeScopes();
	   if (! m_bEditMode) {
		   // With no menu loaded nothing is preselected in the scope list; the first configured
		   // type then becomes the default scope.
		   loadSelectScopeCtrl(null);
		   if(m_objectTypes != null && ! m_objectTypes.isEmpty()) {
			   String strDefaultScope = m_objectTypes.get(0);
			   setSelectedScope(strDefaultScope);
			   loadScopeActions(strDefaultScope, false);			   
			   // loadScopeActions has just created m_items as an empty list, so this shows a root
			   // with no children.
			   loadTree(m_items);
		   }
	   } else { // edit mode
		   // Starts empty; loadTree(m_actionMenu) below fills it with the top-level items, because
		   // loadTreeNodes collects top-level nodes in edit mode.
		   m_items = new ArrayList<IActionMenuNode>();
		   // Name and description are read as NLS resources keyed by the menu name with ".name"
		   // and ".descr" appended, and the label by the menu's label id.
		   setTextControlValue(CTRL_MENU_ID, 
				   TaskSpaceActionUtil.getNlsResource(m_actionMenu.getName() + ".name", m_appName, m_docbase));
		   setTextAreaControlValue(CTRL_MENU_DESC, 
				   TaskSpaceActionUtil.getNlsResource(m_actionMenu.getName() + ".descr", m_appName, m_docbase));
		   setTextControlValue(CTRL_MENU_LABEL, 
				   TaskSpaceActionUtil.getNlsResource(m_actionMenu.getNlsLabelId(), m_appName, m_docbase));
		   ((Text) getControl(CTRL_MENU_ID, Text.class)).setEnabled(false);
		   // Generic menus use the "generic" key of the type cache; other scopes use the value of
		   // their "type" pair.
		   String scopeType = "generic";
		   m_selectedScope = m_actionMenu.getActionScope();
		   if (! m_selectedScope.isGeneric()) {
			   scopeType = m_selectedScope.getScopeNameValuePairs().get("type");	   
		   }
		   loadSelectScopeCtrl (scopeType);
		   // Recorded before the available list is loaded, so actions already in the menu are not
		   // offered again.
		   loadAddedActions(m_actionMenu.getRootNode().getChildren());
		   loadScopeActions(scopeType, false);		    
		   // This builds a tree from the still-empty m_items; the next call rebuilds the root from
		   // the loaded menu.
		   loadMenuItems(scopeType);		   
		   loadTree(m_actionMenu);
	   }
	   // The add and move buttons all start disabled.
	   enableButtonControl(CTRL_ADD_ACTION, false);
	   enableButtonControl(CTRL_TOP_BTN, false);
	   enableButtonControl(CTRL_UP_BTN, false);
	   enableButtonControl(CTRL_DOWN_BTN, false);
	   enableButtonControl(CTRL_BOTTOM_BTN, false);
   } 
   
   /**
    * Walks the menu recursively and records the action name of every action item at any depth;
    * separators add nothing.
    */
   protected void loadAddedActions(List<IActionMenuNode> children) {
	   ActionMenuItemData menuItemData = null;
	   for (IActionMenuNode node : children) {
		   switch (node.getMenuItemType()) {
			   case MENU_ITEM:		   
				   menuItemData = node.getMenuItemData();
				   m_addedActionList.add(menuItemData.getActionName());
				   break;
			   case SUB_MENU:		   
				   loadAddedActions(node.getChildren());
				   break;
		   } // switch
	   } // outer for
   }
   
   /**
    * The root label is the menu's resolved NLS label, and the menu's own root node stays out of
    * the tree; only its children become tree nodes.
    */
   protected void loadTree(TaskSpaceActionMenu menu) {
	   m_tree = (Tree) getControl(CTRL_MENU_TREE, Tree.class);
	   String rootNodeLabel = getActionLabel(menu.getNlsLabelId());
	   m_rootNode = m_tree.createRootNode("root", null, rootNodeLabel);
	   // Focus on nodes below root only.
	   List<IActionMenuNode> menuItemList = menu.getRootNode().getChildren();
	   loadTreeNodes(m_rootNode, menuItemList);
	   m_tree.expandAll(m_rootNode);
   }
   
   
   /**
    * The root shows the literal label "type"; used for a new menu and when the tree is rebuilt
    * from m_items.
    */
   protected void loadTree(List<IActionMenuNode> menuItems) {
	   m_tree = (Tree) getControl(CTRL_MENU_TREE, Tree.class);
	   m_rootNode = m_tree.createRootNode("root", null, "type");
	   loadTreeNodes(m_rootNode, menuItems);
	   m_tree.expandAll(m_rootNode);
   }
   
   /**
    * Adds a tree node for an item just inserted into m_items, as a sibling of the selected node,
    * or under the root when nothing is selected.
    */
   protected void addMenuNode(String id, String label) {
	   TreeNode selectedNode = getSelectedTreeNode();
	   // Read before the new node is created, so it is the selected node's position among the
	   // original children.
	   int selectedNodeIndex = getSelectedTreeNodeIndex();
	   TreeNode parent = null;
	   TreeNode menuNode = null;
	   boolean bRootNode = false;
	   if (selectedNode == null) {
		   selectedNode = m_rootNode;
		   bRootNode = true;
	   }
	   if (selectedNode != null) {
		   if (selectedNode == m_rootNode) {
			   parent = m_rootNode;
		   } else {
			   parent = selectedNode.getParent();
		   }
		   // The new node is first created as the last child of the parent, or of the root when
		   // nothing is selected.
		   menuNode = m_tree.createNode(id, null, label, parent);
		   // The same node state that loadTreeNodes gives action and separator nodes; sub menus
		   // get 2.
		   menuNode.setNodeState(3);
		   if (bRootNode) {
			   parent.expandNode();
		   } else if (selectedNodeIndex < parent.getChildrenCount() - 1) {				   			   
			   // If adding to end of list node addition as done above 
			   // will position node at end. Else it takes the selected node's place.
			   Iterator children = parent.getChildren();
			   TreeNode tempNode = null;
			   int idx = 0;
			   while (children.hasNext()) {
				   tempNode = (TreeNode) children.next();
				   if (idx == selectedNodeIndex) {
					   break;
				   }
				   idx++;
			   }
			   // For children A,B,C with B selected (index 1), D is first appended to give
			   // A,B,C,D. D and B are swapped, then B and C, giving A,D,B,C, the order in which
			   // addMenuItemToList puts the item in m_items.
			   while (tempNode != menuNode) {
				   parent.swapChildren(tempNode, menuNode);
				   menuNode = tempNode;
				   tempNode = (TreeNode) children.next();
			   }
		   } // else
	   } // if selectedNode			   
   }
   
   /**
    * Recursively sets each node's id and label from its data: action items use the target action
    * id and NLS id, sub menus keep their own values, and separators get a fresh "menuSep" id with
    * a dashed label.
    */
   protected void loadMenuItems(List<IActionMenuNode> activeMenuItems) {
	   m_items = new ArrayList<IActionMenuNode>();
	   ActionMenuItemData menuItemData = null;
	   String itemId = null;
	   String itemLabel = null;
	   for (IActionMenuNode node : activeMenuItems) {
		   switch (node.getMenuItemType()) {
			   case MENU_ITEM:
				   menuItemData = node.getMenuItemData();
				   itemId = menuItemData.getTargetActionId();
				   itemLabel = menuItemData.getNlsId();
				   node.setMenuItemId(itemId);
				   node.setMenuLabel(itemLabel);
				   break;			   
			   case SUB_MENU:
				   itemLabel = node.getMenuLabel();
				   node.setMenuItemId(node.getMenuItemId());
				   node.setMenuLabel(itemLabel);
				   loadMenuItems(node.getChildren());
				   break;
			   case MENU_SEP:
				   itemId = "menuSep"+(m_sepIdx++);
	   			   itemLabel = "----------";
				   node.setMenuItemId(itemId);
				   node.setMenuLabel(itemLabel);
				   break;			   
		   } // switch	   
		   m_items.add(node);
	   } // for
   }
   
   /**
    * Creates one tree node per menu item under parent, descending into sub menus.
    */
   protected void loadTreeNodes(TreeNode parent, List<IActionMenuNode> menuItemList) {
	   TreeNode menuNode =  null;	   
	   ActionMenuItemData menuItemData = null;
	   String nodeId = null;
	   String nodeLabel = null;
	   // In edit mode only the top level nodes are collected into m_items.
	   boolean bTopLevelNode = false;
	   if (parent == m_rootNode) {
		   bTopLevelNode = true;
	   }
	   for (IActionMenuNode item : menuItemList) {
		   switch (item.getMenuItemType()) {
			   case MENU_ITEM:
				   menuItemData = item.getMenuItemData();
				   // Action nodes are keyed by action name, which is the id later matched against
				   // m_addedActionList and m_items.
				   nodeId = menuItemData.getActionName();
				   nodeLabel = getActionLabel(menuItemData.getNlsId());
				   menuNode = m_tree.createNode(nodeId, null, nodeLabel, parent);
				   menuNode.setNodeState(3);
				   break;			   
			   case SUB_MENU:
				   // A sub menu label is looked up under its id with "_label" appended.
				   nodeLabel = getActionLabel(item.getMenuItemId() + "_label");
				   nodeId = item.getMenuItemId();
				   menuNode = m_tree.createNode(nodeId, null, nodeLabel, parent);
				   menuNode.setNodeState(2);
				   loadTreeNodes(menuNode, item.getChildren());
				   break;			   
			   case MENU_SEP:
				   nodeId = "menuSep"+(m_sepIdx++);
				   nodeLabel = "----------";
				   menuNode = m_tree.createNode(nodeId, null, nodeLabel, parent);
				   menuNode.setNodeState(3);
				   break;
		   } // switch
		   // Ids and labels of the collected items are overwritten to match their tree nodes, so
		   // the id lookups in the move and remove handlers find them.
		   if (m_bEditMode && bTopLevelNode ) {
			   item.setMenuItemId(nodeId);
			   item.setMenuLabel(nodeLabel);
			   m_items.add(item);
		   }
	   } // for   
   }
   
   /**
    * Builds an action menu item from an "actionmenuitem" config element, using its "action" and
    * "nlsid" attributes as id and label.
    */
   protected IActionMenuNode getActionMenuNode(IConfigElement actionMenuItemEl) {
	   IActionMenuNode actionNode = null;
	   ActionMenuItemData actionMenuItem = null;
	   String actionId = actionMenuItemEl.getAttributeValue("action");
	   String nlsId = actionMenuItemEl.getAttributeValue("nlsid");
	   // Menuitems are created with ids of action. 
	   actionNode = ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_ITEM);
	   actionMenuItem = null;
	   actionNode.setMenuLabel(nlsId);
	   actionNode.setMenuItemId(actionId);
	   TaskSpaceAction action = null;
	   try {
			   action
			   = TaskSpaceUtil.getApplicationManager(
					   m_appName, getCurrentDocbase()).getActionById(actionId);
		} catch (ConfigServiceException e) {
			throw new WrapperRuntimeException(e.getMessage());
		}
	   // An unknown action id shows an error, and the node is still returned, with no item data.
	   if (action != null) {
		   actionMenuItem = getMenuItemData(action);
		   actionNode.setMenuItemData(actionMenuItem);
	   } else {
		   displayError(String.format(getString("MSG_ERR_ACTION_NOT_FOUND"), actionId));
	   }
	   return actionNode;
   }
   
   /**
    * Builds an action item for an action picked in the available list; the label is the action's
    * resolved NLS label, or the action id itself when the action is not found, in which case the
    * item data is left null.
    */
   protected IActionMenuNode getActionMenuNode(String actionId) {
	   IActionMenuNode actionNode = null;
	   ActionMenuItemData actionMenuItem = null;
	   actionNode = ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_ITEM);
	   TaskSpaceAction action = null;
	   try {
			   action
			   = TaskSpaceUtil.getApplicationManager(
					   m_appName, getCurrentDocbase()).getActionById(actionId);
			} catch (ConfigServiceException e) {
				throw new WrapperRuntimeException(e.getMessage());
			}

	   if (action != null) {
		   actionMenuItem = getMenuItemData(action);
	   }
	   String nlsId = null;
	   if (actionMenuItem != null) {
		   nlsId = getActionLabel(actionMenuItem.getNlsId());
	   } else {
		   nlsId = actionId;
	   }
	   actionNode.setMenuItemId(actionId);
	   actionNode.setMenuLabel(nlsId);
	   actionNode.setMenuItemData(actionMenuItem);
	   return actionNode;
   }
   
   
   /**
    * Copies the action's settings into new menu item data.
    */
   protected ActionMenuItemData getMenuItemData(TaskSpaceAction menuAction) {
	   ActionMenuItemData actionmenuItem = new ActionMenuItemData();
	   String singleSelectEnabled = null;
	   String showIfDisabled = null;   
	   String showIfInvalid = null;   
	   String nlsId = null; 
	   // Map the numeric dynamic flag of the action to its menu item setting
	   if (menuAction.getActionDynamic() == 1) {
		   singleSelectEnabled = "singleselect";
	   } else if (menuAction.getActionDynamic() == 2) {
		   singleSelectEnabled = "multiselect";
	   } else if (menuAction.getActionDynamic() == 0) {
		   singleSelectEnabled  = "generic";
	   } else if (menuAction.getActionDynamic() == 3) {
		   singleSelectEnabled = "genericnoselect";
	   }else {
		   singleSelectEnabled = "none";
	   }
	   String hotkeyEnabled = menuAction.getHotKey();
	   nlsId = menuAction.getNlsLabelId();
	   showIfDisabled = menuAction.isShowIfDisabled();
	   showIfInvalid = menuAction.isShowIfInvalid();
	   boolean hasCallbackMode = false;
	   String callbackMethod = null;	   
	   // A callback is stored only when the action has a non-empty callback method; otherwise the
	   // item data keeps its own default.
	   if (menuAction.getCallbackMethod() != null
	    		&& menuAction.getCallbackMethod().length() > 0) {
		   callbackMethod = menuAction.getCallbackMethod();
		   hasCallbackMode = true;
	   }
	   actionmenuItem.setActionName(menuAction.getName());
	   actionmenuItem.setTargetActionId(menuAction.getTargetAction());
	   actionmenuItem.setActionDynamic(singleSelectEnabled);
	   actionmenuItem.setHotkeyId(hotkeyEnabled);
	   actionmenuItem.setNlsId(nlsId);
	   actionmenuItem.setShowIfDisabled(showIfDisabled);
	   actionmenuItem.setShowIfInvalid(showIfInvalid);
	   actionmenuItem.setIsTaskSpaceAction(menuAction.isConfiguredAction());
	   if (hasCallbackMode) {
		   actionmenuItem.setCallbackMethod(callbackMethod);
	   }
	   return actionmenuItem;
   }

   /**
    * Reads the "object_types" config children; each value is added as is, or, when its "subtypes"
    * attribute is true, replaced by the first column of each row TypeUtil returns for it.
    * Duplicates are skipped and the first-seen order is kept.
    */
   protected void loadConfiguredObjectTypeValues() {
	   m_objectTypes = new ArrayList<String>();	   
	   IConfigElement objectTypesEl = lookupElement("object_types");
	   Iterator objectTypeIter = objectTypesEl.getChildElements();
	   String type = null;
	   while (objectTypeIter.hasNext()) {
		   IConfigElement objectTypeConfig = (IConfigElement) objectTypeIter.next();
		   type = objectTypeConfig.getValue();
		   boolean bIncludeSubTypes = objectTypeConfig.getAttributeValueAsBoolean("subtypes");
		   if(! bIncludeSubTypes) {
			   if (! m_objectTypes.contains(type)) {
				   m_objectTypes.add(type);
			   }
		   } else {
			   TableResultSet results = null;
		      try {
		         results = (TableResultSet) TypeUtil.getTypes(type, "");
		         while ( results.next()) {
		            String subtype = (String) results.getObject( 1);
		            if (! m_objectTypes.contains(subtype)) {
		            	m_objectTypes.add(subtype);
		            }
		         }
		      } catch (DfException e) {
		    	  // A type query failure is rethrown unchecked.
		    	  throw new WrapperRuntimeException (e.getMessage());
		      }
		   }
	   }
   }
   
   /**
    * Ids of every primary "action" element in the configuration service.
    */
   protected String[] getActionIds() {
	   String ids[] = ConfigService.getPrimaryElementIds("action");
	   return ids;
   }
   
   /**
    * Adds one option per object type, with type as both label and value, and selects the option
    * equal to selectedType; a null or unknown type leaves no selection.
    */
   protected void loadSelectScopeCtrl(String selectedType) {
	   ListBox scopeList = (ListBox) getControl(CTRL_SCOPE_LIST, ListBox.class);
	   Iterator typesIter = m_objectTypes.iterator(); 
	   String type = null;
	   Option option = null;
	   while (typesIter.hasNext()) {
		   type = (String) typesIter.next();
		   option = new Option();
		   option.setLabel(type);
		   option.setValue(type);
		   scopeList.addOption(option);
		   if (type.equals(selectedType)) {			    
			   scopeList.setValue(type);
		   }
	   }
   }
   
   /**
    * Reloads the available list with the actions cached for scopeType, minus those already placed;
    * the root menu item is also reset.
    */
   protected void loadScopeActions(String scopeType, boolean bIncludeSuperTypeActions) {
	   if (m_items == null) {
		   m_items = new ArrayList<IActionMenuNode>();
	   }
	   m_rootMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.ROOT_MENU);
	   m_rootMenuItem.setMenuItemId("root");
	   clearListBoxOptions(CTRL_ACTION_LIST); 
	   // Rebuilds the cache if it was never filled or is empty.
	   if (m_typeActionMaps == null 
			   || m_typeActionMaps.isEmpty()) {
		   getAllTypeScopes();
	   }
	   Map<String, String> typeSpecificActions = m_typeActionMaps.get(scopeType);
	   // A type with no cached actions gives an empty map, so the list just stays cleared.
	   if (typeSpecificActions == null) {
		   typeSpecificActions = new HashMap<String, String>();
	   }	   
	   if (bIncludeSuperTypeActions) {
		   // a copy, so the supertype actions stay out of the type's own cached actions
		   typeSpecificActions = new HashMap<String, String>(typeSpecificActions);
		   String[] superTypeList = getParentTypes(scopeType);		   
		   // For each super type, its actions are added unless the name is already present or
		   // already placed, so an action found under several types keeps the label of the first
		   // type that has it. Super types come in the order getParentTypes returns them.
		   for (String parent : superTypeList) {
			   Map<String, String> superTypeActions = m_typeActionMaps.get(parent);
			   String actionName = null;			   
			   if (superTypeActions != null) {
				   Set<String> superTypeActionSet = superTypeActions.keySet(); 			   
				   for (Iterator iter = superTypeActionSet.iterator(); iter.hasNext();) {
					   actionName = (String) iter.next();			   
					   if (! typeSpecificActions.containsKey(actionName)) {
						   if (! m_addedActionList.contains(actionName)) {
							   typeSpecificActions.put(actionName, superTypeActions.get(actionName));
						   }
					   }
				   } // inner for
			   }
		   } // outer for		   
	   } // end if show super type
	   if (typeSpecificActions != null 
			   && ! typeSpecificActions.isEmpty() ) {
		   loadScopeActions(typeSpecificActions);
	   }
	   Button button = ((Button) getControl(MSG_ADD_ACTION, Button.class));
	   button.setEnabled(false);
   }

   /**
    * Replaces the list options with one per action not yet placed: value is the action name, label
    * the cached label. Options follow the map's iteration order, which HashMap does not define.
    */
   protected void loadScopeActions(Map<String, String> typeSpecificActions) {
	   ListBox actionList = (ListBox) getControl(CTRL_ACTION_LIST, ListBox.class);
	   actionList.setMutable(true);
	   actionList.clearOptions();
	   String actionName = null;
	   String actionLabel = null;
	   Set<String> superTypeActionSet = typeSpecificActions.keySet(); 			   
	   for (Iterator iter = superTypeActionSet.iterator(); iter.hasNext();) {
		   actionName = (String) iter.next();
		   actionLabel = typeSpecificActions.get(actionName);
		   if (! m_addedActionList.contains(actionName)) {
			   Option option = new Option();
			   option.setLabel(actionLabel);
			   option.setValue(actionName);
			   actionList.addOption(option);
		   }
	   }
	   Button button = ((Button) getControl(MSG_ADD_ACTION, Button.class));
	   button.setEnabled(false);
   }
   
   /**
    * Rebuilds the tree from the current m_items.
    */
   protected void loadMenuItems(String selectedType) {	   
	   loadTree(m_items);
	}  
   
   /**
    * A non-empty type becomes a scope string such as "type='dm_document' application='custom'
    * version='latest'"; a null or empty argument keeps the previous scope.
    */
   protected void setSelectedScope(String selectedScope) {
	   if (selectedScope != null && selectedScope.length() > 0) {
		   String scopeStr = "type='" + selectedScope + "' application='custom' version='latest'";
		   m_selectedScope = new ActionScope(scopeStr);
		   m_strSelectedScope = selectedScope;
	   }
	   // Disable 'Show super type actions' only for 'dm_sysobject';
	   // hence the value displayed can be retained.
	   if(m_strSelectedScope.equals(DM_SYSOBJECT)) {
		   enableCheckboxControl(CTRL_SUPER_TYPE_SCOPE, false, m_bShowSuperActions);
	   } else {
		   enableCheckboxControl(CTRL_SUPER_TYPE_SCOPE, true, m_bShowSuperActions);
	   }	   
   }   	
   
   /**
    * Reads menu entries from config children recursively: "menuseparator" becomes a separator with
    * a new id, "actionmenuitem" an action item via getActionMenuNode, and "menu" a sub menu whose
    * resolved label serves as both id and label. Entries go under parentNode, or into m_items when
    * it is null.
    */
   protected void loadMenuSettings(IActionMenuNode parentNode, IConfigElement configEl, int depth) {
	   StringBuffer levelSeparator = new StringBuffer();
	   for (int i = 0; i < depth; i++) {
		   levelSeparator.append("-");
	   }
	   Iterator childIter = null;
	   IConfigElement tempEl = null;
	   childIter=((ConfigElement) configEl).getChildElements();
	   while (childIter.hasNext()) {
		   tempEl = (IConfigElement) childIter.next();
		   if (tempEl.getName().equals("menuseparator")) {
			  IActionMenuNode actionNode 
			  	= ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_SEP);
			  actionNode.setMenuLabel("----------");
			  actionNode.setMenuItemId("menuSep" + (m_sepIdx++));
			  
			  if (parentNode != null) {
				  parentNode.addChild(actionNode);
			  } else {
				  m_items.add(actionNode);
			  }
		   }
		   if (tempEl.getName().equals("actionmenuitem")) {
			   String actionId = tempEl.getAttributeValue("action");
			   String labelId = tempEl.getAttributeValue("nlsid");
			   String label = getString(labelId);
			   if (label == null || label.length() == 0) {
				   label = labelId;
			   }			   			   
			   // Menuitems are created with ids of action. 
			   IActionMenuNode actionMenuNode = getActionMenuNode(tempEl);
			   if (parentNode != null) {
				   parentNode.addChild(actionMenuNode);
			   } else {
				   m_items.add(actionMenuNode);
			   } // if
		   } // if
		   if (tempEl.getName().equals("menu")) {
			   String menuLabelId = tempEl.getAttributeValue("nlsid");
			   String label = getString(menuLabelId);
			   if (label == null || label.length() == 0) {
				   label = menuLabelId;
			   }			   
			   IActionMenuNode menuNode = ActionMenuItemFactory.createActionMenuItem(MenuItemType.SUB_MENU);
			   menuNode.setMenuItemId(label);
			   menuNode.setMenuLabel(label);
			   m_items.add(menuNode);			   
			   // get sub children of menu
			   loadMenuSettings(menuNode, tempEl, depth++);
		   } // menu
	   } // while
   }
   
   /**
    * Callback methods
    */
   public boolean canCommitChanges() {
	   if (!getIsValid()) {
		   return false;
	   }
	   String page = getComponentPage();
	   if (page.equals("start")) {
		   return true;
	   }
	   String menuId = getTextControlValue(CTRL_MENU_ID);
	   if (menuId == null || menuId.length() == 0) {
		   return false;
	   }
	   String menuLabel = getTextControlValue(CTRL_MENU_LABEL);
	   if (menuLabel == null || menuLabel.length() == 0) {
		   return false;
	   }	   
	   if (! m_bEditMode) {
		   TaskSpaceApplicationManager configurationManager = null;		   
		   try {
			   configurationManager 
			   	= TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
			   if (configurationManager.doesMenuIdExist(menuId)) {
				   // The error panel shows why the commit is refused; a missing id or label
				   // returns false without a message.
				   displayError(getString("ERR_MSG_MENU_NAME_EXISTS"));
				   return false;
			   }
		   } catch (ConfigServiceException cse) {
			   throw new WrapperRuntimeException(cse.getMessage());
		   }
	   }
	   return true;
   }
   
   /**
    * Reloads the available actions for the current scope's type, with super type actions included
    * or not.
    */
   public void onClickShowSuperActions(Checkbox superActionsCheck, ArgumentList args) {
	   m_bShowSuperActions = superActionsCheck.getValue();
	   String type = m_selectedScope.getScopeNameValuePairs().get("type");
	   loadScopeActions(type, m_bShowSuperActions);
   }

   /**
    * Checking appends the generic actions not yet placed to the current list once; unchecking
    * reloads the type's list, which drops them again.
    */
   public void onClickShowGenericActions(Checkbox genericActionsCheck, ArgumentList args) {
	   if (genericActionsCheck.getValue()) {
		   if (! m_bDisplayGenericActions) {
			   Map<String, String> genericActions = m_typeActionMaps.get("generic");
			   ListBox actionList = (ListBox) getControl(CTRL_ACTION_LIST, ListBox.class);
			   actionList.setMutable(true);
			   String actionName = null;
			   String actionLabel = null;
			   Set<String> actionSet = genericActions.keySet(); 			   
			   for (Iterator iter = actionSet.iterator(); iter.hasNext();) {
				   actionName = (String) iter.next();
				   actionLabel = genericActions.get(actionName);
				   if (! m_addedActionList.contains(actionName)) {
					   Option option = new Option();
					   option.setLabel(actionLabel);
					   option.setValue(actionName);
					   actionList.addOption(option);
				   }
			   }		   			   		  
			   m_bDisplayGenericActions = true;
		   } // if
	   } else {
		   if (m_bDisplayGenericActions) {
			   String type = m_selectedScope.getScopeNameValuePairs().get("type");
			   // Rebuilding from the cache is how the generic options are taken away, since they
			   // are mixed in with the type's own options.
			   loadScopeActions(type, m_bShowSuperActions);
			   m_bDisplayGenericActions = false;
		   }
	   }
   }
   /**
    * @throws ConfigServiceException 
    * @throws TaskSpaceActionException 
    */
   protected void getMenu() throws ConfigServiceException, TaskSpaceActionException {	   
	   // Items are attached to a new root before the scope check, so a commit tried again after a
	   // failed one does not add them twice. An empty list raises TaskSpaceActionException instead
	   // of showing an error.
	   if (m_items != null && ! m_items.isEmpty()) {		   
		   m_rootMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.ROOT_MENU);
		   m_rootMenuItem.setMenuItemId("root");
		   for (IActionMenuNode menuNode : m_items) {
			   m_rootMenuItem.addChild(menuNode);
		   }
		   if (m_selectedScope == null) {
			   displayError(getString("ERR_MSG_INVALID_SCOPE"));
			   return;
		   }		   
		   if (m_rootMenuItem == null) {
			   displayError(getString("ERR_MSG_EMPTY_MENU"));
			   return;
		   }
		   String menuId = getTextControlValue(CTRL_MENU_ID);
		   String menuDesc = getTextAreaControlValue(CTRL_MENU_DESC);
		   String menuLabelId = getTextControlValue(CTRL_MENU_LABEL);
		   // The menu is rebuilt from the form fields each time, using the entered label text as
		   // the label id.
		   m_actionMenu = new TaskSpaceActionMenu (menuId, menuLabelId, true, false, "");
		   m_actionMenu.setDescription(menuDesc);
		   m_actionMenu.setRootNode(m_rootMenuItem);
		   m_actionMenu.setActionScope(m_selectedScope);
	   } else {
		   String errMsg = getString("ERR_MSG_EMPTY_MENU");
		   throw new TaskSpaceActionException(errMsg);
	   }
   }
   
   /**
    * Moves the selected node to the first place among its siblings: the node is removed, put at
    * the front of a copy of the remaining children, and the children are re-added in that order.
    * For A,B,C with C selected the result is C,A,B.
    */
   public void onMoveItemTop(Control s, ArgumentList args) {
	   TreeNode selectedNode = getSelectedTreeNode();
	   TreeNode parent = null;
	   List<TreeNode> itemList = new ArrayList<TreeNode>();
	   int selectedIndex = 0;
	   // The root is never moved, because getSelectedTreeNode only remembers non-root nodes.
	   String nodeId = selectedNode.getId();
	   // Start with first level menu item
	   if (selectedNode != m_rootNode) {
		   parent = selectedNode.getParent();
		   if (parent != null) {
			   parent.removeChild(selectedNode);
			   itemList.add(selectedNode);
			   Iterator iter = parent.getChildren();
			   while (iter.hasNext()) {
				   itemList.add((TreeNode) iter.next());
			   }
			   parent.clearChildren();
			   for (TreeNode node : itemList) {
				   parent.addChild(node);
			   }
			   // Changes also need to be applied to the m_items list 
			   if (parent == m_rootNode) {
				   // getItemIndex returns the list size when no id matches, so that case leaves
				   // m_items unchanged.
				   selectedIndex = getItemIndex(nodeId);
				   if (selectedIndex == m_items.size()) return;
				   IActionMenuNode activeNode = m_items.remove(selectedIndex);
				   m_items.add(0, activeNode);
			   } else {
				   IActionMenuNode parentNode = null;
				   // Only a parent found among the top-level items is updated, so the child list
				   // change reaches one level of sub menu.
				   parentNode = getNodeFromId(parent.getId());
				   if (parentNode == null) return;
				   List<IActionMenuNode> childList = parentNode.getChildren();
				   selectedIndex = getItemIndex(childList, nodeId);
				   if (selectedIndex == 0) return;
				   IActionMenuNode activeNode = childList.remove(selectedIndex);
				   childList.add(0, activeNode);
			   }					   
		   } // if parent
	   } // if not root
   }      
   /**
    * Swaps the selected node with its previous sibling when it is not already first, then moves
    * the matching item one place up in m_items or in the parent sub menu's children. For A,B,C
    * with C selected the order becomes A,C,B.
    */
   public void onMoveItemUp(Control s, ArgumentList args) {
	   TreeNode selectedNode = getSelectedTreeNode();
	   TreeNode parent = null;
	   TreeNode tempNode = null;	   
	   int selectedNodeIndex = 0;
	   int tempNodeIndex = 0;
	   String nodeId = selectedNode.getId();
	   // Start with first level menu item
	   if (selectedNode != m_rootNode) {
		   parent = selectedNode.getParent();
		   if (parent != null) {
			   selectedNodeIndex = parent.indexOf(selectedNode);
			   if (selectedNodeIndex > 0) {
				   // Walks to the sibling just before the selection, at index selectedNodeIndex -
				   // 1.
				   Iterator iter = parent.getChildren();
				   while (iter.hasNext()) {
					   tempNode = (TreeNode) iter.next();
					   if (tempNodeIndex == selectedNodeIndex-1 ) {
						   break;
					   }
					   tempNodeIndex++;
				   }
				   parent.swapChildren(selectedNode, tempNode);
			   }
			   // Changes also need to be applied to the m_items list 
			   if (parent == m_rootNode) {
				   selectedNodeIndex = getItemIndex(nodeId);
				   if (selectedNodeIndex == 0) return;
				   IActionMenuNode activeNode = m_items.remove(selectedNodeIndex);
				   m_items.add(selectedNodeIndex-1, activeNode);
			   } else {
				   IActionMenuNode parentNode = null;
				   parentNode = getNodeFromId(parent.getId());				   
				   if (parentNode == null) return;
				   List<IActionMenuNode> childList = parentNode.getChildren();
				   selectedNodeIndex= getItemIndex(childList, nodeId);
				   if (selectedNodeIndex == 0) return;
				   IActionMenuNode activeNode = childList.remove(selectedNodeIndex);
				   childList.add(selectedNodeIndex-1, activeNode);
			   }					   
		   }
	   }
   }      
   /**
    * Swaps the selected node with its next sibling when it is not already last, then moves the
    * matching item one place down in m_items or in the parent sub menu's children. For A,B,C with
    * A selected the order becomes B,A,C.
    */
   public void onMoveItemDown(Control s, ArgumentList args) {
	   TreeNode selectedNode = getSelectedTreeNode();
	   TreeNode parent = null;
	   TreeNode tempNode = null;	   
	   int selectedNodeIndex = 0;
	   int tempNodeIndex = 0;
	   String nodeId = selectedNode.getId();
	   // Start with first level menu item
	   if (selectedNode != m_rootNode) {
		   parent = selectedNode.getParent();
		   if (parent != null) {
			   selectedNodeIndex = parent.indexOf(selectedNode);
			   if (selectedNodeIndex < parent.getChildrenCount() - 1) {
				   Iterator iter = parent.getChildren();
				   while (iter.hasNext()) {
					   tempNode = (TreeNode) iter.next();
					   if (tempNodeIndex == selectedNodeIndex + 1) {
						   break;
					   }
					   tempNodeIndex++;
				   }
				   parent.swapChildren(selectedNode, tempNode);
			   }
			   // Changes also need to be applied to the m_items list 
			   if (parent == m_rootNode) {
				   selectedNodeIndex = getItemIndex(nodeId);
				   // Already last, or a match at the last place, leaves the list unchanged.
				   if (selectedNodeIndex == m_items.size() - 1) return;
				   IActionMenuNode activeNode = m_items.remove(selectedNodeIndex);
				   m_items.add(selectedNodeIndex+1, activeNode);
			   } else {
				   IActionMenuNode parentNode = null;
				   parentNode = getNodeFromId(parent.getId());
				   if (parentNode == null) return;
				   List<IActionMenuNode> childList = parentNode.getChildren();
				   selectedNodeIndex = getItemIndex(childList, nodeId);
				   if (selectedNodeIndex >= childList.size() - 1) return;
				   IActionMenuNode activeNode = childList.remove(selectedNodeIndex);
				   childList.add(selectedNodeIndex+1, activeNode);
			   }					   			   
		   }
	   }
   }      
   /**
    * Moves the selected node after all its siblings by re-adding the children with it at the end;
    * for A,B,C with A selected the result is B,C,A. The matching item is moved to the end of its
    * list as well.
    */
   public void onMoveItemBottom(Control s, ArgumentList args) {
	   TreeNode selectedNode = getSelectedTreeNode();
	   TreeNode parent = null;
	   List<TreeNode> itemList = new ArrayList<TreeNode>();
	   int selectedIndex = 0;
	   String nodeId = selectedNode.getId();	   
	   if (selectedNode != m_rootNode) {
		   parent = selectedNode.getParent();
		   if (parent != null) {
			   parent.removeChild(selectedNode);
			   Iterator iter = parent.getChildren();
			   while (iter.hasNext()) {
				   itemList.add((TreeNode) iter.next());
			   }
			   itemList.add(selectedNode);
			   parent.clearChildren();
			   for (TreeNode node : itemList) {
				   parent.addChild(node);
			   }			   
			   // Changes also need to be applied to the m_items list 
			   if (parent == m_rootNode) {
				   selectedIndex = getItemIndex(nodeId);
				   if (selectedIndex == m_items.size() - 1) return;
				   IActionMenuNode activeNode = m_items.remove(selectedIndex);
				   m_items.add(activeNode);
			   } else {
				   IActionMenuNode parentNode = null;
				   parentNode = getNodeFromId(parent.getId());				   
				   if (parentNode == null) return;
				   List<IActionMenuNode> childList = parentNode.getChildren();
				   selectedIndex = getItemIndex(childList, nodeId);
				   if (selectedIndex >= childList.size() - 1) return;
				   IActionMenuNode activeNode = childList.remove(selectedIndex);
				   childList.add(activeNode);
			   }					   							   
		   }
	   }
   }      
   
   /**
    * Removes the selected node from the tree and its item from m_items or from the parent sub
    * menu's children, then returns a placed action to the available list.
    */
   public void onRemoveMenuItem(Control rmvBtn, ArgumentList args) {	   
	   TreeNode selectedNode = getSelectedTreeNode();
	   if (selectedNode == null) return;
	   int selectedNodeIndex = 0;
	   String nodeId = selectedNode.getId();
	   TreeNode parent = null;	   
	   if (selectedNode != m_rootNode) {
		   parent = selectedNode.getParent();
		   if (parent != null) {
			   parent.removeChild(selectedNode);				   
		   }
	   }
	   // Changes also need to be applied to the m_items list 
	   if (parent == m_rootNode) {
		   Iterator iter = m_items.iterator();
		   IActionMenuNode activeNode = null;
		   while(iter.hasNext()) {
			   activeNode = (IActionMenuNode) iter.next();
			   if (activeNode.getMenuItemId().equals(nodeId)) {
				   break;
			   }
			   selectedNodeIndex++;
		   }
		   // When no id matched, the index equals the size, and nothing is removed.
		   if (selectedNodeIndex < m_items.size()) {
			   m_items.remove(selectedNodeIndex);
		   }
		   // With no top-level items left there is nothing to remove or move, so those buttons are
		   // disabled.
		   if (m_items.size() == 0) {			   
			   enableButtonControl(CTRL_REMOVE_BTN, false);
			   enableButtonControl(CTRL_TOP_BTN, false);
			   enableButtonControl(CTRL_UP_BTN, false);
			   enableButtonControl(CTRL_DOWN_BTN, false);
			   enableButtonControl(CTRL_BOTTOM_BTN, false);
		   }
	   } else {
		   String parentId = parent.getId();		   
		   Iterator iter = m_items.iterator();
		   IActionMenuNode parentNode = null;
		   while(iter.hasNext()) {
			   IActionMenuNode tempNode = (IActionMenuNode) iter.next();
			   if (tempNode.getMenuItemId().equals(parentId)) {
				   parentNode = tempNode;
				   break;
			   }
		   }		   			   
		   // Only a sub menu found among the top level items is updated
		   if (parentNode != null) {
			   int _selectedNodeIndex = 0;
			   IActionMenuNode activeNode = null;
			   Iterator childIter = parentNode.getChildren().iterator();
			   while(childIter.hasNext()) {
				   activeNode = (IActionMenuNode) childIter.next();
				   if (activeNode.getMenuItemId().equals(nodeId)) {
					   break;
				   }
				   _selectedNodeIndex++;
			   }
			   if (_selectedNodeIndex < parentNode.getChildren().size()) {
				   parentNode.getChildren().remove(_selectedNodeIndex);
			   }
		   }
	   }
	   // Separators and sub menus are not in the placed list, so only action items are returned;
	   // the tree node's id and label become the option's value and label.
	   if (m_addedActionList.contains(nodeId)) {
		   m_addedActionList.remove(nodeId);
		   // Add it back into the actions list
		   addToActionList(selectedNode.getId(), selectedNode.getLabel());
	   }
   }
   
   /**
    * Array form of the placed actions, passed to the sub menu form.
    */
   protected String[] getAddedActionsArray() {
	   String[] addedActions = new String[m_addedActionList.size()];
	   m_addedActionList.toArray(addedActions);	   
	   return addedActions;
   }
   
   /**
    * Appends the option at the end of the list rather than in its earlier position.
    */
   protected void addToActionList(String actionId, String actionLabel) {
	   ListBox list = (ListBox)getControl(CTRL_ACTION_LIST, ListBox.class);
	   list.setMutable( true);
	   Option option = new Option ();
	   option.setLabel(actionLabel);
	   option.setValue(actionId);
	   list.getOptions().add( option);
   }
   
   /**
    * Position of the first top-level item with the given id, or m_items.size() when none matches;
    * for items with ids a,b,c, "b" gives 1 and "x" gives 3.
    */
   protected int getItemIndex(String id) {
	   int selectedIndex = 0;
	   Iterator iter = m_items.iterator();
	   IActionMenuNode activeNode = null;
	   while(iter.hasNext()) {
		   activeNode = (IActionMenuNode) iter.next();
		   if (activeNode.getMenuItemId().equals(id)) {
			   break;
		   }
		   selectedIndex++;
	   }	   
	   return selectedIndex;
   }
   
   /**
    * Same search as above over any list; a missing id gives the list size.
    */
   protected int getItemIndex(List<IActionMenuNode> itemList, String id) {
	   int selectedIndex = 0;
	   Iterator iter = itemList.iterator();
	   IActionMenuNode activeNode = null;
	   while(iter.hasNext()) {
		   activeNode = (IActionMenuNode) iter.next();
		   if (activeNode.getMenuItemId().equals(id)) {
			   break;
		   }
		   selectedIndex++;
	   }	   
	   return selectedIndex;
   }
   
   /**
    * First top-level item with the given id, or null; sub menu children are not searched.
    */
   protected IActionMenuNode getNodeFromId(String nodeId) {
	   IActionMenuNode itemNode = null;
	   for (IActionMenuNode menuItem : m_items) {
		   if (menuItem.getMenuItemId().equals(nodeId)) {
			   itemNode = menuItem;
			   break;
		   }			   
	   }	
	   return itemNode;
   }
   
   /**
    * Changing the scope discards the menu built so far: m_items is emptied, a new root item is
    * made, the available list is reloaded for the new type without super types, and the tree is
    * rebuilt empty.
    */
   public void onScopeSelected(DropDownList scopeControl, ArgumentList args) {
	   if (m_items == null) {
		   m_items = new ArrayList<IActionMenuNode>();
	   } else {
		   m_items.clear();
	   }
	   m_rootMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.ROOT_MENU);
	   m_rootMenuItem.setMenuItemId("root");
	   m_strSelectedScope = scopeControl.getValue();
	   setSelectedScope(m_strSelectedScope);
	   loadScopeActions(m_strSelectedScope, false);
	   loadMenuItems(m_strSelectedScope);
	   if(m_strSelectedScope.equals(DM_SYSOBJECT)) {
		   enableCheckboxControl(CTRL_SUPER_TYPE_SCOPE, false, m_bShowSuperActions);
	   } else {
		   enableCheckboxControl(CTRL_SUPER_TYPE_SCOPE, true, m_bShowSuperActions);
	   }	   	   
   }   
   
   /**
    * TypeUtil gives the super types as one string; quotes are removed and the rest split on
    * commas, so "'a','b'" becomes the array a, b.
    */
   protected String[] getParentTypes(String type) {
	   String superTypes = TypeUtil.getSuperTypes(type);
	   superTypes = superTypes.replaceAll("'", "");
	   return superTypes.split(",");
   }
   
   /**
    * Shows only the generic actions not yet placed and disables the button that was clicked.
    */
   public void onSelectScopeClicked(Control genericButton, ArgumentList adminArgs) {
	   genericButton.setEnabled( false);
	   loadScopeActions(m_typeActionMaps.get("generic")); 
   }
   
   /**
    * Moves the action selected in the available list into the menu: its option is removed, an item
    * is built, inserted into m_items, mirrored in the tree next to the selection, and recorded as
    * placed.
    */
   public void onAddSelectedAction(Button addBtn, ArgumentList adminArgs) {
	   //Move Action:
	    ListBox actionList = (ListBox)getControl(CTRL_ACTION_LIST, ListBox.class);
	    String actionId = actionList.getValue();
	    // Finds the option's index by matching its value to the selected action id.
	    Iterator iter = actionList.getOptions().iterator();
	    int selectedIndex= 0;
       Option currentOption = null;
	    while (iter.hasNext()) 
	    {
	      currentOption = (Option)iter.next();
	      if ( currentOption.getValue().equals( actionId))
	      {
	        break;
	      }
	      selectedIndex++;
	    }
	    
	    actionList.getOptions().remove(selectedIndex);
	    // Disables the add button once the available list is empty.
	    if (actionList.getOptions().size() == 0) {
	    		addBtn.setEnabled(false);
	    }
	    IActionMenuNode actionMenuNode = getActionMenuNode(actionId);
	    int selectedTreeNodeIndex = getSelectedTreeNodeIndex();	    	
	    addMenuItemToList(selectedTreeNodeIndex + 1, actionMenuNode);	    	
	    addMenuNode(actionMenuNode.getMenuItemId(), actionMenuNode.getMenuLabel());
	    m_addedActionList.add(actionId);
   }
   
   /**
    * Inserts at the index of the selected tree node, so the new item takes that node's place and
    * pushes it down; with nothing selected the index is the root's child count. The item is
    * appended when the list is empty, the index is -1, or it is past the end.
    */
   protected void addMenuItemToList(int selectedIndex, IActionMenuNode actionMenuNode) {
	    int index = getSelectedTreeNodeIndex();
	    if (m_items.isEmpty() || index == -1 || index > m_items.size()) {
	    	m_items.add(actionMenuNode);
	    } else {
	    	m_items.add(index, actionMenuNode);
	    }	    
   }
   
   /**
    * Adds a separator with a fresh "menuSep" id and dashed label, first into m_items and then into
    * the tree at the selection.
    */
   public void onAddMenuSeparator(Button addSepBtn, ArgumentList adminArgs) {
	    IActionMenuNode actionNode 
	  		= ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_SEP);	   
	    actionNode.setMenuLabel("----------");
	    actionNode.setMenuItemId("menuSep"+(m_sepIdx++));
	    int selectedTreeNodeIndex = getSelectedTreeNodeIndex();
	    addMenuItemToList(selectedTreeNodeIndex + 1, actionNode);
	    addMenuNode(actionNode.getMenuItemId(), actionNode.getMenuLabel());
   }
   
   
   /**
    * Opens the sub menu form nested in this one, passing the scope, the super type flag, placed
    * actions, menu id and a free sub menu id; the result arrives in onReturn because this
    * component is given as the return listener.
    */
   public void onAddSubMenu(Button addSubBtn, ArgumentList adminArgs) {
	    adminArgs.add("scope", m_selectedScope.getFullScopeString());
	    adminArgs.add("showsupers", Boolean.toString(m_bShowSuperActions));
	    adminArgs.add("addedactions", getAddedActionsArray());
	    adminArgs.add("menuId", getTextControlValue(CTRL_MENU_ID));
	    adminArgs.add("submenuCount", getNextSubMenuId());
		setComponentNested("addsubmenucontainer", adminArgs, getContext(), this);   
  }
   
   /**
    * Counts the top-level sub menus, then increases the count until it is not one of their ids.
    * With sub menus "0" and "2" the count is 2, which is taken, so "3" is returned; with no items
    * "0" is returned.
    */
   protected String getNextSubMenuId() {
	   String count = "0";
	   int submenuCount = 0;
	   List ids = new ArrayList<String>();
	   if (m_items == null) return count;
	   for (IActionMenuNode node : m_items) {
		   if (node.getMenuItemType() == MenuItemType.SUB_MENU) {
			   ids.add(node.getMenuItemId());
			   submenuCount++;
		   }
	   }
	   while (ids.contains(Integer.toString(submenuCount))) {
		   submenuCount++;	   
	   }
	   return Integer.toString(submenuCount);
   }
  
   
   protected void clearListBoxOptions(String name) {
	   ListBox list = (ListBox)getControl(name, ListBox.class);
	   list.setMutable( true);
	   list.clearOptions();
   }
   
   /**
    * Builds the menu, then edits or adds it with the current locale; any config or empty-menu
    * error is shown and false is returned.
    */
   public boolean onCommitChanges() {
	   boolean bValue = true;
	   TaskSpaceApplicationManager configurationManager = null;
	   try {
		   getMenu();
		   configurationManager = TaskSpaceUtil.getApplicationManager(
				   											m_appName, getCurrentDocbase());
		   if (m_bEditMode) {		   
			   configurationManager.editMenu(m_actionMenu, TaskSpaceUtil.getLocaleString());
		   } else {
			   configurationManager.addMenu(m_actionMenu, TaskSpaceUtil.getLocaleString());
		   }
	   } catch(ConfigServiceException cse) {
		   displayError(cse.getMessage());
		   bValue = false;
	   } catch (TaskSpaceActionException te) {
		   displayError(te.getMessage());
		   bValue = false;
	   }
	   return bValue;
  }
   
   /**
    * Runs the form's validators before reporting validity.
    */
   public boolean onCanCommit() {
      validate();
      return getIsValid();
   }
   
   protected String getTextControlValue(String ctrlName) {
	   return ((Text) getControl(ctrlName, Text.class)).getValue();
   }
   
   protected void setTextControlValue(String ctrlName, String value) {
	    ((Text) getControl(ctrlName, Text.class)).setValue(value);
   }
   
   protected String getTextAreaControlValue(String ctrlName) {
	   return ((TextArea) getControl(ctrlName, TextArea.class)).getValue();
   }
   
   protected void setTextAreaControlValue(String ctrlName, String value) {
	   ((TextArea) getControl(ctrlName, TextArea.class)).setValue(value);
   }   
   
   protected void enableButtonControl(String ctrlName, boolean bEnable) {
	   ((Button) getControl(ctrlName, Button.class)).setEnabled(bEnable);
   }

   /**
    * Sets both the enabled state and the checked value, so a disabled checkbox still shows the
    * given value.
    */
   protected void enableCheckboxControl(String ctrlName, boolean bEnableCtrl, boolean bValue) {
	   Checkbox checkbox = ((Checkbox) getControl(ctrlName, Checkbox.class));
	   checkbox.setEnabled(bEnableCtrl);   
	   checkbox.setValue(bValue);
   }
   
   /**
    * Only a "success" value of "true" adds the returned sub menu; any other result is ignored.
    */
   public void onReturn(Form form, Map returnData) {		   
	   String ok = (String)returnData.get("success");   	   
	   if (ok != null && ok.equals("true")) {
		   addSubMenu((IActionMenuNode)returnData.get(MENU_RETURN_VALUE));
	   }
   }
   
   /**
    * Appends the returned sub menu under the root with sub menu state 2, builds its child nodes,
    * and inserts it into m_items at the selection. loadTreeNodes adds nothing to m_items here
    * because the parent is not the root.
    */
   protected void addSubMenu(IActionMenuNode returnMenuNode) {
	   String returnNodeId = returnMenuNode.getMenuItemId();
	   String returnNodeLabel = returnMenuNode.getMenuLabel();
	   List<IActionMenuNode> returnNodeChildren = returnMenuNode.getChildren();
	   TreeNode subMenuNode = m_tree.createNode(returnNodeId, null, returnNodeLabel, m_rootNode);
	   subMenuNode.setNodeState(2);
	   loadTreeNodes(subMenuNode, returnNodeChildren);
	   m_tree.expandAll(m_rootNode);	   
	   addMenuItemToList(getSelectedTreeNodeIndex() + 1, returnMenuNode);
   }      

   /**
    * Builds m_actionIds from the application's actions whose non-generic scope has a "type" equal
    * to scopeType exactly, skipping placed actions and keeping the first label for each name.
    */
   protected void loadConfiguredActionIds(String scopeType) throws ConfigServiceException {
	   m_actionIds = new HashMap<String, String>();
	   String appName = (String)SessionState.getAttribute("app");	   
	   String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
	   TaskSpaceAction configuredAction = null;
	   String actionName = null;
	   List configuredActions = TaskSpaceUtil.getApplicationManager(
			   										appName, getCurrentDocbase()).getActions();
	   getParentTypes(scopeType);
	   ActionScope actionScope = null;
	   for (Iterator iter = configuredActions.iterator(); iter.hasNext();) {
		   configuredAction = (TaskSpaceAction) iter.next();
		   actionScope = configuredAction.getActionScope();
		   if (actionScope != null && ! actionScope.isGeneric() 
				   		&& actionScope.getScopeNameValuePairs().get(
						"type").equals(scopeType)) {			   
			   actionName = configuredAction.getName();
			   String nlsText = TaskSpaceActionUtil.getNlsResource(
					   configuredAction.getNlsLabelId(), appName, docbaseName);
			   if (! m_actionIds.containsKey(actionName) 
					   && ! m_addedActionList.contains(actionName)) {
				   m_actionIds.put(actionName, nlsText);			   
			   }
		   } 

	   } // for
   }
   
   /**
    * Rebuilds the type cache from the application's selected-object actions. A configured action
    * is filed under its own scope; any other action is filed under the scope of each configuration
    * element for its target action id. Generic scopes go under "generic", and scopes with no
    * "type" pair are skipped.
    */
   protected void getAllTypeScopes() {
	   m_typeActionMaps = new HashMap<String, Map<String, String>>();
	   // the generic list is there, empty, when every action has a scope (read by the generic actions checkbox)
	   m_typeActionMaps.put("generic", new HashMap<String, String>());
	   TaskSpaceAction configuredAction = null;	   
	   List configuredActions = null;
	   try {
		   configuredActions = 
			   		TaskSpaceUtil.getApplicationManager(
			   				m_appName, getCurrentDocbase()).getSelectedObjectActions();
	   } catch ( ConfigServiceException cse ) {
		   // A lookup failure is logged and shown on the form.
		   Trace.error( cse.getMessage(), cse);
		   displayError(cse.getMessage());
	   }
	   IConfigElement actionConfig = null;
	   IConfigElement[] actionConfigs = null;
	   String actionName = null;
	   String targetActionName = null;
	   String actionLabel = null;
	   ActionScope actionScope = null;
	   ArgumentList scopePairs = null;
	   for (Iterator iter = configuredActions.iterator(); iter.hasNext();) {
		   configuredAction = (TaskSpaceAction) iter.next();		   
		   if (configuredAction.isConfiguredAction()) {
			   actionName = configuredAction.getName();
			   actionLabel = getActionLabel(configuredAction.getNlsLabelId());
			   actionScope = configuredAction.getActionScope();
			   if (actionScope.isGeneric()) {
				   addTypeAction("generic", actionName, actionLabel);
			   } else {
				   scopePairs = actionScope.getScopeNameValuePairs();
				   if (scopePairs.get("type") != null ) {
					   addTypeAction(scopePairs.get("type"), actionName, actionLabel);
				   }
			   }
		   } else {  // Non configured action.			   
			   actionName = configuredAction.getName();
			   actionLabel = getActionLabel(configuredAction.getNlsLabelId());
			   targetActionName = configuredAction.getTargetAction();
			   actionConfigs = ConfigService.getPrimaryElements( "action[id=" + targetActionName +"]");
			   for ( int i = 0; i < actionConfigs.length; i++) {
				   actionConfig = actionConfigs[i];
				   String scope = ConfigService.getPrimaryElementScopeEx(actionConfig);
				   actionScope = new ActionScope(scope);
				   if (actionScope.isGeneric()) {				   
					   addTypeAction("generic", actionName, actionLabel);
				   } else {
					   scopePairs = actionScope.getScopeNameValuePairs();
					   if (scopePairs.get("type") != null ) {
						   addTypeAction(scopePairs.get("type"), actionName, actionLabel);
					   }
				   }
			   } // for   
		   } // else		      
	   } // outer for
   }      
   
   /**
    * Resolves an NLS id to its text for the current application and repository.
    */
   protected String getActionLabel(String nlsId) {   
	   return TaskSpaceActionUtil.getNlsResource(nlsId, m_appName, m_docbase);
   }
   
   /**
    * Adds an action under a type, creating that type's map when needed; an action already present
    * keeps its first label.
    */
   protected void addTypeAction(String type, String actionId, String actionLabel) {
	   if (m_typeActionMaps == null) {
		   m_typeActionMaps = new HashMap<String, Map<String, String>>();
	   }
	   Map<String, String> actionMap = null;
	   if (m_typeActionMaps.containsKey(type)) {
		   actionMap = m_typeActionMaps.get(type);
		   if (! actionMap.containsKey(actionId)) {
			   actionMap.put(actionId, actionLabel);   
		   }
	   } else {
		   actionMap = new HashMap<String, String>();
		   actionMap.put(actionId, actionLabel);
		   m_typeActionMaps.put(type, actionMap);
	   }
   }
   
   /**
    * Returns the current tree selection, or, when it is empty or is the root, the last non-root
    * node remembered; this is null until something has been selected.
    */
   protected TreeNode getSelectedTreeNode() {
	   m_tree = (Tree) getControl(CTRL_MENU_TREE, Tree.class);
	   TreeNode selectedNode = m_tree.getSelectedNode();
	   if (selectedNode != null && selectedNode != m_rootNode) {
		   m_selectedNode = selectedNode;
	   }
	   return m_selectedNode;
   }
   
   /**
    * Index of the selected node within its parent, or the root's child count when nothing is
    * selected; with three top-level items and no selection it returns 3.
    */
   protected int getSelectedTreeNodeIndex() {	   
	   TreeNode selectedNode = getSelectedTreeNode();
	   if (selectedNode != null && selectedNode != m_rootNode) {
		   TreeNode selectedNodeParent = selectedNode.getParent();
		   return selectedNodeParent.indexOf(selectedNode);
	   }
	   return m_rootNode.getChildrenCount();
   }
   
   /**
    * Shows the message in the error panel; the panel is made visible here, and no method in this
    * class hides it again.
    */
   protected void displayError(String message) {
	   Panel errPanel = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
	   ((Label) getControl(CONTROL_ERRORMSG_LABEL, Label.class)).setLabel(message);
	   errPanel.setVisible(true);
	}   
}
