/*
 * Receives progress-change and end notifications; only progressChanged may throw
 * AbortProgressException.
 */
package com.seldevia.web.contentxfer;

import java.util.EventListener;

public interface IServiceProgressListener extends EventListener
{
    void progressChanged(ServiceProgressEvent sse)
            throws AbortProgressException;

    void progressEnded(ServiceProgressEvent sse);
}
