package com.seldevia.webcomponent.library.workflow.historicalreport;

import java.util.Date;

/**
    Utility class used for generating the activity report.
*/
public class ActivityReport
{

    /**
        Gets the DQL query used to generate the report results.
        @param processid The specific process to restrict the report results to, null if no process restriction should be applied.
        @param sdate The start date that should be applied in the query.
        @param edate The end date that should be applied in the query.
        @return A String containing the DQL to execute.
    */
    public static String getDQL(String processid, Date sdate, Date edate)
    {
        // Tracks whether a WHERE clause has been written, so later conditions are joined with AND
        // instead.
        boolean where = false;
        StringBuffer sb = new StringBuffer("SELECT process_id, process_name, act_name");
        sb.append(", COUNT(act_name) as activity_instances");
        sb.append(", AVG(total_duration) as avg_duration");
        sb.append(", MIN(total_duration) as min_duration");
        sb.append(", MAX(total_duration) as max_duration");        
        sb.append(", AVG(paused_duration) as avg_paused_duration");
        sb.append(", MIN(paused_duration) as min_paused_duration");
        sb.append(", MAX(paused_duration) as max_paused_duration");
        sb.append(", AVG(active_duration) as avg_active_duration");
        sb.append(", MIN(active_duration) as min_active_duration");
        sb.append(", MAX(active_duration) as max_active_duration");
        sb.append(", AVG(dormant_duration) as avg_dormant_duration");
        sb.append(", MIN(dormant_duration) as min_dormant_duration");
        sb.append(", MAX(dormant_duration) as max_dormant_duration");
        sb.append(", AVG(user_time) as avg_user_time");
        sb.append(", AVG(user_cost) as avg_user_cost");
        sb.append(" FROM dmc_completed_workitem");
        // A null process id leaves the report unrestricted across all processes.
        if (processid != null)
        {
            where = true;
            // escape quotes so the id stays a single DQL literal
            sb.append(" WHERE (process_id = '" + processid.replace("'", "''") + "')");
        }
        
        // An empty condition from two null dates adds no clause, so the report then covers every
        // completed work item.
        String condition = HistoricalReport.buildBetweenDatesQuery("creation_date_utc", sdate, "complete_date_utc", edate);
        where = HistoricalReport.appendWhereClauseCondition(sb, condition, where);
        
        // Each row is one activity of one process; the aggregates above are computed per group.
        sb.append(" GROUP BY process_id, process_name, act_name");
        sb.append(" ORDER BY process_name, act_name");        
        return sb.toString();    
    }

}
