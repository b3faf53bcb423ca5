/*
 * Removes a subscription to a repository object and unregisters its notification events.
 * queryExecute enables the action only when the subscriptions service exists, is installed for the
 * current docbase and reports the object as subscribed. execute unsubscribes through that service
 * and then chooses candidate events from the "events" argument or the object's registered events.
 * It keeps those known to NotificationService, unregisters them on the object and posts a success
 * message. A DfException during the object work is rethrown wrapped in WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.notification.NotificationService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnsubscribeAction
    implements IActionExecution, IActionPrecondition
{

    public UnsubscribeAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component component)
    {
        boolean bResult = false;
        // A new binding is made on each call; a null service disables the action rather than
        // failing.
        SubscriptionsHttpBinding subscr = new SubscriptionsHttpBinding();
        ISubscriptions subScriptions = subscr.getSubscriptionsService();
        if(subScriptions == null)
            return bResult;
        String sDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        if(subScriptions.isInstalled(sDocbase))
        {
            String sobjectId = params.get("objectId");
            // A null object id disables the action without asking the service.
            if(sobjectId != null && subScriptions.isSubscribed(sDocbase, sobjectId))
                bResult = true;
        }
        return bResult;
    }

    public boolean execute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component component, Map arguments1)
    {
        boolean bResult = false;
        SubscriptionsHttpBinding subscr = new SubscriptionsHttpBinding();
        ISubscriptions m_subScriptions = subscr.getSubscriptionsService();
        String m_sDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        String sobjectId = params.get("objectId");
        // A missing id or service makes execute return false with no change and no message.
        if(sobjectId != null && m_subScriptions != null)
        {
            // Unsubscribing happens before the object is fetched, so a DfException later in this
            // method comes after the subscription is already removed.
            m_subScriptions.unsubscribe(m_sDocbase, sobjectId);
            String events = params.get("events");
            String registeredEvents[] = null;
            NotificationService nService = NotificationService.getInstance();
            if(events == null)
                registeredEvents = nService.getRegisteredEvents(sobjectId);
            else
                registeredEvents = nService.tokenizeEvents(events);
            // For example, registered events {A, X} and notification events {A, B} give {A}; the
            // helper returns an empty array rather than null, so the length check below works.
            String multipleNotificationEvents[] = getUnRegisterEvents(registeredEvents, nService.getNotificationEvents());
            try
            {
                IDfSysObject pObject = (IDfSysObject)component.getDfSession().getObject(new DfId(sobjectId));
                // Events named by the caller, or otherwise the events registered on the object,
                // are unregistered.
                if(multipleNotificationEvents.length > 0)
                {
                    for(int i = 0; i < multipleNotificationEvents.length; i++)
                        pObject.unRegisterEvent(multipleNotificationEvents[i]);

                }
                String m_objName = pObject.getObjectName();
                MessageService.addDetailedMessage(component, "MSG_UNSUBSCRIBE_SUCCESS", new String[] {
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
        // Order follows allEvents; a null allEvents throws NullPointerException, while a null
        // registeredEvents yields an empty array.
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
