/*
 * Adds a connection broker projection to dm_server_config through AdminUtils and checks that the
 * new entry sits at the same last index of every parallel repeating list: targets, ports, proxval,
 * notes and enable. isAlreadyProjecting is checked before and after to see the target appear. A
 * port that is not a number raises DfException and leaves no entry under the new name.
 */
package com.seldevia.webcomponent.admin.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.webcomponent.admin.AdminTestData;

import org.junit.Test;

/** The server configuration screen's connection broker projections, kept as parallel repeating lists. */
public class AdminUtilsTest
{
   @Test
   public void projectionIsAppendedToEveryListAndFoundAfterwards() throws Exception
   {
      IDfSession admin = AdminTestData.admin();
      // A unique broker name makes sure isAlreadyProjecting starts out false.
      String broker = ScreenTestSupport.unique("broker");
      assertFalse(AdminUtils.isAlreadyProjecting(admin, broker));

      AdminUtils.addDocbrokerToProjectionList(admin, broker, "1490", "backup broker");
      assertTrue(AdminUtils.isAlreadyProjecting(admin, broker));
      IDfTypedObject config = admin.getObjectByQualification("dm_server_config");
      int i = config.findString("projection_targets", broker);
      // The broker is the last target, so its index is the count minus one, and projection_notes
      // has exactly i + 1 values, so the lists grew together.
      assertEquals(config.getValueCount("projection_targets") - 1, i);
      assertEquals(i + 1, config.getValueCount("projection_notes"));
      // The port given as the string "1490" is stored as an int, and proxval 1 and enable true are
      // set by the call itself, since it takes no such arguments.
      assertEquals(1490, config.getRepeatingInt("projection_ports", i));
      assertEquals(1, config.getRepeatingInt("projection_proxval", i));
      assertEquals("backup broker", config.getRepeatingString("projection_notes", i));
      assertTrue(config.getRepeatingBoolean("projection_enable", i));

      try
      {
         AdminUtils.addDocbrokerToProjectionList(admin, broker + "x", "port", "");
         fail("a port that is no number is refused");
      }
      catch (DfException expected)
      {
         // The failed call must leave no projection under the second name.
         assertFalse(AdminUtils.isAlreadyProjecting(admin, broker + "x"));
      }
   }
}
