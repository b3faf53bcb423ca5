/*
 * Lets a user map an application's document types to content templates for one role. populateLists
 * fills the object type drop-down with dm_document and the application's types that descend from
 * it. populateExistingMappingsForRole loads the role's stored pairs into the selected list box.
 * The add, replace and remove handlers edit that list box, and m_docMappingList holds the same
 * "type->template" strings alongside it. saveMapping writes that list to the application manager.
 * Each method looks up the application from the session attribute "app" rather than keeping it in
 * a field.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Role Document Type Configuration component which extends 
 * the base abstract component, AssignComponentMapping.java
 * 
 */
public class RoleDocumentTypeConfig extends AssignComponentMapping
{
	/** List of mappings **/
    private ArrayList m_docMappingList = new ArrayList();
    
    /** Default document type **/
    private static final String DM_DOCUMENT = "dm_document";
    
    /** Types category ID **/
    public static final int MODEL_TYPE_STANDARD = 0;
    /**
     * Values compared against a type's type_category; populateLists acts only on
     * MODEL_TYPE_STANDARD and MODEL_TYPE_LIGHTWEIGHT, so aspect, shareable and any other category
     * are left out of the list.
     */
    public static final int MODEL_TYPE_ASPECT = 1;
    public static final int MODEL_TYPE_SHAREABLE = 2;
    public static final int MODEL_TYPE_LIGHTWEIGHT = 4;

    /**
     *  Populates the object types list with dm_document and the document
     *  types registered under this ECI Application.
     *  
     */
	protected void populateLists() throws ConfigServiceException {

    	String parentApp = (String)SessionState.getAttribute("app");

		TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager((String)parentApp, getCurrentDocbase());

    	// object types list
    	//
    	DataDropDownList ddlbObjectTypes = (DataDropDownList)getControl("object_types", DataDropDownList.class);
    	
        // Both columns hold the type name, one for the value and one for the shown text.
        // dm_document is added first, so it heads the list whatever types the application holds.
        TableResultSet tableResultSet = new TableResultSet(new String[] {"object_name", "object_name"});
        tableResultSet.add(new String[] {DM_DOCUMENT, DM_DOCUMENT});

        IDfSession session = null;
        IDfSessionManager sMgr = null;

        try 
        {
            sMgr = SessionManagerHttpBinding.getSessionManager();
            // The session is needed only to read type metadata, and the finally block hands it
            // back to the same manager.
            session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            
            for (TypeInfo type : appManager.getTypes()) {

            	String typeName = type.getName();
            	IDfType dfType = session.getType(typeName);
            	
            	// The category decides which subtype test applies.
            	int typeCategory = dfType.getInt("type_category");

            	// A standard type is listed only if it is itself a subtype of dm_document.
            	if(typeCategory == MODEL_TYPE_STANDARD) {
            		if(TypeUtil.isSubtypeOf(typeName, DM_DOCUMENT))
            			tableResultSet.add(new String[] {typeName, typeName});
            	}
            	else if (typeCategory == MODEL_TYPE_LIGHTWEIGHT) {
            		// A lightweight type is tested through its super type's name instead of its
            		// own name.
            		String superType = dfType.getSuperName();
            		if(TypeUtil.isSubtypeOf(superType, DM_DOCUMENT))
            			tableResultSet.add(new String[] {typeName, typeName});
            	}
            }
        } 
        catch (Exception e) {
        	// Any failure while reading types, for example a name the session cannot resolve, ends
        	// the whole population; only the message is carried into the ConfigServiceException.
        	throw new ConfigServiceException(e.getMessage());
        } 
        finally {
            // Release happens only when both the manager and the session were obtained, so a
            // failure in getSession releases nothing.
            if (sMgr != null && session != null) {
            	sMgr.release(session);
            }
        }
        
        ddlbObjectTypes.getDataProvider().setScrollableResultSet(tableResultSet);
        ddlbObjectTypes.getDataProvider().setDfSession(getDfSession());
        
        // select dm_document by default
        ddlbObjectTypes.setValue(DM_DOCUMENT);

        // trigger an event to build the content list
        onChangeObjectType(null, null );
    }

	@Override
	protected void populateExistingMappingsForRole(String roleName) {

		// Failures are reported as a non-fatal error naming the role, and the method then returns
		// normally with whatever options were already added.
		try {
	    	String appName = (String)SessionState.getAttribute("app");
			TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
			
			// Each row is a pair of type and template; rows with a null or empty type are skipped.
			String[][] existingMappings = appManager.getDocumentTypeFormMapping(roleName);
	
	    	// list of mapping will be displayed under selected list
	    	
	    	ListBox listBoxSelected = (ListBox)getControl("selected_listbox", ListBox.class);
	    	
	    	// The list box is made mutable before options are added to it.
	    	listBoxSelected.setMutable(true);

	    	if(existingMappings != null) {
				String sMapping;
				for( int i=0; i < existingMappings.length; i++) {
					if(existingMappings[i][0] != null && existingMappings[i][0].length() > 0 ) {
						// A row {"invoice","tmplA"} becomes "invoice->tmplA", which is used as the
						// option value, the option label and the list entry, keeping the list box
						// and m_docMappingList in step.
						sMapping = existingMappings[i][0] + "->" + existingMappings[i][1];
						
						m_docMappingList.add(sMapping);
				    	
						Option option = new Option();
						option.setValue(sMapping);
						option.setLabel(sMapping);
						listBoxSelected.setForceSelection(true);
						listBoxSelected.addOption(option);
					}
				}
	    	}
	    	
		} catch (Exception e) {
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_POPULATE_EXISTING_MAPPING_ERROR", new Object[] {roleName}, e);
		}
		    	
	}

	//-- event handlers
	
	@Override
	public void onAddMapping(Control control, ArgumentList args) {

		DataDropDownList ddlb = (DataDropDownList)getControl("object_types", DataDropDownList.class);
		DataDropDownList ddlbTemplate = (DataDropDownList)getControl("content_templates", DataDropDownList.class);

		ListBox listBoxSelected = (ListBox)getControl("selected_listbox", ListBox.class);
    	
		java.util.List selectedItems = listBoxSelected.getOptions();
		
    	listBoxSelected.setMutable(true);
    	
		// The new pair is built from the current selections of the type and template drop-downs,
		// in the same "type->template" form used everywhere else.
		String sMapping = ddlb.getValue() + "->" + ddlbTemplate.getValue();
		
		// If checkForDuplicates reports a match among the current options, the entry for the same
		// type is rewritten through replaceMapping instead of adding a second option.
		if( !checkForDuplicates(selectedItems, sMapping) ) {
			
			m_docMappingList.add(sMapping);
	    	
			Option option = new Option();
			option.setValue(sMapping);
			option.setLabel(sMapping);
			listBoxSelected.setForceSelection(true);
			listBoxSelected.addOption(option);

			// Only this path sets the list box back to immutable; replaceMapping leaves it
			// mutable.
			listBoxSelected.setMutable(false);

		}
		else {

			replaceMapping(listBoxSelected, sMapping);

		}
	}
	
	
    /**
     * For existing mapping replace value of the Content Template
     * 
     * @param listBoxSelected
     * @param newMapping
     */
    protected void replaceMapping(ListBox listBoxSelected, String newMapping) {
    	
		java.util.List listMapping = listBoxSelected.getOptions();
		
		listBoxSelected.setMutable(true);
		Option oldOption = null;
		String sOldMapping;

		// Options are matched on getObjectType of their values, so "invoice->tmplB" finds
		// "invoice->tmplA". The first match ends the search.
		String newObjectType = getObjectType(newMapping);
		String oldObjectType;
		
		for(Iterator i=listMapping.iterator(); i.hasNext();) {
			
			Object option = i.next();
			sOldMapping = ((Option)option).getValue();
			
			oldObjectType = getObjectType(sOldMapping);
			if(oldObjectType.equals(newObjectType)) {
				oldOption = (Option)option;
				break;
			}
		}
		
		if(oldOption != null) {
			
			sOldMapping = oldOption.getValue();
			
	    	oldOption.setValue(newMapping);
	    	oldOption.setLabel(newMapping);

	    	// The old string is located in m_docMappingList and overwritten at the same index,
	    	// which keeps the list's order. This requires that the old mapping is present in the
	    	// list.
	    	int idx = m_docMappingList.indexOf(sOldMapping);
	    	m_docMappingList.set(idx, newMapping);
		}
	}
	
	
	@Override
	public void onRemoveMapping(Control control, ArgumentList args) {
		
		ListBox listBoxSelected = (ListBox)getControl("selected_listbox", ListBox.class);

		java.util.List listBoxOptions = listBoxSelected.getOptions();
		
		Hidden selectedValues = (Hidden)getControl("selected_listbox_values", Hidden.class);
		
    	// mapping value
    	
    	StringTokenizer st = new StringTokenizer(selectedValues.getValue(), ";");
    	String delMapping;
    	
    	// The hidden field carries the selected values joined by ";". For example, "a->t1;b->t2"
    	// removes two mappings.
    	while( st.hasMoreTokens() ) {
    		
    		delMapping = st.nextToken();
    		
    		// ArrayList.remove(Object) drops the first equal entry and does nothing when there is
    		// none.
    		m_docMappingList.remove(delMapping);
			
			// -- remove option from the list, too
			
			Option removedOption = new Option();
			// The loop keeps the last option whose value equals the token.
			for(Iterator i=listBoxOptions.iterator(); i.hasNext();) {
				
				Object option = i.next();
				if(((Option)option).getValue().equals(delMapping)) {
					removedOption = (Option)option;
				}
			}
			
			listBoxOptions.remove(removedOption);
    	}
	}
	
	//--	other methods
	
    /**
     * Save providing role's mapping to content template into repository.
     * 
     * @param roleName - role selected from the roles list
     */
	public void saveMapping(String roleName) throws ConfigServiceException {

    	String appName = (String)SessionState.getAttribute("app");
		TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
		
		// Each mapping is split on "->" into a type and template pair, so "invoice->tmplA" gives
		// {"invoice","tmplA"}.
		if(m_docMappingList.size() > 0) {
	    	int i = 0;
	    	String[][] arrMapping = new String[m_docMappingList.size()][2];
	    	for(Iterator it=m_docMappingList.iterator(); it.hasNext(); i++) {
	    		
	    		String mapping = (String)it.next();
	    		String[] arr = mapping.split("->");
	    		
	    		arrMapping[i] = arr;
	    	}
	    	appManager.addDocViewTemplateMapping(roleName, arrMapping);
		}
		else {
			// With no mappings left, null is passed instead of an empty array.
			appManager.addDocViewTemplateMapping(roleName, (String[][])null);
		}
	}

}
