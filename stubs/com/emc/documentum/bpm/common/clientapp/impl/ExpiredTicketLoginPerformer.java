// Stand-in for the process-reporting client library: logs a repository user in to the reporting server with a login ticket.
package com.emc.documentum.bpm.common.clientapp.impl;

import com.emc.documentum.bpm.common.domain.bam.UserSettingsDO;

public class ExpiredTicketLoginPerformer
{
    /** Hands out a fresh repository login ticket whenever the reporting server asks for one. */
    public interface TicketHolder
    {
        String getTicket();
    }

    private String m_username;
    private String m_docbase;
    private UserSettingsDO m_userSettings;
    private TicketHolder m_ticketHolder;

    public String getUsername()
    {
        return m_username;
    }

    public void setUsername(String username)
    {
        m_username = username;
    }

    public String getDocbase()
    {
        return m_docbase;
    }

    public void setDocbase(String docbase)
    {
        m_docbase = docbase;
    }

    public UserSettingsDO getUserSettings()
    {
        return m_userSettings;
    }

    public void setUserSettings(UserSettingsDO userSettings)
    {
        m_userSettings = userSettings;
    }

    public TicketHolder getTicketHolder()
    {
        return m_ticketHolder;
    }

    public void setTicketHolder(TicketHolder ticketHolder)
    {
        m_ticketHolder = ticketHolder;
    }

    /** The ticket to log in with, fetched from the ticket holder. */
    public String getTicket()
    {
        return m_ticketHolder == null ? null : m_ticketHolder.getTicket();
    }
}
