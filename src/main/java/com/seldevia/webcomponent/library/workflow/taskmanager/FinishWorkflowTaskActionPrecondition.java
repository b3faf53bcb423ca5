/*
 * Decides whether the finish action is offered for a workflow task. It uses cached flags from the
 * arguments when all four are present. Otherwise it loads the task by objectId and checks the same
 * four conditions live: the task can be completed, is not a manual transition, is not a failed
 * auto task and has no empty mandatory package.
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

public class FinishWorkflowTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"objectId"};

    public boolean queryExecute(String dest, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        boolean canExecute = false;

        // step 1: we check if the cached data is available
        String canCompleteStr  = args.get("canCompleteTask");
        String manualStr       = args.get("isManual");
        String autoFailureStr  = args.get("isFailedAutoTask");
        String noMandatoryStr  = args.get("hasEmptyMandatoryPkg");

        // If any one of the four flags is missing or empty, the whole cache is ignored and the
        // live check runs. Boolean.valueOf gives true only for "true" in any letter case, so
        // isManual="yes" counts as false: with canCompleteTask="true" and the other three "false"
        // or "yes", the action is enabled.
        if (canCompleteStr != null && canCompleteStr.length() > 0 &&
            manualStr      != null && manualStr.length() > 0      &&
            autoFailureStr != null && autoFailureStr.length() > 0 &&
            noMandatoryStr != null && noMandatoryStr.length() > 0)
        {
            // step 2: cached data is available, we evaluate if it's true or not
            canExecute = Boolean.valueOf(canCompleteStr).booleanValue() &&
                         !Boolean.valueOf(manualStr).booleanValue() &&
                         !Boolean.valueOf(autoFailureStr).booleanValue() &&
                         !Boolean.valueOf(noMandatoryStr).booleanValue();
            return canExecute;
        }
        else
        {
            try
            {
                // step 3: cached data is not available, we obtain the IWorkflowTask object given the objectId
                String objId = args.get("objectId");
                IWorkflowTask task = getWorkflowTask(component, objId);

                // step 4: we determine if the task can be completed
                boolean isTaskIncomplete = canCompleteTask(task);
                canExecute = isTaskIncomplete && !task.isManualTransition() &&
                             !task.isFailedAutoTask() &&
                             !WorkflowUtil.hasEmptyMandatoryPackage(task);
                return canExecute;
            }
            catch (DfException e)
            {
                // A DfException from loading or inspecting the task is rethrown unchecked, because
                // queryExecute declares no checked exceptions.
                throw new WrapperRuntimeException(e);
            }
        }
    }

    public String[] getRequiredParams()
    {
        // Returns a copy so callers cannot alter the shared static array.
        return (String[]) s_requiredParams.clone();
    }
}
