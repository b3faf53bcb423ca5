/*
 * Tag for the process instance list. It names the control class and the JSP that renders the grid,
 * and copies sizing and column settings from the XForms list element onto the control. Data
 * loading starts by firing onUpdateResultset with the XForms control as handler.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.ProcessInstanceListControl;

public class XFormsProcessInstanceListTag extends XFormsDatagridTag
{
    private String datagridComponent;

    public XFormsProcessInstanceListTag()
    {
        datagridComponent = "/taskspace/library/xforms/processconsole/processinstances_list.jsp";
    }

    @Override
    protected Class getControlClass()
    {
        return XFormsProcessInstanceList.class;
    }

    @Override
    protected String getDataGridComponent()
    {
        return datagridComponent;
    }

    @Override
    protected String getUniqueContainerName()
    {
        // Uses the element name of the datagrid control registered under the fixed instance-list
        // grid name, not the name of this tag's own control.
        return ((Control)(getForm().getControl("__XFORMS_PROCESSINSTANCELIST_DATAGRID_CONTROL_NAME"))).getElementName();
    }

    @Override
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        ProcessInstanceListControl instanceListElement = null;
        XForms xForms = (XForms)(getForm().getControl(getXFormsId()));
        if (getXFormsElementId() != null)
            instanceListElement = (ProcessInstanceListControl)(Object)(xForms
                    .getXFormsElementById(getXFormsElementId()));
        XFormsProcessInstanceList xFormsDatagrid = (XFormsProcessInstanceList)control;
        // Without an element id or a matching element, only the base properties apply.
        // setInstanceListElement runs last because it also sets the columns.
        if (instanceListElement != null)
        {
            xFormsDatagrid.setWidthAutoFit(instanceListElement.isWidthAutoFit());
            xFormsDatagrid.setHeightAutoFit(instanceListElement.isHeightAutoFit());
            xFormsDatagrid.setWidth(instanceListElement.getWidth());
            xFormsDatagrid.setHeight(instanceListElement.getHeight());
            xFormsDatagrid.setInstanceListElement(instanceListElement);
        }
    }

    @Override
    protected void updateResultSet(Control control, XFormsDatagrid xFormsDatagrid)
    {
        // The handler is registered before firing, which routes the event to the XForms control
        // together with the element id and control name.
        control.setEventHandler("onUpdateResultset", "onUpdateResultset", (XForms)(getForm().getControl(getXFormsId())));
        ArgumentList arglist = new ArgumentList();
        arglist.add("processInstanceListElementId", getXFormsElementId());
        arglist.add("processInstanceListCtrlName", control.getName());
        xFormsDatagrid.fireEvent("onUpdateResultset", arglist);
    }

}
