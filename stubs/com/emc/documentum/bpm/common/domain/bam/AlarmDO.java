// Stand-in for the process-reporting client library: an alarm (alert) instance update sent to the reporting server.
package com.emc.documentum.bpm.common.domain.bam;

import com.emc.documentum.bpm.common.domain.RootDO;

public class AlarmDO extends RootDO
{
    private String m_instanceId;
    private int m_status;
    private String m_logNote;

    public String getInstanceID()
    {
        return m_instanceId;
    }

    public void setInstanceID(String instanceId)
    {
        m_instanceId = instanceId;
    }

    public int getStatus()
    {
        return m_status;
    }

    public void setStatus(int status)
    {
        m_status = status;
    }

    public String getLogNote()
    {
        return m_logNote;
    }

    public void setLogNote(String logNote)
    {
        m_logNote = logNote;
    }
}
