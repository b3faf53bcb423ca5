// Stand-in for the repository client library: a virtual document tree. The structure is kept in dmr_containment
// objects (parent_id = the parent version, component_id = the child's chronicle id, version_label = the binding,
// order_no, follow_assembly, use_node_ver_label); a child added, removed (kept as a copy with order_no -1) or given
// another binding is kept by the session manager with the parent's other unsaved changes until the parent is saved or
// checked in (its new version holds them), and reverting drops them. A tree that follows its root's assembly (rows of
// dmr_assembly with book_id the root: parent_id the parent version, the root itself at the top, component_id the
// version assembled, order_no) shows the assembled versions instead.
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVDMNumberingScheme;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfChangeDescription;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;

public class DfVirtualDocument implements IDfVirtualDocument
{
    DfSession m_session;
    private final IDfId m_rootId;
    final String m_lateBinding;
    final boolean m_followAssembly;
    private boolean m_includeBroken;
    boolean m_savedOnly;   // the stored structure only, without the session's unsaved changes
    private DfVirtualDocumentNode m_root;
    private IDfVDMNumberingScheme m_scheme;
    private final List m_changes = new ArrayList();
    private final DfProperties m_props = new DfProperties();

    public DfVirtualDocument(DfSession session, DfSysObject root, String lateBindingLabel, boolean followAssembly) throws DfException
    {
        m_session = session;
        m_rootId = root.getObjectId();
        m_lateBinding = lateBindingLabel == null || lateBindingLabel.length() == 0 ? "CURRENT" : lateBindingLabel;
        m_followAssembly = followAssembly;
        m_root = new DfVirtualDocumentNode(this, null, null, m_rootId);
    }

    Repository repo()
    {
        return m_session.getRepository();
    }

    /** the version of a chronicle that carries a label ("" or null: the node's late binding), or null */
    ObjectRecord resolve(IDfId chronicleId, String label)
    {
        String l = label == null || label.length() == 0 ? m_lateBinding : label;
        List all = repo().allOf("dm_sysobject");
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)all.get(i);
            if (r.getIdValue("i_chronicle_id").getId().equals(chronicleId.getId()) && r.getStrings("r_version_label").contains(l))
                return r;
        }
        return null;
    }

    /** the session's containments not saved yet, by parent version id (null: none kept, written at once) */
    static Map unsaved(DfSession session)
    {
        return session.getSessionManager() instanceof DfSessionManager ? ((DfSessionManager)session.getSessionManager()).m_vdmChanges : null;
    }

    /** keeps a changed containment with the session's unsaved changes of its parent */
    void keep(ObjectRecord c) throws DfException
    {
        Map unsaved = unsaved(m_session);
        if (unsaved == null)
        {
            repo().store(c);
            return;
        }
        List changed = (List)unsaved.get(c.getIdValue("parent_id").getId());
        if (changed == null)
            unsaved.put(c.getIdValue("parent_id").getId(), changed = new ArrayList());
        removeById(changed, c.getIdString());
        changed.add(c);
    }

    /** drops the containment of an id from a list of containments */
    private static void removeById(List containments, String id)
    {
        for (int i = containments.size() - 1; i >= 0; i--)
            if (((ObjectRecord)containments.get(i)).getIdString().equals(id))
                containments.remove(i);
    }

    List containments(String parentId)
    {
        return containments(repo(), m_savedOnly ? null : unsaved(m_session), parentId);
    }

    /** the root's assembly rows under a parent version in order, if the tree follows the root's assembly and it has one (else null) */
    List assembly(String parentId)
    {
        if (!m_followAssembly || repo().getType("dmr_assembly") == null)
            return null;
        List out = new ArrayList(), all = repo().allOf("dmr_assembly");
        boolean any = false;
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord a = (ObjectRecord)all.get(i);
            if (a.getIdValue("book_id").getId().equals(m_rootId.getId()))
            {
                any = true;
                if (a.getIdValue("parent_id").getId().equals(parentId))
                    out.add(a);
            }
        }
        Collections.sort(out, Comparator.comparingInt(a -> ((ObjectRecord)a).getInt("order_no")));
        return any ? out : null;
    }

    /** the containments of a parent version in order, with the session's unsaved ones */
    static List containments(Repository repo, Map unsaved, String parentId)
    {
        List out = new ArrayList();
        if (repo.getType("dmr_containment") == null)
            return out;
        List changed = unsaved == null ? null : (List)unsaved.get(parentId);
        List all = new ArrayList(repo.allOf("dmr_containment"));
        if (changed != null)
            for (int i = 0; i < changed.size(); i++)
            {
                removeById(all, ((ObjectRecord)changed.get(i)).getIdString());
                all.add(changed.get(i));
            }
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord c = (ObjectRecord)all.get(i);
            if (c.getIdValue("parent_id").getId().equals(parentId) && c.getInt("order_no") >= 0)
                out.add(c);
        }
        Collections.sort(out, new Comparator() {
            public int compare(Object a, Object b)
            {
                return ((ObjectRecord)a).getInt("order_no") - ((ObjectRecord)b).getInt("order_no");
            }
        });
        return out;
    }

    public IDfVirtualDocumentNode getRootNode()
    {
        return m_root;
    }

    private DfVirtualDocumentNode findNode(DfVirtualDocumentNode n, String id) throws DfException
    {
        if (n.getId().getId().equals(id))
            return n;
        for (int i = 0; i < n.getChildCount(); i++)
        {
            DfVirtualDocumentNode f = findNode((DfVirtualDocumentNode)n.getChild(i), id);
            if (f != null)
                return f;
        }
        return null;
    }

    public IDfVirtualDocumentNode getNodeFromNodeId(IDfId nodeId) throws DfException
    {
        return nodeId == null ? null : findNode(m_root, nodeId.getId());
    }

    /** writes a containment under a parent node after a sibling (null: first) and returns the new node */
    public IDfVirtualDocumentNode addNode(IDfVirtualDocumentNode parentNode, IDfVirtualDocumentNode siblingNode,
                                          IDfId childChronicleId, String childBinding, boolean followAssembly,
                                          boolean overrideLateBinding) throws DfException
    {
        DfVirtualDocumentNode parent = (DfVirtualDocumentNode)parentNode;
        ObjectRecord parentObj = parent.selected();
        if (parentObj == null)
            throw new DfException("DM_VDM_E_BROKEN_BINDING", "The parent node has no version to add to");
        if (repo().permit(parentObj, m_session.getUserName()) < Repository.PERMIT_VERSION)
            throw new DfException("DM_SYSOBJECT_E_NO_VERSION_ACCESS", "User " + m_session.getUserName() + " may not change " + parentObj.getIdString());
        ObjectRecord child = repo().get(childChronicleId);
        IDfId chron = child == null ? childChronicleId : child.getIdValue("i_chronicle_id");
        List siblings = containments(parentObj.getIdString());
        int after = -1;
        if (siblingNode != null)
        {
            for (int i = 0; i < siblings.size(); i++)
                if (((ObjectRecord)siblings.get(i)).getIdString().equals(siblingNode.getId().getId()))
                    after = i;
        }
        // renumber: the new one goes after the sibling
        int order = 0;
        ObjectRecord c = repo().newRecord("dmr_containment");
        for (int i = -1; i < siblings.size(); i++)
        {
            if (i >= 0)
            {
                ObjectRecord s = ((ObjectRecord)siblings.get(i)).copy();
                s.getData().set("order_no", Integer.valueOf(++order));
                keep(s);
            }
            if (i == after)
                c.getData().set("order_no", Integer.valueOf(++order));
        }
        c.getData().set("parent_id", parentObj.getId());
        c.getData().set("component_id", chron);
        c.getData().set("version_label", childBinding == null ? "" : childBinding);
        c.getData().set("follow_assembly", Boolean.valueOf(followAssembly));
        c.getData().set("use_node_ver_label", Boolean.valueOf(overrideLateBinding));
        keep(c);
        if (parentObj.getInt("r_is_virtual_doc") == 0)
        {
            ObjectRecord p = parentObj.copy();
            p.getData().set("r_is_virtual_doc", Integer.valueOf(1));
            repo().store(p);
        }
        parent.invalidate();
        parent.m_modified = true;
        return findNode(parent, c.getIdString());
    }

    /** adds a copy of a node (its callers remove a moved node afterwards) */
    public IDfVirtualDocumentNode addNodeToNode(IDfVirtualDocumentNode parentNode, IDfVirtualDocumentNode siblingNode,
                                                IDfVirtualDocumentNode childNode) throws DfException
    {
        DfVirtualDocumentNode child = (DfVirtualDocumentNode)childNode;
        IDfVirtualDocumentNode added = addNode(parentNode, siblingNode, child.getChronId(), child.getBinding(),
            child.getFollowAssembly(), child.getOverrideLateBindingValue());
        return getNodeFromNodeId(added.getId());
    }

    public void removeNode(IDfVirtualDocumentNode node) throws DfException
    {
        DfVirtualDocumentNode n = (DfVirtualDocumentNode)node;
        if (n.isRoot())
            throw new DfException("DM_VDM_E_REMOVE_ROOT", "The root node cannot be removed");
        ObjectRecord c = repo().get(n.getId());
        Map unsaved = unsaved(m_session);
        for (Iterator it = unsaved == null ? null : unsaved.values().iterator(); it != null && it.hasNext();)
            removeById((List)it.next(), n.getId().getId());
        if (c != null && unsaved == null)
            repo().destroy(c.getIdString());
        else if (c != null)
        {
            c = c.copy();
            c.getData().set("order_no", Integer.valueOf(-1));
            keep(c);
        }
        DfVirtualDocumentNode parent = (DfVirtualDocumentNode)n.getParent();
        parent.invalidate();
        parent.m_modified = true;
    }

    private IDfVirtualDocumentNode find(DfVirtualDocumentNode n, String data, String attrName, boolean skipSelf) throws DfException
    {
        if (!skipSelf)
        {
            ObjectRecord o = n.selected();
            if (o != null && o.getData().has(attrName) && o.getStrings(attrName).contains(data))
                return n;
            if (o != null && o.getData().has(attrName) && o.getString(attrName).equals(data))
                return n;
        }
        for (int i = 0; i < n.getChildCount(); i++)
        {
            IDfVirtualDocumentNode f = find((DfVirtualDocumentNode)n.getChild(i), data, attrName, false);
            if (f != null)
                return f;
        }
        return null;
    }

    public IDfVirtualDocumentNode find(IDfVirtualDocumentNode startNode, String data, String attrName, int searchType) throws DfException
    {
        DfVirtualDocumentNode start = startNode == null ? m_root : (DfVirtualDocumentNode)startNode;
        return find(start, data, attrName == null ? "object_name" : attrName, startNode != null);
    }

    public void setIncludeBrokenBindings(boolean include)
    {
        m_includeBroken = include;
        m_root.invalidate();
    }

    public boolean getIncludeBrokenBindings()
    {
        return m_includeBroken;
    }

    public void resetSelectedVersionsFromBinding()
    {
        m_root.invalidate();
    }

    public void resync(IDfSession session, IDfId nodeId, int depth) throws DfException
    {
        if (session != null)
            m_session = DfSession.of(session);
        m_root = new DfVirtualDocumentNode(this, null, null, m_rootId);
    }

    public IDfId getId()
    {
        return m_rootId;
    }

    private void collect(DfVirtualDocumentNode n, List ids) throws DfException
    {
        ObjectRecord o = n.selected();
        if (o != null && !ids.contains(o.getId()))
            ids.add(o.getId());
        for (int i = 0; i < n.getChildCount(); i++)
            collect((DfVirtualDocumentNode)n.getChild(i), ids);
    }

    public int getUniqueObjectIdCount() throws DfException
    {
        List ids = new ArrayList();
        collect(m_root, ids);
        return ids.size();
    }

    public IDfId getUniqueObjectId(int index) throws DfException
    {
        List ids = new ArrayList();
        collect(m_root, ids);
        if (index < 0 || index >= ids.size())
            throw new DfException("DM_API_E_BADINDEX", "No object at " + index);
        return (IDfId)ids.get(index);
    }

    private static class Change implements IDfChangeDescription
    {
        final int description;
        final IDfId fromId;
        final String fromVersion, toVersion;

        Change(int description, IDfId fromId, String fromVersion, String toVersion)
        {
            this.description = description;
            this.fromId = fromId;
            this.fromVersion = fromVersion;
            this.toVersion = toVersion;
        }

        public int getDescription() { return description; }

        public IDfId getFromId() { return fromId; }

        public String getFromVersion() { return fromVersion; }

        public String getToVersion() { return toVersion; }
    }

    public void addChangeDescription(int description, IDfId fromId, String fromVersion, String toVersion)
    {
        m_changes.add(new Change(description, fromId, fromVersion, toVersion));
    }

    public void removeChangeDescription(IDfId changedId)
    {
        for (int i = m_changes.size() - 1; i >= 0; i--)
        {
            IDfId id = ((Change)m_changes.get(i)).fromId;
            if (id != null && changedId != null && id.getId().equals(changedId.getId()))
                m_changes.remove(i);
        }
    }

    public void removeAllChangeDescriptions(String fromVersion)
    {
        for (int i = m_changes.size() - 1; i >= 0; i--)
        {
            String v = ((Change)m_changes.get(i)).fromVersion;
            if (fromVersion == null || fromVersion.equals(v))
                m_changes.remove(i);
        }
    }

    public int getChangeDescriptionCount()
    {
        return m_changes.size();
    }

    public IDfChangeDescription getChangeDescription(int index) throws DfException
    {
        if (index < 0 || index >= m_changes.size())
            throw new DfException("DM_API_E_BADINDEX", "No change at " + index);
        return (IDfChangeDescription)m_changes.get(index);
    }

    public void setNumberingScheme(IDfVDMNumberingScheme scheme)
    {
        m_scheme = scheme;
    }

    public IDfVDMNumberingScheme getNumberingScheme()
    {
        return m_scheme;
    }

    public IDfProperties getProperties()
    {
        return m_props;
    }
}
