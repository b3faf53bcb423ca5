/*
 * Supplies the stored report title and the preference key for the user report's column settings,
 * and passes initialization straight to the parent.
 */
package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;

public class UserReportResults extends HistoricalReportResults
{
  protected static final String PREF_USER_REPORT_COLS = "application.display.wf_historical_user_report_columns";


  public void onInit(ArgumentList args)
  {
    super.onInit(args);
  }

  public String getReportTitle()
  {
    return m_strReportTitle;
  }

    protected String getColumnsPreferenceId()
    {
        return PREF_USER_REPORT_COLS;
    }
}
