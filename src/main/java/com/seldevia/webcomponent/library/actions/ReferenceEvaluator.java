/*
 * Answers, as the string true or false, whether the object named by objectId is a reference, for
 * use when choosing which component to launch. The repository is checked only when the criterion
 * passed in reserved matches isreference, ignoring case. Any other criterion, a missing objectId,
 * an object without the i_is_reference attribute, or a repository error yields false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ReferenceEvaluator
    implements ILaunchComponentEvaluator
{

    public ReferenceEvaluator()
    {
    }

    public String evaluate(String reserved, String componentId, IConfigElement config, ArgumentList args, Context dmfContext, Component component)
    {
        String isReference;
        // For example, reserved IsReference passes, while null or any other name returns false
        // without touching the repository.
        if(reserved == null || !reserved.equalsIgnoreCase(CRITERION))
        {
            isReference = "false";
        } else
        {
            IDfSession session = null;
            isReference = null;
            String objectId = args.get("objectId");
            if(objectId == null || objectId.length() == 0)
            {
                isReference = "false";
            } else
            {
                try
                {
                    session = component.getDfSession();
                    IDfPersistentObject object = session.getObject(new DfId(objectId));
                    isReference = "false";
                    // hasAttr is checked first, so objects whose type lacks the attribute answer
                    // false instead of failing.
                    if(object.hasAttr("i_is_reference") && object.getBoolean("i_is_reference"))
                        isReference = "true";
                }
                catch(DfException e)
                {
                    // Errors are traced only when action service tracing is on; otherwise they are
                    // silent and give false.
                    if(Trace.ACTIONSERVICE)
                        Trace.println("ReferenceEvaluator.evaluate() receives an exception: " + e.getMessage());
                    isReference = "false";
                }
            }
        }
        return isReference;
    }

    /**
     * The criterion name this evaluator answers to; it is compared ignoring case.
     */
    public static String CRITERION = "isreference";

}
