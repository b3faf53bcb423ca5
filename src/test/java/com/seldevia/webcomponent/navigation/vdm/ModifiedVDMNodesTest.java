/*
 * Checks the record of unsaved virtual-document changes that ModifiedVDMNodes.getInstance returns
 * after a login. Each record links an object id, a virtual document id and a node id. Before each
 * test, three records are added. The tests then read them back per virtual document, remove them
 * by object or by virtual document, and discard them. They also check that the session timeout is
 * -1 while records exist and goes back to 1800 once none are left.
 */
package com.seldevia.webcomponent.navigation.vdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The session's record of unsaved changes in virtual documents (VDM screens): object 1 changed in
 * virtual documents A (node n1) and B (node n2), object 2 in A (node n3).
 */
public class ModifiedVDMNodesTest
{
   /**
    * The logged-in session; only its max inactive interval is read, to see what the record does to
    * the timeout.
    */
   private HttpSession m_session;
   private ModifiedVDMNodes m_nodes;

   @Before
   public void changes() throws Exception
   {
      // The login runs before getInstance; the second test shows that the record acts on this
      // session's timeout.
      m_session = ScreenTestSupport.login("tuser1", "password");
      m_nodes = ModifiedVDMNodes.getInstance();
      // Arguments are object id, virtual document id, node id.
      m_nodes.addModifiedNode("obj1", "vdmA", "n1");
      m_nodes.addModifiedNode("obj1", "vdmB", "n2");
      m_nodes.addModifiedNode("obj2", "vdmA", "n3");
   }

   @After
   public void logout()
   {
      // Runs after every test, so each test's setup logs in afresh.
      ScreenTestSupport.logout();
   }

   @Test
   public void checkinListsTheChangedNodesPerVirtualDocument()
   {
      // A second getInstance in the same session returns an equal instance.
      assertEquals(m_nodes, ModifiedVDMNodes.getInstance());
      String[] ids = m_nodes.getObjectIdsForCheckin("vdmA");
      // Sorted because the returned order is not relied on.
      Arrays.sort(ids);
      assertEquals(Arrays.asList("obj1", "obj2"), Arrays.asList(ids));
      // A virtual document with no records gives null, not an empty array.
      assertNull(m_nodes.getObjectIdsForCheckin("vdmC"));

      // Expected shape: virtual document id to a map of node id to object id.
      Map<String, Map<String, String>> all = new HashMap<String, Map<String, String>>();
      all.put("vdmA", new HashMap<String, String>());
      all.get("vdmA").put("n1", "obj1");
      all.get("vdmA").put("n3", "obj2");
      all.put("vdmB", new HashMap<String, String>());
      all.get("vdmB").put("n2", "obj1");
      // A null argument returns every virtual document. With "vdmB" only that key's entry is
      // compared.
      assertEquals(all, m_nodes.getVirtualDocumentNodesForCheckin(null));
      assertEquals(all.get("vdmB"), m_nodes.getVirtualDocumentNodesForCheckin("vdmB").get("vdmB"));
   }

   @Test
   public void removingAVirtualDocumentForgetsItsObjectsEverywhereAndRestoresTheSessionTimeout()
   {
      // While records exist, the timeout is -1.
      assertEquals(-1, m_session.getMaxInactiveInterval());
      m_nodes.removeModifiedObject("obj2");
      // vdmA stays modified after obj2 goes because obj1's node n1 is still there.
      assertTrue(m_nodes.isVdmModified("vdmA"));

      m_nodes.removeModifiedVdm("vdmA");
      // Removing vdmA drops obj1 entirely, so its vdmB record goes too and no records remain.
      assertFalse(m_nodes.isObjectModified("obj1"));
      assertFalse(m_nodes.isVdmModified("vdmB"));
      assertFalse(m_nodes.doModifiedNodesExist());
      assertEquals(1800, m_session.getMaxInactiveInterval());
   }

   /** Discarding obj1, whose virtual documents are not open in the store, forgets it and keeps obj2. */
   @Test
   public void discardingAnObjectOfVirtualDocumentsNotOpenForgetsIt() throws Exception
   {
      m_nodes.discardChangesForObject(ScreenTestSupport.session(), "obj1");
      assertFalse(m_nodes.isObjectModified("obj1"));
      assertTrue(m_nodes.isObjectModified("obj2"));
   }

   /** Discarding everything while the virtual documents are not open in the store forgets all records. */
   @Test
   public void discardingAllChangesOfVirtualDocumentsNotOpenForgetsThem() throws Exception
   {
      m_nodes.discardChangesForAllObjects(ScreenTestSupport.session());
      assertFalse(m_nodes.doModifiedNodesExist());
   }
}
