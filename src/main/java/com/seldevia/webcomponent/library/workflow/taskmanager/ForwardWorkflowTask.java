/*
 * Forwards a workflow task along outgoing paths the user picks. It starts on a performer
 * assignment page when later activities need runtime performers, and otherwise on the forward
 * page. The forward page lists the next activities in a grid with one checkbox per activity. On
 * commit, the checked activities are mapped to their port names, handed to the task, and the task
 * is completed. Going back to the performer page saves the checked paths in m_nextPaths, so that
 * onRender can restore the checkboxes when the forward page is shown again.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

/**
 * Forwards a workflow task along the next paths the user chooses (tasks whose transition is
 * manual). When later activities need performers chosen at runtime, they are assigned on a first
 * page.
 */
public class ForwardWorkflowTask extends WorkflowTaskComponent
{
    private static final String PAGE_FORWARD = "forward";
    private static final String PAGE_ASSIGN_PERFORMERS = "assignperformers";
    public static final String NEXT_TASKS_GRID_CONTROL_NAME = "__NEXT_TASKS_GRID_CONTROL_NAME";

    /** the paths chosen, kept while the performers page is shown */
    private IDfList m_nextPaths = null;

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        try
        {
            setComponentPage(getWorkflowTask().isPerformerAssignmentRequired() ? PAGE_ASSIGN_PERFORMERS : PAGE_FORWARD);
            updateControls();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public boolean onCommitChanges()
    {
        boolean ok = super.onCommitChanges();
        if (!ok)
            return false;
        IWorkflowTask task = getWorkflowTask();
        try
        {
            // The task gives activities and port names as two parallel lists, so the port at index
            // i leads to activity i. For example, with activities A, B, C and ports p0, p1, p2,
            // checking A and C yields [p0, p2].
            IDfList portNames = readPathsSelectedActivitiesByPortNames(task.getNextForwardActivities(), task.getNextForwardPortNames());
            // Forwarding needs at least one path. With none checked, the page stays open with an
            // error and the task is left untouched.
            if (portNames.getCount() == 0)
            {
                setErrorMessage("MSG_FORWARD_PATH_MUST_BE_SELECTED");
                return false;
            }
            // The chosen ports are set on the task before the sign-off password and before
            // completeTask.
            task.setNextActivitiesByPortNames(portNames);
            if (task.isSignOffRequired())
            {
                task.setSignoffPassword(readSignOffPasswordValue());
            }
            task.completeTask();
            setMessage("MSG_FORWARD_SUCCESS", new Object[] {super.getString("MSG_OBJECT")});
            setReturnValue("_returnValue", "true");
            return true;
        }
        catch (DfException e)
        {
            // Handled as on finishing: only error status 4 gets the password message, and any
            // other failure shows the exception text.
            try
            {
                // status 4: incorrect sign-off password
                if (task.getCompleteErrStatus() == 4)
                {
                    setErrorMessage("MSG_INCORRECT_PASSWORD");
                    return false;
                }
            }
            catch (DfException e1)
            {
                throw new WrapperRuntimeException(e1);
            }
            setErrorMessage("MSG_UNEXPECTED_ERROR", new Object[] {e.getMessage()}, e);
        }
        return false;
    }

    public boolean hasNextPage()
    {
        return getComponentPage().equals(PAGE_ASSIGN_PERFORMERS);
    }

    public boolean hasPrevPage()
    {
        try
        {
            return !getComponentPage().equals(PAGE_ASSIGN_PERFORMERS) && getWorkflowTask().isPerformerAssignmentRequired();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public boolean onNextPage()
    {
        if (!getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
            return false;
        setComponentPage(PAGE_FORWARD);
        updateControls();
        return true;
    }

    public boolean onPrevPage()
    {
        if (!hasPrevPage())
            return false;
        try
        {
            // The checked activity ids are saved now because the forward page's checkboxes are not
            // shown on the performer page. onRender uses them to re-check the boxes after the user
            // returns with Next.
            m_nextPaths = readPathsSelected(getWorkflowTask().getNextForwardActivities());
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        setComponentPage(PAGE_ASSIGN_PERFORMERS);
        updateControls();
        return true;
    }

    public void onRender()
    {
        super.onRender();
        if (getComponentPage().equals(PAGE_FORWARD))
        {
            // Runs after the base render, so the saved check states are applied to the freshly
            // rendered checkboxes. m_nextPaths stays null until the user has gone back to the
            // performer page once.
            updateNextPathCheckboxes(m_nextPaths, NEXT_TASKS_CHECKBOX_CONTROL_NAME);
        }
    }

    protected void updateControls()
    {
        if (getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            updateDynamicPerformersGrid();
        }
        else
        {
            Datagrid datagrid = (Datagrid)getControl(NEXT_TASKS_GRID_CONTROL_NAME, Datagrid.class);
            // The grid gets a new result set each time the forward page is entered, so it lists
            // the task's current next forward activities.
            datagrid.getDataProvider().setScrollableResultSet(new ScrollableResultSetAdapter(
                new NextTasksResultSet(getWorkflowTask(), null, NextTasksResultSet.FORWARD_TASKS)));
            updateSignoffPanel();
        }
    }
}
