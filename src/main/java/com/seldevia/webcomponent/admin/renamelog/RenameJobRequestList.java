/*
 * Lists the rename job requests for either users or groups in a datagrid and lets the user delete
 * selected ones. onInit picks the rename target, builds a RenameJobRequestResultSet for it and
 * hands that to the grid's data provider. A delete action destroys the chosen requests and sets a
 * flag. onRender then rebuilds the result set for the same target and refreshes the grid once.
 * updateBreadCrumb writes a slash-joined path that onClickBreadcrumb reads back to choose a
 * component jump, and RenameUserList and RenameGroupList override both to add their own segment.
 */
package com.seldevia.webcomponent.admin.renamelog;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;

/**
 *  RenameJobRequestList
 *
 */
public class RenameJobRequestList extends Component  
{
	/** true if the delete item action was executed */
	private boolean m_bDeleteActionExecuted = false;
	
	/**
	 * Set in onInit so that onRender can rebuild the result set for the same target after a
	 * delete.
	 */
	private String m_renameTarget = null;

	/**
	 * The order here fixes the 1-based column index that the result set's getObject maps back to a
	 * name; for example, index 2 reads "oldname".
	 */
	private static final String [] columnNames = { "r_object_id", 
													"oldname",
													"newname",
													"reportonly",
													"unlockobjects",
													"requestcompleted",
													"reportavailable"};
	public static final String USERS = "user";
	public static final String GROUPS = "group";

	/** The controls id */
	public static final String CONTROL_GRID = "controlgrid";
	public static final String BREADCRUMB = "breadcrumb";
	public static final String CONTROL_HEADER = "controlheader";
	public static final String CONTROL_FILTERPANEL = "controlfilterpanel";
	public static final String CONTROL_FILTER = "controlfilter";
	public static final String VIEW_REPORT_ACTION_LINK = "reportactionlink";
	
	public static final String CONTROL_BREADCRUMB = "breadcrumb";
	public static final int DISPLAY_ALL_REQUESTS = 0;
	
/**
 * Loads the job requests of the rename target into the grid
 * 
 * @param list container of component jump parameters
 */	
public void onInit(ArgumentList list) 
{ 
		
	super.onInit(list);
	
	// A missing or empty target falls back to USERS; the subclasses add this argument before
	// calling here, so it only falls back when the list is used directly.
	String renameTarget = list.get("renametarget");
    if(renameTarget==null || renameTarget.length() == 0)
    {
        renameTarget = USERS;
    }

    // Overridden by the subclasses, so the path shown depends on which component was opened.
    updateBreadCrumb();
	// The result set runs its query in its constructor, so the rows are loaded at this point.
	RenameJobRequestResultSet rs = new RenameJobRequestResultSet(columnNames, renameTarget, getDfSession ());
    Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    grid.getDataProvider().setDfSession(getDfSession());
    grid.getDataProvider().setScrollableResultSet(rs);
    
    m_renameTarget = renameTarget;
} 		

   protected void updateBreadCrumb()
   {
   	Breadcrumb breadcrumb = (Breadcrumb)getControl (BREADCRUMB, Breadcrumb.class);
		String administrationLink = getString ("MSG_ADMINISTRATION_LINK");
		String userManagementLink = getString ("MSG_USERMANAGEMENT_LINK");
		String componentLink = getString ("MSG_COMPONENT_ID");
		breadcrumb.setValue (administrationLink + "/"   
						+ userManagementLink + "/" 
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

		// The text after the last slash names the link; for "A/B/C" that is "C", and a value with
		// no slash is used whole.
		int index = value.lastIndexOf('/');
		String lastLink = value;
		if (index != -1)
			lastLink = value.substring (index + 1);

		if (lastLink.equals (getString ("MSG_ADMINISTRATION_LINK")))
			setComponentJump("administration", getContext ());

		else if (lastLink.equals (getString ("MSG_USERMANAGEMENT_LINK")))
			setComponentJump("usermanagement", getContext ());
	
  }	
	
public void onaction(ActionControl control, ArgumentList args)
{
	boolean bHandled = false;

	// Only a multiselect delete is handled here; any other action falls through to the superclass
	// at the end.
	if (control instanceof ActionMultiselect && args.get("action").equals ("delete"))
	{
		bHandled = true;

		ActionMultiselect omsControl = (ActionMultiselect)control;
		String selectedItems = args.get ("selection");
		ArgumentList [] allRowArgs = omsControl.getMultiselectItemArgs ();

		if (selectedItems != null)
		{
			try
			{
				// The selection is a string of '0' and '1' characters, one per grid row, and
				// position i matches allRowArgs[i].
				for (int i = 0; i < selectedItems.length (); i++)
				{
					// For example, "0101" destroys the requests in rows 1 and 3, counting from
					// zero.
					if (selectedItems.charAt (i) == '1')  
					{
						ArgumentList rowArgs = allRowArgs [i];

						String objectId = rowArgs.get("objectId");
						IDfId idId = new DfId (objectId);
						IDfSysObject jobRequest = 
							(IDfSysObject)getDfSession ().getObject (idId);

						// destroy the job request
						jobRequest.destroy ();
					}
				}
				// Reached only if every destroy succeeded; a DfException skips it, so the grid is
				// not reloaded on that pass.
				m_bDeleteActionExecuted = true;
			}
			catch (DfException ex)
			{
				// The same message key is used both as the component's return error and as a
				// non-fatal error shown to the user.
				setReturnError("MSG_ERROR_DELETING_JOB_REQUEST", null, ex);
				ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_JOB_REQUEST", ex);
			}
		}
	}			

	if (!bHandled)
		super.onaction (control, args);
}

public void onRender ()
{
	super.onRender ();

	// The reload happens after super.onRender, and clearing the flag limits it to one reload per
	// delete.
	if (m_bDeleteActionExecuted)
	{
		RenameJobRequestResultSet rs = new RenameJobRequestResultSet(columnNames, m_renameTarget, getDfSession ());
		Datagrid gridControl = (Datagrid)getControl(CONTROL_GRID);
		gridControl.getDataProvider().setDfSession(getDfSession());
		gridControl.getDataProvider().refresh(rs);
		
		m_bDeleteActionExecuted = false;
	}
}

}
