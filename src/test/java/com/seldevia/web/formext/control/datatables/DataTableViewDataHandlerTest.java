/*
 * Builds one data table once per class with four columns and 25 rows through a session for
 * dmadmin, then reads it through DataTableViewDataHandler with cache and page size 10. The tests
 * check that sorted pages continue across cache blocks in both directions, that dates come back as
 * milliseconds and a missing date as blank, and that yes/no cells keep their stored number, which
 * YesNoValueFormatter turns into display text. Every test reads the shared table and never changes
 * it.
 */
package com.seldevia.web.formext.control.datatables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableManager;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.web.form.control.databound.IDataboundParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list of a data table's rows: 25 rows named n00..n24 (created in another order), a number,
 * a date and a yes/no column.
 */
public class DataTableViewDataHandlerTest
{
   /**
    * The handler's column names in the order the schema adds them: name, count, date, yes/no.
    */
   private static final String[] COLUMNS = {"col_1", "col_2", "col_3", "col_4"};
   /**
    * The only date stored, on row n00; the test expects this number back as the cell's text.
    */
   private static final long DUE = 1300000000000L;
   /**
    * Set once in createTable and only read by the tests.
    */
   private static IDataTable s_table;

   @BeforeClass
   public static void createTable() throws Exception
   {
      IDfSessionManager manager = DfClient.getLocalClientEx().newSessionManager();
      manager.setIdentity("main", new DfLoginInfo("dmadmin", "dmadmin"));
      IDfSession session = manager.getSession("main");
      IDfFolder cabinet = (IDfFolder) session.newObject("dm_cabinet");
      // The nanoTime suffix gives each run a cabinet name not used by earlier runs.
      cabinet.setObjectName("t5table" + System.nanoTime());
      cabinet.save();

      IDataTableManager tables = (IDataTableManager) DfClient.getLocalClientEx().newModule("main",
         IDataTableManager.class.getName(), manager);
      IDataTableSchema schema = tables.newSchema();
      schema.addColumn("Name", 0);  // col_1
      schema.addColumn("Count", 3); // col_2
      schema.addColumn("Due", 2);   // col_3
      schema.addColumn("Done", 5);  // col_4, yes/no
      IDfId tableId = tables.createDatatable("table", cabinet.getObjectId().getId(), schema, null);

      for (int i = 0; i < 25; i++)
      {
         // 7 and 25 share no factor, so i = 0..24 yields every n from 0 to 24 exactly once, in the
         // order 0, 7, 14, 21, 3, 10 and so on, which differs from name order.
         int n = (i * 7) % 25;
         IDfSysObject row = (IDfSysObject) session.newObject(schema.getRowTypeName());
         row.setString("col_1", String.format("n%02d", n));
         row.setDouble("col_2", n);
         // Only n00 gets a date; all other rows leave col_3 empty.
         if (n == 0)
            row.setTime("col_3", new DfTime(DUE));
         // Rows n00, n01 and n02 store 0, 1 and 2, which the yes/no test reads back.
         row.setInt("col_4", n % 3); // stored numbers: 0 none, 1 yes, 2 no
         row.link(tableId.getId());
         row.save();
      }
      s_table = (IDataTable) session.getObject(tableId);
   }

   private static DataTableViewDataHandler handler()
   {
      DataTableViewDataHandler h = new DataTableViewDataHandler(COLUMNS, s_table);
      // With a cache as large as one page, each page after the first needs another block read.
      h.setCacheSize(10);
      h.setPageSize(10);
      h.setPaged(true);
      return h;
   }

   private static List<String> page(DataTableViewDataHandler h, String column)
   {
      // Reads the current row before calling nextRow, so it assumes the page has at least one row.
      h.initBind();
      List<String> values = new ArrayList<String>();
      do
         values.add(h.getDataField(column));
      while (h.nextRow());
      return values;
   }

   private static List<String> names(int from, int to)
   {
      List<String> names = new ArrayList<String>();
      for (int i = from; i < to; i++)
         names.add(String.format("n%02d", i));
      return names;
   }

   @Test
   public void pagesFollowTheOrderOfTheSortColumnAcrossCacheBlocks()
   {
      // the later blocks are read by running the query again in the direction of the sort
      for (int direction : new int[] {IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTDIR_REVERSE})
      {
         List<String> expected = names(0, 25);
         if (direction == IDataboundParams.SORTDIR_REVERSE)
            Collections.reverse(expected);
         DataTableViewDataHandler h = handler();
         h.sort("col_1", direction, IDataboundParams.SORTMODE_CASEINSTEXT);
         assertEquals(expected.subList(0, 10), page(h, "col_1"));
         // After the first block of 10, the handler cannot yet tell how many rows follow.
         assertFalse(h.isRecordCountKnown());
         h.nextPage();
         assertEquals(expected.subList(10, 20), page(h, "col_1"));
         h.nextPage();
         // The third page holds the remaining five names, for example n20 to n24 going forward.
         assertEquals(expected.subList(20, 25), page(h, "col_1"));
         // The last block is short, so the handler now knows the total of 25 and reports no
         // further page.
         assertTrue(h.isRecordCountKnown());
         assertEquals(25, h.getResultsCount());
         assertFalse(h.hasNextPage());
      }
   }

   @Test
   public void datesAreKeptAsMillisecondsAndAMissingDateAsBlank()
   {
      DataTableViewDataHandler h = handler();
      h.sort("col_1", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_CASEINSTEXT);
      h.initBind();
      assertEquals("n00", h.getDataField("col_1"));
      assertEquals(Long.toString(DUE), h.getDataField("col_3"));
      h.nextRow();
      // The second row, n01, has no date and yields an empty string rather than a number.
      assertEquals("", h.getDataField("col_3"));
   }

   @Test
   public void yesNoCellsKeepTheStoredNumberThatTheFormatterShows()
   {
      DataTableViewDataHandler h = handler();
      h.sort("col_1", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_CASEINSTEXT);
      List<String> cells = page(h, "col_4").subList(0, 3);
      assertEquals(Arrays.asList("0", "1", "2"), cells);
      YesNoValueFormatter formatter = new YesNoValueFormatter();
      // A stored 0 is shown as a non-breaking space, 1 as Yes and 2 as No.
      assertEquals(Arrays.asList("&nbsp;", "Yes", "No"),
         Arrays.asList(formatter.format(cells.get(0)), formatter.format(cells.get(1)), formatter.format(cells.get(2))));
   }
}
