// Stand-in for the records-management library: the IRecordRelation members of an rm_record_rel object.
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

public class RecordRelationExtension
{
    private final IDfPersistentObject m_relation;

    public RecordRelationExtension(IDfPersistentObject relation)
    {
        m_relation = relation;
    }

    public String getRelationshipType() throws DfException
    {
        return m_relation.getString("relationship_type");
    }

    public void setRelationshipType(String type) throws DfException
    {
        m_relation.setString("relationship_type", type);
    }
}
