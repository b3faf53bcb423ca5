// Stand-in for the work queue service library: a category of work queues (a folder of type dmc_workqueue_category).
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.subscriptions.ISubscriptions;

import java.util.ArrayList;
import java.util.List;

public class CategoryImpl extends TypedObjectImpl
{
    public IDfList canDestroy() throws DfException
    {
        List<Reason> reasons = new ArrayList<Reason>();
        WQ.checkDeletePermit(obj(), reasons);
        List<String> inside = WQ.names(objSession(), "object_name",
            "select object_name from dm_sysobject where any i_folder_id = ?", obj().getObjectId());
        if (!inside.isEmpty())
            reasons.add(new Reason(Reason.IN_USE, inside));
        return Reason.list(reasons);
    }

    private String docbase() throws DfException
    {
        return objSession().getDocbaseName();
    }

    private static void subscriber(String userName, ISubscriptions subscriptions)
    {
        if (userName != null && userName.length() > 0)
            subscriptions.setSubscriber(userName);
    }

    public boolean isSubscribed(String userName, ISubscriptions subscriptions) throws DfException
    {
        subscriber(userName, subscriptions);
        return subscriptions.isSubscribed(docbase(), obj().getObjectId().getId());
    }

    public void subscribe(String userName, ISubscriptions subscriptions) throws DfException
    {
        subscriber(userName, subscriptions);
        subscriptions.subscribe(docbase(), obj().getObjectId().getId());
    }

    public void unsubscribe(String userName, ISubscriptions subscriptions) throws DfException
    {
        subscriber(userName, subscriptions);
        subscriptions.unsubscribe(docbase(), obj().getObjectId().getId());
    }
}
