/*
 * Checks RuntimeWorkflowStatusResultSet against objects made directly in the repository. These are
 * a process, two running workflows under it supervised by tuser1, and one queue item that ties a
 * dormant Review task for tuser2 to the first workflow. The result set is read row by row, only
 * the two new workflows are kept, and each is reduced to five of its columns for comparison.
 */
package com.seldevia.webcomponent.library.workflow.status;

import static com.seldevia.web.formext.action.ActionTestSupport.login;
import static com.seldevia.web.formext.action.ActionTestSupport.logout;
import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The workflow status screen's rows: a started workflow with an open task shows its supervisor and the task, one
 * without tasks shows none (the two statements select w.r_object_id, p.r_object_id and t.r_object_id side by side).
 */
public class RuntimeWorkflowStatusResultSetTest
{
   @After
   public void tearDown()
   {
      // Ends the session opened by login, so each test starts logged out.
      logout();
   }

   @Test
   public void startedWorkflowsShowTheirOpenTasks() throws Exception
   {
      Component caller = login("tuser1", "password");
      IDfSession session = caller.getDfSession();
      // Both workflows point to this process through process_id; its unique name keeps it apart
      // from objects of other runs.
      IDfPersistentObject process = session.newObject("dm_process");
      process.setString("object_name", ScreenTestSupport.unique("proc"));
      process.save();
      String withTask = workflow(session, process, "withtask");
      String noTask = workflow(session, process, "notask");
      // router_id ties the queue item to the workflow with a task, and name is the performer that
      // the row shows.
      IDfPersistentObject task = session.newObject("dmi_queue_item");
      task.setString("router_id", withTask);
      task.setString("name", "tuser2");
      task.setString("task_name", "Review");
      task.setString("task_state", "dormant");
      task.setTime("date_sent", new DfTime());
      task.save();

      RuntimeWorkflowStatusResultSet rs = new RuntimeWorkflowStatusResultSet(caller,
            new NlsResourceBundle("com.seldevia.webcomponent.library.workflow.status.WorkflowStatusNlsProp"), "\n", 0);
      List<String> rows = new ArrayList<String>();
      while (rs.next())
      {
         // Column 4 holds the workflow id; other running workflows in the repository are skipped.
         String id = (String)rs.getObject(4);
         if (id.equals(withTask) || id.equals(noTask))
            rows.add(rs.getObject(3) + "|" + rs.getObject(5) + "|" + rs.getObject(6) + "|" + rs.getObject(9) + "|" + rs.getObject(10));
      }
      rs.close();
      // Sorting fixes the order, and notask sorts before withtask.
      Collections.sort(rows);
      assertEquals(2, rows.size());
      assertEquals("notask|1|tuser1||", rows.get(0));
      assertEquals("withtask|1|tuser1|tuser2|Review", rows.get(1));
   }

   private static String workflow(IDfSession session, IDfPersistentObject process, String name) throws Exception
   {
      IDfPersistentObject wf = session.newObject("dm_workflow");
      wf.setString("object_name", name);
      wf.setId("process_id", process.getObjectId());
      // Supervisor tuser1 is what column 6 shows for both workflows.
      wf.setString("supervisor_name", "tuser1");
      wf.setInt("r_runtime_state", IDfWorkflow.DF_WF_STATE_RUNNING);
      wf.setTime("r_start_date", new DfTime());
      wf.save();
      // Answers the id as a string, the form compared against column 4.
      return wf.getObjectId().getId();
   }
}
