/*
 * Drives the workflow calendar container, calendar list, delete dialog and calendar actions over
 * HTTP, posting form fields by their control names. Results are checked in the pages, in the
 * messages component, and in calendar rows read by DQL through WorkflowTestData.rows. Each
 * calendar name ends in System.nanoTime, so a name lookup finds only this run's calendar.
 * ProcessEngine runs through WebAppTestServer.inApplication to change the docbase config's module
 * mode, and the test that uses it restores mode 1 in finally.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.time.Year;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A new workflow calendar made by a user (tuser1): its name typed on the calendar tab and OK make the calendar, which the calendar list
 * shows, and its row there opens it; the container asks for an event before it finishes. A second calendar, opened by the
 * list's New, gets its event on the event tab (Next): the event's name, its start date as the page shows it, and Monday, 9:00 to 17:00; OK saves the calendar with the
 * event (of this year) and its working day and comes back to the list showing it; so does one whose event tab is chosen by the tab. A second new calendar with a used name is refused with its message; a
 * non-working day outside the event is refused with the event's dates written in the locale's short form. Without the
 * process engine the calendars are not offered.
 */
public class WorkflowCalendarOverHttpTest
{
    /**
     * Prefix of the event tab's control names; the tests mark the working day through the controls
     * that add M__ after it.
     */
    private static final String EVENT = "workflowcalendarevent_contents_";

    /** A new calendar of the given name, its Next: the event tab. */
    private static HttpResponse<String> eventTab(WebAppTestServer.Client browser, String name) throws Exception
    {
        HttpResponse<String> calendar = browser.follow(browser.get("/component/workflowcalendarcontainer"));
        // The name field is posted with the Next click, so the name travels with the move to the
        // event tab.
        return browser.clickElement(calendar, "WorkflowCalendarContainer_componentnext_0",
            "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name);
    }

    /**
     * OK with only a name and no event still makes the calendar: the messages ask for an event,
     * yet the list holds the name and its row opens the calendar.
     */
    @Test
    public void newCalendarIsMadeAndListed() throws Exception
    {
        String name = "Office hours " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> calendar = browser.follow(browser.get("/component/workflowcalendarcontainer"));
        // Only the name field is posted; no event is given.
        browser.clickElement(calendar, "WorkflowCalendarContainer_ok_0", "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name);
        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains("Add at least one event to the calendar " + name));

        HttpResponse<String> list = browser.follow(browser.get("/component/workflowcalendarlist"));
        // The list row is clicked by the calendar's name and the response followed to the opened
        // calendar.
        HttpResponse<String> opened = browser.follow(browser.click(list, name));
        assertTrue(opened.body(), opened.body().contains("<title>Workflow Calendar</title>")
            && opened.body().contains("value='" + name + "'"));
    }

    /**
     * The same name is saved twice in one session; both posts answer 200, so the refusal shows
     * only in the messages component.
     */
    @Test
    public void usedNameIsRefused() throws Exception
    {
        String name = "Shifts " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        for (int i = 0; i < 2; i++)
        {
            HttpResponse<String> calendar = browser.follow(browser.get("/component/workflowcalendarcontainer"));
            assertEquals(200, browser.clickElement(calendar, "WorkflowCalendarContainer_ok_0",
                "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name).statusCode());
        }
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">A calendar of that name exists already.<"));
    }

    @Test
    public void eventIsMadeOnTheEventTab() throws Exception
    {
        String name = "Weekdays " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // the calendar list's New (the tree's Workflow Calendar node shows the list)
        HttpResponse<String> calendar = browser.click(browser.follow(browser.get("/component/workflowcalendarlist")),
            "New Workflow Calendar...");
        HttpResponse<String> event = browser.clickElement(calendar, "WorkflowCalendarContainer_componentnext_0",
            "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name);
        // the start date as its field shows it (today), posted back as the browser does
        Matcher start = Pattern.compile("name='" + EVENT + "__START_DATE_CONTROL_date_0'[^>]* value='([^']*)'").matcher(event.body());
        assertTrue(event.body(), start.find());
        // Both the working-day checkbox and its hidden field are posted true, together with 9:00
        // to 17:00 and the group name.
        HttpResponse<String> list = browser.clickElement(event, "WorkflowCalendarContainer_ok_0", EVENT + "__START_DATE_CONTROL_date_0", start.group(1),
            EVENT + "__CALENDAR_EVENT_GROUP_NAME_CONTROL_0", "Mondays",
            EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_hidden_0", "true", EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_0", "true",
            EVENT + "M__START_TIME_CONTROL_HRS_0", "9",
            EVENT + "M__START_TIME_CONTROL_MINS_0", "0", EVENT + "M__END_TIME_CONTROL_HRS_0", "17",
            EVENT + "M__END_TIME_CONTROL_MINS_0", "0");
        // OK comes back to the list, which shows the new calendar
        assertTrue(list.body(), list.body().contains("<title>Workflow Calendar List</title>") && list.body().contains(">" + name + "<"));
        // get(0) needs the row to exist; the unique name makes it the only one.
        String folder = WorkflowTestData.rows("select r_object_id from dmc_calendar where object_name = '" + name + "'",
            "r_object_id").get(0);
        // Exactly one group event must exist in the calendar's folder, with the posted name and
        // this year as its start year.
        assertEquals("[Mondays|group|" + Year.now() + "]", WorkflowTestData.rows("select object_name, event_kind,"
            + " datetostring(start_date, 'yyyy') as start_year from dmc_calendar_event where folder(id('" + folder + "'))"
            + " and event_kind = 'group'", "object_name", "event_kind", "start_year").toString());
        // Exactly one working-day row must belong to the calendar's events, with day_of_week 2 for
        // the checked day.
        assertEquals("[2]", WorkflowTestData.rows("select day_of_week from dmc_calendar_event where event_kind = 'working'"
            + " and event_group_id in (select r_object_id from dmc_calendar_event where folder(id('" + folder + "')))",
            "day_of_week").toString());
    }

    /** A new calendar whose event tab is chosen by the tab, not Next: its OK saves it with the event and comes back to the list. */
    @Test
    public void calendarMadeThroughItsTabsIsSaved() throws Exception
    {
        String name = "Tabs " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> calendar = browser.click(browser.follow(browser.get("/component/workflowcalendarlist")),
            "New Workflow Calendar...");
        // Selects the event tab through the container's tab event instead of Next, setting the
        // tabs field to the event tab and posting the name.
        HttpResponse<String> event = browser.submitIncluded(calendar, "WorkflowCalendarContainer_workflowcalendarevent_0",
            "WorkflowCalendarContainer_0", "onTabSelected", "WorkflowCalendarContainer_tabs_hidden_0", "workflowcalendarevent",
            "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name);
        Matcher start = Pattern.compile("name='" + EVENT + "__START_DATE_CONTROL_date_0'[^>]* value='([^']*)'").matcher(event.body());
        assertTrue(event.body(), start.find());
        HttpResponse<String> list = browser.clickElement(event, "WorkflowCalendarContainer_ok_0", EVENT + "__START_DATE_CONTROL_date_0",
            start.group(1), EVENT + "__CALENDAR_EVENT_GROUP_NAME_CONTROL_0", "Always",
            EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_hidden_0", "true", EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_0", "true",
            EVENT + "M__START_TIME_CONTROL_HRS_0", "9", EVENT + "M__START_TIME_CONTROL_MINS_0", "0",
            EVENT + "M__END_TIME_CONTROL_HRS_0", "17", EVENT + "M__END_TIME_CONTROL_MINS_0", "0");
        assertTrue(list.body(), list.body().contains("<title>Workflow Calendar List</title>") && list.body().contains(">" + name + "<"));
        // The inner query finds the calendar's id by name, and the outer one the group events in
        // its folder: only the posted group name may be there.
        assertEquals("[Always]", WorkflowTestData.rows("select object_name from dmc_calendar_event where event_kind = 'group' and folder(id('"
            + WorkflowTestData.rows("select r_object_id from dmc_calendar where object_name = '" + name + "'", "r_object_id").get(0) + "'))",
            "object_name").toString());
    }

    /**
     * The event spans a whole year and a non-working day is added inside it. The end date is then
     * moved before that day, and OK must refuse with the range written in short numeric form, not
     * the posted form.
     */
    @Test
    public void nonWorkingDayOutsideTheEventIsRefused() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> event = eventTab(browser, "Holidays " + System.nanoTime());
        // a non-working day in the event's year, then the event shortened before it: OK refuses with the range
        event = browser.clickElement(event, EVENT + "onClickSingleAdd_0", EVENT + "__CALENDAR_EVENT_GROUP_NAME_CONTROL_0", "Year",
            EVENT + "__START_DATE_CONTROL_date_0", "Jan 1, 2030", EVENT + "__END_DATE_CONTROL_date_0", "Dec 31, 2030",
            EVENT + "__NON_WD_NAME_CONTROL_0", "Spring", EVENT + "__NON_WD_SINGLE_DATE_INPUT_CONTROL_date_0", "Mar 1, 2030");
        // Only the changed end date is posted; the other fields come from the page as the add
        // redrew it.
        browser.clickElement(event, "WorkflowCalendarContainer_ok_0", EVENT + "__END_DATE_CONTROL_date_0", "Feb 1, 2030");
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains(">Non-working days must lie between 1/1/2030 and 2/1/2030.<"));
    }

    /** An event whose end comes before its start is refused; the page keeps the working day checked for it. */
    @Test
    public void refusedEventKeepsItsWorkingDays() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> event = eventTab(browser, "Late " + System.nanoTime());
        // An end date before the start date makes OK refuse and redraw the event tab.
        HttpResponse<String> refused = browser.clickElement(event, "WorkflowCalendarContainer_ok_0",
            EVENT + "__START_DATE_CONTROL_date_0", "Mar 1, 2030", EVENT + "__END_DATE_CONTROL_date_0", "Feb 1, 2030",
            EVENT + "__CALENDAR_EVENT_GROUP_NAME_CONTROL_0", "Mondays",
            EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_hidden_0", "true", EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_0", "true",
            EVENT + "M__START_TIME_CONTROL_HRS_0", "9", EVENT + "M__START_TIME_CONTROL_MINS_0", "0",
            EVENT + "M__END_TIME_CONTROL_HRS_0", "17", EVENT + "M__END_TIME_CONTROL_MINS_0", "0");
        // The redrawn page must keep the working-day checkbox checked with value true.
        assertTrue(refused.body(), Pattern.compile("name='" + EVENT + "M__WORKING_DAYS_CHECKBOX_CONTROL_0'[^>]* value='true' checked")
            .matcher(refused.body()).find());
    }

    /** A calendar already deleted (a list shown before the delete): its Delete opens the dialog again, and its OK tells it is deleted. */
    @Test
    public void deletedCalendarOpensItsDeleteDialog() throws Exception
    {
        String name = "Gone " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> calendar = browser.follow(browser.get("/component/workflowcalendarcontainer"));
        browser.clickElement(calendar, "WorkflowCalendarContainer_ok_0", "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name);
        // The dialog URL carries the calendar's id and its URL-encoded name, so it can be fetched
        // again after the calendar is gone.
        String delete = "/component/dialogcontainer?component=workflowcalendardelete&objectId="
            + WorkflowTestData.rows("select r_object_id from dmc_calendar where object_name = '" + name + "'", "r_object_id").get(0)
            + "&objectname=" + WebAppTestServer.enc(name);
        browser.clickElement(browser.follow(browser.get(delete)), "DialogContainer_ok_0");
        // After the first OK, no calendar of that name may remain.
        assertEquals("[]", WorkflowTestData.rows("select r_object_id from dmc_calendar where object_name = '" + name + "'",
            "r_object_id").toString());

        // The dialog must still draw for an id whose calendar is gone.
        HttpResponse<String> again = browser.follow(browser.get(delete));
        assertTrue(again.body(), again.statusCode() == 200 && again.body().contains("Workflow Calendar Delete"));
        browser.clickElement(again, "DialogContainer_ok_0");
        String messages = browser.follow(browser.get("/component/messages")).body();
        // The second OK reports the calendar as deleted, by name, in the messages.
        assertTrue(messages, messages.contains(">" + name + " was deleted.<"));
    }

    /** Without the process engine (the docbase config's module) the list's New is disabled and a calendar is not opened. */
    @Test
    public void calendarsNeedTheProcessEngine() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // Mode 0 makes the process engine module absent for the checks below; finally puts back 1
        // even if an assertion fails, so later tests find it installed.
        WebAppTestServer.inApplication(ProcessEngine.class, "0");
        try
        {
            String list = browser.follow(browser.get("/component/workflowcalendarlist")).body();
            // New's text still shows, but without the button name, so it cannot be clicked.
            assertTrue(list, list.contains("<nobr>New Workflow Calendar...</nobr>") && !list.contains("name=\"WorkflowCalendarList_new_0\""));
            // The action must refuse to run while the module is absent.
            String edit = browser.follow(browser.get("/action/editwfcalendar?objectId=0000000000000000")).body();
            assertTrue(edit, edit.contains("Action editwfcalendar cannot be executed"));
        }
        finally
        {
            WebAppTestServer.inApplication(ProcessEngine.class, "1");
        }
    }

    /** Sets the mode of the process engine module in the docbase config (1: installed). */
    public static final class ProcessEngine extends WebAppTestServer.InSession
    {
        /**
         * The work in run happens in a session of the administrator.
         */
        public ProcessEngine()
        {
            super("dmadmin", "dmadmin");
        }

        /**
         * Sets the first value of the repeating r_module_mode to the given mode and saves the
         * config; a mode that is not a number throws NumberFormatException before anything is set.
         */
        protected Object run(IDfSession session, String mode) throws Exception
        {
            IDfPersistentObject config = (IDfPersistentObject)session.getDocbaseConfig();
            config.setRepeatingInt("r_module_mode", 0, Integer.parseInt(mode));
            config.save();
            return null;
        }
    }
}
