/*
 * Datagrid control for an XForms task list. It holds the task-list element whose columns define
 * the grid. It passes a task list to a nested Datagrid through a TaskListDataProvider, which is
 * found by a constant control name shared with the tag.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.xforms.TaskListDataProvider;
import com.seldevia.xforms.engine.chiba.TaskListControl;

public class XFormsTaskList extends XFormsDatagrid {

    // controls' names inside the task list control
    public static final String XFORMS_TASKLIST_DATAGRID_CONTROL_NAME =
            "__XFORMS_TASKLIST_DATAGRID_CONTROL_NAME";
    /**
     * These names are looked up on the form by the tag and by updateControl, so the nested
     * controls must be registered under exactly these strings.
     */
    public static final String XFORMS_TASKLIST_DATAPAGESIZE_CONTROL_NAME =
            "__XFORMS_TASKLIST_DATAPAGESIZE_CONTROL_NAME";
    public static final String XFORMS_TASKLIST_DATAPAGING_CONTROL_NAME =
            "__XFORMS_TASKLIST_DATAPAGING_CONTROL_NAME";

    /**
     * The columns are copied when this is called, so the element must not be null, and later
     * changes to the element's columns are not picked up.
     */
    public void setTaskListElement(TaskListControl taskListElement) {
        m_listElement = taskListElement;
        setColumns(m_listElement.getColumns());
    }

    public TaskListControl getTaskListElement() {
        return m_listElement;
    }

    public void updateControl(ITaskList taskList) {
        // first update the datagrid control
        Datagrid datagrid = (Datagrid) getForm().getControl(XFORMS_TASKLIST_DATAGRID_CONTROL_NAME, Datagrid.class);
        DataProvider dataProvider = datagrid.getDataProvider();
        // A new provider is built when there is none or when it has no data handler; otherwise the
        // existing provider is taken to be a TaskListDataProvider and only its task list is
        // replaced.
        if (dataProvider == null || dataProvider.getDataHandler() == null) {
            dataProvider = new TaskListDataProvider(datagrid);
            ((TaskListDataProvider)dataProvider).setTaskList(taskList);
            datagrid.setDataProvider(dataProvider);
        } else {
            ((TaskListDataProvider)dataProvider).setTaskList(taskList);
        }
        // Preferences are read again on every update, after the new task list is in place.
        readPreferences(dataProvider);

    }

   /**
    * This stays null until setTaskListElement is called.
    */
   TaskListControl m_listElement = null;
}
