// Stand-in for the repository client library (search): an attribute compared with a list of values.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfValueListAttrExpression extends DfAttrExpression implements IDfValueListAttrExpression
{
    private final List m_values = new ArrayList();

    public DfValueListAttrExpression(String attrName, int dataType, int operation, boolean caseSensitive, boolean repeated)
    {
        super(attrName, dataType, operation, caseSensitive, repeated);
    }

    public IDfEnumeration getValues()
    {
        return new DfEnumeration(m_values);
    }

    public List getValueList()
    {
        return m_values;
    }

    public void addValue(String value)
    {
        m_values.add(value);
    }

    public int getExpressionType()
    {
        return EXPR_VALUE_LIST_ATTR;
    }

    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException
    {
        visitor.visit(this);
    }

    public DfExpression copyExpression()
    {
        DfValueListAttrExpression copy = new DfValueListAttrExpression(getAttrName(), getValueDataType(),
            getSearchOperationCode(), isCaseSensitive(), isRepeated());
        copy.m_values.addAll(m_values);
        copySettingsTo(copy);
        return copy;
    }
}
