/*
 * Checks that supervision by a group gives control to the group's members. A fresh group
 * containing tuser2 supervises a running workflow. Then each user logs in alone, and the halt and
 * abort permissions are read as a two-letter code.
 */
package com.seldevia.webcomponent.library.workflow;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import org.junit.After;
import org.junit.Test;

/** A workflow supervised by a group: its members may halt and abort it, other users may not. */
public class GroupSupervisorTest
{
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void membersOfTheSupervisingGroupControlTheWorkflow() throws Exception
   {
      IDfSession admin = AdminTestData.admin();
      String group = ScreenTestSupport.unique("sup");
      AdminTestData.group(admin, group, null, "tuser2");
      String id = WorkflowServiceTest.runningWorkflow(group);

      // H for canHalt and A for canAbort, with a dash for each refused; tuser2 gets both, while
      // tuser1, who is outside the group, gets neither.
      assertEquals("HA", haltAbort("tuser2", id));
      assertEquals("--", haltAbort("tuser1", id));
   }

   private static String haltAbort(String user, String wf) throws Exception
   {
      ScreenTestSupport.login(user, "password");
      try
      {
         return (WorkflowService.canHalt(wf) ? "H" : "-") + (WorkflowService.canAbort(wf) ? "A" : "-");
      }
      finally
      {
         ScreenTestSupport.logout();
      }
   }
}
