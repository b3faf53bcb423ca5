/*
 * Tests PermissionsService against a live repository session opened as tuser1. Each test creates
 * documents in /tuser1, passes their ids to init, queues permit changes, and reads the saved ACLs
 * back through the session. Changes are queued by addPermit, clearPermit or addToRevokeList and
 * applied only by saveChanges, whose returned collection is expected to be empty on success. The
 * login before each test and the logout after it bracket the shared session.
 */
package com.seldevia.webcomponent.library.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The permissions screen's service on documents of tuser1 (default ACL: dm_world read, dm_owner
 * delete, admingroup delete): what it grants and revokes when the changes are saved.
 */
public class PermissionsServiceTest
{
   /**
    * The session of the logged-in tuser1, set anew by login before each test.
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

   private String newDocument() throws Exception
   {
      // Each call makes a uniquely named dm_document in tuser1's cabinet and returns its id
      // string, so no two tests share an object.
      return ScreenTestSupport.newObject(m_session, "dm_document", "/tuser1", ScreenTestSupport.unique("perm")).getObjectId().getId();
   }

   private IDfACL acl(String id) throws Exception
   {
      // Reads the ACL through the session after the save, so assertions see what saveChanges
      // stored.
      return ((IDfSysObject)m_session.getObject(new DfId(id))).getACL();
   }

   @Test
   public void addedAccessorIsGrantedAndClearedAccessorRevoked() throws Exception
   {
      String doc = newDocument();
      PermissionsService service = new PermissionsService();
      service.init(m_session, Collections.singletonList(doc));
      // One document has one ACL, so the service reports no multiple ACLs.
      assertFalse(service.hasMultipleAcls());

      service.addPermit(new Permit(IDfPermit.DF_ACCESS_PERMIT_STR, "tuser2", "WRITE", "tuser2"));
      // Clearing admingroup's permit means getPermit returns 0 for it after the save, while
      // dm_world keeps its read permit.
      service.clearPermit(IDfPermit.DF_ACCESS_PERMIT_STR, "admingroup");
      assertTrue(service.hasChanges());
      assertTrue(service.saveChanges(m_session, null).isEmpty());

      IDfACL acl = acl(doc);
      assertEquals(IDfACL.DF_PERMIT_WRITE, acl.getPermit("tuser2"));
      assertEquals(0, acl.getPermit("admingroup"));
      assertEquals(IDfACL.DF_PERMIT_READ, acl.getPermit("dm_world"));
   }

   @Test
   public void accessorsToRevokeLeaveEachObjectsOwnAcl() throws Exception
   {
      String shared = newDocument();
      String own = newDocument();
      IDfSysObject second = (IDfSysObject)m_session.getObject(new DfId(own));
      // Granting tuser3 gives the second document an ACL different from the first one's, which
      // hasMultipleAcls then reports.
      second.grant("tuser3", IDfACL.DF_PERMIT_VERSION, null);
      second.save();

      PermissionsService service = new PermissionsService();
      service.init(m_session, Arrays.asList(shared, own));
      assertTrue(service.hasMultipleAcls());
      // The revoke applies to each object's own ACL: dm_world loses access on both, while tuser3's
      // version permit stays only on the document that had it.
      service.addToRevokeList("dm_world");
      assertTrue(service.saveChanges(m_session, null).isEmpty());

      assertEquals(0, acl(shared).getPermit("dm_world"));
      assertEquals(0, acl(own).getPermit("dm_world"));
      assertEquals(0, acl(shared).getPermit("tuser3"));
      assertEquals(IDfACL.DF_PERMIT_VERSION, acl(own).getPermit("tuser3"));
   }

   @Test
   public void onlyWritersOwnersAndSuperusersMayChangePermitsOfAnObjectNotLockedByOthers() throws Exception
   {
      String doc = newDocument();
      PermissionsService service = new PermissionsService();
      service.init(m_session, Collections.singletonList(doc));
      assertTrue(service.canUserChangePermissions(m_session));
      assertTrue(service.canUserChangeExtendedPermissions(m_session));

      IDfSession reader = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("tuser2", "password"));
      // tuser2 holds only dm_world's read permit on the document, so the check refuses him.
      assertFalse(service.canUserChangePermissions(reader));

      IDfSession admin = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      ((IDfSysObject)admin.getObject(new DfId(doc))).checkout();
      // Once dmadmin checks the document out, tuser1 is refused because another user holds the
      // lock, while dmadmin's own session is still allowed.
      assertFalse(service.canUserChangePermissions(m_session));
      assertTrue(service.canUserChangePermissions(admin));
   }
}
