/*
 * Lists the object types of an application in a datagrid and removes the types the user selects.
 * onInit ticks the showinherited checkbox, runs the superclass setup and sets the prompt
 * preference key. setUpGrid gets types from getType, which reads them through the archive
 * mechanism for the current session and application. getType narrows the list with
 * getCurrentAppConfigData when the checkbox is unticked. Each type becomes a row of name, origin
 * label, defining application and object ID, and removeItems removes types by their objectId
 * arguments.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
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

/**
 * 
 * <p>
 * List view of the object types of a TaskSpace application
 * </p>
 * 
 */
public class TaskSpaceTypeList extends TaskSpaceListViewComponent {

	public static final String SHOWPROMPT_PREF_VALUE = "confirmremoveroles.showprompt";

	private static final String MSG_DELETE_FAILED = "MSG_DELETE_FAILED";
	
	/**
	 * Message keys for the origin label of each row.
	 */
	private final static String MSG_EXCLUDED_TYPE = "MSG_EXCLUDED_ROLE";
	private static final String MSG_ADDED_TYPE = "MSG_ADDED_ROLE";
	private static final String MSG_INHERITED_TYPE = "MSG_INHERITED_ROLE";
 
	public void onInit(ArgumentList args) {
		Checkbox showInheritedBox = (Checkbox) getControl("showinherited",
				Checkbox.class);
		// Ticked before the superclass init, so by default getType returns all types, inherited
		// ones included.
		showInheritedBox.setValue(true);
		super.onInit(args);

		m_showPromptPreference = SHOWPROMPT_PREF_VALUE;
	}

	/**
	 * method for populating the data grid
	 */
	protected void setUpGrid() throws ConfigServiceException {
		String[] columnNames = null;
		Datagrid grid = (Datagrid) getControl("datagrid", Datagrid.class);
		Vector headerVector = new Vector();
		List types = getType();
		for (Iterator i = types.iterator(); i.hasNext();) {
			String inheritedType = getString(MSG_ADDED_TYPE);
			
			final TypeInfo type = (TypeInfo) i.next();
			final Vector tempRow = new Vector();
			
			tempRow.add(type.getName()); // object name,
			// Unlike the role and tab lists, no type column is added; the excluded flag only
			// changes the origin label of an inherited type.
			if (type.isInherited()) {
				if(type.isExcluded()){
					inheritedType = getString(MSG_EXCLUDED_TYPE);
				}else{
					inheritedType = getString(MSG_INHERITED_TYPE);
				}
			}
			tempRow.add(inheritedType); // add origin
			tempRow.add(type.getProperties().m_definingApp); // add defining app
			tempRow.add(type.getObjectId()); // add object id

			headerVector.add(tempRow);
		}

		// With 3 visible columns the names array holds 4 entries, and r_object_id is at index 3.
		String[] viscols = (String[]) m_visibleColumns.toArray(new String[0]);
		columnNames = new String[viscols.length + 1];
		System.arraycopy(viscols, 0, columnNames, 0, viscols.length);
		columnNames[viscols.length] = "r_object_id";
		TableResultSet resultSet = new TableResultSet(headerVector, columnNames);

		DataProvider prov = grid.getDataProvider();
		// An existing data handler gets the current sort applied again before the refresh;
		// otherwise the result set is set directly.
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
	 * Method to remove object
	 * 
	 * @param a_args
	 */
	protected void removeItems(ArgumentList a_args) {
		try {
			TaskSpaceUtil.getApplicationManager(
					m_appName, getCurrentDocbase()).removeTypes(a_args.getValues("objectId"));
		} catch (ConfigServiceException e) {
			Trace.error("Failed to delete type.", e);
			// A failure is logged and reported as a non-fatal MSG_DELETE_FAILED error without
			// being rethrown.
			WebComponentErrorService.getService().setNonFatalError(this, MSG_DELETE_FAILED,
					null, e);
		}
	}

	/**
	 * Returns all object types, or only those of the current application
	 * when inherited types are hidden.
	 */
	private List<TypeInfo> getType() throws ConfigServiceException {
		List localTypes = null;
		// The same session is used both to pick the archive mechanism and to query the object
		// types for this application.
		List allTypes = ArchiveFactory.getArchiveMechanism(getDfSession()).getObjectTypesEx(getDfSession(), getAppName());

		Checkbox showInheritedBox = (Checkbox) getControl("showinherited",
				Checkbox.class);
		// Ticked returns the full list as fetched; unticked passes it through
		// getCurrentAppConfigData.
		if (showInheritedBox.getValue()) {
			localTypes = allTypes;
		} else {
			localTypes = getCurrentAppConfigData(allTypes);
		}

		return localTypes;
	}
}
