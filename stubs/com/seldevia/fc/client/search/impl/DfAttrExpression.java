// Stand-in for the repository client library (search): the base of the conditions on an attribute.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpression;

public abstract class DfAttrExpression extends DfExpression implements IDfAttrExpression
{
    public static final int OP_EQUAL = 1;
    public static final int OP_NOT_EQUAL = 2;
    public static final int OP_GREATER_THAN = 3;
    public static final int OP_LESS_THAN = 4;
    public static final int OP_GREATER_EQUAL = 5;
    public static final int OP_LESS_EQUAL = 6;
    public static final int OP_BEGINS_WITH = 7;
    public static final int OP_CONTAINS = 8;
    public static final int OP_DOES_NOT_CONTAIN = 9;
    public static final int OP_ENDS_WITH = 10;
    public static final int OP_IN = 11;
    public static final int OP_NOT_IN = 12;
    public static final int OP_BETWEEN = 13;
    public static final int OP_IS_NULL = 14;
    public static final int OP_IS_NOT_NULL = 15;

    private final String m_attrName;
    private final int m_dataType;
    private final int m_operation;
    private final boolean m_caseSensitive;
    private final boolean m_repeated;
    private String m_dateFormat = IDfExpression.DATE_FORMAT_DEFAULT;

    protected DfAttrExpression(String attrName, int dataType, int operation, boolean caseSensitive, boolean repeated)
    {
        m_attrName = attrName;
        m_dataType = dataType;
        m_operation = operation;
        m_caseSensitive = caseSensitive;
        m_repeated = repeated;
    }

    public String getAttrName()
    {
        return m_attrName;
    }

    public int getValueDataType()
    {
        return m_dataType;
    }

    public int getSearchOperationCode()
    {
        return m_operation;
    }

    public String getSearchOperation()
    {
        return String.valueOf(m_operation);
    }

    public boolean isCaseSensitive()
    {
        return m_caseSensitive;
    }

    public boolean isRepeated()
    {
        return m_repeated;
    }

    public String getDateFormat()
    {
        return m_dateFormat;
    }

    public void setDateFormat(String dateFormat)
    {
        m_dateFormat = (dateFormat != null && dateFormat.length() > 0) ? dateFormat : IDfExpression.DATE_FORMAT_DEFAULT;
    }

    protected void copySettingsTo(DfAttrExpression copy)
    {
        copy.m_dateFormat = m_dateFormat;
    }
}
