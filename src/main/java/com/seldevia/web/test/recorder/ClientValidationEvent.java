package com.seldevia.web.test.recorder;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;

import java.util.List;

/**
 * Event class used to record client side validation.
 */
public class ClientValidationEvent extends ClientUserEvent
{
    /**
     * Creates a client validation event.
     * 
     * @param formId
     *            id of the form that contains the control
     * @param controlTestId
     *            test id of the control being validated
     * @param eventName
     *            name of the validation event
     * @param eventArgs
     *            event arguments
     * @return client validation event object
     */
    public static ClientValidationEvent makeEvent(String formId, String controlTestId, String eventName, String eventArgs)
    {
        // Always builds this subclass directly, bypassing the registered creators used by
        // ClientUserEvent.makeEvent.
        ClientValidationEvent clientValidationEvent;
        clientValidationEvent = new ClientValidationEvent(formId, controlTestId, eventName, eventArgs);
        return clientValidationEvent;
    }

    /**
     * Constructs a client validation event.
     * 
     * @param formId
     *            id of the form that contains the control
     * @param controlTestId
     *            test id of the control being validated
     * @param eventName
     *            name of the validation event
     * @param eventArgs
     *            event arguments
     */
    ClientValidationEvent(String formId, String controlTestId, String eventName, String eventArgs)
    {
        super(formId, controlTestId, eventName, eventArgs);
    }

    /**
     * Looks up the validated control in the given component by the event's test id.
     * 
     * @param component
     *            the component container
     * @return the designated control
     */
    public Control getControl(Component component)
    {
        // The given component is searched instead of the one held by ComponentManager,
        // since the latter may have changed or been released.
        return getTestControlInContainer(component, getControlTestId());
    }

    /**
     * Static utility class used to get latest validation events.
     */
    public static class Manager
    {
        /**
         * Returns only the client user events of this class recorded for the form.
         */
        public static List<ClientValidationEvent> getLatestEvents(String formId)
        {
            return ControlEventManager.getLatestClientUserEvents(formId, ClientValidationEvent.class);
        }

        public static void removeEvents(String formId, List<ClientValidationEvent> events)
        {
            ControlEventManager.removeClientUserEvents(formId, events);
        }

        public static void addEvents(String formId, List<ClientValidationEvent> events)
        {
            ControlEventManager.addClientUserEvents(formId, events);
        }
    }

}
