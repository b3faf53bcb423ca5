package com.seldevia.webcomponent.library.workflow.calendar;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * A new workflow calendar: its name typed on the calendar tab and OK make the calendar, which the calendar list
 * shows; the container asks for an event before it finishes.
 */
public class WorkflowCalendarOverHttpTest
{
    @Test
    public void newCalendarIsMadeAndListed() throws Exception
    {
        String name = "Office hours " + System.nanoTime();
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> calendar = browser.follow(browser.get("/component/workflowcalendarcontainer"));
        browser.clickElement(calendar, "WorkflowCalendarContainer_ok_0", "workflowcalendar_contents___CALENDAR_NAME_CONTROL_0", name);
        HttpResponse<String> messages = browser.follow(browser.get("/component/messages"));
        assertTrue(messages.body(), messages.body().contains("Add at least one event to the calendar " + name));

        HttpResponse<String> list = browser.follow(browser.get("/component/workflowcalendarlist"));
        assertTrue(list.body(), list.body().contains("<td >" + name + "</td>"));
    }
}
