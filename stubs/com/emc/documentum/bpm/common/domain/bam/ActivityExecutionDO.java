// Stand-in for the process-reporting client library: execution data of one activity instance.
package com.emc.documentum.bpm.common.domain.bam;

import com.emc.documentum.bpm.common.domain.RootDO;

public class ActivityExecutionDO extends RootDO
{
    private String m_activityInstanceId;

    public String getActivityInstanceId()
    {
        return m_activityInstanceId;
    }

    public void setActivityInstanceId(String activityInstanceId)
    {
        m_activityInstanceId = activityInstanceId;
    }
}
