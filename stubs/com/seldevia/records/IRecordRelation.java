// Stand-in for the records-management library: a relation between two records (rm_record_rel), with its
// relationship type.
package com.seldevia.records;

import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.common.DfException;

public interface IRecordRelation extends IDfRelation
{
    String getRelationshipType() throws DfException;

    void setRelationshipType(String type) throws DfException;
}
