/*
 * Sets up a router with three dormant tasks, each with a number and an owner, and a queue item for
 * task 2 whose next task is 3 and previous task is 1. The task is loaded through the inbox
 * service. NextRouterTasksResultSet must then list the next task for forwarding and the previous
 * one for rejecting, each with the owner looked up from the router.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import static com.seldevia.web.formext.action.ActionTestSupport.login;
import static com.seldevia.web.formext.action.ActionTestSupport.logout;
import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.admin.AdminTestData;

import org.junit.After;
import org.junit.Test;

/** The paths a router task may be forwarded or rejected to: the router's tasks named by the task, with their owners. */
public class NextRouterTasksResultSetTest
{
   @After
   public void tearDown()
   {
      // Closes the login session after each test.
      logout();
   }

   @Test
   public void forwardAndRejectListTheRoutersTasksWithTheirOwners() throws Exception
   {
      Component caller = login("tuser1", "password");
      IDfSession session = caller.getDfSession();
      IDfPersistentObject router = session.newObject("dm_router");
      router.setString("object_name", "route");
      // Each pair is a task number and its owner; the three repeating attributes are appended
      // together so index i describes task i.
      String[][] tasks = { { "1", "tuser1" }, { "2", "tuser2" }, { "3", "dmadmin" } };
      for (int i = 0; i < tasks.length; i++)
      {
         router.appendString("task_number", tasks[i][0]);
         router.appendString("task_owner", tasks[i][1]);
         router.appendString("task_state", "dormant");
      }
      router.save();
      IDfPersistentObject item = session.newObject("dmi_queue_item");
      // The item type marks a router task, which the cast to IRouterTask below expects from the
      // inbox.
      item.setString("item_type", "dm_router_task");
      item.setString("router_id", router.getObjectId().getId());
      item.setString("name", "tuser1");
      item.setString("task_number", "2");
      item.setString("task_state", "acquired");
      item.appendString("a_next_tasks", "3");
      item.appendString("a_previous_tasks", "1");
      item.save();

      // The inbox service is created from the local client with the web session manager and must
      // be told the repository before getTask is called.
      IInbox inbox = (IInbox)DfClient.getLocalClient().newService(IInbox.class.getName(),
            SessionManagerHttpBinding.getSessionManager());
      inbox.setDocbase(session.getDocbaseName());
      IRouterTask task = (IRouterTask)inbox.getTask(new DfId(item.getObjectId().getId()), true);

      // Forwarding lists task 3 with owner dmadmin and rejecting lists task 1 with tuser1; each
      // list has one row, formatted as number|owner in brackets.
      assertEquals("[3|dmadmin]", rows(session, task, NextRouterTasksResultSet.FORWARD_TASKS));
      assertEquals("[1|tuser1]", rows(session, task, NextRouterTasksResultSet.REJECT_TASKS));
   }

   private static String rows(IDfSession session, IRouterTask task, int type) throws Exception
   {
      // Columns 1 and 2 are the task number and owner; the list's toString gives the bracketed
      // form compared above.
      return AdminTestData.rows(new NextRouterTasksResultSet(session, task, type), 1, 2).toString();
   }
}
