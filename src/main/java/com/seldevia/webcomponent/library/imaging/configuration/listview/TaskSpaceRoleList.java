/*
 * Lists an application's roles in a datagrid and deletes the roles the user selects. onInit ticks
 * the showinherited checkbox, runs the superclass setup and then stores this list's prompt
 * preference key. setUpGrid gets roles from getRole, which reads that checkbox and, when it is
 * unticked, narrows the list through getCurrentAppConfigData. It then builds one row per role with
 * an origin label and a role type, and hands the table to the grid's data provider. removeItems
 * removes roles by their objectId arguments and then clears the application roles cache.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TaskSpaceRoleList extends TaskSpaceListViewComponent {
	private static final String MSG_DELETE_FAILED = "MSG_DELETE_FAILED";

	/**
	 * Constants
	 */
	public static final String SHOWPROMPT_PREF_VALUE = "confirmremoveroles.showprompt";
	

	/**
	 * Message keys and role-type values for the origin column and the role_type column; the three
	 * origin keys are resolved through getString for each row.
	 */
	private static final String MSG_EXCLUSION_FAILED = "MSG_EXCLUSION_FAILED";
	private static final String MSG_INCLUSION_FAILED = "MSG_INCLUSION_FAILED";
	private static final String TASKSPACE_INHERITEDROLE_EXCLUDED = "dmc_taskspace_inheritedrole_excluded";
	private static final String TASKSPACE_INHERITEDROLE = "dmc_taskspace_inheritedrole";
	private static final String TASKSPACE_ROLE = "dmc_taskspace_role";
	private final static String MSG_EXCLUDED_ROLE = "MSG_EXCLUDED_ROLE";
	private static final String MSG_ADDED_ROLE = "MSG_ADDED_ROLE";
	private static final String MSG_INHERITED_ROLE = "MSG_INHERITED_ROLE";


	public void onInit(ArgumentList args) {
		Checkbox showInheritedBox = (Checkbox) getControl("showinherited",
				Checkbox.class);
		// The box is ticked before the superclass init runs, so by default getRole returns the
		// full role list, inherited roles included.
		showInheritedBox.setValue(true);
		super.onInit(args);

		// Stores this list's key in the inherited prompt preference field, replacing whatever
		// value the superclass init left there.
		m_showPromptPreference = SHOWPROMPT_PREF_VALUE;
	}

	/**
	 * Method for populating the data grid
	 * 
	 */
	protected void setUpGrid() throws ConfigServiceException {
		String[] columnNames = null;
		Datagrid grid = (Datagrid) getControl("datagrid", Datagrid.class);
		Vector headerVector = new Vector();
		List roles = getRole();
		for (Iterator i = roles.iterator(); i.hasNext();) {
			// Defaults for a role that is not inherited; the two branches below override them only
			// for inherited roles.
			String role_type = TASKSPACE_ROLE;
			String inheritedRole = getString(MSG_ADDED_ROLE);
			
			final RoleInfo roleInfo = (RoleInfo) i.next();
			final Vector tempRow = new Vector();
			
			// Every row starts with the constant type name dm_role, then the role's name.
			tempRow.add("dm_role"); // add type,
			tempRow.add(roleInfo.getName()); // object name,
			// Inherited and excluded gives dmc_taskspace_inheritedrole_excluded with the excluded
			// label. Inherited alone gives dmc_taskspace_inheritedrole. A role that is not
			// inherited keeps dmc_taskspace_role even if its excluded flag is set.
			if (roleInfo.isInherited()) {
				if(roleInfo.isExcluded()){
					role_type = TASKSPACE_INHERITEDROLE_EXCLUDED;
					inheritedRole = getString(MSG_EXCLUDED_ROLE);
				}else{
					role_type = TASKSPACE_INHERITEDROLE;
					inheritedRole = getString(MSG_INHERITED_ROLE);
				}
			}
			tempRow.add(inheritedRole); // add origin
			tempRow.add(roleInfo.getProperties().m_definingApp); // add defining app
			tempRow.add(roleInfo.getObjectId()); // add object id
			tempRow.add(role_type); //add role type


			headerVector.add(tempRow);
		}

		// Column names are the visible columns plus two trailing names; with 4 visible columns the
		// array has 6 slots, with r_object_id at index 4 and role_type at index 5.
		String[] viscols = (String[]) m_visibleColumns.toArray(new String[0]);
		columnNames = new String[viscols.length + 2];
		System.arraycopy(viscols, 0, columnNames, 0, viscols.length);
		columnNames[viscols.length] = "r_object_id";
		columnNames[viscols.length + 1] = "role_type";
		
		TableResultSet resultSet = new TableResultSet(headerVector, columnNames);

		DataProvider prov = grid.getDataProvider();
		// With a data handler present, the provider's current sort is applied again before
		// refreshing with the new rows; otherwise the result set is installed directly.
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
	 * Removes the selected roles and clears the application roles cache.
	 * 
	 * @param a_args
	 */
	protected void removeItems(ArgumentList a_args) {
		try {
			// Every value of the objectId argument goes to the application manager in one
			// removeRoles call.
			TaskSpaceUtil.getApplicationManager(
					m_appName, getCurrentDocbase()).removeRoles(a_args.getValues("objectId"));
			// The roles cache is cleared only when removeRoles returns without throwing.
			TaskSpaceConfigService.getInstance(m_appName)
					.clearApplicationRolesCache();
		} catch (ConfigServiceException e) {
			// A failure is logged and shown as a non-fatal MSG_DELETE_FAILED error; the exception
			// is not rethrown.
			Trace.error("Failed to delete role.", e);
			WebComponentErrorService.getService().setNonFatalError(this, MSG_DELETE_FAILED,
					null, e);
		}
	}

	/**
	 * Returns all roles, or only those of the current application when
	 * inherited roles are hidden.
	 */
	private List<RoleInfo> getRole() throws ConfigServiceException {
		List localRoles = null;
		List roles = TaskSpaceUtil.getApplicationManager(
				m_appName, getCurrentDocbase()).getRoles();

		Checkbox showInheritedBox = (Checkbox) getControl("showinherited",
				Checkbox.class);
		// Ticked returns the manager's list object unchanged; unticked returns whatever
		// getCurrentAppConfigData derives from it.
		if (showInheritedBox.getValue()) {
			localRoles = roles;
		} else {

			localRoles = getCurrentAppConfigData(roles);	
		}

		return localRoles;
	}
	

}
