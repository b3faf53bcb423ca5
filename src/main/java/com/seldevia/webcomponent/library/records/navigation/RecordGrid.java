/*
 * Fills a datagrid with rows that each subclass supplies as a table result set. onInit stores the
 * objectId argument and a ReadConfigHelper, lets the parent initialize, then calls updateDataGrid.
 * updateDataGrid binds the session and the result set to the object_grid data provider and shows
 * only the configured visible attributes, so subclasses call it again whenever their data changes.
 * getVersion joins an object's version labels with DELIMITER.
 */
package com.seldevia.webcomponent.library.records.navigation;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.util.StringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.library.records.ReadConfigHelper;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class RecordGrid extends ObjectGrid {

   public static final String DELIMITER = ",";

   protected String getQuery(String query, ArgumentList args) {
      return "";
   }

   /**
    * Loads the object through the current session, reads each r_version_label value from index 0
    * up to its value count, and joins them in that order with DELIMITER through StringUtil.
    */
   protected String getVersion(IDfId objectId) throws DfException {
      IDfPersistentObject persistentObject = (IDfPersistentObject) getDfSession()
            .getObject(objectId);
      List list = new ArrayList();
      int count = persistentObject.getValueCount("r_version_label");
      for (int i = 0; i < count; i++) {
         list.add(persistentObject.getRepeatingString("r_version_label", i));
      }

      return StringUtil.convertToString(list, DELIMITER);
   }

   public void onInit(ArgumentList initArgs) {
      // The id and helper must be set before updateDataGrid runs after the parent init, since
      // getTableResultSet and the visible column list both read them.
      m_objectId = initArgs.get("objectId");
      m_readConfigHelper = new ReadConfigHelper(this);
      super.onInit(initArgs);
      updateDataGrid();
   }

   protected void updateDataGrid() {
      try {
         TableResultSet resultSet = getTableResultSet();
         Datagrid grid = (Datagrid) this.getControl("object_grid",
               Datagrid.class);
         grid.getDataProvider().setDfSession(getDfSession());
         grid.getDataProvider().setScrollableResultSet(resultSet);
         grid.setVisibleColumns(new HashSet(m_readConfigHelper
               .getAllVisibleAttrsList()));
      } catch (DfException dfe) {
         // Wrapping the checked DfException lets onInit and the refresh callers run without a
         // throws clause.
         throw new WrapperRuntimeException(dfe);
      }
   }

   /**
    * Row retrieval for table result set.
    */
   protected abstract TableResultSet getTableResultSet() throws DfException;

   protected String getObjectId() {
      return this.m_objectId;
   }

   protected ReadConfigHelper getReadConfigHelper() {
      return this.m_readConfigHelper;
   }

   private String m_objectId;

   private ReadConfigHelper m_readConfigHelper;
}
