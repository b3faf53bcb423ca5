// Stand-in for the process-reporting client library: the reporting server's data-synchronisation service (a remote bean).
package com.emc.documentum.bpm.common.services.bam;

import java.util.List;

public interface BamDataSynchronizationService
{
    boolean isBamAlive();

    void activateBam();

    void deactivateBam();

    List getAllSdtNames();

    List getAllCsSdtNames();

    void synchronizeSdtByName(String sdtName);

    void synchronizeAllSdtConfigurations();

    void dropSdtConfigurationByName(String sdtName);

    void generalConfigurationChanged();

    void schedulerConfigurationChanged();
}
