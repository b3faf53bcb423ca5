// Stand-in for the workflow calendar service library: a period of a business calendar with its working and non-working days.
package com.seldevia.services.workflowcalendar;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;

import java.util.HashMap;
import java.util.List;

public interface IWorkflowCalendarEventGroup
{
    String getName() throws DfException;

    IDfTime getStartDate() throws DfException;

    IDfTime getEndDate() throws DfException;

    List getWorkingDays() throws DfException;

    List getNonWorkingDays() throws DfException;

    void addWorkingDay(int dayOfWeek, IDfTime startTime, IDfTime endTime) throws DfException;

    void addNonWorkingDays(List days, HashMap<IDfTime, String> labels) throws DfException;
}
