/*
 * Gives the launch-component evaluation the text form of one static check,
 * TaskSpaceUtil.isTaskSpaceContained; the name, action, config, arguments, context and component
 * passed in play no part in the result.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

/** "true" once TaskSpace's work area holds the session (TaskSpaceUtil.isTaskSpaceContained), else "false". */
public class TaskSpaceContainedEvaluator implements ILaunchComponentEvaluator
{
    public String evaluate(String strName, String strAction, IConfigElement config, ArgumentList args, Context context,
                           Component component)
    {
        // String.valueOf of a boolean yields exactly "true" or "false", never null.
        return String.valueOf(TaskSpaceUtil.isTaskSpaceContained());
    }
}
