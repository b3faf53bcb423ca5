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

    public boolean queryExecute(String s, IConfigElement iconfigelement, ArgumentList argumentlist, Context context, Component component)
    {
        boolean flag = false;
        String param = null;
        String param2 = null;
        String param3 = null;
        String param4 = null;
        // The shortcut applies only when all four arguments are present and non-empty. If any one
        // is missing, the task is loaded and all four checks come from it.
        if((param = argumentlist.get("canCompleteTask")) != null && param.length() > 0 && (param2 = argumentlist.get("isManual")) != null && param2.length() > 0 && (param3 = argumentlist.get("hasRejectPaths")) != null && param3.length() > 0 && (param4 = argumentlist.get("hasEmptyMandatoryPkg")) != null && param4.length() > 0)
        {
            // Each value counts only if it reads "true" in any letter case. hasEmptyMandatoryPkg
            // is negated, so "true", "true", "true", "false" allows the reject.
            flag = Boolean.valueOf(param).booleanValue() && Boolean.valueOf(param2).booleanValue() && Boolean.valueOf(param3).booleanValue() && !Boolean.valueOf(param4).booleanValue();
            return flag;
        }
        try
        {
            IWorkflowTask task = getWorkflowTask(component, argumentlist.get("objectId"));
            // && stops at the first false, so later task queries are skipped.
            flag = canCompleteTask(task) && task.isManualTransition() && task.hasRejectActivities() && !WorkflowUtil.hasEmptyMandatoryPackage(task);
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return flag;
    }

    public String[] getRequiredParams()
    {
        return (String[])s_requiredParams.clone();
    }

    private static final String s_requiredParams[] = {
        "objectId"
    };

}
