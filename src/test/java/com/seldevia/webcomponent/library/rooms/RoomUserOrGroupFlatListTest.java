/*
 * Sets up a room in the repository with tuser2 added at role 2, then runs the room locator's
 * flat-list statement and keeps only the user names from rows whose first column is 2. The setup
 * leaves tuser1 logged in and the teardown logs out, so the test runs in that session.
 */
package com.seldevia.webcomponent.library.rooms;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The flat list of the room user/group locator after a group was looked into: a room of tuser1
 * with tuser2 as owner.
 */
public class RoomUserOrGroupFlatListTest
{
   private String m_roomId;
   private IDfSession m_session;

   @Before
   public void room() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
      IDfFolder room = (IDfFolder)m_session.newObject("dmc_room");
      room.setObjectName(ScreenTestSupport.unique("room"));
      room.link("/tuser1");
      room.save();
      m_roomId = room.getObjectId().getId();
      IRoomMembership membership = (IRoomMembership)m_session.getObject(room.getObjectId());
      membership.addUser("tuser2", 2);
      membership.saveChanges();
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void flatListAfterLookingIntoAGroupListsTheUsersOfTheRoom() throws Exception
   {
      RoomUserOrGroupLocatorQuery query = new RoomUserOrGroupLocatorQuery(m_roomId);
      query.setSelectableDocbaseType("dm_user");
      query.setContainerPath("/docu", null);
      // The statement is read once before the flat list is switched on and the result is thrown
      // away; the statement the loop runs is read again after the flag is set.
      query.getStatement();
      query.setFlatListEnabled(true);
      List<String> users = new ArrayList<String>();
      for (String row : ScreenTestSupport.rows(m_session, query.getStatement(), "idunion", "objname"))
      {
         // Each row joins the idunion and objname values with "|", so a row "2|TUSER2" passes the
         // check and "TUSER2" is kept once its first two characters are dropped.
         if (row.startsWith("2|"))
            users.add(row.substring(2));
      }
      assertEquals(Arrays.asList("TUSER2"), users);
   }
}
