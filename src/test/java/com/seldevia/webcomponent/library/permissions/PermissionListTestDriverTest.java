package com.seldevia.webcomponent.library.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs the PermissionListTest driver that stands among the main sources. */
public class PermissionListTestDriverTest
{
   @Test
   public void driverKeepsOneReadPermitAndRoundTripsTheSet()
   {
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Autoflush puts every line in buf before it is read. The finally block restores stdout even
      // if main throws.
      System.setOut(new PrintStream(buf, true));
      try
      {
         PermissionListTest.main(new String[0]);
      }
      finally
      {
         System.setOut(out);
      }
      // \R splits on any line break, so the platform's separator does not matter.
      String[] lines = buf.toString().split("\\R");
      assertEquals(3, lines.length);
      // the duplicate is kept once and the removed WRITE permit is no longer valid
      assertEquals("READ", lines[0]);
      // {original}{new}{removed}: no originals, the READ permit new, the WRITE permit removed
      assertTrue(lines[1], lines[1].startsWith("{NONE}{[") && !lines[1].contains("NONE}{NONE"));
      // After the round trip the set prints the same as before.
      assertEquals(lines[1], lines[2]);
   }
}
