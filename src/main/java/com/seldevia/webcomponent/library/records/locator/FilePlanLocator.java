/*
 * Provides a folder locator for a file plan. It picks its query by focus id and refills the
 * "_add_objects" grid after every folder change. createQuery returns a subscriptions query, a
 * my-objects query limited to m_nDaysFilter days, or a default query, and each is restricted to
 * dm_folder. processConfig can replace the day window from the "modifiedwithindays" setting.
 * updateControlsFromPath lets the base class navigate first, then re-runs the query statement. For
 * each row it asks the formal record service whether a formal record may be declared in that
 * folder, and only those rows get "y" in the "selectable" column.
 */
package com.seldevia.webcomponent.library.records.locator;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.rm.IFormalRecordService;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;
import com.seldevia.webcomponent.library.myobjects.MyObjectsQuery;
import com.seldevia.webcomponent.library.subscription.SubscriptionsQuery;

import java.util.ArrayList;
import java.util.List;

public class FilePlanLocator extends SysObjectLocator
{
	private static final String VALID_CHOICE = "y";	
	public static final String CONFIG_FILEPLAN_SUBSCRIPTION_LOCATOR_ID = "fileplansubscriptionlocator";
	public static final String CONFIG_FILEPLAN_MYOBJECT_LOCATOR_ID = "fileplanmyobjectlocator";
	public static final String VIEW_DOCBASE_TYPE = "dm_folder";
	
	/**
	 * Defaults to 7 days and is overwritten only when "modifiedwithindays" is configured.
	 */
	private int m_nDaysFilter = 7;
	
	public FilePlanLocator()   
	{
		super();
	}
	
	/**
	 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
	 * This method is responsible for creating the appropriate Locator Query depending
	 * on the focus of the locator when created, as ids are assigned to the locator
	 * to identify the correct query to retrieve the objects to display in the locator.
	 */
	protected LocatorQuery createQuery()
	{
		// This default query is kept when the focus id matches neither configured locator id.
		SysObjectLocatorQuery query = new SysObjectLocatorQuery();
		
		//Create a Subscriptions Query
		if(this.getFocusId().equals(CONFIG_FILEPLAN_SUBSCRIPTION_LOCATOR_ID))
			query = new SubscriptionsQuery();
		
		//Create a My Objects Query
		if(this.getFocusId().equals(CONFIG_FILEPLAN_MYOBJECT_LOCATOR_ID))
			query = new MyObjectsQuery(m_nDaysFilter);
		
		// Both settings are applied to whichever query was chosen; m_fIsPrivateCabinetVisible is
		// inherited from the base locator.
		query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
		query.setViewDocbaseType(VIEW_DOCBASE_TYPE);
		return query;
	}
	
	/**
	 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
	 * Overridden the parent method to implement security policy filtering.
	 */
	protected String updateControlsFromPath(String folderPath, String folderId)
	{
		// The base navigation must run first, so the filtered result set replaces the rows it
		// loaded for the new folder.
		folderId = super.updateControlsFromPath(folderPath, folderId);
		filterSecurityPolicyManagedObjects();
		return folderId;
	}
	
	private void filterSecurityPolicyManagedObjects(){
		IDfQuery query = new DfQuery();
		IDfCollection ndc = null;
		Datagrid grid = (Datagrid)getControl("_add_objects", Datagrid.class);

		try {
			query.setDQL(getQueryStatement());

			TableResultSet rs;
			try {
				ndc = query.execute(getDfSession(), IDfQuery.DF_QUERY);

				String[] colArray = new String[ndc.getAttrCount()];

				for (int i = 0; i < ndc.getAttrCount(); i++) {
					colArray[i] = ndc.getAttr(i).getName();
				}

				rs = new TableResultSet(colArray);
				
				while (ndc.next()) {
					List curRow = new ArrayList();

					for (int i = 0; i < ndc.getAttrCount(); i++) {
						// Only the "selectable" column is recomputed, using the record service;
						// all other columns are copied as text.
						if (ndc.getAttr(i).getName().equals("selectable")) {
							if (isFolderValidChoice(ndc.getId("r_object_id"))) {
								curRow.add(VALID_CHOICE);
							} else {
								// An empty string leaves the folder unselectable.
								curRow.add("");
							}
						} else {
							curRow.add(ndc.getValueAt(i).toString());
						}
					}

					if ((curRow != null) && (curRow.size() != 0)) {
						rs.add(curRow);
					}
				}
			} finally {
				// The collection is released before the grid is updated, even when reading rows
				// fails.
				DocbaseUtil.cleanupCollection(ndc);
			}

			grid.getDataProvider().setScrollableResultSet(rs);
		}
		catch (DfException dfex) {
			// Query failures surface as a runtime exception to the caller of
			// updateControlsFromPath.
			throw new WrapperRuntimeException(dfex);
		}
	}
	
	private boolean isFolderValidChoice(IDfId id)
	{	
		boolean isValidChoice = false;
		try {
			// A new record service module is created for each row checked.
			IDfClient client = DfClient.getLocalClient();
			IFormalRecordService recordService = (IFormalRecordService)(client.newModule(
					getDfSession().getDocbaseName(),
					IFormalRecordService.class.getName(),
					getDfSession().getSessionManager()));
			// The row's id is loaded through the session and cast to a folder before the service
			// is asked.
			isValidChoice = recordService.canDeclareFormalRecordInFolder((IDfFolder)getDfSession().getObject(id));
		} catch (DfException gex) {
			// A failure leaves isValidChoice false, so the folder is shown but cannot be selected.
			if (Trace.RECORDSMANAGER)
				Trace.error("Problem getting folder, not a valid choice for file plan locator: ", gex);
		}
		return isValidChoice;
	}
	
	protected void processConfig()
	{
		super.processConfig();
		
		// If the setting is absent, the current value, 7 by default, is kept.
		Integer modifiedwithindays = lookupInteger("modifiedwithindays");
		if (modifiedwithindays != null)
			m_nDaysFilter = modifiedwithindays.intValue();
	}

}
