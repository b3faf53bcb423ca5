/*
 * Recognises mousedown events on datagrid rows and records them with arguments that identify the
 * row. An instance made with the public constructor serves as the creator, claiming mousedown
 * events on a Datagrid. The base class's prepareControl then passes the parsed row index to
 * findUniqueArgumentsFromIndex.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.DatagridHelper;

public class DatagridRowMouseDownUserEvent extends DatagridRowUserEvent
    implements IClientUserEventCreator
{

    public DatagridRowMouseDownUserEvent()
    {
    }

    private DatagridRowMouseDownUserEvent(String form, String testId, String eventName, String eventArgs)
    {
        super(form, testId, eventName, eventArgs);
    }

    protected ArgumentList findUniqueArgumentsFromIndex(int rowIndex)
    {
        ArgumentList rowArgs = null;
        // Arguments come from the first source the row has: its action multiselect checkbox, else
        // a plain checkbox, else its dblclick row event. A row index of -1 leaves the result null.
        if(rowIndex != -1)
        {
            ActionMultiselectCheckbox acb = DatagridHelper.getActionMultiselectCheckbox((Datagrid)getControl(), rowIndex);
            if(acb != null)
                rowArgs = ControlHelper.getDataBoundControlArguments(acb);
            else
            {
                Checkbox checkbox = DatagridHelper.getCheckbox((Datagrid)getControl(), rowIndex);
                if(checkbox != null)
                    rowArgs = ControlHelper.getDataBoundControlArguments(checkbox);
                else
                    rowArgs = DatagridHelper.getDatagridRowEventArguments(DatagridHelper.getDatagridRowEvent((Datagrid)getControl(), rowIndex, "dblclick"));
            }
        }
        return rowArgs;
    }

    public boolean canCreate(String form, String componentName, String eventName, String eventArgs)
    {
        // A form unknown to ComponentManager is not claimed.
        Control comp = getTestControlInForm(this, form, componentName);
        return comp != null && (comp instanceof Datagrid) && "mousedown".equals(eventName);
    }

    public ClientUserEvent create(String form, String componentName, String eventName, String eventArgs)
    {
        return new DatagridRowMouseDownUserEvent(form, componentName, eventName, eventArgs);
    }
}
