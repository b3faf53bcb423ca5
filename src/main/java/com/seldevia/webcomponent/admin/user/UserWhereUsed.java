package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

/**
 * Admin page listing where one user is referenced. The user comes from the "objectname" argument
 * and the grid is reloaded whenever the filter changes.
 */
public class UserWhereUsed extends Component
{
	//The user being inspected and the currently selected filter
	private String m_userName = null;
	private int m_nFilterValue = 0;

	//IDs for the various components on the page
	static public final String USER_HOME_DOCBASE = "userhomedocbase";
	static public final String CONTROL_HEADER = "controlheader";
	static public final String CONTROL_GRID= "userwhereusedgrid";

	static public final String USER_NAME = "username";
	static public final String USER_STATE = "userstate";
	static public final String USER_DOMAIN_LABEL = "userdomainlabel";

	static public final String CONTROL_FILTERPANEL = "filterpanel";
	static public final String CONTROL_FILTER = "filterdropdown";
	static public final String NO_MATCH_FOUND = "nomatchfound";

	static public final String DATAGRID_ROW_GROUP_PANEL = "grouppanel";
	static public final String DATAGRID_ROW_ACL_PANEL = "aclpanel";
	static public final String DATAGRID_ROW_ALIASSETS_PANEL = "aliassetpanel";
	static public final String COLUMN_NAME_LINK_LABEL = "nametitle";
	static public final String COLUMN_DESCRIPTION_LINK_LABEL = "descriptiontitle";

	static public final String LABEL_COLUMN_NAME = "group_name";
	static public final String LABEL_COLUMN_DESCRIPTION = "description";

	// component id of the breadcrumb
	static public final String CONTROL_BREADCRUMB = "breadcrumb";

	// filter values
	static public final int FILTER_ALL = 0;
	static public final int FILTER_GROUPS = 1;
	static public final int FILTER_ACLS = 2;
	static public final int FILTER_ALIAS_SETS = 3;
	static public final int FILTER_DOCUMENTS = 4;
	static public final int FILTER_WORKFLOW = 5;

	/**
	 * Initialize this control
	 */
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		// Every later query uses this name. If the argument is missing it is null, and
		// setUpUserInfo fails when it looks the user up.
		m_userName = arglist.get("objectname");
		// Runs before the grid is built, so a lookup failure stops initialisation before any data
		// is loaded.
		setUpUserInfo();

		//Get the grid
		Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

		// update the dataprovider
		m_nFilterValue = FILTER_GROUPS;
		UserResultSet resultSet = new UserResultSet(m_userName, getDfSession(), m_nFilterValue);
		// The first load uses FILTER_GROUPS, and m_nFilterValue is set to match, so a refresh
		// before any selection also reloads with groups.
		grid.getDataProvider().setResultSet(resultSet, null);

		// update the control
		DropDownList typelistcontrol = (DropDownList)getControl(CONTROL_FILTER, DropDownList.class);
		// Keeps the dropdown showing the same filter the grid was loaded with. Without it the list
		// would display one filter while the rows came from another.
		typelistcontrol.setValue(Integer.toString(FILTER_GROUPS));
		updateControls(FILTER_GROUPS);
		updateBreadCrumb();
	}

	/**
	 * Exits this control
	 */
	public void onExit()
	{
		super.onExit();
	}

	/**
	 * Render the control. This method is called when control displaying or
	 * redisplay, the system invokes the onRender method.
	 */
	public void onRender()
	{
		super.onRender();
	}

	/**
	 * when select filter type from combo box
	 */
	public void onSelectTypeFilter(Control fcontrol, ArgumentList arglist)
	{
		// get the control
		DropDownList filterlistcontrol = (DropDownList)getControl(CONTROL_FILTER);

		// get selected value
		String value = filterlistcontrol.getValue();
		// No selection means no change. The grid and the stored filter stay as they were.
		if(value == null)
			return;

		// Reset first so that a non-numeric value falls back to FILTER_ALL instead of keeping the
		// previous filter.
		m_nFilterValue = FILTER_ALL;
		try{
			m_nFilterValue = Integer.parseInt(value);
		}catch(NumberFormatException nfe){
		}

		//Get the grid
		Datagrid grid = (Datagrid)getControl(CONTROL_GRID);

		// update the dataprovider
		UserResultSet resultSet = new UserResultSet(m_userName, getDfSession(), m_nFilterValue);
		// Uses refresh here rather than setResultSet as in onInit, so the provider that is already
		// attached gets the new rows.
		grid.getDataProvider().refresh(resultSet);

		updateControls(m_nFilterValue);
	}

	/**
	 * Sets the empty-result message to match the filter. A value outside 0 to 5 matches no case
	 * and leaves the previous message in place.
	 */
	private void updateControls(int nFilterValue)
	{
		Label noMatchFound = (Label)getControl(NO_MATCH_FOUND, Label.class);
		switch(nFilterValue)
		{
		case FILTER_ALL:
			noMatchFound.setLabel(getString("MSG_NO_RECORD"));
			break;
		case FILTER_GROUPS:
			noMatchFound.setLabel(getString("MSG_NO_GROUPS"));
			break;
		case FILTER_ACLS:
			noMatchFound.setLabel(getString("MSG_NO_ACL"));
			break;
		case FILTER_ALIAS_SETS:
			noMatchFound.setLabel(getString("MSG_NO_ALIASSET"));
			break;
		case FILTER_DOCUMENTS:
			noMatchFound.setLabel(getString("MSG_NO_DOCUMENTS"));
			break;
		case FILTER_WORKFLOW:
			noMatchFound.setLabel(getString("MSG_NO_WORKFLOW"));
			break;
		}

	}

	/**
	 * set user name and user state
	 */
	private void setUpUserInfo()
	{
		Label usernamelabel = (Label)getControl(USER_NAME, Label.class);
		usernamelabel.setLabel(m_userName);

		try{
			IDfUser user = getDfSession().getUser(m_userName);
			int userState = user.getUserState();
			Label userstatelabel = (Label)getControl(USER_STATE,  Label.class);
			// A state of 0 counts as active. Every other state value is shown as inactive.
			if(userState == 0)
				userstatelabel.setLabel(getString("MSG_USER_ACTIVE"));
			else
				userstatelabel.setLabel(getString("MSG_USER_INACTIVE"));

			Label userdomainlabel = (Label)getControl(USER_DOMAIN_LABEL,  Label.class);
			if(user.isGloballyManaged())
				userdomainlabel.setLabel(getString("MSG_USER_ISGLOBAL"));
			else
				userdomainlabel.setLabel(getString("MSG_USER_ISLOCAL"));
		}catch (DfException e){
			// DfException is checked, so it is wrapped to pass out of a method that declares no
			// exceptions.
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * When the refresh panel link is clicked, the contents of the panel refreshed
	 */
	public void onRefreshData(){
		//Get the grid
		Datagrid grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

		// update the dataprovider
		UserResultSet resultSet = new UserResultSet(m_userName, getDfSession(), m_nFilterValue);
		// Rebuilds the result set with the last selected filter, so newly changed repository data
		// shows without changing the filter.
		grid.getDataProvider().refresh(resultSet);
	}


	/**
	 * Update the breadcrumb control by setting its content to display the name
	 * of the current Component.
	 */
	protected void updateBreadCrumb()
	{
		Breadcrumb breadCrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
		//Compose the Breadcrumb
		String administrationString = getString("MSG_ADMINISTRATION_LINK");
		String userManagementString = getString("MSG_USERMANAGEMENT_LINK");
		String usersString = getString("MSG_USERS");
		String itemIDString = getString("MSG_COMPONENT_ID");
		// The segments are joined with "/". onClickBreadcrumb splits on the last "/", so a
		// translated label that contains "/" would break the match.
		String breadCrumbValue = administrationString + "/" +
					userManagementString + "/" + usersString + "/" + itemIDString;
		breadCrumb.setValue(breadCrumbValue);
	}

	/**
	 * When the breadcrumb is clicked, jumps to the component named by its last segment
	 */
	public void onClickBreadcrumb(Breadcrumb fcontrol, ArgumentList arglist)
	{
		//Get the breadcrumb
		Breadcrumb breadCrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);

		//Get the label of the currently selected item
		String breadCrumbLabel = breadCrumb.getValue();

		//Get the label of the link clicked
		int nSlashIndex = breadCrumbLabel.lastIndexOf('/');
		// Only the text after the last "/" (the whole value when the first link leaves no "/") is
		// compared, so a jump happens only if it equals one of the three labels below.
		String targetLabel = breadCrumbLabel;
		if (nSlashIndex != -1)
			targetLabel = breadCrumbLabel.substring(nSlashIndex + 1);
		if (targetLabel.equals(getString("MSG_ADMINISTRATION_LINK")))
		{
			setComponentJump("administration", getContext());
		}
		else if (targetLabel.equals(getString("MSG_USERMANAGEMENT_LINK"))){
			setComponentJump("usermanagement", getContext());
		}
		else if (targetLabel.equals(getString("MSG_USERS")))
		{
			setComponentJump("userlist", getContext());
		}
	}
}
