/*
 * Presents the direct members of one repository group as a forward-only, read-only JDBC ResultSet
 * whose rows are built on demand from DFC collections. A constructor chooses which member
 * collections to open, either from the filter code alone or from the filter plus a name-prefix
 * argument. next() then drains the group-member collection before the user-member collection and
 * records which one supplied the current row. getObject(int) maps that row onto seven string
 * columns, running a DQL lookup by member name whenever column 1 is read and caching the object
 * id, description and group class for the other columns. The inner metadata class reports the same
 * seven column names, close() releases whichever collections were opened, and most other ResultSet
 * methods throw NotImplementedError or UnsupportedOperationException.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.util.DfcUtils;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Read-only JDBC ResultSet over the members (groups, users or roles) of a
 * group. Each member is exposed as a row with a fixed set of columns.
 * 
 */
public class GroupResultSet implements ResultSet, Serializable {
    /**
     * Name of the group whose members are listed. Each constructor reads it once, and it is
     * spliced, escaped, into every subquery that limits results to this group's direct members.
     */
    private String m_groupName = null;
    private String m_objectId = null;
    /**
     * Session on which every DQL query runs, both the setup queries and the per-row lookups in
     * getObject(1).
     */
    private IDfSession m_dfcSession = null;
    /**
     * Supplies the unfiltered getUsersNames/getGroupsNames collections and the
     * hasAttr("group_class") check that chooses between the filtered and unfiltered group lists.
     */
    private IDfGroup m_groupObject = null;
    /**
     * A null collection means that kind of member is not listed; next() skips null collections, so
     * if both are null it returns false on the first call.
     */
    private IDfCollection m_usersCollection = null;
    private IDfCollection m_groupsCollection = null;
    /**
     * Starts at -1 so the first next() call makes it 0; only next() changes it, and getRow() does
     * not expose it.
     */
    private int m_nRow = -1;
    /**
     * Holds 0 until the first successful next(), then GROUP_COLLECTION or USER_COLLECTION. Every
     * switch in getObject branches on it, and column 1 yields null while it is still 0.
     */
    private int m_collectionBeingProcessed = 0;
    /**
     * True when the collections came from a DQL query selecting group_name/user_name, and false
     * when they came from getGroupsNames/getUsersNames, whose columns are
     * groups_names/users_names. getObject(1) picks the column name from this flag. Because one
     * flag serves both collections, they must be built the same way.
     */
    private boolean m_bPatternQueryMode = false;
    /**
     * Filter codes as the setup methods use them: 1 lists member groups and users, 2 lists member
     * groups (restricted to class null or 'group' when that attribute exists), 3 lists users, and
     * 4 lists roles. Any other value opens nothing, so next() returns false at once.
     */
    private int m_filter = 0;
    /**
     * A query argument equal to this, ignoring case, lists every member instead of
     * prefix-matching. The two constructors that take it turn null or "" into "", so an empty
     * argument then lists everything. The first constructor leaves it null, and setUpCollections
     * does not read it.
     */
    public String m_constantForAllLink = null;

    /**
     * Filled by getObject(1) from the lookup query and returned as-is by columns 3 and 4.
     */
    private String m_currentObjectId = null;
    private String m_currentDescription = null;
    /**
     * Set only when column 1 is read for a group row, and read by column 7 to tell roles from
     * ordinary groups.
     */
    private String m_currentGroupClass = null;
    /**
     * The same seven names in every constructor. Their order must match the getObject index
     * branches 1 to 7 and is what the metadata reports.
     */
    private String m_columnNames[];
    /**
     * group_class value that makes column 7 report dm_role instead of dm_group.
     */
    private static String ROLE = "role";

    /**
     * Values 1 and 2 serve both as filter codes and as the row markers stored in
     * m_collectionBeingProcessed; 3 is used only as a filter code, and roles use the literal 4.
     */
    public static final int GROUP_COLLECTION = 1;
    public static final int USER_COLLECTION = 2;
    public static final int QUERY_COLLECTION = 3;

    /**
     * Member name that changes the results of columns 2, 5 and 6.
     */
    private static final String STR_DM_WORLD_ALIAS = "dm_world";

    /**
     * Opens the member collections immediately according to the filter. A DfException from
     * getGroupName or from setup is wrapped in WrapperRuntimeException, so construction fails with
     * an unchecked exception.
     */
    public GroupResultSet(IDfGroup groupObject, IDfSession dfcSession, int filter) {
        m_groupObject = groupObject;
        m_dfcSession = dfcSession;
        m_filter = filter;
        m_columnNames = new String[]{"name", "r_object_type", "r_object_id", "description", "navigatable",
                "notnavigatable", "icon_type"};
        try {
            // The name must be read before setUpCollections, because the role and group-list
            // queries embed it.
            m_groupName = groupObject.getGroupName();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        setUpCollections();
    }

    /**
     * Differs from the first constructor only by normalising the all-members constant; the
     * collections are still chosen by the filter alone.
     */
    public GroupResultSet(IDfGroup groupObject, IDfSession dfcSession, int filter, String constantForAllLink) {
        // Both null and an empty string become "", so m_constantForAllLink is never null after
        // this constructor.
        if (constantForAllLink != null && constantForAllLink.length() > 0) {
            this.m_constantForAllLink = constantForAllLink;
        } else {
            this.m_constantForAllLink = "";
        }
        m_groupObject = groupObject;
        m_dfcSession = dfcSession;
        m_filter = filter;
        m_columnNames = new String[]{"name", "r_object_type", "r_object_id", "description", "navigatable",
                "notnavigatable", "icon_type"};
        try {
            m_groupName = groupObject.getGroupName();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        setUpCollections();
    }

    /**
     * Builds the collections through setQueryArgument instead of setUpCollections. A null
     * queryArgument opens no collection, and next() then returns false.
     */
    public GroupResultSet(IDfGroup groupObject, IDfSession dfcSession, int filter, String queryArgument,
                          String constantForAllLink) {
        if (constantForAllLink != null && constantForAllLink.length() > 0) {
            this.m_constantForAllLink = constantForAllLink;
        } else {
            this.m_constantForAllLink = "";
        }
        m_groupObject = groupObject;
        m_dfcSession = dfcSession;
        m_filter = filter;
        m_columnNames = new String[]{"name", "r_object_type", "r_object_id", "description", "navigatable",
                "notnavigatable", "icon_type"};
        try {
            // The name has to be set before setQueryArgument, whose subqueries restrict matches to
            // this group's members.
            m_groupName = groupObject.getGroupName();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        setQueryArgument(queryArgument);
    }

    /**
     * @return metadata for this result set
     */
    public final ResultSetMetaData getMetaData() {
        // A new metadata object is created on each call. It reads the outer m_columnNames, so it
        // always reports the seven columns set by the constructor.
        ResultSetMetaData rsmd = new StringArrayResultSetMetaData();
        return rsmd;
    }

    /**
     * Returns the value of the given column for the current row. Reading
     * column 1 also loads the object id, description and group class of the
     * current member.
     * 
     * @param columnIndex
     *            The index location we are reading the value from with the
     *            result set. This is a 1 based index.
     * @return the column value as a String, or null
     */
    public Object getObject(int columnIndex) {
        String value = null;
        // Column 1 is the only branch that touches the repository per row. It reads the member
        // name from the active collection and refreshes the cached id, description and group class
        // used by columns 3, 4 and 7.
        if (columnIndex == 1) {
            try {
                switch (m_collectionBeingProcessed) {
                    case USER_COLLECTION:
                        // The column name depends on how the collection was built: users_names
                        // from getUsersNames, user_name from the prefix query.
                        if (!m_bPatternQueryMode) {
                            value = m_usersCollection.getString("users_names");
                        } else {
                            value = m_usersCollection.getString("user_name");
                        }
                        // A fresh lookup query runs on every call, with no per-row caching, so
                        // each read of column 1 costs one repository query.
                        IDfQuery iDfQuery = DfcUtils.getClientX().getQuery();
                        // The name is escaped before it is placed inside the quoted DQL literal,
                        // so a name containing a quote still forms a valid query.
                        String quotedName = DfUtil.escapeQuotedString(value);
                        iDfQuery.setDQL("select r_object_id,description FROM dm_user where user_name = '" + quotedName
                                + "'");
                        IDfCollection collection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);

                        // Only the first matching row is used.
                        if (collection.next()) {
                            m_currentObjectId = collection.getId("r_object_id").getId();
                            m_currentDescription = collection.getString("description");
                        }

                        // The lookup collection is closed on every path that reaches here, so this
                        // method leaves no extra collection open.
                        collection.close();
                        break;

                    case GROUP_COLLECTION:
                        if (!m_bPatternQueryMode) {
                            value = m_groupsCollection.getString("groups_names");
                        } else {
                            value = m_groupsCollection.getString("group_name");
                        }
                        iDfQuery = DfcUtils.getClientX().getQuery();
                        // Group names are quoted with Expression.quote, while user names above go
                        // through DfUtil.escapeQuotedString.
                        quotedName = Expression.quote(value);
                        iDfQuery
                                .setDQL("select r_object_id,description,group_class FROM dm_group where group_name = '"
                                        + quotedName + "'");
                        collection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);

                        if (collection.next()) {
                            m_currentObjectId = collection.getId("r_object_id").getId();
                            m_currentDescription = collection.getString("description");
                            // The group class is kept for column 7, which reports dm_role when
                            // this value is role.
                            m_currentGroupClass = collection.getString("group_class");
                        }
                        collection.close();
                        break;

                    // Reached only before next() has first returned true, while the marker is
                    // still 0.
                    default:
                        value = null;
                }
            } catch (DfException e) {
                throw new WrapperRuntimeException(e);
            }
        } else if (columnIndex == 2) {
            // Calls getObject(1) again, which reruns the lookup query. Reading columns 1 to 7 in
            // order therefore runs four lookups, one each for columns 1, 2, 5 and 6. For the
            // member dm_world this returns dm_world; for any other group it returns
            // dm_member_group.
            if (getObject(1).equals(STR_DM_WORLD_ALIAS)) {
                value = STR_DM_WORLD_ALIAS;
            } else {
                switch (m_collectionBeingProcessed) {
                    case GROUP_COLLECTION:
                        value = "dm_member_group";
                        break;

                    case USER_COLLECTION:
                        value = "dm_member_user";
                        break;

                    default:
                        value = null;
                }
            }
        } else if (columnIndex == 3) // r_object_id
        {
            value = m_currentObjectId;
        } else if (columnIndex == 4) // description
        {
            value = m_currentDescription;
        } else if (columnIndex == 5) {
            if (getObject(1).equals(STR_DM_WORLD_ALIAS)) {
                value = "";
            } else {
                switch (m_collectionBeingProcessed) {
                    case GROUP_COLLECTION:
                        value = "'y'";
                        break;

                    case USER_COLLECTION:
                        value = null;
                        break;

                    default:
                        value = null;
                        break;
                }
            }
        } else if (columnIndex == 6) {
            if (getObject(1).equals(STR_DM_WORLD_ALIAS)) {
                value = "'y'";
            } else {
                switch (m_collectionBeingProcessed) {
                    case GROUP_COLLECTION:
                        value = null;
                        break;

                    case USER_COLLECTION:
                        value = "'y'";
                        break;

                    default:
                        value = null;
                        break;
                }
            }
        } else if (columnIndex == 7) // icon_type
        {
            // Does not call getObject(1). For group rows it relies on m_currentGroupClass, which
            // starts null, so column 1 must have been read for at least one group row before this.
            switch (m_collectionBeingProcessed) {
                case GROUP_COLLECTION: {
                    // Case-sensitive comparison: only the exact value role yields dm_role, and any
                    // other class, such as group, yields dm_group.
                    if (m_currentGroupClass.equals(ROLE)) {
                        value = "dm_role";
                    } else {
                        value = "dm_group";
                    }
                }
                // This break sits after the braced case block and ends the GROUP_COLLECTION case.
                break;

                case USER_COLLECTION:
                    value = "dm_user";
                    break;

                default:
                    value = null;
            }
        }
        return value;
    }

    /**
     * Moves the cursor down one row from its current position. A ResultSet
     * cursor is initially positioned before the first row; the first call to
     * the method next makes the first row the current row; the second call make
     * the second row the current row, and so on.
     * 
     * @return true if the new current row is valid; false if there are no more
     *         rows
     */
    public boolean next() {
        boolean bHasRow = false;
        // The row counter advances even when no row is left, so after the end it is one past the
        // number of rows.
        m_nRow++;
        int iIndex = 0;
        try {
            // The group collection is tested first, so all group rows come before any user row.
            // Once the groups are exhausted, each call falls through to the users. With 2 member
            // groups and 3 users, calls 1 and 2 return groups, calls 3 to 5 return users, and call
            // 6 returns false.
            if (m_groupsCollection != null && m_groupsCollection.next()) {
                m_collectionBeingProcessed = GROUP_COLLECTION;
                bHasRow = true;
            } else if (m_usersCollection != null && m_usersCollection.next()) {
                m_collectionBeingProcessed = USER_COLLECTION;
                bHasRow = true;
            }
        } catch (DfException e) {
            // DfException is wrapped so next() can keep the unchecked signature used throughout
            // this class.
            throw new WrapperRuntimeException(e);
        }
        return bHasRow;
    }

    /**
     * Opens both member collections from the group object itself. Pattern mode stays false, so
     * getObject reads groups_names and users_names.
     */
    private void setUpAllCollections() {
        try {
            m_usersCollection = m_groupObject.getUsersNames();
            m_groupsCollection = m_groupObject.getGroupsNames();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /*
     * sets up the collections based on the defined filter
     */
    private void setUpCollections() {
        // Dispatch by filter code: 1 opens groups and users, 2 opens the class-restricted group
        // list, 3 opens users only, and 4 opens roles. Other values leave both collections null.
        if (m_filter == GROUP_COLLECTION)
            setUpAllCollections();
        else if (m_filter == USER_COLLECTION)
            setUpGroupList();
        else if (m_filter == QUERY_COLLECTION)
            setUpUserCollection();
        else if (m_filter == 4) {
            setUpRolesCollection();
        }
    }

    /**
     * Lists member groups. When group_class exists, a query keeps only members whose class is null
     * or 'group', which excludes roles. Without that attribute, every member group is listed.
     */
    private void setUpGroupList() {
        try {
            if (m_groupObject.hasAttr("group_class")) {
                IDfQuery iDfQuery = DfcUtils.getClientX().getQuery();
                StringBuffer query = new StringBuffer(512);
                // The subquery supplies this group's member-group names; the outer query filters
                // them by class and returns group_name, which is why pattern mode is switched on.
                query.append("SELECT group_name FROM dm_group");
                query.append(" WHERE (group_class IS NULL OR group_class = 'group')");
                query.append(" AND group_name IN (SELECT groups_names FROM dm_group where group_name = '");
                query.append(DfUtil.escapeQuotedString(m_groupName));
                query.append("')");
                iDfQuery.setDQL(query.toString());
                m_groupsCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
                m_bPatternQueryMode = true;
            } else {
                // The unfiltered collection keeps pattern mode at its current value, false unless
                // a query set it earlier.
                m_groupsCollection = m_groupObject.getGroupsNames();
            }
            // Users are cleared so next() yields only group rows.
            m_usersCollection = null;
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Lists member users only. The group collection is set to null so next() goes straight to
     * users.
     */
    private void setUpUserCollection() {
        try {
            m_usersCollection = m_groupObject.getUsersNames();
            m_groupsCollection = null;
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Lists only members whose group_class is role. The result column is group_name, so pattern
     * mode is set.
     */
    private void setUpRolesCollection() {
        try {
            IDfQuery iDfQuery = DfcUtils.getClientX().getQuery();
            StringBuffer query = new StringBuffer(512);
            query.append("SELECT group_name from dm_group where group_class = 'role'");
            query.append(" AND group_name IN (select groups_names from dm_group where group_name = '");
            query.append(DfUtil.escapeQuotedString(m_groupName));
            query.append("')");
            iDfQuery.setDQL(query.toString());
            m_groupsCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
            m_bPatternQueryMode = true;
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /*
     * close the collections
     */
    public void closeCollections() {
        // Groups are closed before users. A failure is rethrown as a WrapperRuntimeException
        // carrying only the DfException message text.
        try {
            if (m_groupsCollection != null) {
                m_groupsCollection.close();
            }
            if (m_usersCollection != null) {
                m_usersCollection.close();
            }
        } catch (DfException e) {
            throw new WrapperRuntimeException("Failed to close the collection " + e.getMessage());
        }
    }

    /*
     * sets up the collections filtered by a name prefix; the "all" constant
     * selects every member
     */
    private void setQueryArgument(String queryArgument) {
        // A null argument sets up nothing, so next() returns false on the first call.
        IDfQuery iDfQuery;
        if (queryArgument != null) {
            try {
                // Group part for filters 1 and 2; filter 3 skips it, and filter 4 is handled at
                // the end.
                if (m_filter == GROUP_COLLECTION || m_filter == USER_COLLECTION) {
                    if (m_filter == GROUP_COLLECTION) {
                        // Comparison ignores case. With the constant "all", the argument "ALL"
                        // lists every member group, while "Ad" runs the prefix query below.
                        if (!queryArgument.equalsIgnoreCase(m_constantForAllLink)) {
                            iDfQuery = DfcUtils.getClientX().getQuery();
                            StringBuffer query = new StringBuffer(512);
                            query.append("select group_name from dm_group where UPPER(group_name) like '");
                            // Both the argument and the stored names are upper-cased, which makes
                            // the prefix match case-insensitive; the trailing % makes it a prefix
                            // match. For example, "Ad" becomes LIKE 'AD%'.
                            query.append(DfUtil.escapeQuotedString(queryArgument.toUpperCase()));
                            query.append("%'");
                            // Restricts matches to names found in this group's groups_names, that
                            // is, its direct member groups.
                            query.append(" and group_name IN (select groups_names from dm_group where group_name = '");
                            query.append(DfUtil.escapeQuotedString(m_groupName));
                            query.append("')");
                            iDfQuery.setDQL(query.toString());
                            m_groupsCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
                            m_bPatternQueryMode = true;
                        } else {
                            // Unfiltered list, so pattern mode is reset to match its groups_names
                            // column.
                            m_groupsCollection = m_groupObject.getGroupsNames();
                            m_bPatternQueryMode = false;
                        }
                    } else {
                        // Filter 2 matches groups only. When group_class exists it also excludes
                        // roles, as setUpGroupList does.
                        if (m_groupObject.hasAttr("group_class")) {
                            if (!queryArgument.equalsIgnoreCase(m_constantForAllLink)) {
                                iDfQuery = DfcUtils.getClientX().getQuery();
                                StringBuffer query = new StringBuffer(512);
                                query.append("select group_name from dm_group where UPPER(group_name) like '");
                                query.append(DfUtil.escapeQuotedString(queryArgument.toUpperCase()));
                                query.append("%'");
                                // Keeps members with no class or class 'group', so roles never
                                // appear under filter 2.
                                query.append(" AND (group_class IS NULL OR group_class = 'group')");
                                query.append(" and group_name IN (select groups_names from dm_group where group_name = '");
                                query.append(DfUtil.escapeQuotedString(m_groupName));
                                query.append("')");
                                iDfQuery.setDQL(query.toString());
                                m_groupsCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
                                m_bPatternQueryMode = true;
                            } else {
                                // Falls back to the unfiltered class-restricted list.
                                // setUpGroupList also nulls the user collection, which filter 2
                                // never fills.
                                setUpGroupList();
                            }
                        } else {
                            // Without group_class, prefix matching applies to all member groups.
                            if (!queryArgument.equalsIgnoreCase(m_constantForAllLink)) {
                                iDfQuery = DfcUtils.getClientX().getQuery();
                                StringBuffer query = new StringBuffer(512);
                                query.append("select group_name from dm_group where UPPER(group_name) like '");
                                query.append(DfUtil.escapeQuotedString(queryArgument.toUpperCase()));
                                query.append("%'");
                                query.append(" and group_name IN (select groups_names from dm_group where group_name = '");
                                query.append(DfUtil.escapeQuotedString(m_groupName));
                                query.append("')");
                                iDfQuery.setDQL(query.toString());
                                m_groupsCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
                                m_bPatternQueryMode = true;
                            } else {
                                m_groupsCollection = m_groupObject.getGroupsNames();
                                m_bPatternQueryMode = false;
                            }
                        }
                    }
                }
                // User Query
                if (m_filter == GROUP_COLLECTION || m_filter == QUERY_COLLECTION) {
                    if (!queryArgument.equalsIgnoreCase(m_constantForAllLink)) {
                        iDfQuery = DfcUtils.getClientX().getQuery();
                        StringBuffer query = new StringBuffer(512);
                        query.append("select user_name from dm_user where UPPER(user_name) like '");
                        query.append(DfUtil.escapeQuotedString(queryArgument.toUpperCase()));
                        query.append("%'");
                        // Restricts matches to this group's users_names. The result column is
                        // user_name, which getObject reads in pattern mode.
                        query.append(" and user_name IN (select users_names from dm_group where group_name = '");
                        query.append(DfUtil.escapeQuotedString(m_groupName));
                        query.append("')");
                        iDfQuery.setDQL(query.toString());
                        m_usersCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
                        m_bPatternQueryMode = true;
                    } else {
                        // Unfiltered user list, read through the users_names column.
                        m_usersCollection = m_groupObject.getUsersNames();
                        m_bPatternQueryMode = false;
                    }
                }

                // Role Query
                if (m_filter == 4) {
                    if (!queryArgument.equalsIgnoreCase(m_constantForAllLink)) {
                        iDfQuery = DfcUtils.getClientX().getQuery();
                        StringBuffer query = new StringBuffer(512);
                        query.append("select group_name from dm_group where UPPER(group_name) like '");
                        query.append(DfUtil.escapeQuotedString(queryArgument.toUpperCase()));
                        query.append("%'");
                        query.append(" AND group_class = 'role'");
                        query.append(" AND group_name IN (select groups_names from dm_group where group_name = '");
                        query.append(DfUtil.escapeQuotedString(m_groupName));
                        query.append("')");
                        iDfQuery.setDQL(query.toString());
                        m_groupsCollection = iDfQuery.execute(m_dfcSession, IDfQuery.DF_READ_QUERY);
                        m_bPatternQueryMode = true;
                    } else {
                        // An argument equal to the constant lists every member role, using the
                        // same query setup as filter 4 without an argument.
                        setUpRolesCollection();
                    }
                }
            } catch (DfException e) {
                // Wraps DfException from any query so the constructor fails with an unchecked
                // exception.
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /*
     * Other Interface methods
     */

    public void close() {
        // Closing is delegated to closeCollections. The per-row lookup collections are already
        // closed inside getObject.
        closeCollections();
    }

    public boolean absolute(int row) {
        // The cursor moves only forward through next(). Each positioning method throws
        // NotImplementedError, which is an Error, so catch blocks for SQLException or Exception do
        // not catch it.
        throw new GroupResultSet.NotImplementedError();
    }

    public void afterLast() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void beforeFirst() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void cancelRowUpdates() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void clearWarnings() {
        // Even this method, which changes no data, throws, so generic JDBC code that calls it
        // routinely cannot use this result set as-is.
        throw new GroupResultSet.NotImplementedError();
    }

    public void deleteRow() {
        throw new GroupResultSet.NotImplementedError();
    }

    public int findColumn(String columnLabel) {
        // Columns cannot be looked up by label; callers must use the 1-based index order of
        // m_columnNames, where 1 is name and 7 is icon_type.
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean first() {
        throw new GroupResultSet.NotImplementedError();
    }

    public Array getArray(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Array getArray(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public InputStream getAsciiStream(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public InputStream getAsciiStream(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public BigDecimal getBigDecimal(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public BigDecimal getBigDecimal(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) {
        throw new GroupResultSet.NotImplementedError();
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) {
        throw new GroupResultSet.NotImplementedError();
    }

    public InputStream getBinaryStream(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public InputStream getBinaryStream(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Blob getBlob(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Blob getBlob(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean getBoolean(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean getBoolean(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public byte getByte(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public byte getByte(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public byte[] getBytes(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public byte[] getBytes(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Reader getCharacterStream(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Reader getCharacterStream(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Clob getClob(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Clob getClob(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getConcurrency() {
        throw new GroupResultSet.NotImplementedError();
    }

    public String getCursorName() {
        throw new GroupResultSet.NotImplementedError();
    }

    public Date getDate(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Date getDate(int columnIndex, Calendar cal) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Date getDate(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Date getDate(String columnLabel, Calendar cal) {
        throw new GroupResultSet.NotImplementedError();
    }

    public double getDouble(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public double getDouble(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getFetchDirection() {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getFetchSize() {
        throw new GroupResultSet.NotImplementedError();
    }

    public float getFloat(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public float getFloat(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getInt(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getInt(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public long getLong(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public long getLong(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Object getObject(String columnLabel) {
        // Only the index form getObject(int) returns values.
        throw new GroupResultSet.NotImplementedError();
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Ref getRef(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Ref getRef(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getRow() {
        // The internal m_nRow counter is not exposed here.
        throw new GroupResultSet.NotImplementedError();
    }

    public short getShort(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public short getShort(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Statement getStatement() {
        throw new GroupResultSet.NotImplementedError();
    }

    public String getString(int columnIndex) {
        // Typed getters are not available. Callers read through getObject(int), whose values are
        // Strings or null, and cast the result.
        throw new GroupResultSet.NotImplementedError();
    }

    public String getString(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Time getTime(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Time getTime(int columnIndex, Calendar cal) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Time getTime(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Time getTime(String columnLabel, Calendar cal) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Timestamp getTimestamp(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Timestamp getTimestamp(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) {
        throw new GroupResultSet.NotImplementedError();
    }

    public int getType() {
        throw new GroupResultSet.NotImplementedError();
    }

    public InputStream getUnicodeStream(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public InputStream getUnicodeStream(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public URL getURL(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public URL getURL(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateRef(int columnIndex, Ref x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateRef(String columnLabel, Ref x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBlob(int columnIndex, Blob x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBlob(String columnLabel, Blob x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateClob(int columnIndex, Clob x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateClob(String columnLabel, Clob x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateArray(int columnIndex, Array x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateArray(String columnLabel, Array x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public SQLWarning getWarnings() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void insertRow() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean isAfterLast() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean isBeforeFirst() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean isFirst() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean isLast() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean last() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void moveToCurrentRow() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void moveToInsertRow() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean previous() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void refreshRow() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean relative(int rows) {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean rowDeleted() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean rowInserted() {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean rowUpdated() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void setFetchDirection(int direction) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void setFetchSize(int rows) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBoolean(int columnIndex, boolean x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBoolean(String columnLabel, boolean x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateByte(int columnIndex, byte x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateByte(String columnLabel, byte x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBytes(int columnIndex, byte[] x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateBytes(String columnLabel, byte[] x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateDate(int columnIndex, Date x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateDate(String columnLabel, Date x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateDouble(int columnIndex, double x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateDouble(String columnLabel, double x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateFloat(int columnIndex, float x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateFloat(String columnLabel, float x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateInt(int columnIndex, int x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateInt(String columnLabel, int x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateLong(int columnIndex, long x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateLong(String columnLabel, long x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateNull(int columnIndex) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateNull(String columnLabel) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateObject(int columnIndex, Object x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateObject(String columnLabel, Object x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateRow() {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateShort(int columnIndex, short x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateShort(String columnLabel, short x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateString(int columnIndex, String x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateString(String columnLabel, String x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateTime(int columnIndex, Time x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateTime(String columnLabel, Time x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateTimestamp(int columnIndex, Timestamp x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public void updateTimestamp(String columnLabel, Timestamp x) {
        throw new GroupResultSet.NotImplementedError();
    }

    public boolean wasNull() {
        // Callers test the value from getObject(int) for null directly instead.
        throw new GroupResultSet.NotImplementedError();
    }

    /**
     * Extends AbstractMethodError, a java.lang.Error, so it escapes handlers written for
     * SQLException or Exception, and every stub reports the same fixed message.
     */
    public static class NotImplementedError extends AbstractMethodError {
        public NotImplementedError() {
            super("Method not implemented");
        }
    }

    /**
     * Metadata manager for this result set
     */
    private class StringArrayResultSetMetaData implements ResultSetMetaData {
        /**
         * A non-static inner class, so each instance reads the enclosing result set's
         * m_columnNames instead of holding its own copy.
         */
        public StringArrayResultSetMetaData() {
        }

        public int getColumnCount() {
            // Always 7, because every constructor assigns the same seven-name array.
            return m_columnNames.length;
        }

        public String getColumnName(int column) {
            String columnName = null;
            // An out-of-range index gives null instead of an exception: column 0 or 8 returns
            // null, while column 3 returns r_object_id.
            if (column > 0 && column <= m_columnNames.length)
                columnName = m_columnNames[column - 1];
            return columnName;
        }

        public String getCatalogName(int column) {
            // Only getColumnCount and getColumnName are supported; every other metadata query
            // throws NotImplementedError.
            throw new GroupResultSet.NotImplementedError();
        }

        public String getColumnClassName(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public int getColumnDisplaySize(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public String getColumnLabel(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public int getColumnType(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public String getColumnTypeName(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public int getPrecision(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public int getScale(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public String getSchemaName(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public String getTableName(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isAutoIncrement(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isCaseSensitive(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isCurrency(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isDefinitelyWritable(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public int isNullable(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isReadOnly(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isSearchable(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isSigned(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

        public boolean isWritable(int column) {
            throw new GroupResultSet.NotImplementedError();
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        // Returns this object when it already implements the requested interface, such as
        // ResultSetMetaData. Otherwise it throws UnsupportedOperationException rather than
        // SQLException.
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        // True only for interfaces this metadata object itself implements, which matches what
        // unwrap accepts.
        return iface.isInstance(this);
      }
    }

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // These newer stubs throw UnsupportedOperationException, a RuntimeException, while the older
    // stubs above throw NotImplementedError, an Error; callers catching one kind will not catch
    // the other.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public int getHoldability()
  {
    // Holdability is not reported; no holdability value is stored in this class.
    throw new UnsupportedOperationException();
  }

  public boolean isClosed()
  {
    // No closed flag is kept, so callers cannot ask whether close() has run and must track that
    // themselves.
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    // N-string access is not supported; member names are read only through getObject(int).
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public <T> T unwrap(Class<T> iface)
  {
    // Returns this result set when it already implements the requested interface, such as
    // ResultSet. Any other interface raises UnsupportedOperationException, matching the metadata
    // class.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    // True exactly when unwrap would succeed for the same interface.
    return iface.isInstance(this);
  }
}
