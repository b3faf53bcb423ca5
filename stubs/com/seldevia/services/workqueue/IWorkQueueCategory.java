// Stand-in for the work queue service library: a category (folder) of work queues.
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.subscriptions.ISubscriptions;

public interface IWorkQueueCategory extends IDfFolder
{
    IDfList canDestroy() throws DfException;

    boolean isSubscribed(String userName, ISubscriptions subscriptions) throws DfException;

    void subscribe(String userName, ISubscriptions subscriptions) throws DfException;

    void unsubscribe(String userName, ISubscriptions subscriptions) throws DfException;
}
