/*
 * Walks one new document through subscribe and unsubscribe as tuser1. After each execute it checks
 * the subscription service's record through SubscriptionsHttpBinding, and it checks that
 * queryExecute stops offering subscribe once the document is subscribed.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

public class SubscriptionActionsTest
{
    @After
    public void tearDown()
    {
        logout();
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception
    {
        Component caller = login("tuser1", "password");
        String id = newDocument(caller.getDfSession(), "subscribe").getObjectId().getId();
        SubscribeAction subscribe = new SubscribeAction();
        UnsubscribeAction unsubscribe = new UnsubscribeAction();

        assertTrue(subscribe.queryExecute("subscribe", config(), args("objectId", id), new Context(), caller));
        // folderPath goes with the subscribe call only; unsubscribe below needs just the object
        // id.
        assertTrue(subscribe.execute("subscribe", config(), args("objectId", id, "folderPath", "/tuser1"), new Context(), caller, new HashMap()));
        assertTrue(new SubscriptionsHttpBinding().getSubscriptionsService().isSubscribed(DOCBASE, id));
        // After subscribing, subscribe is refused and unsubscribe is offered for the same id.
        assertFalse(subscribe.queryExecute("subscribe", config(), args("objectId", id), new Context(), caller));
        assertTrue(unsubscribe.queryExecute("unsubscribe", config(), args("objectId", id), new Context(), caller));

        assertTrue(unsubscribe.execute("unsubscribe", config(), args("objectId", id), new Context(), caller, new HashMap()));
        // The service must no longer report the document once unsubscribe has run.
        assertFalse(new SubscriptionsHttpBinding().getSubscriptionsService().isSubscribed(DOCBASE, id));
    }
}
