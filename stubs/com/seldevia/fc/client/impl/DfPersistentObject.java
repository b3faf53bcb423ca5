// Stand-in for the repository client library: a repository object held by a session as a working copy; save()
// writes it back to the in-memory repository (checking permits and the version stamp).
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.TypeDef;

public class DfPersistentObject extends DfTypedObject implements IDfPersistentObject
{
    protected ObjectRecord m_record;
    protected boolean m_new;
    protected boolean m_deleted;

    public DfPersistentObject(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record.getData(), session);
        m_record = record;
        m_new = isNew;
    }

    public ObjectRecord getRecord()
    {
        return m_record;
    }

    protected Repository repo()
    {
        return m_session.getRepository();
    }

    protected String user()
    {
        return m_session.getUserName();
    }

    protected String idString()
    {
        return m_record.getIdString();
    }

    protected TypeDef typeDef()
    {
        return m_record.getType();
    }

    protected void checkAlive() throws DfException
    {
        if (m_deleted)
            throw new DfObjectNotFoundException("DM_API_E_EXIST", "Object " + idString() + " was destroyed");
    }

    protected void beforeChange(String attrName) throws DfException
    {
        checkAlive();
        super.beforeChange(attrName);
    }

    /** the permit the session's user has on this object (as stored; a new object: its working copy) */
    protected int permit()
    {
        ObjectRecord stored = m_new ? null : repo().get(idString());
        return repo().permit(stored != null ? stored : m_record, user());
    }

    protected void requirePermit(int level, String what) throws DfException
    {
        if (!m_new && permit() < level)
            throw new DfException(level >= Repository.PERMIT_WRITE ? "DM_SYSOBJECT_E_NO_WRITE_ACCESS" : "DM_SYSOBJECT_E_NO_READ_ACCESS",
                "User " + user() + " may not " + what + " " + idString() + " (permit " + permit() + ")");
    }

    /* ---------------------------------------------------------------- object */

    public IDfType getType() throws DfException
    {
        return m_session.getType(typeDef().getName());
    }

    public boolean isInstanceOf(String typeName) throws DfException
    {
        return typeDef().isTypeOf(typeName);
    }

    public int getVStamp() throws DfException
    {
        return m_record.getInt("i_vstamp");
    }

    public boolean isNew() throws DfException
    {
        return m_new;
    }

    public boolean isDirty() throws DfException
    {
        return m_dirty || m_new;
    }

    public boolean isDeleted() throws DfException
    {
        return m_deleted;
    }

    public boolean isReplica() throws DfException
    {
        return m_record.getBoolean("i_is_replica");
    }

    /** re-reads the stored object (changes not saved are dropped) */
    public boolean fetch(String typeNameIgnored) throws DfException
    {
        checkAlive();
        if (m_new)
            return false;
        ObjectRecord stored = repo().get(idString());
        if (stored == null)
        {
            m_deleted = true;
            throw new DfObjectNotFoundException("DM_API_E_EXIST", "Object " + idString() + " does not exist");
        }
        m_record = stored.copy();
        m_data = m_record.getData();
        m_dirty = false;
        return true;
    }

    public boolean fetch() throws DfException
    {
        return fetch(null);
    }

    public void revert() throws DfException
    {
        fetch(null);
    }

    /** called before the working copy is stored */
    protected void beforeSave() throws DfException
    {
    }

    /** called after the working copy was stored */
    protected void afterSave() throws DfException
    {
    }

    public void save() throws DfException
    {
        checkAlive();
        requirePermit(Repository.PERMIT_WRITE, "save");
        beforeSave();
        ObjectRecord stored = repo().store(m_record);
        m_record = stored.copy();
        m_data = m_record.getData();
        m_new = false;
        m_dirty = false;
        m_session.cache(this);
        afterSave();
    }

    public void destroy() throws DfException
    {
        checkAlive();
        if (m_new)
        {
            m_deleted = true;
            return;
        }
        requirePermit(Repository.PERMIT_DELETE, "destroy");
        ObjectRecord stored = repo().get(idString());
        if (stored != null && stored.getInt("i_vstamp") != m_record.getInt("i_vstamp"))
            throw new DfException("DM_OBJ_MGR_E_VERSION_MISMATCH", "Object " + idString() + " was changed by another session");
        repo().destroy(idString());
        m_deleted = true;
        m_session.uncache(idString());
    }

    public IDfValidator getValidator() throws DfException
    {
        return new DfValidator(this, typeDef().getName(), null, null);
    }

    /* ------------------------------------------------------------- relations */

    private IDfCollection relatives(String side, String relationName) throws DfException
    {
        StringBuffer dql = new StringBuffer("select r_object_id, relation_name, parent_id, child_id, child_label, "
            + "permanent_link, description from dm_relation where " + side + " = ").append(DfUtil.toQuotedString(idString()));
        if (relationName != null && relationName.length() > 0)
            dql.append(" and relation_name = ").append(DfUtil.toQuotedString(relationName));
        return m_session.executeQuery(dql.toString(), 0);
    }

    public IDfCollection getChildRelatives(String relationName) throws DfException
    {
        return relatives("parent_id", relationName);
    }

    public IDfCollection getParentRelatives(String relationName) throws DfException
    {
        return relatives("child_id", relationName);
    }

    private IDfRelation newRelation(String relationName, IDfId parentId, IDfId childId, String childLabel,
                                    boolean permanentLink, String description) throws DfException
    {
        if (repo().findFirst("dm_relation_type", "relation_name", relationName) == null)
            throw new DfException("DM_RELATION_E_RELATION_TYPE_NOT_FOUND", "Relation type " + relationName + " does not exist");
        IDfRelation rel = (IDfRelation)m_session.newObject("dm_relation");
        rel.setRelationName(relationName);
        rel.setParentId(parentId);
        rel.setChildId(childId);
        if (childLabel != null)
            rel.setChildLabel(childLabel);
        rel.setPermanentLink(permanentLink);
        if (description != null)
            rel.setDescription(description);
        rel.save();
        return rel;
    }

    public IDfRelation addChildRelative(String relationName, IDfId childId, String childLabel, boolean permanentLink,
                                        String description) throws DfException
    {
        return newRelation(relationName, getObjectId(), childId, childLabel, permanentLink, description);
    }

    public IDfRelation addParentRelative(String relationName, IDfId parentId, String childLabel, boolean permanentLink,
                                         String description) throws DfException
    {
        return newRelation(relationName, parentId, getObjectId(), childLabel, permanentLink, description);
    }

    private void removeRelatives(String side, String otherSide, String relationName, IDfId otherId, String childLabel)
        throws DfException
    {
        StringBuffer dql = new StringBuffer("select r_object_id from dm_relation where " + side + " = ")
            .append(DfUtil.toQuotedString(idString()));
        if (relationName != null)
            dql.append(" and relation_name = ").append(DfUtil.toQuotedString(relationName));
        if (otherId != null && !otherId.isNull())
            dql.append(" and ").append(otherSide).append(" = ").append(DfUtil.toQuotedString(otherId.getId()));
        if (childLabel != null && childLabel.length() > 0)
            dql.append(" and child_label = ").append(DfUtil.toQuotedString(childLabel));
        IDfCollection c = m_session.executeQuery(dql.toString(), 0);
        java.util.List ids = new java.util.ArrayList();
        while (c.next())
            ids.add(c.getId("r_object_id"));
        c.close();
        for (int i = 0; i < ids.size(); i++)
            m_session.getObject((IDfId)ids.get(i)).destroy();
    }

    public void removeChildRelative(String relationName, IDfId childId, String childLabel) throws DfException
    {
        removeRelatives("parent_id", "child_id", relationName, childId, childLabel);
    }

    public void removeParentRelative(String relationName, IDfId parentId, String childLabel) throws DfException
    {
        removeRelatives("child_id", "parent_id", relationName, parentId, childLabel);
    }

    public boolean apiExec(String api, String args) throws DfException
    {
        String a = api == null ? "" : api.trim().toLowerCase();
        if (a.equals("fetch"))
            return fetch(null);
        if (a.equals("save"))
        {
            save();
            return true;
        }
        if (a.equals("revert"))
        {
            revert();
            return true;
        }
        if (a.equals("destroy"))
        {
            destroy();
            return true;
        }
        throw new DfException("DM_API_E_BADAPI", "The repository cannot run the server call " + api + "," + args);
    }

    public String toString()
    {
        return idString();
    }

    /**
     * The request of the rename job of a user or group ("User"/"Group"), as the server records it
     * (the rename itself is done at once): completed unless only reported.
     */
    protected IDfId saveRenameRequest(String kind, String oldName, String newName, boolean unlockObjects, boolean reportOnly)
        throws DfException
    {
        DfPersistentObject request = m_session.newObjectRaw("dm_job_request");
        request.setString("object_name", kind + "Rename");
        request.setString("job_name", "dm_" + kind + "Rename");
        String[][] arguments = { { "Old" + kind + "Name", oldName }, { "New" + kind + "Name", newName },
            { "report_only", reportOnly ? "T" : "F" }, { "unlock_locked_obj", unlockObjects ? "T" : "F" } };
        for (int i = 0; i < arguments.length; i++)
        {
            request.appendString("arguments_keys", arguments[i][0]);
            request.appendString("arguments_values", arguments[i][1]);
        }
        request.setBoolean("request_completed", !reportOnly);
        request.save();
        return request.getObjectId();
    }
}
