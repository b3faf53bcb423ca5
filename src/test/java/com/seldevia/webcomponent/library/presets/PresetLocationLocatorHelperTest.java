/*
 * Checks that preset location entries are written to one string and read back with the same
 * fields, and that an empty string reads as no entries.
 */
package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;

import com.seldevia.webcomponent.library.presets.PresetLocationLocatorHelper.LocationEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The location entries of a preset (other repositories' folders) as kept in the preset's string. */
public class PresetLocationLocatorHelperTest
{
   /**
    * Flattens each entry to its four fields joined by "|"; string concatenation prints a null
    * field as "null", so two lists compare by their field text.
    */
   private static List<String> fields(List<LocationEntry> entries)
   {
      List<String> out = new ArrayList<String>();
      for (LocationEntry e : entries)
         out.add(e.getId() + "|" + e.getDocbaseName() + "|" + e.getPath() + "|" + e.getName());
      return out;
   }

   @Test
   public void entriesRoundTripAndMissingTrailingFieldsReadBackEmpty()
   {
      List<LocationEntry> entries = Arrays.asList(new LocationEntry("0b0001", "Reports", "/Finance/Reports", "main"),
         new LocationEntry("0c0002", null, null, "archive"));
      String stored = PresetLocationLocatorHelper.getEntriesAsString(entries);
      // Entries are joined by "|" and their fields by ","; the second entry's two null values
      // become empty fields, hence the trailing ",,".
      assertEquals("0b0001,main,/Finance/Reports,Reports|0c0002,archive,,", stored);
      assertEquals(fields(entries), fields(PresetLocationLocatorHelper.getEntriesFromString(stored)));
      assertEquals(0, PresetLocationLocatorHelper.getEntriesFromString("").size());
   }
}
