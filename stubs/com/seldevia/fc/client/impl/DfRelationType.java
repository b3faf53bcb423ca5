// Stand-in for the repository client library: a kind of relation.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.repository.ObjectRecord;

public class DfRelationType extends DfPersistentObject implements IDfRelationType
{
    public DfRelationType(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getRelationName() throws DfException { return getString("relation_name"); }

    public void setRelationName(String name) throws DfException { setString("relation_name", name); }

    public String getParentType() throws DfException { return getString("parent_type"); }

    public void setParentType(String type) throws DfException { setString("parent_type", type); }

    public String getChildType() throws DfException { return getString("child_type"); }

    public void setChildType(String type) throws DfException { setString("child_type", type); }

    public String getSecurityType() throws DfException { return getString("security_type"); }

    public void setSecurityType(String type) throws DfException { setString("security_type", type); }

    public String getControllingKind() throws DfException { return getString("a_controlling_kind"); }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }
}
