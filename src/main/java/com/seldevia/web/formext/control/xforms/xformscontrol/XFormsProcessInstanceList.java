/*
 * Datagrid control for a process instance list. The list element defines the columns, and
 * updateControl binds an IInstanceList into the grid registered under the fixed instance-list grid
 * name, reusing its data provider where it can.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.bpm.instancelist.IInstanceList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.xforms.InstanceListDataProvider;
import com.seldevia.xforms.engine.chiba.ProcessInstanceListControl;

public class XFormsProcessInstanceList extends XFormsDatagrid
{
    public static final String XFORMS_PROCESSINSTANCELIST_DATAGRID_CONTROL_NAME = "__XFORMS_PROCESSINSTANCELIST_DATAGRID_CONTROL_NAME";
    public static final String XFORMS_PROCESSINSTANCELIST_DATAPAGESIZE_CONTROL_NAME = "__XFORMS_PROCESSINSTANCELIST_DATAPAGESIZE_CONTROL_NAME";
    public static final String XFORMS_PROCESSINSTANCELIST_DATAPAGING_CONTROL_NAME = "__XFORMS_PROCESSINSTANCELIST_DATAPAGING_CONTROL_NAME";
    /**
     * Stays null until setInstanceListElement is called.
     */
    ProcessInstanceListControl m_listElement;

    public XFormsProcessInstanceList()
    {
        m_listElement = null;
    }

    /**
     * listElement must be non-null, because its columns are read immediately.
     */
    public void setInstanceListElement(ProcessInstanceListControl listElement)
    {
        m_listElement = listElement;
        setColumns(m_listElement.getColumns());
    }

    public ProcessInstanceListControl getProcessInstanceListElement()
    {
        return m_listElement;
    }

    public void updateControl(IInstanceList instancelist)
    {
        Datagrid grid = (Datagrid)getForm().getControl("__XFORMS_PROCESSINSTANCELIST_DATAGRID_CONTROL_NAME", com.seldevia.web.form.control.databound.Datagrid.class);
        DataProvider dp = grid.getDataProvider();  
        // A new InstanceListDataProvider is built when the grid has no provider, or its provider
        // has no data handler. Otherwise the existing provider is cast to InstanceListDataProvider
        // and only its list is replaced.
        if(dp == null || dp.getDataHandler() == null)
        {
            dp = new InstanceListDataProvider(grid);
            ((InstanceListDataProvider)dp).setInstanceList(instancelist);
            grid.setDataProvider(dp);
        } else
        {
            ((InstanceListDataProvider)dp).setInstanceList(instancelist);
        }
        // Runs on both paths, after the provider holds the current list.
        readPreferences(dp);
    }

}
