/*
 * Lets the user add repository types that the current application doesn't yet use. initControls
 * asks the application manager for every type in the repository, drops those the application
 * already has, and stores the rest as [objectId, label] pairs. onRender hands those pairs to the
 * multi-selector. onCommitChanges passes the object ids of the selected pairs to the manager's
 * addTypes. Configuration failures during commit show in an error panel rather than propagating.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddType extends Component
{
    /**
     * Each entry is a two-element array: index 0 holds the type's object id and index 1 its
     * display label. It is filled once in initControls and read in onRender.
     */
    private List<String[]> m_arrAvailableComponents = null;

    public static final String CONTROL_PANEL_ERROR = "addselector_error";

    public static final String CONTROL_LABLE_ERROR = "addselector_errorlbl";

    public static final String CONTROL_MULTISELECT = "selector_multiselect";

    public void onInit(ArgumentList args)
    {
        try
        {
            super.onInit(args);
            initControls(args);
        }
        catch (Exception e)
        {
        	  // Any failure during initialisation, including a configuration error, aborts the
        	  // component as a runtime exception.
        	  throw new WrapperRuntimeException(e.getMessage(), e);
        }
    }

    private void initControls(ArgumentList args) throws ConfigServiceException
    {
    	TaskSpaceApplicationManager taskSpaceMgr = null;
    	String app_name = 
    		(String) SessionState.getAttribute("app");
    	taskSpaceMgr = TaskSpaceUtil.getApplicationManager(app_name, getCurrentDocbase());
    	
    	List<TypeInfo> all_types = taskSpaceMgr.getTaskSpaceTypesFromRepository();
    	List<TypeInfo> current_types = taskSpaceMgr.getTypes();
    	List<TypeInfo> available_types = new ArrayList<TypeInfo>();
    	// When the application reports no type list, available_types stays empty, so the selector
    	// offers nothing.
    	if (current_types != null) {
    		Iterator<TypeInfo> it =  all_types.iterator();
    		while (it.hasNext()) {
    			TypeInfo type = it.next(); 
    			// Membership is decided by TypeInfo.equals against the application's current
    			// types.
    			if (! current_types.contains(type)) {
    				available_types.add(type);
    			}
    		}
    	}
    	m_arrAvailableComponents = new ArrayList<String[]>(available_types.size());
    	Iterator<TypeInfo> it2 = available_types.iterator();
    	while (it2.hasNext()) {
    		TypeInfo type = it2.next();
    		String[] master = new String[2];
    		master[0] = type.getObjectId();
    		master[1] = type.getLabel();
    		m_arrAvailableComponents.add(master);
    	}
    }

    public void onRender()
    {
        super.onRender();
        
        MultiSelector multiselect = (MultiSelector) getControl(CONTROL_MULTISELECT,  MultiSelector.class);
        
        // The selector is filled only when the control is found; otherwise rendering goes on
        // without items.
        if(multiselect != null) {
            multiselect.setItemsLabel(getString("MSG_SELECT_TYPES_TO_ADD"));
            multiselect.setSelectedItemsLabel(getString("MSG_SELECTED_TYPES"));
            multiselect.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_TYPES_TO_ADD"));
            multiselect.getSelectedItemsListBoxControl().setToolTip(getString("MSG_SELECTED_TYPES"));
            multiselect.setItems(m_arrAvailableComponents);
        }

    }

    public boolean onCommitChanges()
    {
        boolean bDisplayListings = false;

        try
        {
        	TaskSpaceApplicationManager taskSpaceMgr = null;
        	String app_name = 
        		(String) SessionState.getAttribute("app");
        	taskSpaceMgr = TaskSpaceUtil.getApplicationManager(app_name, getCurrentDocbase());
            MultiSelector multiselect = (MultiSelector) getControl(CONTROL_MULTISELECT, MultiSelector.class);
            List selected = multiselect.getSelectedItems();
            String[] item_ids = new String[selected.size()];
            
            Iterator<?>it = selected.iterator();
            int count = 0;
            while (it.hasNext()) {
            	String[] master = (String[]) it.next();
            	// Only the object id at index 0 is sent on; the label is display-only.
            	item_ids[count++] = master[0];
            }
            
        	// add the selected types to the application
        	taskSpaceMgr.addTypes(item_ids);
        	bDisplayListings = true;

        }  catch (ConfigServiceException e)
        {
            Trace.error("Failed to add types", e);
            displayError(e.getLocalizedMessage());
            // Returning false keeps the dialog open with the message visible in the error panel.
            return false;
        }

        return bDisplayListings;
    }

    private void displayError(String strError)
    {
        // The error panel and its label are looked up by fixed control names and revealed only
        // when an error occurs.
        Panel panel = (Panel) getControl(CONTROL_PANEL_ERROR, Panel.class);
        Label lbl = (Label) getControl(CONTROL_LABLE_ERROR, Label.class);
        panel.setVisible(true);
        lbl.setLabel(strError);
    }
}
