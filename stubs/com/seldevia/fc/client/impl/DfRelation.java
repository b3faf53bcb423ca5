// Stand-in for the repository client library: a relation between two objects.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;

public class DfRelation extends DfPersistentObject implements IDfRelation
{
    public DfRelation(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getRelationName() throws DfException { return getString("relation_name"); }

    public void setRelationName(String name) throws DfException { setString("relation_name", name); }

    public IDfId getParentId() throws DfException { return getId("parent_id"); }

    public void setParentId(IDfId id) throws DfException { setId("parent_id", id); }

    public IDfId getChildId() throws DfException { return getId("child_id"); }

    public void setChildId(IDfId id) throws DfException { setId("child_id", id); }

    public String getChildLabel() throws DfException { return getString("child_label"); }

    public void setChildLabel(String label) throws DfException { setString("child_label", label); }

    public boolean getPermanentLink() throws DfException { return getBoolean("permanent_link"); }

    public void setPermanentLink(boolean permanent) throws DfException { setBoolean("permanent_link", permanent); }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }

    protected void beforeSave() throws DfException
    {
        if (getRelationName().length() == 0 || repo().findFirst("dm_relation_type", "relation_name", getRelationName()) == null)
            throw new DfException("DM_RELATION_E_RELATION_TYPE_NOT_FOUND", "Relation type " + getRelationName() + " does not exist");
    }
}
