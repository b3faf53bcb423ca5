// Stand-in for the subscription service library: subscriptions of users to objects, kept as dmc_subscription objects.
package com.seldevia.services.subscriptions.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfRuntimeException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.subscriptions.ISubscriptions;

/**
 * A subscription: subscribed_id (the object), subscriber_name, creator_name (who made it; another user may
 * subscribe someone), location_id (the folder it was made from, when given). The subscriber is the session's user
 * unless one is set.
 */
public class Subscriptions extends AbstractService implements ISubscriptions
{
    static final String TYPE = "dmc_subscription";

    private String m_subscriber;

    private boolean isInstalled0(String docbase) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            return s.getType(TYPE) != null;
        }
        finally
        {
            release(s);
        }
    }

    public void setSubscriber(String userName)
    {
        m_subscriber = userName;
    }

    private String subscriber(IDfSession s) throws DfException
    {
        return (m_subscriber == null || m_subscriber.length() == 0) ? s.getLoginUserName() : m_subscriber;
    }

    private IDfPersistentObject find(IDfSession s, String user, String objectId) throws DfException
    {
        return Dql.first(s, TYPE + " where subscribed_id = ? and subscriber_name = ?", new DfId(objectId), user);
    }

    private boolean isSubscribed0(String docbase, String objectId) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            return find(s, subscriber(s), objectId) != null;
        }
        finally
        {
            release(s);
        }
    }

    private boolean add(IDfSession s, String user, String objectId, IDfId location) throws DfException
    {
        if (find(s, user, objectId) != null)
            return false;
        IDfPersistentObject sub = s.newObject(TYPE);
        sub.setString("object_name", user + " " + objectId);
        sub.setId("subscribed_id", new DfId(objectId));
        sub.setString("subscriber_name", user);
        sub.setString("creator_name", s.getLoginUserName());
        if (location != null)
            sub.setId("location_id", location);
        sub.save();
        return true;
    }

    private void subscribe0(String docbase, String objectId) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            add(s, subscriber(s), objectId, null);
        }
        finally
        {
            release(s);
        }
    }

    private void unsubscribe0(String docbase, String objectId) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            IDfPersistentObject sub = find(s, subscriber(s), objectId);
            if (sub != null)
                sub.destroy();
        }
        finally
        {
            release(s);
        }
    }

    /**
     * Subscribes a user (the subscriber when null) to an object, remembering the folder it was found in.
     * @param folderIds the ids of the folder path, separated by '.'; the last is the folder
     * @return false when the user was already subscribed
     */
    private boolean subscribeUserFromLocation0(String userName, String docbase, String objectId, String folderIds) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            String user = (userName == null || userName.length() == 0) ? subscriber(s) : userName;
            IDfId location = null;
            if (folderIds != null && folderIds.length() > 0)
                location = new DfId(folderIds.substring(folderIds.lastIndexOf('.') + 1));
            return add(s, user, objectId, location);
        }
        finally
        {
            release(s);
        }
    }

    private String getSubscribedLocation0(String docbase, String objectId) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            IDfPersistentObject sub = find(s, subscriber(s), objectId);
            if (sub == null)
                return null;
            IDfId loc = sub.getId("location_id");
            return (loc == null || loc.isNull()) ? null : loc.getId();
        }
        finally
        {
            release(s);
        }
    }

    /** Who made the subscription of the object for the subscriber; null when there is none. */
    private String getSubscriptionCreatorName0(String docbase, String objectId) throws DfException
    {
        IDfSession s = session(docbase);
        try
        {
            IDfPersistentObject sub = find(s, subscriber(s), objectId);
            return (sub == null) ? null : sub.getString("creator_name");
        }
        finally
        {
            release(s);
        }
    }

    private String subscribedIds(IDfSession s) throws DfException
    {
        return Dql.format("(select subscribed_id from " + TYPE + " where subscriber_name = ?)", subscriber(s));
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
        IDfSession s = session();
        try
        {
            return "select " + list(attributes) + " from " + objectType + " where r_object_id in " + subscribedIds(s);
        }
        finally
        {
            release(s);
        }
    }

    /**
     * The subscribed objects and the objects filed in subscribed folders.
     * @param folderType whether the listed type is a folder type (its folders are then listed too)
     */
    private String getFolderIncludedSubscribedObjectsQuery0(String objectType, String[] attributes, boolean folderType) throws DfException
    {
        IDfSession s = session();
        try
        {
            String ids = subscribedIds(s);
            return "select " + list(attributes) + " from " + objectType + " where r_object_id in " + ids
                   + " or any i_folder_id in " + ids;
        }
        finally
        {
            release(s);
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
