package com.seldevia.webcomponent.admin.role;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.PromptedText;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.admin.group.GroupList;
import com.seldevia.webcomponent.admin.group.GroupResultSet;

/**
 * This is the back end controller for the role list form. This class
 * definition is extended from the class definition GroupList in
 * <i>com.seldevia.webcomponent.admin.group</i> package. Instead of running
 * a query to list all the IDfGroup objects, it lists just the groups whose
 * group class is role.
 *
 * @see com.seldevia.webcomponent.admin.group.GroupList
 */

public class RoleList extends GroupList {
    /**
     * The query ends in a WHERE clause, so the filters below append " AND ..." to it. Rows report
     * type dm_group with the dm_role icon.
     */
    public static final String GROUP_QUERY = "select r_object_id, group_name as name,'dm_group' as r_object_type,'dm_role' as icon_type,description,'y' as navigatable,'' as notnavigatable FROM dm_group WHERE group_class = 'role'";

    /**
     * This method runs the GROUP_QUERY to display the roles.
     *
     * @see #GROUP_QUERY
     * @see GroupList#setUpGroupList
     */
    protected void setUpGroupList() {
        super.setUpGroupList();
        Datagrid datagrid = (Datagrid) getControl("grouplistgrid");
        datagrid.getDataProvider().setQuery(GROUP_QUERY);
        getContext().set("type", "dm_role");
    }

    /**
     * Overrides the onClickJumpTo in group list so that the jump to text
     * filters the role query.
     *
     * @see GroupList#onClickJumpTo
     */
    public void onClickJumpTo(Control control, ArgumentList args) {
        PromptedText jumpToText = (PromptedText) getControl("jumptotextbox", PromptedText.class);
        String value = jumpToText.getValue().trim();

        Datagrid datagrid = (Datagrid) getControl("grouplistgrid", Datagrid.class);

        if ((value != null) && (!value.equals(""))) {
            // Outside the initial display, filtering goes through GroupResultSet. On the initial
            // display the DQL query is rewritten instead.
            if (!m_bInitialDisplay) {
                m_groupResultSet = new GroupResultSet(m_groupObject, getDfSession(), m_filter, value, null);
                datagrid.getDataProvider().refresh(m_groupResultSet);
                m_mode = "searchmode";
                m_arg = value;
            } else {
                // This is a case-insensitive prefix match. Typing "O'Br" appends " AND
                // LOWER(group_name) like 'o''br%'".
                String groupListQuery = GROUP_QUERY;
                // Quotes are doubled so the text stays inside the DQL string literal.
                groupListQuery += (" AND LOWER(group_name) like '" + value.toLowerCase().replace("'", "''") + "%'");

                datagrid.getDataProvider().setQuery(groupListQuery);
            }
        } else {
            // Empty jump-to text means show all roles.
            if (!m_bInitialDisplay) {
                value = getString("MSG_DISPLAY_ALL");
                m_groupResultSet = new GroupResultSet(m_groupObject, getDfSession(), m_filter, value);
                datagrid.getDataProvider().refresh(m_groupResultSet);
                m_mode = "searchmode";
            } else {
                // Puts the grid back on the plain GROUP_QUERY.
                m_filter = 1;
                setUpGroupList();
            }
        }

    }

    /**
     * This overrides the onSortGroupList in group list so that the sort links
     * filter the role query.
     */
    public void onSortGroupList(Control control, ArgumentList args) {
        Datagrid datagrid = (Datagrid) getControl("grouplistgrid", Datagrid.class);
        String value = args.get("grouplink");
        if (value != null) {
            if (!m_bInitialDisplay) {
                m_groupResultSet = new GroupResultSet(m_groupObject, getDfSession(), m_filter, value);
                datagrid.getDataProvider().refresh(m_groupResultSet);
                m_mode = "querymode";
                m_arg = value;
            } else {
                String groupListQuery = null;
                // The "all" link shows every role. Any other link value is matched as a prefix,
                // unchanged: "B" appends " AND UPPER(group_name) like 'B%'".
                if (value.equalsIgnoreCase(getString("MSG_GROUPLIST_LINK_ALL")))
                    groupListQuery = GROUP_QUERY;
                else {
                    // Quotes are doubled so the text stays inside the DQL string literal.
                    groupListQuery = GROUP_QUERY + " AND UPPER(group_name) like '" + value.replace("'", "''") + "%'";
                }
                datagrid.getDataProvider().setQuery(groupListQuery);
            }
        }
        // The jump-to box is cleared after every sort link click, including one without a link
        // value.
        clearTextBox();
    }

    /**
     * Clears the jump to text box.
     */
    private void clearTextBox() {
        PromptedText jumpToText = (PromptedText) getControl("jumptotextbox");
        jumpToText.setValue("");
    }
}
