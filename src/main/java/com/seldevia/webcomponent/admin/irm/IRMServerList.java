/*
 * Server list page. The inherited onInit runs the shared setup, which sets the irm_server grid
 * query through updateDatagridControl, and then the context type is marked as irm_server.
 */
package com.seldevia.webcomponent.admin.irm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;

public class IRMServerList extends IRMObjectList
{

    public IRMServerList()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        getContext().set("type", "irm_server");
    }

    protected void updateDatagridControl()
    {
        Datagrid datagrid = (Datagrid)getControl(CONTROL_DATAGRID, Datagrid.class);
        datagrid.getDataProvider().setQuery("select r_object_id,r_object_type,object_name,owner_name FROM irm_server order by object_name");
    }
}
