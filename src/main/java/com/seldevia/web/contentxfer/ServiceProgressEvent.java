package com.seldevia.web.contentxfer;

import java.util.EventObject;

/**
 * Progress event for content transfer service.
 * 
 */
public class ServiceProgressEvent extends EventObject
{

    /**
     * The index of the current step in the operation.
     */
    private int m_currentStep;
    
    /**
     * The total number of steps in the operation.
     */
    private int m_stepCount;

    /**
     * Step progress information.
     */
    private StepProgressEvent m_stepProgress;

    /**
     * The message associated with the step progress.
     */
    private String m_message;


    /**
     * Creates a service progress event with the given parameters.
     *
     * @param source  the source of the event
     * @param message the progress message
     * @param stepCount the number of steps in the operation
     * @param currentStep the current step in the operation
     * @param stepProgress the underlying step proress event
     */
    public ServiceProgressEvent(Object source,
        String message, int stepCount, int currentStep, StepProgressEvent stepProgress)
    {

        // EventObject rejects a null source with IllegalArgumentException.
        super(source);

        // Stored without validation. JobAdapter grows its steps to stepCount, advances to
        // currentStep and dereferences stepProgress, so it needs a non-null step progress.
        m_message = message;
        m_stepCount = stepCount;
        m_currentStep = currentStep;
        m_stepProgress = stepProgress;
    } // end constructor.

    // Attribute accessor methods.

    /**
     * Returns the current step in this <code>ServiceProgressEvent</code>.
     *
     * @return the current step
     * @see #m_currentStep
     */
    public int getCurrentStep()
    {

        // Not checked against the step count.
        return m_currentStep;

    } // end getCurrentStep().

    /**
     * Returns the step count in this <code>ServiceProgressEvent</code>.
     *
     * @return the number of steps
     * @see #m_stepCount
     */
    public int getStepCount()
    {

        return m_stepCount;

    } // end getStepCount().

    /**
     * Returns the <code>StepProgressEvent</code> instance in this
     * <code>ServiceProgressEvent</code>.
     *
     * @return the step progress
     * @see #m_stepProgress
     */
    public StepProgressEvent getStepProgress()
    {

        return m_stepProgress;

    } // end getStepProgress().

    /**
     * Returns the message in this <code>ServiceProgressEvent</code>.
     *
     * @return the service progress message
     * @see #m_message
     */
    public String getMessage()
    {

        return m_message;

    } // end getMessage().

    /**
     * Returns a <code>String</code> representation of this instance.
     *
     * @return a describing sting
     */
    public String toString()
    {

        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        buffer.append("stepCount=");
        buffer.append(String.valueOf(this.getStepCount()));
        buffer.append(", ");
        buffer.append("currentStep=");
        buffer.append(String.valueOf(this.getCurrentStep()));
        buffer.append(", ");
        buffer.append("message=");
        // String.valueOf prints "null" for a missing message or step progress. A step progress is
        // printed with its own toString.
        buffer.append(String.valueOf(this.getMessage()));
        buffer.append(", ");
        buffer.append("stepProgress=");
        buffer.append(String.valueOf(this.getStepProgress()));
        buffer.append(']');
        return (buffer.toString());

    } // end toString().

} // end ServiceProgressEvent.class.
