/*
 * As tuser1, creates a folder under /tuser1 holding another folder and three documents named with
 * a unique prefix. It subscribes tuser1 to the inner folder and one document, subscribes tuser2 to
 * a third document, and reads the locator's list after each change. Each row is the object name
 * and its isfolder value joined by "|", with the folder listed before the document. Logging in as
 * tuser2 at the end shows that the list follows the logged-in user.
 */
package com.seldevia.webcomponent.library.subscription;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The subscription locator's query (the "Subscriptions" tab of the locators): at the root it lists
 * the objects the logged-in user is subscribed to, as the subscription service keeps them.
 */
public class SubscriptionsQueryTest
{
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * A new query is built for each read, with dm_folder as container type and dm_document as the
    * selectable and view type.
    */
   private static SubscriptionsQuery documentLocator()
   {
      SubscriptionsQuery query = new SubscriptionsQuery();
      query.setContainerTypes(Arrays.asList("dm_folder"));
      query.setSelectableDocbaseType("dm_document");
      query.setViewDocbaseType("dm_document");
      return query;
   }

   private static List<String> subscribedObjects(String prefix) throws Exception
   {
      SubscriptionsQuery query = documentLocator();
      query.setNameStartsWith(prefix);
      // The statement runs in the session of whoever is logged in when this is called.
      return ScreenTestSupport.unionRows(ScreenTestSupport.session(), query.getStatement(), "object_name", "isfolder");
   }

   @Test
   public void rootListsTheUsersSubscribedFoldersThenDocuments() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      String prefix = ScreenTestSupport.unique("sub");
      String path = "/tuser1/" + ScreenTestSupport.newFolder(session, "/tuser1", prefix + "home").getObjectName();
      String folder = ScreenTestSupport.newFolder(session, path, prefix + "folder").getObjectId().getId();
      String mine = ScreenTestSupport.newObject(session, "dm_document", path, prefix + "mine").getObjectId().getId();
      String theirs = ScreenTestSupport.newObject(session, "dm_document", path, prefix + "theirs").getObjectId().getId();
      // This document gets no subscription, so no expected list holds it.
      ScreenTestSupport.newObject(session, "dm_document", path, prefix + "none");

      ISubscriptions subscriptions = new SubscriptionsHttpBinding().getSubscriptionsService();
      subscriptions.subscribe(ScreenTestSupport.DOCBASE, folder);
      subscriptions.subscribe(ScreenTestSupport.DOCBASE, mine);
      // another user subscribed by tuser1 (as "subscribe others" does)
      subscriptions.subscribeUserFromLocation("tuser2", ScreenTestSupport.DOCBASE, theirs, null);

      // theirs is missing because the subscription made for it belongs to tuser2, even though
      // tuser1 made it.
      assertEquals(Arrays.asList(prefix + "folder|1", prefix + "mine|0"), subscribedObjects(prefix));

      // After the unsubscribe only the folder is left.
      subscriptions.unsubscribe(ScreenTestSupport.DOCBASE, mine);
      assertEquals(Arrays.asList(prefix + "folder|1"), subscribedObjects(prefix));
      // tuser1 logs out before tuser2 logs in, so the last read uses tuser2's session.
      ScreenTestSupport.logout();

      ScreenTestSupport.login("tuser2", "password");
      assertEquals(Arrays.asList(prefix + "theirs|0"), subscribedObjects(prefix));
   }
}
