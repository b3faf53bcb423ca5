// Stand-in for the repository client library: a node of a virtual document tree (the root, or one containment).
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVersionTreeLabels;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;

/**
 * Resolves each node lazily through selected(): the root reads m_rootId, an assembly child reads
 * its component_id, and any other child resolves component_id by its version label, falling back
 * to no label when that label finds nothing. children() prefers the parent's assembly list over
 * its containments. It caches the nodes until invalidate() clears them, which setBinding calls,
 * and it drops nodes with broken bindings unless the document includes them.
 */
public class DfVirtualDocumentNode implements IDfVirtualDocumentNode
{
    private final DfVirtualDocument m_vdoc;
    private final DfVirtualDocumentNode m_parent;
    private ObjectRecord m_containment;   // null for the root
    private final IDfId m_rootId;
    private List m_children;
    boolean m_modified;
    private final DfProperties m_props = new DfProperties();

    DfVirtualDocumentNode(DfVirtualDocument vdoc, DfVirtualDocumentNode parent, ObjectRecord containment, IDfId rootId)
    {
        m_vdoc = vdoc;
        m_parent = parent;
        m_containment = containment;
        m_rootId = rootId;
    }

    void invalidate()
    {
        m_children = null;
    }

    /** the version this node stands for, or null if its binding is broken */
    ObjectRecord selected()
    {
        if (m_containment == null)
            return m_vdoc.repo().get(m_rootId);
        if (isFromAssembly())
            return m_vdoc.repo().get(m_containment.getIdValue("component_id"));
        String label = m_containment.getBoolean("use_node_ver_label") || m_containment.getString("version_label").length() > 0
            ? m_containment.getString("version_label") : null;
        ObjectRecord r = m_vdoc.resolve(m_containment.getIdValue("component_id"), label);
        if (r == null && label != null)
            r = m_vdoc.resolve(m_containment.getIdValue("component_id"), null);
        return r;
    }

    private List children() throws DfException
    {
        if (m_children == null)
        {
            m_children = new ArrayList();
            ObjectRecord self = selected();
            if (self != null)
            {
                List cs = m_vdoc.assembly(self.getIdString());
                if (cs == null)
                    cs = m_vdoc.containments(self.getIdString());
                for (int i = 0; i < cs.size(); i++)
                {
                    DfVirtualDocumentNode n = new DfVirtualDocumentNode(m_vdoc, this, (ObjectRecord)cs.get(i), null);
                    if (n.selected() != null || m_vdoc.getIncludeBrokenBindings())
                        m_children.add(n);
                }
            }
        }
        return m_children;
    }

    public IDfId getId()
    {
        return m_containment == null ? m_rootId : m_containment.getId();
    }

    public IDfId getChronId()
    {
        if (m_containment != null && !isFromAssembly())
            return m_containment.getIdValue("component_id");
        ObjectRecord r = selected();
        return r == null ? m_rootId : r.getIdValue("i_chronicle_id");
    }

    public IDfId getRelationshipId()
    {
        return m_containment == null ? DfId.DF_NULLID : m_containment.getId();
    }

    public IDfBasicAttributes getBasicAttributes() throws DfException
    {
        final ObjectRecord r = selected();
        final String user = m_vdoc.m_session.getUserName();
        return new IDfBasicAttributes() {
            public IDfId getObjectId() { return r == null ? DfId.DF_NULLID : r.getId(); }
            public String getObjectName() { return r == null ? "" : r.getString("object_name"); }
            public String getObjectType() { return r == null ? "" : r.getType().getName(); }
            public String getContentType() { return r == null ? "" : r.getString("a_content_type"); }
            public String getCompoundArchitecture() { return r == null ? "" : r.getString("a_compound_architecture"); }
            public boolean getIsLocked() { return r != null && r.getString("r_lock_owner").length() > 0; }
            public boolean getIsLockedByCurrentUser() { return r != null && r.getString("r_lock_owner").equals(user); }
            public int getVStamp() { return r == null ? 0 : r.getInt("i_vstamp"); }
        };
    }

    public IDfSysObject getSelectedObject() throws DfException
    {
        ObjectRecord r = selected();
        return r == null ? null : (IDfSysObject)m_vdoc.m_session.getObject(r.getId());
    }

    public IDfVirtualDocument getVirtualDocumentFromNode()
    {
        return m_vdoc;
    }

    public IDfVirtualDocumentNode getParent()
    {
        return m_parent;
    }

    public int getChildCount() throws DfException
    {
        return children().size();
    }

    public IDfVirtualDocumentNode getChild(int index) throws DfException
    {
        List c = children();
        if (index < 0 || index >= c.size())
            throw new DfException("DM_API_E_BADINDEX", "No child at " + index);
        return (IDfVirtualDocumentNode)c.get(index);
    }

    public boolean isRoot()
    {
        return m_containment == null;
    }

    public boolean isVirtualDocument() throws DfException
    {
        ObjectRecord r = selected();
        return r != null && (r.getInt("r_is_virtual_doc") != 0 || !m_vdoc.containments(r.getIdString()).isEmpty());
    }

    public boolean isCompound()
    {
        ObjectRecord r = selected();
        return r != null && r.getString("a_compound_architecture").length() > 0;
    }

    public boolean isFromAssembly()
    {
        return m_containment != null && m_containment.getType().isTypeOf("dmr_assembly");
    }

    public boolean isBindingBroken()
    {
        return selected() == null;
    }

    public boolean isStructurallyModified()
    {
        return m_modified;
    }

    public boolean canBeRemoved() throws DfException
    {
        return m_parent != null && m_parent.canBeRestructured();
    }

    /** the node's version may be changed by the user and is not locked by another user */
    public boolean canBeRestructured() throws DfException
    {
        ObjectRecord r = selected();
        if (r == null)
            return false;
        String user = m_vdoc.m_session.getUserName();
        String lock = r.getString("r_lock_owner");
        return (lock.length() == 0 || lock.equals(user)) && !r.getBoolean("r_immutable_flag")
            && m_vdoc.repo().permit(r, user) >= Repository.PERMIT_VERSION;
    }

    public String getBinding()
    {
        return m_containment == null ? "" : m_containment.getString("version_label");
    }

    public void setBinding(String binding) throws DfException
    {
        if (m_containment == null)
            throw new DfException("DM_VDM_E_ROOT_BINDING", "The root node has no binding");
        // the containment as the session has it (renumbered, maybe not stored yet), kept with the parent's changes
        List cs = m_vdoc.containments(m_containment.getIdValue("parent_id").getId());
        for (int i = 0; i < cs.size(); i++)
            if (((ObjectRecord)cs.get(i)).getIdString().equals(m_containment.getIdString()))
            {
                m_containment = ((ObjectRecord)cs.get(i)).copy();
                m_containment.getData().set("version_label", binding == null ? "" : binding);
                m_vdoc.keep(m_containment);
            }
        invalidate();
        if (m_parent != null)
            m_parent.m_modified = true;
    }

    public String getLateBindingValue()
    {
        return m_vdoc.m_lateBinding;
    }

    public boolean getOverrideLateBindingValue()
    {
        return m_containment != null && m_containment.getBoolean("use_node_ver_label");
    }

    public boolean getFollowAssembly()
    {
        return m_containment == null ? m_vdoc.m_followAssembly : m_containment.getBoolean("follow_assembly");
    }

    /** the node's number: 1 for the root's first child, 1.2 for that child's second, ... (the root has none) */
    public String getVDMNumber() throws DfException
    {
        if (m_vdoc.getNumberingScheme() != null)
            return m_vdoc.getNumberingScheme().getNumber(this);
        if (m_parent == null)
            return "";
        int at = m_parent.children().indexOf(this) + 1;
        String p = m_parent.getVDMNumber();
        return p.length() == 0 ? Integer.toString(at) : p + "." + at;
    }

    public IDfVersionTreeLabels getAvailableVersions() throws DfException
    {
        String chron = getChronId().getId();
        List implicit = new ArrayList(), symbolic = new ArrayList();
        List all = m_vdoc.repo().allOf("dm_sysobject");
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)all.get(i);
            if (!r.getIdValue("i_chronicle_id").getId().equals(chron))
                continue;
            List l = r.getStrings("r_version_label");
            for (int j = 0; j < l.size(); j++)
            {
                List target = j == 0 ? implicit : symbolic;
                if (!target.contains(l.get(j)))
                    target.add(l.get(j));
            }
        }
        return new DfVersionTreeLabels(implicit, symbolic);
    }

    public IDfProperties getProperties()
    {
        return m_props;
    }

    /** the assembly of this node's tree as the session has it (unsaved changes too), saved with the document */
    public void assemble(IDfSysObject assemblyDocument) throws DfException
    {
        ((DfSysObject)assemblyDocument).assembleFrom(this);
        assemblyDocument.save();
    }
}
