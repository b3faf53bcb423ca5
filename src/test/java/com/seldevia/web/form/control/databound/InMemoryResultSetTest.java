/*
 * Exercises DataProvider over in-memory ScrollableResultSets: a TableResultSet whose rows are
 * arrays or Lists, an ArrayResultSet over a plain array, and a table passed through setResultSet.
 * Each test builds a provider, sets paging, then pages, sorts or filters, and reads one column of
 * the current page with page(), which calls initBind first. Pages count from zero, and a page past
 * the end falls back to the last one. The last test sorts through DataSortLink clicks on a
 * Datagrid to show how the direction turns.
 */
package com.seldevia.web.form.control.databound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.filter.DataFilterSpec;
import com.seldevia.web.form.control.databound.filter.UnaryValueDataColumnFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Lists built in memory (TableResultSet, ArrayResultSet, a JDBC result set) as a data provider pages,
 * sorts and filters them.
 */
public class InMemoryResultSetTest
{
   /** rows {"n0", 0}, {"N1", 7}, {"n2", 14} ...: every other row a List, the others arrays */
   private static TableResultSet table(int count)
   {
      List<Object> rows = new ArrayList<Object>();
      for (int i = 0; i < count; i++)
      {
         // For 25 rows, num is a permutation of 0..24 because 7 and 25 share no factor; for
         // example row 3 is {"N3", 21}.
         Object[] row = {(i % 2 == 0 ? "n" : "N") + i, Integer.valueOf((i * 7) % count)};
         rows.add(i % 2 == 0 ? (Object) row : Arrays.asList(row));
      }
      return new TableResultSet(rows, new String[] {"name", "num"});
   }

   private static DataProvider provider(ScrollableResultSet rs, int pageSize)
   {
      DataProvider provider = new Datagrid().getDataProvider();
      provider.setScrollableResultSet(rs);
      provider.setPaged(true);
      provider.setPageSize(pageSize);
      return provider;
   }

   private static List<String> page(DataProvider provider, String column)
   {
      provider.initBind();
      List<String> values = new ArrayList<String>();
      // Guards the do/while, which reads a row before calling nextRow, so an empty result gives an
      // empty list.
      if (provider.getResultsCount() > 0)
      {
         do
            values.add(provider.getDataField(column));
         while (provider.nextRow());
      }
      return values;
   }

   @Test
   public void pagesOfATableResultSet()
   {
      DataProvider provider = provider(table(25), 10);
      assertEquals(Arrays.asList("n0", "N1", "n2", "N3", "n4", "N5", "n6", "N7", "n8", "N9"), page(provider, "name"));
      // 25 rows in pages of 10 give 3 pages, holding 10, 10 and 5 rows.
      assertEquals(3, provider.getPageCount());
      assertTrue(provider.hasNextPage());
      assertFalse(provider.hasPreviousPage());

      provider.setCurrentPage(7); // past the end: the last page
      assertEquals(Arrays.asList("n20", "N21", "n22", "N23", "n24"), page(provider, "name"));
      // Clamped to index 2, the last page.
      assertEquals(2, provider.getCurrentPage());
      assertFalse(provider.hasNextPage());
      assertTrue(provider.hasPreviousPage());

      provider.previousPage();
      assertEquals("n10", page(provider, "name").get(0));

      // Changing the page size goes back to the first page and recounts: 25 / 5 = 5 pages.
      provider.setPageSize(5);
      assertEquals(Arrays.asList("n0", "N1", "n2", "N3", "n4"), page(provider, "name"));
      assertEquals(5, provider.getPageCount());
   }

   @Test
   public void aTableResultSetSortsByTheColumnInTheDirectionAndMode()
   {
      DataProvider provider = provider(table(25), 5);
      provider.sort("num", IDataboundParams.SORTDIR_REVERSE, IDataboundParams.SORTMODE_NUMERIC);
      assertEquals(Arrays.asList("24", "23", "22", "21", "20"), page(provider, "num"));
      // Since 7*18 = 126, which is 1 mod 25, the row with num v is row 18v mod 25. For example 24
      // gives 432 mod 25 = 7, which is N7, and 23 gives 14, which is n14.
      assertEquals(Arrays.asList("N7", "n14", "N21", "N3", "n10"), page(provider, "name"));

      provider.sort("name", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_CASEINSTEXT);
      // Case-insensitive text order puts N1 between n0 and n10, and n10 before n2.
      assertEquals(Arrays.asList("n0", "N1", "n10", "N11", "n12"), page(provider, "name"));

      // text mode also orders by case; case-insensitive text keeps the earlier order of "b" and "B"
      TableResultSet letters = new TableResultSet(new Object[] {new Object[] {"B", 1}, new Object[] {"a", 2},
         new Object[] {"b", 3}, new Object[] {"A", 4}}, new String[] {"name", "num"});
      provider = provider(letters, 5);
      provider.sort("name", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_TEXT);
      assertEquals(Arrays.asList("a", "A", "b", "B"), page(provider, "name"));
      provider.sort("name", IDataboundParams.SORTDIR_REVERSE, IDataboundParams.SORTMODE_CASEINSTEXT);
      // The input was B, a, b, A. The reverse sort leaves b before B, as the text sort left them;
      // turning the whole list round would give B, b, A, a.
      assertEquals(Arrays.asList("b", "B", "a", "A"), page(provider, "name"));
   }

   @Test
   public void anArrayResultSetSortsByDirectionAndMode()
   {
      Integer[] numbers = {Integer.valueOf(10), Integer.valueOf(9), Integer.valueOf(100), Integer.valueOf(2)};
      DataProvider provider = provider(new ArrayResultSet(numbers, "value"), 10);
      provider.sort("value", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_NUMERIC);
      // Numeric mode compares values; text order would give 10, 100, 2, 9.
      assertEquals(Arrays.asList("2", "9", "10", "100"), page(provider, "value"));
      // The caller's array keeps its order.
      assertEquals(Integer.valueOf(10), numbers[0]);

      provider = provider(new ArrayResultSet(new String[] {"b", "C", "a"}, "value"), 10);
      provider.sort("value", IDataboundParams.SORTDIR_REVERSE, IDataboundParams.SORTMODE_CASEINSTEXT);
      // Ignoring case, C is last in forward order and so comes first in reverse. A case-sensitive
      // reverse would put C last, after b and a.
      assertEquals(Arrays.asList("C", "b", "a"), page(provider, "value"));
   }

   @Test
   public void aFilterTheSourceCannotTakeKeepsTheMatchingRowsInMemory()
   {
      DataProvider provider = provider(table(25), 10);
      page(provider, "name");
      // Starts from page 1 to show that adding a filter returns the view to page 0.
      provider.nextPage();
      // "n1" also matches N1, N11 and the other upper-case names, so the match ignores case: N1
      // plus n10..N19 make 11 rows.
      UnaryValueDataColumnFilter filter = DataFilterSpec.createBeginsWithFilter("name", "n1", "name");
      provider.getDataFilterSpec().addDataFilterItem(filter);

      assertEquals(Arrays.asList("N1", "n10", "N11", "n12", "N13", "n14", "N15", "n16", "N17", "n18"), page(provider, "name"));
      assertEquals(0, provider.getCurrentPage());
      assertEquals(11, provider.getResultsCount());
      provider.nextPage();
      assertEquals(Arrays.asList("N19"), page(provider, "name"));

      // Disabling the filter brings back all 25 rows, paged at 10.
      filter.setEnabled(false);
      assertEquals(10, page(provider, "name").size());
      assertEquals(25, provider.getResultsCount());
   }

   @Test
   public void aFilterWithAnotherOperationReplacesTheOldOne()
   {
      TableResultSet words = new TableResultSet(new Object[] {new Object[] {"ab"}, new Object[] {"ba"},
         new Object[] {"bb"}, new Object[] {"ca"}}, new String[] {"name"});
      DataProvider provider = provider(words, 10);
      DataFilterSpec spec = provider.getDataFilterSpec();
      spec.addDataFilterItem(DataFilterSpec.createBeginsWithFilter("name", "a", "name"));
      assertEquals(Arrays.asList("ab"), page(provider, "name"));

      // Clearing removes the begins-with item, so only the contains condition applies: "a"
      // anywhere matches ab, ba and ca, but not bb.
      spec.clearDataFilterItems();
      spec.addDataFilterItem(DataFilterSpec.createContainsFilter("name", "a", "name"));
      assertEquals(Arrays.asList("ab", "ba", "ca"), page(provider, "name"));
   }

   @Test
   public void aJdbcResultSetIsCachedAsStrings()
   {
      Date date = new Date(1300000000000L);
      List<Object> rows = new ArrayList<Object>();
      for (int i = 0; i < 12; i++)
         rows.add(new Object[] {"r" + i, i == 0 ? date : null});
      DataProvider provider = new Datagrid().getDataProvider();
      // The table is passed through setResultSet with null as the second argument, and its values
      // are read back as strings.
      provider.setResultSet(new TableResultSet(rows, new String[] {"name", "when"}), null);
      provider.setPaged(true);
      provider.setPageSize(5);

      provider.initBind();
      // A Date comes back as its millisecond count in text.
      assertEquals("1300000000000", provider.getDataField("when"));
      provider.nextRow();
      // Column 2 (when) of r1 is null and reads as an empty string; columns are numbered from 1.
      assertEquals("", provider.getDataField(2));

      // 12 rows at 5 per page give pages of 5, 5 and 2, so the last page is index 2.
      provider.lastPage();
      assertEquals(Arrays.asList("r10", "r11"), page(provider, "name"));
      assertEquals(2, provider.getCurrentPage());
      assertEquals(3, provider.getPageCount());
      assertFalse(provider.hasNextPage());
   }

   @Test
   public void clickingTheSortedColumnAgainTurnsTheDirection()
   {
      Datagrid grid = new Datagrid();
      DataProvider provider = grid.getDataProvider();
      // table(5) gives num values 0, 2, 4, 1, 3.
      provider.setScrollableResultSet(table(5));
      DataSortLink name = sortLink(grid, "name", DataSortControl.MODE_CASEINSTEXT, false);
      // The name link starts forward, while the num link is set to start in reverse.
      DataSortLink num = sortLink(grid, "num", DataSortControl.MODE_NUMERIC, true);

      name.onClick(name, new ArgumentList());
      assertEquals(Arrays.asList("name", IDataboundParams.SORTDIR_FORWARD), sort(provider));
      name.onClick(name, new ArgumentList());
      assertEquals(Arrays.asList("name", IDataboundParams.SORTDIR_REVERSE), sort(provider));
      name.onClick(name, new ArgumentList());
      assertEquals(Arrays.asList("name", IDataboundParams.SORTDIR_FORWARD), sort(provider));

      num.onClick(num, new ArgumentList()); // another column starts in its own direction
      assertEquals(Arrays.asList("num", IDataboundParams.SORTDIR_REVERSE), sort(provider));
      assertEquals(Arrays.asList("4", "3", "2", "1", "0"), page(provider, "num"));
   }

   private static DataSortLink sortLink(final Datagrid grid, String column, String mode, boolean reverse)
   {
      DataSortLink link = new DataSortLink()
      {
         {
            // The instance initializer of the anonymous subclass sets the grid as the container
            // when the link is built, before the column, direction and mode are set.
            setContainer(grid);
         }
      };
      link.setColumn(column);
      link.setReverseSort(reverse);
      link.setSortMode(mode);
      return link;
   }

   private static List<Object> sort(DataProvider provider)
   {
      // Binds first, so the column and direction read are those the last click set.
      provider.initBind();
      return Arrays.<Object>asList(provider.getSortColumnName(), provider.getSortDirection());
   }
}
