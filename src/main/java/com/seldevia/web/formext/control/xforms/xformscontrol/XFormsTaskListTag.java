/*
 * JSP tag for the task-list datagrid. It creates XFormsTaskList controls and renders them with a
 * fixed list JSP. It copies sizing and the task-list element from the XForms element that matches
 * the tag's element id. It asks for new data by firing an event that is handled by the form's
 * XForms control.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.chiba.TaskListControl;

public class XFormsTaskListTag extends XFormsDatagridTag {
    protected Class getControlClass() {
        return XFormsTaskList.class;
    }

    protected String getDataGridComponent() {
        return datagridComponent;
    }

    /**
     * The container name is the element name of the nested datagrid, so that control must already
     * be on the form under the shared constant name.
     */
    protected String getUniqueContainerName() {
        // datagrid control name
        return getForm().getControl(XFormsTaskList.XFORMS_TASKLIST_DATAGRID_CONTROL_NAME).getElementName();
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        TaskListControl listElement = null;
        XForms xforms = (XForms) getForm().getControl(getXFormsId());
        // With no element id, listElement stays null and only the superclass properties are
        // applied.
        if (getXFormsElementId() != null) {
            // The element found by this id is cast to TaskListControl.
            listElement = (TaskListControl) xforms.getXFormsElementById(getXFormsElementId());
        }
        XFormsTaskList datagrid = (XFormsTaskList) control;
        if (listElement != null) {
            datagrid.setWidthAutoFit(listElement.isWidthAutoFit());
            datagrid.setHeightAutoFit(listElement.isHeightAutoFit());
            datagrid.setWidth(listElement.getWidth());
            datagrid.setHeight(listElement.getHeight());
            // This also sets the grid's columns from the element.
            datagrid.setTaskListElement(listElement);
        }
    }

    protected void updateResultSet(Control control, XFormsDatagrid dg) {
        // The handler is registered on the XForms control before the event fires, and the element
        // id and control name are passed so it can find the list to fill.
        control.setEventHandler("onUpdateResultset",
                "onUpdateResultset",
                (XForms) getForm().getControl(getXFormsId()));
        ArgumentList argList = new ArgumentList();
        argList.add("taskListElementId", getXFormsElementId());
        argList.add("taskListCtrlName", control.getName());
        dg.fireEvent("onUpdateResultset", argList);
    }
    /**
     * getDataGridComponent returns this path.
     */
    private String datagridComponent = "/taskspace/library/xforms/inbox/inbox_list.jsp";
}
