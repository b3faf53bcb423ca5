// Stand-in for the process-reporting client library: locale and time zone a user logs in to the reporting server with.
package com.emc.documentum.bpm.common.domain.bam;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class UserSettingsDO implements Serializable
{
    private Locale m_locale;
    private TimeZone m_timeZone;

    public Locale getLocale()
    {
        return m_locale;
    }

    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    public TimeZone getTimeZone()
    {
        return m_timeZone;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        m_timeZone = timeZone;
    }
}
