package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.env.ISessionListener;
import com.seldevia.web.formext.session.IHttpSessionManagerUnboundListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * VirtualDocument store to be used across different bean instances. Holds the
 * same virtual document in one instance of the app server.
 * The list will be flushed when the session is unbound (also when the session
 * is invalidated).
 * 
 */
public class VdmStore implements Serializable
{
  /**
   * The hashtable holding the Virtual Document instances per root object.
   */
  private transient Hashtable m_vdmStore = null;


  /**
   * Hashtable holding the VDMStore sessions' per root object. This is required,
   * because the vdm store is shared between sessions, but we need to be
   * able to return the session (release or disconnect it)
   */
  private transient Hashtable m_sessionMap = null;


  /**
   * Getting the current VdmStore instance.
   *
   * @return The VirtualDocument store instance
   */
  public synchronized static VdmStore getInstance()
  {
    // Locks on the constant name, so two requests cannot both find no store and each create and
    // register one.
    synchronized(VDM_TREE_STORAGE)
    {
      VdmStore store = (VdmStore) SessionState.getAttribute(VDM_TREE_STORAGE);

      if (store == null)
      {
        store = new VdmStore();
        SessionState.setAttribute(VDM_TREE_STORAGE, store);
        // Makes sure the session manager exists before the unbound listener is attached to it.
        SessionManagerHttpBinding.getSessionManager();
        // Registered only when the store is created, so clear runs once when the session manager
        // is unbound.
        SessionManagerHttpBinding.addHttpSessionUnboundListener(new HttpSessionManagerUnboundListener(store));
      }
      return store;
    }
  }


  public IDfVirtualDocument get(IDfSession session, String key, boolean shouldRequestFetch)
    throws DfException
  {
    initializeStore();

    IDfVirtualDocument vdm = null;

    vdm = (IDfVirtualDocument) m_vdmStore.get(key);
    if((vdm == null) && shouldRequestFetch)
    {
      // With no label given, the object's own resolution label picks which version of the tree
      // gets built.
      IDfSysObject sysObject = (IDfSysObject) ObjectCacheUtil.getObject(session, key);
      vdm = get(session, key, sysObject.getResolutionLabel(), shouldRequestFetch);
    }
    return vdm;
  }



  /**
   * Getting a virtual document from store.
   *
   * @param session
   *            The session used to find the root object
   * @param label
   *            Specifies the label
   * @param shouldRequestFetch
   *            Request fetch if vdm not found in cache for that key
   * @return The desired vdm or <code>null</code> (if not created yet)
   */
  public IDfVirtualDocument get(IDfSession session, String key, String label, boolean shouldRequestFetch)
      throws DfException
  {
    initializeStore();

    IDfVirtualDocument vdm = null;

    vdm = (IDfVirtualDocument) m_vdmStore.get(key);
    if(vdm != null)
    {
      IDfVirtualDocumentNode root = vdm.getRootNode();
      String lateBindingValue = root.getLateBindingValue();
      // A non-empty label that differs from the cached root's binding forces a rebuild instead of
      // a cache hit.
      if(label != null && label.length() > 0 && !lateBindingValue.equals(label))
        //don't pull from cache asked for a different label
        vdm = null;
    }

    if((vdm == null) && shouldRequestFetch)
    {
      IDfSession store_session = null;
      IDfSysObject sysObject;
      IDfSessionManager sMgr = session.getSessionManager();

      try
      {
        // A separate session is held for each cached tree so the tree outlives the caller's
        // session; it is released in remove or clear.
        store_session = sMgr.getSession(session.getDocbaseName());
        sysObject = (IDfSysObject) ObjectCacheUtil.getObject(store_session, key);
        vdm = sysObject.asVirtualDocument(label, false);
        vdm.setIncludeBrokenBindings(VdmUtil.getIncludeBrokenBindingPreference());
        // Releases the session of any earlier entry under this key before the new one replaces it.
        remove(key); //take out first
        m_vdmStore.put(key, vdm);
        m_sessionMap.put(key, store_session);
      }

      finally
      {
        // Releases only on failure; on success the store owns the session until the entry is
        // removed.
        if((vdm == null) && (store_session != null))
        {
          sMgr.release(store_session);
        }
      }
    }

    return vdm;
  }



  /**
   * Removing a Virtual Document from store.
   *
   * @param key
   *            Documentum Id of the root object
   */
  public void remove(String key)
  {
    initializeStore();

    m_vdmStore.remove(key);
    IDfSession session = (IDfSession) m_sessionMap.remove(key);
    if(session != null)
    {
      IDfSessionManager sessionManager = session.getSessionManager();
      sessionManager.release(session);
    }
  }


  /**
   * Clearing the complete store.
   */
  public void clear()
  {
    initializeStore();
    // Each tree is resynced against the session kept for its root object's id before the maps are
    // emptied; a failure on one tree is ignored, so the store is still emptied and its sessions
    // released.
    Iterator it = m_vdmStore.values().iterator();
    IDfVirtualDocument vdm = null;
    while(it.hasNext())
    {
      vdm = (IDfVirtualDocument) it.next();
      try
      {
        //resync each stored vdm against the session kept for its root object
        vdm.resync((IDfSession)m_sessionMap.get(vdm.getRootNode().getBasicAttributes().getObjectId().getId()), null, -559038737);
      }
      catch(DfException dfe)
      {
        //ignore and continue
      }
    }
    // Sessions are released only after all resyncs, since the resync loop still looks them up in
    // m_sessionMap.
    m_vdmStore.clear();
    for(Iterator iter = m_sessionMap.values().iterator(); iter.hasNext();)
    {
      IDfSession session = (IDfSession)iter.next();
      session.getSessionManager().release(session);
    }
    m_sessionMap.clear();
  }


  /**
   * Update the include broken bindings for stored VDM objects. Note that not
   * making the call does not invalidate the object, and changing the VDMUtil
   * preference setting will not invalidate saved VDM objects. So the preference
   * only affects VDMs assembled after the change is made.
   * @param fVal
   */
  public void updateIncludeBrokenBindings(boolean fVal)
  {
    initializeStore();
    IDfVirtualDocument vdm = null;
    // A failure on one document is ignored so the others still get the new setting.
    for(Enumeration e = m_vdmStore.elements(); e.hasMoreElements();)
    {
      vdm = (IDfVirtualDocument) e.nextElement();
      try
      {
        vdm.setIncludeBrokenBindings(fVal);

      }
      catch (DfException dfe)
      {
        //ignore and continue
      }
    }
  }

  public void resync(IDfSession session, String rootObjectKey, int triggerCode)
  {
    initializeStore();
    IDfVirtualDocument vdm = null;
    // The id is built once and passed to every stored tree, because any tree may contain this
    // object.
    DfId id = new DfId(rootObjectKey);
    for(Enumeration e = m_vdmStore.elements(); e.hasMoreElements();)
    {
      vdm = (IDfVirtualDocument) e.nextElement();
      try
      {
        vdm.resync(session, id, triggerCode);
      }
      catch (DfException dfe)
      {
        //ignore and continue
      }
    }
  }

  /**
   * Only allow access via getInstance().
   */
  private VdmStore()
  {
    initializeStore();
  }


  private void initializeStore()
  {
    // Both maps are transient, so they are rebuilt here on first use after the store is
    // deserialized.
    if(m_vdmStore == null)
    {
      m_vdmStore = new Hashtable();
      m_sessionMap = new Hashtable();
    }
  }


  /**
   * The name for the VdmStore storage in session state
   */
  private static final String VDM_TREE_STORAGE = "__VdmStore_Tree_Storage";

  private static class HttpSessionManagerUnboundListener implements
    IHttpSessionManagerUnboundListener, Serializable
  {
    private VdmStore m_vdmstore;

    protected HttpSessionManagerUnboundListener(VdmStore vdmstore)
    {
      m_vdmstore = vdmstore;
    }

    public void unbound(IDfSessionManager manager)
    {
      if(m_vdmstore != null)
        m_vdmstore.clear();
    }

  }

  public static class VdmStoreSessionListener implements ISessionListener
  {

    public void notifySessionStart(HttpSession session)
    {
    }

    public void notifySessionFinish(HttpSession session)
    {
      VdmStore vdmstore = (VdmStore)SessionState.getAttribute(VDM_TREE_STORAGE);
      if(vdmstore != null)
        vdmstore.clear();
    }
  }
}
