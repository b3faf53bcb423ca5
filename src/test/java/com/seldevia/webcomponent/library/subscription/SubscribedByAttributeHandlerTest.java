/*
 * Checks that SubscribedByAttributeHandler writes, for each row, the user who made that row's
 * subscription. One user makes three documents and subscribes a second user to one of them. The
 * second user then subscribes to another, and the handler runs in the second user's session over a
 * proxy record set. That record set writes each value into an array by row, so the test can
 * compare the whole array at once.
 */
package com.seldevia.webcomponent.library.subscription;

import static org.junit.Assert.assertArrayEquals;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The "subscribed by" column of the subscription list: who made each subscription of the user. */
public class SubscribedByAttributeHandlerTest
{
   /**
    * The test logs in twice, so logging out after each test, even a failed one, keeps the next
    * test from starting in a session.
    */
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /** Rows holding only their r_object_id; the handler's values are kept per row. */
   private static ICustomAttributeRecordSet rows(final String[] ids, final String[] values)
   {
      // The proxy answers only four calls, and any other method throws with its name, so a handler
      // that needs more fails loudly. The ids come back as a copy. getRow gives the id's index, or
      // -1 for an unknown id. A set value lands in values at the row index passed.
      return (ICustomAttributeRecordSet)Proxy.newProxyInstance(ICustomAttributeRecordSet.class.getClassLoader(),
         new Class[] {ICustomAttributeRecordSet.class}, new InvocationHandler()
         {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
               String name = method.getName();
               if (name.equals("getAttributeValues") && "r_object_id".equals(args[0]))
                  return ids.clone();
               if (name.equals("getRow") && "r_object_id".equals(args[0]))
                  return Integer.valueOf(Arrays.asList(ids).indexOf(args[1]));
               if (name.equals("setCustomAttributeValue") && "subscribed_by".equals(args[1]))
               {
                  values[((Integer)args[0]).intValue()] = (String)args[2];
                  return null;
               }
               if (name.equals("getCount"))
                  return Integer.valueOf(ids.length);
               throw new UnsupportedOperationException(name);
            }
         });
   }

   @Test
   public void showsWhoMadeEachSubscription() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      // A unique prefix keeps these object names apart from earlier runs.
      String prefix = ScreenTestSupport.unique("subby");
      String own = ScreenTestSupport.newObject(session, "dm_document", "/tuser1", prefix + "own").getObjectId().getId();
      String given = ScreenTestSupport.newObject(session, "dm_document", "/tuser1", prefix + "given").getObjectId().getId();
      String none = ScreenTestSupport.newObject(session, "dm_document", "/tuser1", prefix + "none").getObjectId().getId();
      // Made while the first user is logged in, so this subscription's maker is that user, not the
      // subscriber.
      new SubscriptionsHttpBinding().getSubscriptionsService()
         .subscribeUserFromLocation("tuser2", ScreenTestSupport.DOCBASE, given, null);
      ScreenTestSupport.logout();

      ScreenTestSupport.login("tuser2", "password");
      ISubscriptions subscriptions = new SubscriptionsHttpBinding().getSubscriptionsService();
      // The second user's own subscription, made in its own session.
      subscriptions.subscribe(ScreenTestSupport.DOCBASE, own);

      // Slots the handler never sets stay null; the third document has no subscription, so its
      // slot is expected to stay null.
      String[] values = new String[3];
      new SubscribedByAttributeHandler().getData(ScreenTestSupport.session(), rows(new String[] {own, given, none}, values));
      // Expected values follow the ids' order: self-made, made by the other user, none.
      assertArrayEquals(new String[] {"tuser2", "tuser1", null}, values);
   }
}
