// Stand-in for the collaboration service library: finds, makes and resets the discussions of objects.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.ServiceRegistry;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;

/**
 * A discussion belongs to one version of an object, or (permanent link) to all versions of it.
 */
public class CommentManager extends AbstractService implements ICommentManager
{
    private IDfPersistentObject find(IDfSession s, String topicName, IDfId objectId) throws DfException
    {
        IDfPersistentObject t = Dql.first(s, "dmc_topic where topic_object_id = ? and object_name = ?", objectId, topicName);
        if (t != null)
            return t;
        IDfPersistentObject o = s.getObject(objectId);
        if (o instanceof IDfSysObject)
        {
            IDfId chronicle = ((IDfSysObject) o).getChronicleId();
            if (chronicle != null && !chronicle.isNull())
                return Dql.first(s, "dmc_topic where topic_chronicle_id = ? and topic_perm_link = true and object_name = ?", chronicle, topicName);
        }
        return null;
    }

    public ITopic getTopic(String topicName, IDfId objectId) throws DfException
    {
        IDfSession s = session(objectId);
        return (ITopic) ServiceRegistry.wrap(find(s, topicName, objectId));
    }

    public ITopic createTopic(String topicName, IDfId objectId, boolean permanentLink) throws DfException
    {
        IDfSession s = session(objectId);
        IDfSysObject o = (IDfSysObject) s.getObject(objectId);
        IDfSysObject t = (IDfSysObject) s.newObject("dmc_topic");
        t.setObjectName(topicName);
        t.setId("topic_object_id", objectId);
        t.setId("topic_chronicle_id", o.getChronicleId());
        t.setBoolean("topic_perm_link", permanentLink);
        t.setBoolean("is_disabled", false);
        t.save();
        return (ITopic) ServiceRegistry.wrap(t);
    }

    /** Removes the object's discussion; a new one is made by createTopic. */
    public ITopic resetTopic(String topicName, IDfId objectId, boolean permanentLink) throws DfException
    {
        IDfSession s = session(objectId);
        IDfPersistentObject t = find(s, topicName, objectId);
        if (t != null)
            TopicImpl.destroyTopic(s, t);
        return null;
    }
}
