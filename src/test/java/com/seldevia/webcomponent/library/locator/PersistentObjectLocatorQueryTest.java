/*
 * Builds a locator query for ACLs with a name prefix and compares the rows its statement returns
 * with the single expected ACL. The login is done in the test and the logout after it.
 */
package com.seldevia.webcomponent.library.locator;

import static org.junit.Assert.assertEquals;

import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The locator of non-sysobjects (e.g. the ACL locator): the configured attributes, filtered by the first one. */
public class PersistentObjectLocatorQueryTest
{
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void listsObjectsOfTheTypeWhoseFirstAttributeStartsWithTheName() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      PersistentObjectLocatorQuery query = new PersistentObjectLocatorQuery();
      query.setViewDocbaseType("dm_acl");
      // The blank middle entry sits among the configured attributes, while the row read back still
      // shows the type in its middle column.
      query.setDocbaseTypeAttributes(new Vector<String>(Arrays.asList("object_name", "", "description")));
      // The upper-case prefix matches the lower-case name private_acl, so the name filter ignores
      // case.
      query.setNameStartsWith("PRIVATE_");
      assertEquals(Arrays.asList("private_acl|dm_acl|Only the owner"),
         ScreenTestSupport.rows(ScreenTestSupport.session(), query.getStatement(), "object_name", "r_object_type", "description"));
   }
}
