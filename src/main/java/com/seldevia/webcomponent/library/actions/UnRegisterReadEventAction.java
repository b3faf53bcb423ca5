/*
 * Removes the read-notification event from a repository object. queryExecute enables the action
 * only when the "events" argument contains the event name that NotificationService reports as the
 * read event. execute loads the object by "objectId" through ObjectCacheUtil, unregisters that
 * event and posts a success message with the object's name. A DfException is rethrown wrapped in
 * WrapperRuntimeException, so execute either returns true or throws.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.notification.NotificationService;

import java.util.Map;

public class UnRegisterReadEventAction
    implements IActionExecution, IActionPrecondition
{

    public UnRegisterReadEventAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId", "events"
        });
    }

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component component)
    {
        String events = params.get("events");
        String readNotificationEvent = NotificationService.getInstance().getReadNotificationEvent();
        // contains is a substring check on the raw argument string, so the list is not tokenized
        // first; a null argument disables the action.
        if(events != null && events.contains(readNotificationEvent))
            return true;
        else
            return false;
    }

    public boolean execute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component component, Map arguments)
    {
        String sId = params.get("objectId");
        try
        {
            IDfSysObject pObject = (IDfSysObject)ObjectCacheUtil.getObject(component.getDfSession(), sId);
            NotificationService nService = NotificationService.getInstance();
            // The event name comes from the service again, not from the arguments, so only the
            // read event is removed even if "events" lists others.
            pObject.unRegisterEvent(nService.getReadNotificationEvent());
            String m_objName = pObject.getObjectName();
            MessageService.addDetailedMessage(component, "MSG_UNREGISTER_READ_EVENT_SUCCESS", new String[] {
                m_objName
            }, null, false);
            return true;
        }
        catch(DfException d)
        {
            throw new WrapperRuntimeException(d);
        }
    }
}
