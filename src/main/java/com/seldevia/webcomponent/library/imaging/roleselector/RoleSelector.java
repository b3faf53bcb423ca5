/*
 * Role picker. onInit labels the dialog with the application title and fills a list box with
 * roles, either passed in or looked up for the user. Submitting rechecks the chosen role against
 * the user's roles, stores it hex-encoded in the session attribute "selectedrole" and in the
 * arguments, forwards any "objectId" init argument and jumps to "uiframework". Cancelling jumps to
 * "logoff".
 */
package com.seldevia.webcomponent.library.imaging.roleselector;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class RoleSelector extends Component
{
	// first role in the list
	private String m_selectedRole = null;

	public static final String CONTROL_CENTEREDPANEL1 = "centeredPanel1";

	public static final String CONTROL_ROLES_LIST = "rolesList";
	public static final String CONTROL_ROLE_SUBMIT_BUTTON = "rolesSubmitButton";
	public static final String CONTROL_ROLE_CANCEL_BUTTON = "rolesCancelButton";
	
	public static final String ROLE_DELIMITER = "~";
	/**
	 * Multi-valued argument read with getValues; when present, it replaces the lookup of the
	 * user's roles.
	 */
	public static final String ROLE_ARG_NAME = "assignedRoles";
	public static final String SELECTED_ROLE_ARG_NAME = "selectedRole";
	public static final String COMPONENT_ID = "roleselector";

	// nls_keys
	public static final String NLS_MSG_DLG_TITLE =	"MSG_DLG_TITLE";
	public static final String NLS_MSG_LIST_TITLE =	"MSG_LIST_TITLE";
	public static final String NLS_MSG_ROLE_BUTTON = "MSG_ROLE_BUTTON";
	public static final String NLS_MSG_ROLE_BUTTON_TIP = "MSG_ROLE_BUTTON_TIP";
	public static final String NLS_MSG_CANCEL_BUTTON = "MSG_CANCEL_BUTTON";
	public static final String NLS_MSG_CANCEL_BUTTON_TIP = "MSG_CANCEL_BUTTON_TIP";

	public static String CONTROL_TITLE = "title";

	public void onInit(ArgumentList args)  {
		super.onInit(args);
		// show the application title, falling back to the application name
		try {
			
			// Any exception while fetching the title is swallowed and leaves the label as it is;
			// role loading below still runs.
			String sApp = (String)SessionState.getAttribute("app");
			String sDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			String applicationTitle = TaskSpaceUtil.getApplicationManager(sApp, sDocbase).getApplicationTitle();
			if (applicationTitle == null || applicationTitle.length() == 0) {
				applicationTitle = sApp;
			}
			Label title_label = (Label) getControl(CONTROL_TITLE, Label.class);
			title_label.setLabel(applicationTitle);

		}
		catch (Exception e) {
		}
		
		loadRoles(args);
	}

	public void onSubmit(Button button, ArgumentList args) throws DfException	
	{
		// store the selected role in the session state
		ListBox roles = (ListBox) getControl(CONTROL_ROLES_LIST, ListBox.class);
		// The value is checked against TaskSpaceUtil.getRolesForUser, not against the listed
		// options. A passed-in role the user does not hold, or no selection at all, leaves the
		// dialog open with nothing stored.
		if (!isRoleOfUser(roles.getValue()))
		{
			return;
		}
		// The session keeps the hex-encoded form, which readers of "selectedrole" such as the work
		// queue evaluator then pass on.
		String selectedRoleValue = TaskSpaceStringUtil.hexEncode(roles.getValue());

		SessionState.setAttribute("selectedrole", selectedRoleValue);
		args.add(SELECTED_ROLE_ARG_NAME, selectedRoleValue);
		ArgumentList myArgs = getInitArgs();
		
		if(myArgs.get("objectId") != null)
		{
			args.add("objectId",myArgs.get("objectId"));
		}

		setComponentJump("uiframework", args, getContext());
	}

	private static boolean isRoleOfUser(String role)
	{
		// Exact, case-sensitive match; a null role or a null role list yields false.
		if (role == null)
		{
			return false;
		}
		String[] userRoles = TaskSpaceUtil.getRolesForUser(false);
		if (userRoles == null)
		{
			return false;
		}
		for (int i = 0; i < userRoles.length; i++)
		{
			if (role.equals(userRoles[i]))
			{
				return true;
			}
		}
		return false;
	}

	public void onCancel(Button button, ArgumentList args)
	{
		setComponentJump("logoff", args, getContext());
	}

	// get roles to display in list
	protected void loadRoles(ArgumentList args)
	{
		boolean sortRoles = false;
		// Passed roles take precedence, then the user's unsorted roles. If both are null, an empty
		// array gives an empty list of size "0".
		String[] roles = args.getValues(ROLE_ARG_NAME);
		if (roles == null)
		{
			roles = TaskSpaceUtil.getRolesForUser(sortRoles);
		}
		if (roles == null)
		{
			roles = new String[0];
		}
		ListBox rolesList = (ListBox) getControl(CONTROL_ROLES_LIST,
				ListBox.class);

		// The list is made mutable only while its options are rebuilt, then locked again
		// afterwards.
		rolesList.setMutable(true);
		
		// size the list to show all roles
		rolesList.setSize(Integer.toString(roles.length));
		
		// Clearing first keeps a repeated loadRoles from appending duplicate options.
		rolesList.clearOptions();
		Option selectedOption = null;
		for (int i = 0; i < roles.length; i++)
		{
			// set the initial selected role
			if (i == 0) {
				// For roles ["A", "B"] this becomes "A"; an empty role array leaves the field
				// unchanged.
				m_selectedRole = roles[i];
			}

			Option opt = new Option();
			// Label and value are both the raw role name, so onSubmit compares the unencoded name
			// before hex-encoding it.
			opt.setLabel(roles[i]);
			opt.setValue(roles[i]);
			rolesList.addOption(opt);
		}
		rolesList.setMutable(false);

		// set focus on roles list
		rolesList.setFocus();
	}
}
