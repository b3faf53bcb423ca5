/*
 * Checks that InboxResultSet, read over the inbox service of a logged-in user, yields both a
 * queued task and a notification sent to that user. Before each test the config service is given a
 * role model class from an app configuration built in memory; after each, the session ends and the
 * config service is reset. The test queues two items on a new document as tuser1, logs in as
 * tuser3, reads every row, keeps those naming the document, and compares them with the expected
 * rows.
 */
package com.seldevia.webcomponent.navigation.inbox;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.library.workflow.EventNamesLookup;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rows of a user's inbox as the inbox result set gives them: queued items and notifications. */
public class InboxResultSetTest
{
   @Before
   public void roleModel() throws Exception
   {
      // the role model of the application (app.xml), which decides the work queue columns
      ConfigService.setConfigReader(null);
      // The configuration is parsed from a string and registered under the name "app", so no
      // config file on disk is needed.
      ConfigService.addConfigDOMObject(ConfigFile.read(new ByteArrayInputStream((
         "<config><application><rolemodel><class>com.seldevia.web.formext.role.DocbaseRoleModel</class>"
         + "</rolemodel></application></config>").getBytes(StandardCharsets.UTF_8)), "app", null, null));
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
      // Undoes the setup of roleModel so the role model does not carry into later tests.
      ConfigService.setConfigReader(null);
      ConfigService.refresh();
   }

   /** An event as the inbox shows it: its display name, else as it is. */
   private static String shown(String event)
   {
      String name = EventNamesLookup.getString(event, Locale.US);
      // A null or empty display name falls back to the event itself, so the expected row matches
      // whatever the lookup gives.
      return (name == null || name.length() == 0) ? event : name;
   }

   @Test
   public void queuedItemsAndNotificationsOfTheUser() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      String name = ScreenTestSupport.unique("inbox");
      IDfSysObject doc = ScreenTestSupport.newObject(session, "dm_document", "/tuser1", name);
      // Priorities 5 and 12 come back in column 7 as "05" and "12"; the dm_checkin event is
      // expected back as a notification row rather than a queued item.
      doc.queue("tuser3", "Task Completed Late", 5, false, null, "late");
      doc.queue("tuser3", "dm_checkin", 12, false, null, "checked in");
      ScreenTestSupport.logout();

      ScreenTestSupport.login("tuser3", "password");
      // The service is bound to the session manager of the current login, so it reads tuser3's
      // inbox.
      IInbox inbox = (IInbox)DfClient.getLocalClient().newService(IInbox.class.getName(),
         SessionManagerHttpBinding.getSessionManager());
      InboxResultSet rows = new InboxResultSet(inbox, null);
      List<String> mine = new ArrayList<String>();
      try
      {
         while (rows.next())
         {
            // Column 2 holds the object name; rows of other documents are skipped because the
            // inbox may hold items from other tests.
            if (!name.equals(rows.getObject(2)))
               continue;
            StringBuilder row = new StringBuilder();
            // Columns are joined with "|", the first without a separator, e.g. "late
            // event|name|dm_document|dm_queued|05".
            for (int column : new int[] {1, 2, 3, 4, 7})
               row.append(row.length() == 0 ? "" : "|").append(rows.getObject(column));
            row.append("|").append(rows.getObject("message")).append("|").append(rows.getObject("source_docbase"));
            mine.add(row.toString());
         }
      }
      finally
      {
         // Closed in finally so the result set is released even when reading fails.
         rows.close();
      }
      // The row order is not checked: both lists are sorted before they are compared.
      java.util.Collections.sort(mine);
      List<String> expected = new ArrayList<String>(Arrays.asList(
         shown("Task Completed Late") + "|" + name + "|dm_document|dm_queued|05|late|main",
         shown("dm_checkin") + "|" + name + "|dm_notification|dm_notification|12|checked in|main"));
      java.util.Collections.sort(expected);
      assertEquals(expected, mine);
   }
}
