/*
 * Sets up a role form in one of two modes chosen by the "isNew" argument. New-role mode shows the
 * name panel and lets the description be edited. Existing-role mode fills a drop-down with
 * repository groups of class role, skipping any whose name the current application already lists
 * as a role, and shows the chosen group's description read-only. Descriptions are cached by object
 * id during initialization, and both initialization and the selection handler read that cache
 * through setRoleDescription, so the handler depends on initialization having filled it.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.List;

public class RoleInfoComponent extends Component {

	@SuppressWarnings("rawtypes")
	public void onInit(ArgumentList args) {
		try {
			super.onInit(args);
			initControls(args);
		} catch (Exception e) {
			// Any checked failure, including a ConfigServiceException from initControls, is
			// rethrown unchecked with its cause kept.
			throw new WrapperRuntimeException(e.getMessage(), e);
		}

	}

	/**
	 * Initializes the role information component controls.
	 * 
	 * @param args
	 *            the component arguments
	 * @throws ConfigServiceException
	 *             the {@code ConfigServiceException}
	 */
	@SuppressWarnings("rawtypes")
	private void initControls(ArgumentList args) throws ConfigServiceException {
		Panel selectRolePanel = (Panel) getControl(PANEL_SELECT_ROLE,
				Panel.class);
		Panel newRoleNamePanel = (Panel) getControl(PANEL_NEWROLE_NAME,
				Panel.class);
		TextArea roleDescription = (TextArea) getControl(
				CONTROL_ROLE_DESCRIPTION, TextArea.class);
		boolean isNew = true;
		// A missing "isNew" argument keeps new-role mode; any value other than "true"
		// (case-insensitive) turns it off through Boolean.valueOf.
		String value = args.get("isNew");
		if (value != null) {
			isNew = Boolean.valueOf(value);
		}

		if (isNew) {
			selectRolePanel.setVisible(false);
			newRoleNamePanel.setVisible(true);
			roleDescription.setEnabled(true);

		} else {
			selectRolePanel.setVisible(true);
			newRoleNamePanel.setVisible(false);
			roleDescription.setEnabled(false);

			DataDropDownList dp = (DataDropDownList) getControl(
					CONTROL_SELECT_ROLE, DataDropDownList.class);
			// Each added row puts the group name under object_name and its object id under
			// r_object_id, in that order.
			TableResultSet trs = new TableResultSet(new String[] {
					"object_name", "r_object_id" });

			IDfQuery query = new DfQuery();
			query.setDQL(GROUP_QUERY);
			IDfCollection col = null;
			try {
				col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
				while (col.next()) {
					String id = col.getString("r_object_id");
					String name = col.getString("name");
					String desc = col.getString("description");
					String app = (String) SessionState
							.getAttribute("app");
					
					// The application's role list is fetched again for every group row read.
					List<RoleInfo> rinfos = TaskSpaceUtil.getApplicationManager(app, getCurrentDocbase()).getRoles();
													

					// Groups already defined as application roles are left out; for example, with
					// groups A and B and an application role B, only A is listed.
					if (!containsRole(rinfos, name)) {
						trs.add(new String[] { name, id });
						m_roleDescMap.put(id, desc);
						// The first group kept becomes the initial selection; if none is kept it
						// stays null and the description is set to whatever the cache holds for
						// null.
						if (m_selctedRole == null) {
							m_selctedRole = id;
						}
					}
				}
				dp.getDataProvider().setScrollableResultSet(trs);
				setRoleDescription();
			} catch (DfException dfe) {
				// Query failures surface with a localized message, and the DfException is kept as
				// the cause.
				throw new WrapperRuntimeException(
						getString("MSG_XFORM_QUERY_FAILED"), dfe);
			} finally {
				// Closing happens in finally so the collection is released on both success and
				// failure; close errors are only logged so they don't replace the original
				// exception.
				if (col != null) {
					try {
						col.close();
					} catch (Exception ignorable) {
						Trace.error("Error closing collection",
								ignorable);
					}
				}
			}

		}

	}

	private boolean containsRole(List<RoleInfo> rinfos, String name) {
		for (RoleInfo rinfo : rinfos) {
			// Exact, case-sensitive match on the role name.
			if (rinfo.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Event handler called when a role is selected from the role drop-down list.
	 * 
	 * @param control
	 *            {@code Control} object that triggered the event
	 * @param args
	 *            {@code ArgumentList} object containing arguments
	 */
	public void onSelectRole(Control control, ArgumentList args) {
		DataDropDownList dp = (DataDropDownList) getControl(
				CONTROL_SELECT_ROLE, DataDropDownList.class);
		m_selctedRole = dp.getValue();
		setRoleDescription();
	}

	/**
	 * Sets the role description for the selected role.
	 */
	private void setRoleDescription() {
		// Reads the description cached in initControls for the currently selected object id.
		String roleDesc = m_roleDescMap.get(m_selctedRole);
		TextArea desc = (TextArea) getControl(CONTROL_ROLE_DESCRIPTION,
				TextArea.class);
		desc.setValue(roleDesc);
	}

	private String m_selctedRole = null;
	/**
	 * Maps group object id to description, filled only in existing-role mode.
	 */
	private HashMap<String, String> m_roleDescMap = new HashMap<String, String>();
	public static final String PANEL_NEWROLE_NAME = "newrolename";
	public static final String PANEL_SELECT_ROLE = "selectrole";
	public static final String CONTROL_SELECT_ROLE = "selectroledropdown";
	public static final String CONTROL_ROLE_DESCRIPTION = "roleDescription";
	/**
	 * group_name is aliased as name, which is the column read in the result loop.
	 */
	public static final String GROUP_QUERY = "select r_object_id, group_name as name,'dm_group' as r_object_type,description,'y' as navigatable,'' as notnavigatable FROM dm_group WHERE group_class = 'role'";
}
