package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.control.ListView;
import com.seldevia.imaging.processmanager.control.ListViewCell;
import com.seldevia.imaging.processmanager.control.ListViewRow;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Edits which action menu is assigned to a role for each scope type. The list view holds one row
 * per scope, with the scope in cell 0 and the menu in cell 1, and the row id equal to the scope.
 */
public class RoleMenuConfigComponent extends Component {

	protected List<String> m_visibleColumns = null;
	protected Map<String, List<String>> m_availableMenuMap = new HashMap<String, List<String>>();
	protected List<String> m_availableTypes = new ArrayList<String>();

	protected List<TaskSpaceActionMenu> m_assignedMenus;
	protected String m_roleName;

	public void onInit(ArgumentList args) {
		super.onInit(args);
		m_visibleColumns = getVisibleColumns();
		initControls();
	}

	/**
	 * Initializes the menu associated with the corresponding role.
	 */
	protected void initControls() {
		try {

			Button rmBtn = (Button) getControl(CTRL_REMOVE_MENU_BTN,
					Button.class);
			rmBtn.setEnabled(false);
			// The role name and application come from init args and session state, and must be set
			// before the manager lookup and the loads below.
			m_roleName = getInitArgs().get("rolename");
			m_appName = (String) SessionState.getAttribute("app");
			m_appMgr = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
			// Must run before loadDropDowControlsData, which reads the scope list and
			// scope-to-menu map filled here.
			loadAvailableConfiguredMenus();
			
			loadDropDowControlsData();
			loadConfiguredMenusForRole();
		
			ListView list = (ListView) getControl(CTRL_LIST_VIEW,
					ListView.class);
			if (list != null) {
				list.setColumns(getColumnLabels(m_visibleColumns));
				list.setRows(getListData());
			}

		} catch (ConfigServiceException e) {
			// Configuration errors are shown in the error label instead of aborting init, so the
			// page can render partly loaded.
			logError(e.getMessage());
		}
	}

	/**
	 * Loads the menus configured with the corresponding role to the m_assignedMenus.
	 * @throws ConfigServiceException the config service exception
	 */
	protected void loadConfiguredMenusForRole() throws ConfigServiceException {
		
		m_assignedMenus = m_appMgr.getAssignedMenusforRole(m_roleName);
		
	}

	/**
	 * Loads the scope and menu drop-down lists with the configured scopes and menus.
	 */
	protected void loadDropDowControlsData() {
		if (m_availableTypes != null && !m_availableTypes.isEmpty()) {
			loadDropDownControlOptions(CTRL_SCOPE_LIST, m_availableTypes);
			// The first scope found becomes the default, so the menu list starts with that scope's
			// menus.
			String scope = m_availableTypes.get(0);
			loadDropDownControlOptions(CTRL_MENU_LIST,
					m_availableMenuMap.get(scope));
		}
	}

	/**
	 * Loads the available menus of the application, grouped by scope type.
	 * @throws ConfigServiceException the config service exception
	 */
	protected void loadAvailableConfiguredMenus() throws ConfigServiceException {
		
			List<TaskSpaceActionMenu> menus = m_appMgr.getMenus();
			
			String scopeType = null;
			String menuName = null;
			TaskSpaceActionMenu menu = null;
			List<String> values = null;
			for (TaskSpaceActionMenu menu_ : menus) {
				menu = menu_;
				boolean isGeneric = menu.getActionScope().isGeneric();
				 menuName = menu.getName();

				// Non-generic menus are grouped by the "type" entry of their scope pairs; generic
				// menus all share the key "generic".
				if (!isGeneric) {
					scopeType = menu.getActionScope().getScopeNameValuePairs()
							.get("type");
				} else {
					scopeType = "generic";
				}
				// Scopes keep first-seen order without duplicates; menu names are not deduplicated
				// within a scope.
				if (!m_availableTypes.contains(scopeType)) {
					m_availableTypes.add(scopeType);
				}

				if (m_availableMenuMap.containsKey(scopeType)) {
					values = m_availableMenuMap.get(scopeType);
					values.add(menuName);
				} else {
					List<String> menuNameList = new ArrayList<String>();
					menuNameList.add(menuName);
					m_availableMenuMap.put(scopeType, menuNameList);
				}
			}

	}

	/**
	 * Triggers when user assigns a menu to a corresponding scope type.
	 * @param ctrl
	 *            the control that triggers this event
	 * @param args
	 *            the argument list from custom component
	 */
	public void onAssignMenu(Control ctrl, ArgumentList args) {

		String scopeType = args.get("scopeType");

		if (scopeType == null || scopeType.length() == 0) {
			logError(getString("MSG_ERR_INVALID_SCOPE"));
		} else {
			String menuId = args.get("menuId");
			if (menuId == null || menuId.length() == 0) {
				logError(getString("MSG_ERR_INVALID_MENU"));
			} else {
				ListView list = (ListView) getControl(CTRL_LIST_VIEW,
						ListView.class);
				if (list != null) {
					ListViewCell cell = null;
					boolean found = false;

					List<ListViewRow> rows = list.getRows();
					ListViewRow r = null;

					for (ListViewRow row : rows) {
						r = row;

						// Assigning to a scope that already has a row replaces its menu, so each
						// scope holds at most one menu.
						if (((ListViewCell) r.getCells().get(0)).getValue().equals(scopeType)) {
							((ListViewCell) r.getCells().get(1)).setValue(menuId);
							found = true;
							break;
						}
					}

					if (!found) {
						r = new ListViewRow();

						// The row id is the scope type, which onUnassignMenu matches against the
						// "rowId" argument.
						r.setId(scopeType);
						
						r.setSelected(false);
					
						cell = new ListViewCell();
						cell.setValue(scopeType);

						r.addCell(cell);

						cell = new ListViewCell();
						cell.setValue(menuId);
						r.addCell(cell);

						rows.add(r);

					}

					return;
				}
			
			}
		}

	}

	/**
	 * Event triggered when the unassign is triggered from configuration UI.
	 * @param ctrl the control that triggers this event
	 * @param args the argument list from custom component
	 */
	public void onUnassignMenu(Control ctrl, ArgumentList args) {
		String selectedId = args.get("rowId");
		if (selectedId == null || selectedId.length() == 0) {
			logError(getString("MSG_ERR_NO_ITEM_SELECTED"));
		} else {
			ListView list = (ListView) getControl(CTRL_LIST_VIEW,
					ListView.class);
			if (list != null) {
				boolean found = false;
				// num counts rows before the match, so it is the index removed below.
				int num = 0;

				List<ListViewRow> rows = list.getRows();
				ListViewRow r = null;
				for (ListViewRow row : rows) {
					r = row;
					String id = r.getId();

					if (id.equals(selectedId)) {
						found = true;
						break;
					}

					num++;
				}

				if (found) {
					// Removal happens after the loop ends, which avoids changing the list while
					// iterating over it.
					rows.remove(num);
				}

				return;
			}
		}

	}

	/**
	 * Event triggered when the user presses save.
	 * @param ctrl the control that triggers this event
	 * @param args the argument list from custom component
	 */
	@SuppressWarnings("unused")
	public void onSaveMenuConfig(Control ctrl, ArgumentList args) {
		// The error label is also used to show the success message.
		if (onCommitChanges()) {
			logError(getString("MSG_SAVE_SUCCESSFUL"));
		}
	}

	/**
	 * Overrides superclass method. Saves the menus assigned to the role.
	 * @return true if changes are successfully saved otherwise false
	 */
	public boolean onCommitChanges() {
		boolean saveSuccessful = true;
		String roleName = null;
		List<ActionMenuData> amd = getConfiguredMenuData();
		try {
		 // Reads the role from init args again instead of m_roleName, saving the rows exactly as
		 // they now appear in the list view.
		 roleName = getInitArgs().get("rolename");
			m_appMgr.setAssignedMenus(roleName, amd);
		} catch (ConfigServiceException e) {
			logError(e.getMessage());
			saveSuccessful = false;
		}
		return saveSuccessful;
	}
	
	/**
	 * Retrieves the configured menus for a scope type from the list view.
	 * @return returns a list of configured menus
	 */
	public List<ActionMenuData> getConfiguredMenuData() {
		
		List<ActionMenuData> configMenus = new ArrayList<ActionMenuData>();
		
		String menuId;
		ListView list = (ListView) getControl(CTRL_LIST_VIEW, ListView.class);
		List<ListViewRow> rows = list.getRows();
		ListViewRow row;
		List cells;
		String scopeType = null;
		for (int i = 0; i < rows.size(); i++) {
			row = (ListViewRow) rows.get(i);
			cells = row.getCells();
			// OBJECT_TYPE and MENU_ID match the cell order built in getListData and onAssignMenu.
			scopeType = ((ListViewCell) cells.get(OBJECT_TYPE))
					.getValue();
			menuId = ((ListViewCell) cells.get(MENU_ID))
					.getValue();
			
			ActionMenuData amd = new ActionMenuData(menuId, scopeType);
			configMenus.add(amd);
		}
		return configMenus;
	}

	private List getListData() {
		List data = new ArrayList();
		ListViewRow row;
		ListViewCell cell;
		String scopeType;
		String menuName = null;
		
		if(m_assignedMenus != null && !m_assignedMenus.isEmpty()){
			for(TaskSpaceActionMenu menu : m_assignedMenus){
			
				if(menu.getActionScope().isGeneric()){
					scopeType = "generic";
				}else{
					scopeType =    menu.getActionScope().getScopeNameValuePairs().get("type");
				}
				 menuName = menu.getName();
				
				row = new ListViewRow();
				
				row.setId(scopeType);
				// Rows loaded from saved configuration start selected; rows added by onAssignMenu
				// start unselected.
				row.setSelected(true);
			
				cell = new ListViewCell();
				cell.setValue(scopeType);
				row.addCell(cell);

				cell = new ListViewCell();
				cell.setValue(menuName);
				row.addCell(cell);
				
				data.add(row);
			}
			
		}
		return data;
	}

	/**
	 * Gets the attribute names of the visible table columns.
	 */
	private List<String> getVisibleColumns() {
		// Returns null when there is no "columns" element; only columns whose "visible" flag is
		// true and which have an "attribute" are kept, in config order.
		List<String> visibleCols = null;
		IConfigElement colsElem = lookupElement("columns");
		if (colsElem != null) {

			visibleCols = new ArrayList<String>();
			Iterator colsIter = colsElem.getChildElements("column");
			while (colsIter.hasNext()) {
				IConfigElement colElem = (IConfigElement) colsIter.next();
				IConfigElement flagElem = colElem.getChildElement("visible");
				Boolean flag = flagElem.getValueAsBoolean();
				if (flag != null && flag.booleanValue()) {
					IConfigElement attr = colElem.getChildElement("attribute");
					if (attr != null) {
						String atName = attr.getValue();
						visibleCols.add(atName);
					}
				}
			}
		}
		return visibleCols;
	}

	/**
	 * Gets the column labels for the visible columns.
	 * @param visibleCols
	 *            the list containing the visble columns
	 * @return colLabels the list which contains the column labels
	 */

	private List getColumnLabels(List visibleCols) {
		List colLabels = null;
		IConfigElement colsElem = lookupElement("columns");
		if (colsElem != null) {
			colLabels = new ArrayList();
			// Labels follow visibleCols order; for each attribute the first matching column config
			// wins, and a missing translation falls back to the attribute name.
			for (int i = 0; visibleCols != null && i < visibleCols.size(); i++) {
				String atName = (String) visibleCols.get(i);
				Iterator colsIter = colsElem.getChildElements("column");
				while (colsIter.hasNext()) {
					IConfigElement colElem = (IConfigElement) colsIter.next();
					IConfigElement attr = colElem.getChildElement("attribute");
					if (attr != null && atName.equals(attr.getValue())) {
						IConfigElement labelElem = colElem
								.getChildElement("label");
						IConfigElement nlsidElem = labelElem
								.getChildElement("nlsid");
						String nlsid = nlsidElem.getValue();
						String label = getString(nlsid);
						if (label == null) {
							label = atName;
						}
						colLabels.add(label);
						break;
					}
				}
			}

		}
		return colLabels;
	}

	/**
	 * Loads available configured scope types or generic types in its respective scope type drop-down lists.
	 * @param ddName drop down list name
	 * @param options configured scope options
	 */
	protected void loadDropDownControlOptions(String ddName,
			List<String> options) {
		Option opt = null;
		DropDownList dd = (DropDownList) getControl(ddName, DropDownList.class);
		// The list is made mutable before clearing so its options can be rebuilt on each scope
		// change.
		dd.setMutable(true);
		dd.clearOptions();
		// A scope with no entry in m_availableMenuMap passes null here, which would throw when
		// iterated.
		for (String option : options) {
			opt = new Option();
			opt.setLabel(option);
			opt.setValue(option);
			dd.addOption(opt);
		}

	}

	/**
	 * Event triggered when the user chooses a scope from the scope type drop down list.
	 * @param list drop down list
	 * @param args argument lists
	 */
	@SuppressWarnings("unused")
	public void onSelectScope(DropDownList list, ArgumentList args) {
		String key = list.getValue();

		loadDropDownControlOptions(CTRL_MENU_LIST,
				m_availableMenuMap.get(key));
	}

	public void onRender() {
		Container container = (Container) getContainer();
		// Inside AddRoleContainer the save button is disabled, leaving saving to the container's
		// own commit.
		if (container != null && container instanceof AddRoleContainer) {
			Button save = (Button) getControl(CTRL_SAVE_MENU_SETTINGS_BTN,
					Button.class);
			save.setEnabled(false);
		}

		super.onRender();
	}

	private void logError(String msg) {
		Trace.error(this, msg, null);
		Label lb = (Label) getControl(CTRL_ERROR_MSG_TEXT, Label.class);
		lb.setEnabled(true);
		lb.setLabel(msg);
	}

	public static final String CTRL_SCOPE_LIST = "lstScopeCtrl";
	public static final String CTRL_MENU_LIST = "lstMenuIdCtrl";
	public static final String CTRL_ADD_MENU_BTN = "btnAddMenu";
	public static final String CTRL_REMOVE_MENU_BTN = "btnRemoveMenu";
	public static final String CTRL_SAVE_MENU_SETTINGS_BTN = "btnSaveSettings";
	public static final String CTRL_ERROR_MSG_TEXT = "txtErrMessage";
	public static final String CTRL_LIST_VIEW = "menuListView";

	protected final int OBJECT_TYPE = 0;
	protected final int MENU_ID = 1;

	protected String m_appName;
	protected TaskSpaceApplicationManager m_appMgr;
}
