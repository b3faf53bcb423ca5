// Stand-in for the process-reporting client library: the options (filter expression) a report is run with.
package com.emc.documentum.bpm.common.domain.report;

import java.io.Serializable;

public class ReportUserOptionsDO implements Serializable
{
    private String m_filterExpression;

    public String getFilterExpression()
    {
        return m_filterExpression;
    }

    public void setFilterExpression(String filterExpression)
    {
        m_filterExpression = filterExpression;
    }
}
