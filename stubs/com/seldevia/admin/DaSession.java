// Stand-in for the administration library: the administration session of a repository session.
package com.seldevia.admin;

import com.seldevia.admin.object.DfJob;
import com.seldevia.admin.object.DfTypeEx;
import com.seldevia.admin.object.IDfJob;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.util.DfObjectExtension;

public class DaSession implements IDaSession
{
    private final IDfSession m_session;

    private DaSession(IDfSession session)
    {
        m_session = session;
    }

    public static IDaSession getDaSession(IDfSession session)
    {
        return new DaSession(session);
    }

    public IDfSession getDfSession()
    {
        return m_session;
    }

    public Object getObject(IDfId id) throws DfException
    {
        IDfPersistentObject object = m_session.getObject(id);
        return wrap(object, object.getType().getName());
    }

    public Object newObject(String typeName) throws DfException
    {
        if ("dm_type".equals(typeName))
        {
            DfTypeEx type = new DfTypeEx();
            type.initializeNew(m_session);
            return type;
        }
        return wrap(m_session.newObject(typeName), typeName);
    }

    private Object wrap(IDfPersistentObject object, String typeName) throws DfException
    {
        if ("dm_type".equals(typeName))
        {
            DfTypeEx type = new DfTypeEx();
            type.initialize(m_session, object.getObjectId());
            return type;
        }
        if ("dm_job".equals(typeName))
            return DfObjectExtension.extend(object, IDfJob.class, new DfJob());
        return object;
    }
}
