/*
 * Creates a row in an existing data table. onInit loads the table named by objectId and sets the
 * object type to the schema's row type before the parent initializes, then keeps the table id.
 * onCommitChanges lets the parent commit first, then reloads the table. If the schema has a column
 * of type 10, it loads the new row and calls getTopic with that column's id.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableRowObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.DataTableRowAttributeList;
import com.seldevia.webcomponent.library.create.NewDocbaseObject;

public class NewTableEntry extends NewDocbaseObject
{
  String m_tableId;

  public void onInit(ArgumentList args)
  {
    String tableId = args.get("objectId");

    try {
      IDfSession session = getDfSession();
      IDataTable table = (IDataTable)session.getObject(new DfId(tableId));

      // This must run before super.onInit, so the parent creates an object of the row type.
      setDocbaseObjectType(table.getSchema().getRowTypeName());

      getControl("attrlist", DataTableRowAttributeList.class);
    }
    catch (DfException ex) {
      // A missing table stops init.
      throw new WrapperRuntimeException("Table Not found", ex);
    }

    // Stored once lookup succeeded; commit then reloads the table by this id.
    this.m_tableId = tableId;

    super.onInit(args);
  }

  public boolean onCommitChanges()
  {
    // The table lookup after this runs whether or not the commit reported success. bCommit is
    // returned unchanged.
    boolean bCommit = super.onCommitChanges();

    try
    {
      IDfSession session = getDfSession();
      IDataTable dataTable = (IDataTable)session.getObject(new DfId(this.m_tableId));

      IDataTableColumn topicColumn = dataTable.getSchema().getColumnByType(10);

      if (topicColumn != null)
      {
        String sId = getNewObjectId();
        // getNewObjectId is read only after the parent commit has run.
        IDataTableRowObject row = (IDataTableRowObject)session.getObject(new DfId(sId));

        row.getTopic(topicColumn.getId());
      }
    }
    catch (DfException ex)
    {
      // Storage errors escape as unchecked exceptions, not as form errors.
      throw new WrapperRuntimeException(ex);
    }

    return bCommit;
  }
}
