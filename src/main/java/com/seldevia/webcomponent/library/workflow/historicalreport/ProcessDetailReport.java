package com.seldevia.webcomponent.library.workflow.historicalreport;

import java.util.Date;

/**
 * Builds the DQL for the historical process detail report.
 *
 */
public class ProcessDetailReport
{
   /**
    * Return DQL used to generate the report.
    *
    * @param strProcessId
    *           the ID of the process
    * @param sStartDate
    *           the start date
    * @param eEndDate
    *           the end date
    * @return the query
    */
   static public String getDQL(String strProcessId, Date sStartDate, Date eEndDate)
   {
      // A null process id gives a query over all processes. The date range is appended through
      // HistoricalReport.
      StringBuffer sb = new StringBuffer();

      // Pick out the following properties from the completed workflow table
      sb.append("SELECT workflow_id, workflow_name, creator_name, total_duration");
      sb.append(", paused_duration, active_duration, start_date_utc");
      sb.append(", complete_date_utc, complete_type, supervisor_name");
      sb.append(", component_name, component_id");
      sb.append(", total_user_cost, total_user_time");
      sb.append(", process_id, process_name");


      // Go off of the dmc_completed_workflow table
      sb.append(" FROM dmc_completed_workflow");

      // Whether a WHERE clause has already been added
      boolean bHasWhere = false;

      // If we have a process id, restrict the query to that process
      if ( strProcessId != null )
      {
         // This tells appendWhereClauseCondition that a WHERE clause already exists. Quotes in the
         // id are doubled, so O'Brien becomes 'O''Brien'.
         bHasWhere = true;
         // Add the process id, with quotes escaped for DQL
         sb.append(" WHERE (process_id = '" + strProcessId.replace("'", "''") + "')");
      }

      // Add the date condition, if caller specified it
      HistoricalReport.appendWhereClauseCondition(sb,
            HistoricalReport.buildBetweenDatesQuery("start_date_utc", sStartDate, "complete_date_utc", eEndDate), bHasWhere);

      return sb.toString();
   }
}
