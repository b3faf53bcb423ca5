package com.seldevia.web.formext.control.datatables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.web.form.control.databound.IDataboundParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list of a data table's rows: 25 rows named n00..n24 (created in another order), a number
 * and a date column.
 */
public class DataTableViewDataHandlerTest
{
   private static final String[] COLUMNS = {"col_1", "col_2", "col_3"};
   private static final long DUE = 1300000000000L;
   private static IDataTable s_table;

   @BeforeClass
   public static void createTable() throws Exception
   {
      IDfSession session = DfClient.getLocalClientEx().newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      IDfFolder cabinet = (IDfFolder) session.newObject("dm_cabinet");
      cabinet.setObjectName("t5table" + System.nanoTime());
      cabinet.save();

      // The table is written as the collaboration stand-in keeps it: its manager's
      // "create type ... publish" is refused by the repository stand-in.
      String rowType = "t5row" + System.nanoTime();
      IDfQuery ddl = new DfQuery();
      ddl.setDQL("create type " + rowType + " (col_1 string(2000), col_2 double, col_3 time) with supertype dmc_datatable_row");
      ddl.execute(session, IDfQuery.DF_QUERY).close();
      IDfSysObject table = (IDfSysObject) session.newObject("dmc_datatable");
      table.setObjectName("table");
      table.setString("row_type", rowType);
      String[] names = {"Name", "Count", "Due"};
      int[] types = {0, 3, 2};
      for (int i = 0; i < COLUMNS.length; i++)
      {
         table.appendString("col_ids", COLUMNS[i]);
         table.appendString("col_names", names[i]);
         table.appendInt("col_types", types[i]);
         table.appendString("col_choices", "");
         table.appendBoolean("col_multi", false);
         table.appendString("col_members", "");
         table.appendString("col_defaults", "");
         table.appendId("col_policies", DfId.DF_NULLID);
      }
      table.link(cabinet.getObjectId().getId());
      table.save();

      for (int i = 0; i < 25; i++)
      {
         int n = (i * 7) % 25;
         IDfSysObject row = (IDfSysObject) session.newObject(rowType);
         row.setString("col_1", String.format("n%02d", n));
         row.setDouble("col_2", n);
         if (n == 0)
            row.setTime("col_3", new DfTime(DUE));
         row.link(table.getObjectId().getId());
         row.save();
      }
      s_table = (IDataTable) session.getObject(table.getObjectId());
   }

   private static DataTableViewDataHandler handler()
   {
      DataTableViewDataHandler h = new DataTableViewDataHandler(COLUMNS, s_table);
      h.setCacheSize(10);
      h.setPageSize(10);
      h.setPaged(true);
      return h;
   }

   private static List<String> page(DataTableViewDataHandler h, String column)
   {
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
      DataTableViewDataHandler h = handler();
      h.sort("col_1", IDataboundParams.SORTDIR_FORWARD, IDataboundParams.SORTMODE_CASEINSTEXT);
      assertEquals(names(0, 10), page(h, "col_1"));
      assertFalse(h.isRecordCountKnown());
      h.nextPage();
      assertEquals(names(10, 20), page(h, "col_1"));
      h.nextPage();
      assertEquals(names(20, 25), page(h, "col_1"));
      assertTrue(h.isRecordCountKnown());
      assertEquals(25, h.getResultsCount());
      assertFalse(h.hasNextPage());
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
      assertEquals("", h.getDataField("col_3"));
   }
}
