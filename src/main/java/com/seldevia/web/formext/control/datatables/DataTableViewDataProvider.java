/*
 * Holds one data table and creates its DataTableViewDataHandler on the first setColumnNames; later
 * calls only pass new names to that handler. refresh needs both the table and the handler, so
 * setColumnNames must be called first.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.DataProvider;

public class DataTableViewDataProvider extends DataProvider{
    private DataTableViewDataHandler m_DataHandler     = null;
    private IDataTable               m_DataTable       = null;

    public DataTableViewDataProvider(Control owner, IDataTable aDataTable)
    {
        super(owner);
        m_DataTable = aDataTable;
     }

    public void setColumnNames(String[] columnNames)
    {
        if (columnNames == null)
            throw new IllegalStateException("columnNames cannot be null!");

        if (m_DataHandler == null)
            m_DataHandler = new DataTableViewDataHandler(columnNames, m_DataTable);
        else
            m_DataHandler.setColumnNames(columnNames);
    }

    public void refresh()
    {
        if (m_DataTable == null)
            throw new IllegalStateException("No DataTable specified - unable to refresh!");

        if (getDataHandler() == null)
            throw new IllegalStateException("No DataHandler specified - unable to refresh!");

        // Delegates to the handler's inherited refresh.
        getDataHandler().refresh();
    }

    public DataHandler getDataHandler()
    {
        return m_DataHandler;
    }

}
