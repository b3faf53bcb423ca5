/*
 * Promotes an object in its lifecycle through the lifecycle service and reports the outcome as a
 * user message. queryExecute makes the action available only when no lockOwner argument is
 * present. execute checks canPromote first. On success it rereads the object to show its state
 * name. On refusal or a repository error it records the same message key both as the completion
 * error and as a non-fatal error.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.actions.lifecycle.LifecycleService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class PromoteAction
    implements IActionExecution, IActionPrecondition
{

    public PromoteAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String strServiceName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        boolean result = false;
        String lockOwner = args.get("lockOwner");
        // A missing or empty lockOwner enables the action; any non-empty value disables it.
        if(lockOwner == null || lockOwner.length() == 0)
            result = true;
        return result;
    }

    public boolean execute(String strServiceName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        boolean result = false;
        IDfSession session = null;
        IDfSysObject contextObject = null;
        // The message keys below are looked up in the bundle named by the action's nlsbundle
        // config child.
        String nlsBundle = config.getChildValue("nlsbundle");
        NlsResourceBundle bundle = new NlsResourceBundle(nlsBundle);
        new MessageService();
        try
        {
            String objectId = args.get("objectId");
            LifecycleService service = LifecycleService.getInstance();
            contextObject = null;
            if(service.canPromote(objectId))
            {
                service.promote(objectId, null, false, false);
                session = component.getDfSession();
                // The object is fetched only after promote, so the success message shows the state
                // name read after promotion.
                IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
                MessageService.addMessage(bundle, "MSG_PROMOTE_SUCCESS", component, new String[] {
                    object.getCurrentStateName()
                });
                result = true;
            } else
            {
                // Refusal is not an exception: both error records get MSG_CANNOT_PROMOTE and
                // result stays false.
                ActionExecutionUtil.setCompletionError(otherArgs, bundle, "MSG_CANNOT_PROMOTE", component, null, null);
                WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_CANNOT_PROMOTE", component, null, null);
            }
        }
        catch(DfException dfe)
        {
            // A failure in canPromote, promote or the reread lands here. The exception is attached
            // to both error records and false is returned, even if promote had already run.
            ActionExecutionUtil.setCompletionError(otherArgs, bundle, "MSG_PROMOTE_ERROR", component, null, dfe);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_PROMOTE_ERROR", component, null, dfe);
        }
        return result;
    }
}
