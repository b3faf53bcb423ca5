package com.seldevia.web.contentxfer;

/**
 * Interface implemented by non-DFC classes that wish to provide step progress
 * events.
 * 
 */

public interface IStepProgressProvider 
{
    /** 
     * Set a new <code>IStepProgressListener</code> instance to listen for and
     * manage step progress events. Calling this method should remove any
     * previous listener in the instance. The invocation will pass in
     * <code>null</code> to allow clients to unregister their listeners.
     */
     void setStepProgressListener(IStepProgressListener listener);
    
     /** 
     * This method is used to request the total number of steps that this
     * provider has scheduled to trigger processing. Please note that the value
     * returned by this method may not be the same at all times. Providers are
     * allowed to change the return value as they progress through their
     * processing.
     * 
     * @return total number of steps.
     */
    int getStepCount();
}
