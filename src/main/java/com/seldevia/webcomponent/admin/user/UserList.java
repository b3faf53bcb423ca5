package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.webcomponent.admin.utilities.AdminUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;
import java.util.Vector;

/**
 * Lists plain users of the repository and lets them be filtered by name prefix, searched by
 * several fields, or added to groups through the multiselect action.
 */
public class UserList extends Component {
	/**
	 * The literal 'dm_user' column gives every row the type that onaction later checks before
	 * collecting a selected user.
	 */
	private static String m_baseQuery = "select 'dm_user' as r_object_type,r_object_id,user_name,user_group_name,home_docbase,user_address,user_state FROM dm_user where r_is_group = FALSE";
	/**
	 * Columns of the empty result set shown before a search runs; user_state is selected by the
	 * query but not listed here.
	 */
	private static String[] m_columnNames = { "r_object_type", "r_object_id", "user_name", "user_group_name",
			"home_docbase", "user_address" };
	public static final String USER_LOGIN_DOMAIN_ATTRIBUTE = "user_login_domain";
	public static final String USER_LOGIN_NAME_ATTRIBUTE = "user_login_name";
	public static final String USER_OS_DOMAIN_ATTRIBUTE = "user_os_domain";
	public static final String USER_OS_LOGIN_ATTRIBUTE = "user_name";
	private boolean m_isUserLoginFieldSupported = false;

	/**
	 * Appended last, after any AND filters, so the filters stay inside the where clause.
	 */
	private static String m_orderByClause = " order by user_name";
	/**
	 * Filled by onaction and read by onComplete, so it only holds the selection of the most recent
	 * add-to-group action.
	 */
	private Vector m_userList =new Vector();
	public final static String MULTISELECT_CONTROL = "multiuser";
	public final static String CONTROL_GRID = "userlistgrid";
	public final static String CONTROL_HEADER = "listheader";
	public final static String CONTROL_FILTERPANEL = "filterpanel";
	public final static String CONTROL_FILTER = "filter";
	public final static String DISPLAY_ALL_USERS = "all";
	public final static String DISPLAY_SEARCH = "search";
	public final static String JUMPTO_TEXTBOX = "jumptotextbox";
	public final static String JUMPTO_GO_BUTTON = "gobutton";
	public final static String SEARCH_TEXTBOX_NAME = "searchtextboxname";
	public final static String SEARCH_TEXTBOX_OSNAME = "searchtextboxosname";
	public final static String SEARCH_TEXTBOX_GROUP = "searchtextboxgroup";
	public final static String SEARCH_TEXTBOX_DOMAIN = "searchtextboxdomain";
	public final static String CONTEXT_SEARCH_CHECKBOX = "conetxtsearchcheckbox";
	public final static String CONTEXT_SEARCH_BUTTON = "contextsearchbutton";
	public final static String SEARCH_PANEL = "searchpanel";
	public final static String LIST_PANEL = "listpanel";
	public final static String LINK_PANEL = "linkpanel";
	public final static String SEARCH_PAGER_PANEL = "searchpagerpanel";
	public final static String SEARCH_SEPARATOR_PANEL = "searchseparatorpanel";
	public final static String SEARCH_SEPARATOR_PANEL_UP = "searchseparatorpanelup";
	public final static String CONTROL_BREADCRUMB = "breadcrumb";
	public final static String LOGIN_NAME_LABEL = "loginnamelabel";
	public final static String LOGIN_DOMAIN_LABEL = "logindomainlabel";

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		m_isUserLoginFieldSupported = false;
		try {
			IDfSession session = getDfSession();
			IDfType pType = session.getType("dm_user");
			// When dm_user has user_login_domain, search and labels use the login name and login
			// domain columns instead of user_name and user_os_domain.
			if (pType.findTypeAttrIndex(USER_LOGIN_DOMAIN_ATTRIBUTE) > -1)
				m_isUserLoginFieldSupported = true;
		} catch (Exception exception) {
			// Without the type check the search would target the wrong columns, so init fails
			// instead of going on.
			throw new WrapperRuntimeException(exception);
		}
		// Search mode is the start view, so no users are queried until a search, filter or link is
		// used.
		setUpUserSearch();
		updateBreadCrumb();
		getContext().set("type", "dm_user");
		ActionMultiselect mc = (ActionMultiselect) getControl("multiuser", ActionMultiselect.class);
		// The locator returns to onComplete, which adds the users collected in onaction to the
		// chosen groups.
		mc.setOnComplete("onComplete");
		initShowBreadcrumb();
	}

	public void onUpdateData(Control control, ArgumentList arglist1) {
		Datagrid datagrid = (Datagrid) getControl("userlistgrid", Datagrid.class);
		datagrid.getDataProvider().refresh();
	}

	
	public void onRefreshData() {
		Panel listpanel = (Panel) getControl("listpanel", Panel.class);
		// Skips the query while the list is hidden, as it is in search mode before any search.
		if (listpanel.isVisible()) {
			Datagrid datagrid = (Datagrid) getControl("userlistgrid", Datagrid.class);
			datagrid.getDataProvider().refresh();
		}
	}

	public void onRender() {
		super.onRender();
		Datagrid datagrid = (Datagrid) getControl("userlistgrid");
		// The session is set again on every render so the grid queries with the current session.
		datagrid.getDataProvider().setDfSession(getDfSession());
	
	}

	public void onSortUserList(Control control, ArgumentList arglist) {
		Datagrid grid = (Datagrid) getControl("userlistgrid");
		String s = (String) arglist.get("userlink");
		String s1 = null;
		if (s != null) {
			// The "all" link compares case-insensitively against the localized label and drops the
			// name filter.
			if (s.equalsIgnoreCase(getString("MSG_USER_LINK_ALL")))
				s1 = getBaseQuery();
			else {
				StringBuffer buffer = new StringBuffer(" AND ");
				buffer.append("UPPER(user_name)");
				buffer.append(" like '");
				// Quotes are escaped so the link text stays inside the DQL string literal; for
				// example link "B" gives " AND UPPER(user_name) like 'B%'".
				buffer.append(DfUtil.escapeQuotedString(s));
				buffer.append("%'");
				s1 = getBaseQuery() + buffer.toString();
			}
			grid.getDataProvider().setQuery(s1 + m_orderByClause);
		}
		// The jump-to text is cleared so it does not suggest a filter that no longer applies.
		clearTextBox();
	}

	private void clearTextBox() {
		PromptedText prompted = (PromptedText) getControl("jumptotextbox");
		prompted.setValue("");
	}

	public void onShowAllUserClick(Control control, ArgumentList arglist) {
		DropDownList dropdownlist = (DropDownList) getControl("filter");
		dropdownlist.setValue("all");
		setUpAllUsers();
	}

	
	public void onSearchClick(Control control, ArgumentList arglist) {
		String s = ((Text) getControl("searchtextboxname")).getValue();
		String s1 = ((Text) getControl("searchtextboxosname")).getValue();
		String s2 = ((Text) getControl("searchtextboxgroup")).getValue();
		String s3 = ((Text) getControl("searchtextboxdomain")).getValue();

		String loginColumnName = "user_name";
		String domainColumnName = "user_os_domain";

		if (m_isUserLoginFieldSupported) {
			loginColumnName = "user_login_name";
			domainColumnName = "user_login_domain";
		}
		
		// Each field is trimmed before escaping, so a field holding only spaces counts as empty
		// and adds no condition.
		s = DfUtil.escapeQuotedString(s.trim());
		s1 = DfUtil.escapeQuotedString(s1.trim());
		s2 = DfUtil.escapeQuotedString(s2.trim());
		s3 = DfUtil.escapeQuotedString(s3.trim());
		

		
		Datagrid datagrid = (Datagrid) getControl("userlistgrid");
		String s4 = null;
	

		StringBuffer searchString = new StringBuffer();
		
		// Case-insensitive prefix match on every filled-in field
		 if(s!=null&&!s.equals("")){
			 // Lowercasing both sides makes the prefix match case-insensitive; "Ad" becomes like
			 // 'ad%'.
			 searchString.append(" AND LOWER(user_name) like '"+ s.toLowerCase() + "%'"); 	
		 }
		 if(s1!=null&&!s1.equals("")){
			 searchString.append(" AND LOWER(" + loginColumnName + ") like '" + s1.toLowerCase() + "%'");
		 }
		 if(s2!=null&&!s2.equals("")){
			 searchString.append(" AND LOWER(user_group_name) like '" + s2.toLowerCase() + "%'");
		 }
		 if(s3!=null&&!s3.equals("")){
		     searchString.append(" AND LOWER("+domainColumnName+") like '" + s3.toLowerCase() + "%'");
		 }

		// With all fields empty the query and panels are left unchanged, so an empty search does
		// not list every user.
		if (searchString != null && !searchString.toString().equals("")) {
			s4 = getBaseQuery() + searchString.toString() + m_orderByClause;
			showPanel("listpanel");
			showPanel("searchpagerpanel");
			hidePanel("searchseparatorpanel");
			datagrid.getDataProvider().setQuery(s4);
		}
	}

	
	public void onSelectTypeFilter(Control control, ArgumentList arglist) {
		DropDownList dropdownlist = (DropDownList) getControl("filter");
		String s = dropdownlist.getValue();
		if (s != null)
			if (s.equals("all"))
				setUpAllUsers();
			else if (s.equals("search"))
				setUpUserSearch();
	}

	
	public void onClickJumpTo(Control control, ArgumentList arglist) {
		// An empty jump-to box resets the grid to all users in name order.
		String jumpText = ((PromptedText) getControl("jumptotextbox")).getValue().trim();
		jumpText = DfUtil.escapeQuotedString(jumpText);
		Datagrid grid = (Datagrid) getControl("userlistgrid");
		String query = null;
		if (jumpText != null && !jumpText.equals("")) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(" AND LOWER(user_name) like '" + jumpText.toLowerCase() + "%'");
			query = getBaseQuery() + strBuf.toString() + m_orderByClause;
			grid.getDataProvider().setQuery(query);
		} else {
			query = getBaseQuery() + m_orderByClause;
			grid.getDataProvider().setQuery(query);
		}
	}

	private void setUpAllUsers() {
		hidePanel("searchpanel");
		hidePanel("searchseparatorpanelup");
		showPanel("linkpanel");
		showPanel("listpanel");
		Datagrid grid = (Datagrid) getControl("userlistgrid", Datagrid.class);
		// Both list and search modes bind the grid to the session from getDfSession(1) before
		// setting its data.
		IDfSession session = getDfSession(1);
		grid.getDataProvider().setDfSession(session);
		grid.getDataProvider().setQuery(getBaseQuery());
	}

	private void setUpUserSearch() {
		Label loginNameLabel = (Label) getControl("loginnamelabel", Label.class);
		Label logindomainlabel = (Label) getControl("logindomainlabel", Label.class);
		if (m_isUserLoginFieldSupported) {
			loginNameLabel.setLabel(getString("MSG_SEARCH_LABLE_LOGINNAME"));
			logindomainlabel.setLabel(getString("MSG_SEARCH_LABEL_LOGINDOMAIN"));
		} else {
			loginNameLabel.setLabel(getString("MSG_SEARCH_LABEL_OSNAME"));
			logindomainlabel.setLabel(getString("MSG_SEARCH_LABEL_DOMAIN"));
		}
		hidePanel("linkpanel");
		hidePanel("listpanel");
		hidePanel("searchpagerpanel");
		showPanel("searchpanel");
		showPanel("searchseparatorpanel");
		showPanel("searchseparatorpanelup");
		Datagrid datagrid = (Datagrid) getControl("userlistgrid", Datagrid.class);
		IDfSession session = getDfSession(1);
		datagrid.getDataProvider().setDfSession(session);
		Vector vector = new Vector();
		// An empty result set keeps the grid blank, with known columns, until a search runs.
		TableResultSet resultset = new TableResultSet(vector, m_columnNames);
		datagrid.getDataProvider().setResultSet(resultset, null);
	}

	/**
	 * Disabling together with hiding keeps a hidden panel's controls from being processed; already
	 * hidden panels are left as they are.
	 */
	private void hidePanel(String s) {
		Panel panel = (Panel) getControl(s, Panel.class);
		if (panel.isVisible()) {
			panel.setVisible(false);
			panel.setEnabled(false);
		}
	}

	
	private void showPanel(String s) {
		Panel panel = (Panel) getControl(s, Panel.class);
		if (!panel.isVisible()) {
			panel.setVisible(true);
			panel.setEnabled(true);
		}
	}

	protected void updateBreadCrumb() {
		Breadcrumb breadcrumb = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);
		String s = getString("MSG_ADMINISTRATION_LINK");
		String s1 = getString("MSG_USERMANAGEMENT_LINK");
		StringBuffer buffer = new StringBuffer();
		buffer.append(s);
		buffer.append(breadcrumb.getSeparator());
		buffer.append(s1);
		buffer.append(breadcrumb.getSeparator());
		// The trailing separator and space leave the breadcrumb ready for the current page after
		// user management.
		buffer.append(" ");
		breadcrumb.setValue(buffer.toString());
	}

	
	public void onaction(ActionControl actionControl, ArgumentList arglist) {
		boolean flag = false;
		// Cleared on every action so users from an earlier selection are never added to a group.
		m_userList.clear();
		if (actionControl instanceof ActionMultiselect) {
			String s = arglist.get("action");
			if (s.equals("user_addgroup")) {
				String s1 = arglist.get("selection");
				ActionMultiselect multiselect = (ActionMultiselect) actionControl;
				ArgumentList[] arglists = multiselect.getMultiselectItemArgs();
				if (s1 != null)
					for (int i = 0; i < s1.length(); i++) {
						char c = s1.charAt(i);
						if (c == '1') { // selected
							String usr = arglists[i].get("objectname");
							String type = arglists[i].get("type");
							// Only rows of type dm_user are collected; other types are skipped.
							if (type.equals("dm_user"))
								m_userList.add(usr);
						}
					}
			}
		}
		// flag is never set, so the action is always passed on to the base class after the users
		// are collected.
		if (!flag)
			super.onaction(actionControl, arglist);
	}


	public void onComplete(String s, boolean flag, Map map) {
		LocatorItemResultSet resultset = (LocatorItemResultSet) map.get("_locator_sel");
		try {
			if (resultset != null && resultset.first()) {
				do {
					String s1 = (String) resultset.getObject("r_object_id");
					String s2 = (String) resultset.getObject("r_object_type");
					// Only locator rows of type dm_group receive the users; other rows are
					// skipped.
					if (s2.equals("dm_group")) {
						IDfGroup group = (IDfGroup) getDfSession().getObject(new DfId(s1));
						for (int i = 0; i < m_userList.size(); i++)
							group.addUser((String) m_userList.get(i));
						// Each group is saved on its own, so a failure on a later group leaves
						// earlier groups already saved.
						group.save();
					}
				} while (resultset.next());
			}
		} catch (Exception exception) {
			// Reported as non-fatal so the list stays usable after a failed group update.
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", exception);
		}
	}

	public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList arglist) {
		Breadcrumb breadcrumb1 = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);
		String s = breadcrumb1.getValue();
		// The breadcrumb value is mapped to its localized name before it is compared with the two
		// link labels.
		s = AdminUtils.getComponentNLSName(s);
		String s1 = getString("MSG_ADMINISTRATION_LINK");
		String s2 = getString("MSG_USERMANAGEMENT_LINK");
		if (s.equals(s1))
			setComponentJump("administration", getContext());
		else if (s.equals(s2))
			setComponentJump("usermanagement", getContext());
	}

	protected String getBaseQuery() {
		return m_baseQuery;
	}

	private void initShowBreadcrumb() {
		String s = lookupString("showbreadcrumb");
		// Any value starting with "f", such as "false", hides the breadcrumb; a missing value
		// leaves it shown.
		if (s != null && s.toLowerCase().startsWith("f")) {
			Breadcrumb breadcrumb = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);
			breadcrumb.setVisible(false);
		}
	}

	// The jump-to box is a PromptedText even when requested as a Text
	public Control getControl(String s, int i, Class class1) {
		// Only the first instance (index 0) of jumptotextbox is redirected; other lookups are
		// passed on unchanged.
		if (s != null && i == 0 && s.equals("jumptotextbox") && class1.equals(com.seldevia.web.form.control.Text.class))
			class1 = com.seldevia.web.form.control.PromptedText.class;
		return super.getControl(s, i, class1);
	}

}
