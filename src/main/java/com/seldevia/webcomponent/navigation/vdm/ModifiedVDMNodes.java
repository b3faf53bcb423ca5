package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Per-session record of objects with unsaved changes inside virtual documents. Two indices are
 * kept in step. m_objectIdMap maps an object id to its VirtualDocumentData, keyed by vdmId +
 * nodeId. m_vdmIdMap maps a vdm id to its ObjectData, keyed by nodeId + objectId. The keys are
 * joined with no separator. While any record exists, the HTTP session timeout is switched to the
 * configured unsaved-changes value.
 */
public class ModifiedVDMNodes
    implements Serializable
{

    /**
   * Returns the ModifiedVDMNodes instance of the current session,
   * creating it if needed
   */

    public static synchronized ModifiedVDMNodes getInstance()
    {
        // There is one instance per session, stored under this attribute name. The method locks
        // the class, so concurrent first calls cannot create two instances for one session.
        ModifiedVDMNodes modifiedvdmnodes = (ModifiedVDMNodes)SessionState.getAttribute(MODIFIED_NODES_INSTANCE);
        if(modifiedvdmnodes == null)
        {
            modifiedvdmnodes = new ModifiedVDMNodes();
            SessionState.setAttribute(MODIFIED_NODES_INSTANCE, modifiedvdmnodes);
        }
        return modifiedvdmnodes;
    }

    /**
   * Marks the specified object as having modifications that have not
   * yet been reverted, commited, or discarded.
   * This method must be called before any modifications are made to the
   * object.
   */

    public void prepareObjectForModification(String objectId)
    {
        initialize();
        // The pending table makes sure beginClientControl runs at most once per object until
        // removeModifiedObject or unprepareObjectForModification clears the entry. An object
        // already recorded as modified begins nothing again.
        if(!isObjectModified(objectId) && !m_pendingChangesTable.containsKey(objectId))
        {
            SessionManagerHttpBinding.getSessionManager().beginClientControl();
            m_pendingChangesTable.put(objectId, objectId);
        }
    }

    /**
   * Undoes the effect of an immediately previous call to
   * {@link #prepareObjectForModification(String)} for the specified
   * id.  This method should be called if the immediately previous
   * modification is determined to have caused no modification.
   */

    public void unprepareObjectForModification(String objectId)
    {
        initialize();
        if(m_pendingChangesTable.containsKey(objectId))
        {
            m_pendingChangesTable.remove(objectId);
            // If the object was recorded as modified in the meantime, client control stays held.
            // removeModifiedObject ends it later, so the single begin is matched by a single end.
            if(!isObjectModified(objectId))
                try
                {
                    SessionManagerHttpBinding.getSessionManager().endClientControl();
                }
                catch(DfServiceException dfserviceexception)
                {
                    throw new WrapperRuntimeException(dfserviceexception);
                }
        }
    }

    public void addModifiedNode(String objectId, String vdmId, String vdmNodeId)
    {
        initialize();
        VirtualDocumentData virtualdocumentdata = new VirtualDocumentData(vdmId, vdmNodeId);
        ObjectData objectdata = new ObjectData(vdmNodeId, objectId);
        Hashtable objectVdmEntries = (Hashtable)m_objectIdMap.get(objectId);
        if(objectVdmEntries == null)
        {
            objectVdmEntries = new Hashtable();
            m_objectIdMap.put(objectId, objectVdmEntries);
        }
        // Adding the same object, vdm and node again replaces the entry in both indices rather
        // than adding a second one.
        objectVdmEntries.put(vdmId + vdmNodeId, virtualdocumentdata);
        Hashtable vdmObjectEntries = (Hashtable)m_vdmIdMap.get(vdmId);
        if(vdmObjectEntries == null)
        {
            vdmObjectEntries = new Hashtable();
            m_vdmIdMap.put(vdmId, vdmObjectEntries);
        }
        vdmObjectEntries.put(vdmNodeId + objectId, objectdata);
        // Every add refreshes the timestamp and may switch the session to the unsaved-changes
        // timeout.
        m_lastModificationTime = System.currentTimeMillis();
        updateSessionTimeout();
    }

    /**
   * Returns true if there are any modifications stored, otherwise, returns
   * false
   */

    public boolean doModifiedNodesExist()
    {
        initialize();
        boolean nodesExist = false;
        Enumeration enumeration = m_objectIdMap.elements();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            Hashtable objectVdmEntries = (Hashtable)enumeration.nextElement();
            if(objectVdmEntries == null || objectVdmEntries.size() <= 0)
                continue;
            nodesExist = true;
            break;
        } while(true);
        return nodesExist;
    }

    /**
   * Returns true if the object is modified
   */

    public boolean isObjectModified(String objectId)
    {
        initialize();
        boolean isModified = false;
        Hashtable objectVdmEntries = (Hashtable)m_objectIdMap.get(objectId);
        if(objectVdmEntries != null && objectVdmEntries.size() > 0)
            isModified = true;
        return isModified;
    }

    /**
   * Returns a collection of {@link VirtualDocumentData} corresponding
   * to the given object id.  The collection will be empty if no data
   * exist for the given object id.
   */

    public Collection getVirtualDocumentData(String objectId)
    {
        Collection collection = new Vector();
        initialize();
        Hashtable hashtable = (Hashtable)m_objectIdMap.get(objectId);
        if(hashtable != null && hashtable.size() > 0)
            collection.addAll(hashtable.values());
        return collection;
    }

    /**
   * Returns true if the virtual document is modified
   */

    public boolean isVdmModified(String vdmId)
    {
        initialize();
        boolean isModified = false;
        Hashtable vdmObjectEntries = (Hashtable)m_vdmIdMap.get(vdmId);
        if(vdmObjectEntries != null && vdmObjectEntries.size() > 0)
            isModified = true;
        return isModified;
    }

    /**
   * Returns the time of last modification in system milliseconds.
   */

    public long getLastModificationTime()
    {
        return m_lastModificationTime;
    }

    /**
   * Returns an enumeration of the modified object ids
   */

    public Enumeration getModifiedObjects()
    {
        initialize();
        // This enumerates the live key table, not a copy.
        return m_objectIdMap.keys();
    }

    /**
   * Discards changes to all objects that have been added to this
   * ModifiedVDMNodes.
   */

    public void discardChangesForAllObjects(IDfSession session)
        throws DfException
    {
        initialize();
        // Grouping goes into a separate map first because removeModifiedObject removes from
        // m_objectIdMap. Doing that inside the first loop would break its fail-fast key-set
        // iterator.
        HashMap objectIdsByVdm = new HashMap();
        Iterator iterator = m_objectIdMap.keySet().iterator();
        Collection objectIds = null;
        Hashtable objectVdmEntries = null;
        Collection vdmObjectIds = null;
        IDfVirtualDocument vdm = null;
        VdmStore vdmstore = VdmStore.getInstance();
        String objectId = null;
        // group the modified object ids by the vdm they belong to
        do
        {
            if(!iterator.hasNext())
                break;
            objectId = (String)iterator.next();
            objectVdmEntries = (Hashtable)m_objectIdMap.get(objectId);
            if(objectVdmEntries != null)
            {
                for(Iterator iterator1 = objectVdmEntries.values().iterator(); iterator1.hasNext();)
                {
                    VirtualDocumentData virtualdocumentdata = (VirtualDocumentData)iterator1.next();
                    String vdmId = virtualdocumentdata.getVdmId();
                    if((objectIds = (Collection)objectIdsByVdm.get(vdmId)) == null)
                    {
                        objectIds = new Vector();
                        objectIdsByVdm.put(vdmId, objectIds);
                    }
                    objectIds.add(objectId);
                }
            }
        } while(true);
        String vdmId;
        for(Iterator iterator2 = objectIdsByVdm.entrySet().iterator(); iterator2.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator2.next();
            vdmId = (String)entry.getKey();
            vdmObjectIds = (Collection)entry.getValue();
            String vdmObjectId;
            vdm = vdmstore.get(session, vdmId, false);
            // The walk starts at the root, so every node that refers to one of the grouped ids is
            // reverted and resynced.
            if(vdm != null)
                reverseSynchronization(session, vdm, vdm.getRootNode(), vdmObjectIds, 1);
            // Records for the vdm's objects are removed, and client control ended, after the
            // revert runs. If loading or reverting throws, those objects stay recorded.
            // An object in several vdms appears in each group, and the later removals find nothing
            // and end nothing.
            for(Iterator iterator3 = vdmObjectIds.iterator(); iterator3.hasNext(); removeModifiedObject(vdmObjectId))
                vdmObjectId = (String)iterator3.next();
        }

    }

    /**
   * Discards changes for the specified virtual document or object
   * identified by id.
   * If this id is a virtual document id, changes made to all objects in the
   * virtual document are discarded.
   * If this id is an object id that has been modified, changes made to
   * this object are discarded.
   */

    public void discardChangesForObject(IDfSession session, String id)
        throws DfException
    {
        initialize();
        // The id is looked up first as a vdm id, then as an object id. If it matches both, both
        // discards run.
        Hashtable hashtable = (Hashtable)m_vdmIdMap.get(id);
        if(hashtable != null)
        {
            IDfVirtualDocument vdm = VdmStore.getInstance().get(session, id, false);
            if(vdm != null)
            {
                Vector vector = new Vector();
                for(Iterator iterator = hashtable.values().iterator(); iterator.hasNext();)
                {
                    ObjectData objectdata = (ObjectData)iterator.next();
                    vector.add(objectdata.getObjectId());
                }

                // The revert happens only when the vdm can be loaded; the records are removed
                // either way.
                reverseSynchronization(session, vdm, vdm.getRootNode(), vector, 1);
            }
            removeModifiedVdm(id);
        }
        hashtable = (Hashtable)m_objectIdMap.get(id);
        if(hashtable != null)
        {
            HashMap objectIdsByVdm = new HashMap();
            Collection objectIds = null;
            IDfVirtualDocument vdm = null;
            IDfVirtualDocumentNode vdmNode = null;
            VdmStore vdmstore = VdmStore.getInstance();
            for(Enumeration enumeration = hashtable.elements(); enumeration.hasMoreElements();)
            {
                VirtualDocumentData virtualdocumentdata = (VirtualDocumentData)enumeration.nextElement();
                String vdmId = virtualdocumentdata.getVdmId();
                vdm = vdmstore.get(session, vdmId, false);
                if(vdm == null)
                    continue;
                if((objectIds = (Collection)objectIdsByVdm.get(vdmId)) == null)
                {
                    objectIds = new Vector();
                    objectIdsByVdm.put(vdmId, objectIds);
                }
                // The id collected is the object id currently on the node as read from the vdm,
                // not the recorded object id. Nodes that are not found are skipped.
                vdmNode = vdm.getNodeFromNodeId(new DfId(virtualdocumentdata.getNodeId()));
                if(vdmNode != null)
                    objectIds.add(vdmNode.getBasicAttributes().getObjectId().getId());
            }

            for(Iterator iterator1 = objectIdsByVdm.entrySet().iterator(); iterator1.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iterator1.next();
                vdm = vdmstore.get(session, (String)entry.getKey(), false);
                reverseSynchronization(session, vdm, vdm.getRootNode(), (Collection)entry.getValue(), 1);
            }

            removeModifiedObject(id);
        }
    }

    /**
   * Removes the specified object id and all virtual document data
   * associated with it from this ModifiedVDMNodes object
   */

    public void removeModifiedObject(String objectId)
    {
        initialize();
        // The outer entry is removed first, then each vdm table is pruned, keeping both indices
        // consistent. A vdm table left empty is dropped so that isVdmModified turns false.
        Hashtable objectVdmEntries = (Hashtable)m_objectIdMap.remove(objectId);
        boolean mustEndClientControl = false;
        if(objectVdmEntries != null)
        {
            mustEndClientControl = true;
            for(Enumeration enumeration = objectVdmEntries.elements(); enumeration.hasMoreElements();)
            {
                VirtualDocumentData virtualdocumentdata = (VirtualDocumentData)enumeration.nextElement();
                String vdmId = virtualdocumentdata.getVdmId();
                String vdmNodeId = virtualdocumentdata.getNodeId();
                Hashtable vdmObjectEntries = (Hashtable)m_vdmIdMap.get(vdmId);
                if(vdmObjectEntries != null)
                {
                    vdmObjectEntries.remove(vdmNodeId + objectId);
                    if(vdmObjectEntries.size() == 0)
                        m_vdmIdMap.remove(vdmId);
                }
            }

            // The timestamp changes only when recorded data existed.
            m_lastModificationTime = System.currentTimeMillis();
        }
        if(m_pendingChangesTable.containsKey(objectId))
        {
            mustEndClientControl = true;
            m_pendingChangesTable.remove(objectId);
        }
        // endClientControl is called once even when the object was both recorded and pending,
        // matching the single beginClientControl from prepareObjectForModification.
        if(mustEndClientControl)
            try
            {
                SessionManagerHttpBinding.getSessionManager().endClientControl();
            }
            catch(DfServiceException dfserviceexception)
            {
                throw new WrapperRuntimeException(dfserviceexception);
            }
        // This runs on every removal so the original timeout is restored once no records remain.
        updateSessionTimeout();
    }

    /**
   * Removes the specified vdm and all object ids associated with it
   * from this ModifiedVDMNodes object
   */

    public void removeModifiedVdm(String vdmId)
    {
        initialize();
        // The vdm table is detached before the loop, so removeModifiedObject cannot change the
        // table being enumerated. Each object is removed completely, including its records under
        // other vdms.
        Hashtable hashtable = (Hashtable)m_vdmIdMap.remove(vdmId);
        if(hashtable != null)
        {
            for(Enumeration enumeration = hashtable.elements(); enumeration.hasMoreElements(); removeModifiedObject(((ObjectData)enumeration.nextElement()).getObjectId()));
        }
    }

    /**
   * Returns an array of the object ids associated with the specified vdm id.
   * If vdmId is null, this method returns all object ids in this
   * ModifiedVDMNodes.
   * If the vdmId is not null but there is no data for the specified vdmId,
   * then this method returns a null value.
   */

    public String[] getObjectIdsForCheckin(String vdmId)
    {
        initialize();
        String objectIds[] = null;
        int j = 0;
        // An empty string is treated like null here, unlike in getVirtualDocumentNodesForCheckin.
        // An unknown vdm id yields null, not an empty array.
        if(vdmId == null || vdmId.length() == 0)
        {
            objectIds = new String[m_objectIdMap.size()];
            Enumeration enumeration = m_objectIdMap.keys();
            for(; enumeration.hasMoreElements(); j++)
                objectIds[j] = (String)enumeration.nextElement();

        } else
        {
            Hashtable hashtable = (Hashtable)m_vdmIdMap.get(vdmId);
            if(hashtable != null)
            {
                objectIds = new String[hashtable.size()];
                // An object recorded under several nodes of the vdm appears once per node.
                for(Enumeration enumeration1 = hashtable.elements(); enumeration1.hasMoreElements(); j++)
                {
                    ObjectData objectdata = (ObjectData)enumeration1.nextElement();
                    objectIds[j] = objectdata.getObjectId();
                }

            }
        }
        return objectIds;
    }

    /**
   * Returns a map of all virtual document objects that need to be checked
   * in for the specified vdm id.
   * The map key is the specified vdm id.  The value associated with the key
   * is a map of all objects that are a part of the virtual document and have
   * been modified.
   * The key to the map of values is the virtual document node id
   * and the value to associated with the key is the object id of the object of
   * that node.
   * <br>
   * If the vdmId is null, then all modified vdmIds will be returned.
   * In the event that no data is returned, an empty Map is returned.
   */

    public Map getVirtualDocumentNodesForCheckin(String vdmId)
    {
        initialize();
        HashMap hashmap = new HashMap();
        Map map = null;
        Hashtable hashtable = null;
        // Only null selects all vdms. An empty string is looked up as a vdm id and yields an empty
        // map unless something was recorded under that key.
        if(vdmId == null)
        {
            for(Enumeration enumeration = m_objectIdMap.keys(); enumeration.hasMoreElements();)
            {
                String objectId = (String)enumeration.nextElement();
                hashtable = (Hashtable)m_objectIdMap.get(objectId);
                if(hashtable == null)
                    continue;
                for(Iterator iterator1 = hashtable.values().iterator(); iterator1.hasNext();)
                {
                    VirtualDocumentData virtualdocumentdata = (VirtualDocumentData)iterator1.next();
                    if((map = (Map)hashmap.get(virtualdocumentdata.m_vdmId)) == null)
                    {
                        map = new HashMap();
                        hashmap.put(virtualdocumentdata.m_vdmId, map);
                    }
                    // Each vdm keeps one object id per node id, so a later object on the same node
                    // replaces an earlier one.
                    map.put(virtualdocumentdata.m_nodeId, objectId);
                }

            }

        } else
        {
            hashtable = (Hashtable)m_vdmIdMap.get(vdmId);
            if(hashtable != null && hashtable.size() > 0)
            {
                if((map = (Map)hashmap.get(vdmId)) == null)
                {
                    map = new HashMap();
                    hashmap.put(vdmId, map);
                }
                for(Iterator iterator = hashtable.values().iterator(); iterator.hasNext();)
                {
                    ObjectData objectdata = (ObjectData)iterator.next();
                    map.put(objectdata.m_nodeId, objectdata.m_objectId);
                }

            }
        }
        return hashmap;
    }

    /**
     * Returns true only if the timeout was changed. The previous value is saved once when records
     * first exist and restored once when they are gone. The null check on the saved value stops a
     * second save from overwriting the original.
     */
    protected boolean updateSessionTimeout()
    {
        initialize();
        Integer previousTimeout = getPreviousSessionTimeout();
        if(doModifiedNodesExist())
        {
            if(previousTimeout != null)
                return false;
            // This is -1 when the setting is absent. In the servlet API a negative interval means
            // the session never times out.
            int unsavedChangesTimeout = getUnsavedChangesTimeout();
            synchronized(m_session)
            {
                setPreviousSessionTimeout(Integer.valueOf(m_session.getMaxInactiveInterval()));
                m_session.setMaxInactiveInterval(unsavedChangesTimeout);
            }
            return true;
        }
        if(previousTimeout == null)
        {
            return false;
        } else
        {
            synchronized(m_session)
            {
                m_session.setMaxInactiveInterval(getPreviousSessionTimeout().intValue());
                setPreviousSessionTimeout(null);
            }
            return true;
        }
    }

    protected Integer getPreviousSessionTimeout()
    {
        return m_previousSessionTimeout;
    }

    protected void setPreviousSessionTimeout(Integer previousTimeout)
    {
        m_previousSessionTimeout = previousTimeout;
    }

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private ModifiedVDMNodes()
    {
        m_previousSessionTimeout = null;
        m_session = null;
        m_lastModificationTime = 0L;
        initialize();
    }

    /**
     * The maps and the session are transient, so they are null after the instance is deserialized.
     * Every entry point calls this to recreate them, which starts again with no recorded changes.
     */
    private void initialize()
    {
        if(m_objectIdMap == null)
            m_objectIdMap = new Hashtable();
        if(m_vdmIdMap == null)
            m_vdmIdMap = new Hashtable();
        if(m_pendingChangesTable == null)
            m_pendingChangesTable = new Hashtable();
        if(m_session == null)
        {
            // binding the helper as a session attribute hands it the current HttpSession
            HttpSessionBindingListenerHelper httpsessionbindinglistenerhelper = new HttpSessionBindingListenerHelper();
            HttpSessionState.setAttribute(HTTP_SESSION_BINDING_LISTENER_HELPER, httpsessionbindinglistenerhelper);
            // The session must be read before removal, because removing the attribute fires
            // valueUnbound, which clears the helper's field.
            m_session = httpsessionbindinglistenerhelper.getSession();
            HttpSessionState.removeAttribute(HTTP_SESSION_BINDING_LISTENER_HELPER);
        }
    }

    private int getUnsavedChangesTimeout()
    {
        int timeout = DEFAULT_UNSAVED_CHANGES_TIMEOUT;
        Context context = new Context();
        Integer configuredTimeout = ConfigService.getConfigLookup().lookupInteger("application.modified_vdm_nodes.unsaved_changes_session_timeout", context);
        if(configuredTimeout != null)
            timeout = configuredTimeout.intValue();
        else
        if(Trace.SESSIONTIMEOUTCONTROL)
            Trace.println("could not retrieve unsaved_changes_session_timeout value from config");
        return timeout;
    }

    private void reverseSynchronization(IDfSession session, IDfVirtualDocument vdm, IDfVirtualDocumentNode vdmNode, Collection objectsToSync, int updateMode)
        throws DfException
    {
        IDfSysObject sysObject = null;
        // Children are handled before the node itself, so descendants are reverted and resynced
        // before their parent. Matching is by object id, so every node pointing at a listed object
        // is processed.
        int childCount = vdmNode.getChildCount();
        for(int i = 0; i < childCount; i++)
            reverseSynchronization(session, vdm, vdmNode.getChild(i), objectsToSync, updateMode);

        String sObjId = vdmNode.getBasicAttributes().getObjectId().getId();
        if(objectsToSync.contains(sObjId))
        {
            sysObject = VdmUtil.getSysObjectForNode(session, vdmNode);
            // A node whose sys object cannot be resolved is not reverted but is still resynced.
            if(sysObject != null)
                sysObject.revert();
            vdm.resync(session, vdmNode.getBasicAttributes().getObjectId(), updateMode);
        }
    }

    private transient Hashtable m_objectIdMap;
    private transient Hashtable m_vdmIdMap;
    private transient Hashtable m_pendingChangesTable;
    private Integer m_previousSessionTimeout;
    private transient HttpSession m_session;
    private static final String MODIFIED_NODES_INSTANCE = "__ModifiedVDMNodes_Instance";
    private static final String HTTP_SESSION_BINDING_LISTENER_HELPER;
    private long m_lastModificationTime;
    private static final int DEFAULT_UNSAVED_CHANGES_TIMEOUT = -1;

    static 
    {
        Class helperClass = HttpSessionBindingListenerHelper.class;
        // The attribute name is the helper's class name, set once when the class loads.
        HTTP_SESSION_BINDING_LISTENER_HELPER = helperClass.getName();
    }

    /**
     * Implements an HttpSessionBindingListener so that, when bound as a
     * session attribute, it receives the HttpSession it was bound to.
     * It supplies the session to the ModifiedVDMNodes instance, whose
     * session reference is transient.
     */

    private class HttpSessionBindingListenerHelper
        implements HttpSessionBindingListener, Serializable
    {

        /**
         * The container calls this when the helper is bound as a session attribute.
         */
        public void valueBound(HttpSessionBindingEvent httpsessionbindingevent)
        {
            setSession(httpsessionbindingevent.getSession());
        }

        public void valueUnbound(HttpSessionBindingEvent httpsessionbindingevent)
        {
            setSession(null);
        }

        /**
     * Returns the HTTP session associated with this helper
     */

        protected HttpSession getSession()
        {
            // This m_session is the helper's own transient field, which hides the outer class's
            // field of the same name.
            return m_session;
        }

        /**
     * Sets the HTTP session associated with this helper.
     */

        protected void setSession(HttpSession httpsession)
        {
            m_session = httpsession;
        }

        private transient HttpSession m_session;

        private HttpSessionBindingListenerHelper()
        {
            m_session = null;
        }
    }

    /**
   * Data class representing an object in the ModifiedVDMNodes class
   */

    private static class ObjectData
    {

        public String getNodeId()
        {
            return m_nodeId;
        }

        public String getObjectId()
        {
            return m_objectId;
        }

        private String m_nodeId;
        private String m_objectId;

        public ObjectData(String nodeId, String objectId)
        {
            m_nodeId = null;
            m_objectId = null;
            m_nodeId = nodeId;
            m_objectId = objectId;
        }
    }

    /**
   * Data class for VirtualDocument information
   */

    public static class VirtualDocumentData
    {

        public String getVdmId()
        {
            return m_vdmId;
        }

        public String getNodeId()
        {
            return m_nodeId;
        }

        private String m_vdmId;
        private String m_nodeId;

        /**
         * The constructor is private, so only ModifiedVDMNodes creates these, although callers
         * receive them from getVirtualDocumentData.
         */
        private VirtualDocumentData(String vdmId, String nodeId)
        {
            m_vdmId = null;
            m_nodeId = null;
            m_vdmId = vdmId;
            m_nodeId = nodeId;
        }

    }

}
