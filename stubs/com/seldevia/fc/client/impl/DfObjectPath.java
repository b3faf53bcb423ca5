// Stand-in for the repository client library: the path of a folder holding an object, and the folders on it that
// the session's user may see.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfObjectPath;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;

public class DfObjectPath implements IDfObjectPath
{
    private final DfSession m_session;
    private final String m_path;

    public DfObjectPath(DfSession session, String path)
    {
        m_session = session;
        m_path = path;
    }

    public String getFullPath()
    {
        return m_path;
    }

    /** the part of the path below the last folder on it that the user may not see */
    public String getAccessiblePath()
    {
        String[] parts = m_path.substring(1).split("/");
        Repository repo = m_session.getRepository();
        String at = "";
        int start = 0;
        for (int i = 0; i < parts.length; i++)
        {
            at += "/" + parts[i];
            ObjectRecord f = repo.folderByPath(at);
            if (f == null || repo.permit(f, m_session.getUserName()) < Repository.PERMIT_BROWSE)
                start = i + 1;
        }
        StringBuffer b = new StringBuffer();
        for (int i = start; i < parts.length; i++)
            b.append('/').append(parts[i]);
        return b.toString();
    }

    public boolean isPartial()
    {
        return !getAccessiblePath().equals(m_path);
    }

    public IDfList getAccessibleFolderIds()
    {
        DfList ids = new DfList(3);
        String[] parts = m_path.substring(1).split("/");
        Repository repo = m_session.getRepository();
        String at = "";
        for (int i = 0; i < parts.length; i++)
        {
            at += "/" + parts[i];
            ObjectRecord f = repo.folderByPath(at);
            if (f != null && repo.permit(f, m_session.getUserName()) >= Repository.PERMIT_BROWSE)
                ids.appendId(f.getId());
        }
        return ids;
    }
}
