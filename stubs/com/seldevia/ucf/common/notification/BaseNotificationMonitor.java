// Stand-in for the content-transfer framework: base of notification monitors; ignores the events it is given.
package com.seldevia.ucf.common.notification;

public abstract class BaseNotificationMonitor implements INotificationMonitor
{
    public int notifyProgress(String filePath, String stage, int percent, long fileSize)
    {
        return 0;
    }

    public String notifyEvent(String messageKey, String message, int promptType, String[] values)
    {
        return null;
    }
}
