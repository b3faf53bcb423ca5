// Stand-in for the repository client library (content packages): a file named by its full path.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.operations.IDfFile;

import java.io.File;

public class DfFile implements IDfFile
{
    private final String m_path;

    public DfFile(String path)
    {
        m_path = path;
    }

    public String getFullPath()
    {
        return m_path;
    }

    public boolean exists()
    {
        return m_path != null && new File(m_path).exists();
    }

    public boolean isServerFileRemote()
    {
        return false;
    }

    public IDfEnumeration getRemoteLocations()
    {
        return null;
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (o == null || o.getClass() != getClass())
            return false;
        String other = ((DfFile) o).m_path;
        return m_path == null ? other == null : m_path.equals(other);
    }

    public int hashCode()
    {
        return m_path == null ? 0 : m_path.hashCode();
    }

    public String toString()
    {
        return String.valueOf(m_path);
    }
}
