/*
 * Runs the properties screen's multi-object save job as tuser1 against repository objects and
 * reads the saved values back afterwards. The doc helper builds each object with the same baseline
 * values, title "old" and keywords "k". Any object the job leaves untouched therefore still reads
 * "old|k". A second session, logged in as tuser2, makes the objects tuser1 does not own, including
 * one it then checks out. Each test builds the job, sets its object ids, attribute names,
 * per-attribute value lists and optional handlers, and then calls execute. The results are checked
 * through getExceptions, getReadOnlyObjectIds and fresh fetches of the objects.
 */
package com.seldevia.webcomponent.library.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeVersionLabelSetValueHandler;
import com.seldevia.web.formext.control.docbase.IMultiObjectsDocbaseAttributeSetValueHandler;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The properties screen's job for several objects at once, run by tuser1: a single and a
 * repeating attribute set on the objects tuser1 may write; objects read only for tuser1 are
 * reported, objects locked by another user are left as they are.
 */
public class MultiObjectsSaveAttrChangesJobTest
{
   /**
    * Runs after every test, so the next test's login starts from no screen session.
    */
   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   /**
    * Creates a dm_document in the given cabinet through the given session and returns its id
    * string; the owner is whoever that session belongs to.
    */
   private static String doc(IDfSession session, String cabinet, String name, String writer) throws Exception
   {
      IDfSysObject doc = ScreenTestSupport.newObject(session, "dm_document", cabinet, name);
      doc.setTitle("old");
      doc.appendString("keywords", "k");
      // With a null writer no extra permit is granted, so only the owner's access applies; the
      // read-only object relies on this.
      if (writer != null)
         doc.grant(writer, IDfACL.DF_PERMIT_WRITE, null);
      doc.save();
      return doc.getObjectId().getId();
   }

   @Test
   public void writableObjectsGetTheValuesReadOnlyOnesAreReported() throws Exception
   {
      String prefix = ScreenTestSupport.unique("multi");
      // Opened directly rather than through the screen login, so the objects it makes belong to
      // tuser2 while tuser1 stays the screen's user.
      IDfSession other = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("tuser2", "password"));
      String readOnly = doc(other, "/tuser2", prefix + "ro", null);
      // tuser1 gets write here, but the checkout on the next line leaves the object locked by
      // tuser2. The job must leave it unchanged even though tuser1 may write it.
      String lockedByOther = doc(other, "/tuser2", prefix + "locked", "tuser1");
      ((IDfSysObject)other.getObject(new DfId(lockedByOther))).checkout();

      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      String own = doc(session, "/tuser1", prefix + "own", null);
      // Made after tuser1's login, but still through tuser2's session, so tuser1 can only change
      // it through the granted write permit.
      String shared = doc(other, "/tuser2", prefix + "shared", "tuser1");

      MultiObjectsSaveAttrChangesJob job = new MultiObjectsSaveAttrChangesJob("save");
      // The mixed order checks that each id is judged on its own; the read-only and locked objects
      // between the others do not stop the job.
      job.setObjectIds(Arrays.asList(own, shared, readOnly, lockedByOther));
      job.setAttributes(Arrays.asList("title", "keywords"));
      // One value list per attribute, in the order of setAttributes: title gets "Q3", and keywords
      // gets "x" and "y" in place of "k".
      job.setAttributeValues(Arrays.<List>asList(Collections.singletonList("Q3"), Arrays.asList("x", "y")));
      job.execute(SessionManagerHttpBinding.getSessionManager(), "main");

      // The locked object yields no exception and is left out of the read-only list; only
      // readOnly, the object tuser1 has no write permit on, is reported.
      assertNull(job.getExceptions());
      assertEquals(Arrays.asList(new DfId(readOnly)), job.getReadOnlyObjectIds());
      assertEquals("Q3|x,y", values(session, own));
      assertEquals("Q3|x,y", values(session, shared));
      assertEquals("old|k", values(session, readOnly));
      assertEquals("old|k", values(session, lockedByOther));
   }

   /** Emptying a repeating attribute that a handler sets (the version labels) clears it on every object. */
   @Test
   public void emptiedVersionLabelsAreCleared() throws Exception
   {
      ScreenTestSupport.login("tuser1", "password");
      IDfSession session = ScreenTestSupport.session();
      String prefix = ScreenTestSupport.unique("labels");
      // Both objects start with the version labels "1.0" and "CURRENT"; the loop below adds
      // "draft" to each.
      String[] ids = {doc(session, "/tuser1", prefix + "a", null), doc(session, "/tuser1", prefix + "b", null)};
      for (String id : ids)
      {
         IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
         doc.mark("draft");
         doc.save();
      }

      MultiObjectsSaveAttrChangesJob job = new MultiObjectsSaveAttrChangesJob("save");
      job.setObjectIds(Arrays.asList(ids));
      job.setAttributes(Collections.singletonList("r_version_label"));
      // An empty value list for the only attribute, asking for the repeating attribute to be
      // emptied on every object.
      job.setAttributeValues(Collections.<List>singletonList(Collections.emptyList()));
      // The handler map is keyed by attribute name, so r_version_label is set through the version
      // label handler rather than written directly.
      job.setAttributeSetValueHandlers(Collections.<String, IMultiObjectsDocbaseAttributeSetValueHandler>singletonMap(
         "r_version_label", new DocbaseAttributeVersionLabelSetValueHandler()));
      job.execute(SessionManagerHttpBinding.getSessionManager(), "main");

      assertNull(job.getExceptions());
      for (String id : ids)
      {
         IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
         doc.fetch(null);
         // Only "draft" is gone; the version number and CURRENT remain after the emptied value is
         // saved.
         assertEquals("1.0,CURRENT", doc.getAllRepeatingStrings("r_version_label", ","));
      }
   }

   /**
    * Reads "title|keywords", with repeating values joined by commas; for example, the first test's
    * target values give "Q3|x,y".
    */
   private static String values(IDfSession session, String id) throws Exception
   {
      IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
      // Re-reads the object so the values are those the job saved, not a copy this session may
      // hold from before.
      doc.fetch(null);
      return doc.getTitle() + "|" + doc.getAllRepeatingStrings("keywords", ",");
   }
}
