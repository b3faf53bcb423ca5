/*
 * Keeps one data table schema's column list and walks it one column per pass of a repeating tag
 * body. setSchema or setColumnList sets both the count and a countdown counter to the number of
 * columns, and getField turns the counter back into a list position, so the option panels inside
 * read whichever column is current. The class also reads the posted title column choice from
 * request parameters into the schema, caches comma-joined member names per column id, and maps
 * data type message keys to integer type codes.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TableFieldControl extends Control {
    /**
     * Control names shared with the option panels; some are matched against request parameter
     * names by containment rather than equality.
     */
    public static String FIELD_NAME = "field_name", IS_DUEDATE = "is_duedate", IS_CHOICELIST = "is_choicelist",
            IS_MEMBERLIST = "is_memberlist", IS_LIFECYCLE = "is_lifecycle", USEASNAMEFIELD = "useasnamefield",
            MEMBERNAMES = "membernames", LIFECYCLENAME = "lifecyclename", DROPDOWNLIST_LIST = "dropdownlist_list",
            REMOVEFIELD = "onRemoveField", DUEDATE_PANEL = "dueDatePanel", CHOICE_PANEL = "choicePanel",
            MEMBERLIST_PANEL = "memberlistPanel", LIFECYCLE_PANEL = "lifecyclePanel",
            AUTONUMBER_PANEL = "autonumberPanel", GENERIC_PANEL = "genericPanel", CHOICES = "choices",
            DUEDATE = "dueDate", MULTIPLECHOICESCHOICELIST = "multipleChoicesChoiceList",
            MULTIPLECHOICESMEMBER = "multipleChoicesMembers", SELECTEDMEMBERS = "selectedMembers",
            ADDMEMBER = "onAddMember", FIELDS = "fields";
    private IDataTableSchema m_schema;
    private IDataTableRow m_row;

    /**
     * Ids of columns treated as initial fields; the panels compare it against column ids to lock
     * the type, checkbox and title controls.
     */
    private Set m_initialfields;
    /**
     * The counter counts down from the column count; the max stays fixed, so max minus counter
     * gives the current list position.
     */
    private int m_Rowcounter = 0, m_Maxrow = 0;
    private IDfList m_list = null;
    /**
     * Cache of joined member names keyed by column id, filled by getMembers and emptied per id by
     * clearFieldMembersCache.
     */
    private Map<String, String> m_membermap = new HashMap<>();

    public int getFieldCount() {
        return m_Maxrow;
    }

    public void setFieldIndex(int rownum) {
        m_Rowcounter = rownum;
    }

    public int getFieldIndex() {
        return m_Rowcounter;
    }

    /**
     * Sets the schema, lists its columns, and rewinds the countdown to the first column; the
     * schema must not be null.
     */
    public void setSchema(IDataTableSchema schema) throws DfException {
        this.m_schema = schema;

        m_list = this.m_schema.enumColumns();
        m_Rowcounter = m_Maxrow = m_list.getCount();

    }

    public IDataTableSchema getSchema() {
        return this.m_schema;
    }

    public void setFieldsData(IDataTableRow row) {
        this.m_row = row;
    }

    public IDataTableRow getFieldsData() {
        return this.m_row;
    }

    /**
     * With three columns the counter runs 3, 2, 1 across body passes, giving positions 0, 1, 2;
     * once the tag drops it to 0 the position is 3 and null is returned.
     */
    public IDataTableColumn getField() throws DfException {
        // The row counter counts down, so the current column is taken from the front of the list.
        int index = (m_Maxrow - m_Rowcounter);

        if (m_list == null || index < 0 || index >= m_list.getCount())
            return null;

        return (IDataTableColumn) m_list.get(index);
    }

    public void setColumnList(IDfList list) {
        this.m_list = list;
        m_Rowcounter = m_Maxrow = m_list.getCount();
    }

    public void setInitialFields(Set set) {
        m_initialfields = set;
    }

    public Set getinitialFields() {
        return m_initialfields;
    }

    /**
     * True for codes 0, 3 and 4, which getColumnType(String) gives for unmatched keys,
     * MSG_NUMBER_TEXT and MSG_AUTONUMBER_TEXT.
     */
    public boolean canbeNameColumn(int type) {
        return type == 0 || type == 3 || type == 4;

    }

    /**
     * Reads by absolute list position, independent of the countdown; only the upper bound is
     * checked.
     */
    public IDataTableColumn getColumn(int index) throws DfException {
        if (m_list != null && index < m_list.getCount())
            return (IDataTableColumn) m_list.get(index);

        return null;
    }

    /**
     * Uses the posted title choice only if a drop-down parameter with the same numeric suffix was
     * posted too, then makes that column the schema's title column.
     */
    public void setTitleColumn() throws DfException {
        String idx = getValue(USEASNAMEFIELD);
        if (idx != null) {
            // The index is whatever follows the last underscore, so a value ending "_2" selects
            // column 2; a suffix that is not a number makes parseInt throw NumberFormatException.
            String index = idx.substring(idx.lastIndexOf("_") + 1, idx.length());
            if (getValue(DROPDOWNLIST_LIST + "_" + index) == null) {
                return;
            }
            IDataTableColumn selectedColumn = getColumn(Integer.parseInt(index));
            m_schema.setTitleColumn(selectedColumn);
        }
    }

    // Returns the first value of the first request parameter whose name contains the given id.
    @SuppressWarnings("unchecked")
    String getValue(String controlId) {
        Map<String, String[]> map = getPageContext().getRequest().getParameterMap();
        // The first matching key in the map's iteration order wins, so several names containing
        // the id resolve to only one value.
        for (String key : map.keySet()) {
            if (key.indexOf(controlId) != -1) {
                String value[] = map.get(key);
                return value[0];
            }
        }
        return null;
    }

    public void clearFieldMembersCache(String fieldId) {
        m_membermap.remove(fieldId);
    }

    /**
     * Joins the current column's members by comma, cached per column id until cleared; it depends
     * on the countdown position, so it must be called while a column is current.
     */
    public String getMembers() throws DfException {
        String fieldId = getField().getId();
        String members = m_membermap.get(fieldId);
        if (members == null) {
            IDataTableColumn column = this.m_schema.getColumn(fieldId);
            String[] users = column.getMembers();
            // A column without members yields an empty string and nothing is cached, so the schema
            // is asked again on the next call.
            if (users == null) {
                return "";
            } else {
                String separator = ",";
                members = "";
                for (int i = 0; i < users.length; i++) {
                    // Entries equal to this literal or empty are skipped, and the comma is added
                    // only after at least one name has been written.
                    if (users[i].equals("0000000000000000") || users[i].length() <= 0)
                        continue;
                    else {
                        // The separator goes before every entry except the first one added.
                        if (members.length() != 0)
                            members += separator;
                        IDfPersistentObject object = getComponent(this).getDfSession().getObject(new DfId(users[i]));
                        // Any object that is not a user is cast to a group, which shows its
                        // display name when set and otherwise its group name.
                        if (object instanceof IDfUser)
                            members += ((IDfUser) object).getUserName();
                        else {
                            String groupDisp = ((IDfGroup) object).getGroupDisplayName();
                            if ((groupDisp != null) && (groupDisp.length() != 0))
                                members += groupDisp;
                            else
                                members += ((IDfGroup) object).getGroupName();
                        }
                    }
                }
                m_membermap.put(fieldId, members);
            }
        }
        return members;
    }

    /**
     * Unmatched keys, MSG_PLAIN_TEXT among them, give 0; code 13 is never returned, so a round
     * trip through the panel's reverse mapping turns 13 into 2.
     */
    public int getColumnType(String datatype) {
        if (datatype.equals("MSG_LIFECYCLE_TEXT")) {
            return 9;
        } else if (datatype.equals("MSG_FORMATTED_TEXT")) {
            return 1;
        } else if (datatype.equals("MSG_DATE_TEXT")) {
            return 2;
        } else if (datatype.equals("MSG_NUMBER_TEXT")) {
            return 3;
        } else if (datatype.equals("MSG_AUTONUMBER_TEXT")) {
            return 4;
        } else if (datatype.equals("MSG_YESNO_TEXT")) {
            return 5;
        } else if (datatype.equals("MSG_TRAFFICLIGHT_TEXT")) {
            return 6;
        } else if (datatype.equals("MSG_CHOICELIST_TEXT")) {
            return 7;
        } else if (datatype.equals("MSG_MEMBER_TEXT")) {
            return 8;
        } else if (datatype.equals("MSG_COMMENTS_TEXT")) {
            return 10;
        } else if (datatype.equals("MSG_HISTORY_TEXT")) {
            return 12;
        } else if (datatype.equals("MSG_ATTACHMENTS_TEXT")) {
            return 11;
        } else {
            return 0;
        }
    }

    /**
     * Climbs the container chain recursively until it finds the enclosing Component, whose session
     * is used to load member objects.
     */
    private Component getComponent(Control ctrl) {
        Control control = ctrl.getContainer();
        if (control instanceof Component)
            return (Component) control;
        else
            return getComponent(control);
    }

}
