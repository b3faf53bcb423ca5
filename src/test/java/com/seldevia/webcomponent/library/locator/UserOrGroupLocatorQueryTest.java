/*
 * An admin session creates two users and a group under a unique prefix, and the test then logs in
 * as the first new user. The subscribe-others locator, filtered by that prefix, should list the
 * group and then the other user, with objname upper-cased and idunion telling groups (1) from
 * users (2).
 */
package com.seldevia.webcomponent.library.locator;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.library.subscription.SubscribeOthersLocatorQuery;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user/group locator's UNION statement run whole by the repository, with the columns the
 * locator pages bind (objname, r_object_id): two users and a group, made by dmadmin, and tuser1.
 */
public class UserOrGroupLocatorQueryTest
{
   private String m_prefix;

   @Before
   public void usersAndGroup() throws Exception
   {
      // A unique prefix keeps the names apart from earlier runs, so the prefix filter sees only
      // the three objects made here.
      m_prefix = ScreenTestSupport.unique("t");
      IDfSession admin = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      for (String name : new String[] {"user1", "user2"})
      {
         IDfUser user = (IDfUser)admin.newObject("dm_user");
         user.setUserName(m_prefix + name);
         user.setString("user_password", "secret");
         user.save();
      }
      IDfGroup group = (IDfGroup)admin.newObject("dm_group");
      group.setGroupName(m_prefix + "group");
      group.save();
      // Logging in as user1 makes it the logged-in user whom the query leaves out.
      ScreenTestSupport.login(m_prefix + "user1", "secret");
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * The objname column comes back upper-cased, so expected names are built the same way: the
    * prefix plus "user2" becomes its upper-case form.
    */
   private String upper(String name)
   {
      return (m_prefix + name).toUpperCase();
   }

   @Test
   public void subscribeOthersListsTheGroupsThenTheUsersButTheOneLoggedIn() throws Exception
   {
      UserOrGroupLocatorQuery query = new SubscribeOthersLocatorQuery();
      query.setSelectableDocbaseType("dm_user");
      query.setNameStartsWith(m_prefix);
      // The group comes first with idunion 1, then user2 with 2; user1 is missing because it is
      // logged in, and the group is listed even though the selectable type is dm_user.
      assertEquals(Arrays.asList(upper("group") + "|1", upper("user2") + "|2"),
         ScreenTestSupport.rows(ScreenTestSupport.session(), query.getStatement(), "objname", "idunion"));
   }
}
