package com.seldevia.web.contentxfer_5_2_5.common;

import java.util.EventObject;
import java.util.Locale;

/**
 * Describes an event that occurs during a content transfer.
 *
 */
public class ContentXferProgressEvent extends EventObject
{
    /**
     * Creates a new <code>ContentXferProgressEvent</code> object.
     *
     * @param eventSource The source of the event.
     */
    public ContentXferProgressEvent(Object eventSource)
    {
        // The event holds mutable state; copyStream reuses one instance and updates it for each
        // buffer, so listeners must copy values they keep.
        super(eventSource);
    }

    /**
     * Sets the description for the event.
     *
     * @param strDescription The description for the event.
     */
    public void setDescription(String strDescription)
    {
        m_strDescription = strDescription;
    }

    /**
     * Sets the current position in the transfer.
     *
     * @param lCurrent The current position in the transfer.
     */
    public void setCurrent(long lCurrent)
    {
        m_lCurrent = lCurrent;
    }

    /**
     * Sets the target position for the content transfer.
     *
     * @param lTarget The target position for the content transfer.
     */
    public void setTarget(long lTarget)
    {
        // A target of zero or less turns off all progress notification in copyStream.
        m_lTarget = lTarget;
    }

    /**
     * Gets the description for the event.
     *
     * @return The description for the event or null if one was not set.
     */
    public String getDescription()
    {
        return m_strDescription;
    }

    /**
     * Gets the current point in the transfer.
     *
     * @return The current point in the transfer.
     */
    public long getCurrent()
    {
        return m_lCurrent;
    }

    /**
     * Gets the value that represents the end of the transfer.
     *
     * @return The value that represents the end of the transfer.
     */
    public long getTarget()
    {
        return m_lTarget;
    }

    /**
     * Gets the string representation of this object.
     *
     * @return The string representation of this object.
     */
    public String toString()
    {
        StringBuffer strBuffer = new StringBuffer();
        // A null description is rendered as the text "null".
        strBuffer.append(m_strDescription + "\n");

        Locale locale = s_lookup.getLocale();
        // Labels come from the lookup's own locale, not the default JVM locale.
        strBuffer.append(s_lookup.getString("MSG_CURRENT_POSITION", locale) + m_lCurrent + "\n");
        strBuffer.append(s_lookup.getString("MSG_TARGET_POSITION", locale) + m_lTarget);
        return strBuffer.toString();
    }

    private static NLSContentXfer s_lookup = new NLSContentXfer();
    private String m_strDescription = null;
    private long m_lCurrent = 0;
    private long m_lTarget = 0;
}
