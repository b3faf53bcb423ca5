// Stand-in for the process-reporting client library: the reporting server's simulation-data service (a remote bean).
package com.emc.documentum.bpm.common.services.bam;

public interface BamSimulationService
{
    String getBAMSimulationFile(String processId, String simulationFilter);
}
