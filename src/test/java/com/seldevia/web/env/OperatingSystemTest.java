/*
 * Checks OperatingSystem.main by capturing its printout in memory, and checks that type maps names
 * in any case to the OS_ constants, returning 0 for a name it does not know.
 */
package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OperatingSystemTest
{
   @Test
   public void mainPrintsTheOperatingSystem()
   {
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Autoflush makes each println reach the buffer at once; the finally block restores the real
      // stream even if main throws.
      System.setOut(new PrintStream(buf, true));
      try
      {
         OperatingSystem.main(new String[0]);
      }
      finally
      {
         System.setOut(out);
      }
      assertEquals("Operating System: " + System.getProperty("os.name"), buf.toString().trim());
   }

   @Test
   public void typeMatchesNamesIgnoringCaseAndGivesZeroForUnknown()
   {
      assertEquals(OperatingSystem.OS_UNIX, OperatingSystem.type("linux"));
      assertEquals(OperatingSystem.OS_WINDOWS, OperatingSystem.type("Windows 10"));
      assertEquals(OperatingSystem.OS_MAC, OperatingSystem.type("MAC OS X"));
      assertEquals(0, OperatingSystem.type("Plan 9"));
   }
}
