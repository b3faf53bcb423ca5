/*
 * Abstract base for the rights-management list pages. onInit reads the column setting, then asks
 * the subclass to set the grid query through updateDatagridControl, and then fills the breadcrumb
 * and the header label. Each render gives the grid's data provider the current session. Breadcrumb
 * clicks and both refresh handlers work through the controls named by the shared constants.
 */
package com.seldevia.webcomponent.admin.irm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;

public abstract class IRMObjectList extends Component
{
    static public final String CONTROL_BREADCRUMB = "breadcrumb";
    static public final String CONTROL_HEADER = "irmheader";
    static public final String CONTROL_DATAGRID = "irmdatagrid";

    /**
     * Column descriptors read from the component's "columns" setting. They are built in onInit
     * before the subclass sets its query.
     */
    private ComponentColumnDescriptorList m_columns = null;

    public IRMObjectList()
    {
    }

    /**
     * Called from onInit after the column list exists. Implementations set the query on the
     * control named CONTROL_DATAGRID.
     */
    protected abstract void updateDatagridControl();

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_columns = new ComponentColumnDescriptorList(this, "columns");
        updateDatagridControl();
        updateBreadCrumb();
        buildHeaderlabel();
    }

    public void onRender()
    {
        super.onRender();
        Datagrid datagrid = (Datagrid)getControl(CONTROL_DATAGRID, Datagrid.class);
        // Set on every render, so the provider queries with the session that is current at that
        // point.
        datagrid.getDataProvider().setDfSession(getDfSession());
    }

    public void onClickBreadcrumb(Breadcrumb control, ArgumentList args)
    {
        Breadcrumb objBreadCrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
        String path = objBreadCrumb.getValue();
        int nLastToken = path.lastIndexOf('/');
        String endToken = path.substring(nLastToken + 1);
        String strComponentId = "";
        // Only the two known link texts choose a target. Clicking the last segment leaves
        // componentId empty, and the client event is still raised.
        if(endToken.equals(getString("MSG_ADMINISTRATION_LINK")))
        {
            strComponentId = "administration";
            setComponentJump(strComponentId, getContext());
        }
        else
        if(endToken.equals(getString("MSG_RIGHTS_MANAGEMENT_LINK")))
        {
            strComponentId = "irmmanagement";
            setComponentJump(strComponentId, getContext());
        }
        ArgumentList params = new ArgumentList();
        params.add("ids", "");
        params.add("componentId", strComponentId);
        setClientEvent("onClickAbsolutePath", params);
    }

    protected void updateBreadCrumb()
    {
        Breadcrumb objBreadCrumb = (Breadcrumb)getControl("breadcrumb", Breadcrumb.class);
        // Example: with link texts Administration and Rights Management and component id Servers,
        // the value becomes Administration/Rights Management/Servers. onClickBreadcrumb matches
        // the part after the last slash.
        objBreadCrumb.setValue(getString("MSG_ADMINISTRATION_LINK") + "/" + getString("MSG_RIGHTS_MANAGEMENT_LINK") + "/" + getString("MSG_COMPONENT_ID"));
    }

    protected void buildHeaderlabel()
    {
        Label objLabel = (Label)getControl(CONTROL_HEADER, Label.class);
        objLabel.setLabel(getString("MSG_OBJECTLIST_HEADER"));
    }

    public void onUpdateData(Control c, ArgumentList args)
    {
        Datagrid grid = (Datagrid)getControl(CONTROL_DATAGRID);
        grid.getDataProvider().refresh();
    }

    public void onRefreshData()
    {
        Datagrid grid = (Datagrid)getControl(CONTROL_DATAGRID);
        grid.getDataProvider().refresh();
    }
}
