/*
 * Builds the fixture in a separate dmadmin session, then logs in tuser1 through ScreenTestSupport
 * and runs the statement of ActiveUserOrGroupLocatorQuery in tuser1's session. Every user and
 * group name carries a prefix unique to the test, and query() filters on that prefix, so only this
 * fixture comes back. Results are compared as upper-cased names in the order unionRows returns
 * them: groups first, then users.
 */
package com.seldevia.webcomponent.library.locator;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user/group locator of active users, run for tuser1 on users and groups made by dmadmin: an
 * active and an inactive user, a public group holding both and a sub group, a private group of
 * tuser2 and a work queue group.
 */
public class ActiveUserOrGroupLocatorQueryTest
{
   /**
    * A new value from unique("ug") for each test, put before every user and group name.
    */
   private String m_prefix;
   /**
    * tuser1's session, in which every statement runs, so the rows are those that tuser1 may see.
    */
   private IDfSession m_session;

   @Before
   public void usersAndGroups() throws Exception
   {
      m_prefix = ScreenTestSupport.unique("ug");
      IDfSession admin = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      // User state 0 makes the active user and 1 the inactive one. Only the active user is ever
      // expected in a result.
      user(admin, "active", 0);
      user(admin, "inactive", 1);
      // sub is saved before pub names it as a member group.
      group(admin, "sub", null, false);
      IDfGroup pub = group(admin, "pub", null, false);
      pub.addUser(m_prefix + "active");
      pub.addUser(m_prefix + "inactive");
      pub.addGroup(m_prefix + "sub");
      // group() already saved pub with no members, so it is saved again after the members are
      // added.
      pub.save();
      // Owned by tuser2 and private, this group appears for tuser1 only in the test that sets
      // private groups visible.
      group(admin, "private", null, true);
      // The group class queue marks the work queue group, which the first test makes visible.
      group(admin, "queue", "queue", false);

      // The login comes after the fixture so that the queries run as tuser1, not as dmadmin.
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
   }

   private void user(IDfSession admin, String name, int state) throws Exception
   {
      IDfUser user = (IDfUser)admin.newObject("dm_user");
      user.setUserName(m_prefix + name);
      user.setUserState(state, false);
      user.save();
   }

   /**
    * A null groupClass leaves the class unset. isPrivate also makes tuser2 the owner.
    */
   private IDfGroup group(IDfSession admin, String name, String groupClass, boolean isPrivate) throws Exception
   {
      IDfGroup group = (IDfGroup)admin.newObject("dm_group");
      group.setGroupName(m_prefix + name);
      if (groupClass != null)
         group.setGroupClass(groupClass);
      if (isPrivate)
      {
         group.setPrivate(true);
         group.setOwnerName("tuser2");
      }
      group.save();
      return group;
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * A new query for each check: dm_user is the selectable type and the name filter is the prefix.
    * Callers add visibility or a container.
    */
   private ActiveUserOrGroupLocatorQuery query()
   {
      ActiveUserOrGroupLocatorQuery query = new ActiveUserOrGroupLocatorQuery();
      query.setSelectableDocbaseType("dm_user");
      query.setNameStartsWith(m_prefix);
      return query;
   }

   /**
    * Expected names are upper-cased because the objname column comes back that way. For example,
    * prefix ug1 and pub give UG1PUB.
    */
   private String upper(String name)
   {
      return (m_prefix + name).toUpperCase();
   }

   @Test
   public void rootListsVisibleGroupsThenActiveUsers() throws Exception
   {
      // (the stand-in server is older than 5.3: there are no queue group or room filters)
      ActiveUserOrGroupLocatorQuery query = query();
      // With queue groups visible but private ones hidden, the groups come first in name order
      // (pub, queue, sub), then the only active user. private and inactive are left out.
      query.setWorkQueueGroupVisible(true);
      assertEquals(Arrays.asList(upper("pub"), upper("queue"), upper("sub"), upper("active")),
         ScreenTestSupport.unionRows(m_session, query.getStatement(), "objname"));

      // Making private groups visible adds private, which sorts before pub.
      query.setPrivateGroupVisible(true);
      assertEquals(Arrays.asList(upper("private"), upper("pub"), upper("queue"), upper("sub"), upper("active")),
         ScreenTestSupport.unionRows(m_session, query.getStatement(), "objname"));
   }

   @Test
   public void groupListsItsMemberGroupsAndActiveMemberUsers() throws Exception
   {
      ActiveUserOrGroupLocatorQuery query = query();
      // A group as container lists its members only: the sub group and the active user, but not
      // the inactive member.
      query.setContainerPath(m_prefix + "pub", null);
      assertEquals(Arrays.asList(upper("sub"), upper("active")),
         ScreenTestSupport.unionRows(m_session, query.getStatement(), "objname"));
   }

   @Test
   public void groupListsOnlyActiveMemberUsersAlsoWithPrivateGroupsVisible() throws Exception
   {
      ActiveUserOrGroupLocatorQuery query = query();
      // Private visibility changes nothing inside a group, because pub holds no private group.
      query.setPrivateGroupVisible(true);
      query.setContainerPath(m_prefix + "pub", null);
      assertEquals(Arrays.asList(upper("sub"), upper("active")),
         ScreenTestSupport.unionRows(m_session, query.getStatement(), "objname"));
   }
}
