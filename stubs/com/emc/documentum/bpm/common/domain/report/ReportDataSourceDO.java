// Stand-in for the process-reporting client library: one data source of a run report, holding its rows.
package com.emc.documentum.bpm.common.domain.report;

import java.io.Serializable;

import javax.sql.RowSet;

public class ReportDataSourceDO implements Serializable
{
    private RowSet m_resultSet;

    public RowSet getResultSet()
    {
        return m_resultSet;
    }

    public void setResultSet(RowSet resultSet)
    {
        m_resultSet = resultSet;
    }
}
