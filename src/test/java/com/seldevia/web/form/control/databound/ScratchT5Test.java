package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.*;
import com.seldevia.fc.common.*;
import com.seldevia.services.collaboration.*;
import com.seldevia.web.formext.control.datatables.DataTableViewDataHandler;
import org.junit.Test;

public class ScratchT5Test
{
   @Test
   public void explore() throws Exception
   {
      DfClient client = DfClient.getLocalClientEx();
      IDfSession s = client.newSession("main", new DfLoginInfo("dmadmin", "dmadmin"));
      String cab = "t5scratch" + System.nanoTime();
      IDfFolder c = (IDfFolder) s.newObject("dm_cabinet");
      c.setObjectName(cab);
      c.save();
      String rowType = "t5row" + System.nanoTime();
      IDfQuery dq = new DfQuery();
      dq.setDQL("create type " + rowType + " (col_1 string(2000), col_2 double) with supertype dmc_datatable_row");
      dq.execute(s, 0).close();
      IDfSysObject tab = (IDfSysObject) s.newObject("dmc_datatable");
      tab.setObjectName("tab");
      tab.link("/" + cab);
      tab.setString("row_type", rowType);
      tab.appendString("col_ids", "col_1"); tab.appendString("col_names", "Name"); tab.appendInt("col_types", 0); tab.appendString("col_choices", ""); tab.appendBoolean("col_multi", false); tab.appendString("col_members", ""); tab.appendString("col_defaults", ""); tab.appendId("col_policies", DfId.DF_NULLID);
      tab.appendString("col_ids", "col_2"); tab.appendString("col_names", "Count"); tab.appendInt("col_types", 3); tab.appendString("col_choices", ""); tab.appendBoolean("col_multi", false); tab.appendString("col_members", ""); tab.appendString("col_defaults", ""); tab.appendId("col_policies", DfId.DF_NULLID);
      tab.save();
      IDfId tid = tab.getObjectId();
      IDataTable t = (IDataTable) s.getObject(tid);
      IDataTableSchema sch = t.getSchema();
      IDataTableColumn name = sch.getColumn("col_1");
      IDataTableColumn num = sch.getColumn("col_2");
      for (int i = 0; i < 25; i++)
      {
         IDfSysObject r = (IDfSysObject) s.newObject(sch.getRowTypeName());
         r.setString(name.getId(), String.format("n%02d", i));
         r.setDouble(num.getId(), (i * 7) % 25);
         r.link(tid.getId());
         r.save();
      }
      DataTableViewDataHandler h = new DataTableViewDataHandler(new String[] {name.getId(), num.getId()}, t);
      h.setCacheSize(10);
      h.setPageSize(10);
      h.setPaged(true);
      h.sort(name.getId(), 1, 1);
      h.initBind();
      for (int p = 0; p < 3; p++)
      {
         System.out.print("page " + h.getCurrentPage() + ":");
         do { System.out.print(" " + h.getDataField(name.getId()) + "/" + h.getDataField(num.getId())); } while (h.nextRow());
         System.out.println();
         h.nextPage(); h.initBind();
      }
   }
}
