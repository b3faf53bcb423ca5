package com.seldevia.web.contentxfer;

import java.util.EventListener;

/**
 * Listener for step progress. Only progressChanged can stop the process, by throwing
 * AbortProgressException; progressEnded declares no checked exception and so cannot.
 */
public interface IStepProgressListener extends EventListener 
{
    /**
     * This method is invoked while the step numbered
     * <code>evt.getStepNumber()</code> is processing.
     * 
     * @param evt notification from a provider instance.
     * @throws AbortProgressException Implementations should throw this
     * exception if a user or server side request is issued to cancel the
     * process.
     */
    void progressChanged(StepProgressEvent evt) throws AbortProgressException;

    /** 
     * This method is invoked after the step numbered
     * <code>evt.getStepNumber()</code> has finished processing. 
     * 
     * @param evt notification from a provider instance.
     */
    void progressEnded(StepProgressEvent evt);
}
