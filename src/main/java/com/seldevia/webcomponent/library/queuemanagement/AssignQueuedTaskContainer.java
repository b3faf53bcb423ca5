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

/***********************************************************************
 * Presents the location of the user who will own
 * the tasks. The location is a process queue.
***********************************************************************/
public class AssignQueuedTaskContainer extends MultiArgDialogContainer 
									   implements IReturnListener
{
    //////////////////////////////
    // Control Constants
    //////////////////////////////

    // Other constants and members
    protected  String m_userName = null;
    
	/**
	 * Handles component initialization.
	 * @param args argument list
	 */
	public void onInit( ArgumentList args )
	{
	    super.onInit(args);
    	
    	// get the queue name
    	String queueName = args.get("queueName");

        // do the locator presentation
        ArgumentList nestedArgs = new ArgumentList();
        nestedArgs.add("groupName", queueName);
        setComponentNested("qualifiedqueueprocessorslocatorcontainer", nestedArgs,                            getContext(), this);
	}
   
    /////////////////
    // Implementation of IReturnListener interface methods
    //////////////////

    /**
     * This method is called by the Form when returning from the locator
     * component invoked with setComponentNested().
     * @param form a Form
     * @param returnValues a Map
     * @see com.seldevia.web.form.IReturnListener#onReturn(Form, Map)
     */
    public void onReturn( Form form, Map returnValues)
    {
        if(returnValues == null)
            return;

        try
        {
          LocatorItemResultSet rsetLocatorItem =
            (LocatorItemResultSet) returnValues.get("_locator_sel");
          if(rsetLocatorItem != null && rsetLocatorItem.first())
          {
            // Collect the names of the selected users or queues
            IDfList selIds =  new DfList(2);
            do
            {
              String objId = rsetLocatorItem.getObject("r_object_id").toString();
              
              // A locator object id starting with "12" is handled as a queue and its group name is
              // used; any other id is handled as a user.
              if (objId.startsWith("12")) {
            	  // must be a queue
            	  selIds.append(rsetLocatorItem.getObject( "group_name" ).toString());
              } else {
            	  // must be a user
            	  selIds.append(rsetLocatorItem.getObject( "user_name" ).toString());
              }
            } while(rsetLocatorItem.next());

           // Only the first selected name is kept; any further selections are ignored.
           if(selIds != null && selIds.getCount() > 0)
           {
             //Pass the first selected name to the next stage of the flow.
             m_userName = selIds.getString(0);
           }
        }
      }
      /* errors if unable to select user
       */
      catch(DfException e)
      {
          WebComponentErrorService.getService().setNonFatalError(this, "MSG_UNABLE_TO_SELECT_USER", null, e);
          return;
      }

	  /*
	    If user has been selected,
	    transition to the selected user specification page
	  */
	  // if no locator selection has been made, then exit the component
	  if (m_userName != null)
	    initContainedComponent();
	  else
	    setComponentReturn();
      
    }

    /**
     * method to initialize the components in the container
     */
   protected void initContainedComponent()
   {
          ArgumentList args = getContainedComponentArgs();
          // The contained component always gets a single user, so multiselect is turned off.
          args.add("userName", get_selectedUserName());
          args.add("multiselect", "false");
          setContainedComponentArgs(args);
          
          // Call the component init method
          super.initCurrentComponent();
   }


   /**
     * @return selected user name returns null if none
     */
    public String get_selectedUserName()
    {
        return m_userName;
    }

}
