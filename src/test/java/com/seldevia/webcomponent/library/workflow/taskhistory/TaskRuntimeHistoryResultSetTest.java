/*
 * Builds a process with two activities and a workflow with one work item for each, then reads
 * TaskRuntimeHistoryResultSet for that workflow. Columns 1, 2, 3 and 8 of each row are joined with
 * a bar by AdminTestData.rows and sorted, so the check does not depend on row order.
 */
package com.seldevia.webcomponent.library.workflow.taskhistory;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The task history of a workflow: its work items with the task (subject or activity name) and performer. */
public class TaskRuntimeHistoryResultSetTest
{
   @After
   public void logout()
   {
      // Ends the administrator session after each test.
      ScreenTestSupport.logout();
   }

   @Test
   public void eachWorkItemShowsItsStateTaskAndPerformer() throws Exception
   {
      ScreenTestSupport.login("dmadmin", "dmadmin");
      IDfSession session = ScreenTestSupport.session();
      // Review has an empty subject and Approve has a subject, so the rows take the task column
      // from both sources.
      String review = activity(session, "Review", "");
      String approve = activity(session, "Approve", "Approve the draft");
      IDfPersistentObject process = session.newObject("dm_process");
      process.setString("object_name", ScreenTestSupport.unique("proc"));
      // The names and activity ids are appended in step, so each name sits at the same index as
      // its activity.
      process.appendString("r_act_name", "Review");
      process.appendString("r_act_def_id", review);
      process.appendString("r_act_name", "Approve");
      process.appendString("r_act_def_id", approve);
      process.save();
      IDfPersistentObject wf = session.newObject("dm_workflow");
      wf.setString("object_name", ScreenTestSupport.unique("wf"));
      wf.setId("process_id", process.getObjectId());
      wf.save();
      String wfId = wf.getObjectId().getId();
      // State 2 is shown as Task finished and state 0 as Task dormant.
      String first = workitem(session, wfId, review, "tuser1", 2);
      String second = workitem(session, wfId, approve, "tuser2", 0);

      List<String> rows = AdminTestData.rows(new TaskRuntimeHistoryResultSet(session, null, wfId), 1, 2, 3, 8);
      Collections.sort(rows);
      // The Review row shows the activity name, as its subject is empty, while Approve shows its
      // subject; Task dormant sorts before Task finished.
      assertEquals(Arrays.asList("Task dormant|Approve the draft|tuser2|" + second, "Task finished|Review|tuser1|" + first), rows);
   }

   private static String activity(IDfSession session, String name, String subject) throws Exception
   {
      IDfSysObject activity = (IDfSysObject)session.newObject("dm_activity");
      activity.setObjectName(name);
      activity.setString("task_subject", subject);
      // The activity is linked to the /dmadmin cabinet before its first save.
      activity.link("/dmadmin");
      activity.save();
      return activity.getObjectId().getId();
   }

   private static String workitem(IDfSession session, String wf, String activity, String performer, int state) throws Exception
   {
      IDfPersistentObject item = session.newObject("dmi_workitem");
      item.setString("r_workflow_id", wf);
      item.setString("r_act_def_id", activity);
      item.setString("r_performer_name", performer);
      item.setInt("r_runtime_state", state);
      item.save();
      // The work item id is returned for comparison with column 8.
      return item.getObjectId().getId();
   }
}
