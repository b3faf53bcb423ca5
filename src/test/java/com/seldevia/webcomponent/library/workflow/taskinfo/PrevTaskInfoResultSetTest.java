/*
 * Checks the rows the task information screen lists for a task's previous activities. The task and
 * its task information are dynamic proxies that answer only the methods named in their handlers.
 * The previous activity is a new, unsaved dm_activity with an object name but no subject. The
 * expected row shows that name as the task name and the proxy's single performer.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import static com.seldevia.web.formext.action.ActionTestSupport.login;
import static com.seldevia.web.formext.action.ActionTestSupport.logout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfList;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workflow.inbox.IWorkflowTaskInfo;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/** The previous activities of a task, as the task information screen lists them. */
public class PrevTaskInfoResultSetTest
{
   @After
   public void tearDown()
   {
      logout();
   }

   @Test
   public void aPreviousActivityWithoutSubjectShowsItsOwnName() throws Exception
   {
      IDfSession session = login("tuser1", "password").getDfSession();
      // The object is never saved; only its name, "Check", is expected back in the row.
      final IDfSysObject previous = (IDfSysObject)session.newObject("dm_activity");
      previous.setObjectName("Check");
      final IWorkflowTaskInfo info = (IWorkflowTaskInfo)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[] {IWorkflowTaskInfo.class}, (proxy, m, a) -> {
            switch (m.getName())
            {
               case "getPreviousActivitiesCount": return 1;
               case "getPreviousActivity": return previous;
               case "getPreviousActivityPerformerType": return 3;
               case "getPreviousActivityPerformers": return new DfList(new String[] {"tuser2"});
               case "getNextActivitiesCount": return 1;
               case "getNextActivityName": return "End";
               default: return null;
            }
         });
      final Object process = session.getObjectByPath("/System/Workflow/Review and approve").getObjectId();
      // The task proxy gives the info proxy for getTaskInfo and the process id for getProcessId;
      // every other call returns null.
      IWorkflowTask task = (IWorkflowTask)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[] {IWorkflowTask.class}, (proxy, m, a) ->
            m.getName().equals("getTaskInfo") ? info : m.getName().equals("getProcessId") ? process : null);

      PrevTaskInfoResultSet rows = new PrevTaskInfoResultSet(session, task, null);

      // A previous-activities count of 1 gives exactly one row, so the second next() returns
      // false.
      assertTrue(rows.next());
      assertEquals("Check", rows.getObject("taskName"));
      assertEquals("tuser2", rows.getObject("performer"));
      assertFalse(rows.next());
   }
}
