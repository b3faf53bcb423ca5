package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;

/**
 * Component showing historical process detail report results.
 *
 */
public class ProcessDetailReportResults extends HistoricalReportResults
{
   /** The preference id for the report's columns */
   protected static final String PREF_PROCESS_DETAIL_REPORT_COLS = "application.display.wf_historical_process_detail_report_columns";

   /**
    * Initialize the component.
    *
    * @param args the component's arguments
    */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
   }

   /**
    * Initialize the datagrid on render.
    */
   public void onRender()
   {
      super.onRender();

      // The breadcrumb is rebuilt on every render, looking up the process name each time. The
      // "(name)" part is left out when the id is null or the lookup fails.
      Breadcrumb bc = (Breadcrumb) getControl("reportbreadcrumb", Breadcrumb.class);
      String strDetail = this.getString("MSG_PROCESS_RESULTS");
      strDetail += " / " + this.getString("MSG_PROCESS_DETAIL_RESULTS");
      String strProcess = this.getProcessName(m_strProcessId);
      if ( strProcess != null )
         strDetail += " (" + strProcess + ")";
      bc.setValue(strDetail);
   }

   
   /**
    * Get the name of the report.
    * @return the reportTitle */
   public String getReportTitle()
   {
	   return m_strReportTitle;
   }

   /**
    * Return the preference to use when storing and retrieving column setup.
    */
   protected String getColumnsPreferenceId()
   {
	   // This id is used for column visibility and for the column selector.
	   return PREF_PROCESS_DETAIL_REPORT_COLS;
   }
}
