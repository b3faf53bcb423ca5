/*
 * Edits one event group of a workflow calendar: a date range, start and end times for each checked
 * weekday, and a list of named non-working dates. onRender fills the controls through setControls
 * from the model the top form shares, unless an event handler or a refused commit set
 * updateControls to keep the user's input for that render. canCommitChanges reads and checks the
 * form, storing the shared start and end times and the hasValidWD and hasValidNonWD flags.
 * onCommitChanges then uses that state to replace the group in the model. Non-working days live in
 * m_nonWorkingDays, keyed by localized date strings, and updateNonWorkingDaysDataGrid mirrors that
 * map into the datagrid after every change.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DateUtil;
import com.seldevia.web.util.DfcUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The top form must implement IWorkflowCalendarContainer, because the model, the calendar name and
 * the day names are all reached through it.
 */
public class WorkflowCalendarEvent extends Component
{

	/**
	 * Holds the group built by the last canSaveEventGroup call. setWorkingDays sets it back to
	 * null after a commit, and setControls redraws from it and then clears it.
	 */
	private WorkflowCalendarEventGroupProperties	m_TempWFCalEvntGrp		= null;
	/**
	 * Both flags are set by validation and read at commit, so setWorkingDays and setNonWorkingDays
	 * trust what canSaveEventGroup found on its last run.
	 */
	private boolean									hasValidWD				= false;
	private boolean									hasValidNonWD			= false;
	/**
	 * The placeholder is both the first option in each hour list and the value meaning "not
	 * chosen". setWorkingDaysValues and getTimeforSameDayChecked compare input against it.
	 */
	private String									m_EventHours			= "----";
	private String									m_EventMin				= "----";
	private boolean updateControls	= false;
	/**
	 * These hold the shared times read from the hidden fields by setWorkingDaysValues. The
	 * isSame*Checked methods and setWorkingDays read them, so they only hold current values after
	 * validation has run.
	 */
	private IDfTime									m_endTime				= null;
	private IDfTime									m_startTime				= null;
	/**
	 * Keys are dates written by getDateAsLocalizedString or DateInput.toDateString(3), and values
	 * are the user's names. Because the map is keyed by date, adding a date again replaces its
	 * name, and iteration order is not fixed.
	 */
	private HashMap<String, String>					m_nonWorkingDays		= new HashMap<String, String>();

	/**
	 * Column names of the grid's result set; the edit and remove handlers read the first column
	 * back per row as the map key.
	 */
	public static final String COL_NAME_1 = "var_holiday1";
	public static final String COL_NAME_2 = "var_holiday2";
	/**
	 * Pattern used to parse time-only strings such as "9:30" in getCorrectTime and
	 * setTimeDropDownList.
	 */
	public static final String TIME_FORMATE = "hh:mi";

	private String									m_objectId;
	private String									m_objectName			= null;
	private String									m_errormsgWD			= null;

	public static final String						START_DATE_CONTROL		= "__START_DATE_CONTROL";
	public static final String						END_DATE_CONTROL		= "__END_DATE_CONTROL";

	public static final String						NONWD_SINGLE_DATE_INPUT_CONTROL	= "__NON_WD_SINGLE_DATE_INPUT_CONTROL";
	public static final String						NONWD_DATE_INPUT_CONTROL	= "__NON_WD_DATE_INPUT_CONTROL";

	public static final String						START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL	= "__START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL";
	public static final String						END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL	= "__END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL";

	public static final String						WORKING_DAYS_CHECKBOX_CONTROL	= "__WORKING_DAYS_CHECKBOX_CONTROL";

	public static final String						NON_WORKING_DAYS_RADIO_CONTROL	= "__NON_WORKING_DAYS_RADIO_CONTROL";

	public static final String						CONTROL_GRID			= "__NON_WD_CONTROL_GRID";

	public static final String						CALENDAR_EVENT_GROUP_NAME_CONTROL	= "__CALENDAR_EVENT_GROUP_NAME_CONTROL";
	public static final String						CALENDAR_NAME_CONTROL	= "__CALENDAR_NAME_CONTROL";
	public static final String						NON_WD_NAME_CONTROL		= "__NON_WD_NAME_CONTROL";

	public static final String						TIME_CONTROL		= "__TIME_CONTROL";
	public static final String						TIME_ZONE_CONTROL		= "__TIMEZONE_CONTROL";
	
	public static final String						START_TIME_CONTROL_HRS	= "__START_TIME_CONTROL_HRS";
	public static final String						START_TIME_CONTROL_MINS	= "__START_TIME_CONTROL_MINS";

	public static final String						END_TIME_CONTROL_HRS	= "__END_TIME_CONTROL_HRS";
	public static final String						END_TIME_CONTROL_MINS	= "__END_TIME_CONTROL_MINS";
	
	public static final String						START_TIME_ZONE_CONTROL	= "__START_TIME_ZONE_CONTROL";
	public static final String						END_TIME_ZONE_CONTROL	= "__END_TIME_ZONE_CONTROL";
	
	

	public static final String						HIDDEN_START_TIME_CONTROL_HRS	= "__HIDDEN_START_TIME_CONTROL_HRS";
	public static final String						HIDDEN_START_TIME_CONTROL_MINS	= "__HIDDEN_START_TIME_CONTROL_MINS";
	public static final String						HIDDEN_START_TIME_CONTROL_AMPM	= "__HIDDEN_START_TIME_CONTROL_AMPM";

	public static final String						HIDDEN_END_TIME_CONTROL_HRS	= "__HIDDEN_END_TIME_CONTROL_HRS";
	public static final String						HIDDEN_END_TIME_CONTROL_MINS	= "__HIDDEN_END_TIME_CONTROL_MINS";
	public static final String						HIDDEN_END_TIME_CONTROL_AMPM	= "__HIDDEN_END_TIME_CONTROL_AMPM";

	public static final String						MON						= "_M";
	public static final String						TUE						= "_T";
	public static final String						WED						= "_W";
	public static final String						THUR					= "_TH";
	public static final String						FRI						= "_F";
	public static final String						SAT						= "_S";
	public static final String						SUN						= "_SU";

	/**
	 * Fills default values right away so the form has content before the first render decides
	 * whether to load an existing group.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		initCompControls();
		setModal(false);
	}

	/**
	 * Loads a group into the form. Dates are checked first; then each working day gets its
	 * checkbox and its time lists, and the non-working days are copied into the map and the grid.
	 */
	protected void updateCompControls(WorkflowCalendarEventGroupProperties calEventGroup)
	{
		// Resets every control first, so that days and entries missing from calEventGroup keep
		// their defaults rather than values left from an earlier render.
		initCompControls();

		Text eventGroupNameControl = (Text) getControl(CALENDAR_EVENT_GROUP_NAME_CONTROL, Text.class);
		eventGroupNameControl.setValue(calEventGroup.getEventGroupName());

		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL, DateInput.class);
		IDfTime startDate = calEventGroup.getStartDate();
		// If the date is invalid, the method stops here, so the working and non-working days stay
		// at the defaults set by initCompControls.
		if (startDate == null || !startDate.isValid() || startDate.isNullDate())
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_INVALID_DATE", null);
			return;
		}

		dateInputStartControl.setValue(startDate.getDate());

		DateInput dateInputEndControl = (DateInput) getControl(END_DATE_CONTROL, DateInput.class);
		IDfTime endDate = calEventGroup.getEndDate();
		if (endDate == null || !endDate.isValid() || endDate.isNullDate())
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_INVALID_DATE", null);
			return;
		}

		dateInputEndControl.setValue(endDate.getDate());

		((Checkbox) getControl(START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL,
				Checkbox.class)).setEnabled(true);
		((Checkbox) getControl(END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL,
				Checkbox.class)).setEnabled(true);

		List wdEvents = calEventGroup.getWrokingDays();
		for (int d = 0; d < wdEvents.size(); d++)
		{
			WorkflowCalendarEventProperties wdEvent = (WorkflowCalendarEventProperties) wdEvents
					.get(d);

			// The day initial becomes the prefix of each control name; for example, the checkbox
			// name is the initial followed by WORKING_DAYS_CHECKBOX_CONTROL.
			String day = WorkflowCalendarPropertiesModel.getDayStr(wdEvent.getEventDay());
			((Checkbox) getControl(day + WORKING_DAYS_CHECKBOX_CONTROL, Checkbox.class))
					.setValue(true);
			// Per-day time lists are set from the stored start and end times; each call parses the
			// time string with TIME_FORMATE and selects the hour and minute text.
			setTimeDropDownList(WorkflowCalendarPropertiesModel.getEventTime(wdEvent
					.getStartTime()), day, START_TIME_CONTROL_HRS, START_TIME_CONTROL_MINS);
			setTimeDropDownList(WorkflowCalendarPropertiesModel.getEventTime(wdEvent.getEndTime()),
					day, END_TIME_CONTROL_HRS, END_TIME_CONTROL_MINS);
		}

		DateInput singleHDDateInputControl = (DateInput) getControl(NONWD_SINGLE_DATE_INPUT_CONTROL,
				DateInput.class);
		// The single-date input starts at the group's start date, which lies inside the range the
		// add handler accepts.
		singleHDDateInputControl.setValue(startDate.getDate());

		HashMap wfCalendarEventProperties = calEventGroup.getNonWrokingDays();
		Set nonWorkingDaysKeySet = wfCalendarEventProperties.keySet();

		// The map is rebuilt from the group's IDfTime keys, turned into the same localized strings
		// that the add, edit and remove handlers use as keys.
		m_nonWorkingDays.clear();

		for (Iterator it = nonWorkingDaysKeySet.iterator(); it.hasNext();)
		{
			IDfTime key = (IDfTime) it.next();
			String value = (String) wfCalendarEventProperties.get(key);
			m_nonWorkingDays.put(getDateAsLocalizedString(key), value);
		}

		updateNonWorkingDaysDataGrid();

	}

	/**
	 * Validation comes first; only if it passes is the model changed. A DfException thrown while
	 * writing is reported and turns into a false result.
	 */
	public boolean onCommitChanges()
	{
		boolean canCommit = false;

		if (!canCommitChanges())
			return false;

		try
		{
			// Depends on the state validation just left behind: m_startTime, m_endTime, hasValidWD
			// and hasValidNonWD.
			setGroupEvent();
			canCommit = true;
		}
		catch (DfException dfe)
		{
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_VALID_CALENDAR_TIME",
					dfe);
			canCommit = false;
		}
		return canCommit;
	}

	/**
	 * The result rests only on canSaveEventGroup; an exception thrown there counts as a refusal.
	 */
	public boolean canCommitChanges()
	{
		boolean canCommit = false;
		super.canCommitChanges();
		try
		{

			if (canSaveEventGroup())
				canCommit = true;
		}
		catch (DfException dfe)
		{
			canCommit = false;
		}

		// A refused commit keeps what the user entered on the next render.
		if (!canCommit)
			updateControls = true;

		return canCommit;
	}

	/**
	 * Checks the form step by step in a labelled block. Each failure sets an error, sets the
	 * result to false and leaves the block. The order is: name, dates, range, overlap with other
	 * groups, non-working days, then working-day times.
	 */
	protected boolean canSaveEventGroup() throws DfException
	{
		// A fresh temporary group is built on each validation; setControls uses it to redraw the
		// form when it is still non-null on a later render.
		m_TempWFCalEvntGrp = this.getWorkflowCalendarPropertiesModel()
				.getNewWFCalEventGroupPropertiesInstance();

		boolean returnValue = true;

		// Cleared on every run so that a passed non-working-day check from an earlier attempt
		// cannot carry over.
		hasValidNonWD = false;

		EDITOR_CONTROL: {
			Text eventGroupNameControl = (Text) getControl(CALENDAR_EVENT_GROUP_NAME_CONTROL,
					Text.class);
			if (!isValidValue(eventGroupNameControl.getValue()))
			{
				returnValue = false;
				break EDITOR_CONTROL;
			}
			m_TempWFCalEvntGrp.setEventGroupName(eventGroupNameControl.getValue());

			DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
					DateInput.class);
			// The control's date string is parsed with the locale pattern for the control's own
			// format, giving an IDfTime for validity and order checks.
			IDfTime startDate = getDateTime(dateInputStartControl.toDateString(3),
					getLocaleSensitiveDateFormat(dateInputStartControl.getDateFormat()));

			DateInput dateInputEndControl = (DateInput) getControl(END_DATE_CONTROL,
					DateInput.class);
			IDfTime endDate = getDateTime(dateInputEndControl.toDateString(3),
					getLocaleSensitiveDateFormat(dateInputEndControl.getDateFormat()));

			if (!startDate.isValid() || startDate.isNullDate() || !endDate.isValid()
					|| endDate.isNullDate())
			{
				returnValue = false;
				break EDITOR_CONTROL;
			}

			m_TempWFCalEvntGrp.setStartDate(startDate);
			m_TempWFCalEvntGrp.setEndDate(endDate);

			// The end date must be strictly after the start date; equal dates are refused as well.
			if (endDate.compareTo(startDate) <= 0)
			{
				ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_VALID_CALENDAR_DATE",
						null);
				returnValue = false;
				break EDITOR_CONTROL;
			}

			// Beyond being later, the end must be at least seven days after the start;
			// isEventEndDateValid computes that bound.
			if (!isEventEndDateValid(startDate, endDate))
			{
				ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_VALID_CALENDAR_DATE_1",
						null);
				returnValue = false;
				break EDITOR_CONTROL;
			}

			List list = this.getWorkflowCalendarPropertiesModel().getEventGroupList();

			for (int i = 0; i < list.size(); i++)
			{
				WorkflowCalendarEventGroupProperties group = (WorkflowCalendarEventGroupProperties) list
						.get(i);

				// The group being edited was taken out of the model when the form was filled, so
				// every listed group is another group; one with the same name would be replaced on
				// commit and is refused as well.
				if (this.getEventGroupName().equals(group.getEventGroupName())
						|| group.isEventGroupOverlapping(startDate, endDate))
				{
					ErrorMessageService.getService()
							.setNonFatalError(
									this,
									"MSG_ERROR_OVER_LAP_CALENDAR_DATE",
									new Object[] { this.getEventGroupName(),
											group.getEventGroupName() }, null);
					returnValue = false;
					break EDITOR_CONTROL;
				}
			}

			IDfTime nonWDEvent = null;
			// An empty map skips this step and leaves hasValidNonWD false, so a group with no
			// non-working days must then have valid working days.
			if (m_nonWorkingDays.size() > 0)
			{
				Iterator iterTempNonWDs = m_nonWorkingDays.keySet().iterator();
				// Add all non working days date to temp non working group
				
				while (iterTempNonWDs.hasNext())
				{
					String key = (String) iterTempNonWDs.next();
					// Keys are parsed back with the format-code-3 locale pattern, the same pattern
					// they were written in, so each key turns back into its date.
					nonWDEvent = getDateTime(key, getLocaleSensitiveDateFormat(3));
					m_TempWFCalEvntGrp.addNonWorkingDayEvent(nonWDEvent, m_nonWorkingDays.get(key));
				}

				// Check for errors
				Iterator iterNonWDs = m_nonWorkingDays.keySet().iterator();
				
				while (iterNonWDs.hasNext())
				{
					String key = (String) iterNonWDs.next();
					nonWDEvent = getDateTime(key, getLocaleSensitiveDateFormat(3));
					// Unparsed keys are checked only after all have been added to the temporary
					// group, so a failed check still leaves every entry in m_TempWFCalEvntGrp.
					if(nonWDEvent.compareTo(startDate)==-1 || nonWDEvent.compareTo(endDate)==1)
					{					
						ErrorMessageService.getService().setNonFatalError(this,
														"MSG_ERROR_INVALID_NON_WD_CALENDAR_DATE",
														new Object[] { getDateAsLocalizedString(startDate), getDateAsLocalizedString(endDate) }, null);
						returnValue = false;	
						break EDITOR_CONTROL;
					}					
				}
				hasValidNonWD = true;
			}

			
			// isWDChecked also resets hasValidWD, so the flag becomes true only if the time checks
			// below pass on this run.
			if (this.isWDChecked())
			{
				boolean gotValue = true;
				// Start times are read first; end times are read only if the start times were
				// complete, so one error message covers either missing value.
				gotValue = setWorkingDaysValues(START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL,
						START_TIME_CONTROL_HRS, START_TIME_CONTROL_MINS);
				if (!gotValue)
					returnValue = false;
				else
				{
					gotValue = setWorkingDaysValues(END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL,
							END_TIME_CONTROL_HRS, END_TIME_CONTROL_MINS);
					if (!gotValue)
						returnValue = false;
				}
				if (!gotValue)
				{
					ErrorMessageService.getService().setNonFatalError(this,
							"MSG_ERROR_VALID_CALENDAR_TIME", null);
					return false;
				}
				// Compares the start and end times stored just above, per day or shared, and sets
				// its own day-specific error when it fails.
				if (!checkForValidWorkingDays())
					return false;

				hasValidWD = true;
			}
			// A group must carry at least one working day with valid times or at least one valid
			// non-working day.
			if (!hasValidWD && !hasValidNonWD)
			{
				ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_VALID_CALENDAR",
						null);
				returnValue = false;
				break EDITOR_CONTROL;
			}

			

		}

		return returnValue;
	}

	/**
	 * Validates the incoming value
	 */
	private boolean isValidValue(String value)
	{
		// Null and the empty string are both treated as missing input.
		if (value == null || value.length() <= 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns false when the end is earlier than seven days after the start. For example, a start
	 * on the 1st gives a bound of the 8th, so an end on the 7th fails and an end on the 8th
	 * passes.
	 */
	protected boolean isEventEndDateValid(IDfTime startDate, IDfTime endDate)
	{
		boolean isOk = true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate.getDate());

		int iDay = calendar.get(Calendar.DATE);

		// Calendar is lenient by default, so a day beyond the month's end rolls over: starting on
		// the 28th of a 31-day month gives 35, which becomes the 4th of the next month.
		calendar.set(Calendar.DATE, (iDay + 7));

		DfTime dfFutureDate = new DfTime(calendar.getTime());

		if (endDate.compareTo(dfFutureDate) < 0)
			isOk = false;

		return isOk;
	}

	/**
	 * Read from the text control on each call, so during commit it returns what the user typed
	 * rather than the name the group was loaded with.
	 */
	protected String getEventGroupName()
	{
		Text eventGroupNameControl = (Text) getControl(CALENDAR_EVENT_GROUP_NAME_CONTROL,
				Text.class);
		return eventGroupNameControl.getValue();
	}

	protected IDfTime getEventRecurranceEndDate()
	{
		DateInput dateInputEndControl = (DateInput) getControl(END_DATE_CONTROL, DateInput.class);
		return getDateTime(dateInputEndControl.toDateString(3),
				getLocaleSensitiveDateFormat(dateInputEndControl.getDateFormat()));
	}

	protected IDfTime getEventRecurranceStartDate()
	{
		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
				DateInput.class);
		return getDateTime(dateInputStartControl.toDateString(3),
				getLocaleSensitiveDateFormat(dateInputStartControl.getDateFormat()));
	}

	/**
	 * Every date and time parse in this component goes through here, using the client from
	 * DfcUtils with an explicit pattern.
	 */
	protected IDfTime getDateTime(String dtString, String format)
	{
		return DfcUtils.getClientX().getTime(dtString, format);
	}

	/**
	 * The AM/PM argument is ignored; times are handled on a 24-hour basis by the two-argument
	 * form.
	 */
	protected String getCorrectTime(String hrs, String mins, String AMPM)
	{
		return getCorrectTime(hrs, mins);
	}

	/**
	 * Joins hours and minutes and, if they parse, normalizes them to "H:MM:00". For example, "9"
	 * and "5" become "9:5", which parses to "9:05:00". An empty mins means hrs already holds
	 * "H:MM".
	 */
	protected String getCorrectTime(String hrs, String mins)
	{
		String retValue;
		if (mins.length() > 0)		
			retValue = hrs + ":" + mins;
		else
			retValue = hrs;

		IDfTime date = getDateTime(retValue, TIME_FORMATE);

		// If the text does not parse, for example while the placeholder is still selected, it is
		// returned unchanged, and the caller's later parse decides what happens.
		if (date.isValid())
		{
			int hours = date.getHour();
			String minutes = Integer.toString(date.getMinutes());
			if (minutes.length() <= 1)
				minutes = "0" + minutes;
			retValue = hours + ":" + minutes + ":00";
		}
		return retValue;
	}

	/**
	 * Joins the start date string and the day's chosen start time into one string, then parses it
	 * with the date pattern plus " hh:mi:ss".
	 */
	protected IDfTime getEventStartDate(String day)
	{
		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
				DateInput.class);

		ListBox hrs = (ListBox) getControl(day + START_TIME_CONTROL_HRS, ListBox.class);
		ListBox mins = (ListBox) getControl(day + START_TIME_CONTROL_MINS, ListBox.class);

		return getDateTime(dateInputStartControl.toDateString(3) + " "
				+ getCorrectTime(hrs.getValue(), mins.getValue()),
				getLocaleSensitiveDateFormat(dateInputStartControl.getDateFormat()) + " hh:mi:ss");
	}

	/**
	 * Used for the shared time: time already holds "H:MM", so getCorrectTime receives an empty
	 * minutes argument and only normalizes it.
	 */
	protected IDfTime getEventStartDate(String time, String AMPM)
	{
		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
				DateInput.class);
		return getDateTime(dateInputStartControl.toDateString(3) + " " + getCorrectTime(time, ""),
				getLocaleSensitiveDateFormat(dateInputStartControl.getDateFormat()) + " hh:mi:ss");
	}

	/**
	 * This method also takes its date from START_DATE_CONTROL. Start and end times therefore fall
	 * on the same date, and comparing them compares only the time of day.
	 */
	protected IDfTime getEventEndtDate(String day)
	{

		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
				DateInput.class);

		ListBox hrs = (ListBox) getControl(day + END_TIME_CONTROL_HRS, ListBox.class);
		ListBox mins = (ListBox) getControl(day + END_TIME_CONTROL_MINS, ListBox.class);

		return getDateTime(dateInputStartControl.toDateString(3) + " "
				+ getCorrectTime(hrs.getValue(), mins.getValue()),
				getLocaleSensitiveDateFormat(dateInputStartControl.getDateFormat()) + " hh:mi:ss");
	}

	protected IDfTime getEventEndtDate(String time, String AMPM)
	{
		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
				DateInput.class);
		return getDateTime(dateInputStartControl.toDateString(3) + " " + getCorrectTime(time, ""),
						   getLocaleSensitiveDateFormat(dateInputStartControl.getDateFormat()) + " hh:mi:ss");
	}

	/**
	 * The order matters: setWorkingDays puts the rebuilt group into the model under the form's
	 * name, and setNonWorkingDays then looks that group up by the same name.
	 */
	protected void setGroupEvent() throws DfException
	{
		setWorkingDays();
		setNonWorkingDays();
	}

	/**
	 * Replaces the non-working days of the group that is already in the model with the entries of
	 * m_nonWorkingDays, each key parsed back into a date.
	 */
	protected void setNonWorkingDays()
	{
		WorkflowCalendarEventGroupProperties eventGroup = this
				.getWorkflowCalendarPropertiesModel().getEventGroupProperties(
						this.getEventGroupName());

		// The reset happens before the flag check, so a commit without valid non-working days
		// leaves the group with none.
		eventGroup.resetNonWrokingDays();

		IDfTime nonWDEvent = null;

		if (!hasValidNonWD)
			return;

		Iterator iter = m_nonWorkingDays.keySet().iterator();

		while (iter.hasNext())
		{
			String key = (String) iter.next();
			nonWDEvent = getDateTime(key, getLocaleSensitiveDateFormat(3));
			eventGroup.addNonWorkingDayEvent(nonWDEvent, m_nonWorkingDays.get(key));

		}

	}

	/**
	 * Builds a new group from the name and date range, adds one event per checked weekday, and
	 * replaces any group with the same name in the model.
	 */
	protected void setWorkingDays() throws DfException
	{
		String[] wfcaDays = WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial();
		WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();

		WorkflowCalendarEventGroupProperties groupEvent = propModel
				.getNewWFCalEventGroupPropertiesInstance();

		groupEvent.setEventGroupName(this.getEventGroupName());
		groupEvent.setStartDate(this.getEventRecurranceStartDate());
		groupEvent.setEndDate(this.getEventRecurranceEndDate());

		// Working-day events are added only if validation passed; otherwise the group keeps just
		// its name and dates.
		if (hasValidWD)
		{
			boolean isSameStartTime = isSameStartTimeChecked();
			boolean isSameEndTime = isSameEndTimeChecked();

			// Each branch picks, for the start and for the end, either the shared time stored
			// during validation or the per-day time from that day's lists.
			if (isSameStartTime && isSameEndTime)
			{
				for (int i = 0; i < wfcaDays.length; i++)
				{
					if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
							Checkbox.class)).getValue())
					{
						String day = wfcaDays[i];
						WorkflowCalendarEventProperties sub = propModel
								.getNewWFCalEventPropertiesInstance();
						sub.setEventDay(WorkflowCalendarPropertiesModel.getDayInt(day));
						sub.setStartTime(getStartTime());
						sub.setEndTime(getEndTime());
						groupEvent.addWorkingDayEvent(sub);
					}
				}
			}
			else if (isSameStartTime && !isSameEndTime)
			{
				for (int i = 0; i < wfcaDays.length; i++)
				{
					if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
							Checkbox.class)).getValue())
					{
						String day = wfcaDays[i];
						WorkflowCalendarEventProperties sub = propModel
								.getNewWFCalEventPropertiesInstance();
						sub.setEventDay(WorkflowCalendarPropertiesModel.getDayInt(day));
						sub.setStartTime(getStartTime());
						sub.setEndTime(getEventEndtDate(day));
						groupEvent.addWorkingDayEvent(sub);
					}
				}
			}
			else if (!isSameStartTime && isSameEndTime)
			{
				for (int i = 0; i < wfcaDays.length; i++)
				{
					if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
							Checkbox.class)).getValue())
					{
						String day = wfcaDays[i];
						WorkflowCalendarEventProperties sub = propModel
								.getNewWFCalEventPropertiesInstance();
						sub.setEventDay(WorkflowCalendarPropertiesModel.getDayInt(day));
						sub.setStartTime(getEventStartDate(day));
						sub.setEndTime(getEndTime());
						groupEvent.addWorkingDayEvent(sub);
					}

				}
			}
			else
			{
				for (int i = 0; i < wfcaDays.length; i++)
				{
					if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
							Checkbox.class)).getValue())
					{
						String day = wfcaDays[i];
						WorkflowCalendarEventProperties sub = propModel
								.getNewWFCalEventPropertiesInstance();
						sub.setEventDay(WorkflowCalendarPropertiesModel.getDayInt(day));
						sub.setStartTime(getEventStartDate(day));
						sub.setEndTime(getEventEndtDate(day));
						groupEvent.addWorkingDayEvent(sub);
					}
				}
			}
		}

		// Removing by name before adding means a group renamed in the form is stored under its new
		// name.
		propModel.removeEventGroup(this.getEventGroupName());
		propModel.addEventGroup(groupEvent);

		// Clearing the temporary group stops setControls from later redrawing it over the
		// committed state.
		m_TempWFCalEvntGrp = null;

	}

	/**
	 * For each checked day, makes sure the start is strictly before the end, using the same
	 * sources for each time as setWorkingDays. It stops at the first failing day and names it, or
	 * "all", in the error.
	 */
	public boolean checkForValidWorkingDays()
	{
		String[] wfcaDays = WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial();

		if (this.isSameStartTimeChecked() && this.isSameEndTimeChecked())
		{
			// With both shared times in use, a single comparison covers every checked day.
			if (this.getStartTime().compareTo(this.getEndTime()) == 0)
			{
				// This text becomes the argument of the error message in place of a day name.
				this.setErrormsgWD("all");
				showStartTimeEqualToEndTimeError();
				return false;
			}
			else if (this.getStartTime().compareTo(this.getEndTime()) > 0)
			{
				this.setErrormsgWD("all");
				showStartTimeGreaterThanEndTimeError();
				return false;
			}

		}
		else if (this.isSameStartTimeChecked() && !this.isSameEndTimeChecked())
		{

			for (int i = 0; i < wfcaDays.length; i++)
			{
				if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
						Checkbox.class)).getValue())
				{
					String day = wfcaDays[i];
					IDfTime startTime = getStartTime();
					IDfTime endTime = getEventEndtDate(day);

					if (startTime.compareTo(endTime) == 0)
					{
						this.setErrormsgWD(getDayNameFromInitial(day));
						showStartTimeEqualToEndTimeError();
						return false;
					}
					else if (startTime.compareTo(endTime) > 0)
					{
						this.setErrormsgWD(getDayNameFromInitial(day));
						showStartTimeGreaterThanEndTimeError();
						return false;
					}
				}
			}
		}
		else if (!this.isSameStartTimeChecked() && this.isSameEndTimeChecked())
		{

			for (int i = 0; i < wfcaDays.length; i++)
			{
				if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
						Checkbox.class)).getValue())
				{
					String day = wfcaDays[i];
					IDfTime startTime = getEventStartDate(day);
					IDfTime endTime = getEndTime();

					if (startTime.compareTo(endTime) == 0)
					{
						this.setErrormsgWD(getDayNameFromInitial(day));
						showStartTimeEqualToEndTimeError();
						return false;
					}
					else if (startTime.compareTo(endTime) > 0)
					{
						this.setErrormsgWD(getDayNameFromInitial(day));
						showStartTimeGreaterThanEndTimeError();
						return false;
					}
				}
			}

		}
		else if (!this.isSameStartTimeChecked() && !this.isSameEndTimeChecked())
		{

			for (int i = 0; i < wfcaDays.length; i++)
			{
				if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
						Checkbox.class)).getValue())
				{
					String day = wfcaDays[i];
					IDfTime startTime = getEventStartDate(day);
					IDfTime endTime = getEventEndtDate(day);

					if (startTime.compareTo(endTime) == 0)
					{
						this.setErrormsgWD(getDayNameFromInitial(day));
						showStartTimeEqualToEndTimeError();
						return false;
					}
					else if (startTime.compareTo(endTime) > 0)
					{
						this.setErrormsgWD(getDayNameFromInitial(day));
						showStartTimeGreaterThanEndTimeError();
						return false;
					}
				}
			}

		}
		return true;
	}

	/**
	 * The message argument comes from m_errormsgWD, so setErrormsgWD must be called first.
	 */
	private void showStartTimeEqualToEndTimeError()
	{
		ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_WD_SAME_START_END_TIME",
				new Object[] { this.getErrormsgWD() }, null);
	}

	private void showStartTimeGreaterThanEndTimeError()
	{
		ErrorMessageService.getService().setNonFatalError(this,
				"MSG_ERROR_WD_START_TIME_LATER_THAN_END_TIME", new Object[] { this.getErrormsgWD() },
				null);

	}

	
	/**
	 * True only if the checkbox is ticked and m_startTime already holds a valid time, which
	 * setWorkingDaysValues stores during validation.
	 */
	protected boolean isSameStartTimeChecked()
	{
		boolean isSame = false;
		if (((Checkbox) getControl(START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL,
				Checkbox.class)).getValue())
		{
			if (this.getStartTime().isValid())
				isSame = true;
		}
		return isSame;
	}

	
	/**
	 * Works like isSameStartTimeChecked, but for the end checkbox and m_endTime.
	 */
	protected boolean isSameEndTimeChecked()
	{
		boolean isSame = false;
		if (((Checkbox) getControl(END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL, Checkbox.class))
				.getValue())
		{
			if (this.getEndTime().isValid())
				isSame = true;
		}
		return isSame;
	}

	/**
	 * Resets the form to a blank new group. The name is cleared, the range starts at the model's
	 * next group start and lasts one year, no days are checked, every time list shows the
	 * placeholder, and the non-working days are emptied.
	 */
	protected void initCompControls()
	{
		WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();

		Label calendarNameControl = (Label) getControl(CALENDAR_NAME_CONTROL, Label.class);
		calendarNameControl.setLabel(propModel.getCalendarName());

		Text eventGroupNameControl = (Text) getControl(CALENDAR_EVENT_GROUP_NAME_CONTROL,
				Text.class);
		eventGroupNameControl.setValue("");

		Calendar cal = Calendar.getInstance();

		cal.setTime(propModel.getNextEventGroupStartTime().getDate());

		DateInput singledateInputControl = (DateInput) getControl(NONWD_SINGLE_DATE_INPUT_CONTROL,
				DateInput.class);
		singledateInputControl.clear();
		singledateInputControl.setValue(cal.getTime());

		DateInput dateInputStartControl = (DateInput) getControl(START_DATE_CONTROL,
				DateInput.class);
		dateInputStartControl.setValue(cal.getTime());

		// The end date is set one year after the start, keeping the month and day; Calendar
		// leniency adjusts a February 29 start in a non-leap target year.
		cal.set(cal.get(Calendar.YEAR) + 1, cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

		DateInput dateInputEndControl = (DateInput) getControl(END_DATE_CONTROL, DateInput.class);
		dateInputEndControl.setValue(cal.getTime());

		setTimeDropDownList(START_TIME_CONTROL_HRS, START_TIME_CONTROL_MINS);
		setTimeDropDownList(END_TIME_CONTROL_HRS, END_TIME_CONTROL_MINS);

		setWDCheckBox();

		Text nonWDNameControl = (Text) getControl(NON_WD_NAME_CONTROL, Text.class);
		nonWDNameControl.setValue("");

		// Clearing the map and redrawing the grid also drops entries left from a group shown
		// earlier.
		m_nonWorkingDays.clear();
		updateNonWorkingDaysDataGrid();

	}

	protected void setTimeDropDownList(String time, String timeZone, String day, String hrs, String mins, String AMPM)
	{
		setTimeDropDownList(time, day, hrs, mins);
	}

	/**
	 * Parses a time such as "9:30" and selects the matching hour and minute text, here "9" and
	 * "30". The option values use this same plain integer text.
	 */
	protected void setTimeDropDownList(String time, String day, String hrs, String min)
	{
		IDfTime date = getDateTime(time, TIME_FORMATE);
		ListBox hPL = (ListBox) getControl(day + hrs, ListBox.class);
		hPL.setValue(Integer.toString(date.getHour()));

		ListBox mPL = (ListBox) getControl(day + min, ListBox.class);
		mPL.setValue(Integer.toString(date.getMinutes()));
	}

	// Set working days check boxes to default State
	protected void setWDCheckBox()
	{
		String[] days = WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial();

		for (int i = 0; i < days.length; i++)
		{
			Checkbox checkbox = (Checkbox) getControl(days[i] + WORKING_DAYS_CHECKBOX_CONTROL,
					Checkbox.class);
			checkbox.setValue(false);
		}
	}

	protected void setTimeDropDownList(String hrs, String mins, String ampm)
	{
		setTimeDropDownList(hrs, mins);
	}

	/**
	 * Rebuilds the hour and minute lists for every weekday; each list ends up holding its
	 * placeholder.
	 */
	protected void setTimeDropDownList(String hrs, String mins)
	{
		String[] days = WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial();
		for (int i = 0; i < days.length; i++)
		{
			this.setEventHours(days[i] + hrs);
			this.setEventMinutes(days[i] + mins);
		}
	}

	/**
	 * Fills a list with 25 options, the placeholder and then "0" to "23", and selects the
	 * placeholder.
	 */
	protected void setEventHours(String controlName)
	{
		ListBox timeControl = (ListBox) this.getControl(controlName, ListBox.class);

		List dropDownList = new ArrayList();

		// The list is made mutable and cleared so that repeated calls replace the options rather
		// than add to them.
		timeControl.setMutable(true);
		timeControl.clearOptions();

		// Set default '----'
		Option option = new Option();
		option.setLabel(this.m_EventHours);
		option.setValue(this.m_EventHours);
		dropDownList.add(option);

		for (int i = 0; i <= 23; i++)
		{
			option = new Option();

			String hrString = Integer.toString(i);

			option.setLabel(hrString);
			option.setValue(hrString);

			dropDownList.add(option);

		}
		timeControl.setOptions(dropDownList);
		timeControl.setValue(this.m_EventHours);
	}

	/**
	 * Minutes are offered in steps of five: the placeholder, then "0", "5" up to "55", which makes
	 * 13 options.
	 */
	protected void setEventMinutes(String controlName)
	{
		ListBox timeControl = (ListBox) this.getControl(controlName, ListBox.class);

		List dropDownList = new ArrayList();

		timeControl.setMutable(true);
		timeControl.clearOptions();

		Option option = new Option();
		option.setLabel(this.m_EventMin);
		option.setValue(this.m_EventMin);
		dropDownList.add(option);

		for (int i = 0; i < 60; i += 5)
		{
			option = new Option();

			String minutes = Integer.toString(i);

			option.setLabel(minutes);
			option.setValue(minutes);

			dropDownList.add(option);

		}
		timeControl.setOptions(dropDownList);

		timeControl.setValue(this.m_EventMin);
	}

	/**
	 * If the shared checkbox is ticked, reads the shared time from the hidden fields and stores it
	 * in m_startTime or m_endTime. Otherwise it only checks that every checked day has both its
	 * hour and minute chosen.
	 */
	protected boolean setWorkingDaysValues(String allCheckedDaysCheckboxControl, String hours,
			String mins)
			throws DfException
	{
		boolean isValidValue = true;

		if (((Checkbox) getControl(allCheckedDaysCheckboxControl, Checkbox.class)).getValue())
		{

			// The checkbox name passed in chooses which hidden fields are read and which field is
			// set.
			if (allCheckedDaysCheckboxControl.equals(START_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL))
			{
				IDfTime startTime = getTimeforSameDayChecked(HIDDEN_START_TIME_CONTROL_HRS,
						HIDDEN_START_TIME_CONTROL_MINS, HIDDEN_START_TIME_CONTROL_AMPM);
				
				if (startTime != null && startTime.isValid())
					this.setStartTime(startTime);
				else
					isValidValue = false;
			}
			else if (allCheckedDaysCheckboxControl.equals(END_SAME_TIME_ALL_CHECKED_DAYS_CHECKBOX_CONTROL))
			{
				IDfTime endTime = getTimeforSameDayChecked(HIDDEN_END_TIME_CONTROL_HRS,
						HIDDEN_END_TIME_CONTROL_MINS, HIDDEN_END_TIME_CONTROL_AMPM);
				
				if (endTime != null && endTime.isValid())
					this.setEndTime(endTime);
				else
					isValidValue = false;
			}
		}
		else
		{
			String[] workingDays = WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial();
			
			for (int i = 0; i < workingDays.length; i++)
			{
				if (((Checkbox) getControl(workingDays[i] + WORKING_DAYS_CHECKBOX_CONTROL,
						Checkbox.class)).getValue())
				{
					String strHrs = ((ListBox) getControl(workingDays[i] + hours, ListBox.class))
							.getValue();
					String strMins = ((ListBox) getControl(workingDays[i] + mins, ListBox.class))
							.getValue();
					
					// Both the hour and the minute must be chosen; the first checked day with a
					// placeholder in either one fails the check.
					if (strHrs.equals(m_EventHours) || strMins.equals(this.m_EventMin))
						return false;
				}
			}
		}
		return isValidValue;
	}

	/**
	 * Returns null unless both hidden values are present and neither is the placeholder.
	 * Otherwise, for example, "9" and "30" are parsed as 9:30:00 on the start date.
	 */
	protected IDfTime getTimeforSameDayChecked(String timeHrsControl, String timeMinsControl,
			String ampm)
					throws DfException
	{
		IDfTime time = null;
		Hidden hourDropDownList = (Hidden) this.getControl(timeHrsControl, Hidden.class);
		Hidden minsDropDownList = (Hidden) this.getControl(timeMinsControl, Hidden.class);

		String hours = hourDropDownList.getValue();
		String minutes = minsDropDownList.getValue();
		if (isValidValue(hours) && !(hours.equals(m_EventHours)) && isValidValue(minutes)
				&& !(minutes.equals(this.m_EventMin)))
		{
			// The AM/PM value is read and passed on, but getEventStartDate does not use it.
			Hidden ampmDropDownList = (Hidden) this.getControl(ampm, Hidden.class);
			String amPM = ampmDropDownList.getValue();
			time = getEventStartDate(hours + ":" + minutes, amPM);
		}
		return time;
	}

	/**
	 * Adds the date in the single-date input, with the typed name, to the map. Dates that are
	 * invalid or outside the current start and end dates are refused, and updateControls keeps the
	 * user's input on the next render.
	 */
	public void onClickSingleAdd(Control ctrl, ArgumentList args)
	{
		updateControls = true;
		DateInput singleHDDateInputControl = (DateInput) getControl(NONWD_SINGLE_DATE_INPUT_CONTROL,
				DateInput.class);
		IDfTime dateInfoSingle = getDateTime(singleHDDateInputControl.toDateString(3),getLocaleSensitiveDateFormat(3));
		
		if (!dateInfoSingle.isValid() || dateInfoSingle.isNullDate())
		{	
			ErrorMessageService.getService().setNonFatalError(this, "MSG_INVALID_DATE", null);			
			return;
		}
		// The key is the control's own date string, the same form the map uses everywhere, so
		// adding an existing date overwrites its name.
		String key = singleHDDateInputControl.toDateString(3);
			
		DateInput nonWDdateInputStartControl = (DateInput) getControl(START_DATE_CONTROL, DateInput.class);
		IDfTime startDate = getDateTime(nonWDdateInputStartControl.toDateString(3),getLocaleSensitiveDateFormat(3));
		
		DateInput nonWDdateInputEndControl = (DateInput) getControl(END_DATE_CONTROL, DateInput.class);
		IDfTime endDate = getDateTime(nonWDdateInputEndControl.toDateString(3),getLocaleSensitiveDateFormat(3));
		
		// As in validation, dates equal to the start or end are allowed; only dates strictly
		// outside the range get the matching error.
		if (dateInfoSingle.compareTo(startDate) == -1)
		{    
			 ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_INVALID_NON_WD_CALENDAR_DATE_1",
					 									new Object[] { getDateAsLocalizedString(startDate) }, null);
			 return;
		}
		else if (dateInfoSingle.compareTo(endDate) == 1)
		{			
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_INVALID_NON_WD_CALENDAR_DATE_2",
					 										new Object[] { getDateAsLocalizedString(endDate) }, null);
			return;			
		}    

		
		

		Text nonWDNameControl = (Text) getControl(NON_WD_NAME_CONTROL, Text.class);		
		m_nonWorkingDays.put(key, nonWDNameControl.getValue());
		updateNonWorkingDaysDataGrid();

	}

	/**
	 * Moves the selected row back into the single-date input and the name field, then removes it
	 * from the map, so adding it again stores the edited values.
	 */
	public void onClickEditNonWorkingDays(Control ctrl, ArgumentList args)
	{
		updateControls = true;
		Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

		Iterator iter = datagrid.getContainedControls();

		String key;

		int index = 0;

		while (iter.hasNext())
		{
			iter.next();
			// Rows are reached by index in iteration order; only the first selected radio is acted
			// on before the loop breaks.
			Radio valueControl = (Radio) getControl(NON_WORKING_DAYS_RADIO_CONTROL, index,
					Radio.class);
			if (valueControl.getValue())
			{
				Hidden hDataControl = (Hidden) getControl(COL_NAME_1, index, Hidden.class);
				key = hDataControl.getValue();
				// A key missing from the map leaves the inputs unchanged, but the grid is still
				// redrawn from the map.
				if (m_nonWorkingDays.containsKey(key))
				{
					IDfTime dateInfoSingle = getDateTime(key,getLocaleSensitiveDateFormat(3));
					DateInput singleHDDateInputControl = (DateInput) getControl(
							NONWD_SINGLE_DATE_INPUT_CONTROL, DateInput.class);
					singleHDDateInputControl.setValue(dateInfoSingle.getDate());

					Text nonWDNameControl = (Text) getControl(NON_WD_NAME_CONTROL, Text.class);

					nonWDNameControl.setValue(m_nonWorkingDays.get(key));

					m_nonWorkingDays.remove(key);
				}

				updateNonWorkingDaysDataGrid();
				break;
			}
			index++;
		}

	}
	
	/**
	 * Returns the locale's date pattern with a four-digit year for the given format code, under
	 * the current LocaleService locale.
	 */
	private String getLocaleSensitiveDateFormat(int format) {

		return DateUtil.getDateFormatPattern4DigitYear(format,
				LocaleService.getLocale());
	}
	
	/**
	 * Writes a date in the same format-code-3 pattern that keys are parsed with, so these strings
	 * round-trip as map keys.
	 */
	private String getDateAsLocalizedString(IDfTime dateTime) {
		 
		return dateTime.asString(getLocaleSensitiveDateFormat(3));
	}

	/**
	 * Removes the first selected row's date from the map and redraws the grid; with no row
	 * selected, nothing changes.
	 */
	public void onClickRemoveNonWorkingDays(Control ctrl, ArgumentList args)
	{
		updateControls = true;		
		Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
		Iterator iter = datagrid.getContainedControls();

		int index = 0;
		while (iter.hasNext())
		{
			iter.next();
			Radio valueControl = (Radio) getControl(NON_WORKING_DAYS_RADIO_CONTROL, index, Radio.class);
			if (valueControl.getValue())
			{
				Hidden hDataControl = (Hidden) getControl(COL_NAME_1, index, Hidden.class);
				String key = hDataControl.getValue();
				m_nonWorkingDays.remove(key);
				updateNonWorkingDaysDataGrid();
				break;
			}
			index++;
		}
	}

	/**
	 * Builds a two-column result set from the map: the raw key, which the edit and remove handlers
	 * read back, and a display text. The grid's old results are replaced with it.
	 */
	public void updateNonWorkingDaysDataGrid()
	{
		Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

		String[] colNames = new String[] { COL_NAME_1, COL_NAME_2 };
		TableResultSet trs = new TableResultSet(colNames);
		String[] data;

		Iterator iter = m_nonWorkingDays.keySet().iterator();
		while (iter.hasNext())
		{
			data = new String[2];
			String key = (String) iter.next();
			data[0] = key;
			
			String value = (String) m_nonWorkingDays.get(key);
			if (isValidValue(value))
			{
				// MSG_NON_WD_DISP receives the date as argument 0 and the name as argument 1; rows
				// with no name show only the date.
				data[1] = MessageFormat.format(this.getString("MSG_NON_WD_DISP"), key, value);
			}
			else
				data[1] = key;
			trs.add(data);
		}

		datagrid.getDataProvider().clearResults();
		datagrid.getDataProvider().setDfSession(this.getDfSession());
		datagrid.getDataProvider().setResultSet(trs, null);

	}

	/**
	 * Chooses which group fills the form. Whenever an existing group is loaded, it is also taken
	 * out of the model, so the overlap and name checks in canSaveEventGroup see only the other
	 * groups.
	 */
	protected void setControls()
	{
		WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();
		WorkflowCalendarEventGroupProperties eventGroup = propModel
				.getEventGroupProperties(getObjectName());

		// The priority order is: a leftover temporary group from an earlier validation, then the
		// group named by the init arg, then a new-add form, then the first listed group.
		if (m_TempWFCalEvntGrp != null)
		{
			updateCompControls(m_TempWFCalEvntGrp);
			m_TempWFCalEvntGrp = null;
		}
		else if (eventGroup != null)
		{
			updateCompControls(eventGroup);
			propModel.removeEventGroup(eventGroup.getEventGroupName());
		}
		else
		{
			// This object name requests a blank form for a new group instead of loading an
			// existing one.
			if ("dmc_calendar_event_add".equals(getObjectName()))
			{
				initCompControls();
			}
			else
			{
				eventGroup = this.getEventGroup();
				if (eventGroup != null)
				{
					updateCompControls(eventGroup);
					propModel.removeEventGroup(eventGroup.getEventGroupName());
	
				}
				else
					initCompControls();
			}
		}

	}

	/**
	 * Returns the first group in the model's list, or null when the list is null or empty.
	 */
	protected WorkflowCalendarEventGroupProperties getEventGroup()
	{
		WorkflowCalendarEventGroupProperties eventGroup = null;
		List list = this.getWorkflowCalendarPropertiesModel().getEventGroupList();
		if (list != null && list.size() > 0)
		{
			eventGroup = ((WorkflowCalendarEventGroupProperties) list.get(0));
		}
		return eventGroup;
	}

	/**
	 * Rebuilding the controls here would overwrite user input, so it is skipped once after any
	 * handler or refused commit that set updateControls; the flag is then cleared for the next
	 * render.
	 */
	public void onRender()
	{
		if (!updateControls)
			setControls();
		 
		updateControls = false;
		
		super.onRender();
	}

	/**
	 * Besides reporting whether any weekday checkbox is ticked, this clears hasValidWD;
	 * canSaveEventGroup sets it again only after all time checks pass.
	 */
	protected boolean isWDChecked()
	{
		boolean gotChecked = false;
		hasValidWD = false;
		String[] wfcaDays = WorkflowCalendarPropertiesModel.getWFCalendarDaysInitial();
		for (int i = 0; i < wfcaDays.length; i++)
		{
			if (((Checkbox) getControl(wfcaDays[i] + WORKING_DAYS_CHECKBOX_CONTROL, Checkbox.class))
					.getValue())
			{
				gotChecked = true;
				break;
			}
		}
		return gotChecked;
	}



	protected WorkflowCalendarPropertiesModel getWorkflowCalendarPropertiesModel()
	{
		return ((IWorkflowCalendarContainer) this.getTopForm()).getWorkflowCalendarPropertiesModel();
	}

	private String getDayNameFromInitial(String initial)
	{
		return ((IWorkflowCalendarContainer) this.getTopForm()).getDayNameFromInitial(initial);
	}

	/**
	 * Reloads the field from the init args on every call, so the value passed to setObjectId lasts
	 * only until the next get.
	 */
	public String getObjectId()
	{
		this.setObjectId((String) getInitArgs().get("objectId"));
		return m_objectId;
	}

	public void setObjectId(String m_objectId)
	{
		this.m_objectId = m_objectId;
	}

	/**
	 * Like getObjectId: each call replaces the field with the "objectname" init arg, which
	 * setControls uses to choose the group to load.
	 */
	public String getObjectName()
	{
		this.setObjectName((String) getInitArgs().get("objectname"));
		return m_objectName;
	}

	public void setObjectName(String m_objectName)
	{
		this.m_objectName = m_objectName;
	}

	public IDfTime getEndTime()
	{
		return m_endTime;
	}

	public void setEndTime(IDfTime m_endTime)
	{
		this.m_endTime = m_endTime;
	}

	public IDfTime getStartTime()
	{
		return m_startTime;
	}

	public void setStartTime(IDfTime m_startTime)
	{
		this.m_startTime = m_startTime;
	}

	public String getErrormsgWD()
	{
		return m_errormsgWD;
	}

	public void setErrormsgWD(String m_errormsgWD)
	{
		this.m_errormsgWD = m_errormsgWD;
	}
	
	protected void setEventTimeZone(String controlName)
	{
		// Integer.toBinaryString gives "0" and "1" here; lists whose name contains "START" get
		// "0", and all others get "1".
		ListBox timeControl = (ListBox) this.getControl(controlName, ListBox.class);
		
		if (controlName.contains("START"))
			timeControl.setValue(Integer.toBinaryString(0));
		else
			timeControl.setValue(Integer.toBinaryString(1));
	}
}
