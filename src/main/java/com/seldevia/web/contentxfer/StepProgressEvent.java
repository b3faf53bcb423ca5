package com.seldevia.web.contentxfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Progress event for a single step of a transfer.
 *
 */
public class StepProgressEvent extends EventObject
{


    /**
     * Step number.
     */
    private int m_stepNumber;

    /**
     * Step name.
     */
    private String m_stepName;

    /**
     * Progress value.
     */
    private int m_progress;

    /**
     * Flag indicating if progress is indeterminate or not.
     */
    private boolean m_indeterminate;

    /** 
     * Minimum value in the progress range.
     */
    private int m_minimum;

    /**
     * Maximum value in the progress range.
     */
    private int m_maximum;

    /**
     * List of more message information, kept as an unmodifiable copy.
     */
    private List m_moreInfo;


    /**
     * Creates a step progress event with the given parameters.
     *
     * @param source  the source of the event
     * @param stepName the step name
     * @param moreInfo more information
     * @param stepNumber the step number
     * @param minimum the minimum progress value
     * @param maximum the maximum progress value
     * @param progress the progress value
     * @param indeterminate whether the progress is indeterminate
     */
    protected StepProgressEvent(IStepProgressProvider source,
                                    String stepName,
                                    List moreInfo,
                                    int stepNumber,
                                    int minimum,
                                    int maximum,
                                    int progress,
                                    boolean indeterminate)
    {

        // The source must be non-null (EventObject) and is what getProvider returns.
        super(source);

        m_stepName = stepName;
        // moreInfo is copied into an unmodifiable list, so later changes by the caller do not
        // reach the event and consumers cannot change it. Null stays null rather than becoming an
        // empty list.
        if (moreInfo != null)
        {
            List copy = new ArrayList(moreInfo.size());
            copy.addAll(moreInfo);
            m_moreInfo = Collections.unmodifiableList(copy);
        }
        // The range and progress are stored unchecked: progress may lie outside minimum..maximum,
        // and maximum may equal minimum. JobAdapter computes (progress - minimum) / (maximum -
        // minimum) from them.
        m_stepNumber = stepNumber;
        m_minimum = minimum;
        m_maximum = maximum;
        m_progress = progress;
        // When true, JobAdapter ignores the range and reports -1 percent.
        m_indeterminate = indeterminate;

    } // end constructor.

    /**
     * Creates a step progress event with the given parameters and
     * no more information.
     *
     * @param source  the source of the event
     * @param stepName the step name
     * @param stepNumber the step number
     * @param minimum the minimum progress value
     * @param maximum the maximum progress value
     * @param progress the progress value
     * @param indeterminate whether the progress is indeterminate
     */
    protected StepProgressEvent(IStepProgressProvider source,
                                    String stepName,
                                    int stepNumber,
                                    int minimum,
                                    int maximum,
                                    int progress,
                                    boolean indeterminate)
    {
        // delegate super construction to another constructor
        this(source, stepName, null, stepNumber, minimum, maximum,
            progress, indeterminate);
    } // end constructor.


    /**
     * Creates a step progress event with the given parameters
     * for a determinate transfer.
     *
     * @param source  the source of the event
     * @param stepName the step name
     * @param moreInfo more information
     * @param stepNumber the step number
     * @param minimum the minimum progress value
     * @param maximum the maximum progress value
     * @param progress the progress value
     */
    public StepProgressEvent(IStepProgressProvider source,
                                String stepName,
                                List moreInfo,
                                int stepNumber,
                                int minimum,
                                int maximum,
                                int progress)
    {
        // delegate super construction to another constructor
        this(source, stepName, moreInfo, stepNumber, minimum, maximum,
            progress, false);
    } // end constructor.

    /**
     * Creates a step progress event with the given parameters
     * for a determinate transfer.
     *
     * @param source  the source of the event
     * @param stepName the step name
     * @param stepNumber the step number
     * @param minimum the minimum progress value
     * @param maximum the maximum progress value
     * @param progress the progress value
     */
    public StepProgressEvent(IStepProgressProvider source,
                                String stepName,
                                int stepNumber,
                                int minimum,
                                int maximum,
                                int progress)
    {
        // delegate super construction to another constructor
        this(source, stepName, stepNumber, minimum, maximum,
            progress, false);
    } // end constructor.

    /**
     * Creates a step progress event with the given parameters
     * for an indeterminate transfer size.
     *
     * @param source  the source of the event
     * @param stepName the step name
     * @param stepNumber the step number
     */
    public StepProgressEvent(IStepProgressProvider source,
                                String stepName,
                                int stepNumber)
    {
        // delegate super construction to another constructor
        this(source, stepName, stepNumber, 0, 100, -1, true);
    } // end constructor.


    // Attribute accessor methods.

    /**
     * Returns the current step name in this <code>StepProgressEvent</code>.
     *
     * @return the step name
     * @see #m_stepName
     */
    public String getStepName()
    {

        return m_stepName;

    } // end getStepName().

    /**
     * Returns the indeterminate attribute.
     *
     * @return the indeterminate flag
     * @see #m_indeterminate
     */
    public boolean isIndeterminate()
    {

        // Indeterminate events from the three-argument constructor carry range 0..100 and progress
        // -1, so check this flag before using the range.
        return m_indeterminate;

    } // end isIndeterminate().

    /**
     * Returns the maximum value in this <code>StepProgressEvent</code>.
     *
     * @return the maximum value
     * @see #m_maximum
     */
    public int getMaximum()
    {

        return m_maximum;

    } // end getMaximum().

    /**
     * Returns the minimum value in this <code>StepProgressEvent</code>.
     *
     * @return the minimum value
     * @see #m_minimum
     */
    public int getMinimum()
    {

        return m_minimum;

    } // end getMinimum().

    /**
     * Returns the current progress value in
     * this <code>StepProgressEvent</code>.
     *
     * @return the current progress value
     * @see #m_progress
     */
    public int getProgress()
    {

        // Not clamped to the range; -1 for indeterminate events.
        return m_progress;

    } // end getProgress().

    /**
     * Returns the step number in this <code>StepProgressEvent</code>.
     *
     * @return the step number
     * @see #m_stepNumber
     */
    public int getStepNumber()
    {

        // As given by the caller; DfOperationMonitorSupportSimple passes a 1-based index.
        return m_stepNumber;

    } // end getStepNumber().

    /**
     * Returns the content transfer progress provider
     * associated with this <code>StepProgressEvent</code>.

     * @return the content transfer progress provider
     */
    public IStepProgressProvider getProvider()
    {

        // Every constructor takes an IStepProgressProvider as source.
        return (IStepProgressProvider) super.getSource();

    } // end getProvider().

    /**
     * Returns the more information associated with this message progress event.
     *
     * @return more info
     */
    public List getMoreInfo()
    {
        // An unmodifiable copy, or null when no info was given.
        return (m_moreInfo);
    } // end getMoreInfo().

    /**
     * Returns a <code>String</code> representation of this instance.
     *
     * @return a describing sting
     */
    public String toString()
    {

        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        buffer.append("min=");
        buffer.append(String.valueOf(this.getMinimum()));
        buffer.append(", ");
        buffer.append("max=");
        buffer.append(String.valueOf(this.getMaximum()));
        buffer.append(", ");
        buffer.append("progress=");
        buffer.append(String.valueOf(this.getProgress()));
        buffer.append(", ");
        buffer.append("indeterminate=");
        buffer.append(String.valueOf(this.isIndeterminate()));
        buffer.append(", ");
        buffer.append("stepName=");
        buffer.append(String.valueOf(this.getStepName()));
        buffer.append(", ");
        buffer.append("stepNumber=");
        buffer.append(String.valueOf(this.getStepNumber()));
        buffer.append(", ");
        buffer.append("moreInfo=");
        // Prints [] when there is no info, while getMoreInfo returns null.
        buffer.append((m_moreInfo != null) ? (Object) m_moreInfo : Collections.EMPTY_LIST);
        buffer.append(']');
        return (buffer.toString());

    } // end toString().

} // end StepProgressEvent.class.
