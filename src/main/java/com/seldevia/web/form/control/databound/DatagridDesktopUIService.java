/*
 * Supplies datagrid desktop UI defaults from application configuration keys prefixed
 * "application.desktopui.datagrid.". Every setting defaults to true when unset, and the selection,
 * header and resize defaults are also gated by the "rich-ui" flag. One shared listener, returned
 * by getDependentControlListener, reacts to control initialization. It registers rows with their
 * enclosing grid and adds CSS selector classes to multiselect checkboxes and check-all actions
 * when the grid's row selection is enabled. Controls with no enclosing Datagrid are ignored, and
 * the per-grid methods only read flags from the grid itself.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.ControlHierarchyHelper;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckAll;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;

public class DatagridDesktopUIService {

	/**
	 * Singleton interface method to retrieve a instance of
	 * <code>DatagridDesktopUIService</code>
	 * 
	 * @return non null instance of <code>DatagridDesktopUIService</code>
	 */
	public static synchronized DatagridDesktopUIService getInstance() {
		// Lazy creation happens under the class lock, so concurrent first calls cannot build two
		// instances.
		if (s_instance == null) {
			s_instance = new DatagridDesktopUIService();
		}
		return s_instance;
	}

	/**
	 * 
	 * @return an instance of {@link IControlListener}
	 */
	IControlListener getDependentControlListener() {
		return s_controlListener;
	}

	/**
	 * 
	 * @return true if row selection has been enabled DEFAULT- true
	 */
	boolean isDefaultSelectableRowsEnabled() {
		// With rich UI off this is false whatever "rowselection" says; with rich UI on and the key
		// unset, it is true.
		return isDefaultRichUIEnabled() && getConfiguredBoolean("rowselection",
				true);
	}

	/**
	 * 
	 * @return true if Fixed header feature has been enabled DEFAULT- true
	 */
	boolean isDefaultFixedHeadersEnabled() {
		return isDefaultRichUIEnabled()
				&& getConfiguredBoolean("fixedheaders", true);
	}

	/**
	 * 
	 * @return true if the column size can be modified DEFAULT- true
	 */
	boolean isDefaultResizableColumnsEnabled() {
		return isDefaultRichUIEnabled()
				&& getConfiguredBoolean("columnresize", true);
	}

	/**
	 * 
	 * @return true if Rich UI feature for datagrid has been enabled DEFAULT-
	 *         true
	 */
	public boolean isDefaultRichUIEnabled() {
		return getConfiguredBoolean("rich-ui", true);
	}

	public boolean isSelectableRowsEnabled(Datagrid grid) {
		return grid.isRowSelectionEnabled();
	}

	public boolean isFixedHeadersEnabled(Datagrid grid) {
		return grid.isFixedHeadersEnabled();
	}

	public boolean isResizableColumnsEnabled(Datagrid grid) {
		return grid.isResizableColumnsEnabled();
	}

	public boolean isRenderingFixedWidthColumn(Datagrid grid) {
		return grid.isRenderingFixedWidthColumn();
	}

	private static class DesktopUIControlListener implements IControlListener {

		@Override
		public void onControlInitialized(Form form, Control control) {
			// Dispatches by control type; any other control is left untouched.
			if (control instanceof ActionMultiselectCheckbox) {
				initializeActionMultiselectCheckbox((ActionMultiselectCheckbox) control);
			} else if (control instanceof ActionMultiselectCheckAll) {
				initializeActionMultiselectCheckAll((ActionMultiselectCheckAll) control);
			} else if (control instanceof DatagridRow) {
				initializeRow((DatagridRow) control);
			}

		}

		private void initializeActionMultiselectCheckAll(
				ActionMultiselectCheckAll checkAll) {
			Datagrid grid = getDatagrid(checkAll);
			if (grid == null)
				return;
			// The check-all gets its class if the grid already enables selection, or if the grid
			// control leaves selection unspecified and the configured default is on; an explicit
			// false on the grid suppresses it.
			boolean enableRowSelection = grid.isRowSelectionEnabled()
					|| (!grid.isRowSelectionSpecfiedOnControl() && DatagridDesktopUIService
							.getInstance()
							.isDefaultSelectableRowsEnabled());
			if (enableRowSelection) {
				addCssClass(checkAll, ALLSITEMSELECTOR_CLASS);
			}
		}

		private void initializeRow(DatagridRow row) {
			Datagrid grid = getDatagrid(row);
			if (grid == null) {
				return;
			}
			// Each row initialized inside a grid is recorded on that grid; rows outside a grid are
			// skipped.
			grid.addRowReference(row);
		}

		private void initializeActionMultiselectCheckbox(
				ActionMultiselectCheckbox checkbox) {
			Datagrid grid = getDatagrid(checkbox);
			if (grid == null)
				return;
			// Only an unspecified grid setting is overwritten with the configured default, so
			// later isRowSelectionEnabled reads, including the next test, see the resolved value.
			if (!grid.isRowSelectionSpecfiedOnControl()) {
				grid.setRowSelectionEnabled(DatagridDesktopUIService
						.getInstance().isDefaultSelectableRowsEnabled());
			}
			if (grid.isRowSelectionEnabled()) {
				addCssClass(checkbox, ITEMSELECTOR_CLASS);
			}
		}

	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DatagridDesktopUIService() {

	}

	/**
	 * Unlike the multiselect checkbox path, this applies no default; only a grid whose selection
	 * is already enabled adds the class.
	 */
	static void initializeCheckbox(Checkbox checkbox) {
		Datagrid grid = getDatagrid(checkbox);
		if (grid != null && grid.isRowSelectionEnabled()) {
			addCssClass(checkbox, ITEMSELECTOR_CLASS);
		}
	}

	static Datagrid getDatagrid(Control control) {
		// Walks up the control hierarchy and returns null when no enclosing Datagrid exists; every
		// caller here checks for null.
		return (Datagrid) ControlHierarchyHelper.findContainerWithClass(
				control, Datagrid.class);
	}

	private static boolean getConfiguredBoolean(String propertyName, boolean def) {
		Boolean b = ConfigService.getConfigLookup().lookupBoolean(
				"application.desktopui.datagrid." + propertyName,
				Context.getApplicationContext());
		// A missing key yields def; for example, an unset "fixedheaders" gives true.
		return b == null ? def : b.booleanValue();
	}

	private static void addCssClass(Control checkAll, String string) {
		// A null class is treated as empty, so null plus "selector" gives " selector", while "btn"
		// gives "btn selector"; repeated calls append duplicates.
		StringBuffer c = new StringBuffer(checkAll.getCssClass() == null ? ""
				: checkAll.getCssClass());
		c.append(" ").append(string);
		checkAll.setCssClass(c.toString());
	}

	/**
	 * One stateless listener instance is shared by all forms.
	 */
	private static final DesktopUIControlListener s_controlListener = new DesktopUIControlListener();
	private static DatagridDesktopUIService s_instance = null;
	private final static String ITEMSELECTOR_CLASS = "selector";
	private final static String ALLSITEMSELECTOR_CLASS = "allItemsSelector";

}
