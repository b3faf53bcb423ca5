// Stand-in for the repository client library (search): restricts a repository source to a folder (and its sub-folders).
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.search.DfUnreachableLocationException;
import com.seldevia.fc.client.search.IDfLocationQueryScope;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

public class DfLocationQueryScope implements IDfLocationQueryScope
{
    public static final int LOCATION_SCOPE = 1;

    private final DfSearchService m_service;
    private final String m_source;
    private final String m_path;
    private final boolean m_descend;

    public DfLocationQueryScope(DfSearchService service, String source, String path, boolean descend)
    {
        m_service = service;
        m_source = source;
        m_path = path;
        m_descend = descend;
    }

    public int getScopeType()
    {
        return LOCATION_SCOPE;
    }

    public String getSource()
    {
        return m_source;
    }

    public String getPath()
    {
        return m_path;
    }

    public boolean isDescend()
    {
        return m_descend;
    }

    public IDfObjectPath getLocationPath() throws DfException
    {
        IDfSession session;
        try
        {
            session = m_service.getSession(m_source);
        }
        catch (DfException e)
        {
            throw new DfUnreachableLocationException("The repository " + m_source + " cannot be reached: " + e.getMessage());
        }
        try
        {
            IDfList ids = new DfList();
            StringBuffer prefix = new StringBuffer();
            String[] parts = m_path.split("/");
            for (int i = 0; i < parts.length; i++)
            {
                if (parts[i].length() == 0)
                    continue;
                prefix.append('/').append(parts[i]);
                IDfFolder folder = session.getFolderByPath(prefix.toString());
                if (folder == null)
                    throw new DfUnreachableLocationException("The folder " + m_path + " cannot be found in " + m_source + ".");
                ids.append(folder.getObjectId());
            }
            return new DfObjectPath(m_path, ids);
        }
        finally
        {
            m_service.release(session);
        }
    }

    /** A folder path and the ids of its folders. */
    private static class DfObjectPath implements IDfObjectPath
    {
        private final String m_fullPath;
        private final IDfList m_folderIds;

        DfObjectPath(String fullPath, IDfList folderIds)
        {
            m_fullPath = fullPath;
            m_folderIds = folderIds;
        }

        public String getFullPath()
        {
            return m_fullPath;
        }

        public String getAccessiblePath()
        {
            return m_fullPath;
        }

        public boolean isPartial()
        {
            return false;
        }

        public IDfList getAccessibleFolderIds()
        {
            return m_folderIds;
        }
    }
}
