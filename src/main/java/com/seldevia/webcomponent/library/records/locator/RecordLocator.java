package com.seldevia.webcomponent.library.records.locator;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.records.util.TranslatedAttributeValue;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;
import com.seldevia.webcomponent.library.myobjects.MyObjectsQuery;
import com.seldevia.webcomponent.library.subscription.SubscriptionsQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used for locating a component of an object type record and populate this information to the create record relation screen.
 * 
 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
 */
public class RecordLocator extends SysObjectLocator
{
	public static final String PANEL_RELATIONSHIP_TYPES = "panel_relationship_dropdown";
	public static final String DROPDOWN_RELATIONSHIP_TYPES = "dropdown_relationship_types"; 
	public static final String DROPDOWN_RELATIONSHIP_ONSELECT = "onSelectRelationshipType";
	public static final String DATAOPTION_RELATION_DATAFIELD = "map_data_string";
	public static final String DATAOPTION_RELATION_DATAFIELD_LABEL = "map_display_string";
	public static final String CONFIG_RECORD_SUBSCRIPTION_LOCATOR_ID = "recordsubscriptionlocator";
	public static final String CONFIG_RECORD_MYOBJECT_LOCATOR_ID = "recordmyobjectlocator";
	
	protected String excludedId;
	private String relationType;
	private int m_nDaysFilter;
			
	/**
	 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
	 * This method is responsible for initializing the component. 
	 */
	public void onInit(ArgumentList arglist)
	{
		// Stored before the parent init so the query built during init can already exclude the
		// source record.
		excludedId = arglist.get("objectId");
		super.onInit(arglist);

		try 
		{
			updateRelationshipTypeDropDown();
		} 
		catch (DfException dfe) 
		{
			// Only the message is kept; the original exception is not attached.
			throw new WrapperRuntimeException(dfe.getMessage());
		}

	}
	
	/**
	 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
	 * This method is responsible for invoking the appropriate method depending on which object type is chosen.
	 */
	public void onRender()
	{
		// The my-objects view builds its own grid with folders marked unselectable instead of
		// using the parent render.
		if(this.getFocusId().equals(CONFIG_RECORD_MYOBJECT_LOCATOR_ID))
		{
			filterContainersAsNotSelectable();
		}
		else
		{
			super.onRender();
		}
	}
	
	/**
	 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
	 * This method is responsible for creating the appropriate Locator Query depending
	 * on the focus of the locator when created, as ids are assigned to the locator
	 * to identify the correct query to retrieve the objects to display in the locator.
	 */
	protected LocatorQuery createQuery()
	{
		SysObjectLocatorQuery query = new SysObjectLocatorQuery();
		
		//Create a Subscriptions Query
		if(this.getFocusId().equals(CONFIG_RECORD_SUBSCRIPTION_LOCATOR_ID))
		{
			query = new SubscriptionsQuery();
		}
		
		//Create a My Objects Query
		if(this.getFocusId().equals(CONFIG_RECORD_MYOBJECT_LOCATOR_ID))
		{
			query = new MyObjectsQuery(m_nDaysFilter);
		}
		
		// Containers can be browsed but never picked, whatever query kind was chosen.
		query.setContainerSelectable(false);
		
		return query;
	}
		
	/**
	 * @see com.seldevia.webcomponent.library.locator.LocatorQuery
	 * Overridden the parent method to generate a new one using a helper method. 
	 */
	protected String getQueryStatement() {
		SysObjectLocatorQuery query = (SysObjectLocatorQuery)getQuery();
		try {
			// Record types are taken as the allowed subtypes of dm_folder and quoted into a comma
			// list, e.g. 'a','b'.
			List l = DataDictionaryUtil.getPossibleObjectTypes(getDfSession(), "dm_folder", LocaleService.getLocale().getLanguage());
			StringBuffer recordTypes = new StringBuffer(255); 

			for (Iterator it = l.iterator(); it.hasNext();) {
				TranslatedAttributeValue value = (TranslatedAttributeValue)it.next();
				recordTypes.append("'").append(value.getValue()).append("'");
				
				if (it.hasNext())
					recordTypes.append(",");
			}

			// Adds the where clauses to the query object before the parent builds the statement.
			// Each call adds them again, so repeated calls may repeat the clauses.
			RecordLocatorQueryHelper.filterByRecords(excludedId, query, recordTypes.toString());
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}
		return super.getQueryStatement();
	}
	
	/**
	 * Method is executed whenever a relationship type from the dropdown combo box is selected to populate it to the 
	 * create record component.
	 * 
	 * @param ddl DropDownList component that triggered this event
	 * @param arglist List of arguments passed by the client to this target
	 */
	public void onSelectRelationshipType(DropDownList ddl, ArgumentList arglist) {
		this.setRelationType(ddl.getValue());
	}
	
	/**
	 * Fills the relationship type dropdown and preselects the first relationship type.
	 * 
	 * @throws DfException
	 */
	private void updateRelationshipTypeDropDown() throws DfException {
		DataDropDownList ddl = (DataDropDownList) getControl(DROPDOWN_RELATIONSHIP_TYPES, DataDropDownList.class);
		List l = DataDictionaryUtil.getAttributeValueMappingsForType("rm_record_rel", "relationship_type", getDfSession());
		TableResultSet m_map_tableset = new TableResultSet(l, DataDictionaryUtil.getValueMappingDocbaseAttrs());
		
		if (m_map_tableset.getResultsCount() > 0) {
			// The first mapped value becomes the default relation type, so a commit without
			// touching the dropdown still has a type.
			setRelationType(((List)l.get(0)).get(m_map_tableset.findColumn(DATAOPTION_RELATION_DATAFIELD)).toString());
		}				
		ddl.getDataProvider().setScrollableResultSet(m_map_tableset);
	}
	
	// Get
	public String getRelationType() { 
		return relationType; 
	}
	
	// Set
	public void setRelationType(String type) { 
		relationType = type; 
	} 
	
	protected void processConfig()
	{
		super.processConfig();
		
		Integer modifiedwithindays = lookupInteger("modifiedwithindays");
		if (modifiedwithindays != null)
			m_nDaysFilter = modifiedwithindays.intValue();
	}

	/**
	 * This helper is used to filter records and non lock records.
	 *
	 */
	private static class RecordLocatorQueryHelper {
		public static void filterByRecords(String excludedRecordId, SysObjectLocatorQuery query, String recordTypes) {
			//not selectable folders
			query.setContainerSelectable(false);
			//show all versions
			query.setAllVersionsVisible(true);
			LogicalOperator and = new LogicalOperator("AND");
			
			StringBuffer recordExpr = new StringBuffer();
			// String.valueOf makes a missing objectId the text "null", which excludes nothing
			// real; quotes are doubled for DQL.
			recordExpr.append("o.r_object_id != '").append(String.valueOf(excludedRecordId).replace("'", "''")).append("'"); 
			
			StringBuffer rootExpr = new StringBuffer();
			rootExpr.append("(");
			// Allows objects with the policy coordinator aspect or objects of one of the record
			// types.
			rootExpr.append("ANY o.r_aspect_name IN ").append("(").append("'").append("dmc_policy_coordinator").append("' )");
			rootExpr.append(" OR ");
			rootExpr.append("o.r_object_type IN (").append(recordTypes).append(")");
			rootExpr.append(")");
			
			//filter out locked objects
			StringBuffer lockExpr = new StringBuffer();
			// Keeps only objects that are not locked.
			lockExpr.append("o.r_lock_date is ").append(DfTime.DF_NULLDATE);

			query.addWhereClause(and, new ParsedExpression(recordExpr.toString()));
			query.addWhereClause(and, new ParsedExpression(rootExpr.toString()));
			query.addWhereClause(and, new ParsedExpression(lockExpr.toString()));
		}
	}
	
    /**
	 * Ensure that the containers are not select-able
	 */
	protected void filterContainersAsNotSelectable() {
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
						if (ndc.getAttr(i).getName().equals("selectable")) {
							// Folder subtypes get an empty marker so they cannot be picked; all
							// other rows get "y".
							if(TypeUtil.isSubtypeOf(ndc.getValue("r_object_type").toString(), "dm_folder")) {
								curRow.add("");
							} else { 
                        		curRow.add("y");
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
                DocbaseUtil.cleanupCollection(ndc);
            }

			grid.getDataProvider().setScrollableResultSet(rs);
		}
		catch (DfException dfex) {
			throw new WrapperRuntimeException(dfex);
		}
	}

}
