package com.seldevia.webcomponent.library.workflow.historicalreport;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.component.Component;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A parent class for the historical reports. Defines various fields
 * (such as date range, cost and so on) for reporting criteria.
 */
public abstract class HistoricalReport extends Component
{
    /**
     * The field name used to store the start date.
     */
    protected static final String START_DATE = "datebetween1";

    /**
     * The field name used to store the end date.
     */
    protected static final String END_DATE = "datebetween2";

    /**
     * Field in the UI.
     */
    protected static final String COST_CONDITION = "costcondition";

    /**
     * Field in the UI.
     */
    protected static final String LABEL_COST_AND = "labelcostand";

    /**
     * Field in the UI.
     */
    protected static final String TEXT_COST_1 = "cost1";

    /**
     * Field in the UI.
     */
    protected static final String TEXT_COST_2 = "cost2";

    /**
     * Field in the UI.
     */
    protected static final String DURATION_CONDITION = "durationcondition";

    /**
     * Field in the UI.
     */
    protected static final String TEXT_DURATION_1_DAY = "duration1_day";
    /**
     * Field in the UI.
     */
    protected static final String TEXT_DURATION_1_HOUR = "duration1_hour";
    /**
     * Field in the UI.
     */
    protected static final String TEXT_DURATION_1_MINUTE = "duration1_minute";

    /**
     * Message key used in the cost and duration dropdowns.
     */
    protected static final String MSG_BETWEEN = "MSG_BETWEEN";

    /**
     * Must be true to show the job status panel.
     */
    private boolean m_showJobStatus = true;

    /**
     * Default start date value.
     */
    private Date m_startDate = null;

    /**
     * Default end date value.
     */
    private Date m_endDate = null;

    /**
     * Durations are stored in seconds; these factors turn the day, hour and minute fields into one
     * total.
     */
    static final int SECONDS_PER_MINUTE = 60;
    static final int SECONDS_PER_HOUR = 3600;
    static final int SECONDS_PER_DAY = 86400;

    /**
     * Initialize the component instance.
     * @param argList The list of supplied arguments.
     */
    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);

        // The panel is shown only when the argument is exactly "true" in any case; a missing value
        // hides it.
        m_showJobStatus = "true".equalsIgnoreCase(lookupString("showjobstatus"));
        updateJobStatusPanel();
    }

    /**
     * Updates the status panel. This will check to see whether or not the
     * aggregation job is currently active and, additionally, when it last ran.
     */
    protected void updateJobStatusPanel()
    {
        Panel p = (Panel)getControl("panelJobStatus", Panel.class);
        p.setVisible(m_showJobStatus);
        if (m_showJobStatus)
        {
            try
            {
                IDfSession session = getDfSession();
                // Looked up by name; when no such job exists the whole panel is hidden.
                IDfPersistentObject job = session.getObjectByQualification("dm_job where object_name = 'dm_WFReporting'");
                if (job != null)
                {
                    Label labelStatus = (Label)getControl("labelJobStatus", Label.class);
                    Label labelLastRun = (Label)getControl("labelJobLastRun", Label.class);

                    if (job.getBoolean("is_inactive"))
                        labelStatus.setLabel(getString("MSG_JOB_INACTIVE"));
                    else
                        labelStatus.setLabel(getString("MSG_JOB_ACTIVE"));

                    IDfTime d = job.getTime("a_last_invocation");
                    if (d != null && !d.isNullDate())
                    {
                        labelLastRun.setVisible(true);
                        Date tmp = d.getDate();
                        // The formatter takes the time as a string of epoch milliseconds.
                        Long dateMilli = new Long(tmp.getTime());
                        DateValueFormatter dvf = new DateValueFormatter();
                        dvf.setType("short");
                        String val = dvf.format(dateMilli.toString());
                        labelLastRun.setLabel(MessageFormat.format(getString("MSG_JOB_LAST_RUN_DATE"), val));
                    }
                    else
                        labelLastRun.setVisible(false);
                }
                else
                    p.setVisible(false);
            }
            catch (DfException dfe)
            {
                // A repository error hides the panel rather than failing the page.
                p.setVisible(false);
            }
        }
    }

    /**
     * Overridden to allow us to perform control validation.
     */
    public boolean canCommitChanges()
    {
        DataDropDownList cbo = null;
        // check cost values
        cbo = (DataDropDownList)getControl(COST_CONDITION, DataDropDownList.class);
        // The cost error label is hidden first so a previous error does not linger once the input
        // is fixed.
        hideAndDisableControl((Label)getControl("costLabel", Label.class));
        
        boolean firstCheckResult = getIsValid();
        
        // The between check runs only after the normal validation passes, and only when the
        // between option is selected.
        if (firstCheckResult && cbo.getValue().equals(getString(MSG_BETWEEN)))
        {
            String val1 = ((Text)getControl(TEXT_COST_1)).getValue();
            String val2 = ((Text)getControl(TEXT_COST_2)).getValue();
            // Exactly one of the two cost bounds filled is an error; both empty or both filled
            // passes.
            if (val1 != null && val1.trim().length() == 0 && (val2 != null && val2.trim().length() != 0))
            {
                unhideAndEnableControl((Label)getControl("costLabel", Label.class));    
                firstCheckResult = false;
            }
            else if ((val1 != null && val1.trim().length() != 0) && (val2 != null && val2.trim().length() == 0))
            {
                unhideAndEnableControl((Label)getControl("costLabel", Label.class));    
                firstCheckResult = false;
            }
        }
        return firstCheckResult;       
    }

    /**
     * When a user selects a new cost criteria condition.
     * @param c The control that's being clicked on.
     * @param args The arguments.
     */
    public void onSelectCostCondition(Control c, ArgumentList args)
    {
        DataDropDownList cbo = null;
        cbo = (DataDropDownList)getControl(COST_CONDITION, DataDropDownList.class);
        // Only the between option needs the second cost field; switching away also clears its
        // value and hides any cost error.
        if (cbo.getValue().equals(getString(MSG_BETWEEN)))
            setAndFieldVisible(LABEL_COST_AND, TEXT_COST_2, true);
        else
        {
            setAndFieldVisible(LABEL_COST_AND, TEXT_COST_2, false);
            hideAndDisableControl((Label)getControl("costLabel", Label.class));
        }
    }

    /**
     * Returns the DQL used to generate the report.
     * @return The DQL.
     */
    public abstract String getDQL();

    /**
     * Gets the component ID to use for the results component.
     * @return The component ID.
     */
    public abstract String getResultsComponentId();

    /**
     * Gets the report title used for the report.
     * @return The report title.
     */
    public abstract String getReportTitle();

    /**
     * Gets the start date used for the report.
     * @return The start date.
     */
    public Date getStartDate()
    {
        // Throws NullPointerException until buildBetweenDatesQuery has stored a start date, or
        // when the control had none.
        return (Date)m_startDate.clone();
    }

    /**
     * Gets the end date used for the report.
     * @return The end date.
     */
    public Date getEndDate()
    {
        return (Date)m_endDate.clone();
    }

    /**
     * Performs all control setup, including calling other setup methods.
     */
    protected void setupControls()
    {
        setupDateControls();
    }

    /**
     * Builds the date range query.
     * @param sdatecol The name of the start date column in DQL, such as create_date.
     * @param edatecol The name of the end date column in DQL, such as create_date.
     * @return A string containing the (partial) DQL query part, or a blank string if the
     * date range is not selected.
     */
    protected String buildBetweenDatesQuery(String sdatecol, String edatecol)
    {
        DateTime start = (DateTime)getControl(START_DATE, DateTime.class);
        DateTime end = (DateTime)getControl(END_DATE, DateTime.class);

        // Stored so getStartDate and getEndDate can return the range used by the last query.
        m_startDate = start.toDate();
        m_endDate = end.toDate();

        return buildBetweenDatesQuery(sdatecol, m_startDate, edatecol, m_endDate);
    }

    /**
     * Builds the date range query.
     * @param sdatecol The name of the start date column in DQL, such as create_date.
     * @param sdate The start date to use.
     * @param edatecol The name of the end date column in DQL, such as create_date.
     * @param edate The end date to use.
     * @return A string containing the (partial) DQL query part, or a blank string if the
     * date range is not selected.
     */
    static String buildBetweenDatesQuery(String sdatecol, Date sdate, String edatecol, Date edate)
    {
        String q = "";
        Expression condition = null;
        Expression condition2 = null;

        // Each bound is optional: start only gives ">=", end only gives "<=", both are joined with
        // AND.
        if (sdate != null && edate != null)
        {
            condition = getDateExpression(sdatecol, ">=", sdate);
            condition2 = getDateExpression(edatecol, "<=", edate);
        }
        else if (sdate != null) // end date must be null
            condition = getDateExpression(sdatecol, ">=", sdate);
        else if (edate != null) // start date is null
            condition2 = getDateExpression(edatecol, "<=", edate);

        if (condition != null)
            q += " " + condition.getExpression() + " ";
        if (condition2 != null)
        {
            if (condition != null)
                q += "AND";
            q += " " + condition2.getExpression() + " ";
        }

        return q;
    }

    /**
     * Builds the duration query.
     * @param keyword The name of the duration column in DQL, such as total_duration.
     * @return A string containing the (partial) DQL query part, or a blank string if the
     * duration is not selected.
     */
    protected String buildDurationQuery(String keyword)
    {
        String q = "";
        long duration_1 = 0;

        DataDropDownList duration_cond = (DataDropDownList)getControl(DURATION_CONDITION);

        String day_str1 = ((Text)getControl(TEXT_DURATION_1_DAY)).getValue();
        String hour_str1 = ((Text)getControl(TEXT_DURATION_1_HOUR)).getValue();
        String minute_str1 = ((Text)getControl(TEXT_DURATION_1_MINUTE)).getValue();

        int dval = getIntValue(day_str1);
        int hval = getIntValue(hour_str1);
        int mval = getIntValue(minute_str1);

        // Negative or unparseable parts count as zero. Example: 1 day, 2 hours, 30 minutes = 86400
        // + 7200 + 1800 = 95400 seconds.
        if (dval > 0)
            duration_1 += (long)(dval * SECONDS_PER_DAY);
        if (hval > 0)
            duration_1 += (long)(hval * SECONDS_PER_HOUR);
        if (mval > 0)
            duration_1 += (long)(mval * SECONDS_PER_MINUTE);

        // A total of zero adds no duration condition at all.
        if (duration_1 > 0)
        {
            String operator = Predicate.getPredicateOperator(duration_cond.getValue());
            String str = keyword + " " + operator + " " + Long.toString(duration_1);
            q += str + " ";
        }

        return q;
    }

    /**
     * Gives the integer value of the specified string.
     * @param text The string to parse.
     * @return The integer value.
     */
    private int getIntValue(String text)
    {
        int retval = 0;
        
        if (text != null && text.trim().length() != 0)
        {
            try
            {
                // Parsed with the user's locale so digit grouping and decimal marks match what was
                // typed; a fractional part is dropped by intValue.
                NumberFormat format = NumberFormat.getInstance(LocaleService.getLocale());
                Number num = format.parse(text);
                retval = num.intValue();
            }
            catch (ParseException pe)
            {
                retval = 0;
            }
        }
        
        return retval;
    }

    /**
     * Builds the cost query.
     * @param keyword The name of the cost column in DQL, such as user_cost.
     * @return A string containing the (partial) DQL query part, or a blank string if the
     * cost is not selected.
     */
    protected String buildCostQuery(String keyword)
    {
        String q = "";
        double cost1 = 0.0;

        DataDropDownList cost_cond = (DataDropDownList)getControl(COST_CONDITION);
        String cost1_str = ((Text)getControl(TEXT_COST_1)).getValue();

        // An empty first cost means no cost condition, even when between is selected.
        if (cost1_str != null && cost1_str.trim().length() != 0)
        {
            try
            {
                NumberFormat format = NumberFormat.getInstance(LocaleService.getLocale());
                Number num = format.parse(cost1_str);
                cost1 = num.doubleValue();

                // Negative costs silently drop the condition.
                if (cost1 >= 0.0)
                {
                    String operator;
                    String condition = "";
                    String cond_val = cost_cond.getValue();

                    if (cond_val.equals(getString(MSG_BETWEEN)))
                    {
                        String cost2_str = ((Text)getControl(TEXT_COST_2)).getValue();
                        // With between selected but the second cost empty or negative, no
                        // condition is produced; canCommitChanges flags the empty case first.
                        if (cost2_str != null && cost2_str.trim().length() != 0)
                        {
                            num = format.parse(cost2_str);
                            double cost2 = num.doubleValue();
                            if (cost2 >= 0.0)
                            {
                                operator = ">=";
                                condition = keyword + " " + operator + " " + Double.toString(cost1);
                                operator = "<=";
                                condition += " AND " + keyword + " " + operator + " " + Double.toString(cost2); 
                                q += condition + " ";
                            }
                        }
                    }
                    else
                    {
                        operator = Predicate.getPredicateOperator(cond_val);
                        condition = keyword + " " + operator + " " + Double.toString(cost1);
                        q += condition + " ";
                    }
                }
            }
            catch (ParseException pe)
            {
                // turn off query generation
                q = "";
                
            }
        }

        return q;
    }

    /**
     * Converts a specified date into an expression suitable for use in a DQL query.
     * @param name The column/value that should be qualified with the date.
     * @param operator The operator that should be used, such as equal, less than, and so on.
     * @param val The date to apply.
     * @return An Expression object that represents the data expression.
     */
    static Expression getDateExpression(String name, String operator, Date val)
    {
        // Java and DQL spell the same layout differently: Java uses HH for 24-hour and mm for
        // minutes, while DQL uses hh and mi, so both patterns must change together.
        final String pattern = "MM/dd/yyyy HH:mm:ss";
        final String dqlpattern = "MM/dd/yyyy hh:mi:ss";
        StringBuffer exp = new StringBuffer(256);
        
        exp.append(name);
        exp.append(operator);
        exp.append(" DATE('");
        // Formatted in the server's default time zone.
        exp.append((new SimpleDateFormat(pattern)).format(val));
        exp.append("', '");
        exp.append(dqlpattern);
        exp.append("')");
        
        return new ParsedExpression(exp.toString());
    }

    /**
     * Retrieves the job's cutoff time from the aggregation job. This method will return
     * null if the job or its cutoff time can't be found.
     * @return The date/time of the last cutoff.
     */
    protected String getJobCutoffTimeUTC()
    {
        String datestr = null;

        try
        {
            IDfSession session = getDfSession();
            IDfPersistentObject job = session.getObjectByQualification("dm_job where object_name = 'dm_WFReporting'");
            if (job != null)
            {
                String jobdata = job.getString("method_data");
                final String key = "cutoff_time_utc=";
                // The cutoff is taken only when method_data starts with the key; anything else
                // gives null.
                if (jobdata != null && jobdata.startsWith(key))
                    datestr = jobdata.substring(key.length());
            }
        }
        catch (DfException dfe)
        {
            // no op, let retval be null
        }

        return datestr;
    }

    /**
     * Initializes the start and end date ranges. The end date is the cutoff time of the
     * aggregator job, or the current GMT time if none is found; the start date is one year earlier.
     */
    protected void setupDateControls()
    {
        String datestr = getJobCutoffTimeUTC();

        if (datestr != null)
        {
            DateTime start = (DateTime)getControl(START_DATE, DateTime.class);
            DateTime end = (DateTime)getControl(END_DATE, DateTime.class);

            // Must match the layout the job writes after "cutoff_time_utc=".
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try
            {
                Date endDate = f.parse(datestr);
                end.setValue(endDate);
                // The same Date object is reused for the start, a year earlier; this is only
                // correct if the control holds its own value rather than the passed reference.
                endDate.setYear(endDate.getYear() - 1);
                start.setValue(endDate);
            }
            catch (ParseException pe)
            {
                // no op, leave as no value.
            }
        }
        else if (datestr == null) // couldn't find the job.
        {
            DateTime start = (DateTime)getControl(START_DATE, DateTime.class);
            DateTime end = (DateTime)getControl(END_DATE, DateTime.class);

            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            try
            {
                Date now = new Date();
                // The current time is rendered in GMT and re-parsed with the deprecated
                // Date(String) constructor, which reads it in the local zone, moving the
                // wall-clock time to GMT.
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date endDate = new Date(f.format(now));
                end.setValue(endDate);
                endDate.setYear(endDate.getYear() - 1);
                start.setValue(endDate);
            }
            catch (NumberFormatException nfe)
            {
                // no op, leave as no value.
            }
        }
    }

    /**
     * Sets up an input field form usage within the UI. Usually used to quickly hide or show
     * input fields in the forms, usually the ones that require a second date, time, or similar value.
     * @param label The name of the label control in the form, such as labele2.
     * @param text The name of the text control in the form, such as date2.
     * @param visible True if the label and are to be made visible.
     */
    protected void setAndFieldVisible(String label, String text, boolean visible)
    {
        ((Label)getControl(label, Label.class)).setVisible(visible);
        Text tmptext = (Text)getControl(text, Text.class);
        tmptext.setVisible(visible);
        // The text value is cleared on both show and hide, so a hidden second field never feeds a
        // stale value into the query.
        tmptext.setValue("");
    }

    /**
     * Helper method used to append a specific where condition to a buffer.
     * @param expr The buffer that should be appended to.
     * @param condition The string that should be added to the query buffer
     * @param startwhere true if the query has already contained a where clause.
     * @return true if the query included a where clause.
     */
    static boolean appendWhereClauseCondition(StringBuffer expr, String condition,
            boolean startwhere)
    {
        // Returns the updated flag; callers must carry it forward so the next condition starts
        // with AND.
        boolean retval = startwhere;

        // Null or empty conditions are skipped and leave the flag unchanged.
        if (condition != null && condition.length() != 0)
        {
            if (!startwhere)
            {
                expr.append(" WHERE ");
                retval = true;
            }
            else
                expr.append(" AND ");
            
            expr.append(condition);
        }
        
        return retval;
    }

    /**
     * Gets the string value of supplied list.
     * @param list The list to stringify.
     * @param delimiter The string separator to add between entries.
     * @return The string value.
     */
    protected String listToString(List list, String delimiter)
    {
        // A null list yields null, while an empty list yields an empty string.
        if (list == null)
            return null;
        
        StringBuffer retval = new StringBuffer();
        int sz = list.size();
        for (int index = 0; index < sz; index++)
        {
            if (index > 0)
                retval.append(delimiter);
            
            // Every entry must be a String, or the cast throws ClassCastException.
            retval.append((String)list.get(index));
        }
        
        return retval.toString();
    }

    /**
     * Hides and disables the specified control.
     * @param c The control to disable.
     */
    void hideAndDisableControl(Control c)
    {
        // A null control is ignored, so callers may pass the result of a failed lookup.
        if (c != null)
        {
            c.setEnabled(false);
            c.setVisible(false);
        }
    }

    /**
     * Shows and enables the specified control.
     * @param c The control to enable.
     */
    void unhideAndEnableControl(Control c)
    {
        if (c != null)
        {
            c.setEnabled(true);
            c.setVisible(true);
        }
    }
}
