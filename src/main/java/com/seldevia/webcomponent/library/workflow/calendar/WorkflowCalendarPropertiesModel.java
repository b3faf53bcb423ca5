/*
 * Holds an editable, serializable copy of a workflow calendar: its name, description, id and a
 * list of event groups, each with working-day and non-working-day events. It moves that copy to
 * and from the repository through an IWorkflowCalendarMgmt module, which getCalendarService
 * fetches anew on each call. copyCalendar loads groups from a stored calendar into this model.
 * saveWorkflowCalendar picks creatCalendar for a new model whose name is free, or updateCalendar
 * for an existing one with a valid id. Static helpers map day initials, padded day names and
 * java.util.Calendar day-of-week numbers (Sunday 1 to Saturday 7) to one another, and format times
 * for display.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflowcalendar.IWorkflowCalendar;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarEvent;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarEventGroup;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class WorkflowCalendarPropertiesModel implements Serializable
{

	private String						m_CalendarName		= null;
	/**
	 * Day initials from Monday at index 0 to Sunday at index 6; the index order must stay parallel
	 * with m_wfCalendarDays because every lookup below pairs the two arrays by position.
	 */
	private static String[]				m_wfCalendarDaysInitial	= new String[] {
			"M", "T", "W", "TH", "F", "S", "SU"			};
	/**
	 * Names are padded with spaces to ten characters each ("Wednesday " is the longest), so
	 * callers get fixed-width text.
	 */
	private static String[]				m_wfCalendarDays	= new String[] {
			"Monday    ", "Tuesday   ", "Wednesday ", "Thursday  ",
			"Friday    ", "Saturday  ", "Sunday    "		};
	private String						m_CalendarDesc		= null;
	private boolean						m_isNew				= false;
	private String						m_CalendarId		= "0000000000000000";
	private String						m_BaseCalendarName	= "0000000000000000";
	/**
	 * The live list that the UI edits and that creatCalendar and updateCalendar write out in list
	 * order; getEventGroupList hands out this same instance.
	 */
	private List<WorkflowCalendarEventGroupProperties>	m_EventGroupList	= new ArrayList<WorkflowCalendarEventGroupProperties>();
	public static final String			PARAM_OBJECT_NAME	= "objectname";
	public static final String			PARAM_OBJECT_ID		= "objectId";
	public static final String			CALENDAR_TYPE		= "dmc_calendar";
	public static final String			CAL_FOLDER			= "/System/Workflow/Calendar";
	public static final String			CALENDAR_EVENT_TYPE	= "dmc_calendar_event";

	public WorkflowCalendarPropertiesModel(String newCalendarId, boolean isNew)
	{
		setCalendarId(newCalendarId);
		setNew(isNew);
	}

	/**
	 * Fills this model, not a fresh one, from the calendar with id newCalendarId and returns this.
	 * Groups are appended to whatever the list already holds, so call resetEventGroupList first to
	 * avoid doubled groups. If the service is null, the model comes back unchanged.
	 */
	public WorkflowCalendarPropertiesModel copyCalendar(
			IDfSessionManager sessMgr, String docbaseName, String newCalendarId)
			throws DfException
	{
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);
		WorkflowCalendarPropertiesModel newModel = this;
		if (calendarService != null)
		{
			IWorkflowCalendar workflowCalendar = calendarService
					.getWorkflowCalendar(new DfId(newCalendarId));

			List eventGroupList = workflowCalendar.getEventGroups();

			// A new model keeps its own name and description and only takes the other calendar's
			// groups as a template; an existing model also takes the stored name and description.
			if (!newModel.isNew())
			{

				newModel.setCalendarName(workflowCalendar.getName());
				newModel.setCalendarDesc(workflowCalendar.getDescription());

			}

			// Create Event group and able to set start,end, working,
			// non-working '
			// event for the group
			for (int egIndex = 0; egIndex < eventGroupList.size(); egIndex++)
			{
				IWorkflowCalendarEventGroup eventGroupDef = (IWorkflowCalendarEventGroup) eventGroupList
						.get(egIndex);

				WorkflowCalendarEventGroupProperties eventGroupProp = newModel
						.getNewWFCalEventGroupPropertiesInstance();

				eventGroupProp.setEventGroupName(eventGroupDef.getName());
				eventGroupProp.setStartDate(eventGroupDef.getStartDate());
				eventGroupProp.setEndDate(eventGroupDef.getEndDate());

				// Each stored working day becomes one event property carrying its day-of-week
				// number and its start and end times.
				List eventDefList = eventGroupDef.getWorkingDays();

				for (int edIndex = 0; edIndex < eventDefList.size(); edIndex++)
				{
					IWorkflowCalendarEvent eventDef = (IWorkflowCalendarEvent) eventDefList
							.get(edIndex);
					WorkflowCalendarEventProperties eventProp = newModel
							.getNewWFCalEventPropertiesInstance();
					eventProp.setEventDay(eventDef.getDayOfWeek());
					eventProp.setStartTime(eventDef.getStartDate());
					eventProp.setEndTime(eventDef.getEndDate());
					eventGroupProp.addWorkingDayEvent(eventProp);
				}

				// Non-working days are kept by their start date together with their label; their
				// end dates are not copied.
				List nonwEventDefList = eventGroupDef.getNonWorkingDays();

				for (int nedIndex = 0; nedIndex < nonwEventDefList.size(); nedIndex++)
				{
					IWorkflowCalendarEvent nonwEventDef = (IWorkflowCalendarEvent) nonwEventDefList
							.get(nedIndex);
					eventGroupProp.addNonWorkingDayEvent(nonwEventDef
							.getStartDate(), nonwEventDef.getLabel());
				}

				newModel.addEventGroup(eventGroupProp);
			}
		}
		return newModel;

	}

	/**
	 * If the model is new but has no name, or is not new and has no valid object id, neither
	 * branch runs and nothing is saved. A duplicate name throws before anything is created.
	 */
	public void saveWorkflowCalendar(IDfSessionManager sessMgr,
			String docbaseName) throws DfException
	{
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);
		if (isNew()			&& getCalendarName() != null
				&& getCalendarName().length() > 0)
		{
			if (calendarService.getWorkflowCalendar(getCalendarName()) != null)
			{
				throw new DfException("Calendar Name '"
						+ getCalendarName()
						+ "' already exist in repository. Try with different name");
			}

			creatCalendar(sessMgr, docbaseName);
		} else if (!isNew()
				&& getCalendarId() != null
				&& DfId.isObjectId(getCalendarId()))
		{
			updateCalendar(sessMgr, docbaseName);
		}
	}

	/**
	 * Rewrites the stored calendar with this model's id from the model. Only the name is pushed,
	 * not the description, and every group is replaced. If the service or the calendar is missing,
	 * nothing changes.
	 */
	public void updateCalendar(IDfSessionManager sessMgr, String docbaseName)
			throws DfException
	{
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);
		WorkflowCalendarPropertiesModel currentModel = this;
		if (calendarService != null)
		{
			IWorkflowCalendar workflowCalendar = calendarService
					.getWorkflowCalendar(new DfId(getCalendarId()));
			if (workflowCalendar != null)
			{
				workflowCalendar.setName(currentModel.getCalendarName());

				IWorkflowCalendarEventGroup eventGroupDef = null;
				WorkflowCalendarEventGroupProperties eventGroupProp = null;

				List eventGroupPropList = currentModel
						.getEventGroupList();

				List eventGroupDefList = workflowCalendar.getEventGroups();

				// Drop all existing groups, then re-add them from the model
				for (int egIndex = 0; egIndex < eventGroupDefList.size(); egIndex++)
				{
					eventGroupDef = (IWorkflowCalendarEventGroup) eventGroupDefList
							.get(egIndex);
					workflowCalendar.deleteEventGroup(eventGroupDef.getName());
				}

				// Groups are added back in model-list order, each with its working days and then
				// its non-working days.
				for (int egPIndex = 0; egPIndex < eventGroupPropList.size(); egPIndex++)
				{
					eventGroupProp = (WorkflowCalendarEventGroupProperties) eventGroupPropList
							.get(egPIndex);

					eventGroupDef = workflowCalendar.addEventGroup(
							eventGroupProp.getEventGroupName(),
							eventGroupProp.getStartDate(), eventGroupProp
									.getEndDate());

					List eventDefList = eventGroupProp.getWrokingDays();

					for (int edIndex = 0; edIndex < eventDefList.size(); edIndex++)
					{
						WorkflowCalendarEventProperties eventProp = (WorkflowCalendarEventProperties) eventDefList
								.get(edIndex);
						eventGroupDef.addWorkingDay(eventProp.getEventDay(),
								eventProp.getStartTime(), eventProp
										.getEndTime());
					}

					// The non-working map's keys are the dates; null keys are dropped from the
					// list. The full map is still passed alongside, so the labels travel with the
					// dates.
					Iterator nonwEventIter = eventGroupProp
							.getNonWrokingDays().keySet().iterator();

					List nonwEventList = new ArrayList();
					while (nonwEventIter.hasNext())
					{
						IDfTime temp = ((IDfTime) nonwEventIter.next());
						if (temp != null)
						{
							nonwEventList.add(temp);
						}
					}
					eventGroupDef.addNonWorkingDays(nonwEventList, eventGroupProp
							.getNonWrokingDays());

				}
				// Called once, after all groups are rewritten, with the id of the updated
				// calendar.
				calendarService.updateTimersUsingCal(new DfId(workflowCalendar
						.getId()));
			}
		}
	}

	/**
	 * Creates a calendar from the name and description and writes every event group the same way
	 * updateCalendar does. Unlike creatWorkflowCalendar, it does not store the new id back in the
	 * model, and it does not call updateTimersUsingCal.
	 */
	public void creatCalendar(IDfSessionManager sessMgr, String docbaseName)
			throws DfException
	{
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);

		if (calendarService != null)
		{
			IWorkflowCalendar workflowCalendar = calendarService
					.createCalendar(getCalendarName(), getCalendarDesc());
			if (workflowCalendar != null)
			{
				IWorkflowCalendarEventGroup eventGroupDef = null;
				WorkflowCalendarEventGroupProperties eventGroupProp = null;

				List eventGroupPropList = getEventGroupList();

				for (int egIndex = 0; egIndex < eventGroupPropList.size(); egIndex++)
				{
					eventGroupProp = (WorkflowCalendarEventGroupProperties) eventGroupPropList
							.get(egIndex);

					eventGroupDef = workflowCalendar.addEventGroup(
							eventGroupProp.getEventGroupName(),
							eventGroupProp.getStartDate(), eventGroupProp
									.getEndDate());

					List eventDefList = eventGroupProp.getWrokingDays();

					for (int edIndex = 0; edIndex < eventDefList.size(); edIndex++)
					{
						WorkflowCalendarEventProperties eventProp = (WorkflowCalendarEventProperties) eventDefList
								.get(edIndex);
						eventGroupDef.addWorkingDay(eventProp.getEventDay(),
								eventProp.getStartTime(), eventProp
										.getEndTime());
					}

					Iterator nonwEventIter = eventGroupProp
							.getNonWrokingDays().keySet().iterator();

					List nonwEventList = new ArrayList();
					while (nonwEventIter.hasNext())
					{
						IDfTime temp = ((IDfTime) nonwEventIter.next());
						if (temp != null)
						{
							nonwEventList.add(temp);
						}

					}
					eventGroupDef.addNonWorkingDays(nonwEventList, eventGroupProp
							.getNonWrokingDays());

				}

			}
		}

	}

	/**
	 * Creates an empty calendar from the name and description only, with no groups, and stores its
	 * id in the model. It returns false when the service is null or creation yields null.
	 */
	public boolean creatWorkflowCalendar(IDfSessionManager sessMgr,
			String docbaseName) throws DfException
	{
		boolean created = false;
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);

		if (calendarService != null)
		{
			IWorkflowCalendar workflowCalendar = calendarService
					.createCalendar(getCalendarName(), getCalendarDesc());
			if (workflowCalendar != null)
			{

				setCalendarId(workflowCalendar.getId());
				created = true;
			}
		}
		return created;

	}

	/**
	 * The calendar is looked up by the model's id, but deleteCalendar is given its name. It
	 * returns false when no calendar has that id.
	 */
	public boolean deleteWorkflowCalendar(IDfSessionManager sessMgr,
			String docbaseName) throws DfException
	{
		boolean deleted = false;
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);

		if (calendarService != null)
		{
			IWorkflowCalendar workflowCalendar = calendarService
					.getWorkflowCalendar(new DfId(getCalendarId()));

			if (workflowCalendar != null)
			{
				calendarService.deleteCalendar(workflowCalendar.getName());
				deleted = true;
			}
		}
		return deleted;

	}

	public String getCalendarName()
	{
		return m_CalendarName;
	}

	public void setCalendarName(String calendarName)
	{
		this.m_CalendarName = calendarName;
	}

	public boolean isNew()
	{
		return m_isNew;
	}

	public void setNew(boolean isNew)
	{
		m_isNew = isNew;
	}

	public String getCalendarId()
	{
		return m_CalendarId;
	}

	public void setCalendarId(String calendarId)
	{
		m_CalendarId = calendarId;
	}

	/**
	 * Asks the local client from DfcUtils for a new module bound to the repository name and
	 * session manager. A DfException is rethrown as WrapperRuntimeException, so callers see an
	 * unchecked exception rather than a null.
	 */
	public static IWorkflowCalendarMgmt getCalendarService(
			IDfSessionManager sessMgr, String docbaseName)
	{
		IWorkflowCalendarMgmt localClient = null;
		try
		{
			localClient = (IWorkflowCalendarMgmt) DfcUtils.getClientX()
					.getLocalClient().newModule(docbaseName,
							IWorkflowCalendarMgmt.class.getName(), sessMgr);
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		return localClient;
	}

	/**
	 * Scans the groups for the latest date and returns the day after it. Each group uses its end
	 * date, falls back to its start date when the end is not a date, and falls back to the running
	 * maximum when neither is. The scan starts from new DfTime(). For example, groups ending on
	 * day 10 and day 20 give day 21. Calendar rolls past a month's end, so the last day of a month
	 * gives the 1st of the next.
	 */
	public IDfTime getNextEventGroupStartTime()
	{
		IDfTime nextEventGroupStartTime = new DfTime();

		List eventGroupList = getEventGroupList();
		for (int i = 0; i < eventGroupList.size(); i++)
		{
			WorkflowCalendarEventGroupProperties egEvent = (WorkflowCalendarEventGroupProperties) eventGroupList
					.get(i);
			IDfTime endDate = egEvent.getEndDate();
			if (!isDate(endDate))
			{
				endDate = egEvent.getStartDate();
				if (!isDate(endDate))
				{
					endDate = nextEventGroupStartTime;
				}
			}

			// compareTo returning -1 means the running value is strictly earlier; an equal date
			// leaves it as it is.
			if (nextEventGroupStartTime.compareTo(endDate) == -1)
			{
				nextEventGroupStartTime = endDate;
			}
		}

		Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTime(nextEventGroupStartTime.getDate());
		aCalendar.set(Calendar.DATE, aCalendar.get(Calendar.DATE) + 1);
		nextEventGroupStartTime = new DfTime(aCalendar.getTime());

		return nextEventGroupStartTime;
	}

	/**
	 * Checks in this order, throwing a DfException for the first failure: the service module, the
	 * calendar type, the event type, and the folder at CAL_FOLDER. The session is taken only after
	 * getCalendarService succeeds, and the finally block releases it on every path.
	 */
	private static void CheckWFCalendarServiceInstalled(
			IDfSessionManager sessMgr, String docbaseName) throws DfException
	{
		IWorkflowCalendarMgmt calendarService = getCalendarService(sessMgr,
				docbaseName);
		IDfSession session = sessMgr.getSession(docbaseName);
		try
		{

		if (calendarService != null)
		{
			IDfType dmCalendarType = session
					.getType(WorkflowCalendarPropertiesModel.CALENDAR_TYPE);
			IDfType dmWfCalEventType = session
					.getType(WorkflowCalendarPropertiesModel.CALENDAR_EVENT_TYPE);
			IDfPersistentObject calendarObj = session
					.getObjectByPath(WorkflowCalendarPropertiesModel.CAL_FOLDER);
			if (dmCalendarType == null)
				throw new DfException(
						WorkflowCalendarPropertiesModel.CALENDAR_TYPE
								+ " not created into " + session.getDocbaseName()
								+ " repository");
			if (dmWfCalEventType == null)
				throw new DfException(
						WorkflowCalendarPropertiesModel.CALENDAR_EVENT_TYPE
								+ " not created into "
								+ session.getDocbaseName() + " repository");
			if (calendarObj == null)
				throw new DfException(
						WorkflowCalendarPropertiesModel.CAL_FOLDER
								+ " not created into " + session.getDocbaseName()
								+ " repository");
		}
		else
			throw new DfException(
					"Workflow Calendar Service not installed into "
							+ session.getDocbaseName() + " repository");
		}
		finally
		{
			sessMgr.release(session);
		}
	}

	/**
	 * Catches any Exception, including the WrapperRuntimeException from getCalendarService. It
	 * records a non-fatal form error under MSG_ERROR_WF_SBO_NOT_INSTALLED and returns false; it
	 * returns true only when every check passed.
	 */
	public static boolean isWFCalSeriveInstalled(Form _form,
			IDfSessionManager sessionMgr, String strDocbaseName)
	{
		boolean isWfCalSrvInstalled = true;
		try
		{
			WorkflowCalendarPropertiesModel.CheckWFCalendarServiceInstalled(
					sessionMgr, strDocbaseName);
		}
		catch (Exception e)
		{
			ErrorMessageService.getService().setNonFatalError(_form,
					"MSG_ERROR_WF_SBO_NOT_INSTALLED", e);
			isWfCalSrvInstalled = false;
		}
		return isWfCalSrvInstalled;
	}

	public String getCalendarDesc()
	{
		return m_CalendarDesc;
	}

	public void setCalendarDesc(String calendarDesc)
	{
		m_CalendarDesc = calendarDesc;
	}

	public List<WorkflowCalendarEventGroupProperties> getEventGroupList()
	{
		return m_EventGroupList;
	}

	/**
	 * Empties the shared list in place, so any reference earlier obtained from getEventGroupList
	 * sees the empty list too.
	 */
	public void resetEventGroupList()
	{
		this.m_EventGroupList.clear();

	}

	public void addEventGroup(WorkflowCalendarEventGroupProperties calendarEventGroup)
	{
		this.m_EventGroupList.add(calendarEventGroup);
	}

	public WorkflowCalendarEventGroupProperties getNewWFCalEventGroupPropertiesInstance()
	{
		return new WorkflowCalendarEventGroupProperties();
	}

	public WorkflowCalendarEventProperties getNewWFCalEventPropertiesInstance()
	{
		return new WorkflowCalendarEventProperties();
	}

	public String getBaseCalendarName()
	{
		return this.m_BaseCalendarName;
	}

	public void setBaseCalendarName(String calendarName)
	{
		this.m_BaseCalendarName = calendarName;
	}

	/**
	 * Returns the static array itself, so a caller that writes into it changes every lookup in
	 * this class.
	 */
	public static String[] getWFCalendarDaysInitial()
	{
		return m_wfCalendarDaysInitial;
	}

	/**
	 * Delegates to getNewEventTime, so both return the same text.
	 */
	public static String getEventTime(IDfTime eventTime)
	{
		String eventTimeStr = "";

		eventTimeStr = getNewEventTime(eventTime);

		return eventTimeStr;
	}

	/**
	 * Hours are 24-hour and not padded, while minutes are padded to two digits: 9:05 gives "9:05"
	 * and 14:30 gives "14:30".
	 */
	public static String getNewEventTime(IDfTime eventTime)
	{
		String eventTimeStr = "";

		int minutes = eventTime.getMinutes();
		String minutesStr = Integer.toString(minutes);
		int hours = eventTime.getHour();

		if (minutesStr.length() == 1)
		{
			minutesStr = "0" + minutesStr;
		}
		eventTimeStr = hours + ":" + minutesStr;

		return eventTimeStr;
	}

	/**
	 * Hours 0 to 11 give "AM" and 12 to 23 give "PM"; the time text from getNewEventTime stays in
	 * 24-hour form.
	 */
	public static String getEventAMPM(IDfTime eventTime)
	{
		String AMPMStr = "AM";
		int hours = eventTime.getHour();
		if (hours >= 12)
		{
			AMPMStr = "PM";
		}

		return AMPMStr;
	}

	/**
	 * Matching is exact and case-sensitive, so "TH" is Thursday and "SU" is Sunday. An unknown
	 * initial gives an empty string.
	 */
	public static String getDayNameFromInitial(String initial)
	{
		String dayStr = "";
		if (initial.equals(m_wfCalendarDaysInitial[0]))
		{
			dayStr = m_wfCalendarDays[0];
		}
		else if (initial.equals(m_wfCalendarDaysInitial[1]))
		{
			dayStr = m_wfCalendarDays[1];
		}
		else if (initial.equals(m_wfCalendarDaysInitial[2]))
		{
			dayStr = m_wfCalendarDays[2];
		}
		else if (initial.equals(m_wfCalendarDaysInitial[3]))
		{
			dayStr = m_wfCalendarDays[3];
		}
		else if (initial.equals(m_wfCalendarDaysInitial[4]))
		{
			dayStr = m_wfCalendarDays[4];
		}
		else if (initial.equals(m_wfCalendarDaysInitial[5]))
		{
			dayStr = m_wfCalendarDays[5];
		}
		else if (initial.equals(m_wfCalendarDaysInitial[6]))
		{
			dayStr = m_wfCalendarDays[6];
		}

		return dayStr;
	}

	/**
	 * Maps an initial to java.util.Calendar's day-of-week number: "M" gives 2 and "SU" gives 1. An
	 * unknown initial gives 0, which no Calendar day uses.
	 */
	public static int getDayInt(String initial)
	{
		int dayInt = 0;
		if (initial.equals(m_wfCalendarDaysInitial[0]))
		{
			dayInt = 2;
		}
		else if (initial.equals(m_wfCalendarDaysInitial[1]))
		{
			dayInt = 3;
		}
		else if (initial.equals(m_wfCalendarDaysInitial[2]))
		{
			dayInt = 4;
		}
		else if (initial.equals(m_wfCalendarDaysInitial[3]))
		{
			dayInt = 5;
		}
		else if (initial.equals(m_wfCalendarDaysInitial[4]))
		{
			dayInt = 6;
		}
		else if (initial.equals(m_wfCalendarDaysInitial[5]))
		{
			dayInt = 7;
		}
		else if (initial.equals(m_wfCalendarDaysInitial[6]))
		{
			dayInt = 1;
		}

		return dayInt;
	}

	/**
	 * Returns the first group whose name equals the argument. A null or empty name, or no match,
	 * gives null.
	 */
	public WorkflowCalendarEventGroupProperties getEventGroupProperties(
			String eventGroupName)
	{
		WorkflowCalendarEventGroupProperties eventGroup = null;

		if (eventGroupName != null && eventGroupName.length() > 0)
		{
			List eventGroupList = getEventGroupList();
			for (int i = 0; i < eventGroupList.size(); i++)
			{
				WorkflowCalendarEventGroupProperties candidate = (WorkflowCalendarEventGroupProperties) eventGroupList
						.get(i);
				if (candidate.getEventGroupName().equals(eventGroupName))
				{
					return candidate;
				}
			}
		}
		return eventGroup;
	}

	/**
	 * A date counts only when it is both valid and not the null date; getNextEventGroupStartTime
	 * relies on this to skip unset group dates.
	 */
	public boolean isDate(IDfTime nullDate)
	{
		boolean result = false;
		if (nullDate.isValid() && !nullDate.isNullDate())
		{
			result = true;
		}
		return result;
	}

	/**
	 * Removes only the first group with that name. The break also stops the loop before removal
	 * shifts the later indexes.
	 */
	public void removeEventGroup(String eventGroupName)
	{
		if (eventGroupName != null && eventGroupName.length() > 0)
		{
			List eventGroupList = getEventGroupList();
			for (int i = 0; i < eventGroupList.size(); i++)
			{
				WorkflowCalendarEventGroupProperties eventGroup = (WorkflowCalendarEventGroupProperties) eventGroupList
						.get(i);
				if (eventGroup.getEventGroupName().equals(eventGroupName))
				{
					eventGroupList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Inverse of getDayInt: 2 gives "M" and 1 gives "SU". Any number outside 1 to 7 gives an empty
	 * string.
	 */
	public static String getDayStr(int eventdayInt)
	{
		String dayNum = "";
		switch (eventdayInt)
		{
		case 2:
			dayNum = m_wfCalendarDaysInitial[0];
			break;
		case 3:
			dayNum = m_wfCalendarDaysInitial[1];
			break;
		case 4:
			dayNum = m_wfCalendarDaysInitial[2];
			break;
		case 5:
			dayNum = m_wfCalendarDaysInitial[3];
			break;
		case 6:
			dayNum = m_wfCalendarDaysInitial[4];
			break;
		case 7:
			dayNum = m_wfCalendarDaysInitial[5];
			break;
		case 1:
			dayNum = m_wfCalendarDaysInitial[6];
			break;
		}

		return dayNum;

	}

	/**
	 * Same day-number mapping as getDayStr, but it returns the padded full name, so 4 gives
	 * "Wednesday ".
	 */
	public static String getDayNameInt(int eventdayInt)
	{
		String dayName = "";
		switch (eventdayInt)
		{
		case 2:
			dayName = m_wfCalendarDays[0];
			break;
		case 3:
			dayName = m_wfCalendarDays[1];
			break;
		case 4:
			dayName = m_wfCalendarDays[2];
			break;
		case 5:
			dayName = m_wfCalendarDays[3];
			break;
		case 6:
			dayName = m_wfCalendarDays[4];
			break;
		case 7:
			dayName = m_wfCalendarDays[5];
			break;
		case 1:
			dayName = m_wfCalendarDays[6];
			break;
		}

		return dayName;

	}

}
