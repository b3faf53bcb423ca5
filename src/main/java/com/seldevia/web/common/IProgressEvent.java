package com.seldevia.web.common;

import com.seldevia.nls.NlsResourceClass;

import java.util.Date;
import java.util.Locale;

/**
 * The progress of a long operation, made of steps, as reported to an IProgressEventListener.
 */
public interface IProgressEvent
{
    /**
     * @return the resource class of the messages of the operation
     */
    public NlsResourceClass getNlsClass();

    /**
     * @return the locale of the messages
     */
    public Locale getLocale();

    /**
     * @return the progress message
     */
    public String getMessage();

    /**
     * @return the time the event was made
     */
    public Date getTime();

    /**
     * @return the overall progress, in percent
     */
    public int getCompletionPercentage();

    /**
     * @return the number of steps of the operation
     */
    public int getStepCount();

    /**
     * @return the number of the step being carried out
     */
    public int getCurrentStepNumber();

    /**
     * @return the name of the step being carried out
     */
    public String getCurrentStep();

    /**
     * @return the progress of the current step, in percent
     */
    public int getCurrentStepCompletionPercentage();

    /**
     * @return true if the operation has ended and will report no further progress
     */
    public boolean isDone();
}
