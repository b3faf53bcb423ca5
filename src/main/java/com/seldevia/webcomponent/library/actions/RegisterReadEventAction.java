/*
 * Registers a read notification event on an object after checking the object's permit level.
 * queryExecute hides the action when the events argument already contains the read notification
 * event name. execute compares the permit against the service's minimum, registers the event, and
 * adds a success message or a non-fatal error. Registration failures are shown to the user, while
 * failures to load the object or read its attributes are rethrown unchecked.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.notification.NotificationService;

import java.util.Map;

public class RegisterReadEventAction
    implements IActionExecution, IActionPrecondition
{

    public RegisterReadEventAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId", "events"
        });
    }

    public boolean queryExecute(String serviceName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        String events = args.get("events");
        String event = NotificationService.getInstance().getReadNotificationEvent();
        // contains is a substring test, so the event name appearing anywhere in the events string
        // disables the action; a null events value leaves it enabled.
        if(events != null && events.contains(event))
            return false;
        return true;
    }

    public boolean execute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        boolean result = false;
        int permit = 0;
        String objectId = args.get("objectId");
        try
        {
            IDfSysObject object = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), objectId);
            permit = object.getPermit();
            NotificationService service = NotificationService.getInstance();
            // The permit is compared numerically with the service minimum; below it, an error is
            // recorded and false is returned without registering.
            if(permit < service.getReadNotificationMinPermitLevel())
            {
                ActionExecutionUtil.setCompletionError(otherArgs, component, "MSG_ERROR_INSUFFICIENT_READ_NOTIFICATION_PERMISSION", null);
                WebComponentErrorService.getService().setNonFatalError(component, "MSG_ERROR_INSUFFICIENT_READ_NOTIFICATION_PERMISSION", null, null);
            } else
            {
                try
                {
                    // The notification text comes from the component's string resource
                    // MSG_READ_EVENT_INSTRUCTION, and the event name comes from the notification
                    // service.
                    object.registerEvent(component.getString("MSG_READ_EVENT_INSTRUCTION"), service.getReadNotificationEvent(), 0, true);
                }
                catch(DfException dfe)
                {
                    ActionExecutionUtil.setCompletionError(otherArgs, component, "MSG_ERROR_READ_NOTIFICATION_REGISTRATION", null);
                    WebComponentErrorService.getService().setNonFatalError(component, "MSG_ERROR_READ_NOTIFICATION_REGISTRATION", null, dfe);
                    // Returns false at once, so no success message is added after a failed
                    // registration.
                    return result;
                }
                // The name is read after registration only to fill in the success message.
                String objectName = object.getObjectName();
                MessageService.addDetailedMessage(component, "MSG_REGISTER_READ_EVENT_SUCCESS", new String[] {
                    objectName
                }, null, false);
                result = true;
            }
        }
        catch(DfException dfe)
        {
            // Errors from loading the object or reading its permit or name are rethrown unchecked
            // instead of being shown as messages.
            throw new WrapperRuntimeException(dfe);
        }
        return result;
    }
}
