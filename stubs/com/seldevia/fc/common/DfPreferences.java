// Stand-in for the repository client library: client preferences (data directory, global registry repository),
// read from the stand-in's settings file (repository.properties).
package com.seldevia.fc.common;

import java.io.File;

import com.seldevia.fc.repository.RepositorySettings;

public class DfPreferences
{
    private static final DfPreferences s_instance = new DfPreferences();

    protected DfPreferences()
    {
    }

    public static DfPreferences getInstance()
    {
        return s_instance;
    }

    public static DfPreferences access()
    {
        return s_instance;
    }

    /** the client's data folder (settings key client.data_dir; default: java.io.tmpdir/repository-client-PID,
     *  so that two processes on one machine don't share their files) */
    public String getDataDirectory()
    {
        String dir = RepositorySettings.get().getProperty("client.data_dir", null);
        if (dir == null || dir.length() == 0)
            dir = new File(System.getProperty("java.io.tmpdir"), "repository-client-" + ProcessHandle.current().pid()).getPath();
        new File(dir).mkdirs();
        return dir;
    }

    /** the repository of the global registry (settings key client.global_registry; default: the first repository) */
    public String getGlobalRegistryRepository()
    {
        String name = RepositorySettings.get().getProperty("client.global_registry", null);
        if (name == null || name.length() == 0)
        {
            String[] names = RepositorySettings.get().getRepositoryNames();
            name = names.length > 0 ? names[0] : null;
        }
        return name;
    }

    /** the file extension for the resource fork of Macintosh files */
    public String getMacResourceFileExtension()
    {
        return RepositorySettings.get().getProperty("client.mac_resource_file_extension", ".rsrc");
    }
}
