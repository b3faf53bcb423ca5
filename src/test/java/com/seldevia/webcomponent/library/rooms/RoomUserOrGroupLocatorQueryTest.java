package com.seldevia.webcomponent.library.rooms;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user/group locator of a room (add to a room group, remove from the room): a room of tuser1
 * with an owner, a contributor, a contributing group holding a third user, and a private group of
 * the room; a fourth user is no member.
 */
public class RoomUserOrGroupLocatorQueryTest
{
   private String m_prefix;
   private String m_roomId;
   private IDfSession m_session;

   @Before
   public void roomWithMembers() throws Exception
   {
      // The per-run prefix keeps these users and groups from clashing with earlier runs, and
      // setNameStartsWith keeps results to this run's names.
      m_prefix = ScreenTestSupport.unique("rm");
      // Users and the group are made in a separate dmadmin session on the repository "main".
      IDfSession admin = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      for (String name : new String[] {"owner", "contrib", "viagroup", "outsider"})
      {
         IDfUser user = (IDfUser)admin.newObject("dm_user");
         user.setUserName(m_prefix + name);
         user.save();
      }
      IDfGroup team = (IDfGroup)admin.newObject("dm_group");
      team.setGroupName(m_prefix + "team");
      team.setString("group_display_name", m_prefix + "team");
      // The viagroup user belongs to the room only through team.
      team.addUser(m_prefix + "viagroup");
      team.save();

      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      IDfFolder room = (IDfFolder)m_session.newObject("dmc_room");
      room.setObjectName(m_prefix + "room");
      room.link("/tuser1");
      room.save();
      m_roomId = room.getObjectId().getId();

      // as the room screens change the membership (role 2 owner, 1 contributor)
      IRoomMembership membership = (IRoomMembership)m_session.getObject(room.getObjectId());
      membership.addUser(m_prefix + "owner", 2);
      membership.addUser(m_prefix + "contrib", 1);
      membership.addGroup(m_prefix + "team", 1);
      membership.saveChanges();
      // The private group is created after the roles were saved, and the membership is saved again
      // so it is kept.
      IDfGroup reviewers = membership.createPrivateGroup(m_prefix + "reviewers");
      reviewers.setDescription("reviewers of the room");
      membership.saveChanges();
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * A fresh query each time, limited to user selection and this run's prefix.
    */
   private RoomUserOrGroupLocatorQuery query()
   {
      RoomUserOrGroupLocatorQuery query = new RoomUserOrGroupLocatorQuery(m_roomId);
      query.setSelectableDocbaseType("dm_user");
      query.setNameStartsWith(m_prefix);
      return query;
   }

   /**
    * The expected names are compared upper-cased, matching the query's output.
    */
   private String upper(String name)
   {
      return (m_prefix + name).toUpperCase();
   }

   @Test
   public void membersOfTheRoom() throws Exception
   {
      // all groups of the room (those of its roles, its own groups) and all its users
      RoomUserOrGroupLocatorQuery query = query();
      // Groups come first, sorted, then users, sorted, and outsider is absent. With the room named
      // prefix+"room", the role groups are prefix+"room owners", "room members" and "room
      // contributors".
      assertEquals(Arrays.asList(upper("reviewers"), upper("room contributors"), upper("room members"), upper("room owners"),
         upper("team"), upper("contrib"), upper("owner"), upper("viagroup")),
         ScreenTestSupport.unionRows(m_session, query.getStatement(), "objname"));

      // without the built-in groups; users given a role directly
      query = query();
      // The three role groups drop out, and so does viagroup, which holds no role of its own.
      query.setNoBuiltinGroups(true);
      query.setTopLevelUsers(true);
      assertEquals(Arrays.asList(upper("reviewers"), upper("team"), upper("contrib"), upper("owner")),
         ScreenTestSupport.unionRows(m_session, query.getStatement(), "objname"));
   }
}

