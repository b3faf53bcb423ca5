// Stand-in for the repository client library (search): an attribute compared with one value.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.common.DfException;

public class DfSimpleAttrExpression extends DfAttrExpression implements IDfSimpleAttrExpression
{
    private final String m_value;

    public DfSimpleAttrExpression(String attrName, int dataType, int operation, boolean caseSensitive, boolean repeated, String value)
    {
        super(attrName, dataType, operation, caseSensitive, repeated);
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    public int getExpressionType()
    {
        return EXPR_SIMPLE_ATTR;
    }

    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException
    {
        visitor.visit(this);
    }

    public DfExpression copyExpression()
    {
        DfSimpleAttrExpression copy = new DfSimpleAttrExpression(getAttrName(), getValueDataType(), getSearchOperationCode(),
            isCaseSensitive(), isRepeated(), m_value);
        copySettingsTo(copy);
        return copy;
    }
}
