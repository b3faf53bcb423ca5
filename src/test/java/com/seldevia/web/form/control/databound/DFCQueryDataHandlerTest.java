/*
 * Runs DFCQueryDataHandler, and in one test a DataProvider, against DQL queries over documents the
 * test itself creates. It checks paging through cache blocks, sorts that read every row, column
 * types and string values, row updates, refresh and data filters. createDocuments opens one
 * session for the class and fills a shared cabinet, which the tests that only read use. Tests that
 * change, add or delete objects make their own cabinet with newCabinet, so the shared rows stay as
 * built. handler() gives a paged handler, and after every navigation or sort page() binds it and
 * collects one column of the current page.
 */
package com.seldevia.web.form.control.databound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.web.form.control.databound.filter.DataFilterSpec;
import com.seldevia.web.form.control.databound.filter.UnaryValueDataColumnFilter;
import com.seldevia.web.formext.action.ActionTestSupport;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The handler of the list screens against a session of the repository stand-in: a cabinet of 25
 * documents d00..d24 whose titles t0..t24 and subjects s0..s24 are in other orders. A user is logged
 * in through an HTTP session bound to the thread, as for a request (the type and content-size
 * lookups take their session from there).
 */
public class DFCQueryDataHandlerTest
{
   /**
    * Set on d00 only. The handler returns it as this millisecond count in text, and returns an
    * empty string for d01, which has no review date.
    */
   private static final long REVIEW_DATE = 1300000000000L;
   private static IDfSession s_session;
   private static String s_cabinet;
   /**
    * Object ids of the shared documents in creation order, so s_ids.get(0) is the id of d00.
    */
   private static List<String> s_ids = new ArrayList<String>();

   @BeforeClass
   public static void createDocuments() throws Exception
   {
      // One session for the whole class; every document here is created and read through it.
      s_session = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      s_cabinet = newCabinet();
      // Twenty-five documents give two full pages of ten and a last page of five.
      for (int i = 0; i < 25; i++)
         s_ids.add(newDocument(s_cabinet, i));
   }

   private static String newCabinet() throws Exception
   {
      IDfFolder cabinet = (IDfFolder) s_session.newObject("dm_cabinet");
      // The name follows System.nanoTime, so each call gets a new cabinet, and folder('/name')
      // queries see only documents linked into it here.
      cabinet.setObjectName("t5dfc" + System.nanoTime());
      cabinet.save();
      return cabinet.getObjectName();
   }

   private static String newDocument(String cabinet, int i) throws Exception
   {
      IDfSysObject doc = (IDfSysObject) s_session.newObject("dm_document");
      doc.setObjectName(String.format("d%02d", i));
      // 7 and 25 share no factor, so i*7 mod 25 gives each of t0..t24 exactly once; for example
      // d01 gets t7, d03 gets t21 and d04 gets t3 (28 mod 25).
      doc.setTitle("t" + (i * 7) % 25);
      // Again each of s0..s24 occurs once; for example d19 gets s9, since 19*11 = 209 and 209 mod
      // 25 = 9.
      doc.setSubject("s" + (i * 11) % 25);
      // keywords is repeating; the two values per document come back joined as "k0,x0" for d00.
      doc.appendString("keywords", "k" + i);
      doc.appendString("keywords", "x" + i);
      if (i == 0)
         doc.setTime("a_last_review_date", new DfTime(REVIEW_DATE));
      // Linked before save, so the document is stored inside the cabinet the queries filter on.
      doc.link("/" + cabinet);
      doc.save();
      return doc.getObjectId().getId();
   }

   @Before
   public void login() throws Exception
   {
      // A fresh login before each test, which logout in @After ends.
      ActionTestSupport.login("dmadmin", "dmadmin");
   }

   @After
   public void logout()
   {
      ActionTestSupport.logout();
   }

   private static String query(String cabinet)
   {
      // Ordered by object_name, so unsorted pages come out d00, d01 and so on. Any column outside
      // this list has to be given to the handler as an extra column.
      return "select r_object_id, object_name, title, keywords, a_last_review_date from dm_document where folder('/"
         + cabinet + "') order by object_name";
   }

   private static DFCQueryDataHandler handler(String cabinet, String findByIdQuery)
   {
      // The null fourth argument names no extra columns, and findByIdQuery may be null. A cache
      // block and a page of ten rows each make every page one block, so with 25 rows the handler
      // only knows the rows it has read until it reaches the last block.
      DFCQueryDataHandler h = new DFCQueryDataHandler(s_session, query(cabinet), findByIdQuery, null);
      h.setCacheSize(10);
      h.setPageSize(10);
      h.setPaged(true);
      return h;
   }

   /** binds the handler and reads the column of every row of the current page */
   private static List<String> page(DataHandler h, String column) throws Exception
   {
      // initBind has to come first, after every navigation or sort. The count check guards the
      // do/while, which reads the first row before asking nextRow, so an empty result gives an
      // empty list.
      h.initBind();
      List<String> values = new ArrayList<String>();
      if (h.getResultsCount() > 0)
      {
         do
            values.add(h.getDataField(column));
         while (h.nextRow());
      }
      return values;
   }

   private static List<String> names(int from, int to)
   {
      List<String> names = new ArrayList<String>();
      for (int i = from; i < to; i++)
         names.add(String.format("d%02d", i));
      return names;
   }

   /** prefix + 0..24 in the order of a case-insensitive sort */
   private static List<String> sorted(String prefix, boolean descending)
   {
      List<String> labels = new ArrayList<String>();
      for (int i = 0; i < 25; i++)
         labels.add(prefix + i);
      // Natural String order, which for one lower-case prefix matches the case-insensitive text
      // sort: t1 < t10 < ... < t19 < t2, not numeric order.
      Collections.sort(labels);
      if (descending)
         Collections.reverse(labels);
      return labels;
   }

   @Test
   public void pagesAreReadFromTheQueryOneCacheBlockAtATime() throws Exception
   {
      DFCQueryDataHandler h = handler(s_cabinet, null);
      assertEquals(names(0, 10), page(h, "object_name"));
      // Only the first block has been read: the count is 10 and not yet known to be final, yet a
      // next page is reported.
      assertEquals(10, h.getResultsCount());
      assertFalse(h.isRecordCountKnown());
      assertTrue(h.hasNextPage());
      assertFalse(h.hasPreviousPage());

      h.nextPage();
      assertEquals(names(10, 20), page(h, "object_name"));
      assertEquals(1, h.getCurrentPage());

      // Jumping to the last page reads the rest of the rows. Pages count from zero, so the third
      // page is 2, and only now is the count of 25 known.
      h.lastPage();
      assertEquals(names(20, 25), page(h, "object_name"));
      assertEquals(2, h.getCurrentPage());
      assertEquals(25, h.getResultsCount());
      assertTrue(h.isRecordCountKnown());
      assertFalse(h.hasNextPage());

      // Going back after the end was read returns d10..d19 again.
      h.previousPage();
      assertEquals(names(10, 20), page(h, "object_name"));
   }

   @Test
   public void theListOfAnEmptyFolderHasItsColumnsAndNoRows() throws Exception
   {
      DFCQueryDataHandler h = handler(newCabinet(), null);
      assertEquals(Collections.<String>emptyList(), page(h, "object_name"));
      assertEquals(0, h.getResultsCount());
      // Column types come from the query even when there are no rows; title reports the same code
      // as in the shared cabinet.
      assertEquals(2, h.getColumnType("title"));
      assertFalse(h.hasNextPage());
   }

   @Test
   public void aSortReadsEveryRowAndStartsAgainOnTheFirstPage() throws Exception
   {
      // The same steps run twice, first without a find-by-id query and then with one whose where
      // clause is FIND_BY_ID_QUERY_TOKEN.
      for (String findById : new String[] {null,
         "select r_object_id, object_name, title, keywords, a_last_review_date from dm_document where FIND_BY_ID_QUERY_TOKEN"})
      {
         DFCQueryDataHandler h = handler(s_cabinet, findById);
         // Two pages are read first, so the sort starts from a part-filled cache with the handler
         // on page 1.
         page(h, "title");
         h.nextPage();
         page(h, "title");

         h.sort("title", IDataboundParams.SORTDIR_REVERSE, IDataboundParams.SORTMODE_CASEINSTEXT);
         List<String> titles = page(h, "title");
         // The sort reads every row: the count is 25 at once, and the view is back on page 0.
         assertEquals(0, h.getCurrentPage());
         assertEquals(25, h.getResultsCount());
         h.nextPage();
         titles.addAll(page(h, "title"));
         h.nextPage();
         titles.addAll(page(h, "title"));
         // Reverse text order starts t9, t8, ..., t3, t24, t23, t22 on the first page and ends
         // t10, t1, t0. It matches sorted() because each title occurs once.
         assertEquals(sorted("t", true), titles);

         // going back reloads the earlier page (by id when a find-by-id query is given)
         h.previousPage();
         assertEquals(sorted("t", true).subList(10, 20), page(h, "title"));

         // A forward sort also returns to page 0 from page 1.
         h.sort("title", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_CASEINSTEXT);
         assertEquals(sorted("t", false).subList(0, 10), page(h, "title"));
      }
   }

   @Test
   public void aColumnTheQueryDoesNotSelectIsSortedThroughItsObjects() throws Exception
   {
      String select = "select r_object_id, object_name, r_object_type from dm_document where ";
      DFCQueryDataHandler h = new DFCQueryDataHandler(s_session, select + "folder('/" + s_cabinet + "')",
         select + "FIND_BY_ID_QUERY_TOKEN", new String[] {"subject"});
      h.setCacheSize(10);
      h.setPageSize(10);
      h.setPaged(true);
      // Sorted before the first initBind, so the first page read is already in subject order.
      h.sort("subject", IDataboundParams.SORTDIR_REVERSE, IDataboundParams.SORTMODE_CASEINSTEXT);
      List<String> names = page(h, "object_name");
      h.nextPage();
      names.addAll(page(h, "object_name"));
      h.nextPage();
      names.addAll(page(h, "object_name"));

      List<String> expected = new ArrayList<String>();
      // Reverse text order of subjects starts s9, s8, ..., s3, s24. s9 maps to 9*16 = 144, which
      // is 19 mod 25, so d19 comes first.
      for (String subject : sorted("s", true))
      {
         int n = Integer.parseInt(subject.substring(1));
         expected.add(String.format("d%02d", n * 16 % 25)); // 11 * 16 = 1 (mod 25)
      }
      assertEquals(expected, names);
   }

   @Test
   public void aContentSizeBeyondTheIntRangeIsTakenFromTheFullSize() throws Exception
   {
      String cabinet = newCabinet();
      String big = newDocument(cabinet, 0);
      String small = newDocument(cabinet, 1);
      IDfSysObject doc = (IDfSysObject) s_session.getObject(new DfId(big));
      // The cast wraps 3000000000 to -1294967296, so r_content_size alone does not hold this size,
      // and the test expects the value of r_full_content_size instead.
      doc.setInt("r_content_size", (int) 3000000000L);
      doc.setDouble("r_full_content_size", 3000000000.0);
      doc.save();
      doc = (IDfSysObject) s_session.getObject(new DfId(small));
      doc.setInt("r_content_size", 1234);
      doc.save();

      // Two-argument constructor: no find-by-id query, no extra columns, and no paging set.
      DFCQueryDataHandler h = new DFCQueryDataHandler(s_session,
         "select r_object_id, object_name, r_content_size from dm_document where folder('/" + cabinet + "') order by object_name");
      h.initBind();
      assertEquals(5, h.getColumnType("r_content_size"));
      // Parsed and compared as a number, so the exact text form of the double does not matter.
      assertEquals(3.0E9, Double.parseDouble(h.getDataField("r_content_size")), 0);
      h.nextRow();
      // d01's int size is in range and it has no full size set, so its own value "1234" is
      // returned.
      assertEquals("1234", h.getDataField("r_content_size"));
   }

   @Test
   public void eachColumnKeepsItsTypeAndValuesAreStrings() throws Exception
   {
      DFCQueryDataHandler h = handler(s_cabinet, null);
      h.initBind();
      // Columns are numbered from 1 in select order: 1 is r_object_id and 2 is object_name, as
      // getDataField(2) returning d00 confirms.
      assertEquals(Arrays.asList(3, 2, 2, 2, 4), Arrays.asList(h.getColumnType(1), h.getColumnType(2),
         h.getColumnType("title"), h.getColumnType("keywords"), h.getColumnType("a_last_review_date")));
      assertEquals(s_ids.get(0), h.getDataField("r_object_id"));
      assertEquals("d00", h.getDataField(2));
      assertEquals("k0,x0", h.getDataField("keywords"));
      assertEquals(Long.toString(REVIEW_DATE), h.getDataField("a_last_review_date"));
      h.nextRow();
      // d01 has no review date, which reads as an empty string rather than null.
      assertEquals("", h.getDataField("a_last_review_date"));
      try
      {
         // A column that is neither selected nor given as an extra column throws
         // DataBoundException.
         h.getDataField("subject");
         fail("a column the query does not select");
      }
      catch (DataBoundException e)
      {
      }
   }

   @Test
   public void changedAndDeletedObjectsAreUpdatedInTheCachedRows() throws Exception
   {
      String cabinet = newCabinet();
      List<String> ids = new ArrayList<String>();
      for (int i = 0; i < 5; i++)
         ids.add(newDocument(cabinet, i));
      DFCQueryDataHandler h = handler(cabinet, null);
      // Five documents d00..d04 fit on one page, with titles t0, t7, t14, t21 and t3.
      assertEquals(names(0, 5), page(h, "object_name"));

      IDfSysObject changed = (IDfSysObject) s_session.getObject(new DfId(ids.get(3)));
      changed.setTitle("renamed");
      changed.save();
      s_session.getObject(new DfId(ids.get(1))).destroy();
      newDocument(cabinet, 7); // not read again: only the listed rows are updated
      // Only the two listed ids are looked up. d03 is read again with its new title, and d01,
      // which no longer exists, leaves the cached rows, so the count drops from 5 to 4.
      h.updateObjectRows(new ArrayList<String>(Arrays.asList(ids.get(3), ids.get(1))));

      assertEquals(Arrays.asList("d00", "d02", "d03", "d04"), page(h, "object_name"));
      assertEquals(Arrays.asList("t0", "t14", "renamed", "t3"), page(h, "title"));
      assertEquals(4, h.getResultsCount());
   }

   @Test
   public void aRefreshRunsTheQueryAgainOnTheSamePageAndSort() throws Exception
   {
      String cabinet = newCabinet();
      for (int i = 0; i < 15; i++)
         newDocument(cabinet, i);
      DFCQueryDataHandler h = handler(cabinet, null);
      // Reverse order puts d14 first, so page 1 holds d04..d00.
      h.sort("object_name", IDataboundParams.SORTDIR_REVERSE, IDataboundParams.SORTMODE_CASEINSTEXT);
      page(h, "object_name");
      h.nextPage();
      assertEquals(Arrays.asList("d04", "d03", "d02", "d01", "d00"), page(h, "object_name"));

      // The new document is named d24 and sorts first in reverse, moving every row down one place:
      // page 1 gains d05, and the count becomes 16.
      newDocument(cabinet, 24);
      h.refresh();
      assertEquals(Arrays.asList("d05", "d04", "d03", "d02", "d01", "d00"), page(h, "object_name"));
      assertEquals(1, h.getCurrentPage());
      assertEquals(16, h.getResultsCount());
   }

   @Test
   public void aDataFilterNarrowsTheQueryAndANewFilterReplacesTheOld() throws Exception
   {
      // This DataProvider, taken from a Datagrid, runs the query itself. Filters added to its
      // DataFilterSpec take effect on the next initBind.
      DataProvider provider = new Datagrid().getDataProvider();
      provider.setDfSession(s_session);
      provider.setQuery(query(s_cabinet));
      provider.setPaged(true);
      provider.setPageSize(10);
      DataFilterSpec spec = provider.getDataFilterSpec();
      // "D1" still matches d10..d19, so the begins-with match ignores case.
      UnaryValueDataColumnFilter d1 = DataFilterSpec.createBeginsWithFilter("object_name", "D1", "name");
      spec.addDataFilterItem(d1);
      assertEquals(names(10, 20), page(provider, "object_name"));

      // Changing the value of the same filter item replaces its condition, so only d20..d24 match.
      d1.setValue("d2");
      assertEquals(names(20, 25), page(provider, "object_name"));

      d1.setEnabled(false);
      // Once disabled, the filter no longer narrows the query, and all 25 rows are counted.
      provider.initBind();
      assertEquals(25, provider.getResultsCount());
   }

   /**
    * Unlike the handler version, this one has no empty check, because the do/while reads a row
    * before calling nextRow. It is only used where rows exist.
    */
   private static List<String> page(DataProvider provider, String column)
   {
      provider.initBind();
      List<String> values = new ArrayList<String>();
      do
         values.add(provider.getDataField(column));
      while (provider.nextRow());
      return values;
   }
}
