package com.seldevia.web.common;

import java.util.EventListener;

/**
 * Receives the progress of a long operation.
 */
public interface IProgressEventListener extends EventListener
{
    /**
     * Called each time the operation reports progress.
     *
     * @param progressEvent the progress
     */
    public void onUpdate(IProgressEvent progressEvent);
}
