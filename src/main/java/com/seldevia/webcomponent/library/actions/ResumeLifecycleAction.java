/*
 * Precondition and execution for resuming an object's lifecycle. queryExecute enables the action
 * only for objects with no lock owner. execute asks LifecycleService whether the object can
 * resume, resumes it, and posts a success message naming the state before and after. Failures are
 * reported twice: as a completion error in objectMap for the action framework, and as a non-fatal
 * error on the container component.
 */
package com.seldevia.webcomponent.library.actions;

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

public class ResumeLifecycleAction implements IActionExecution,
        IActionPrecondition {
    private static final String[] s_requiredParams = { "objectId" };

    public String[] getRequiredParams() {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionId, IConfigElement config,
            ArgumentList args, Context actionContext,
            Component containerComponent) {
        boolean queryExec = false;

        // Any non-empty lock owner, including the current user, disables resume.
        String fileLock = args.get("lockOwner");
        if (fileLock == null || fileLock.length() == 0)
            queryExec = true;
        return queryExec;
    }

    public boolean execute(String actionId, IConfigElement config,
            ArgumentList args, Context actionContext,
            Component containerComponent, Map objectMap) {
        boolean execute = false;
        String bundlePath = config.getChildValue("nlsbundle");
        NlsResourceBundle bundle = new NlsResourceBundle(bundlePath);
        MessageService msgService = new MessageService();

        try {
            String objectId = args.get("objectId");
            LifecycleService ls = LifecycleService.getInstance();
            // A refusal is reported under the same message key through both channels and returns
            // false without fetching the object.
            if (!ls.canResume(objectId)) {
                ActionExecutionUtil.setCompletionError(objectMap, bundle, "MSG_CANNOT_RESUME", containerComponent, null, null);
                WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_CANNOT_RESUME", 
                        containerComponent, null, null);
                return execute;
            }
            IDfSysObject sysObject = (IDfSysObject) containerComponent
                    .getDfSession().getObject(new DfId(objectId));
            // The state name is read before resume, so the message can show where the object
            // started.
            String currentState = sysObject.getCurrentStateName();
            // Passes null and three false flags to LifecycleService.resume; their meaning lies in
            // that service.
            ls.resume(objectId, null, false, false, false);
            // The second name is read from the same sysObject after the resume call. Index 0 holds
            // the earlier reading and index 1 the later one, in the order the messages receive
            // them.
            String[] args1 = new String[] { currentState,
                    sysObject.getCurrentStateName() };

            // Both branches succeed. isInBaseState only picks the message key:
            // MSG_RESUME_TO_BASE_SUCCESS when the object is in its base state after resuming.
            if (!ls.isInBaseState(objectId)) {
                msgService.addMessage(bundle, "MSG_RESUME_SUCCESS", containerComponent, args1);
                execute = true;
            } else {
                msgService.addMessage(bundle, "MSG_RESUME_TO_BASE_SUCCESS", containerComponent, args1);
                execute = true;
            }
        } catch (DfException ex) {
            // A repository error from fetching, reading state or resuming is reported through both
            // channels with the exception attached.
            ActionExecutionUtil.setCompletionError(objectMap, bundle, "MSG_RESUME_ERROR", containerComponent, null, ex);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_RESUME_ERROR", 
                    containerComponent, null, ex);
        }
        return execute;
    }
}
