/*
 * Before each test, a group is built under one generated prefix whose members are two users, a
 * plain group and a role. The tests then read GroupResultSet rows through AdminTestData.rows to
 * check that filter codes 1 to 4 choose all members, plain groups, users or roles, and that a name
 * prefix narrows them.
 */
package com.seldevia.webcomponent.admin.group;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The members list of a group (group screen): a group holding two users, a plain group and a
 * role; member groups navigate, users do not, roles get the role icon.
 */
public class GroupResultSetTest
{
   private IDfSession m_admin;
   /**
    * The generated prefix put before every name made in the setup; the assertions rebuild the
    * expected names from it.
    */
   private String m_p;
   private IDfGroup m_group;

   @Before
   public void groupWithMembers() throws Exception
   {
      m_admin = AdminTestData.admin();
      m_p = ScreenTestSupport.unique("gm");
      AdminTestData.user(m_admin, m_p + "ann");
      AdminTestData.user(m_admin, m_p + "bob");
      AdminTestData.group(m_admin, m_p + "team", null);
      // The "role" argument gives the member that shows dm_role in the last column and that filter
      // 4 alone returns.
      AdminTestData.group(m_admin, m_p + "reviewer", "role");
      m_group = AdminTestData.group(m_admin, m_p + "all", null, m_p + "ann", m_p + "bob", m_p + "team", m_p + "reviewer");
   }

   @Test
   public void filtersChooseAllMembersPlainGroupsUsersOrRoles() throws Exception
   {
      // With filter 1, the member groups come before the users.
      assertEquals(Arrays.asList(m_p + "team|dm_member_group|'y'|dm_group", m_p + "reviewer|dm_member_group|'y'|dm_role",
         m_p + "ann|dm_member_user|null|dm_user", m_p + "bob|dm_member_user|null|dm_user"),
         AdminTestData.rows(new GroupResultSet(m_group, m_admin, 1), 1, 2, 5, 7));
      assertEquals(Arrays.asList(m_p + "team"), AdminTestData.rows(new GroupResultSet(m_group, m_admin, 2), 1));
      assertEquals(Arrays.asList(m_p + "ann", m_p + "bob"), AdminTestData.rows(new GroupResultSet(m_group, m_admin, 3), 1));
      assertEquals(Arrays.asList(m_p + "reviewer"), AdminTestData.rows(new GroupResultSet(m_group, m_admin, 4), 1));
   }

   @Test
   public void namePrefixNarrowsMembersUnlessItIsTheAllConstant() throws Exception
   {
      // The upper-cased prefix still matches bob, so the prefix match ignores case.
      assertEquals(Arrays.asList(m_p + "bob"),
         AdminTestData.rows(new GroupResultSet(m_group, m_admin, 1, (m_p + "B").toUpperCase(), "All"), 1));
      assertEquals(Arrays.asList(m_p + "team"),
         AdminTestData.rows(new GroupResultSet(m_group, m_admin, 2, m_p + "t", "All"), 1));
      // The prefix "all" narrows nothing, so all four members come back.
      assertEquals(Arrays.asList(m_p + "team", m_p + "reviewer", m_p + "ann", m_p + "bob"),
         AdminTestData.rows(new GroupResultSet(m_group, m_admin, 1, "all", "All"), 1));
   }
}
