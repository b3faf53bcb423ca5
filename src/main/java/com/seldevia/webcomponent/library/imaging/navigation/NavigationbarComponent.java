/*
 * A web form component that builds a navigation tab bar from configuration for the session's "app"
 * and "selectedrole". It also keeps a second bar of closable "open item" sub-tabs, one per object
 * the user opens. onInit builds the configured navigation tabs, appends a closable open-items tab
 * and captures the open-items tabbar; event handlers then open, select and close items. Closing an
 * item falls back to the most recently visited item kept in m_openItemHistory, or to the last
 * navigation tab in m_prevNavTabSelectedId. Flags set by handlers are consumed by the next
 * onOpenItemActivityRender, and onOpenItem, onCloseItem and onCloseAllOpenItems synchronize on the
 * open-items tabbar.
 */
package com.seldevia.webcomponent.library.imaging.navigation;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.imaging.processmanager.configuration.data.NavigationBar;
import com.seldevia.imaging.processmanager.configuration.data.NavigationItem;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.ClosableTab;
import com.seldevia.imaging.processmanager.control.ClosableTabbar;
import com.seldevia.imaging.processmanager.control.OpenItemClosableTab;
import com.seldevia.imaging.processmanager.control.OpenItemClosableTabbar;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ComponentKeyNotFoundException;
import com.seldevia.webcomponent.library.imaging.uiframework.data.VisitedComponents;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;

public class NavigationbarComponent extends Component {
	/**
	 * Set by onCloseItem and cleared by onOpenItemActivityRender, which then reselects the last
	 * visited open item.
	 */
	protected boolean m_bOpenItemRemoved = false;
	/**
	 * Set whenever an open-item sub-tab is selected; cleared by clicking a navigation tab or by
	 * onOpenItemActivityRender after it reselects the last visited item.
	 */
	protected boolean m_bOpenItemClicked = false;
	/**
	 * Records whether selectTab last chose the open-items tab, so onOpenItemActivityRender can
	 * keep it selected.
	 */
	protected boolean m_openItemTabSelected = false;
	protected Tabbar m_tabs = null;
	protected OpenItemClosableTabbar m_openItemsTabbar = null;
	protected ClosableTab m_openItemsTab = null;
	/**
	 * Last selected navigation tab other than the open-items tab; this is where the view returns
	 * when the open items are hidden, closed or emptied.
	 */
	protected String m_prevNavTabSelectedId = null;
	/**
	 * Maps open-item tab names to path ids of the form "formId_itemId"; created lazily by the
	 * first onOpenItem, so it stays null until an item has been opened.
	 */
	protected VisitedComponents m_openItemHistory = null;
	protected ITask m_task = null;
	protected IDfId m_queueItemId = null;
	/**
	 * Counter for unique open-item control names; it only ever grows, even when tabs are closed.
	 */
	protected long m_tabIndex = 0L;

	public static final String OPEN_ITEM_TAB_NAME = "openItemTab";
	public static final String CONTROL_TABBAR = "tabsImgMgrNav";
	public static final String CONTROL_OPEN_ITEM_TABBAR = "tabsOpenItems";
	public static final String CONTROL_DROP_ROLES = "rolesDropDown";
	public static final String CONTROL_LABEL_ROLES = "rolesLabel";
	public static final String CONTROL_OPENITEMS_TABNAME = "MSG_TAB_OPENITEMS";
	public static final String CLASS_OPENITEMS = "TabbarOpenItemsStyle";
	public static final String CONTROL_SUBBAR_PANEL = "subbararea";
	public static final String OPENITEM_IMG = "Img";
	public static final String OPENITEM_LINK = "Link";
	public static final String MSG_SELECT_ROLE = "MSG_SELECT_ROLE";
	public static final String MSG_SEARCH_TAB_NOT_FOUND = "MSG_SEARCH_TAB_NOT_FOUND";
	public static final String ITEM_ADD_EVENT_NAME = "itemAdded";
	protected static final String MSG_NO_OPEN_ITEMS = "MSG_NO_OPEN_ITEMS";
	protected static final String MSG_AVAILABLE_OPEN_ITEMS = "MSG_AVAILABLE_OPEN_ITEMS";
	protected static final String MSG_NO_NEXT_AVAILABLE_TASK_ERROR = "MSG_NO_NEXT_AVAILABLE_TASK_ERROR";
	protected static final String MSG_GET_NEXT_WQ_TASK_ERROR = "MSG_GET_NEXT_WQ_TASK_ERROR";
	protected static final String MSG_ERR_CLOSE_TAB = "MSG_ERR_CLOSE_TAB";
	protected static final String MSG_CLOSE_TAB_ERROR = "Error closing tab with key:%s_%s";

	public NavigationbarComponent() {
	}

	public void onInit(ArgumentList arguments) {
		try {
			super.onInit(arguments);
			
			// Checked configuration and repository errors are rethrown as runtime exceptions,
			// carrying only their message.
			try {
				createNavigationTabbarControl();
				
				createOpenItemsPanel();					
			} catch (ConfigServiceException e) {
				throw new WrapperRuntimeException(e.getMessage());
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e.getMessage()); 
		}
		
		// Store this form's id in session, keyed by the selected role
		String selectedRole = (String) SessionState.getAttribute("selectedrole");
		// The key joins the simple class name and the role, e.g. role "clerk" gives
		// "NavigationbarComponentclerk"; with no role in session it becomes
		// "NavigationbarComponentnull".
		SessionState.setAttribute(NavigationbarComponent.class.getSimpleName() + selectedRole, getFormUniqueId());
		
	}

	private void createOpenItemsPanel() {
		Panel subbarPanel = (Panel) getControl(CONTROL_SUBBAR_PANEL, Panel.class);		
		// The sub-bar stays hidden until enableOpenItemsTab(true) shows it.
		subbarPanel.setVisible(false);	
      		
		// Must run before any open-item handler, because incrementOpenItemTabIndex and the
		// handlers lock on this tabbar.
		m_openItemsTabbar = (OpenItemClosableTabbar) getControl(CONTROL_OPEN_ITEM_TABBAR, OpenItemClosableTabbar.class);	
	}
	

	/**
	 * Closing the open-items tab only hides it; the open items themselves stay in the tabbar and
	 * history.
	 */
	public void onCloseOpenItemsTab(Control control, ArgumentList args) {
		enableOpenItemsTab(false);
		selectTab(m_prevNavTabSelectedId);
	}

	/**	 
	 * create navigationbar tabs
	 * 
	 * 
	 */
	protected void createNavigationTabbarControl() throws DfException,
			ConfigServiceException {
		// The bar is cleared first, so a repeated init does not duplicate tabs.
		m_tabs = (ClosableTabbar) getControl(CONTROL_TABBAR, ClosableTabbar.class);
		m_tabs.setMutable(true);
		m_tabs.clearTabs();
		TaskSpaceTab navTabCfgValue = null;
		ITaskSpaceConfigService taskSpaceConfigSrv = TaskSpaceConfigService
				.getInstance((String) SessionState
						.getAttribute("app"));

		NavigationBar navigationBarCfg = taskSpaceConfigSrv.getNavigationBar(
				(String) SessionState
						.getAttribute("selectedrole"),
				getContext());

		// create all those navigationbar tabs configured for current app/role
		int i = 0;
		Iterator<NavigationItem> iterator = navigationBarCfg.getNavList()
				.iterator();
		while (iterator.hasNext()) {
			NavigationItem ni = (NavigationItem) iterator.next();
			navTabCfgValue = taskSpaceConfigSrv.getTabConfig(ni.getName(),
					getContext());

			// only add tab if cfg validate successfully
			try {
				// A TabConfigException skips just this tab and reports it to the user; the
				// remaining items are still processed.
				navTabCfgValue.validate(getDfSession());

				ClosableTab tab = createClosableTabControl(ni.getName(),
						ni.getLabel());
				tab.setToolTip(ni.getTooltip());
				tab.setComponentId(ni.getWdkComponentId());	
				
				// make the first tab the default tab not only by list order, but
				// also
				// for taskspace nav bar
				if (i == 0) {
					ni.setDefault(true);
					navigationBarCfg.setDefaultNavItem(ni);
				} else {
					ni.setDefault(false);
				}

				m_tabs.addTab(tab);
				i++;
			} catch (TabConfigException e) {
				Trace.error("Failed to load navigation tab: " + ni.getName(), e);
				// Continue processing the other tabs but add a message so
			// user
				// knows
				// what happened
				MessageService.addDetailedMessage(this,
						"MSG_ERROR_CREATING_FOLDER_TAB", e.getMessage(), true);
			}

		}

		// The open-items tab is always appended after every configured tab.
		m_openItemsTab = createClosableTabControl(
				NavigationbarComponent.OPEN_ITEM_TAB_NAME,
				getString(NavigationbarComponent.CONTROL_OPENITEMS_TABNAME));
		// m_openItemsTabbar is still null here, so enableOpenItemsTab takes its no-open-items
		// branch: tooltip MSG_NO_OPEN_ITEMS, tab disabled, sub-bar hidden.
		enableOpenItemsTab(false);
		m_openItemsTab.setClosable(true);

		m_tabs.addTab(m_openItemsTab);
		// The configured default location becomes both the initial selection and the first
		// fallback tab.
		m_prevNavTabSelectedId = navigationBarCfg.getDefaultNavLocation()
				.getName();
		m_tabs.setValue(m_prevNavTabSelectedId);
	}
	
	protected ClosableTab createClosableTabControl(String id, String label) {
		ClosableTab tab = null;
		tab = (ClosableTab) createControl(id, 0, ClosableTab.class);		
		tab.setValue(label);
		
		return tab;						    			    					
	}
	
	protected OpenItemClosableTab createOpenItemTabControl(String id, String label) {
		OpenItemClosableTab tab = null;
		// The control name comes only from OPEN_ITEM_TAB_NAME and the counter, e.g. the third tab
		// created is "openItemTab_2", so names stay unique even when the same object is reopened
		// after being closed.
		tab = (OpenItemClosableTab) createControl(NavigationbarComponent.OPEN_ITEM_TAB_NAME + "_" + incrementOpenItemTabIndex(), 0, OpenItemClosableTab.class);		
		tab.setValue(label);
		return tab;						    			    					
	}
	
	protected long incrementOpenItemTabIndex() {
		long tabIndex = 0L;
		// Uses the same lock as onOpenItem, which already holds it, so reentry is allowed;
		// post-increment makes the first call return 0.
		synchronized(m_openItemsTabbar) {
			tabIndex = m_tabIndex++;
		}
		return tabIndex;
	}

	public void displaySubbarPanel(boolean isVisible) {
		((Panel) getControl(CONTROL_SUBBAR_PANEL, Panel.class))
				.setVisible(isVisible);
	}

	/**
	 * The sub-bar's visibility always follows isEnabled. When disabling with items still open, the
	 * tab stays enabled and only its tooltip is refreshed; e.g. with 3 open items the tooltip is
	 * MSG_AVAILABLE_OPEN_ITEMS formatted with 3.
	 */
	public void enableOpenItemsTab(boolean isEnabled) {
		boolean bOpenItemSelected = false;

		// The local flag really means "at least one item is open", not that one is selected.
		if (m_openItemsTabbar != null && m_openItemsTabbar.getTabCount() > 0) {
			// there are open items
			bOpenItemSelected = true;
		}

		if (isEnabled) {
			// select open items tab
			m_tabs.setValue(NavigationbarComponent.OPEN_ITEM_TAB_NAME);
			m_openItemsTab.setEnabled(isEnabled);
			// reset tooltip to show the total of open items
			String toolTip = String.format(
					getString(MSG_AVAILABLE_OPEN_ITEMS),
					m_openItemsTabbar.getTabCount());
			m_openItemsTab.setToolTip(toolTip);
		} else if (!bOpenItemSelected) {
			m_openItemsTab.setToolTip(getString(MSG_NO_OPEN_ITEMS));
			m_openItemsTab.setEnabled(isEnabled);
		} else {
			// reset tooltip
			String toolTip = String.format(
					getString(MSG_AVAILABLE_OPEN_ITEMS),
					m_openItemsTabbar.getTabCount());
			m_openItemsTab.setToolTip(toolTip);
		}
		displaySubbarPanel(isEnabled);
	}

	public void selectTab(String tabId) {
		m_tabs.setValue(tabId);
		// Only navigation tabs become the fallback; choosing the open-items tab just sets
		// m_openItemTabSelected.
		if (!tabId.equals(NavigationbarComponent.OPEN_ITEM_TAB_NAME)) {
			m_prevNavTabSelectedId = tabId;
			m_openItemTabSelected = false;
		} else {
			m_openItemTabSelected = true;
		}
	}

	public void selectOpenItemTab(String name) {
		((OpenItemClosableTabbar) getControl(CONTROL_OPEN_ITEM_TABBAR,
				Tabbar.class)).setValue(name);
		// Flags the selection so the next onOpenItemActivityRender reselects the last visited
		// item.
		m_bOpenItemClicked = true;
	}

	public OpenItemClosableTab getSelectedOpenItemTab() {
		OpenItemClosableTab selectedTab = (OpenItemClosableTab) ((Tabbar) getControl(
				CONTROL_OPEN_ITEM_TABBAR, Tabbar.class)).getSelectedTab();
		return selectedTab;
	}
	
	public int getNavigationTabbarHeight() {
		try {
			// The tab height must be a plain integer string; anything else is logged and rethrown
			// as a runtime exception.
			String h = m_tabs.getTabHeight(); 
			return Integer.parseInt(h);
		} catch (NumberFormatException nfe) {
			Trace.error(nfe.getMessage(), nfe);
			throw new WrapperRuntimeException(nfe.getMessage());
		}
	}

	public void onTabClicked(Control ctl, ArgumentList args) {
		String componentKey;
		boolean isOpenItem;
		componentKey = args.get("componentKey");
		// The "openItem" argument must be present; only the exact string "true" marks an open-item
		// sub-tab click.
		isOpenItem = args.get("openItem").equals("true");

		if (!isOpenItem) {
			// logic here for clicking openitem tab nav button
			m_bOpenItemClicked = false;
			if (!componentKey.equals(NavigationbarComponent.OPEN_ITEM_TAB_NAME)) {
				m_prevNavTabSelectedId = componentKey;
				enableOpenItemsTab(false);
				selectTab(componentKey);
				// componentKey is prev nav tab objectkey
			} else {
				// showing the open items tab
				enableOpenItemsTab(true);
				selectTab(componentKey);
			}
		} else {
			// logic here for clicking on opened item sub tabs
			String tabKey = getLastOpenItemTabKey(componentKey);
			// A null path only refreshes recency, making this tab the last visited.
			m_openItemHistory.itemVisited(tabKey, null);
			m_bOpenItemClicked = true;
			m_openItemsTabbar.setValue(tabKey);
		}
	}

	public void onOpenItem(Control ctl, ArgumentList args) {
		String label = null;
		String format = null;
		String itemId = args.get("objectId");
		synchronized (m_openItemsTabbar) {
			OpenItemClosableTab tab = null;
			String type = null;
			String componentId = args.get("componentId");
			String container = args.get("container");
			// A non-empty container wins over componentId, e.g. container "" with componentId
			// "viewer" gives formId "viewer".
			String formId = container != null && container.length() > 0 ? container : componentId;

			// Reuse the existing tab if the item is already open
			if (m_openItemsTabbar.itemExists(itemId)) {
				tab = m_openItemsTabbar.getTabFromObjectId(itemId);
			} else {
				try {
					IDfId objId = new DfId(itemId);
					// task related objects are fetched through the inbox service
					if (args.get("type") !=null && isTaskRelatedObject(args.get("type"))) {

						ITask task = WorkflowUtil.getInboxService(getCurrentDocbase())
						.getTask(objId, true);

						label = task.getTaskName();
						if ((label == null) || (label.length() == 0)) {
							label = itemId;
						}
						format = WorkflowUtil.getTaskTypeHelper(task.getType());
					} else {
						// fetch object and get objectname
						IDfSysObject sysObject = null;	

						IDfPersistentObject persistentObj = getDfSession().getObject(objId);
						// For plain objects the tab type is the repository type name; queue items
						// and workflows use their own name getters.
						format = persistentObj.getType().getName();

						if (persistentObj instanceof IDfQueueItem) {
							label = ((IDfQueueItem)persistentObj).getItemName();  
						} 
						else if (persistentObj instanceof IDfWorkflow) {
							label = ((IDfWorkflow)persistentObj).getObjectName();
						}
						else {
							sysObject = (IDfSysObject) persistentObj;

							// An optional "display" config element names the attribute to show; if
							// it is missing, unreadable or empty, object_name is used.
							IConfigElement configElement = lookupElement("display");
							String attrName = null;
							if (configElement != null) {
								attrName = configElement.getValue();
							}

							if(attrName != null) {
								try{
									label = sysObject.getValue(attrName)
									.asString();
								}catch(Exception ne) {
									DfLogger.warn(this, "Object attribute: " + attrName + " not found. Defaulting to object_name for tab display.", null, null);
								}
							}

							// if failed to get name using attr name, default to
							// using the name from the object
							if(label == null || label.length() == 0) {
								label = sysObject.getObjectName();
							}
						}
					}
				} catch (Exception e) {
					Trace.error("failed to get object. objectId:" + itemId, e);
					ErrorMessageService.getService().setNonFatalError(this,
							"MSG_ERR_RETRIEVING_OBJID", e);
				}
				tab = createOpenItemTabControl(formId + "_" + itemId, label);
				tab.setClosable(true);
				tab.setComponentId(formId);
				tab.setAssociatedObjectId(itemId);
				tab.setTabType(format);

				// The tabbar is made mutable before every change, as in the close handlers.
				m_openItemsTabbar.setMutable(true);
				m_openItemsTabbar.addTab(tab);
			}
			if(m_openItemHistory == null) {
				m_openItemHistory = new VisitedComponents();
			}

			// put item to history
			String pathId = formId + "_" + itemId;
			// History is updated for reused tabs too, so the reopened item becomes the most
			// recent.
			m_openItemHistory.itemVisited(tab.getName(),pathId);

			// Order matters: show and enable the open-items tab, select it among navigation tabs,
			// then select the item's sub-tab.
			enableOpenItemsTab(true);
			selectTab(m_openItemsTab.getName());
			// select open item sub tab
			selectOpenItemTab(tab.getName());
		}
	}

	public String onCloseAllOpenItems(Control comp, ArgumentList args) {

		String prevTab = null;
		// With no open items nothing is cleared and the current fallback tab is returned.
		if(getOpenItemCount() == 0) {
			return m_prevNavTabSelectedId;
		}

		synchronized(m_openItemsTabbar) {
			// clear the open item tabbar and the history map	
			m_openItemsTabbar.setMutable(true);
			m_openItemsTabbar.clearTabs();
			// History is non-null here because a non-zero count means onOpenItem has already run.
			m_openItemHistory.removeAll();
			enableOpenItemsTab(false);
			selectTab(m_prevNavTabSelectedId);
			prevTab = m_prevNavTabSelectedId;
		}
		return prevTab;
	}

	public String onCloseItem(Control comp, ArgumentList args) {
		String componentId = null;
		String objectId = null;
		String pathId = null;
		int delimiterIndex = -1;
		OpenItemClosableTab selectedTab = null;
		OpenItemClosableTab closedTab = null;
		String prevTab = null;
		synchronized (m_openItemsTabbar) {
			// Either the closed tab control is passed directly, or it is looked up from
			// componentKey.
			if(comp != null && comp instanceof OpenItemClosableTab) {
				//closing open item tab
				closedTab = (OpenItemClosableTab)comp;
				componentId = closedTab.getComponentId();
				objectId = closedTab.getAssociatedObjectId();
			} else {
				pathId = args.get("componentKey");
				// Splits at the first underscore, e.g. "viewer_abc" gives component "viewer" and
				// object "abc"; a form id containing "_" would split at the wrong point.
				delimiterIndex = pathId.indexOf("_");
				componentId = pathId.substring(0, delimiterIndex);
				objectId = pathId.substring(delimiterIndex+1, pathId.length());				
				closedTab = m_openItemsTabbar.getTabFromObjectId(objectId); 
			}

			m_openItemsTabbar.setMutable(true);
			m_openItemsTabbar.removeTab(closedTab);
			m_openItemHistory.removeVisitedItem(closedTab.getName());

			// A non-empty overrideLastTab returns to that navigation tab and hides the open items
			// even if others remain open.
			String overrideTab = args.get("overrideLastTab");
			if (overrideTab != null && overrideTab.length() > 0) {
				m_prevNavTabSelectedId = overrideTab;				
				enableOpenItemsTab(false);	
				selectTab(m_prevNavTabSelectedId);												
				prevTab = m_prevNavTabSelectedId;
			} else if (m_openItemsTabbar.getTabCount() > 0) {
				//Select the previously visited tab
				selectOpenItemTab(m_openItemHistory.getLastVisitedTabName());
				selectedTab = getSelectedOpenItemTab();
				prevTab = selectedTab.getComponentId() + "_" + selectedTab.getAssociatedObjectId();  
				enableOpenItemsTab(true);
			} else {
				enableOpenItemsTab(false);						
				//Select the last navc tab selected								
				selectTab(m_prevNavTabSelectedId);
				prevTab = m_prevNavTabSelectedId;
			}
			// Consumed by the next onOpenItemActivityRender.
			m_bOpenItemRemoved = true;
		}

		return prevTab;

	}


	

	/**
	 * Returns the last navigation tab, never the open-items tab.
	 */
	public String getCurrentTabId() {
		return m_prevNavTabSelectedId;
	}

	public void onHandleTaskAction(Control comp, ArgumentList args) {
	}

	
	public String getLastOpenItemTabKey() throws ComponentKeyNotFoundException {
		return m_openItemHistory.getLastVisitedComponentKey();
	}

	/**
	 * Same "formId_objectId" parsing as onCloseItem; the object must have an open tab, or the
	 * lookup result is null.
	 */
	public String getLastOpenItemTabKey(String componentKey) {
		int delimiterIdx = componentKey.indexOf("_");
		String objectId = componentKey.substring(delimiterIdx + 1, componentKey.length());
		return m_openItemsTabbar.getTabFromObjectId(objectId).getName();
	}

	// java implemented onclick for the link
	public void onSelectOneBoxSearchTab(Control component, ArgumentList args) {
		String appName = (String) SessionState.getAttribute("app");
		String selectedRole = (String) SessionState.getAttribute("selectedrole");
		String tabName = null;
		ITaskSpaceConfigService taskSvc = TaskSpaceConfigService.getInstance(appName);
		try {
			tabName = taskSvc.getGlobalSearchConfig(getContext(), selectedRole).getTab();
		} catch (ConfigServiceException cfgEx) {
			WebComponentErrorService.getService().setNonFatalError(this, MSG_SEARCH_TAB_NOT_FOUND, null);
			return;
		}
		//Only switch tabs if the search tab is not already selected
		ClosableTab currentTab = (ClosableTab)m_tabs.getSelectedTab();
		String currentTabId = currentTab.getId();

		if (!tabName.equals(currentTabId)) {
			m_tabs.setValue(tabName);
		}
	}

	public String getSelectedTabName() {
		return m_prevNavTabSelectedId;
	}

	/**
	 * Because && binds tighter than ||, the first branch runs when a click left history non-empty
	 * or a removal left items open; both flags are then cleared.
	 */
	public void onOpenItemActivityRender(Control component, ArgumentList args) {
		if(m_bOpenItemClicked && m_openItemHistory.size() > 0 
				|| m_bOpenItemRemoved && getOpenItemCount() > 0) {			
			selectTab(m_openItemsTab.getName());
			// select open item sub tab
			selectOpenItemTab(m_openItemHistory.getLastVisitedTabName());					
			m_bOpenItemRemoved = false;			
			m_bOpenItemClicked = false;			
		} else if(m_openItemTabSelected) {
			selectTab(m_openItemsTab.getName());
		} else {
			selectTab(m_prevNavTabSelectedId);
		}

		//Check to see if the open item is being closed
		if(args.get("closeItem")!=null && 
				args.get("closeItem").equals("true")){ 
			TaskSpaceUtil.getTaskSpaceContentComponent(getPageContext().getSession()).onRemoveItem(this);		
		}
	}

	public int getOpenItemCount() {
		return m_openItemsTabbar.getTabCount();
	}


	public void onRender() {

		//check to see if the selected role has changed
		//store in session object

		String roleId = null; 

		// The dropdown's role is written to session only if it differs from the stored role,
		// ignoring case; the stored role must be non-null when the dropdown has a value.
		DropDownList list = (DropDownList) getControl(CONTROL_DROP_ROLES, DropDownList.class);
		if(list != null) {
			roleId = list.getValue();
		}
		if(roleId != null) {
			String sessionRole = (String) SessionState.getAttribute("selectedrole");

			if(roleId != null && !sessionRole.equalsIgnoreCase(roleId)) {
				SessionState.setAttribute("selectedrole", roleId);
			}
		}
		super.onRender();

	}	
	
	/**
	 * Only the three workflow item types dm_task, dm_queued and dm_notification count as
	 * task-related.
	 */
	private boolean isTaskRelatedObject(String type) {
		if (type.equals("dm_task")
				|| type.equals("dm_queued")
				|| type.equals("dm_notification")) {
			return true;
		}

		return false;
	}
}
