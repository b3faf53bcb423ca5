// Stand-in for the subscription service library: subscriptions of users to objects, kept in the repository.
package com.seldevia.services.subscriptions;

import com.seldevia.fc.client.IDfService;

public interface ISubscriptions extends IDfService
{
    boolean isInstalled(String docbase);

    void setSubscriber(String userName);

    boolean isSubscribed(String docbase, String objectId);

    void subscribe(String docbase, String objectId);

    void unsubscribe(String docbase, String objectId);

    boolean subscribeUserFromLocation(String userName, String docbase, String objectId, String folderIds);

    String getSubscribedLocation(String docbase, String objectId);

    String getSubscriptionCreatorName(String docbase, String objectId);

    String getSubscribedObjectsQuery(String objectType, String[] attributes);

    String getFolderIncludedSubscribedObjectsQuery(String objectType, String[] attributes, boolean folderType);

    void clearCache(String docbase);
}
