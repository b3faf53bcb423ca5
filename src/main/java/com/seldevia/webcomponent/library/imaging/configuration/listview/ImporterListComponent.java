/*
 * Shows the session application's importer data objects (type "dmc_ts_importer") in the list view
 * grid, and removes or deletes selected ones through the TaskSpaceApplicationManager. onInit
 * checks the showinherited box and stores the application name and the prompt preference key.
 * setUpGrid reads the importers, drops inherited ones when that box is cleared, and turns each
 * into a row with a localized status. removeItems and deleteItems act on the objectId values
 * posted with the form and report failures as non-fatal errors.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Represents the UI of the importers list view. It displays information of the
 * importers in a tabular format and provides the remove and delete operations.
 */
public class ImporterListComponent extends TaskSpaceListViewComponent

{

	//private string constants for this class

	private static final String MSG_ADDED_OBJECT = "MSG_ADDED_OBJECT";
	private static final String MSG_INHERITED_OBJECT = "MSG_INHERITED_OBJECT";
	private static final String MSG_EXCLUDED_OBJECT = "MSG_EXCLUDED_OBJECT";

	//constant used to track whether the 'dont show this prompt' has been selected
	public static final String SHOWPROMPT_PREF_VALUE = "confirmdeletedashboards.showprompt";

    public static final String MSG_ERROR_DELETE_ITEM = "MSG_ERROR_DELETE_ITEM";
    public static final String MSG_ERROR_REMOVE_ITEM = "MSG_ERROR_REMOVE_ITEM";

	/**
	 * The showinherited box is checked before super.onInit, so the default is in place before the
	 * standard list initialisation runs and inherited importers are listed.
	 */
	public void onInit(ArgumentList args) {

		//set the default values of the inherited checkbox to true
		Checkbox inheritedCheckbox = (Checkbox)getControl("showinherited", Checkbox.class);
		inheritedCheckbox.setValue(true);

		//put the standard list view initializations
		super.onInit(args);

		//set the appName on the context
		String appName = (String)SessionState.getAttribute("app");
		getContext().set("appname", appName);

		// m_showPromptPreference is not declared here and comes from the parent list view; it
		// receives the preference key used for the prompt choice.
		m_showPromptPreference = SHOWPROMPT_PREF_VALUE;

	}

	
	protected void setUpGrid() throws ConfigServiceException
	{
		//getting importers
		List importers = getImporters();
		Object importersValues = null;
		Datagrid grid = (Datagrid)getControl("datagrid", Datagrid.class);
		// Each row holds, in this order: name, status, defining application, object id and the
		// fixed type "dmc_ts_importer".
		Vector<Object> values = new Vector();
		Iterator it = importers.iterator();
		while(it.hasNext()){

			ApplicationComponent importer = (ApplicationComponent)it.next();
			String type = "dmc_ts_importer";
			String name = importer.getName();
			String id = importer.getObjectId();
			String status = getString(MSG_ADDED_OBJECT);
			Vector<Object> vector = new Vector<Object>();
			vector.add(name);

			// An importer that is not inherited always shows MSG_ADDED_OBJECT; an inherited one
			// shows MSG_EXCLUDED_OBJECT when excluded, else MSG_INHERITED_OBJECT.
			if(importer.isInherited()){
				if(importer.isExcluded())
					status = getString(MSG_EXCLUDED_OBJECT);
				else
					status = getString(MSG_INHERITED_OBJECT);

			}
			vector.add(status);
			vector.add(importer.getProperties().m_definingApp);
			vector.add(id);
			vector.add(type);

			values.add(vector);

		}

		// Column names come from the parent's m_visibleColumns and are given to the result set
		// together with the rows built above in their fixed order.
		String[] columnsName = new String[m_visibleColumns.size()];
        m_visibleColumns.toArray(columnsName);
        String[] columnsNameCopy = new String[columnsName.length];
        System.arraycopy(columnsName, 0, columnsNameCopy, 0, columnsName.length);
        // Create TableResultset
        TableResultSet trs = new TableResultSet(values, columnsNameCopy);

        // Get dataprovider
		DataProvider dataProvider = grid.getDataProvider();
        
        // With a data handler present, the current sort column, direction and mode are reapplied
        // and the provider is refreshed; the result set is then set again in both cases.
        if (dataProvider.getDataHandler() != null)
        {
        	if (dataProvider.getSortColumnName()!= null)
        	    dataProvider.sort(dataProvider.getSortColumnName(), dataProvider.getSortDirection(), dataProvider.getSortMode());
            dataProvider.refresh(trs);
        }
        else
        {
        	dataProvider.setScrollableResultSet(trs);
        }
        dataProvider.setScrollableResultSet(trs);
	}

    /**
     * Removal and deletion both pass every posted objectId value to the manager for type
     * dmc_ts_importer; m_appName comes from the parent list view.
     */
    protected void removeItems(ArgumentList objForm)
    {
        try
        {
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            appManager.removeTSDataObjects("dmc_ts_importer", objForm.getValues("objectId"));
        }
        catch (ConfigServiceException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, MSG_ERROR_REMOVE_ITEM, e);
        }
    }

    protected void deleteItems(ArgumentList objForm)
    {
        try
        {
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            appManager.deleteTSDataObjects("dmc_ts_importer", objForm.getValues("objectId"));
        }
        catch (ConfigServiceException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, MSG_ERROR_DELETE_ITEM, e);
        }
    }

	/**
	 * This handler does nothing for the importers list.
	 */
	public void onSelectDashboard(Control control, ArgumentList arguments)
    {
		;
    }

	private List<ApplicationComponent> getImporters() throws ConfigServiceException
	{
		List<ApplicationComponent> importers;

		TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
		importers = appManager.getTSDataObjects("dmc_ts_importer");

		//determine if inherited importers should be included in result
		Checkbox showInheritedListAndTitle = (Checkbox)getControl("showinherited", Checkbox.class);
		// When checked, every importer from the manager is returned, inherited ones included; when
		// cleared, only those whose isInherited is false are kept.
		if (showInheritedListAndTitle.getValue() == true)
			return importers;
		else
			return getCurrentAppConfiguredImporters(importers);

	}

	/**
	 * A null input list gives an empty result list.
	 */
	private List<ApplicationComponent> getCurrentAppConfiguredImporters(List<ApplicationComponent> importers) 
	{
		List retVal = new ArrayList();
		
		if (importers != null)
		{
			Iterator importerIterator = importers.iterator();
			while (importerIterator.hasNext())
			{
				ApplicationComponent importer = (ApplicationComponent)importerIterator.next();

				if (importer.isInherited() == false)
				{
					retVal.add(importer);
				}
			}
		}
		return retVal;
	}
}
