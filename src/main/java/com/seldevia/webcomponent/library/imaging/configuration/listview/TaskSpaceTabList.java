/*
 * Lists an application's tabs in a datagrid, lets the user open one for editing and deletes the
 * selected tabs. onInit ticks the showinherited checkbox, runs the superclass setup, copies the
 * session's app attribute into the context as appname and sets the prompt preference key.
 * setUpGrid takes tabs from getTabs, which filters on that checkbox. It builds one row per tab
 * with an origin label and a type label resolved by getTabNlsString. onSelectTab opens the
 * tabconfig component nested in this one, and removeItems deletes tabs by their objectId
 * arguments.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TaskSpaceTabList extends TaskSpaceListViewComponent {
	public static final String FILTER_CONTROL = "_filter";
	/**
	 * Filter value used when the filter drop-down is empty or unparsable.
	 */
	private final int TYPE_ALL_TABS = 0;
	private final String STR_TYPE_ALL_TABS = "all_Tabs";
	private static final String MSG_DELETE_FAILED = "MSG_DELETE_FAILED";
	private final static String MSG_EXCLUDED_TAB = "MSG_EXCLUDED_TAB";
	private static final String MSG_ADDED_TAB = "MSG_ADDED_TAB";
	private static final String MSG_INHERITED_TAB = "MSG_INHERITED_TAB";

	public static final String SHOWPROMPT_PREF_VALUE = "confirmdeletetabs.showprompt";

	/**
	 * Tab-type values for the last cell of each row, chosen by the tab's inherited and excluded
	 * flags.
	 */
	private static final String TASKSPACE_INHERITEDTAB = "dmc_taskspace_inheritedtab";
	private static final String TASKSPACE_INHERITEDTAB_EXCLUDED = "dmc_taskspace_inheritedtab_excluded";
	private static final String TASKSPACE_TAB = "dmc_taskspace_tab";

	/**
	 * Extra trailing column name appended after the visible columns in setUpGrid.
	 */
	private static final String TAB_ORIGIN = "tab_origin";
	
	/**
	 * @param args
	 */
	public void onInit(ArgumentList args) {
		Checkbox showInheritedBox = (Checkbox) getControl("showinherited",
				Checkbox.class);
		showInheritedBox.setValue(true);
		// The checkbox is ticked before the superclass init, so by default getTabs returns every
		// tab, inherited ones included.
		super.onInit(args);

		// Pass the application name from the session on to the context.
		String fromAppName = (String) SessionState.getAttribute("app");
		// The context gets whatever the session holds under app, which is null if the attribute
		// was never set.
		getContext().set("appname", fromAppName);

		m_showPromptPreference = SHOWPROMPT_PREF_VALUE;


	}

	/**
	 * method for populating the data grid
	 * 
	 * 
	 */
	protected void setUpGrid() throws ConfigServiceException {
		String[] columnNames = null;
		Datagrid grid = (Datagrid) getControl("datagrid", Datagrid.class);
		Vector headerVector = new Vector();
		List tabs = getTabs();
		for (Iterator i = tabs.iterator(); i.hasNext();) {

			String tab_type = TASKSPACE_TAB;
			String inheritedTab = getString(MSG_ADDED_TAB);

			final TaskSpaceTab tab = (TaskSpaceTab) i.next();
			final Vector tempRow = new Vector();

			tab.getName();
			// The tab name fills both of the first two cells of the row.
			tempRow.add(tab.getName());
			tempRow.add(tab.getName()); // object name,
			// Inherited and excluded gives dmc_taskspace_inheritedtab_excluded, and inherited
			// alone gives dmc_taskspace_inheritedtab. A tab that is not inherited stays
			// dmc_taskspace_tab whatever its excluded flag.
			if (tab.isInherited()) {
				if(tab.isExcluded()){
					tab_type = TASKSPACE_INHERITEDTAB_EXCLUDED ;
					inheritedTab = getString(MSG_EXCLUDED_TAB);
				}else{
					tab_type = TASKSPACE_INHERITEDTAB;
					inheritedTab = getString(MSG_INHERITED_TAB);
				}
			}
			tempRow.add(inheritedTab); // add origin
			tempRow.add(tab.getProperties().m_definingApp); // add defining app
			// The type cell shows the localized label of the tab's type, or the raw type key when
			// no label is found.
			tempRow.add(getTabNlsString(tab.getType()));
			tempRow.add(tab_type);

			headerVector.add(tempRow);
		}

		// With 5 visible columns, the names array has 6 slots and tab_origin sits at index 5.
		String[] viscols = (String[]) m_visibleColumns.toArray(new String[0]);
		columnNames = new String[viscols.length + 1];
		System.arraycopy(viscols, 0, columnNames, 0, viscols.length);
		columnNames[viscols.length] = TAB_ORIGIN;

		TableResultSet resultSet = new TableResultSet(headerVector, columnNames);

		DataProvider prov = grid.getDataProvider();
		// If a data handler exists, the current sort is applied again before the refresh;
		// otherwise the new result set is installed directly.
		if (prov.getDataHandler() != null) {

			if (prov.getSortColumnName() != null)
				prov.sort(prov.getSortColumnName(), prov.getSortDirection(),
						prov.getSortMode());

			prov.refresh(resultSet);

		} else
			prov.setScrollableResultSet(resultSet);

		prov.setScrollableResultSet(resultSet);

	}

	/**
	 * Returns the currently active filter for the tab list.
	 * 
	 * @return
	 */
	private int getFilter() {
		// Parses the drop-down value as an int: "3" gives 3, while null, "" or "abc" all give 0.
		int filter = TYPE_ALL_TABS;
		DropDownList list = (DropDownList) getControl(FILTER_CONTROL,
				DropDownList.class);
		String val = list.getValue();
		if (val != null && val.length() > 0) {
			try {
				filter = Integer.parseInt(val);
			} catch (NumberFormatException ne) {
				filter = TYPE_ALL_TABS;
			}
		}
		return filter;
	}

	private List<TaskSpaceTab> getTabs() throws ConfigServiceException {
		List localTaskSpaceTabs = null;
		List allTabs = null;
		allTabs = TaskSpaceUtil.getApplicationManager(
				m_appName, getCurrentDocbase()).getTabs();
		Checkbox showInheritedBox = (Checkbox) getControl("showinherited",
				Checkbox.class);
		// Ticked returns the manager's full list as is; unticked passes it through
		// getCurrentAppConfigData.
		if (showInheritedBox.getValue()) {
			localTaskSpaceTabs = allTabs;
		} else {
			localTaskSpaceTabs = getCurrentAppConfigData(allTabs);
		}
		return localTaskSpaceTabs;
	}

	/**
	 * sets up the invocation for tabconfig
	 * 
	 * @param a_control
	 * @param a_args
	 */
	public void onSelectTab(Control a_control, ArgumentList a_args) {
		// Opens the tabconfig component nested in this one, inside its container edittabcontainer
		// (the buttons; the tab's name, action tsedittab, opens the same), passing the incoming
		// arguments and the current context.
		a_args.replace("component", "tabconfig");
		setComponentNested("edittabcontainer", a_args, getContext(), this);
	}

	/**
	 * Method for deleting the selected tabs
	 * 
	 * @param a_args
	 */
	protected void removeItems(ArgumentList a_args) {
		try {
			TaskSpaceUtil.getApplicationManager(
					m_appName, getCurrentDocbase()).deleteTab(a_args.getValues("objectId"));
		} catch (ConfigServiceException e) {
			Trace.error("Failed to delete tab.", e);
			// On failure the exception's message is logged and added to the page message under
			// MSG_DELETE_FAILED; nothing is rethrown.
			MessageService.addMessage(this, MSG_DELETE_FAILED,
					new String[] { e.getMessage() });
		}
	}
	
	/**
	 * Finds the tab type whose name equals typeKey and returns its label from the application NLS
	 * bundle, falling back to typeKey itself.
	 */
	private String getTabNlsString(String typeKey) {
		String strLabel = null;
		// The application name comes from the session attribute app, not from m_appName, and is
		// used for both the NLS resources and the manager lookup.
		String appName = (String) SessionState.getAttribute("app");
		TaskSpaceConfigureableNlsResources taskSpaceNlsResources = TaskSpaceConfigureableNlsResources
				.getInstance(TaskSpaceUtil.getLocaleString(), appName,
						getCurrentDocbase());

		try {
			Iterator iter = TaskSpaceUtil.getApplicationManager(appName,
					getCurrentDocbase()).getTabTypes().iterator();
			while (iter.hasNext()) {
				TabType type = (TabType) iter.next();
				// The first type with an exactly equal name wins; the break stops the search
				// there.
				if (type.getName().equals(typeKey)) {
					strLabel = taskSpaceNlsResources.getProperty(type.getLabel(),
							true, EnumNlsBundleCategory.APP_BUNDLE);
					break;
				}
			}
		} catch (ConfigServiceException ce) {
			// If the tab types cannot be read, the raw key is shown instead.
			strLabel = typeKey;
		}
		// Also covers no matching type and a label lookup that returned null; for example, key x
		// with no type named x yields x.
		if(strLabel == null){
			strLabel = typeKey;
		}
		return strLabel;
	}
	
}
