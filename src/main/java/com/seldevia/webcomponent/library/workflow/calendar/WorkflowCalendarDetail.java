/*
 * Displays one workflow calendar from the properties model supplied by the enclosing top form. The
 * calendar name goes into a label, and each event group becomes a grid row holding its name, its
 * formatted start and end dates, its working-day events and its non-working days, with multi-entry
 * cells joined by <br>. onRender rebuilds these controls from the model. The edit, remove and add
 * handlers find the selected row through per-row radio and label controls. Edit and add then store
 * a value under objectname in the init arguments and call onPrevComponent on the top form.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.util.DateUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This component displays workflow calendar details.
 *
 */
public class WorkflowCalendarDetail extends Component
{
    /**
     * When false, onRender rebuilds the controls from the model; onRender resets it to false after
     * every render, so a skip lasts for one render only.
     */
    private boolean m_bUpdateCtrl = false;

    /**
     * Read and written only through getCalendarObjectId and setCalendarObjectId.
     */
    private String m_CalendObjectIde = null;

    public static final String CALENDAR_NAME_CONTROL = "__CALENDAR_NAME_CONTROL";

    public static final String EDIT_ACTION_LINK = "_EDIT_ACTION_LINK";

    public static final String DELETE_ACTION_LINK = "_DELETE_ACTION_LINK";

    public static final String ADD_ACTION_LINK = "_ADD_ACTION_LINK";

    /**
     * Per-row radio control of the event-group grid; the edit and remove handlers read it by row
     * index to find the selected group.
     */
    public static final String WORKING_DAYS_RADIO_CONTROL = "__WORKIND_DAYS_RADIO_CONTROL";

    /**
     * Per-row label holding the group name, read at the same row index as the selected radio.
     */
    public static final String EVENT_GROUP_NAME = "__EVENT_GROUP_NAME";

    public static final String CONTROL_EVENT_GROUP_GRID = "__CONTROL_EVENT_GROUP_GRID";

    public static final String CONTROL_EVENT_GRID = "__CONTROL_EVENT_GRID";

    /**
     * Column names of the event-group result set, in the order the row array fills them in
     * upDateEventGroupDataGrid.
     */
    private String COL_EVENT_GROUP_NAME = "event_group_name";

    private String COL_EVENT_START_DATE = "event_start_date";

    private String COL_EVENT_END_DATE = "event_end_date";

    private String COL_EVENT_DAY = "event_day";

    private String COL_EVENT_NON_WD = "non_wd";

    /**
     * Length of each row array; it has to equal the number of column names passed to
     * TableResultSet, or row values and columns no longer line up.
     */
    private int COL_GROUP_TOTAL_COUNT = 5; // must change if you add columns above.

    /**
     * Separator between entries inside one grid cell.
     */
    public static final String LINE_SEPARATOR = "<br>";

    /**
     * Component init.
     *
     * @param argumentList
     *            Reference to the list of arguments.
     */
    public void onInit(ArgumentList argumentList)
    {
        super.onInit(argumentList);
        // Both the edit and delete links start enabled, and nothing in this class disables them
        // again; the component is then marked non-modal.
        initDetailsControls();
        setModal(false);
    }

    /**
     * Initializes the details controls on the component.
     */
    protected void initDetailsControls()
    {
        final Link linkEdit = (Link) getControl(EDIT_ACTION_LINK, Link.class);
        linkEdit.setEnabled(true);

        final Link linkRemove = (Link) getControl(DELETE_ACTION_LINK, Link.class);
        linkRemove.setEnabled(true);

    }

    /**
     * Update the displayed controls.
     */
    private void updateControls()
    {
        // Rebuilds the name label and the event-group grid from the shared model on each call, so
        // edits made through the container appear on the next render.
        final Label labelCalendarName = (Label) getControl(CALENDAR_NAME_CONTROL, Label.class);
        labelCalendarName.setLabel(getWorkflowCalendarPropertiesModel().getCalendarName());
        upDateEventGroupDataGrid();
    }

    /**
     * This method populate the event details grid. This grid displays the event group names, events inside
     * the event group and event start and end time.
     *
     */
    private void upDateEventGroupDataGrid()
    {
        Datagrid datagridEventGroup = (Datagrid) getControl(CONTROL_EVENT_GROUP_GRID, Datagrid.class);
        // This order fixes the meaning of rowData[0] to rowData[4] below.
        String[] colNames = {COL_EVENT_GROUP_NAME, COL_EVENT_START_DATE, COL_EVENT_END_DATE, COL_EVENT_DAY, COL_EVENT_NON_WD};
        TableResultSet tors = new TableResultSet(colNames);
        // Each element is cast to WorkflowCalendarEventGroupProperties; any other element type
        // throws ClassCastException.
        final List eventGroupList = getWorkflowCalendarPropertiesModel().getEventGroupList();
        for (int i = 0; i < eventGroupList.size(); i++)
        {
            WorkflowCalendarEventGroupProperties eventGroups = (WorkflowCalendarEventGroupProperties) eventGroupList.get(i);
            String[] rowData = new String[COL_GROUP_TOTAL_COUNT];
            rowData[0] = eventGroups.getEventGroupName();
            // Start and end dates must be non-null, because getDate calls asString on them.
            rowData[1] = getDate(eventGroups.getStartDate());
            rowData[2] = getDate(eventGroups.getEndDate());
            // Working-day events become one cell of day-and-time entries, each followed by <br>.
            rowData[3] = upDateEventsDataGrid(eventGroups.getWrokingDays());
            rowData[4] = getNonWD(eventGroups.getNonWrokingDays());
            tors.add(rowData);
        }
        // The provider is cleared and given the session before the new result set replaces all
        // previous rows.
        datagridEventGroup.getDataProvider().clearResults();
        datagridEventGroup.getDataProvider().setDfSession(getDfSession());
        datagridEventGroup.getDataProvider().setResultSet(tors, null);
    }

    /**
     * This method returns the string that has the event day and time concatinated by <br>.
     *
     * @param eventList
     */
    private String upDateEventsDataGrid(List<WorkflowCalendarEventProperties> eventList)
    {
        // Each entry is appended followed by the separator, including the last one. Events A and B
        // give A<br>B<br>, and an empty list gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < eventList.size(); i++)
        {
            sb.append(getEventDayNTime(eventList.get(i)));
            sb.append(LINE_SEPARATOR);
        }

        return sb.toString();
    }

    private String getEventDayNTime(WorkflowCalendarEventProperties event)
    {
        // Day name and time range, separated by two spaces.
        return getEventDay(event) + "  " + getEventTime(event);
    }

    private String getEventDay(WorkflowCalendarEventProperties event)
    {
        // The stored day number is first mapped to a day initial by the model, then to a display
        // name by the container.
        return getDayNameInt(event.getEventDay());
    }

    private String getEventTime(WorkflowCalendarEventProperties event)
    {
        // Both ends use the model's static time formatter and are joined with a spaced hyphen;
        // start S and end E give S - E.
        String strStartTime = WorkflowCalendarPropertiesModel.getEventTime(event.getStartTime());
        String strEndTime = WorkflowCalendarPropertiesModel.getEventTime(event.getEndTime());
        String strEventTime = strStartTime + " - " + strEndTime;
        return strEventTime;
    }

    /**
     * This method return the date in short format.
     *
     * @param date
     *            IDfTime object
     * @return return the IDfTime object as string with date selected.
     */
    private String getDate(IDfTime date)
    {
        // Formats with the short date pattern that DateUtil returns for the current locale.
        return (date.asString(getLocaleSensitiveDateFormat(DateFormat.SHORT)));
    }

    /**
     * This method return the date format in the specified format
     *
     * @param dateFormatStyle
     */
    private String getLocaleSensitiveDateFormat(int dateFormatStyle)
    {
        return DateUtil.getDateFormatPattern4DigitYear(dateFormatStyle, LocaleService.getLocale());
    }

    /**
     * This method return a String that has Date with comments. Localized.
     *
     * @param SDFHashMap
     */
    private String getNonWD(HashMap<IDfTime, String> SDFHashMap)
    {
        // Keys come from a HashMap, so entries appear in its iteration order, not sorted by date.
        Set<IDfTime> start_date = SDFHashMap.keySet();
        StringBuffer sb = new StringBuffer();
        for (IDfTime start : start_date)
        {
            // The separator goes before every entry but the first, so, unlike the working-day
            // cell, there is no trailing <br>.
            if (sb.length() > 0)
            {
                sb.append(LINE_SEPARATOR);
            }
            String description = SDFHashMap.get(start);
            // A null or empty comment shows just the date. Otherwise MSG_NON_WD_DISP is filled
            // with the date as argument 0 and the comment as argument 1, so {d1:"", d2:"x"} yields
            // d1 and the formatted message for d2, joined by <br>.
            if (description == null || description.length() <= 0)
            {
                sb.append(getDate(start));
            }
            else
            {
                sb.append(MessageFormat.format(getString("MSG_NON_WD_DISP"), getDate(start), description));
            }
        }
        return sb.toString();
    }

    /**
     * Renders the component.
     */
    public void onRender()
    {
        if (!m_bUpdateCtrl)
            updateControls();
        m_bUpdateCtrl = false;
        // The refresh above happens before the parent renders, so the page reflects the model's
        // current groups.
        super.onRender();
    }

    /**
     * Calls the editing interface.
     *
     * @param control
     *            A reference to the onClick source.
     * @param arguments
     *            Reference to the list of arguments.
     */
    public void onClickEditEventGroup(Control control, ArgumentList arguments)
    {
        Datagrid datagridEventGroup = (Datagrid) getControl(CONTROL_EVENT_GROUP_GRID, Datagrid.class);
        // Contained controls are only counted; the index addresses the radio and label of that
        // row.
        Iterator diter = datagridEventGroup.getContainedControls();
        int index = 0;
        String eventGroupName = null;
        while (diter.hasNext())
        {
            diter.next();
            Radio RadioCtrl = (Radio) getControl(WORKING_DAYS_RADIO_CONTROL, index, Radio.class);
            // The first row whose radio is set wins; if none is set, eventGroupName stays null.
            if (RadioCtrl.getValue())
            {
                Label eventGroup = (Label) getControl(EVENT_GROUP_NAME, index, Label.class);
                eventGroupName = eventGroup.getLabel();
                break;
            }
            index++;
        }

        // objectname is replaced even when no row was selected, in which case it holds null.
        getInitArgs().replace("objectname", eventGroupName);
        if (eventGroupName != null && eventGroupName.length() > 0)
        {
            Form form = getTopForm();
            // The call goes through a cast to WorkflowCalendarContainer, so the top form has to be
            // one for this branch to succeed.
            if (form instanceof Container)
            {
                ((WorkflowCalendarContainer) form).onPrevComponent(null, null);
            }
        }
    }

    /**
     * Remove EventGroup
     *
     * @param control
     * @param arguments
     */
    public void onClickRemoveEventGroup(Control control, ArgumentList arguments)
    {
        Datagrid datagridEventGroup = (Datagrid) getControl(CONTROL_EVENT_GROUP_GRID, Datagrid.class);
        Iterator diter = datagridEventGroup.getContainedControls();
        int index = 0;
        String eventGroupName = null;
        while (diter.hasNext())
        {
            diter.next();
            Radio RadioCtrl = (Radio) getControl(WORKING_DAYS_RADIO_CONTROL, index, Radio.class);
            if (RadioCtrl.getValue())
            {
                Label eventGroup = (Label) getControl(EVENT_GROUP_NAME, index, Label.class);
                eventGroupName = eventGroup.getLabel();
                // The group is removed from the shared model by name and the grid is rebuilt at
                // once; the loop then stops, so at most one group is removed per click.
                getWorkflowCalendarPropertiesModel().removeEventGroup(eventGroupName);
                updateControls();
                break;
            }
            index++;
        }

    }

    /**
     * Creates an event group.
     *
     * @param control
     * @param arguments
     */
    public void onClickAddEventGroup(Control control, ArgumentList arguments)
    {
        // A fixed value, not a group name, is stored under objectname before control passes to the
        // container.
        getInitArgs().replace("objectname", "dmc_calendar_event_add");
        Form form = getTopForm();
        if (form instanceof Container)
        {
            ((WorkflowCalendarContainer) form).onPrevComponent(null, null);
        }
    }

    /**
     * Returns conatined model object.
     */
    protected WorkflowCalendarPropertiesModel getWorkflowCalendarPropertiesModel()
    {
        // The top form must implement IWorkflowCalendarContainer; the model is fetched from it on
        // every call rather than cached, so all methods here work on the same shared model.
        final IWorkflowCalendarContainer container = (IWorkflowCalendarContainer) getTopForm();
        return container.getWorkflowCalendarPropertiesModel();
    }

    // get set Methods
    public String getCalendarObjectId()
    {
        return m_CalendObjectIde;
    }

    public void setCalendarObjectId(String id)
    {
        m_CalendObjectIde = id;
    }

    private String getDayNameInt(int myDay)
    {
        String dayInitial = WorkflowCalendarPropertiesModel.getDayStr(myDay);
        IWorkflowCalendarContainer form = (IWorkflowCalendarContainer) getTopForm();
        return form.getDayNameFromInitial(dayInitial);
    }

}
