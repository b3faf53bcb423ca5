// Stand-in for the physical-records library: the contact module; contacts are dmc_rps_contact objects naming the
// user (user_id).
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.rps.IContactService;
import com.seldevia.records.util.RecordsQuery;

import java.util.ArrayList;
import java.util.List;

public class DfContactService implements IContactService
{
    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;

    public DfContactService(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public List<IDfId> getContactsByUserId(IDfId userId) throws DfException
    {
        IDfSession session = m_sessionManager.getSession(m_docbase);
        try
        {
            List<IDfId> ids = new ArrayList<IDfId>();
            for (IDfPersistentObject contact : RecordsQuery.objectsOfType(session, "dmc_rps_contact"))
            {
                if (RecordsQuery.sameId(contact.getId("user_id"), userId))
                    ids.add(contact.getObjectId());
            }
            return ids;
        }
        finally
        {
            m_sessionManager.release(session);
        }
    }
}
