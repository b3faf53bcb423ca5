package com.seldevia.web.contentxfer.ucf;

import com.seldevia.ucf.common.notification.BaseNotificationMonitor;
import com.seldevia.web.contentxfer.AbortProgressException;
import com.seldevia.web.contentxfer.IPromptEventListener;
import com.seldevia.web.contentxfer.IPromptEventProvider;
import com.seldevia.web.contentxfer.IStepProgressListener;
import com.seldevia.web.contentxfer.IStepProgressProvider;
import com.seldevia.web.contentxfer.PromptEvent;
import com.seldevia.web.contentxfer.StepProgressEvent;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.form.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards UCF notifications to a step progress listener and a prompt listener. Events name the
 * configured providers as their source, not the monitor itself unless it stands in for one.
 */
public class NotificationMonitorSupport
        extends BaseNotificationMonitor
        implements IStepProgressProvider, IPromptEventProvider {

    private int m_stepCount             = 0;

    private IStepProgressListener     m_stepProgressListener;
    private IPromptEventListener         m_promptEventListener;
    private IStepProgressProvider         m_progressSource;
    private IPromptEventProvider         m_promptSource;

    // Remembers the specific operations on files, so the step count can be calculated.
    // Exact matches of (stage + fileSize + filePath) are counted once
    private final Map<String, String> m_stages = new HashMap<>();

    /**
     * When only one provider is given, this monitor stands in as the source of the other event
     * kind.
     */
    public NotificationMonitorSupport(IStepProgressProvider progressProvider) {
        init(progressProvider, this);
    }

    public NotificationMonitorSupport(IPromptEventProvider promptEventProvider) {
        init(this, promptEventProvider);
    }

    public NotificationMonitorSupport(
            IStepProgressProvider progressProvider,
            IPromptEventProvider promptEventProvider) {
        init(progressProvider, promptEventProvider);
    }

    private void init( IStepProgressProvider progressProvider,
                       IPromptEventProvider promptEventProvider) {
        // Both sources are required, so no event is ever created with a null source.
        if (progressProvider == null) {
            throw new NullPointerException("progress event source cannot be null");
        }

        if (promptEventProvider == null) {
            throw new NullPointerException("prompt event source cannot be null");
        }

        m_progressSource = progressProvider;
        m_promptSource = promptEventProvider;
    }

    public int notifyProgress(String filePath, String stage, int percent, long fileSize) {
        int abortRequested = 0;

        // E.g. stage "download", size 1024 and path "/a/b" give "download1024/a/b". Repeated
        // percent updates for the same key leave the step count unchanged, and each new key raises
        // it to the number of distinct keys seen so far.
        String stageKey = stage + fileSize + filePath;
        if ( m_stages.put( stageKey, stageKey ) == null ) {
            setStepCount( m_stages.size() );
        }

        IStepProgressListener listener = getStepProgressListener();
        if (listener != null) {
            // Only the file name reaches the listener, never the full client path.
            String file = Util.convertToUTF8( guessFileName(filePath) );
            List files = new ArrayList(1);
            files.add(file);
            //                                                          total range: 0 to 100 percent
            StepProgressEvent fpe = new StepProgressEvent(m_progressSource, stage, files, getStepCount(), 0, 100, percent);
            try {
                listener.progressChanged(fpe);
            } catch (AbortProgressException ape) {
                // the listener asked to abort
                abortRequested = 1;
            }
        }

        if (Trace.UCF_MANAGER)
            Trace.println(
                    "INotificationMonitor.notifyProgress [" +
                    "file=" + filePath + ", " +
                    "stage=" + stage + ", " +
                    percent + "% of " +
                    fileSize + " bytes]");

        // 1 tells the caller to abort and 0 to continue; without a listener this is always 0.
        return abortRequested;
    }

    // Extracts the file name from a Unix or Windows style path
    private String guessFileName(String filePath) {
        // A path starting with '/' is treated as Unix and only '/' is considered. Otherwise
        // whichever separator occurs last wins, e.g. "C:\dir\a.txt" gives "a.txt". A path with
        // neither separator is returned whole.
        int unixPos = filePath.lastIndexOf('/');
        int winPos = 0;

        if ( filePath.startsWith("/") ) {
            if (unixPos != -1) {
                return filePath.substring( unixPos + 1 );
            } else {
                return filePath;
            }
        }

        winPos = filePath.lastIndexOf('\\');
        if (winPos > unixPos) {
            return filePath.substring(winPos + 1);
        } else if (unixPos > winPos) {
            return filePath.substring(unixPos + 1);
        } else {
            return filePath;
        }
    }

    /**
     * Notifies about a questionable or error event that must be handled by the client,
     * by forwarding it to the registered prompt event listener.
     *
     * @param messageKey A message key that identifies the prompt message.
     * @param message A text prompt message explaining the user prompt.
     * @param promptType The type of the prompt.
     * @param values The values of optional substitution strings in the prompt message.
     * @return The answer of the prompt event listener, or <code>null</code> if no listener is set.
     */
    public String notifyEvent(
            String messageKey,
            String message,
            int promptType,
            String[] values) {
        if (Trace.UCF_MANAGER) {
            Trace.println("INotificationMonitor.notifyEvent [" +
                    "code=" + messageKey + ", " +
                    "message=" + message + ", " +
                    "promptType=" + promptType + ", " +
                    "values=" + (values != null ? Arrays.asList(values) : "null") + "]");
        }
        IPromptEventListener listener = getPromptEventListener();
        // Without a prompt listener the event is only traced and null is returned as the answer.
        return ((listener != null)
               ? listener.onUCFEvent(new PromptEvent(m_promptSource, messageKey, message, promptType, values))
               : null);
    }

    public void setStepProgressListener(IStepProgressListener listener) {
        m_stepProgressListener = listener;
    }

    public void setPromptEventListener(IPromptEventListener listener) {
            m_promptEventListener = listener;
    }

    public int getStepCount() { return m_stepCount; }
    protected void setStepCount(int stepCount) { m_stepCount = stepCount; }

    protected IStepProgressListener getStepProgressListener() { return m_stepProgressListener; }
    protected IPromptEventListener getPromptEventListener() { return m_promptEventListener; }
}
