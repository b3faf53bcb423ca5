/*
 * Shows a dialog container that first opens a nested work queue locator to pick an assignee. When
 * the locator returns, the name of the first selected user or group becomes the "userName"
 * argument of the contained component, which is then initialized. A cancel leaves the dialog
 * unchanged, and a failure while reading the selection reports a non-fatal error instead.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.multiargdialogcontainer.MultiArgDialogContainer;

import java.util.Map;

public class MoveToQueueContainer extends MultiArgDialogContainer implements IReturnListener 
{
	/**
	 * Name of the first assignee picked in the locator; null until a selection supplies one.
	 */
	protected String m_userName;
    /**
     * onInit
     *
     * @param arguments ArgumentList
     */
    @Override
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);

     	// Registers this container as return listener, so the locator's selection arrives in
     	// onReturn.
     	setComponentNested("workqueuelocatorcontainer" , new ArgumentList(), getContext(), this);
     
    }
    /**
     * Method onReturn
     *
     * @param form Form
     * @param value Map
     */
    public void onReturn(Form form , Map value) 
    {
        // no value = cancel.
        if (value==null)
            return;

        // Get the selected user or group from the locator
        try
        {
			// With a null or empty selection nothing is collected, m_userName keeps its previous
			// value and the contained component is still initialized.
			LocatorItemResultSet selectedAssignees = (LocatorItemResultSet) value.get("_locator_sel");
			if (selectedAssignees != null && selectedAssignees.first()) 
			{
				IDfList assigneeNames = new DfList(2); 
			   do 
			   {
			      if (selectedAssignees.getObject("r_object_id").toString().startsWith("12")) 
			      { // assigned to a group..
			         assigneeNames.append(selectedAssignees.getObject("group_name").toString());
			      } 
			      else 
			      { // assigned to a user..
			    	   assigneeNames.append(selectedAssignees.getObject("user_name").toString());
			      }
			    
			   } while(selectedAssignees.next());
			   
			   // Every selected name is collected, but only the first one is kept.
			   if( assigneeNames.getCount() > 0)	   
				   m_userName =  assigneeNames.getString(0);
			} 
        }
        catch(DfException dfe)
        {
      	  // Returns before initContainedComponent, so the contained component is not initialized
      	  // after a failure.
      	  WebComponentErrorService.getService().setNonFatalError(this, "MSG_UNABLE_TO_SELECT_USER", null, dfe);
      	  return;
        }
        
        initContainedComponent();
    }
    
    protected void initContainedComponent()
    {
        ArgumentList containedArgs = getContainedComponentArgs();

        // Adds the chosen name to the existing contained arguments before the component is
        // initialized with them.
        containedArgs.add("userName", get_selectedUserName());
	    setContainedComponentArgs(containedArgs);
     	
    	super.initCurrentComponent(); 
    }
    
    public String get_selectedUserName()
    {
    	return m_userName;
    }
}
