// Stand-in for the process-reporting client library: the repository folder a report is stored in.
package com.emc.documentum.bpm.common.domain.report;

import java.io.Serializable;

public class DmFolderDO implements Serializable
{
    private String m_folderPath;

    public DmFolderDO(String folderPath)
    {
        m_folderPath = folderPath;
    }

    public String getFolderPath()
    {
        return m_folderPath;
    }
}
