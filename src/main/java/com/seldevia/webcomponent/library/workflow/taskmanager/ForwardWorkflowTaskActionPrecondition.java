/*
 * Decides whether the forward action is enabled for a workflow task by combining a
 * forward-eligibility check with a performer check on the logged-in user. Eligibility comes from
 * four string flags in the argument list when all are present, otherwise from querying the task,
 * which is looked up from the objectId argument declared in getRequiredParams.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

public class ForwardWorkflowTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper implements IActionPrecondition
{
    public boolean queryExecute(String actionName, IConfigElement config, final ArgumentList params, Context context,
                                Component component)
    {
        // Both flags start true, so a check whose exception is only printed leaves the action
        // allowed.
        boolean canForward = true;
        boolean isPerformer = true;
        IWorkflowTask task = null;
        try
        {
            task = getWorkflowTask(component, params.get("objectId"));
        }
        catch (DfException e)
        {
            e.printStackTrace();
        }

        String canClose = params.get("canCompleteTask");
        String manual = params.get("isManual");
        String hasForward = params.get("hasForwardPaths");
        String hasEmptyMandator = params.get("hasEmptyMandatoryPkg");

        // The passed flags are used only as a complete set; if any one is null or empty, all four
        // conditions are recomputed from the task.
        boolean hasAllInfo = true;

        if (canClose == null || canClose.length() <= 0)
            hasAllInfo = false;

        if (manual == null || manual.length() <= 0)
            hasAllInfo = false;

        if (hasForward == null || hasForward.length() <= 0)
            hasAllInfo = false;

        if (hasEmptyMandator == null || hasEmptyMandator.length() <= 0)
            hasAllInfo = false;

        if (hasAllInfo)
        {
            // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" counts
            // as false; the mandatory-package flag is negated because an empty mandatory package
            // blocks forwarding.
            canForward = Boolean.valueOf(canClose).booleanValue() && Boolean.valueOf(manual).booleanValue() &&
                    Boolean.valueOf(hasForward).booleanValue() && !Boolean.valueOf(hasEmptyMandator).booleanValue();
        }
        else
        {
            try
            {
                // A DfException here is rethrown wrapped, unlike the lookup failure above, which
                // is only printed.
                canForward = canCompleteTask(task) && task.isManualTransition() && task.hasForwardActivities() &&
                        !WorkflowUtil.hasEmptyMandatoryPackage(task);
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }

        IWorkflowTask t = task;
        try
        {
            int state = t.getTaskState();
            IDfSessionManager smb = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = smb.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            try
            {
                // The performer must match only when the task state is 1; in any other state
                // isPerformer stays true.
                if (state == 1)
                {
                    String perfName = t.getPerformerName();
                    if (!perfName.equals(session.getLoginUserName()))
                        isPerformer = false;
                }
            }
            finally
            {
                // Releasing in finally returns the session to the manager even when reading the
                // performer or user name throws.
                smb.release(session);
            }
        }
        catch (DfException e)
        {
            e.printStackTrace();
        }
        return (canForward && isPerformer);
    }

    private static final String[] s_requiredParams = {"objectId"};

    public String[] getRequiredParams()
    {
        // Returning a clone keeps callers from changing the shared static array.
        return (String[]) s_requiredParams.clone();
    }
}
