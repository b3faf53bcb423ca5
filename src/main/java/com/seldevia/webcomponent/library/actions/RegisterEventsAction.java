/*
 * Registers notification events on a repository object. The action is enabled only when a
 * "notificationStatus" argument is present and NotificationsDataHandler reports that change
 * notification is not on. execute takes the already-registered events from the "events" argument
 * when it is given, or else asks NotificationService for them. It removes those from the service's
 * full list of notification events and registers each remaining event on the object. It then posts
 * a success message. An invalid-event error becomes a non-fatal message, and any other repository
 * error is rethrown.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.notification.NotificationService;
import com.seldevia.webcomponent.library.subscription.NotificationsDataHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterEventsAction
    implements IActionExecution, IActionPrecondition
{

    public RegisterEventsAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String serviceName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        String status = args.get("notificationStatus");
        // A missing status disables the action.
        return status != null && !NotificationsDataHandler.isChangeNotificationOn(status);
    }

    public boolean execute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        boolean result = false;
        String objectId = args.get("objectId");
        // Without an object id, nothing is registered and false is returned.
        if(objectId == null)
            return result;
        String commandset = args.get("events");
        String registeredEvents[] = null;
        String registerEvents[] = null;
        NotificationService service = NotificationService.getInstance();
        if(commandset == null)
            registeredEvents = service.getRegisteredEvents(objectId);
        else
            registeredEvents = service.tokenizeEvents(commandset);
        // For example, notification events {A, B, C} with {A} already registered leaves {B, C} to
        // register.
        registerEvents = getRegisterEvents(registeredEvents, service.getNotificationEvents());
        try
        {
            IDfSysObject object = (IDfSysObject)component.getDfSession().getObject(new DfId(objectId));
            if(registerEvents != null)
            {
                // An empty array registers nothing but still reaches the success message.
                for(int i = 0; i < registerEvents.length; i++)
                    object.registerEvent("", registerEvents[i], 0, true);

            }
            String objectName = object.getObjectName();
            MessageService.addDetailedMessage(component, "MSG_REGISTER_EVENTS_SUCCESS", new String[] {
                objectName
            }, null, false);
            result = true;
        }
        catch(DfException dfe)
        {
            // Only this message id becomes a non-fatal error with a false return. Events
            // registered earlier in the loop are not undone here.
            if(dfe.getMessageId().equals("DM_EVENT_E_INVALID_EVENT"))
            {
                ErrorMessageService.getService().setNonFatalError(component, "MSG_INVALID_SYSTEM_EVENT", dfe);
                return result;
            }
            // Any other repository error propagates unchecked.
            throw new WrapperRuntimeException(dfe);
        }
        return result;
    }

    // Returns the notification events that are not yet registered
    private String[] getRegisterEvents(String registeredEvents[], String notificationEvents[])
    {
        // The result keeps the order of notificationEvents. A null registeredEvents is treated as
        // empty, so every notification event is returned.
        List eventsToRegister = new ArrayList();
        List registeredEventsList = new ArrayList();
        if(registeredEvents != null)
        {
            for(int i = 0; i < registeredEvents.length; i++)
                registeredEventsList.add(registeredEvents[i]);

        }
        for(int i = 0; i < notificationEvents.length; i++)
        {
            String notificationEvent = notificationEvents[i];
            // List.contains compares with equals, so only exact string matches count as already
            // registered.
            if(!registeredEventsList.contains(notificationEvent))
                eventsToRegister.add(notificationEvent);
        }

        String registeredEventsArray[] = new String[eventsToRegister.size()];
        eventsToRegister.toArray(registeredEventsArray);
        return registeredEventsArray;
    }
}
