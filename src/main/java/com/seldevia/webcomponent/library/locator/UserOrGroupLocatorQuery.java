package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.form.query.Query;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.List;

/**
 * Query of the user or group locator: a union of groups and users (groups first, each sorted by
 * name). At the root, all users and the groups the user may see are listed; inside a group (the
 * last name of the container path), its member groups and users.
 * <p>
 * The where clauses of the query apply to both parts. prepareWhereClauseSnippet builds the WHERE
 * of the user part only: a subclass may add conditions on users there (dm_group has no user
 * attributes); clauses added while it runs hold for that statement only.
 */
public class UserOrGroupLocatorQuery extends LocatorQuery
{
    /** true when the repository knows group classes and room groups (5.3 and later) */
    protected boolean m_fIs53Docbase;

    private boolean m_fPrivateGroupVisible = false;
    private boolean m_fWorkQueueGroupVisible = false;
    private boolean m_fShowUnlistedUsers = false;

    public UserOrGroupLocatorQuery()
    {
        // Opens and releases a repository session on every construction; a repository error is
        // thrown as a WrapperRuntimeException from the constructor.
        m_fIs53Docbase = isRepositoryAtLeast53();
    }

    public void setPrivateGroupVisible(boolean visible)
    {
        m_fPrivateGroupVisible = visible;
    }

    public boolean isPrivateGroupVisible()
    {
        return m_fPrivateGroupVisible;
    }

    public void setWorkQueueGroupVisible(boolean visible)
    {
        m_fWorkQueueGroupVisible = visible;
    }

    public boolean isWorkQueueGroupVisible()
    {
        return m_fWorkQueueGroupVisible;
    }

    public void setShowUnlistedUsers(boolean show)
    {
        m_fShowUnlistedUsers = show;
    }

    public boolean getShowUnlistedUsers()
    {
        return m_fShowUnlistedUsers;
    }

    /**
     * The group being looked into (the last name of the container path, e.g. "sub" for
     * "/pub/sub"), or null at the root.
     */
    protected String getGroupName()
    {
        String path = m_strFolderPath;
        if (path == null || path.length() == 0)
            return null;
        // With no '/' in the path, lastIndexOf gives -1 and the whole path is the name. A trailing
        // '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * All users and visible groups.
     */
    protected String getRootViewStatement()
    {
        StringBuffer groupFilter = new StringBuffer();
        // Hidden private groups stay listed when the current user owns them.
        if (!isPrivateGroupVisible())
            groupFilter.append("(a.is_private=0 or a.owner_name=user)");
        // group_class is only queried on 5.3 or later repositories, so work queue groups are
        // filtered out only there.
        if (m_fIs53Docbase && !isWorkQueueGroupVisible())
        {
            if (groupFilter.length() > 0)
                groupFilter.append(" and ");
            groupFilter.append("(a.group_class IS NULL OR a.group_class!='queue')");
        }
        // Null means the group part gets no base expression. The user part keeps only rows that
        // are not groups.
        return getUnionStatement(groupFilter.length() > 0 ? groupFilter.toString() : null, "a.r_is_group=0");
    }

    /**
     * The member groups and users of the group looked into.
     */
    protected String getContainerViewStatement()
    {
        return getUnionStatement(getGroupBaseExpression(), getUserBaseExpression());
    }

    /**
     * All users and visible groups, whatever group was looked into before.
     */
    protected String getFlatListViewStatement()
    {
        // Clears the container path on the query itself, so later statements also start at the
        // root.
        setContainerPath(null, null);
        return getRootViewStatement();
    }

    /**
     * Groups that are members of the group looked into. The path holds the row's shown name, which is
     * upper-cased (objname), so the group is found by its upper-cased name.
     */
    protected String getGroupBaseExpression()
    {
        // At the root the group name is null and escapes to "", so the subquery matches no group.
        return "a.group_name in (select groups_names from dm_group where upper(group_name)='" + escape(getGroupName()).toUpperCase() + "')";
    }

    /**
     * Users that are members of the group looked into.
     */
    protected String getUserBaseExpression()
    {
        return "a.r_is_group=0 and a.user_name in (select users_names from dm_group where upper(group_name)='"
            + escape(getGroupName()).toUpperCase() + "')";
    }

    /**
     * Select values of the group part: the id, the part number (groups first) and the sort name.
     */
    protected void setGroupSelectAttributes()
    {
        removeAllSelectValues();
        addSelectValue("a.r_object_id", "r_object_id");
        // The constant 1 here and 2 in the user part sort every group ahead of every user. Both
        // parts must select the same columns in the same order for the union.
        addSelectValue("1", "idunion");
        addSelectValue("upper(a.group_name)", "objname");
    }

    /**
     * Select values of the user part, the same columns as the group part.
     */
    protected void setUserSelectAttributes()
    {
        removeAllSelectValues();
        addSelectValue("a.r_object_id", "r_object_id");
        addSelectValue("2", "idunion");
        addSelectValue("upper(a.user_name)", "objname");
    }

    /**
     * The groups (unless excluded) matching the group expression, union the users (when users are
     * viewed) matching the user expression; ordered groups first, then by name.
     */
    private String getUnionStatement(String groupExpression, String userExpression)
    {
        StringBuffer statement = new StringBuffer(512);
        boolean hasGroups = false;
        if (!isTypeExcluded("dm_group"))
        {
            hasGroups = true;
            // The from clause, base expression and name filter must be set before the WHERE is
            // prepared, because it is built from them.
            setFromClause("dm_group a");
            setBaseViewExpression(groupExpression != null ? new ParsedExpression(groupExpression) : null);
            processNameStartsWith("a.group_name");
            setGroupSelectAttributes();
            UpdateAttributeAliasRequired();
            // The base Query writes this WHERE, so conditions a subclass adds in
            // prepareWhereClauseSnippet stay out of the group part.
            String where = new WhereClauses(m_vectWhereClauses).prepareWhereClauseSnippet();
            appendSelect(statement, where);
            String presetEntries = getPresetEntriesAsQueryString();
            if (presetEntries != null && presetEntries.length() > 0)
            {
                // The preset entries continue an existing WHERE, or start one when the group WHERE
                // is empty.
                statement.append(where.length() > 0 ? " AND" : " WHERE").append(" a.group_name in ").append(presetEntries);
            }
        }
        if ("dm_user".equals(getViewDocbaseType()))
        {
            setFromClause("dm_user a");
            setBaseViewExpression(new ParsedExpression(userExpression));
            processNameStartsWith("a.user_name");
            // "union" is written only when a group part precedes; otherwise the statement starts
            // with the user SELECT.
            if (hasGroups)
                statement.append(" union ");
            setUserSelectAttributes();
            // Clauses a subclass adds while the user WHERE is prepared are removed afterwards.
            // Otherwise they would pile up each time a statement is built.
            int clauseCount = m_vectWhereClauses.size();
            appendSelect(statement, prepareWhereClauseSnippet());
            while (m_vectWhereClauses.size() > clauseCount)
                m_vectWhereClauses.remove(m_vectWhereClauses.size() - 1);
            String presetEntries = getPresetEntriesAsQueryString();
            if (presetEntries != null && presetEntries.length() > 0)
            {
                // Preset groups limit users to their members at all nesting levels
                // (i_all_users_names).
                statement.append(" AND a.user_name IN (Select i_all_users_names from dm_group where group_name in ")
                    .append(presetEntries).append(")");
            }
            if (!getShowUnlistedUsers())
            {
                // Members of dce_hidden_users are left out unless unlisted users are to be shown.
                statement.append(" AND a.user_name NOT IN (Select i_all_users_names from dm_group where group_name='dce_hidden_users')");
            }
        }
        // The ORDER BY applies to the whole union and uses the column aliases both parts share.
        removeAllOrderByAttributes();
        addOrderByAttribute("idunion", "ASC");
        addOrderByAttribute("objname", "ASC");
        statement.append(" ").append(prepareOrderBySnippet());
        return statement.toString();
    }

    private void appendSelect(StringBuffer statement, String where)
    {
        statement.append("SELECT ").append(getSelectForPermitSnippet()).append(" ").append(getSelectType()).append(" ");
        statement.append(prepareSelectValuesSnippet());
        statement.append(" FROM ").append(getFromClause()).append(" ");
        statement.append(where);
    }

    /**
     * The where clauses of the query written as a query writes them, without what a subclass
     * adds for the user part.
     */
    private static final class WhereClauses extends Query
    {
        WhereClauses(List clauses)
        {
            // The clauses are copied into this query's own list; preparing the group WHERE does
            // not touch the locator's list.
            m_vectWhereClauses.addAll(clauses);
        }

        protected String prepareWhereClauseSnippet()
        {
            return super.prepareWhereClauseSnippet();
        }
    }

    private static String escape(String value)
    {
        // Null gives "". A quote is doubled for a DQL string literal: "it's" becomes "it''s".
        return (value == null) ? "" : value.replace("'", "''");
    }

    /**
     * Whether the current repository runs server version 5.3 or later.
     */
    private static boolean isRepositoryAtLeast53()
    {
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // Splits on dots and spaces: "5.2 SP1" gives major 5 and minor 2, so the result is
            // false. A version with no dot counts as minor 0.
            String[] parts = session.getServerVersion().split("[. ]");
            int major = Integer.parseInt(parts[0]);
            int minor = (parts.length > 1) ? Integer.parseInt(parts[1]) : 0;
            return major > 5 || (major == 5 && minor >= 3);
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch (NumberFormatException e)
        {
            // A version whose first parts are not numbers counts as older than 5.3.
            return false;
        }
        finally
        {
            // The session is released on every path, including when the version cannot be parsed.
            if (session != null)
                sessionMgr.release(session);
        }
    }

    /** the selected users and groups by their names and types */
    public LocatorItemResultSet createItemResultSet()
    {
        return new ResultSet(getSelectableDocbaseType());
    }

    static class ResultSet extends LocatorItemResultSet
    {
        ResultSet(String selectableDocbaseType)
        {
            // Columns the callers read (Recipient, GroupList: object_name and r_object_type); users and groups each fill the field the other lacks with
            // "".
            super(selectableDocbaseType, new String[] { "object_name",
                "display_name", "r_object_type", "address_", "owner_name", "user_os_name" });
        }
        
        
        protected Object getObjectAttributeValue(IDfPersistentObject curObject, String attrName)
        {
            // An object that is neither a user nor a group yields null for every column.
            Object value = null;

            try
            {
                if (curObject instanceof IDfUser)
                {
                    IDfUser user = (IDfUser) curObject;
                    // A user has no separate display name, so its user name fills both name
                    // columns.
                    if (attrName.equals("object_name") || attrName.equals("display_name"))
                        value = user.getUserName();
                    else if (attrName.equals("address_"))
                        value = user.getUserAddress();
                    else if (attrName.equals("r_object_type"))
                        value = "dm_user";
                    else if (attrName.equals("owner_name"))
                        value = "";
                    else
                        value = super.getObjectAttributeValue(curObject, attrName);
                }
                else if (curObject instanceof IDfGroup)
                {
                    IDfGroup group = (IDfGroup) curObject;
                    if (attrName.equals("object_name"))
                        value = group.getGroupName();
                    else if (attrName.equals("display_name"))
                        value = group.getString("group_display_name");
                    else if (attrName.equals("address_"))
                        value = group.getGroupAddress();
                    else if (attrName.equals("r_object_type"))
                        value = "dm_group";
                    else if (attrName.equals("user_os_name"))
                        value = "";
                    else
                        value = super.getObjectAttributeValue(curObject, attrName);
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get user/group property.", e);
            }

            return value;
        }
    }
}
