/*
 * Decides whether the skill info feature is used when an action launches a component. It returns
 * "true" only when the criterion name matches "useSkillInfo", ignoring case, and
 * QueueManagementUtil reports skill info support for the component's session. Every other case
 * gives "false", including a DfException, which is written to the trace only when action service
 * tracing is on.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * Returns whether or not the skill info capability should be used.
 */
public class WQUseSkillInfoEvaluator implements ILaunchComponentEvaluator
{

    public WQUseSkillInfoEvaluator()
    {
    }

    public String evaluate(String criterionName, String arg, IConfigElement config, ArgumentList paramList, Context context, Component componentContext)
    {
        String returnValue = "false";
        if(criterionName != null && criterionName.equalsIgnoreCase(CRITERION))
            try
            {
                if(QueueManagementUtil.isWQSkillInfoSupported(componentContext.getDfSession()))
                    returnValue = "true";
            }
            catch(DfException e)
            {
                if(Trace.ACTIONSERVICE)
                    Trace.println((new StringBuilder()).append("WQUseSkillInfoEvaluator.evaluate() receives an exception: ").append(e.getMessage()).toString());
            }
        return returnValue;
    }

    public static String CRITERION = "useSkillInfo";

}
