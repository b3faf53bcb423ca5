// Stand-in for the repository client library: keeps an identity per repository (or one for all, "*"), checks it
// against the repository and hands out shared sessions (getSession/release) and private ones (newSession).
package com.seldevia.fc.client.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.DfDocbrokerException;
import com.seldevia.fc.client.DfIdentityException;
import com.seldevia.fc.client.DfPrincipalException;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfPrincipalSupport;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.RepositoryStore;

public class DfSessionManager implements IDfSessionManager
{
    private final IDfClient m_client;
    private final Map m_identities = new HashMap();      // docbase -> IDfLoginInfo
    private final Map m_shared = new HashMap();          // docbase -> DfSession
    private final Map m_refs = new HashMap();            // DfSession -> Integer
    private String m_principal;
    private boolean m_transaction;
    private final Map m_txSnapshots = new HashMap();     // docbase -> snapshot
    final Map m_vdmChanges = new HashMap();              // parent version id -> its containments changed and not saved yet
    private boolean m_clientControl;
    private String m_locale;

    public DfSessionManager(IDfClient client)
    {
        m_client = client;
    }

    private static IDfLoginInfo copy(IDfLoginInfo li)
    {
        if (li == null)
            return null;
        DfLoginInfo c = new DfLoginInfo(li.getUser(), li.getPassword());
        c.setDomain(li.getDomain());
        return c;
    }

    public synchronized void setIdentity(String docbaseName, IDfLoginInfo identity) throws DfServiceException
    {
        if (docbaseName == null || docbaseName.length() == 0)
            throw new DfServiceException("DM_SESSION_E_NO_DOCBASE", "No repository given for the identity");
        if (identity == null || identity.getUser() == null)
            throw new DfServiceException("DM_SESSION_E_BAD_IDENTITY", "An identity needs a user name");
        IDfLoginInfo old = (IDfLoginInfo)m_identities.put(docbaseName, copy(identity));
        if (old != null && !(same(old.getUser(), identity.getUser()) && same(old.getPassword(), identity.getPassword())))
            dropShared(docbaseName);
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    private void dropShared(String docbaseName)
    {
        if (ALL_DOCBASES.equals(docbaseName))
        {
            m_shared.clear();
            m_refs.clear();
        }
        else
        {
            Object sharedSession = m_shared.remove(docbaseName);
            if (sharedSession != null)
                m_refs.remove(sharedSession);
        }
    }

    public synchronized IDfLoginInfo getIdentity(String docbaseName)
    {
        IDfLoginInfo li = (IDfLoginInfo)m_identities.get(docbaseName);
        return copy(li);
    }

    public synchronized boolean hasIdentity(String docbaseName)
    {
        return m_identities.containsKey(docbaseName);
    }

    public synchronized void clearIdentity(String docbaseName)
    {
        m_identities.remove(docbaseName);
        dropShared(docbaseName);
    }

    public synchronized void clearIdentities()
    {
        m_identities.clear();
        m_shared.clear();
        m_refs.clear();
    }

    private IDfLoginInfo identityFor(String docbaseName) throws DfIdentityException, DfPrincipalException
    {
        IDfLoginInfo li = (IDfLoginInfo)m_identities.get(docbaseName);
        if (li == null)
            li = (IDfLoginInfo)m_identities.get(ALL_DOCBASES);
        if (li == null && m_principal != null && m_client != null && m_client.getPrincipalSupport() != null)
        {
            IDfPrincipalSupport ps = m_client.getPrincipalSupport();
            try
            {
                li = ps.getLoginInfo(m_principal, docbaseName);
            }
            catch (DfException e)
            {
                throw new DfPrincipalException("DM_SESSION_E_PRINCIPAL", "No credentials for principal " + m_principal
                    + " in repository " + docbaseName + ": " + e.getMessage());
            }
        }
        if (li == null)
            throw new DfIdentityException("DM_SESSION_E_NO_IDENTITY", "No identity is set for repository " + docbaseName);
        return li;
    }

    private Repository repository(String docbaseName) throws DfServiceException
    {
        try
        {
            return RepositoryStore.get(docbaseName);
        }
        catch (DfException e)
        {
            DfDocbrokerException d = new DfDocbrokerException(e.getMessageId(), e.getMessage());
            d.initCause(e);
            throw d;
        }
    }

    /** checks an identity against a repository; returns the user name */
    private String login(Repository repo, IDfLoginInfo li) throws DfAuthenticationException
    {
        try
        {
            return repo.authenticate(li.getUser(), li.getPassword());
        }
        catch (DfException e)
        {
            DfAuthenticationException a = new DfAuthenticationException("DM_SESSION_E_AUTHENTICATION_FAILURE", e.getMessage());
            a.initCause(e);
            throw a;
        }
    }

    public synchronized void authenticate(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                                      DfPrincipalException, DfServiceException
    {
        login(repository(docbaseName), identityFor(docbaseName));
    }

    public synchronized IDfSession getSession(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                                          DfPrincipalException, DfServiceException
    {
        DfSession s = (DfSession)m_shared.get(docbaseName);
        if (s == null || !s.isConnected())
        {
            s = open(docbaseName);
            m_shared.put(docbaseName, s);
            m_refs.put(s, Integer.valueOf(0));
        }
        Integer n = (Integer)m_refs.get(s);
        m_refs.put(s, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        return s;
    }

    private DfSession open(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                      DfPrincipalException, DfServiceException
    {
        Repository repo = repository(docbaseName);
        IDfLoginInfo li = identityFor(docbaseName);
        String user = login(repo, li);
        DfSession s = new DfSession(repo, user, li, this);
        if (m_transaction && !m_txSnapshots.containsKey(docbaseName))
            m_txSnapshots.put(docbaseName, repo.snapshot());
        return s;
    }

    public synchronized IDfSession newSession(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                                          DfPrincipalException, DfServiceException
    {
        return open(docbaseName);
    }

    /** gives a session back; a shared one stays open for the next getSession */
    public synchronized void release(IDfSession session)
    {
        if (session == null)
            return;
        Integer n = (Integer)m_refs.get(session);
        if (n != null && n.intValue() > 0)
            m_refs.put(session, Integer.valueOf(n.intValue() - 1));
    }

    public synchronized String getPrincipalName()
    {
        return m_principal;
    }

    public synchronized void setPrincipalName(String principalName)
    {
        m_principal = principalName;
    }

    /** the locale of the sessions' messages (the stand-in's messages are in English) */
    public synchronized void setLocale(String locale)
    {
        m_locale = locale;
    }

    public synchronized String getLocale()
    {
        return m_locale;
    }

    public synchronized void beginTransaction() throws DfServiceException
    {
        if (m_transaction)
            throw new DfServiceException("DM_SESSION_E_TRANSACTION_ACTIVE", "A transaction is already open");
        m_transaction = true;
        for (Iterator it = m_shared.keySet().iterator(); it.hasNext();)
        {
            String docbase = (String)it.next();
            m_txSnapshots.put(docbase, repository(docbase).snapshot());
        }
    }

    /** ends the transaction keeping its changes */
    public synchronized void commitTransaction() throws DfServiceException
    {
        if (!m_transaction)
            throw new DfServiceException("DM_SESSION_E_NO_TRANSACTION", "No transaction is open");
        m_transaction = false;
        m_txSnapshots.clear();
    }

    /** ends the transaction undoing its changes (in this stand-in: all changes to those repositories since then) */
    public synchronized void abortTransaction() throws DfServiceException
    {
        if (!m_transaction)
            throw new DfServiceException("DM_SESSION_E_NO_TRANSACTION", "No transaction is open");
        for (Iterator it = m_txSnapshots.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            try
            {
                RepositoryStore.get((String)e.getKey()).restore((Map)e.getValue());
            }
            catch (DfException x)
            {
                // a repository that was opened is known to the store
            }
        }
        for (Iterator it = m_shared.values().iterator(); it.hasNext();)
            ((DfSession)it.next()).clearCache();
        m_transaction = false;
        m_txSnapshots.clear();
    }

    public synchronized boolean isTransactionActive()
    {
        return m_transaction;
    }

    public synchronized void beginClientControl()
    {
        m_clientControl = true;
    }

    public synchronized void endClientControl() throws DfServiceException
    {
        m_clientControl = false;
    }
}
