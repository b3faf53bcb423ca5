package com.seldevia.webcomponent.admin.renamelog;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;

/**
 *  RenameUserList
 *
 */
public class RenameUserList extends RenameJobRequestList 
{

public RenameUserList()
{

}

/**
 * Defaults the rename target to users before initializing the list
 * 
 * @param list container of component jump parameters
 */	
public void onInit(ArgumentList list) 
{ 
	// Defaults to users only when no target was passed, keeping an explicit one.
	String renameTarget = list.get("renametarget");
	if (renameTarget == null || renameTarget.length() == 0)
	{
		list.add("renametarget", USERS);
	}	
	// Called after the default is set, because the parent reads renametarget during its init.
	super.onInit(list);
} 		

   protected void updateBreadCrumb()
   {
   	Breadcrumb breadcrumb = (Breadcrumb)getControl (BREADCRUMB, Breadcrumb.class);
		String administrationLink = getString ("MSG_ADMINISTRATION_LINK");
		String userManagementLink = getString ("MSG_USERMANAGEMENT_LINK");
		String usersLink = getString ("MSG_USERS");
		String componentLink = getString ("MSG_COMPONENT_ID");
		
		// Four segments; the click handler matches the last one against the link strings.
		breadcrumb.setValue (administrationLink + "/"   
						+ userManagementLink + "/"
						+ usersLink + "/" 
						+ componentLink);	  	
   }

   /**
    * click the breadcrumb button
    *
    * @param control
    */
   public void onClickBreadcrumb(Breadcrumb control, ArgumentList args)
   {
		Breadcrumb breadcrumbControl = (Breadcrumb)getControl (BREADCRUMB, Breadcrumb.class);
		String value = breadcrumbControl.getValue ();

		// The value ends at the clicked link: the final segment, or the whole value for the first
		// link, which leaves no slash, chooses the jump.
		int index = value.lastIndexOf('/');
		String lastLink = value;
		if (index != -1)
			lastLink = value.substring (index + 1);

		if (lastLink.equals (getString ("MSG_ADMINISTRATION_LINK")))
			setComponentJump("administration", getContext ());

		else if (lastLink.equals (getString ("MSG_USERMANAGEMENT_LINK")))
			setComponentJump("usermanagement", getContext ());

		else if (lastLink.equals (getString ("MSG_USERS")))
			setComponentJump("userlist", getContext ());			
	
  }	
  
}
