// Stand-in for the repository client library (search): gives the content of the repository objects found.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.IDfResultContent;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultObjectManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.io.File;
import java.io.IOException;

public class DfResultObjectManager implements IDfResultObjectManager
{
    private final DfSearchService m_service;

    public DfResultObjectManager(DfSearchService service)
    {
        m_service = service;
    }

    public IDfResultContent getContent(IDfResultEntry entry) throws DfException
    {
        if (entry == null || !entry.isRepositoryObject() || !entry.hasAttr("r_object_id"))
            return null;
        IDfSession session = m_service.getSession(entry.getSource());
        try
        {
            IDfPersistentObject obj = session.getObject(new DfId(entry.getString("r_object_id")));
            if (!(obj instanceof IDfSysObject))
                return null;
            IDfSysObject sysObject = (IDfSysObject) obj;
            String format = sysObject.getContentType();
            if (format == null || format.length() == 0)
                return null;
            File file;
            try
            {
                file = File.createTempFile("result", ".content");
            }
            catch (IOException e)
            {
                throw new DfException(e.getMessage());
            }
            file.delete();
            sysObject.getFile(file.getAbsolutePath());
            return new DfResultContent(file, format);
        }
        finally
        {
            m_service.release(session);
        }
    }
}
