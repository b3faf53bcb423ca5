/*
 * Decides whether the reject action is offered for a workflow task. When "canCompleteTask",
 * "isManual", "hasRejectPaths" and "hasEmptyMandatoryPkg" are all non-empty, they are parsed with
 * Boolean.valueOf and combined. If any one is missing or empty, all four are ignored and the same
 * conditions are evaluated on the task loaded by "objectId".
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

public class RejectWorkflowTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper
    implements IActionPrecondition
{

    public RejectWorkflowTaskActionPrecondition()
    {
    }

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList argumentlist, Context context, Component component)
    {
        boolean canReject = false;
        String canCompleteArg = null;
        String isManualArg = null;
        String hasRejectPathsArg = null;
        String hasEmptyMandatoryPkgArg = null;
        if((canCompleteArg = argumentlist.get("canCompleteTask")) != null && canCompleteArg.length() > 0 && (isManualArg = argumentlist.get("isManual")) != null && isManualArg.length() > 0 && (hasRejectPathsArg = argumentlist.get("hasRejectPaths")) != null && hasRejectPathsArg.length() > 0 && (hasEmptyMandatoryPkgArg = argumentlist.get("hasEmptyMandatoryPkg")) != null && hasEmptyMandatoryPkgArg.length() > 0)
        {
            // Rejecting needs a completable, manual task with at least one reject path and no
            // empty mandatory package. For example, isManual "false" alone makes the answer false.
            canReject = Boolean.valueOf(canCompleteArg).booleanValue() && Boolean.valueOf(isManualArg).booleanValue() && Boolean.valueOf(hasRejectPathsArg).booleanValue() && !Boolean.valueOf(hasEmptyMandatoryPkgArg).booleanValue();
            return canReject;
        }
        try
        {
            IWorkflowTask task = getWorkflowTask(component, argumentlist.get("objectId"));
            // The conditions are checked left to right and stop at the first false one, so later
            // task queries are skipped.
            canReject = canCompleteTask(task) && task.isManualTransition() && task.hasRejectActivities() && !WorkflowUtil.hasEmptyMandatoryPackage(task);
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return canReject;
    }

    public String[] getRequiredParams()
    {
        // A clone is returned so callers cannot change the shared array.
        return (String[])s_requiredParams.clone();
    }

    private static final String s_requiredParams[] = {
        "objectId"
    };

}
