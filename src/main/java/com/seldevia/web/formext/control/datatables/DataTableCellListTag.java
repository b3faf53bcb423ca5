package com.seldevia.web.formext.control.datatables;

import com.seldevia.web.form.control.databound.CellListTag;

/**
 * Cell list tag whose control is a DataTableCellList.
 */

public class DataTableCellListTag extends CellListTag
{


    public DataTableCellListTag()
    {
    }

    /**
     * Makes the tag build a DataTableCellList, so the data table column types apply.
     */
    protected Class getControlClass()
    {
        return DataTableCellList.class;
    }
}
