package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;

/**
 * Must be implemented by the top form hosting WorkflowCalendar, which casts getTopForm() to this
 * type to reach the shared model and calendar service.
 */
public interface IWorkflowCalendarContainer
{

    /**
     * get Workflow Calendar Properties Model object
     */
    public WorkflowCalendarPropertiesModel getWorkflowCalendarPropertiesModel();

    /**
     * this method will be called by the workflow calendar properties inline
     * window when user select edit button
     * 
     * @param wfCalendarID
     * @param isNew
     *            true if this is a new custom calendar, otherwise false
     */
    public void setWorkflowCalendarPropertiesModel(String wfCalendarID, boolean isNew);

    /**
     * get workflow calendar service
     * 
     * @return IWorkflowCalendarMgmt
     */
    public IWorkflowCalendarMgmt getCalendarService();
    
    /**
     * returns full day name for the given first letter
     * @param dayInitial - string representing first letter of a day (e.g., M for Monday, t for Tuesday, etc.)
     * @return the full name of the day (e.g., Monday, Tuesday, etc.)
     */
    public String getDayNameFromInitial(String dayInitial);
}
