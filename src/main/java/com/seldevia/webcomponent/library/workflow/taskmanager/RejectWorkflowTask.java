/*
 * Rejects a workflow task over two pages, "assignperformers" and "reject". When there is exactly
 * one reject path and neither performers nor sign-off are needed, onInit skips the form and raises
 * a terminate event that fire handles. Otherwise the flow starts on the performer page when
 * assignment is required. onNextPage moves forward to the reject page, while onPrevPage moves back
 * and saves the current selection in m_nextPaths. onCommitChanges validates the chosen paths and
 * completes the task.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.text.MessageFormat;

public class RejectWorkflowTask extends WorkflowTaskComponent implements TaskComponentContainer.ITerminateEventHandler
{
    private static final String PAGE_REJECT = "reject";
    private static final String PAGE_ASSIGN_PERFORMERS = "assignperformers";
    /**
     * Selection saved by onPrevPage when moving back from the reject page; it is used when
     * committing from the performer page and when restoring checkboxes.
     */
    private IDfList m_nextPaths;
    public static final String NEXT_TASKS_GRID_CONTROL_NAME = "__NEXT_TASKS_GRID_CONTROL_NAME";
    public static final String MSG_REJECT_CONTROL_NAME = "__MSG_REJECT_CONTROL_NAME";
    private static final String EVENT_ONREJECTONLYTASK = "onRejectOnlyTask";
    /**
     * The single port name found by shouldSkipRejectPage. When it is null, fire completes the task
     * without setting next activities.
     */
    private DfList m_theOnlyNextPortNames;
    /**
     * True by default; subclasses can clear it with setCheckToSkipRejectPageFlag so the form is
     * always shown.
     */
    private boolean m_checkToSkipRejectPage;

    public RejectWorkflowTask()
    {
        m_nextPaths = null;
        m_theOnlyNextPortNames = null;
        m_checkToSkipRejectPage = true;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        try
        {
            // Skipping ends onInit at once, so no page is set and no controls are filled.
            if(m_checkToSkipRejectPage && shouldSkipRejectPage())
            {
                skipRejectPage();
                return;
            }
            if(getWorkflowTask().isPerformerAssignmentRequired())
                setComponentPage(PAGE_ASSIGN_PERFORMERS);
            else
                setComponentPage(PAGE_REJECT);
            updateControls();
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    public boolean onCommitChanges()
    {
    	boolean processed;
        IWorkflowTask task = null; // for test exception status
        try
        {
            if(!(processed = super.onCommitChanges()))
                return processed;
            task = getWorkflowTask();
            IDfList nextTaskList;
            // From the performer page the saved list is reused. It is null if the user started
            // there and never came back from the reject page, which leads to the error below.
            if(getComponentPage().equals(PAGE_REJECT))
                nextTaskList = readPathsSelectedActivitiesByPortNames(task.getNextRejectActivities(), task.getNextRejectPortNames());
            else
                nextTaskList = m_nextPaths;
            if(nextTaskList == null || nextTaskList.getCount() == 0)
            {
                setErrorMessage("MSG_REJECT_PATH_MUST_BE_SELECTED");
                return false;
            }
            String taskId = task.getActivityId().toString();
            // A sequential activity may reject to itself only as its sole path. For example, its
            // own id plus one other gives a count of 2 and this error, while its id alone passes.
            if(task.isSequentialActivity() && nextTaskList.findStringIndex(taskId) >= 0 && nextTaskList.getCount() != 1)
            {
                setErrorMessage("MSG_SEQUENTIAL_REJECT_PATH_EXCLUSION");
                return false;
            }
            task.setNextActivitiesByPortNames(nextTaskList);
            if(task.isSignOffRequired())
                task.setSignoffPassword(readSignOffPasswordValue());
            // This check runs after the next activities and password are set but before
            // completeTask, so failing it leaves the task uncompleted. getTotalSelectValue
            // re-reads the ticked count from the grid.
            if(hasTransitionMaxOutputCnt() && getTotalSelectValue() > getMaxSelectValue())
            {
                setErrorMessage("MSG_MAX_SELECT_REJECT_COUNT");
                return false;
            }
            task.completeTask();
            setMessage("MSG_REJECT_SUCCESS", new Object[] {
                super.getString("MSG_OBJECT")
            });
            setReturnValue("_returnValue", "true");
            return processed;
        }
        catch(DfException ex)
        {
            try
            {
                // A complete-error status of 4 gives the incorrect-password message; other values
                // fall through to the generic error.
                switch(task.getCompleteErrStatus())
                {
                case 4: // '\004'
                    setErrorMessage("MSG_INCORRECT_PASSWORD");
                    return false;
                }
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
            setErrorMessage("MSG_UNEXPECTED_ERROR", new Object[] {
                ex.getMessage()
            }, ex);
        }
        return false;
    }

    public boolean hasNextPage()
    {
        boolean result;
        // Next is offered only from the performer page, which always leads to the reject page.
        if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
            result = true;
        else
            result = false;
        return result;
    }

    public boolean hasPrevPage()
    {
        boolean result;
        try
        {
            // Back is offered from the reject page only when assignment is required, which matches
            // the page onInit opened first.
            if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
                result = false;
            else
                result = getWorkflowTask().isPerformerAssignmentRequired();
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return result;
    }

    public boolean onNextPage()
    {
        boolean result;
        if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            setComponentPage(PAGE_REJECT);
            result = true;
        } else
        {
            result = false;
        }
        if(result)
            updateControls();
        return result;
    }

    public boolean onPrevPage()
    {
        boolean result;
        try
        {
            if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
            {
                result = false;
            } else
            {
                IWorkflowTask task = getWorkflowTask();
                result = task.isPerformerAssignmentRequired();
                if(result)
                {
                    // The selection is saved before leaving, because the grid is not read again
                    // when committing from the performer page.
                    m_nextPaths = readPathsSelected(task.getNextRejectActivities());
                    setComponentPage(PAGE_ASSIGN_PERFORMERS);
                }
            }
            if(result)
                updateControls();
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return result;
    }

    public void onRefreshData()
    {
        super.onRefreshData();
        updateControls();
    }

    protected void updateControls()
    {
        if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            super.updateDynamicPerformersGrid();
        } else
        {
            Datagrid datagrid = (Datagrid)getControl(NEXT_TASKS_GRID_CONTROL_NAME, com.seldevia.web.form.control.databound.Datagrid.class);
            if(datagrid != null)
            {
                NextTasksResultSet resultSet = new NextTasksResultSet(getWorkflowTask(), null, 1);
                datagrid.getDataProvider().setScrollableResultSet(new ScrollableResultSetAdapter(resultSet));
            }
            super.updateSignoffPanel();
            updateCurrentSettingControl();
        }
    }

    protected boolean isDynamicPerformersAssigned()
    {
        boolean assigned;
        try
        {
            IWorkflowTask task = getWorkflowTask();
            assigned = isDynamicPerformersAssignedHelper(task.getNextRejectActivities(), task.getNextRejectPortNames());
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return assigned;
    }

    public void onRender()
    {
        super.onRender();
        // m_nextPaths holds the selection saved when moving back, or null before that.
        if(getComponentPage().equals(PAGE_REJECT))
            updateNextPathCheckboxes(m_nextPaths, "__NEXT_TASKS_CHECKBOX_CONTROL_NAME");
    }

    public void fire(String eventName)
    {
        try
        {
            IWorkflowTask task = getWorkflowTask();
            if(m_theOnlyNextPortNames != null)
                task.setNextActivitiesByPortNames(m_theOnlyNextPortNames);
            task.completeTask();
            setMessage("MSG_REJECT_SUCCESS", new Object[] {
                super.getString("MSG_OBJECT")
            });
            setReturnValue("_returnValue", "true");
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    protected void skipRejectPage()
    {
        ((TaskComponentContainer)getContainer()).fireTerminateEvent(this, EVENT_ONREJECTONLYTASK);
    }

    protected boolean shouldSkipRejectPage()
    {
        try
        {
            IWorkflowTask task = getWorkflowTask();
            // Skipping is allowed only when the user has nothing to enter, meaning no performers
            // to assign and no sign-off password.
            if(task.isPerformerAssignmentRequired() || task.isSignOffRequired())
                return false;
            IDfList nextRejectNames = task.getNextRejectActivities();
            IDfList nextRejectPortNames = task.getNextRejectPortNames();
            if(nextRejectNames.getCount() != 1)
                return false;
            // Exactly one reject activity exists, so the first port name is wrapped in a new list
            // for fire to set as the only path.
            m_theOnlyNextPortNames = new DfList(2, 1);
            m_theOnlyNextPortNames.appendString(nextRejectPortNames.get(0).toString());
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return true;
    }

    protected void setCheckToSkipRejectPageFlag(boolean checkToSkipRejectPage)
    {
        m_checkToSkipRejectPage = checkToSkipRejectPage;
    }

    protected void updateCurrentSettingControl()
    {
        Label lb = (Label)getControl(MSG_REJECT_CONTROL_NAME, com.seldevia.web.form.control.Label.class);
        String message = null;
        if(hasTransitionMaxOutputCnt())
            message = getString("MSG_REJECT_ACTION_HDR_NEW");
        else
            message = getString("MSG_REJECT_ACTION_HDR");
        lb.setLabel(message);
    }

    public String getString(String key)
    {
        String keyValue = null;
        // The new header is formatted with the maximum selection count, so for a maximum of 3 any
        // {0} in its text becomes "3". Other keys pass through unchanged.
        if(key.equals("MSG_REJECT_ACTION_HDR_NEW"))
            keyValue = MessageFormat.format(super.getString("MSG_REJECT_ACTION_HDR_NEW"), new Object[] {
                Integer.toString(getMaxSelectValue())
            });
        else
            keyValue = super.getString(key);
        return keyValue;
    }

    protected int getTotalSelectValue()
    {
        int iCount = 0;
        // Counts the reject paths currently ticked in the grid; if the read fails, the count stays
        // 0.
        IWorkflowTask task = getWorkflowTask();
        IDfList nextTaskList = null;
        try
        {
            nextTaskList = readPathsSelected(task.getNextRejectActivities());
            if(nextTaskList != null)
                iCount = nextTaskList.getCount();
        }
        catch(DfException e)
        {
            e.printStackTrace();
        }
        return iCount;
    }
}
