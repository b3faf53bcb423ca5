/*
 * Checks how the start-workflow container finds an attachment by package name, using a state built
 * for the installed "Review and approve" process: a package the process holds ("Documents") comes
 * back with that name, and one it does not hold ("Claim") gives null. Each test logs in for its
 * session and the teardown logs out.
 */
package com.seldevia.webcomponent.library.workflow.startworkflowxformcontainer;

import static com.seldevia.web.formext.action.ActionTestSupport.login;
import static com.seldevia.web.formext.action.ActionTestSupport.logout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import org.junit.After;
import org.junit.Test;

/** The packages of the installed process ("Review and approve", package "Documents") as the container finds them by name. */
public class StartWorkflowXFormContainerTest
{
   /**
    * Runs after every test, whether it passed or failed, so the login's session does not carry
    * into the next test.
    */
   @After
   public void tearDown()
   {
      logout();
   }

   @Test
   public void aPackageNameFindsOnlyItsOwnAttachment() throws Exception
   {
      IDfSession session = login("tuser1", "password").getDfSession();
      final StartWorkflowState state = new StartWorkflowState(session,
         session.getObjectByPath("/System/Workflow/Review and approve").getObjectId().getId());
      // The anonymous subclass overrides the state getter to return the state built above, so the
      // test needs no request to set the container up.
      StartWorkflowXFormContainer container = new StartWorkflowXFormContainer()
      {
         public StartWorkflowState getStartWorkflowState()
         {
            return state;
         }
      };

      assertEquals("Documents", container.getAttachment("Documents").getPackageName());
      assertNull(container.getAttachment("Claim"));
   }
}
