/*
 * Runs CookieJarTest.main with System.out redirected into a buffer and requires that nothing at
 * all was printed.
 */
package com.seldevia.web.form.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs the CookieJarTest driver that stands among the main sources. */
public class CookieJarTestDriverTest
{
   @Test
   public void driverRunsWithoutOutput()
   {
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try
      {
         CookieJarTest.main(new String[0]);
      }
      finally
      {
         // Restoring in finally keeps later tests printing normally even if main throws.
         System.setOut(out);
      }
      assertEquals("", buf.toString());
   }
}
