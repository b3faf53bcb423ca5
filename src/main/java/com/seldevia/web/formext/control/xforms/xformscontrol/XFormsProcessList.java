/*
 * Datagrid control backed by an IProcessList. The process list element defines the columns, and
 * updateControl binds a list into the grid registered under the fixed process-list grid name.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.bpm.processlist.IProcessList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.xforms.ProcessListDataProvider;
import com.seldevia.xforms.engine.chiba.ProcessListControl;

public class XFormsProcessList extends XFormsDatagrid
{
    public static final String XFORMS_PROCESSLIST_DATAGRID_CONTROL_NAME = "__XFORMS_PROCESSLIST_DATAGRID_CONTROL_NAME";
    public static final String XFORMS_PROCESSLIST_DATAPAGESIZE_CONTROL_NAME = "__XFORMS_PROCESSLIST_DATAPAGESIZE_CONTROL_NAME";
    public static final String XFORMS_PROCESSLIST_DATAPAGING_CONTROL_NAME = "__XFORMS_PROCESSLIST_DATAPAGING_CONTROL_NAME";
    /**
     * Stays null until setProcessListElement is called.
     */
    ProcessListControl m_listElement;

    public XFormsProcessList()
    {
        m_listElement = null;
    }

    /**
     * The element must be non-null, because its columns are copied at once.
     */
    public void setProcessListElement(ProcessListControl listElement)
    {
        m_listElement = listElement;
        setColumns(m_listElement.getColumns());
    }

    public ProcessListControl getProcessListElement()
    {
        return m_listElement;
    }

    public void updateControl(IProcessList processlist)
    {
        Datagrid grid = (Datagrid)getForm().getControl("__XFORMS_PROCESSLIST_DATAGRID_CONTROL_NAME", com.seldevia.web.form.control.databound.Datagrid.class);
        DataProvider dp = grid.getDataProvider();
        // A missing provider, or one without a data handler, is replaced by a new
        // ProcessListDataProvider. Otherwise the existing provider is cast to
        // ProcessListDataProvider and only its list is swapped.
        if(dp == null || dp.getDataHandler() == null)
        {
            dp = new ProcessListDataProvider(grid);
            ((ProcessListDataProvider)dp).setProcessList(processlist);
            grid.setDataProvider(dp);
        } else
        {
            ((ProcessListDataProvider)dp).setProcessList(processlist);
        }
        // Runs on both paths, once the provider holds the new list.
        readPreferences(dp);
    }

}
