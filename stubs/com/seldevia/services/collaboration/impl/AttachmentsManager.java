// Stand-in for the collaboration service library: keeps the attachments of an object in a folder of its own.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;

/**
 * The attachments folder of an object is the child of its dmc_attachments relation; an object without that relation
 * has none (the null id: its attachments are its own, e.g. those inside an archived message).
 */
public class AttachmentsManager extends AbstractService implements IAttachmentsManager2
{
    static final String RELATION = "dmc_attachments";

    public IDfId getFolder(IDfSysObject object) throws DfException
    {
        IDfSession session = object.getSession();
        IDfPersistentObject rel = Dql.first(session, "dm_relation where relation_name = ? and parent_id = ?", RELATION, object.getObjectId());
        return (rel == null) ? DfId.DF_NULLID : rel.getId("child_id");
    }

    /**
     * The attachment relations of the objects selected by a condition on r_object_id (parent_id, child_id rows).
     */
    public IDfCollection query(String objectIdsInClause) throws DfException
    {
        IDfSession session = session();
        String q = Dql.format("select parent_id, child_id from dm_relation where relation_name = ?", RELATION)
                   + " and parent_id in (select r_object_id from dm_sysobject where " + objectIdsInClause + ")";
        com.seldevia.fc.client.IDfQuery query = new com.seldevia.fc.client.DfQuery();
        query.setDQL(q);
        return query.execute(session, com.seldevia.fc.client.IDfQuery.DF_READ_QUERY);
    }
}
