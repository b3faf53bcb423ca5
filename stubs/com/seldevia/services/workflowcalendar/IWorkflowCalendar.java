// Stand-in for the workflow calendar service library: one business calendar and its event groups.
package com.seldevia.services.workflowcalendar;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;

import java.util.List;
import java.util.Set;

public interface IWorkflowCalendar
{
    String getId();

    String getName();

    void setName(String name) throws DfException;

    String getDescription() throws DfException;

    List getEventGroups() throws DfException;

    IWorkflowCalendarEventGroup addEventGroup(String name, IDfTime startDate, IDfTime endDate) throws DfException;

    void deleteEventGroup(String name) throws DfException;

    Set getUsage() throws DfException;

    boolean canDestroy() throws DfException;

    List getCanDestroyReasons() throws DfException;
}
