// Stand-in for the service libraries: common base of the services handed out by the client (newService/newModule).
package com.seldevia.services.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * Services (newService) and modules (newModule) alike. Keeps the session manager and the repository a service works on, and hands out sessions from it.
 */
public abstract class AbstractService implements IDfService, IDfModule
{
    private IDfSessionManager m_sessionManager;
    private String m_docbase;

    /**
     * Called once by the registry right after the service is made.
     */
    public void initService(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    /**
     * Sets the session manager of a service made without {@link #initService}.
     */
    public void setSessionManager(IDfSessionManager sessionManager)
    {
        m_sessionManager = sessionManager;
    }

    public IDfSessionManager getSessionManager()
    {
        return m_sessionManager;
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getVendorString()
    {
        return "Stand-in service";
    }

    public boolean isCompatible(String version)
    {
        return version == null || version.compareTo(getVersion()) <= 0;
    }

    public void setDocbase(String docbase)
    {
        m_docbase = docbase;
    }

    public String getDocbase()
    {
        return m_docbase;
    }

    /**
     * A session on the service's repository; give it back with {@link #release(IDfSession)}.
     */
    protected IDfSession session() throws DfException
    {
        return session(m_docbase);
    }

    protected IDfSession session(String docbase) throws DfException
    {
        if (m_sessionManager == null)
            throw new DfException("The service has no session manager");
        if (docbase == null || docbase.length() == 0)
            docbase = defaultDocbase();
        return m_sessionManager.getSession(docbase);
    }

    /**
     * The repository of a service not told which one: the one the session manager has an identity for (the
     * first such one of the docbase map).
     */
    private String defaultDocbase() throws DfException
    {
        IDfDocbaseMap map = DfClient.getLocalClient().getDocbaseMap();
        String first = null;
        for (int i = 0; i < map.getDocbaseCount(); i++)
        {
            String name = map.getDocbaseName(i);
            if (m_sessionManager.hasIdentity(name))
                return name;
            if (first == null)
                first = name;
        }
        if (first == null)
            throw new DfException("No repository set on the service " + getClass().getName());
        return first;
    }

    /**
     * A session on the repository holding the object of the given id.
     */
    protected IDfSession session(IDfId id) throws DfException
    {
        String docbase = m_docbase;
        if (docbase == null || docbase.length() == 0)
            docbase = DfClient.getLocalClient().getDocbaseNameFromId(id);
        return session(docbase);
    }

    protected void release(IDfSession session)
    {
        if (session != null && m_sessionManager != null)
            m_sessionManager.release(session);
    }

    /** Registers the relation type (parent a sysobject) when the repository has none of that name yet. */
    protected static void ensureRelationType(IDfSession session, String name, String childType, String description)
        throws DfException
    {
        if (Dql.first(session, "dm_relation_type where relation_name = ?", name) != null)
            return;
        IDfPersistentObject type = session.newObject("dm_relation_type");
        type.setString("relation_name", name);
        type.setString("parent_type", "dm_sysobject");
        type.setString("child_type", childType);
        type.setString("security_type", "SYSTEM");
        type.setString("description", description);
        type.setString("a_controlling_kind", "parent");
        type.save();
    }
}
