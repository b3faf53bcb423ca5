package com.seldevia.webcomponent.admin.renamelog;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;

/**
 *  RenameGroupList
 *
 */
public class RenameGroupList extends RenameJobRequestList 
{

public RenameGroupList()
{

}

/**
 * Defaults the rename target to groups before initializing the list
 * 
 * @param list container of component jump parameters
 */	
public void onInit(ArgumentList list) 
{ 
	// Only fills in the group target when the caller gave none, so an explicit target is kept.
	String renameTarget = list.get("renametarget");
	if (renameTarget == null || renameTarget.length() == 0)
	{
		list.add("renametarget", GROUPS);
	}	
	// Must run after the default is added, since the parent reads renametarget during its own
	// init.
	super.onInit(list);
} 		

   protected void updateBreadCrumb()
   {
   	Breadcrumb breadcrumb = (Breadcrumb)getControl (BREADCRUMB, Breadcrumb.class);
		String administrationLink = getString ("MSG_ADMINISTRATION_LINK");
		String userManagementLink = getString ("MSG_USERMANAGEMENT_LINK");
		String groupsLink = getString ("MSG_GROUPS");
		String componentLink = getString ("MSG_COMPONENT_ID");
		
		// The trail has four segments; the click handler uses the text after the last slash to
		// choose where to jump.
		breadcrumb.setValue (administrationLink + "/"   
						+ userManagementLink + "/"
						+ groupsLink + "/" 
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

		// The value ends at the clicked link: the last segment, or the whole value for the first
		// link, which leaves no slash, chooses the jump.
		int index = value.lastIndexOf('/');
		String lastLink = value;
		if (index != -1)
			lastLink = value.substring (index + 1);

		if (lastLink.equals (getString ("MSG_ADMINISTRATION_LINK")))
			setComponentJump("administration", getContext ());

		else if (lastLink.equals (getString ("MSG_USERMANAGEMENT_LINK")))
			setComponentJump("usermanagement", getContext ());

		else if (lastLink.equals (getString ("MSG_GROUPS")))
			setComponentJump("grouplist", getContext ());			
	
  }	
  
}
