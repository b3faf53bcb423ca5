// Stand-in for the content-transfer framework: receives progress and prompt events of a transfer.
package com.seldevia.ucf.common.notification;

public interface INotificationMonitor
{
    int notifyProgress(String filePath, String stage, int percent, long fileSize);

    /** A prompt or error event; returns the answer to a prompt (or null). */
    String notifyEvent(String messageKey, String message, int promptType, String[] values);
}
