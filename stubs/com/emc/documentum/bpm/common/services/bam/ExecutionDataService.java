// Stand-in for the process-reporting client library: the reporting server's execution-data service (a remote bean).
package com.emc.documentum.bpm.common.services.bam;

import com.emc.documentum.bpm.common.domain.bam.AlarmDO;

import java.util.List;

public interface ExecutionDataService
{
    List getActivityExecutionDataByProcessInstancesList(List processInstanceIds);

    List getAllProcessExecutionData();

    void updateAlarmInstance(AlarmDO alarm);
}
