// Stand-in for the report server SDK: the data source controller of a report document; it keeps
// the result set given to the report.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.sql.ResultSet;

public class DatabaseController
{
    private ResultSet m_dataSource;

    public void setDataSource(ResultSet dataSource, String tableAlias, String newTableName) throws ReportSDKException
    {
        // Ignores tableAlias and newTableName, unlike the SDK, which binds the result set to the
        // named table.
        m_dataSource = dataSource;
    }
}
