package com.seldevia.web.contentxfer;

import java.util.EventObject;

/**
 * Aborts the content transfer operation at any time during the operation.
 * <p>
 * To ensure appropriate behavior on component performance, GUI controls must
 * authorize the canceling of the content transfer. Currently, it is only
 * allowed through the StepProgressEvent postProcessor or
 * ServiceProgressEvent postProcessor. A throwing of AbortProgressException
 * from the StepProgressEvent preProcessor or ServiceProgressEvent
 * preProcessor is ignored.
 * </p>
 */

public abstract class AbortException extends ContentTransferException
{

    /**
     * Holds the event, which trigger the aborting the content transfer. 
     */
    private final EventObject m_event;

    /**
     * Constructs AbortException object.
     * <p>
     * Protects subclass object creation: only StepProgressXXException
     * and ServiceProgressXXException, which holds the pre/postProcessor event,
     * may subclass this exception. 
     * </p>
     *
     * @param event the progress event.
     */
    protected AbortException(EventObject event)
    {
        // The message is the event's own text, so a null event fails here with a
        // NullPointerException before the field is set.
        super(event.toString());
        m_event = event;
    }

    /**
     * Returns the progress event.
     * <br>
     * If the subclass extends StepProgressXXException, the return value are
     * sub-class of StepProgressEvent. Otherwise, a ServiceProgressEvent
     * sub-class object is returned.
     *
     * @return the progress event.
     */
    public EventObject getEventObject()
    {
        // Kept as the original event object so a handler can cast it back to the step or service
        // event that caused the abort.
        return m_event;
    }	
}
