// Stand-in for the repository client library (content packages): a file known by its client and/or server path; the server path is the one that can be read here.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.operations.contentpackage.IDfClientFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfServerFile;

import java.io.File;

public class DfClientServerFile implements IDfClientServerFile
{
    private IDfClientFile m_clientFile;
    private IDfServerFile m_serverFile;
    private boolean m_isDirectory;

    public DfClientServerFile()
    {
    }

    public IDfClientFile getClientFile()
    {
        return m_clientFile;
    }

    public void setClientFile(IDfClientFile file)
    {
        m_clientFile = file;
    }

    public IDfServerFile getServerFile()
    {
        return m_serverFile;
    }

    public void setServerFile(IDfServerFile file)
    {
        m_serverFile = file;
    }

    public boolean isDirectory()
    {
        return m_isDirectory;
    }

    public void setIsDirectory(boolean directory)
    {
        m_isDirectory = directory;
    }

    /** The server path when there is one, else the client path. */
    public String getFullPath()
    {
        if (m_serverFile != null && m_serverFile.getFullPath() != null)
            return m_serverFile.getFullPath();
        return m_clientFile != null ? m_clientFile.getFullPath() : null;
    }

    public boolean exists()
    {
        String path = getFullPath();
        return path != null && new File(path).exists();
    }

    public boolean isServerFileRemote()
    {
        return false;
    }

    public IDfEnumeration getRemoteLocations()
    {
        return null;
    }
}
