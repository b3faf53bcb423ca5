/*
 * Caches virtual-document assemblies per web session, keyed by object id, together with the
 * repository session each one was built with. getInstance keeps one instance as a session-state
 * attribute and registers a listener that empties it when the session manager is unbound.
 * AssemblyStoreSessionListener empties it when the HTTP session finishes. get builds and caches an
 * entry on a miss, while remove and clear drop entries and release their held repository sessions,
 * so each cached document keeps its own session open until it is removed or cleared.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.env.ISessionListener;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class AssemblyStore
    implements Serializable
{
    /**
     * Both maps are transient, so they are null after deserialization; every public method calls
     * initializeStore first to recreate them. The two maps share the same object-id keys.
     */
    private transient Hashtable m_assemblyCache = null;
    private transient Hashtable m_sessionMap = null;
    private static final String ASSEMBLY_TREE_STORAGE = "__Assembly_Tree_Storage";

    /**
     * Synchronized so that two concurrent first calls in a session cannot each create and register
     * a separate store.
     */
    public static synchronized AssemblyStore getInstance()
    {
        AssemblyStore assemblyStorage = (AssemblyStore)SessionState.getAttribute("__Assembly_Tree_Storage");
        if(assemblyStorage == null)
        {
            assemblyStorage = new AssemblyStore();
            SessionState.setAttribute("__Assembly_Tree_Storage", assemblyStorage);
            SessionManagerHttpBinding.getSessionManager();
            // The listener holds this store and calls clear, releasing every held repository
            // session, once the session manager is unbound.
            SessionManagerHttpBinding.addHttpSessionUnboundListener(new HttpSessionManagerUnboundListener(assemblyStorage));
        }
        return assemblyStorage;
    }

    /**
     * Returns the cached document, or null on a miss when create is false or no session could be
     * obtained.
     */
    public IDfVirtualDocument get(IDfSession dfcSession, String objectId, boolean create)
        throws DfException
    {
        initializeStore();
        IDfVirtualDocument virtualDocument = (IDfVirtualDocument)m_assemblyCache.get(objectId);
        if(virtualDocument == null && create)
        {
            IDfSessionManager sessionManager = dfcSession.getSessionManager();
            IDfSession tmpSession = null;
            try
            {
                // A separate session from the caller's manager is used because it must outlive
                // this call: it is kept in m_sessionMap and released later by remove or clear.
                tmpSession = sessionManager.getSession(dfcSession.getDocbaseName());
                if(tmpSession != null)
                {
                    IDfSysObject parentDocument = (IDfSysObject)tmpSession.getObject(new DfId(objectId));
                    virtualDocument = parentDocument.asVirtualDocument(null, true);
                    virtualDocument.setIncludeBrokenBindings(VdmUtil.getIncludeBrokenBindingPreference());
                    // Any earlier entry for this id is removed first, so its held session is
                    // released before the new one takes its place.
                    remove(objectId);
                    m_assemblyCache.put(objectId, virtualDocument);
                    m_sessionMap.put(objectId, tmpSession);
                }
            }
            finally
            {
                // The session is released here only when no document was built, for example when
                // getObject or asVirtualDocument throws; on success ownership passes to
                // m_sessionMap.
                if(virtualDocument == null && tmpSession != null)
                    sessionManager.release(tmpSession);
            }
        }
        return virtualDocument;
    }

    public void remove(String objectId)
    {
        initializeStore();
        m_assemblyCache.remove(objectId);
        IDfSession tmpSession = (IDfSession)m_sessionMap.remove(objectId);
        if(tmpSession != null)
        {
            IDfSessionManager sessionManager = tmpSession.getSessionManager();
            sessionManager.release(tmpSession);
        }
    }

    public void clear()
    {
        initializeStore();
        m_assemblyCache.clear();
        IDfSession tmpSession;
        IDfSessionManager sessionManager;
        // The loop's update clause runs after the body has looked up each session's manager, so
        // every held session is released to its own manager before the map is emptied.
        for(Iterator itr = m_sessionMap.values().iterator(); itr.hasNext(); sessionManager.release(tmpSession))
        {
            tmpSession = (IDfSession)itr.next();
            sessionManager = tmpSession.getSessionManager();
        }

        m_sessionMap.clear();
    }

    private AssemblyStore()
    {
        initializeStore();
    }

    private void initializeStore()
    {
        if(m_assemblyCache == null)
        {
            m_assemblyCache = new Hashtable();
            m_sessionMap = new Hashtable();
        }
    }

    private static class HttpSessionManagerUnboundListener
        implements IHttpSessionManagerUnboundListener
    {

        private AssemblyStore m_assemblyStore;

        
        protected HttpSessionManagerUnboundListener(AssemblyStore assemblyStore)
        {
            m_assemblyStore = assemblyStore;
        }

        public void unbound(IDfSessionManager sessionmanager)
        {
            if(m_assemblyStore != null)
                m_assemblyStore.clear();
        }
    }

    public static class AssemblyStoreSessionListener 
        implements ISessionListener
    {

        public void notifySessionStart(HttpSession httpsession)
        {
        }

        
        /**
         * Looks the store up without creating one, so a session that never used assemblies does
         * nothing here.
         */
        public void notifySessionFinish(HttpSession httpsession)
        {
            AssemblyStore assemblyStorage = (AssemblyStore)SessionState.getAttribute("__Assembly_Tree_Storage");
            if(assemblyStorage != null)
                assemblyStorage.clear();
        }
    }

}
