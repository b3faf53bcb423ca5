// Stand-in for the process-reporting client library: the expression a report filter item applies.
package com.emc.documentum.bpm.common.domain.filter;

import java.io.Serializable;

public class SingleFilterExpressionDO implements Serializable
{
    private String m_currentExpression;

    public String getCurrentExpression()
    {
        return m_currentExpression;
    }

    public void setCurrentExpression(String currentExpression)
    {
        m_currentExpression = currentExpression;
    }
}
