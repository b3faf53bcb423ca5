package com.seldevia.web.formext.control.docbase;

import static org.junit.Assert.assertEquals;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.formext.action.ActionTestSupport;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.admin.AdminTestData;

import org.junit.After;
import org.junit.Test;

/**
 * An attribute control of a type, as the checkin pages show them: a value is shown by its value
 * assistance (the data dictionary of the type or its supertype), or as it is without one.
 */
public class DocbaseAttributeValueMapTest
{
   @After
   public void logout()
   {
      // Ends the session after each test, so the next login starts fresh.
      ActionTestSupport.logout();
   }

   @Test
   public void aValueIsShownByTheDisplayStringOfItsValueAssistance() throws Exception
   {
      // A new type each run, so its data dictionary entry starts without value assistance.
      String type = "va" + System.nanoTime() % 1000000000L;
      IDfSession admin = AdminTestData.admin();
      IDfQuery create = new DfQuery();
      create.setDQL("create type " + type + " (priority string(8), note string(64)) with supertype dm_document");
      // The returned collection is closed at once; only the type creation is needed.
      create.execute(admin, IDfQuery.DF_QUERY).close();
      // the type's data dictionary entry of the attribute gets the value assistance
      IDfPersistentObject entry = admin.getObjectByQualification("dmi_dd_attr_info where type_name = '" + type
         + "' and attr_name = 'priority'");
      // Data and display strings are appended in step: the value at index i maps to the display
      // string at index i, so 1 maps to Low and 2 to High.
      entry.appendString("map_data_string", "1");
      entry.appendString("map_display_string", "Low");
      entry.appendString("map_data_string", "2");
      entry.appendString("map_display_string", "High");
      entry.save();

      Component page = ActionTestSupport.login("tuser1", "password");
      DocbaseObject object = (DocbaseObject)page.createControl("object", DocbaseObject.class);
      object.setType(type);
      DocbaseAttributeValue priority = attribute(page, "priority");
      assertEquals("High", priority.getDisplayValue("2"));
      // A value that is not in the map is shown as it is.
      assertEquals("3", priority.getDisplayValue("3"));
      // note has no value assistance, so its value is shown unchanged.
      assertEquals("any text", attribute(page, "note").getDisplayValue("any text"));
      // a subtype's attribute takes the value assistance of the supertype's entry
      create.setDQL("create type " + type + "s with supertype " + type);
      create.execute(admin, IDfQuery.DF_QUERY).close();
      ((DocbaseObject)page.createControl("sub", DocbaseObject.class)).setType(type + "s");
      DocbaseAttributeValue inherited = (DocbaseAttributeValue)page.createControl("subpriority", DocbaseAttributeValue.class);
      inherited.setObject("sub");
      inherited.setAttribute("priority");
      assertEquals("High", inherited.getDisplayValue("2"));
   }

   private static DocbaseAttributeValue attribute(Component page, String name)
   {
      DocbaseAttributeValue value = (DocbaseAttributeValue)page.createControl(name, DocbaseAttributeValue.class);
      value.setObject("object");
      value.setAttribute(name);
      return value;
   }
}
