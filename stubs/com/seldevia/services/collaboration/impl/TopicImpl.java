// Stand-in for the collaboration service library: a discussion (dmc_topic) of an object and its comments.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.ServiceRegistry;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.impl.TypedObjectImpl;

/**
 * Attributes: topic_object_id (the discussed object), topic_chronicle_id and topic_perm_link (shared by all
 * versions when set), is_disabled, read_by (the users who read it since the last comment).
 * Comments are dmc_comment objects with comment_topic_id and comment_parent_id.
 */
public class TopicImpl extends TypedObjectImpl
{
    public IComment createComment(IDfId parentId) throws DfException
    {
        IDfSession s = objSession();
        IDfSysObject c = (IDfSysObject) s.newObject("dmc_comment");
        c.setId("comment_topic_id", obj().getObjectId());
        c.setId("comment_parent_id", parentId == null ? obj().getObjectId() : parentId);
        c.setObjectName("comment");
        obj().removeAll("read_by");
        obj().appendString("read_by", s.getLoginUserName());
        obj().save();
        return (IComment) ServiceRegistry.wrap(c);
    }

    public IDfCollection getComments(String attributes, String qualification, String orderBy) throws DfException
    {
        String attrs = (attributes == null || attributes.trim().length() == 0) ? "r_object_id" : attributes;
        StringBuilder q = new StringBuilder("select ").append(attrs).append(" from dmc_comment where ")
            .append(Dql.format("comment_topic_id = ?", obj().getObjectId()));
        if (qualification != null && qualification.trim().length() > 0)
            q.append(" and (").append(qualification).append(")");
        if (orderBy != null && orderBy.trim().length() > 0)
            q.append(" order by ").append(orderBy);
        IDfSession s = objSession();
        com.seldevia.fc.client.IDfQuery query = new com.seldevia.fc.client.DfQuery();
        query.setDQL(q.toString());
        return query.execute(s, com.seldevia.fc.client.IDfQuery.DF_READ_QUERY);
    }

    public boolean getIsDisabled() throws DfException
    {
        return obj().getBoolean("is_disabled");
    }

    public void setIsDisabled(boolean disabled) throws DfException
    {
        obj().setBoolean("is_disabled", disabled);
        obj().save();
    }

    public boolean isUnread() throws DfException
    {
        return obj().findString("read_by", objSession().getLoginUserName()) < 0;
    }

    public void markTopicRead() throws DfException
    {
        String me = objSession().getLoginUserName();
        if (obj().findString("read_by", me) < 0)
        {
            obj().appendString("read_by", me);
            obj().save();
        }
    }

    public void markTopicUnRead() throws DfException
    {
        int i = obj().findString("read_by", objSession().getLoginUserName());
        if (i >= 0)
        {
            obj().remove("read_by", i);
            obj().save();
        }
    }

    /** Destroys the discussion with its comments (and their bodies). */
    static void destroyTopic(IDfSession s, IDfPersistentObject topic) throws DfException
    {
        for (IDfPersistentObject c : Dql.objects(s, "select r_object_id from dmc_comment where comment_topic_id = ?", topic.getObjectId()))
        {
            for (IDfPersistentObject rt : Dql.objects(s, "select r_object_id from dmc_richtext where rt_object_id = ?", c.getObjectId()))
                rt.destroy();
            c.destroy();
        }
        ((IDfPersistentObject) ServiceRegistry.unwrap(topic)).destroy();
    }
}
