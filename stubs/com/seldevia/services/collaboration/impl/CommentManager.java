// Stand-in for the collaboration service library: finds, makes and resets the discussions of objects.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.ServiceRegistry;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;

/**
 * A discussion (dmc_topic) is related to each version of an object it belongs to, as the screens read it: a
 * dm_relation named 'dmc_topic_relation' from the version (parent) to the topic (child). With a permanent link the
 * topic is shared by the later versions of the object: a version without a relation of its own gets one to the
 * topic of the latest earlier version related with a permanent link (there is no server to copy the relation when
 * a version is made).
 */
public class CommentManager extends AbstractService implements ICommentManager
{
    public static final String RELATION = "dmc_topic_relation";

    static void relate(IDfSession session, IDfId objectId, IDfId topicId, boolean permanentLink) throws DfException
    {
        ensureRelationType(session, RELATION, "dmc_topic", "Discussions of objects");
        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
        rel.setRelationName(RELATION);
        rel.setParentId(objectId);
        rel.setChildId(topicId);
        rel.setPermanentLink(permanentLink);
        rel.save();
    }

    /** Whether any discussion is related to the object. */
    public static boolean hasTopic(IDfSession session, IDfId objectId) throws DfException
    {
        return Dql.first(session, "dm_relation where relation_name = ? and parent_id = ?", RELATION, objectId) != null;
    }

    private IDfPersistentObject find(IDfSession session, String topicName, IDfId objectId) throws DfException
    {
        IDfPersistentObject t = Dql.first(session, "dmc_topic where object_name = ? and r_object_id in "
            + "(select child_id from dm_relation where relation_name = ? and parent_id = ?)", topicName, RELATION, objectId);
        if (t != null)
            return t;
        IDfPersistentObject o = session.getObject(objectId);
        if (!(o instanceof IDfSysObject))
            return null;
        IDfSysObject version = (IDfSysObject) o;
        IDfId chronicle = version.getChronicleId();
        if (chronicle == null || chronicle.isNull())
            return null;
        // the topic of the latest earlier version that shares its topic with later ones
        IDfId shared = null;
        IDfTime sharedDate = null;
        IDfCollection c = Dql.query(session, "select parent_id, child_id from dm_relation where relation_name = ? and permanent_link = true "
            + "and parent_id in (select r_object_id from dm_sysobject (all) where i_chronicle_id = ?) "
            + "and child_id in (select r_object_id from dmc_topic where object_name = ?)", RELATION, chronicle, topicName);
        try
        {
            while (c.next())
            {
                IDfTime created = ((IDfSysObject) session.getObject(c.getId("parent_id"))).getCreationDate();
                if (created.compareTo(version.getCreationDate()) < 0 && (sharedDate == null || created.compareTo(sharedDate) > 0))
                {
                    shared = c.getId("child_id");
                    sharedDate = created;
                }
            }
        }
        finally
        {
            c.close();
        }
        if (shared == null)
            return null;
        relate(session, objectId, shared, true);
        return session.getObject(shared);
    }

    public ITopic getTopic(String topicName, IDfId objectId) throws DfException
    {
        IDfSession session = session(objectId);
        return (ITopic) ServiceRegistry.wrap(find(session, topicName, objectId));
    }

    public ITopic createTopic(String topicName, IDfId objectId, boolean permanentLink) throws DfException
    {
        IDfSession session = session(objectId);
        IDfSysObject t = (IDfSysObject) session.newObject("dmc_topic");
        t.setObjectName(topicName);
        t.setBoolean("is_disabled", false);
        t.setInt("last_update_modtag", 0);
        t.setInt("r_link_cnt", 0);
        t.save();
        relate(session, objectId, t.getObjectId(), permanentLink);
        return (ITopic) ServiceRegistry.wrap(t);
    }

    /**
     * Takes the object's version out of its discussion (the other versions keep it; a discussion no version is
     * related to any more is removed); a new one is made by createTopic.
     */
    public ITopic resetTopic(String topicName, IDfId objectId, boolean permanentLink) throws DfException
    {
        IDfSession session = session(objectId);
        IDfPersistentObject t = find(session, topicName, objectId);
        if (t == null)
            return null;
        for (IDfPersistentObject rel : Dql.objects(session, "select r_object_id from dm_relation where relation_name = ? and parent_id = ? and child_id = ?",
                                                   RELATION, objectId, t.getObjectId()))
            rel.destroy();
        if (Dql.first(session, "dm_relation where relation_name = ? and child_id = ?", RELATION, t.getObjectId()) == null)
            TopicImpl.destroyTopic(session, t);
        return null;
    }
}
