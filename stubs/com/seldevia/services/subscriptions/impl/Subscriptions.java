// Stand-in for the subscription service library: subscriptions of users to objects, kept as dm_relation rows
// named 'dm_subscription' (parent: the object, child: the subscriber's dm_user object), as the screens query them.
package com.seldevia.services.subscriptions.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfRuntimeException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.subscriptions.ISubscriptions;

/**
 * A subscription is a dm_relation: relation_name 'dm_subscription', parent_id the subscribed object, child_id the
 * subscriber (its dm_user object; a group without one: its dm_group object), child_label the name of the user who
 * made it (another user may subscribe someone), description the folder path it was made from as the '.'-joined
 * folder ids (when given). The relation type is registered on the first subscription. The subscriber is the
 * session's user unless one is set.
 */
public class Subscriptions extends AbstractService implements ISubscriptions
{
    public static final String RELATION = "dm_subscription";

    private static final String NULL_ID = "0000000000000000";

    private String m_subscriber;

    /** Subscriptions are relations: the service works where the repository keeps relations. */
    private boolean isInstalled0(String docbase) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            return session.getType("dm_relation") != null;
        }
        finally
        {
            release(session);
        }
    }

    public void setSubscriber(String userName)
    {
        m_subscriber = userName;
    }

    private String subscriber(IDfSession session) throws DfException
    {
        return (m_subscriber == null || m_subscriber.length() == 0) ? session.getLoginUserName() : m_subscriber;
    }

    /** The object standing for a subscriber: its dm_user object, else its dm_group object; null when unknown. */
    static IDfId subscriberId(IDfSession session, String name) throws DfException
    {
        IDfPersistentObject user = session.getUser(name);
        if (user != null)
            return user.getObjectId();
        IDfPersistentObject group = session.getGroup(name);
        return (group == null) ? null : group.getObjectId();
    }

    /**
     * DQL sub query giving the ids of the objects a user or group is subscribed to (none when the name is unknown).
     */
    public static String subscribedIds(IDfSession session, String subscriber) throws DfException
    {
        IDfId id = subscriberId(session, subscriber);
        return Dql.format("(select parent_id from dm_relation where relation_name = ? and child_id = ?)", RELATION,
                          id == null ? NULL_ID : id.getId());
    }

    private IDfRelation find(IDfSession session, String user, String objectId) throws DfException
    {
        IDfId subscriberId = subscriberId(session, user);
        if (subscriberId == null)
            return null;
        return (IDfRelation) Dql.first(session, "dm_relation where relation_name = ? and parent_id = ? and child_id = ?", RELATION,
                                       new DfId(objectId), subscriberId);
    }

    private boolean isSubscribed0(String docbase, String objectId) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            return find(session, subscriber(session), objectId) != null;
        }
        finally
        {
            release(session);
        }
    }

    private boolean add(IDfSession session, String user, String objectId, String location) throws DfException
    {
        IDfId subscriberId = subscriberId(session, user);
        if (subscriberId == null)
            throw new DfException("No user or group " + user + " to subscribe");
        if (find(session, user, objectId) != null)
            return false;
        ensureRelationType(session, RELATION, "dm_user", "Subscriptions of users to objects");
        IDfRelation sub = (IDfRelation) session.newObject("dm_relation");
        sub.setRelationName(RELATION);
        sub.setParentId(new DfId(objectId));
        sub.setChildId(subscriberId);
        sub.setChildLabel(session.getLoginUserName());
        if (location != null)
            sub.setDescription(location);
        sub.save();
        return true;
    }

    private void subscribe0(String docbase, String objectId) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            add(session, subscriber(session), objectId, null);
        }
        finally
        {
            release(session);
        }
    }

    private void unsubscribe0(String docbase, String objectId) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            IDfRelation sub = find(session, subscriber(session), objectId);
            if (sub != null)
                sub.destroy();
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Subscribes a user (the subscriber when null) to an object, remembering the folder path it was found in.
     * @param folderIds the ids of the folder path, joined by '.' (as the folder path to it)
     * @return false when the user was already subscribed
     */
    private boolean subscribeUserFromLocation0(String userName, String docbase, String objectId, String folderIds) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            String user = (userName == null || userName.length() == 0) ? subscriber(session) : userName;
            return add(session, user, objectId, (folderIds == null || folderIds.length() == 0) ? null : folderIds);
        }
        finally
        {
            release(session);
        }
    }

    /** The folder path (its '.'-joined ids) the subscription was made from; null when none was given. */
    private String getSubscribedLocation0(String docbase, String objectId) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            IDfRelation sub = find(session, subscriber(session), objectId);
            if (sub == null)
                return null;
            String location = sub.getDescription();
            return (location == null || location.length() == 0) ? null : location;
        }
        finally
        {
            release(session);
        }
    }

    /** Who made the subscription of the object for the subscriber; null when there is none. */
    private String getSubscriptionCreatorName0(String docbase, String objectId) throws DfException
    {
        IDfSession session = session(docbase);
        try
        {
            IDfRelation sub = find(session, subscriber(session), objectId);
            return (sub == null) ? null : sub.getChildLabel();
        }
        finally
        {
            release(session);
        }
    }

    private static String list(String[] attributes)
    {
        if (attributes == null || attributes.length == 0)
            return "r_object_id";
        StringBuilder b = new StringBuilder();
        for (String a : attributes)
            b.append(b.length() > 0 ? ", " : "").append(a);
        return b.toString();
    }

    private String getSubscribedObjectsQuery0(String objectType, String[] attributes) throws DfException
    {
        IDfSession session = session();
        try
        {
            return "select " + list(attributes) + " from " + objectType + " where r_object_id in " + subscribedIds(session, subscriber(session));
        }
        finally
        {
            release(session);
        }
    }

    /**
     * The subscribed objects of the type and the subscribed folders.
     * @param folderType whether the listed type takes in the folders (dm_folder is the type or one of its sub types)
     */
    private String getFolderIncludedSubscribedObjectsQuery0(String objectType, String[] attributes, boolean folderType) throws DfException
    {
        IDfSession session = session();
        try
        {
            String ids = subscribedIds(session, subscriber(session));
            String query = "select " + list(attributes) + " from " + objectType + " where r_object_id in " + ids;
            if (!folderType)
                query += " union select " + list(attributes) + " from dm_folder where r_object_id in " + ids;
            return query;
        }
        finally
        {
            release(session);
        }
    }

    /** Nothing is cached: the subscriptions are read from the repository each time. */
    public void clearCache(String docbase)
    {
    }

    /* The service reports repository failures unchecked (its callers catch no DfException). */

    public boolean isInstalled(String docbase)
    {
        try
        {
            return isInstalled0(docbase);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public boolean isSubscribed(String docbase, String objectId)
    {
        try
        {
            return isSubscribed0(docbase, objectId);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public void subscribe(String docbase, String objectId)
    {
        try
        {
            subscribe0(docbase, objectId);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public void unsubscribe(String docbase, String objectId)
    {
        try
        {
            unsubscribe0(docbase, objectId);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public boolean subscribeUserFromLocation(String userName, String docbase, String objectId, String folderIds)
    {
        try
        {
            return subscribeUserFromLocation0(userName, docbase, objectId, folderIds);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public String getSubscribedLocation(String docbase, String objectId)
    {
        try
        {
            return getSubscribedLocation0(docbase, objectId);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public String getSubscriptionCreatorName(String docbase, String objectId)
    {
        try
        {
            return getSubscriptionCreatorName0(docbase, objectId);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public String getSubscribedObjectsQuery(String objectType, String[] attributes)
    {
        try
        {
            return getSubscribedObjectsQuery0(objectType, attributes);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public String getFolderIncludedSubscribedObjectsQuery(String objectType, String[] attributes, boolean folderType)
    {
        try
        {
            return getFolderIncludedSubscribedObjectsQuery0(objectType, attributes, folderType);
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }
}
