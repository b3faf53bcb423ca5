/*
 * Decides whether the repeat action is offered for a task: it must be completable, repeatable and
 * not a failed automatic task. If the precondition arguments supply all three flags as non-empty
 * strings, the decision uses only those strings. Otherwise the task is loaded by objectId and the
 * task itself is asked.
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

/**
 *
 *         A customized class for RepeatWorkflowTaskAction.
 *
 */
public class RepeatWorkflowTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper
    implements IActionPrecondition
{
    public RepeatWorkflowTaskActionPrecondition()
    {
    }

    /**
     * Here we are expecting parameters in the following order:
     *   objectId, canCompleteTask, isRepeatable, isFailedAutoTask
     */
    public boolean queryExecute(String strActionId
        , IConfigElement actionDefinition
        , ArgumentList precondition
        , Context context
        , Component component)
    {
        boolean bExecute = true;
        String strRepeatable = null;
        String strFailedAuto = null;

        String strCanCompleteTask =
            precondition.get("canCompleteTask");
        // The assignments inside the condition run only while the earlier parts are false, so a
        // missing canCompleteTask sends control to the task lookup before isRepeatable is ever
        // read.
        if((strCanCompleteTask == null || strCanCompleteTask.length() == 0)
            || (strRepeatable = precondition.get("isRepeatable")) == null
            || strRepeatable.length() == 0
            || (strFailedAuto = precondition.get("isFailedAutoTask")) == null
            || strFailedAuto.length() == 0)
        {
            try
            {
                String strTaskId = precondition.get("objectId");
                // Only objectId is needed on this path, which is why it is the single required
                // parameter.
                IWorkflowTask task = getWorkflowTask(component, strTaskId);
                boolean bParamBasedRet =
                    //can complete task
                    canCompleteTask(task)
                    //task is repeatable
                    && task.isRepeatable()
                    //failed automatic
                    && !task.isFailedAutoTask();

                bExecute = bParamBasedRet;
            }
            catch (DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
        }
        else
        {
            //have all the values in the conditions
            boolean bParamBasedRet =
                //can complete task
                Boolean.valueOf(strCanCompleteTask).booleanValue()
                //repeatable
                && Boolean.valueOf(strRepeatable).booleanValue()
                //failed auto
                && !Boolean.valueOf(strFailedAuto).booleanValue();
            bExecute = bParamBasedRet;
        }

        return (bExecute);
    }

   public String[] getRequiredParams()
   {
       // Returns a copy so callers cannot change the shared array.
       return (String[])s_requiredParams.clone();
   }

   private static final String[] s_requiredParams =
   {
       "objectId"
   };
}
