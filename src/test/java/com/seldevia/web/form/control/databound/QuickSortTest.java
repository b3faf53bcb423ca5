/*
 * Checks that QuickSort reorders a list of String[] rows in place by one column, ascending or
 * descending. In text mode the result must match the locale's Collator, and in numeric mode it
 * must match the numbers' values. Each case builds its expected order with the JDK's own sort from
 * the same input and compares it with the column after QuickSort.sort(). The text case also
 * checks, through a saved position, that every row array stays intact.
 */
package com.seldevia.web.form.control.databound;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.common.LocaleService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * The in-memory sort of the query handlers' cached rows (String[] rows, sorted on one column).
 */
public class QuickSortTest
{
   /** rows {name, position}: unique lowercase names so the collation has no ties */
   private static List<String[]> rows(int count, long seed)
   {
      // The seed makes each run build the same rows.
      Random random = new Random(seed);
      List<String[]> rows = new ArrayList<String[]>();
      while (rows.size() < count)
      {
         // A base-36 rendering of a number below 1000000, so at most four characters of digits and
         // lowercase letters.
         String name = Integer.toString(random.nextInt(1000000), 36);
         // A name already present is skipped and drawn again, so the loop ends only once count
         // distinct names exist.
         boolean taken = false;
         for (String[] row : rows)
            taken |= row[0].equals(name);
         // Index 0 holds the row's position in the list when it was created and index 1 holds the
         // name, so a row can later be traced back to where it started.
         if (!taken)
            rows.add(new String[] {Integer.toString(rows.size()), name});
      }
      return rows;
   }

   private static List<String> column(List<String[]> rows, int column)
   {
      List<String> values = new ArrayList<String>();
      for (String[] row : rows)
         values.add(row[column]);
      return values;
   }

   @Test
   public void rowsAreOrderedByTheCollationOfTheColumnBothWays()
   {
      // 5 rows take the insertion sort, 60 rows the partitioning
      for (int count : new int[] {5, 60})
      {
         for (boolean forward : new boolean[] {true, false})
         {
            // Seeding with the count gives the same rows to both directions of one size.
            List<String[]> rows = rows(count, count);
            List<String> names = column(rows, 1);
            // A copy is sorted, because names must keep the starting order for the lookup by
            // position below.
            List<String> expected = new ArrayList<String>(names);
            Collections.sort(expected, Collator.getInstance(LocaleService.getLocale()));
            if (!forward)
               Collections.reverse(expected);

            // Column 1 is the name column.
            new QuickSort(rows, 1, forward, IDataboundParams.SORTMODE_CASEINSTEXT).sort();

            assertEquals(expected, column(rows, 1));
            // row[0] is the position the row had before sorting. The name stored at that position
            // at the start must still sit beside it, which fails if the sort moved single cells
            // instead of whole arrays.
            for (String[] row : rows)
               assertEquals("the row moves whole", row[1], names.get(Integer.parseInt(row[0])));
         }
      }
   }

   @Test
   public void numericRowsAreOrderedByValueBothWays()
   {
      // negative and positive values; 5 rows take the insertion sort, 40 rows the partitioning
      for (int count : new int[] {5, 40})
      {
         for (boolean forward : new boolean[] {true, false})
         {
            Random random = new Random(count);
            List<String[]> rows = new ArrayList<String[]>();
            List<Long> expected = new ArrayList<Long>();
            for (int i = 0; i < count; i++)
            {
               // Values run from -1000000 to 999999.
               long value = random.nextInt(2000000) - 1000000L;
               rows.add(new String[] {Long.toString(value)});
               expected.add(value);
            }
            Collections.sort(expected);
            if (!forward)
               Collections.reverse(expected);

            new QuickSort(rows, 0, forward, IDataboundParams.SORTMODE_NUMERIC).sort();

            List<Long> values = new ArrayList<Long>();
            for (String[] row : rows)
               values.add(Long.valueOf(row[0]));
            assertEquals(expected, values);
         }
      }
   }

   @Test
   public void negativeExponentValuesSortByValue()
   {
      List<String[]> rows = new ArrayList<String[]>();
      for (String value : new String[] {"2", "-1.5E3", "-2000", "1.2E2"})
         rows.add(new String[] {value});

      new QuickSort(rows, 0, true, IDataboundParams.SORTMODE_NUMERIC).sort();

      // The exponent forms are compared as numbers: -2000 < -1.5E3 (-1500) < 2 < 1.2E2 (120). Text
      // order would put 1.2E2 before 2.
      assertEquals("[-2000, -1.5E3, 2, 1.2E2]", column(rows, 0).toString());
   }
}
