/*
 * Lists repository users in a datagrid and lets an administrator add selected users to groups. The
 * component has two modes, driven by the "filter" drop-down. "All" mode shows every user, with
 * letter links and a jump-to box. "Search" mode shows a form whose filled-in fields narrow the
 * list. Every grid query is built from getBaseQuery() plus optional " AND ..." clauses plus an
 * order-by clause. Adding users to groups takes two steps: onaction stores the selected user names
 * in m_userList, and later onComplete, which onInit registers as the multiselect's completion
 * callback, adds them to each chosen group.
 */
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

public class UserList extends Component {
	/**
	 * The literal 'dm_user' column gives each row an object type, which onaction later checks. The
	 * filter r_is_group = FALSE keeps groups out. Every filter is appended as " AND ...", so this
	 * query must end inside a where clause.
	 */
	private static String m_baseQuery = "select 'dm_user' as r_object_type,r_object_id,user_name,user_group_name,home_docbase,user_address,user_state FROM dm_user where r_is_group = FALSE";
	/**
	 * These are the column names of the empty result set that setUpUserSearch gives the grid, so
	 * the grid shows no rows until a search runs.
	 */
	private static String[] m_columnNames = { "r_object_type", "r_object_id", "user_name", "user_group_name",
			"home_docbase", "user_address" };
	public static final String USER_LOGIN_DOMAIN_ATTRIBUTE = "user_login_domain";
	public static final String USER_LOGIN_NAME_ATTRIBUTE = "user_login_name";
	public static final String USER_OS_DOMAIN_ATTRIBUTE = "user_os_domain";
	public static final String USER_OS_LOGIN_ATTRIBUTE = "user_name";
	/**
	 * This is set once in onInit. It decides which columns the search matches and which labels the
	 * form shows.
	 */
	private boolean m_isUserLoginFieldSupported = false;

	/**
	 * This is appended after any filter clauses. setUpAllUsers does not use it.
	 */
	private static String m_orderByClause = " order by user_name";
	/**
	 * Names of the selected users, filled by onaction and read by onComplete. It is cleared at the
	 * start of every onaction, so only the latest selection is added to groups.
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

	/**
	 * The attribute check must run before setUpUserSearch, because it picks that method's labels.
	 * The component always opens in search mode with an empty grid.
	 */
	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		m_isUserLoginFieldSupported = false;
		try {
			IDfSession session = getDfSession();
			IDfType pType = session.getType("dm_user");
			// findTypeAttrIndex returns -1 when the type has no such attribute. Login fields are
			// enabled only when user_login_domain exists.
			if (pType.findTypeAttrIndex(USER_LOGIN_DOMAIN_ATTRIBUTE) > -1)
				m_isUserLoginFieldSupported = true;
		} catch (Exception exception) {
			// Any failure while reading the type aborts initialisation instead of falling back to
			// OS fields.
			throw new WrapperRuntimeException(exception);
		}
		setUpUserSearch();
		updateBreadCrumb();
		getContext().set("type", "dm_user");
		// Completion of the "multiuser" action is routed to onComplete, which applies the users
		// that onaction collected.
		ActionMultiselect mc = (ActionMultiselect) getControl("multiuser", ActionMultiselect.class);
		mc.setOnComplete("onComplete");
		initShowBreadcrumb();
	}

	public void onUpdateData(Control control, ArgumentList arglist1) {
		Datagrid datagrid = (Datagrid) getControl("userlistgrid", Datagrid.class);
		datagrid.getDataProvider().refresh();
	}

	
	/**
	 * The grid is refreshed only while the list panel is visible. In search mode the grid holds an
	 * empty result set and is not re-queried.
	 */
	public void onRefreshData() {
		Panel listpanel = (Panel) getControl("listpanel", Panel.class);
		if (listpanel.isVisible()) {
			Datagrid datagrid = (Datagrid) getControl("userlistgrid", Datagrid.class);
			datagrid.getDataProvider().refresh();
		}
	}

	public void onRender() {
		super.onRender();
		Datagrid datagrid = (Datagrid) getControl("userlistgrid");
		// The data provider gets the current session again on every render before the grid draws.
		datagrid.getDataProvider().setDfSession(getDfSession());
	
	}

	/**
	 * "userlink" is either the localized "all" label, compared without case, or a prefix. For "J"
	 * the query becomes the base query + " AND UPPER(user_name) like 'J%'" + " order by
	 * user_name". With no link the query stays the same, but the jump-to box is still cleared.
	 */
	public void onSortUserList(Control control, ArgumentList arglist) {
		Datagrid grid = (Datagrid) getControl("userlistgrid");
		String userLink = arglist.get("userlink");
		String query = null;
		if (userLink != null) {
			if (userLink.equalsIgnoreCase(getString("MSG_USER_LINK_ALL")))
				query = getBaseQuery();
			else {
				StringBuffer buffer = new StringBuffer(" AND ");
				buffer.append("UPPER(user_name)");
				buffer.append(" like '");
				// The link text is escaped so that a quote inside it cannot end the quoted literal
				// early.
				buffer.append(DfUtil.escapeQuotedString(userLink));
				buffer.append("%'");
				query = getBaseQuery() + buffer.toString();
			}
			grid.getDataProvider().setQuery(query + m_orderByClause);
		}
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

	
	/**
	 * Reads the four search fields and ANDs one prefix clause for each non-empty field. For
	 * example, name "Ann" with the other fields empty adds " AND LOWER(user_name) like 'ann%'". If
	 * every field is empty, neither the panels nor the grid change.
	 */
	public void onSearchClick(Control control, ArgumentList arglist) {
		String userName = ((Text) getControl("searchtextboxname")).getValue();
		String loginName = ((Text) getControl("searchtextboxosname")).getValue();
		String groupName = ((Text) getControl("searchtextboxgroup")).getValue();
		String domainName = ((Text) getControl("searchtextboxdomain")).getValue();

		// OS columns are the default. Repositories with login fields search user_login_name and
		// user_login_domain instead.
		String loginColumnName = "user_name";
		String domainColumnName = "user_os_domain";

		if (m_isUserLoginFieldSupported) {
			loginColumnName = "user_login_name";
			domainColumnName = "user_login_domain";
		}
		
		// Values are trimmed and quote-escaped before they are placed inside the quoted like
		// patterns below.
		userName = DfUtil.escapeQuotedString(userName.trim());
		loginName = DfUtil.escapeQuotedString(loginName.trim());
		groupName = DfUtil.escapeQuotedString(groupName.trim());
		domainName = DfUtil.escapeQuotedString(domainName.trim());
		

		
		Datagrid datagrid = (Datagrid) getControl("userlistgrid");
		String query = null;
	

		StringBuffer searchString = new StringBuffer();
		
		// Case-insensitive prefix match on every filled-in field
		 if(userName!=null&&!userName.equals("")){
			 searchString.append(" AND LOWER(user_name) like '"+ userName.toLowerCase() + "%'"); 	
		 }
		 if(loginName!=null&&!loginName.equals("")){
			 searchString.append(" AND LOWER(" + loginColumnName + ") like '" + loginName.toLowerCase() + "%'");
		 }
		 if(groupName!=null&&!groupName.equals("")){
			 searchString.append(" AND LOWER(user_group_name) like '" + groupName.toLowerCase() + "%'");
		 }
		 if(domainName!=null&&!domainName.equals("")){
		     searchString.append(" AND LOWER("+domainColumnName+") like '" + domainName.toLowerCase() + "%'");
		 }

		// searchString is never null here, so this test only checks whether any clause was added.
		if (searchString != null && !searchString.toString().equals("")) {
			query = getBaseQuery() + searchString.toString() + m_orderByClause;
			// The results appear with their pager, and the separator that stands in for the empty
			// list is hidden.
			showPanel("listpanel");
			showPanel("searchpagerpanel");
			hidePanel("searchseparatorpanel");
			datagrid.getDataProvider().setQuery(query);
		}
	}

	
	/**
	 * Only "all" and "search" switch modes. Any other value, or null, leaves the layout unchanged.
	 */
	public void onSelectTypeFilter(Control control, ArgumentList arglist) {
		DropDownList dropdownlist = (DropDownList) getControl("filter");
		String filterValue = dropdownlist.getValue();
		if (filterValue != null)
			if (filterValue.equals("all"))
				setUpAllUsers();
			else if (filterValue.equals("search"))
				setUpUserSearch();
	}

	
	/**
	 * A non-empty box lists users whose names start with the text, ignoring case. For example,
	 * "Bo" gives " AND LOWER(user_name) like 'bo%'". An empty box resets the grid to every user,
	 * ordered by name.
	 */
	public void onClickJumpTo(Control control, ArgumentList arglist) {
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

	/**
	 * Switches to the full list: the search form is hidden, the links and list are shown, and the
	 * grid runs the base query with no filter.
	 */
	private void setUpAllUsers() {
		hidePanel("searchpanel");
		hidePanel("searchseparatorpanelup");
		showPanel("linkpanel");
		showPanel("listpanel");
		Datagrid grid = (Datagrid) getControl("userlistgrid", Datagrid.class);
		IDfSession session = getDfSession(1);
		grid.getDataProvider().setDfSession(session);
		grid.getDataProvider().setQuery(getBaseQuery());
	}

	/**
	 * Switches to search mode. The labels follow m_isUserLoginFieldSupported, and the list panels
	 * are hidden. The grid gets an empty result set, so nothing is queried until onSearchClick
	 * sets a query.
	 */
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
		TableResultSet resultset = new TableResultSet(vector, m_columnNames);
		datagrid.getDataProvider().setResultSet(resultset, null);
	}

	/**
	 * Visibility and enabled state always change together. A panel that is already hidden is left
	 * as it is.
	 */
	private void hidePanel(String panelName) {
		Panel panel = (Panel) getControl(panelName, Panel.class);
		if (panel.isVisible()) {
			panel.setVisible(false);
			panel.setEnabled(false);
		}
	}

	
	/**
	 * This mirrors hidePanel: a hidden panel becomes both visible and enabled.
	 */
	private void showPanel(String panelName) {
		Panel panel = (Panel) getControl(panelName, Panel.class);
		if (!panel.isVisible()) {
			panel.setVisible(true);
			panel.setEnabled(true);
		}
	}

	/**
	 * Builds "administration label, separator, user management label, separator, space".
	 * onClickBreadcrumb compares clicks against these same two labels.
	 */
	protected void updateBreadCrumb() {
		Breadcrumb breadcrumb = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);
		String administrationLabel = getString("MSG_ADMINISTRATION_LINK");
		String userManagementLabel = getString("MSG_USERMANAGEMENT_LINK");
		StringBuffer buffer = new StringBuffer();
		buffer.append(administrationLabel);
		buffer.append(breadcrumb.getSeparator());
		buffer.append(userManagementLabel);
		buffer.append(breadcrumb.getSeparator());
		buffer.append(" ");
		breadcrumb.setValue(buffer.toString());
	}

	
	/**
	 * Acts only on a multiselect "user_addgroup" action. "selection" holds one character per item,
	 * and '1' marks a selected item. For example, "101" picks items 0 and 2. Of the picked items,
	 * only those of type dm_user have their objectname kept.
	 */
	public void onaction(ActionControl actionControl, ArgumentList arglist) {
		boolean handled = false;
		m_userList.clear();
		if (actionControl instanceof ActionMultiselect) {
			String action = arglist.get("action");
			if (action.equals("user_addgroup")) {
				String selection = arglist.get("selection");
				ActionMultiselect multiselect = (ActionMultiselect) actionControl;
				ArgumentList[] arglists = multiselect.getMultiselectItemArgs();
				if (selection != null)
					for (int i = 0; i < selection.length(); i++) {
						char c = selection.charAt(i);
						if (c == '1') { // selected
							String usr = arglists[i].get("objectname");
							String type = arglists[i].get("type");
							if (type.equals("dm_user"))
								m_userList.add(usr);
						}
					}
			}
		}
		// handled is never set, so the action is always passed on to the base class after the users
		// are collected.
		if (!handled)
			super.onaction(actionControl, arglist);
	}


	/**
	 * Walks the locator selection. For each row of type dm_group, the group is fetched by id,
	 * every collected user is added to it, and it is saved. Rows of other types are skipped. The
	 * first exception stops the loop and is shown as a non-fatal error, and groups saved before it
	 * stay saved.
	 */
	public void onComplete(String action, boolean success, Map map) {
		LocatorItemResultSet resultset = (LocatorItemResultSet) map.get("_locator_sel");
		try {
			if (resultset != null && resultset.first()) {
				do {
					String groupId = (String) resultset.getObject("r_object_id");
					String objectType = (String) resultset.getObject("r_object_type");
					if (objectType.equals("dm_group")) {
						IDfGroup group = (IDfGroup) getDfSession().getObject(new DfId(groupId));
						for (int i = 0; i < m_userList.size(); i++)
							group.addUser((String) m_userList.get(i));
						group.save();
					}
				} while (resultset.next());
			}
		} catch (Exception exception) {
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_GROUP", exception);
		}
	}

	public void onClickBreadcrumb(Breadcrumb breadcrumb, ArgumentList arglist) {
		Breadcrumb breadcrumb1 = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);
		String crumbValue = breadcrumb1.getValue();
		// The shown crumb value is mapped through AdminUtils before it is compared with the two
		// localized labels. A value that matches neither label causes no jump.
		crumbValue = AdminUtils.getComponentNLSName(crumbValue);
		String administrationLabel = getString("MSG_ADMINISTRATION_LINK");
		String userManagementLabel = getString("MSG_USERMANAGEMENT_LINK");
		if (crumbValue.equals(administrationLabel))
			setComponentJump("administration", getContext());
		else if (crumbValue.equals(userManagementLabel))
			setComponentJump("usermanagement", getContext());
	}

	/**
	 * Subclasses can override this to change the rows listed. All filters are appended to its
	 * result.
	 */
	protected String getBaseQuery() {
		return m_baseQuery;
	}

	private void initShowBreadcrumb() {
		String showBreadcrumb = lookupString("showbreadcrumb");
		// Any value starting with "f", ignoring case (for example "false"), hides the breadcrumb.
		// A null or any other value leaves it visible.
		if (showBreadcrumb != null && showBreadcrumb.toLowerCase().startsWith("f")) {
			Breadcrumb breadcrumb = (Breadcrumb) getControl("breadcrumb", Breadcrumb.class);
			breadcrumb.setVisible(false);
		}
	}

	// The jump-to box is a PromptedText even when requested as a Text
	public Control getControl(String controlName, int index, Class controlClass) {
		// Only the first instance (index 0) of the jump-to box is remapped. Every other name,
		// index or class passes to the base class unchanged.
		if (controlName != null && index == 0 && controlName.equals("jumptotextbox") && controlClass.equals(com.seldevia.web.form.control.Text.class))
			controlClass = com.seldevia.web.form.control.PromptedText.class;
		return super.getControl(controlName, index, controlClass);
	}

}
