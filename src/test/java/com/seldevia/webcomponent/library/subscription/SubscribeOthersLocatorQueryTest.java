package com.seldevia.webcomponent.library.subscription;

import static org.junit.Assert.assertEquals;

import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The "subscribe others" user locator offers every user but the one logged in. */
public class SubscribeOthersLocatorQueryTest
{
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void theLoggedInUserIsNotOffered() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      SubscribeOthersLocatorQuery query = new SubscribeOthersLocatorQuery();
      query.setSelectableDocbaseType("dm_user");
      query.setNameStartsWith("tuser");
      List<String> users = new ArrayList<String>(ScreenTestSupport.unionRows(ScreenTestSupport.session(), query.getStatement(), "objname"));
      users.retainAll(Arrays.asList("TUSER1", "TUSER2", "TUSER3"));
      assertEquals(Arrays.asList("TUSER2", "TUSER3"), users);
   }
}
