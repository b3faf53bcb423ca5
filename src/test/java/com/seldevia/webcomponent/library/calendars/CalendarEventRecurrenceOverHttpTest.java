package com.seldevia.webcomponent.library.calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfTime;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.Date;

import org.junit.Test;

/**
 * A calendar event's properties: the recurrence chosen on the Recurrence tab (weekly, every other week, 3 times) stays
 * chosen when the user looks at the Attributes tab and comes back, and OK saves it on the event; a count that is no
 * number is refused.
 */
public class CalendarEventRecurrenceOverHttpTest
{
    private static final String FORM = "PropertiesCalendarEvent_0";
    private static final String FIELDS = "recurrence_contents_";

    @Test
    public void recurrenceEditsOutliveATabChangeAndAreSaved() throws Exception
    {
        String id = (String)WebAppTestServer.inApplication(NewEvent.class, "recurring " + System.nanoTime());
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> page = browser.follow(browser.get("/component/propertiescalendarevent?objectId=" + id));
        page = tab(browser, page, "recurrence");
        assertTrue(page.body(), page.body().contains("name='" + FIELDS + "occurrence_input_0' value='5'"));
        // weekly (3), every other week, 3 times; then the Attributes tab and back to Recurrence
        page = browser.submitIncluded(page, "PropertiesCalendarEvent_attributescalendarevent_0", FORM, "onTabSelected",
            "PropertiesCalendarEvent_tabs_hidden_0", "attributescalendarevent", FIELDS + "frequency_0", "3",
            FIELDS + "every_other_week_hidden_0", "true", FIELDS + "every_other_week_0", "true", FIELDS + "occurrence_input_0", "3");
        page = tab(browser, page, "recurrence");
        assertTrue(page.body(), page.body().contains("<option  value='3' selected>")
            && page.body().contains("name='" + FIELDS + "every_other_week_0' title=\"Click to select\" value='true' checked>")
            && page.body().contains("name='" + FIELDS + "occurrence_input_0' value='3'"));
        // OK posts what the tab shows
        browser.clickElement(page, "PropertiesCalendarEvent_ok_0", FIELDS + "frequency_0", "3", FIELDS + "every_other_week_hidden_0", "true",
            FIELDS + "every_other_week_0", "true", FIELDS + "occurrence_input_0", "3");
        assertEquals("[3|2|3]", WorkflowTestData.rows("select rec_frequency, rec_interval, rec_count from dmc_calendar_event"
            + " where r_object_id = '" + id + "'", "rec_frequency", "rec_interval", "rec_count").toString());
    }

    /** A count that is not a number is refused with the pattern's message; the event stays without recurrence. */
    @Test
    public void countThatIsNoNumberIsRefused() throws Exception
    {
        String id = (String)WebAppTestServer.inApplication(NewEvent.class, "uncounted " + System.nanoTime());
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> page = tab(browser, browser.follow(browser.get("/component/propertiescalendarevent?objectId=" + id)), "recurrence");
        page = browser.clickElement(page, "PropertiesCalendarEvent_ok_0", FIELDS + "frequency_0", "3", FIELDS + "occurrence_input_0", "five");
        assertTrue(page.body(), page.statusCode() == 200 && page.body().contains("name='" + FIELDS + "occurrence_input_0' value='five'"));
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains("The recurrence pattern is not valid."));
        assertEquals("[]", WorkflowTestData.rows("select r_object_id from dmc_calendar_event where r_object_id = '" + id + "'"
            + " and rec_frequency = 3", "r_object_id").toString());
    }

    private static HttpResponse<String> tab(WebAppTestServer.Client browser, HttpResponse<String> page, String tab) throws Exception
    {
        return browser.submitIncluded(page, "PropertiesCalendarEvent_" + tab + "_0", FORM, "onTabSelected",
            "PropertiesCalendarEvent_tabs_hidden_0", tab);
    }

    /** Makes (as dmadmin) a calendar in /tuser1 holding an event of today without recurrence; answers the event's id. */
    public static final class NewEvent extends WebAppTestServer.InSession
    {
        public NewEvent()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject calendar = (IDfSysObject)session.newObject("dmc_calendar");
            calendar.setObjectName(name);
            calendar.link("/tuser1");
            calendar.save();
            IDfSysObject event = (IDfSysObject)session.newObject("dmc_calendar_event");
            event.setObjectName(name);
            event.setTime("start_date", new DfTime(new Date()));
            event.setTime("end_date", new DfTime(new Date()));
            event.link("/tuser1/" + name);
            event.save();
            return event.getObjectId().getId();
        }
    }
}
