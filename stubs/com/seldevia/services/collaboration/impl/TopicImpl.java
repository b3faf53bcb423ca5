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
 * Attributes, as the screens read them: is_disabled, last_update_modtag (raised by each new comment) and
 * r_link_cnt (the number of comments). Comments are dmc_comment objects with comment_topic_id (the topic) and
 * parent_id (the comment answered, or the topic). What a user has read is a dmc_readcomment (topic_id,
 * user_name, topic_viewed_modtag: the topic's last_update_modtag when the user read it); without one, the topic
 * is unread once it has a comment. The objects a topic belongs to are related to it (see CommentManager).
 */
public class TopicImpl extends TypedObjectImpl
{
    static final String READ_TYPE = "dmc_readcomment";

    /** A new comment of the discussion (saved by the caller); its writer has read the discussion. */
    public IComment createComment(IDfId parentId) throws DfException
    {
        IDfSession session = objSession();
        IDfSysObject c = (IDfSysObject) session.newObject("dmc_comment");
        c.setId("comment_topic_id", obj().getObjectId());
        c.setId("parent_id", parentId == null ? obj().getObjectId() : parentId);
        c.setObjectName("comment");
        obj().setInt("last_update_modtag", obj().getInt("last_update_modtag") + 1);
        obj().setInt("r_link_cnt", obj().getInt("r_link_cnt") + 1);
        obj().save();
        setViewed(obj().getInt("last_update_modtag"));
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
        IDfSession session = objSession();
        com.seldevia.fc.client.IDfQuery query = new com.seldevia.fc.client.DfQuery();
        query.setDQL(q.toString());
        return query.execute(session, com.seldevia.fc.client.IDfQuery.DF_READ_QUERY);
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

    /** The read mark of the session's user, or null. */
    private IDfPersistentObject readMark() throws DfException
    {
        return Dql.first(objSession(), READ_TYPE + " where topic_id = ? and user_name = ?", obj().getObjectId(),
                         objSession().getLoginUserName());
    }

    private void setViewed(int modtag) throws DfException
    {
        IDfPersistentObject mark = readMark();
        if (mark == null)
        {
            mark = objSession().newObject(READ_TYPE);
            mark.setId("topic_id", obj().getObjectId());
            mark.setString("user_name", objSession().getLoginUserName());
        }
        mark.setInt("topic_viewed_modtag", modtag);
        mark.save();
    }

    public boolean isUnread() throws DfException
    {
        IDfPersistentObject mark = readMark();
        return obj().getInt("last_update_modtag") > ((mark == null) ? 0 : mark.getInt("topic_viewed_modtag"));
    }

    public void markTopicRead() throws DfException
    {
        setViewed(obj().getInt("last_update_modtag"));
    }

    public void markTopicUnRead() throws DfException
    {
        IDfPersistentObject mark = readMark();
        if (mark != null)
            mark.destroy();
    }

    /** Destroys the discussion with its comments (and their bodies), read marks and relations. */
    static void destroyTopic(IDfSession session, IDfPersistentObject topic) throws DfException
    {
        for (IDfPersistentObject c : Dql.objects(session, "select r_object_id from dmc_comment where comment_topic_id = ?", topic.getObjectId()))
        {
            for (IDfPersistentObject rt : Dql.objects(session, "select r_object_id from dmc_richtext where rt_object_id = ?", c.getObjectId()))
                rt.destroy();
            c.destroy();
        }
        for (IDfPersistentObject mark : Dql.objects(session, "select r_object_id from " + READ_TYPE + " where topic_id = ?", topic.getObjectId()))
            mark.destroy();
        for (IDfPersistentObject rel : Dql.objects(session, "select r_object_id from dm_relation where relation_name = ? and child_id = ?",
                                                   CommentManager.RELATION, topic.getObjectId()))
            rel.destroy();
        ((IDfPersistentObject) ServiceRegistry.unwrap(topic)).destroy();
    }
}
