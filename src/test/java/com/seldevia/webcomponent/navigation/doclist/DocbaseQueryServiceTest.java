/*
 * Runs the DQL built by DocbaseQueryService for folder and cabinet listings against objects made
 * for each test. The statement text is checked for its sort columns. parts then splits it into its
 * SELECTs and runs each with its own order by object_name, so each part's names come back in a
 * fixed order. The folder test puts a subfolder, a document and a hidden document in a new folder.
 * The cabinet test makes a private cabinet of its own, plus a private and a public one as tuser2.
 */
package com.seldevia.webcomponent.navigation.doclist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The folder and cabinet listings of the document list screens. The repository stand-in has no
 * UNION, so each SELECT of a listing is run on its own (folders part, then documents part).
 */
public class DocbaseQueryServiceTest
{
   /**
    * Set before each test by login and used by parts for every query.
    */
   private IDfSession m_session;

   @Before
   public void login() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      m_session = ScreenTestSupport.session();
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /** the object names of each SELECT of the statement */
   private List<List<String>> parts(String dql) throws Exception
   {
      // The trailing order by of column numbers is removed and the statement is split on union.
      // For example, "A union B order by 1,2,3" gives A and B, each run with order by object_name;
      // a statement without union gives a single part.
      List<List<String>> parts = new ArrayList<List<String>>();
      for (String select : dql.replaceAll(" order by [0-9, ]*$", "").split(" union "))
         parts.add(ScreenTestSupport.rows(m_session, select + " order by object_name", "object_name"));
      return parts;
   }

   @Test
   public void folderListsVisibleFoldersThenDocumentsWithoutFoldersOfASupertype() throws Exception
   {
      IDfFolder folder = ScreenTestSupport.newFolder(m_session, "/tuser1", ScreenTestSupport.unique("list"));
      String path = "/tuser1/" + folder.getObjectName();
      ScreenTestSupport.newFolder(m_session, path, "sub");
      ScreenTestSupport.newObject(m_session, "dm_document", path, "doc");
      IDfSysObject hidden = ScreenTestSupport.newObject(m_session, "dm_document", path, "hidden");
      hidden.setBoolean("a_is_hidden", true);
      hidden.save();
      String id = folder.getObjectId().getId();
      String[] attrs = {"r_object_id", "title"};

      String dql = DocbaseQueryService.buildObjectListQuery(id, attrs, true, true, "dm_sysobject");
      // With two caller attributes the statement ends by sorting on columns 1, 2 and 3.
      assertTrue(dql, dql.endsWith(" order by 1,2,3"));
      // the tie-break columns are counted in the select list that is built, not in the caller's list
      String byTitle = DocbaseQueryService.buildObjectListQuery(id, new String[] {"title", "r_object_id"}, true, true, "dm_document", true);
      assertTrue(byTitle, byTitle.endsWith(" order by 1,2,3"));
      String versions = DocbaseQueryService.buildObjectListQuery(id, new String[] {"r_version_label"}, true, true, "dm_document", true);
      // With only the version label asked for, the last sort column is still 18.
      assertTrue(versions, versions.endsWith(",18"));
      // With folders included, the first part holds the subfolder and the second the visible
      // document; the hidden one is absent from both.
      assertEquals(Arrays.asList(Arrays.asList("sub"), Arrays.asList("doc")), parts(dql));
      // With folders left out there is one part, with the document alone.
      assertEquals(Arrays.asList(Arrays.asList("doc")), parts(DocbaseQueryService.buildObjectListQuery(id, attrs, false, true, "dm_document")));
   }

   @Test
   public void cabinetListHasPublicCabinetsAndTheUsersOwnPrivateOnes() throws Exception
   {
      String prefix = ScreenTestSupport.unique("cab");
      // A null parent makes a cabinet; is_private is set and saved afterwards.
      IDfFolder own = ScreenTestSupport.newFolder(m_session, null, prefix + "own");
      own.setBoolean("is_private", true);
      own.save();
      // A second session as tuser2 owns the other user's private cabinet and the public one.
      IDfSession other = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("tuser2", "password"));
      IDfFolder others = ScreenTestSupport.newFolder(other, null, prefix + "others");
      others.setBoolean("is_private", true);
      others.save();
      ScreenTestSupport.newFolder(other, null, prefix + "public");

      List<String> names = new ArrayList<String>();
      for (List<String> part : parts(DocbaseQueryService.buildCabinetListQuery(new String[] {"title"})))
         names.addAll(part);
      assertTrue(names.contains(prefix + "own"));
      assertTrue(names.contains(prefix + "public"));
      // The listing has the user's own private cabinet and the public one, but not another user's
      // private one.
      assertFalse(names.contains(prefix + "others"));
   }
}
