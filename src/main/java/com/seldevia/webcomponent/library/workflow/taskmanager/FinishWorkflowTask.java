/*
 * Completes a workflow task through a two-page wizard. When later activities need performers
 * chosen at runtime, the user starts on the performer page and moves forward to the finish page;
 * otherwise only the finish page is shown. Every page change goes through setComponentPage
 * followed by updateControls, which fills either the performer grid or the sign-off panel for the
 * new page. On commit, the base class checks run first, then the sign-off password is set if
 * needed and the task is completed.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;

/**
 * Finishes a workflow task whose next paths are decided by the workflow (automatic transition).
 * When later activities need performers chosen at runtime, they are assigned on a first page; a
 * sign-off password is asked for when the task requires it.
 */
public class FinishWorkflowTask extends WorkflowTaskComponent
{
    private static final String PAGE_FINISH = "finish";
    private static final String PAGE_ASSIGN_PERFORMERS = "assignperformers";

    public void onInit(ArgumentList args)
    {
        // The base init must run first so that getWorkflowTask has a task to ask about performer
        // assignment.
        super.onInit(args);
        try
        {
            setComponentPage(getWorkflowTask().isPerformerAssignmentRequired() ? PAGE_ASSIGN_PERFORMERS : PAGE_FINISH);
            updateControls();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public boolean onCommitChanges()
    {
        // A false result from the base commit stops here, before any password is set or the task
        // is completed.
        boolean ok = super.onCommitChanges();
        if (!ok)
            return false;
        IWorkflowTask task = getWorkflowTask();
        try
        {
            if (task.isSignOffRequired())
            {
                // The password is set before completeTask, where it is checked; a wrong one
                // surfaces as a DfException handled below.
                task.setSignoffPassword(readSignOffPasswordValue());
            }
            task.completeTask();
            setMessage("MSG_FINISH_SUCCESS", new Object[] {super.getString("MSG_OBJECT")});
            setReturnValue("_returnValue", "true");
            return true;
        }
        catch (DfException e)
        {
            // The error status is read from the task after the failed completion. Only a wrong
            // password gets its own message; any other failure is reported with the exception's
            // text.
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
            // The back button shows only on the finish page, and only when a performer page exists
            // to go back to. A task without runtime performers starts on the finish page and has
            // no previous page.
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
        setComponentPage(PAGE_FINISH);
        updateControls();
        return true;
    }

    public boolean onPrevPage()
    {
        if (!hasPrevPage())
            return false;
        setComponentPage(PAGE_ASSIGN_PERFORMERS);
        updateControls();
        return true;
    }

    protected void updateControls()
    {
        if (getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            updateDynamicPerformersGrid();
        }
        else
        {
            updateSignoffPanel();
        }
    }
}
