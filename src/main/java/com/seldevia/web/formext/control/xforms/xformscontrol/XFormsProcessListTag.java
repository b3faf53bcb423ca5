/*
 * Tag for the process list. It names the control class and the JSP that renders the grid, and
 * copies sizing and column settings from the XForms process list element onto the control. Loading
 * is triggered by firing onUpdateResultset with the XForms control as handler.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.ProcessListControl;

public class XFormsProcessListTag extends XFormsDatagridTag
{
    private String datagridComponent;

    public XFormsProcessListTag()
    {
        datagridComponent = "/taskspace/library/xforms/processconsole/processtemplate_list.jsp";
    }

    @Override
    protected Class getControlClass()
    {
        return XFormsProcessList.class;
    }

    @Override
    protected String getDataGridComponent()
    {
        return datagridComponent;
    }

    @Override
    protected String getUniqueContainerName()
    {
        // Uses the element name of the datagrid registered under the fixed process-list grid name,
        // not the name of this tag's control.
        return ((Control)(getForm().getControl("__XFORMS_PROCESSLIST_DATAGRID_CONTROL_NAME"))).getElementName();
    }

    @Override
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        ProcessListControl processListElement = null;
        XForms xForms = (XForms)(getForm().getControl(getXFormsId()));
        if (getXFormsElementId() != null)
            processListElement = (ProcessListControl)(Object)(xForms.getXFormsElementById(getXFormsElementId()));
        XFormsProcessList xFormsDatagrid = (XFormsProcessList)control;
        // Without an element id or a matching element, only base properties apply.
        // setProcessListElement runs last because it also sets the columns.
        if (processListElement != null)
        {
            xFormsDatagrid.setWidthAutoFit(processListElement.isWidthAutoFit());
            xFormsDatagrid.setHeightAutoFit(processListElement.isHeightAutoFit());
            xFormsDatagrid.setWidth(processListElement.getWidth());
            xFormsDatagrid.setHeight(processListElement.getHeight());
            xFormsDatagrid.setProcessListElement(processListElement);
        }
    }

    @Override
    protected void updateResultSet(Control control, XFormsDatagrid xFormsDatagrid)
    {
        // Registering the handler before firing routes the event to the XForms control.
        control.setEventHandler("onUpdateResultset", "onUpdateResultset", (XForms)(getForm().getControl(getXFormsId())));
        ArgumentList arglist = new ArgumentList();
        arglist.add("processListElementId", getXFormsElementId());
        arglist.add("processListCtrlName", control.getName());
        xFormsDatagrid.fireEvent("onUpdateResultset", arglist);
    }

}
