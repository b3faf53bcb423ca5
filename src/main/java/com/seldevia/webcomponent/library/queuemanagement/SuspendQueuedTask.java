/*
 * Lets a user suspend one queued task until a chosen date and time. onInit reads the queue item
 * id, fills the day, year, hour and minute dropdowns, and preselects this time tomorrow. A hidden
 * GMT panel is shown only when onSelectSuspendTime fires. On commit, getScheduledDate turns the
 * dropdowns back into a Date, and SuspendTasks resolves the queue item to its work item and
 * suspends that task until then, setting either an error or a success message. setScheduledDate
 * and getScheduledDate must agree on the encoding: the same control names, zero-based months, and
 * 12-hour values with a separate 0/1 AM/PM list.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The SuspendQueuedTask class allows a user to suspend tasks in a work queue.
 */
public class SuspendQueuedTask extends Component
{

    /**
     * Queue item id from the objectId argument; set in onInit and read by SuspendTasks and
     * getString.
     */
    protected String m_taskId = null;

    /**
     * Prefix joined to the DATE_ and TIME_ names in getScheduledDate; "start" plus "datemonth"
     * gives the same control name as START_DATE_MONTH, so both methods address the same dropdowns.
     */
    public static final String START_DATE = "start";

    public static final String DATE_MONTH = "datemonth";

    public static final String DATE_DAY = "dateday";

    public static final String DATE_YEAR = "dateyear";

    public static final String TIME_HOUR = "timehour";

    public static final String TIME_MINUTE = "timeminutes";

    /**
     * Despite the name, the control it forms holds the AM/PM choice: 0 means AM and any other
     * value means PM.
     */
    public static final String TIME_ZONE = "timezone";

    public static final String START_DATE_MONTH = "startdatemonth";

    public static final String START_DATE_DAY = "startdateday";

    public static final String START_DATE_YEAR = "startdateyear";

    public static final String START_TIME_HOUR = "starttimehour";

    public static final String START_TIME_MINUTE = "starttimeminutes";

    public static final String START_TIME_ZONE = "starttimezone";

    /**
     * Column names handed to ListResultSet when the matching dropdown is filled.
     */
    public static final String COLUMN_DAYS = "days";

    public static final String COLUMN_YEARS = "years";

    public static final String COLUMN_HOURS = "hours";

    public static final String COLUMN_MINUTES = "minutes";

    /**
     * Name of the panel kept hidden and disabled until onSelectSuspendTime shows it.
     */
    public static final String GMT_TIME_PANEL_NAME = "__GMT_TIME_PANEL_NAME";

    public SuspendQueuedTask()
    {
    }

    /**
     * Populates the time dropdowns (date values and hours)
     */
    @Override
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // The panel is looked up first but hidden only after setScheduledDate;
        // hideAndDisableControl tolerates a null if the panel is absent.
        Panel gmttimePanel = (Panel) getControl(GMT_TIME_PANEL_NAME, Panel.class);
        m_taskId = arglist.get("objectId");

        // The data lists are filled before setScheduledDate so that its preselected values refer
        // to options already present; the month list is a plain DropDownList and is not filled
        // here.
        setDataDropDownList(START_DATE_DAY, getDays(), COLUMN_DAYS);
        setDataDropDownList(START_DATE_YEAR, getYears(), COLUMN_YEARS);
        setDataDropDownList(START_TIME_HOUR, getHours(), COLUMN_HOURS);
        setDataDropDownList(START_TIME_MINUTE, getMinutes(), COLUMN_MINUTES);

        setScheduledDate();
        hideAndDisableControl(gmttimePanel);
    }

    @Override
    public boolean onCommitChanges()
    {
        // Returns true even when suspending fails; the failure shows only as the non-fatal error
        // set inside SuspendTasks.
        SuspendTasks();
        return true;
    }

    /**
     * Actually suspends the checked tasks.
     */
    protected void SuspendTasks()
    {
        // Read from the dropdowns before the service is created, so the same instant is used
        // whatever happens later.
        Date scheduledDate = getScheduledDate();
        DfTime time = new DfTime(scheduledDate);
        IWorkQueueMgmt wqmgmt = null;
        try
        {
            // Gets the work queue management service through the local client, bound to this
            // session's manager and pointed at the current docbase; if that fails, an error is set
            // and nothing is suspended.
            wqmgmt =
                    (IWorkQueueMgmt) DfcUtils.getClientX().getLocalClient().newService(
                            IWorkQueueMgmt.class.getName(), getDfSession().getSessionManager());
            wqmgmt.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        } catch (DfException ex)
        {
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_ERROR_GETTING_WQ_SERVICE", null, ex);
            return;
        }

        try
        {
            // Only the single task from m_taskId is handled: the queue item is loaded, its work
            // item id is passed to getWorkQueueTask, and that task is suspended until the chosen
            // time.
            wqmgmt.getWorkQueueTask(((IDfQueueItem) getDfSession().getObject(
                    new DfId(m_taskId))).getWorkitem().getObjectId(), true).suspend(time);
        } catch (DfException ex)
        {
            try
            {
                String strErrorKey;
                // Chooses a plain suspend error if the process engine is installed and a setup
                // error otherwise; if this check itself throws, no error message is set at all.
                if (QueueManagementUtil.isProcessEngineInstalledOnDocbase(getDfSession()))
                    strErrorKey = "MSG_ERROR_SUSPENDING_TASKS";
                else
                    strErrorKey = "MSG_ERROR_PROCESS_ENGINE_SETUP";
                WebComponentErrorService.getService().setNonFatalError(this, strErrorKey, null, ex);
            } catch (DfException getSessionEx)
            {
            }
            return;
        }
        // Reached only after a successful suspend; the _refresh return value and the success
        // message are not set on any failure path.
        setReturnValue("_refresh", "true");

        MessageService.addMessage(this, "MSG_SUSPEND_TASKS_SUCCESS", null);
    }

    /**
     * Shows and enables the GMT time panel.
     */
    public void onSelectSuspendTime(Control control, ArgumentList args)
    {
        Panel gmttimePanel = (Panel) getControl(GMT_TIME_PANEL_NAME, Panel.class);
        unhideAndEnableControl(gmttimePanel);
    }

    /**
     * Formats the scheduled date as an MM/dd/yyyy HH:mm:ss string in GMT, then passes that string
     * through a short-type DateValueFormatter. The Date is built in the default time zone, so in a
     * zone one hour ahead of GMT a chosen 3 PM becomes 14:00 before formatting.
     */
    public String calculateSuspendTime()
    {
        DateValueFormatter dateFormatter = new DateValueFormatter();
        dateFormatter.setType("short");
        Date scheduledDate = getScheduledDate();
        final SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strScheduledDateGMT = formatDate.format(scheduledDate).toString();
        String strScheduledDate = dateFormatter.format(strScheduledDateGMT);
        return strScheduledDate;
    }

    @Override
    public String getString(String stringId)
    {
        String strString = null;
        // Only MSG_OBJECT is resolved specially, to the task's subject; every other id, and a
        // missing or empty subject, falls back to the base string.
        if (stringId.equals("MSG_OBJECT"))
        {
            String strObject = null;
            // Before onInit has run, m_taskId is still null, so the id is taken from the arguments
            // the containing Container holds for this component.
            if (!isInitialized())
            {
                Form containingForm = getTopForm();
                if (containingForm instanceof Container)
                {
                    ArgumentList args = ((Container) containingForm).getContainedComponentArgs();
                    strObject = args.get("objectId");
                }
            } else
                strObject = m_taskId;
            if (strObject != null && strObject.length() > 0)
                try
                {
                    // The id is read as a queue item; a DfException here leaves strString null, so
                    // the base string is used instead.
                    IDfQueueItem task = (IDfQueueItem) getDfSession().getObject(new DfId(strObject));
                    strString = task.getTaskSubject();
                }

                catch (DfException dfex)
                {
                }
        }
        if (strString == null || strString.length() == 0)
            strString = super.getString(stringId);
        return strString;
    }

    private List getDays()
    {
        Vector days = new Vector();
        // Offers 1 to 31 for every month; getScheduledDate uses the lenient default Calendar, so a
        // day past a month's end rolls into the next month.
        for (int i = 1; i <= 31; i++)
        {
            days.add(Integer.toString(i));
        }
        return days;
    }

    private List getYears()
    {
        Vector years = new Vector();
        // Produces 24 values, from three years before the current year through twenty years after
        // it.
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        int endYear = startYear + 20;
        startYear -= 3;
        for (int i = startYear; i <= endYear; i++)
        {
            years.add(Integer.toString(i));
        }
        return years;
    }

    private List getHours()
    {
        Vector hours = new Vector();
        // Holds 12-hour clock values 1 to 12; AM/PM is kept in the separate start time zone list.
        for (int i = 1; i <= 12; i++)
        {
            hours.add(Integer.toString(i));
        }
        return hours;
    }

    private List getMinutes()
    {
        Vector minutes = new Vector();
        // Offers 0 to 59, matching the minute values getScheduledDate parses.
        for (int i = 0; i < 60; i++)
        {
            minutes.add(Integer.toString(i));
        }
        return minutes;
    }

    private void setDataDropDownList(String ddlName, List data, String field)
    {
        // Wraps the list in a ListResultSet whose single column is named by field, and gives it to
        // the dropdown's data provider together with the current session.
        DataDropDownList ddl = (DataDropDownList) getControl(ddlName, DataDropDownList.class);
        ListResultSet srs = new ListResultSet(data, field);
        ddl.getDataProvider().setDfSession(getDfSession());
        ddl.getDataProvider().setScrollableResultSet(srs);
    }

    private void setScheduledDate()
    {
        DropDownList startdatemonth = (DropDownList) getControl(START_DATE_MONTH,
                DropDownList.class);
        DataDropDownList startdateday = (DataDropDownList) getControl(START_DATE_DAY,
                DataDropDownList.class);
        DataDropDownList startdateyear = (DataDropDownList) getControl(START_DATE_YEAR,
                DataDropDownList.class);
        DataDropDownList starttimehour = (DataDropDownList) getControl(START_TIME_HOUR,
                DataDropDownList.class);
        DataDropDownList starttimeminutes = (DataDropDownList) getControl(START_TIME_MINUTE,
                DataDropDownList.class);
        DropDownList starttimezone = (DropDownList) getControl(START_TIME_ZONE, DropDownList.class);

        int month;
        int day;
        int year;
        int hour24;
        int hour;
        int minute;
        IDfTime dfScheduledDate = null;

        // The default suspend time is exactly one day from now, keeping the current hour and
        // minute.
        Date currentDate = (new DfTime()).getDate();
        Calendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        Date startdate = cal.getTime();
        dfScheduledDate = new DfTime(startdate);

        // set month
        month = dfScheduledDate.getMonth();
        // The dropdown holds zero-based months, as Calendar.MONTH does in getScheduledDate, so one
        // is subtracted from the DfTime month; a zero value leaves the dropdown's selection
        // unchanged.
        if (month != 0)
            startdatemonth.setValue(Integer.toString(month - 1));
        // set day
        day = dfScheduledDate.getDay();
        if (day != 0)
            startdateday.setValue(Integer.toString(day));
        // set year
        year = dfScheduledDate.getYear();
        if (year != 0)
            startdateyear.setValue(Integer.toString(year));
        // set hour
        hour24 = dfScheduledDate.getHour();

        // Converts the 24-hour value to 12-hour form plus an AM/PM flag: 0 becomes 12 with flag 0,
        // 9 stays 9 with flag 0, 12 stays 12 with flag 1, and 15 becomes 3 with flag 1.
        if (hour24 >= 0)
        {
            // 12-hour time ranges 1-12
            // before noon
            if (hour24 <= 11)
            {
                hour =
                        (hour24 == 0)
                                ? hour24 + 12
                                : hour24;
                starttimehour.setValue(Integer.toString(hour));
                starttimezone.setValue(Integer.toString(0));
            }
            // after noon
            else
            {
                hour = hour24 - 12;
                hour =
                        (hour == 0)
                                ? hour + 12
                                : hour;
                starttimehour.setValue(Integer.toString(hour));
                starttimezone.setValue(Integer.toString(1));

            }

        }
        // set minute
        minute = dfScheduledDate.getMinutes();
        if (minute >= 0)
            starttimeminutes.setValue(Integer.toString(minute));
    }

    /**
     * Calculates the date returned by the DropDownLists for the Scheduled Date.
     * 
     * @return Date
     */
    protected Date getScheduledDate()
    {
        // Grab the Time DropDownLists
        DropDownList datemonth = (DropDownList) getControl(START_DATE + DATE_MONTH);
        DataDropDownList dateday = (DataDropDownList) getControl(START_DATE + DATE_DAY);
        DataDropDownList dateyear = (DataDropDownList) getControl(START_DATE + DATE_YEAR);
        DataDropDownList timehour = (DataDropDownList) getControl(START_DATE + TIME_HOUR);
        DataDropDownList timeminutes = (DataDropDownList) getControl(START_DATE + TIME_MINUTE);
        DropDownList timezone = (DropDownList) getControl(START_DATE + TIME_ZONE);

        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, so seconds and milliseconds are 0 and no part of the current
        // time leaks into the result.
        cal.clear();

        // Set year
        cal.set(Calendar.YEAR, getIntValue(dateyear.getValue()));

        // Set day
        cal.set(Calendar.DAY_OF_MONTH, getIntValue(dateday.getValue()));

        // Set month
        cal.set(Calendar.MONTH, getIntValue(datemonth.getValue()));

        // Set Time
        int hour = getIntValue(timehour.getValue());
        // is this AM?
        if (getIntValue(timezone.getValue()) == 0)
        {
            // 24 hour time 0 is midnight
            if (hour == 12)
                hour = 0;
        }
        // PM
        else
        {
            // 12 PM is noon and stays 12
            if (hour != 12)
                hour = hour + 12;
        }
        // Reverses setScheduledDate's mapping: 12 AM gives 0, 12 PM stays 12, and 3 PM gives 15.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, getIntValue(timeminutes.getValue()));

        // Blank dropdowns count as 0 through getIntValue; with a cleared, lenient Calendar, day 0
        // resolves to the last day of the previous month.
        return cal.getTime();
    }

    /**
     * Utility function to convert the string to int.
     * 
     * @param value
     */
    private int getIntValue(String value)
    {
        // Null or empty input yields 0; any other non-integer text is rethrown as an unchecked
        // WrapperRuntimeException carrying only the parse message.
        int intValue = 0;
        if (value != null && !value.equals(""))
        {
            try
            {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException ex)
            {
                throw new WrapperRuntimeException(ex.getMessage());
            }
        }
        return intValue;
    }

    /**
     * Disables the control and hides the control.
     * 
     * @param control
     */
    void hideAndDisableControl(Control control)
    {
        // A null control is ignored, so a page without the panel still initializes.
        if (control != null)
        {
            control.setEnabled(false);
            control.setVisible(false);
        }
    }

    /**
     * Enables the control and shows the control.
     * 
     * @param control
     */
    void unhideAndEnableControl(Control control)
    {
        if (control != null)
        {
            control.setEnabled(true);
            control.setVisible(true);
        }
    }

}
