/*
 * Sets up a fresh user, a group that holds it, an ACL that grants it read, and a document it owns,
 * then checks the UserResultSet rows for that user. With a third constructor argument of 0 all
 * three kinds are listed, 4 keeps only documents and 2 only ACLs. The local rows helper cuts each
 * row down to name and type, plus the owner for documents.
 */
package com.seldevia.webcomponent.admin.user;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import java.util.Arrays;

import org.junit.Test;

/**
 * Where a user is used (the user delete/where-used screens): the groups holding or owned by the
 * user, the ACLs naming the user, the user's documents, each with its type.
 */
public class UserResultSetTest
{
   @Test
   public void listsGroupsAclsAndDocumentsOfTheUserOrOnlyTheFilteredKind() throws Exception
   {
      IDfSession admin = AdminTestData.admin();
      String user = ScreenTestSupport.unique("wu");
      AdminTestData.user(admin, user);
      AdminTestData.group(admin, user + "g", null, user);
      IDfACL acl = (IDfACL)admin.newObject("dm_acl");
      acl.setObjectName(user + "acl");
      acl.grant(user, IDfACL.DF_PERMIT_READ, null);
      acl.save();
      IDfSysObject doc = (IDfSysObject)admin.newObject("dm_document");
      doc.setObjectName(user + "doc");
      doc.setOwnerName(user);
      doc.link("/dmadmin");
      doc.save();

      // With 0 the rows come in the order group, ACL, document.
      assertEquals(Arrays.asList(user + "g|dm_group", user + "acl|dm_acl", user + "doc|dm_document|" + user),
         rows(new UserResultSet(user, admin, 0)));
      assertEquals(Arrays.asList(user + "doc|dm_document|" + user), rows(new UserResultSet(user, admin, 4)));
      assertEquals(Arrays.asList(user + "acl|dm_acl"), rows(new UserResultSet(user, admin, 2)));
   }

   /** name|type, and the owner for documents */
   private static java.util.List<String> rows(UserResultSet rs) throws Exception
   {
      // Columns 1, 3 and 4 are joined with '|', giving name, type and one more field.
      java.util.List<String> rows = AdminTestData.rows(rs, 1, 3, 4);
      // For every row not typed dm_document, everything from the last '|' on is dropped;
      // "xg|dm_group|v" becomes "xg|dm_group", while document rows keep the owner.
      for (int i = 0; i < rows.size(); i++)
         if (!rows.get(i).contains("|dm_document|"))
            rows.set(i, rows.get(i).substring(0, rows.get(i).lastIndexOf('|')));
      return rows;
   }
}
