// Stand-in for the subscription service library: subscriptions of users to objects, kept in the repository.
package com.seldevia.services.subscriptions;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

public interface ISubscriptions extends IDfService
{
    boolean isInstalled(String docbase) throws DfException;

    void setSubscriber(String userName);

    boolean isSubscribed(String docbase, String objectId) throws DfException;

    void subscribe(String docbase, String objectId) throws DfException;

    void unsubscribe(String docbase, String objectId) throws DfException;

    boolean subscribeUserFromLocation(String userName, String docbase, String objectId, String folderIds) throws DfException;

    String getSubscribedLocation(String docbase, String objectId) throws DfException;

    String getSubscriptionCreatorName(String docbase, String objectId) throws DfException;

    String getSubscribedObjectsQuery(String objectType, String[] attributes) throws DfException;

    String getFolderIncludedSubscribedObjectsQuery(String objectType, String[] attributes, boolean folderType) throws DfException;

    void clearCache(String docbase);
}
