// Stand-in for the preset service library: where the presets of an application are kept and how the service reaches them.
package com.seldevia.services.preset;

public interface PresetContext
{
    String getVersion();

    String getPresetLocalPath();

    String getPresetRepositoryPath();

    String getAuthenticationRepository();

    boolean getUseGlobalRegistry();

    String getPresetRepository();

    String getPresetRepositoryUserName();

    String getPresetRepositoryUserPassword();

    String getPresetRepositoryUserDomain();

    long getRefreshPeriod();

    int getTraceLevel();

    String getPresetPackageACLName();

    String getPresetPackageACLDomain();

    PresetSyncService getSyncService();

    PresetEventNotificationService getNotificationService();
}
