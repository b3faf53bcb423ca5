// Stand-in for the collaboration service library: the columns shown in the summary of a data table (for a user, or the default).
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;

public interface IDataTableSummarySettings
{
    String[] getSummaryColumns() throws DfException;

    void setSummaryColumns(String[] columnIds) throws DfException;
}
