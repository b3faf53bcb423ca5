/*
 * Covers the workflow status operations and user availability. A running workflow is created
 * directly in the repository with tuser1 as supervisor. Then several users log in one at a time,
 * and halt, abort and resume are read as a three-letter code. The workflow is then driven from
 * running to halted to aborted, checking what each state offers and when it may be deleted. A
 * separate test sets a user unavailable with a delegate and restores availability afterwards.
 * runningWorkflow is also used by GroupSupervisorTest.
 */
package com.seldevia.webcomponent.library.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import org.junit.After;
import org.junit.Test;

/**
 * What the workflow status screens may do to a workflow (halt, resume, abort, delete) by its
 * state and the user (supervisor, superuser, system administrator),
 * and the user's workflow availability (delegation).
 */
public class WorkflowServiceTest
{
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /** A new running workflow supervised by the given user or group; its id. */
   static String runningWorkflow(String supervisor) throws Exception
   {
      // The workflow is created in the administrator's session and saved with its state set
      // straight to running, so no process has to be started.
      IDfPersistentObject wf = (IDfPersistentObject)AdminTestData.admin().newObject("dm_workflow");
      wf.setString("object_name", ScreenTestSupport.unique("wf"));
      wf.setString("supervisor_name", supervisor);
      wf.setInt("r_runtime_state", IDfWorkflow.DF_WF_STATE_RUNNING);
      wf.save();
      return wf.getObjectId().getId();
   }

   private static boolean[] haltAbortResume(String user, String password, String wf) throws Exception
   {
      // The user is logged in only for the three questions and logged out in finally, so each call
      // starts from its own login even when one of them throws.
      ScreenTestSupport.login(user, password);
      try
      {
         return new boolean[] {WorkflowService.canHalt(wf), WorkflowService.canAbort(wf), WorkflowService.canResume(wf)};
      }
      finally
      {
         ScreenTestSupport.logout();
      }
   }

   private static String flags(boolean[] b)
   {
      // Example: halt and abort allowed and resume refused gives HA-.
      return (b[0] ? "H" : "-") + (b[1] ? "A" : "-") + (b[2] ? "R" : "-");
   }

   @Test
   public void supervisorSuperuserAndSysadminControlTheWorkflowByItsState() throws Exception
   {
      String wf = runningWorkflow("tuser1");
      assertEquals("HA-", flags(haltAbortResume("tuser1", "password", wf)));
      // tuser2 is not the supervisor and gets none of the three.
      assertEquals("---", flags(haltAbortResume("tuser2", "password", wf)));
      assertEquals("HA-", flags(haltAbortResume("dmadmin", "dmadmin", wf)));
      assertEquals("HA-", flags(haltAbortResume("tuser3", "password", wf)));
      // canDelete is asked here by state alone, not by workflow id, and a running workflow is not
      // deletable.
      assertFalse(WorkflowService.canDelete(IDfWorkflow.DF_WF_STATE_RUNNING));

      ScreenTestSupport.login("tuser1", "password");
      WorkflowService.halt(wf);
      ScreenTestSupport.logout();
      // Once the workflow is halted, halt is gone and resume appears, while abort stays.
      assertEquals("-AR", flags(haltAbortResume("tuser1", "password", wf)));

      ScreenTestSupport.login("tuser1", "password");
      WorkflowService.abort(wf);
      // tuser1 is still logged in from the abort, so canDelete by id is asked in that session. The
      // aborted workflow is deletable but offers no halt, abort or resume.
      assertTrue(WorkflowService.canDelete(wf));
      assertEquals("---", flags(haltAbortResume("tuser1", "password", wf)));
   }

   @Test
   public void unavailableUserNamesTheDelegate() throws Exception
   {
      ScreenTestSupport.login("tuser2", "password");
      try
      {
         WorkflowService.setWorkflowAvailability(false, "tuser3");
         assertFalse(WorkflowService.isWorkflowAvailable());
         assertEquals("tuser3", WorkflowService.getWorkflowUnavailableDelegatedUserName());
      }
      finally
      {
         // Restoring availability in finally keeps tuser2 available for other tests even when an
         // assertion fails; afterwards the test expects no delegate name, so null is returned.
         WorkflowService.setWorkflowAvailability(true, "");
      }
      assertTrue(WorkflowService.isWorkflowAvailable());
      assertNull(WorkflowService.getWorkflowUnavailableDelegatedUserName());
   }
}
