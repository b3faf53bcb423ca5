/*
 * Runs MyObjectsQuery's statement for tuser1 against documents made for this run. tuser2 makes two
 * documents under /tuser2 and grants tuser1 version permission on one of them. tuser1 then makes
 * one document and checks out the shared one. A per-run name prefix keeps objects from earlier
 * runs out of the result, and the @After logout runs even when an assertion fails.
 */
package com.seldevia.webcomponent.library.myobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * "My objects" of tuser1: the objects tuser1 changed lately or holds locked, not the others'
 * objects; versions are not offered outside a folder.
 */
public class MyObjectsQueryTest
{
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void listsObjectsTheUserChangedLatelyOrLocked() throws Exception
   {
      String prefix = ScreenTestSupport.unique("my");
      IDfSession other = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("tuser2", "password"));
      IDfSysObject locked = ScreenTestSupport.newObject(other, "dm_document", "/tuser2", prefix + "locked");
      // Version permission is what lets tuser1 check this document out further down.
      locked.grant("tuser1", IDfACL.DF_PERMIT_VERSION, null);
      locked.save();
      ScreenTestSupport.newObject(other, "dm_document", "/tuser2", prefix + "other");

      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      ScreenTestSupport.newObject(session, "dm_document", "/tuser1", prefix + "mine");
      ((IDfSysObject)session.getObject(new DfId(locked.getObjectId().getId()))).checkout();

      MyObjectsQuery query = new MyObjectsQuery(0);
      query.setContainerTypes(Arrays.asList("dm_folder"));
      query.setSelectableDocbaseType("dm_document");
      query.setViewDocbaseType("dm_document");
      query.setNameStartsWith(prefix);
      // With only these settings, turning all versions on is expected to be refused, and the
      // setter reports false.
      assertFalse(query.setAllVersionsVisible(true));
      // Each row is object_name|isfolder|selectable|navigatable. The "other" document is absent
      // because tuser1 neither changed nor locked it.
      assertEquals(Arrays.asList(prefix + "locked|0|y|", prefix + "mine|0|y|"),
         ScreenTestSupport.unionRows(session, query.getStatement(), "object_name", "isfolder", "selectable", "navigatable"));
   }
}
