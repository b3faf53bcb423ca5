/*
 * Checks the text the size and duration formatters produce for a value given as a string of bytes
 * or of seconds, and what they answer for text that is not a number.
 */
package com.seldevia.web.formext.control.docbase.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Rules of the list formatters: content sizes in KB / MB, workflow durations in seconds.
 */
public class FormatterRulesTest
{
   @Test
   public void aSizeShowsWholeKilobytesRoundedUpAndFromAboutOneMegabyteTwoDecimalMegabytes()
   {
      DocsizeValueFormatter formatter = new DocsizeValueFormatter();
      // 3000 / 1024 is about 2.93, shown as 3.
      assertEquals("3 KB", formatter.format("3000"));       // 2.93 KB
      assertEquals("1022 KB", formatter.format("1046000")); // 1021.48 KB
      // Exactly 2 × 1048576 bytes, shown with one decimal.
      assertEquals("2.0 MB", formatter.format("2097152"));
      // 3500000 / 1048576 is about 3.338; the third decimal is dropped, not rounded.
      assertEquals("3.33 MB", formatter.format("3500000")); // 3.338 MB, cut to two decimals
      assertEquals("unknown", formatter.format("unknown"));
   }

   @Test
   public void aDurationShowsItsLargestUnitAndThoseBelow()
   {
      WorkflowDurationFormatter formatter = new WorkflowDurationFormatter();
      // 93784 s = 86400 + 7200 + 180 + 4, which is 1 d, 2 h, 3 min and 4 s.
      assertEquals("1 d 2 h 3 min 4 s", formatter.format("93784"));
      // A zero unit between a larger and a smaller one is still shown.
      assertEquals("2 h 0 min 5 s", formatter.format("7205"));
      // The fraction of a second is dropped.
      assertEquals("1 min 30 s", formatter.format("90.9"));
      assertEquals("59 s", formatter.format("59"));
      assertEquals("", formatter.format(null));

      // From here the formatter shows days and hours only, except below an hour.
      formatter.setFormat(WorkflowDurationFormatter.HOUR_DAY_FORMAT);
      assertEquals("1 d 2 h", formatter.format("93784"));
      // Below a day the day count shows as 0 d.
      assertEquals("0 d 2 h", formatter.format("7205"));
      // Under an hour the value falls back to minutes and seconds.
      assertEquals("1 min 30 s", formatter.format("90"));
   }

   @Test
   public void aDurationThatIsNoNumberShowsNothing()
   {
      WorkflowDurationFormatter formatter = new WorkflowDurationFormatter();
      assertEquals("", formatter.format(""));
   }
}
