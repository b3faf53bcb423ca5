/*
 * Adds a completion-type filter chosen in a dropdown to the stored report query, and supplies the
 * title and column preference key for process report results.
 */
package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;

public class ProcessReportResults extends HistoricalReportResults
{
  protected static final String PREF_PROCESS_REPORT_COLS = "application.display.wf_historical_process_report_columns";

    /**
     * Dropdown values map to these: 0 adds no clause, 1 adds complete_type=0, 2 adds
     * complete_type=1.
     */
    public static final int SHOW_ALL = 0;
    public static final int SHOW_COMPLETED = 1;
    public static final int SHOW_ABORTED = 2;


  public void onChangeFilter(Control control, ArgumentList args)
  {
      m_bQueryUpdateRequired = true;
  }

  public String getReportTitle()
  {
    return m_strReportTitle;
  }

  /**
   * Inserts the filter clause just before " GROUP BY ", with AND if the query already has " WHERE
   * " and WHERE otherwise. For "... FROM dmc_completed_workflow GROUP BY ..." with filter 2 the
   * result is "... FROM dmc_completed_workflow WHERE complete_type=1 GROUP BY ...". When a filter
   * is set, the stored query must contain " GROUP BY ".
   */
  protected String getDql()
  {
    String dql = m_strDql;

    // add in any additional filter criteria
    String addClause = null;
    int filterValue = getFilterValue();
    if (filterValue == SHOW_COMPLETED)
    {
      addClause = " complete_type=0 ";
    }
    else if (filterValue == SHOW_ABORTED)
    {
      addClause = " complete_type=1 ";
    }

    if (addClause != null)
    {
      int groupBy = dql.indexOf(" GROUP BY ");
      String condition;
      if (dql.indexOf(" WHERE ") > 0)
      {
        condition = " AND " + addClause;
      }
      else
      {
        condition = " WHERE " + addClause;
      }

      dql = dql.substring(0, groupBy) + condition + dql.substring(groupBy);
    }

    return dql;
  }

  /**
   * A blank or non-numeric dropdown value falls back to SHOW_ALL; any other number is returned as
   * is and, unless 1 or 2, adds no clause.
   */
  protected int getFilterValue()
  {
    int filterValue = SHOW_ALL;
    DropDownList ddl = (DropDownList)getControl("filterdropdown", DropDownList.class);

    String value = ddl.getValue();
    if (value != null && value.length() != 0)
    {
        try
        {
            filterValue = Integer.parseInt(value);
        }
        catch (NumberFormatException nfe)
        {
        }
    }

    return filterValue;
  }

    protected String getColumnsPreferenceId()
    {
        return PREF_PROCESS_REPORT_COLS;
    }

}
