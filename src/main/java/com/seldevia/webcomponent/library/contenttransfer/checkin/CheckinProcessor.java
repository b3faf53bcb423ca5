/*
 * Extends the base check-in processor so that, once base post-processing is done, the newly
 * checked-in object is subscribed or unsubscribed according to a boolean flag and then passed to a
 * helper for lifecycle handling. The subscription service is fetched once in the constructor and
 * read through an overridable getter. The flag must be set through its setter before postProcess
 * runs.
 */
package com.seldevia.webcomponent.library.contenttransfer.checkin;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.webcomponent.library.contenttransfer.ProcessorHelper;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

/**
 * This class extends com.seldevia.web.contentxfer.impl.CheckinProcessor
 * to subscribe object if 'subscribe'flag is checked.
 *
 */
public class CheckinProcessor extends com.seldevia.web.contentxfer.impl.CheckinProcessor
{
    /**
     * Defaults to false, so unless setSubscribe(true) is called first, doSubscribeObject
     * unsubscribes the new object rather than subscribing it.
     */
    private boolean subscribe = false;
    private ISubscriptions subscriptionService;

    public CheckinProcessor()
    {
        subscriptionService = (new SubscriptionsHttpBinding()).getSubscriptionsService();
    }

    @Override
    public void postProcess(IServiceOperation operation)
        throws ContentTransferException
    {
        super.postProcess(operation);
        try
        {
            // A DfException thrown while subscribing skips the lifecycle step below and is
            // rethrown wrapped in a ContentTransferException.
            doSubscribeObject();

            IDfOperationNode dfOperationNode = getDfOperationNode();
            if (dfOperationNode != null && dfOperationNode instanceof IDfCheckinNode)
            {
                IDfId objectId = ((IDfCheckinNode) dfOperationNode).getNewObjectId();

                // Handle the lifecycle of the newly checked in object.
                String strObjectId = objectId.toString();
                // Lifecycle handling gets the same new object id used for the subscription,
                // together with the session and the new object attributes.
                ProcessorHelper.doHandleLifecycle(this.getContext().getDfSession(), this.getNewObjectAttributes(), strObjectId);
            }
        }
        catch (DfException e)
        {
            throw new ContentTransferException(e);
        }
    }

    /**
     * subscribe or unsubscribe object based on checkbox 'subscribe'
     */
    protected void doSubscribeObject()
        throws DfException, ContentTransferException
    {
        IDfOperationNode dfOperationNode = getDfOperationNode();
        if (dfOperationNode != null && dfOperationNode instanceof IDfCheckinNode)
        {
            IDfId objectId = ((IDfCheckinNode) dfOperationNode).getNewObjectId();
            String objectIdStr = objectId.toString();
            ISubscriptions subscriptions = getSubscriptions();
            // A null service turns subscribing into a silent no-op, while postProcess still goes
            // on to lifecycle handling.
            if (subscriptions == null)
            {
                return;
            }

            // Each subscribe or unsubscribe call takes the docbase name of the current session
            // plus the object id string.
            String docbaseName = getContext().getDfSession().getDocbaseName();
            if (isSubscribe())
            {
                subscriptions.subscribe(docbaseName, objectIdStr);
            } else
            {
                subscriptions.unsubscribe(docbaseName, objectIdStr);
            }
        }
    }

    public boolean isSubscribe()
    {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe)
    {
        this.subscribe = subscribe;
    }

    /**
     * Subclasses can override this to supply another service, or return null to skip subscription
     * handling.
     */
    protected ISubscriptions getSubscriptions()
    {
        return subscriptionService;
    }
}
