// Stand-in for the collaboration service library: keeps the attachments of an object in a folder of its own.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;

/**
 * The attachments folder of an object is the child of its dmc_attachments relation (made, filed beside the object,
 * when first asked for).
 */
public class AttachmentsManager extends AbstractService implements IAttachmentsManager2
{
    static final String RELATION = "dmc_attachments";

    public IDfId getFolder(IDfSysObject object) throws DfException
    {
        IDfSession s = object.getSession();
        IDfPersistentObject rel = Dql.first(s, "dm_relation where relation_name = ? and parent_id = ?", RELATION, object.getObjectId());
        if (rel != null)
            return rel.getId("child_id");
        IDfFolder folder = (IDfFolder) s.newObject("dm_folder");
        folder.setObjectName(object.getObjectName() + " Attachments");
        if (object.getFolderIdCount() > 0)
            folder.link(object.getFolderId(0).getId());
        folder.save();
        ensureRelationType(s, RELATION, "dm_folder", "Attachments folders of objects");
        IDfPersistentObject r = s.newObject("dm_relation");
        r.setString("relation_name", RELATION);
        r.setId("parent_id", object.getObjectId());
        r.setId("child_id", folder.getObjectId());
        r.save();
        return folder.getObjectId();
    }

    /**
     * The attachment relations of the objects selected by a condition on r_object_id (parent_id, child_id rows).
     */
    public IDfCollection query(String objectIdsInClause) throws DfException
    {
        IDfSession s = session();
        String q = Dql.format("select parent_id, child_id from dm_relation where relation_name = ?", RELATION)
                   + " and parent_id in (select r_object_id from dm_sysobject where " + objectIdsInClause + ")";
        com.seldevia.fc.client.IDfQuery query = new com.seldevia.fc.client.DfQuery();
        query.setDQL(q);
        return query.execute(s, com.seldevia.fc.client.IDfQuery.DF_READ_QUERY);
    }
}
