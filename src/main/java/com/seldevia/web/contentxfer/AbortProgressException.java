package com.seldevia.web.contentxfer;

/**
 * Abort the content transfer operation when a StepProgressEvent is not in 
 * progress.
 * <p>
 * Any StepPostProcessor could abort the current content transfer operation by 
 * throwing this exception (or subclassing it RuntimeXXException).
 * <i>BaseContentApplication</i> will handle it appropriately - typically, it 
 * will cancel the StepSequenceProgressEvent or ServiceProgressEvent.  
 * </p> 
 */
public class AbortProgressException extends AbortException
{

    /**
     * Constractor for StepProgressXXXPostProcessor.
     *
     * @param event a StepProgessEvent containing any relevant information.
    */
    public AbortProgressException(StepProgressEvent event)
    {
		// Two typed constructors limit the cause to a step or a service progress event, even
		// though the base accepts any EventObject.
		super(event);
    }

    /**
     * Constractor for ServiceProgressXXXPostProcessor.
     *
     * @param event a ServiceProgressEvent containing any relevant
     *         information.
     */
    public AbortProgressException(ServiceProgressEvent event)
    {
		// Same as the step constructor; the event's text becomes the exception message.
		super(event);
    }

}
