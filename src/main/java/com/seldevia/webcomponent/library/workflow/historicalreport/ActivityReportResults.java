package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;

/**
 * Report results for the activity report.
 */
public class ActivityReportResults extends HistoricalReportResults
{
    /**
     * The preference ID for the columns.
     */
    protected final static String PREF_ACTIVITY_REPORT_COLS =
        "application.display.wf_historical_activity_report_columns";

    /**
     * Initialize the component instance.
     * @param argList The list of supplied arguments.
     */
    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
    }

    /**
     * Renders the component on the screen.
     */
    public void onRender()
    {
        super.onRender();

        // The breadcrumb reads "process results / activity results", with the process name in
        // parentheses when it can be resolved.
        Breadcrumb bread = (Breadcrumb)getControl("reportbreadcrumb", Breadcrumb.class);
        String value = getString("MSG_PROCESS_RESULTS") + " / " + getString("MSG_ACTIVITIY_RESULTS");
        String procName = getProcessName(m_strProcessId);
        // A null name means the process could not be resolved, so the suffix is left off.
        if (procName != null)
            value += " (" + procName + ")";
        bread.setValue(value);       
    }

    /**
     * Gets the report title used for the report.
     * @return The report title.
     */
    public String getReportTitle()
    {
        return m_strReportTitle;
    }

    /**
     * Returns the ID used to store the columns.
     * @return The ID.
     */
    protected String getColumnsPreferenceId()
    {
        // Activity reports keep their column choice under their own preference id, separate from
        // the other reports.
        return PREF_ACTIVITY_REPORT_COLS;
    }

}
