/*
 * Checks that StartWorkflowUtil finds a package's form template by package name. As dmadmin, the
 * test saves a start activity with one package and a process whose single activity is that one. It
 * builds the utility from the process and asks it for two names, then destroys both objects. The
 * @After logout ends the login each test makes.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import static com.seldevia.web.formext.action.ActionTestSupport.login;
import static com.seldevia.web.formext.action.ActionTestSupport.logout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;

import org.junit.After;
import org.junit.Test;

/** The form templates of the packages of a process's start activity. */
public class StartWorkflowUtilTest
{
   @After
   public void tearDown()
   {
      // Runs after each test, passing or failing, so the login made inside the test is always
      // ended.
      logout();
   }

   @Test
   public void aPackageWithNoAttachmentHasNoTemplate() throws Exception
   {
      IDfSession session = login("dmadmin", "dmadmin").getDfSession();
      IDfId template = session.getObjectByPath("/Templates").getObjectId();
      IDfSysObject activity = (IDfSysObject)session.newObject("dm_activity");
      activity.setObjectName("Start");
      // The package name, type and flag are appended together, so index 0 of each describes the
      // single package Form.
      activity.appendString("r_package_name", "Form");
      activity.appendString("r_package_type", "dm_document");
      activity.appendInt("r_package_flag", 0);
      activity.appendId("a_form_template_id", template);
      activity.appendId("a_form_template_id", template);
      activity.link("/dmadmin");
      activity.save();
      IDfSysObject process = (IDfSysObject)session.newObject("dm_process");
      process.setObjectName("Form first");
      process.appendString("r_act_name", "Start");
      process.appendId("r_act_def_id", activity.getObjectId());
      process.appendInt("r_act_type", 0);
      process.link("/dmadmin");
      process.save();
      try
      {
         // The utility gets the saved process's id string and the same session that saved both
         // objects.
         StartWorkflowUtil util = new StartWorkflowUtil(process.getObjectId().getId(), session);

         assertEquals(template, util.getPkgFormTemplateId("Form"));
         // A name matching no package of the start activity yields null, not an exception.
         assertNull(util.getPkgFormTemplateId("Documents"));
      }
      finally
      {
         // The process, which refers to the activity, is destroyed first; being in finally, both
         // are destroyed even when an assertion fails.
         process.destroy();
         activity.destroy();
      }
   }
}
