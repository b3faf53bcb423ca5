/*
 * Checks how DqlDataFilterHandler rewrites a DQL query for a DataFilterSpec. Each enabled filter
 * becomes a LIKE condition with an escape clause. The condition is joined to the existing where
 * clause or to a new WHERE, placed before any order by, and repeated in each select of a union.
 * setDataFilterSpec answers the items it could not apply, or null when it applied all of them, and
 * getQuery then gives the rewritten text. A handler is told which attributes are single-valued and
 * which are repeating, and a condition on a repeating one is wrapped in any(...).
 */
package com.seldevia.web.form.control.databound.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DqlDataFilterHandlerTest
{
   /**
    * The escape clause appended after every LIKE, naming backslash as the escape character for %
    * and _ in values.
    */
   private static final String ESC = " ESCAPE '\\' ";

   /** a handler on dql whose columns are known as single-valued, except the repeating ones given */
   private static DqlDataFilterHandler handler(String dql, String... repeating)
   {
      DqlDataFilterHandler h = new DqlDataFilterHandler();
      h.setQuery(dql);
      // Every test handler treats object_name, owner_name and title as single-valued.
      h.setNonRepeatingAttributes(new HashSet<String>(Arrays.asList("object_name", "owner_name", "title")));
      h.setRepeatingAttributes(new HashSet<String>(Arrays.asList(repeating)));
      return h;
   }

   private static DataFilterSpec spec(IDataFilterItem... items)
   {
      DataFilterSpec filterSpec = new DataFilterSpec();
      for (IDataFilterItem item : items)
         filterSpec.addDataFilterItem(item);
      return filterSpec;
   }

   private static UnaryValueDataColumnFilter begins(String column, String value)
   {
      // The column name also serves as the filter's id, which is what an unhandled spec reports.
      return DataFilterSpec.createBeginsWithFilter(column, value, column);
   }

   @Test
   public void mainQuitsWithoutFullCredentials()
   {
      // System.out is swapped for a buffer so the test can read what main prints. It is restored
      // in finally, so later tests print normally even when main throws.
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try
      {
         // -password is the last argument and has no value, so the credentials are incomplete.
         DqlDataFilterHandler.main(new String[] {"-username", "tuser1", "-docbase", "main", "-password"});
      }
      finally
      {
         System.setOut(out);
      }
      assertEquals("not enough authentication info, quit", buf.toString().trim());
   }

   @Test
   public void filtersJoinTheWhereClauseBeforeOrderByWithEscapedValues()
   {
      DqlDataFilterHandler h = handler("select object_name, owner_name from dm_document where a=1 or b=2 order by object_name");
      assertNull(h.setDataFilterSpec(spec(begins("object_name", "ab"),
         DataFilterSpec.createContainsFilter("owner_name", "5%_a'b\\", "1")), null));
      // The old condition is bracketed so its OR does not absorb the new ANDs. The value 5%_a'b\
      // becomes 5\%\_a''b\\ inside the contains pattern %...%: the wildcards and the backslash are
      // escaped and the quote is doubled.
      assertEquals("select object_name, owner_name from dm_document where ( a=1 or b=2) and "
         + " lower(object_name) like lower('ab%')" + ESC + " and lower(owner_name) like lower('%5\\%\\_a''b\\\\%')" + ESC
         + " order by object_name", h.getQuery());
   }

   @Test
   public void aCaseSensitiveFilterComparesTheValueAsItIs()
   {
      DqlDataFilterHandler h = handler("select object_name from dm_document");
      UnaryValueDataColumnFilter filter = begins("object_name", "Ab");
      filter.setCaseSensitive(true);
      assertNull(h.setDataFilterSpec(spec(filter), null));
      // A case-sensitive filter drops the lower() on both sides, and a query without a where
      // clause gets one.
      assertEquals("select object_name from dm_document WHERE  object_name like 'Ab%'" + ESC, h.getQuery());
   }

   @Test
   public void aFilterGoesIntoEverySelectOfAUnionOrIntoNone()
   {
      DqlDataFilterHandler h = handler("select object_name from dm_document union select object_name from dm_folder");
      assertNull(h.setDataFilterSpec(spec(begins("object_name", "ab")), null));
      assertEquals("select object_name from dm_document WHERE  lower(object_name) like lower('ab%')" + ESC
         + " union select object_name from dm_folder WHERE  lower(object_name) like lower('ab%')" + ESC, h.getQuery());

      String dql = "select object_name from dm_document union select title from dm_folder";
      h = handler(dql);
      // The second select names title, not object_name, so the filter fits only one branch. It is
      // applied to neither and returned as the one unhandled item, and the query stays unchanged.
      assertEquals(1, h.setDataFilterSpec(spec(begins("object_name", "ab")), null).getDataFilterItemCount());
      assertEquals(dql, h.getQuery());
   }

   @Test
   public void onlyPlainColumnsAreFilteredUsingASelectedUpperAndAnyForRepeating()
   {
      DqlDataFilterHandler h = handler("select upper(title) as t, object_name, upper(object_name), keywords from dm_document", "keywords");
      // t is the alias of an expression, not a plain column, so its filter cannot be placed.
      DataFilterSpec unhandled = h.setDataFilterSpec(spec(begins("t", "x"), begins("object_name", "ab"), begins("keywords", "k")), null);
      assertEquals(1, unhandled.getDataFilterItemCount());
      assertEquals("t", unhandled.getDataFilterItem(0).getId());
      // Because object_name is also selected through upper(), the comparison uses upper() instead
      // of lower().
      assertEquals("select upper(title) as t, object_name, upper(object_name), keywords from dm_document WHERE "
         + " upper(object_name) like upper('ab%')" + ESC + " and any (lower(keywords) like lower('k%')" + ESC + ") ", h.getQuery());
   }

   @Test
   public void aNewSpecReplacesTheOldDisabledItemsAreIgnoredAndAnUnparsableQueryKeepsTheSpec()
   {
      DqlDataFilterHandler h = handler("select object_name from dm_document");
      h.setDataFilterSpec(spec(begins("object_name", "ab")), null);
      UnaryValueDataColumnFilter off = begins("owner_name", "z");
      off.setEnabled(false);
      // The second spec replaces the first rather than adding to it, and the disabled item is
      // neither applied nor returned.
      assertNull(h.setDataFilterSpec(spec(begins("object_name", "cd"), off), null));
      assertEquals("select object_name from dm_document WHERE  lower(object_name) like lower('cd%')" + ESC, h.getQuery());

      DataFilterSpec filterSpec = spec(begins("object_name", "ab"));
      // The query has no from keyword, so it cannot be parsed.
      h = handler("select object_name dm_document");
      // The very spec passed in comes back as unhandled, and the query stays as given.
      assertSame(filterSpec, h.setDataFilterSpec(filterSpec, null));
      assertEquals("select object_name dm_document", h.getQuery());
   }

   @Test
   public void aSelectAllFilterOnARepeatingColumnIsWrappedInAny()
   {
      DqlDataFilterHandler h = handler("select * from dm_document", "keywords");
      assertNull(h.setDataFilterSpec(spec(begins("keywords", "k")), null));
      // With select * the column is not listed in the query, yet the handler's repeating set still
      // makes it an any(...) condition.
      assertEquals("select * from dm_document WHERE  any (lower(keywords) like lower('k%')" + ESC + ") ", h.getQuery());
   }
}
