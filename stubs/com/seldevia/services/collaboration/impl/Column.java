// Stand-in for the collaboration service library: a column of a data table (an attribute of its row type).
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IDataTableColumn;

/**
 * Column types: 0 text, 1 formatted text, 2 date, 3 number, 4 auto number, 5 yes/no, 6 traffic light, 7 choice,
 * 8 member, 9 business policy, 10 discussion, 11 attachments, 12 link, 13 due date. The column id is the name of
 * its attribute in the table's row type (a due date also has &lt;id&gt;_done).
 */
class Column implements IDataTableColumn
{
    String m_id;
    String m_name;
    int m_type;
    String[] m_choices;
    boolean m_multi;
    String[] m_members;
    String m_default;
    IDfId m_policy;
    boolean m_stored;

    Column(String id, String name, int type)
    {
        m_id = id;
        m_name = name;
        m_type = type;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public int getType()
    {
        return m_type;
    }

    public void changeType(int type)
    {
        m_type = type;
    }

    public String[] getChoices()
    {
        return m_choices;
    }

    public void setChoices(String[] choices)
    {
        m_choices = choices;
    }

    public boolean getAllowMultipleChoices()
    {
        return m_multi;
    }

    public void setAllowMultipleChoices(boolean allow)
    {
        m_multi = allow;
    }

    public String[] getMembers()
    {
        return m_members;
    }

    public void setMembers(String[] members)
    {
        m_members = members;
    }

    public void setDefaultValue(String value)
    {
        m_default = value;
    }

    public IDfId getBusinessPolicy()
    {
        return (m_policy == null) ? DfId.DF_NULLID : m_policy;
    }

    public void setBusinessPolicy(IDfId policyId)
    {
        m_policy = policyId;
    }

    /** The DQL type of the column's attribute. */
    String attrType()
    {
        switch (m_type)
        {
            case 2:
            case 13:
                return "time";
            case 3:
                return "double";
            case 4:
            case 5:
            case 6:
                return "integer";
            case 9:
            case 10:
            case 11:
                return "id";
            default:
                return "string(2000)";
        }
    }

    boolean isRepeating()
    {
        return m_multi && (m_type == 7 || m_type == 8);
    }

    /** The attributes a query reads for the column. */
    String attributes()
    {
        return (m_type == 13) ? m_id + ", " + m_id + "_done" : m_id;
    }
}
