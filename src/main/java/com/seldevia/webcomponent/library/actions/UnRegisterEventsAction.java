/*
 * Unregisters notification events on a repository object and reports success to the component.
 * queryExecute enables the action only when the "notificationStatus" argument says change
 * notification is on. execute takes the "events" argument, or when it is absent asks
 * NotificationService for the object's registered events, and keeps only those that are also
 * notification events. It then unregisters each on the object named by "objectId" and posts a
 * success message naming the object. A DfException is rethrown wrapped in WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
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

public class UnRegisterEventsAction
    implements IActionExecution, IActionPrecondition
{

    public UnRegisterEventsAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList args, Context conext, Component component)
    {
        String notificationStatus = args.get("notificationStatus");
        // A missing argument disables the action without calling NotificationsDataHandler.
        return notificationStatus != null && NotificationsDataHandler.isChangeNotificationOn(notificationStatus);
    }

    public boolean execute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component component, Map arguments1)
    {
        boolean bResult = false;
        String sId = params.get("objectId");
        // Without an object id nothing is fetched or unregistered, and false is returned.
        if(sId != null)
        {
            String events = params.get("events");
            String registeredEvents[] = null;
            NotificationService nService = NotificationService.getInstance();
            // A null "events" argument makes every event the service reports as registered on the
            // object a candidate; otherwise the caller's list is split by tokenizeEvents.
            if(events == null)
                registeredEvents = nService.getRegisteredEvents(sId);
            else
                registeredEvents = nService.tokenizeEvents(events);
            // Filtering against getNotificationEvents drops any candidate the notification service
            // does not list, e.g. registered {A, X} with notification events {A, B} leaves {A}.
            String multipleNotificationEvents[] = getUnRegisterEvents(registeredEvents, nService.getNotificationEvents());
            try
            {
                IDfSysObject pObject = (IDfSysObject)component.getDfSession().getObject(new DfId(sId));
                // The selected events are unregistered whether the caller named them or they were
                // taken from the object's registered events.
                if(multipleNotificationEvents != null)
                {
                    for(int i = 0; i < multipleNotificationEvents.length; i++)
                        pObject.unRegisterEvent(multipleNotificationEvents[i]);

                }
                String m_objName = pObject.getObjectName();
                MessageService.addDetailedMessage(component, "MSG_UNREGISTER_EVENTS_SUCCESS", new String[] {
                    m_objName
                }, null, false);
                bResult = true;
            }
            catch(DfException d)
            {
                throw new WrapperRuntimeException(d);
            }
        }
        return bResult;
    }

    // Returns the notification events that are among the given registered events
    private String[] getUnRegisterEvents(String registeredEvents[], String allEvents[])
    {
        List addList = new ArrayList();
        List remList = new ArrayList();
        if(registeredEvents != null)
        {
            for(int x = 0; x < registeredEvents.length; x++)
                remList.add(registeredEvents[x]);

        }
        // Output follows the order of allEvents, not registeredEvents. A duplicate in
        // registeredEvents yields the event once, a duplicate in allEvents yields it twice, and a
        // null allEvents throws NullPointerException.
        for(int i = 0; i < allEvents.length; i++)
        {
            String event = allEvents[i];
            if(remList.contains(event))
                addList.add(event);
        }

        String uEvents[] = new String[addList.size()];
        addList.toArray(uEvents);
        return uEvents;
    }
}
