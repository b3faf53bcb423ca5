/*
 * Recognises double-clicks on datagrids and records them with the arguments of the clicked row's
 * dblclick event. An instance made with the public constructor serves as the creator: canCreate
 * claims dblclick events on a Datagrid, and create builds the recorded event through the private
 * constructor.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridRowEvent;
import com.seldevia.web.test.util.DatagridHelper;

public class DatagridRowDoubleClickUserEvent extends DatagridRowUserEvent
    implements IClientUserEventCreator
{

    public DatagridRowDoubleClickUserEvent()
    {
    }

    private DatagridRowDoubleClickUserEvent(String form, String testId, String eventName, String eventArgs)
    {
        super(form, testId, eventName, eventArgs);
    }

    protected ArgumentList findUniqueArgumentsFromIndex(int rowIndex)
    {
        ArgumentList rowArgs = null;
        // A row index of -1 means none was parsed; in that case, or when the row has no dblclick
        // event, the result stays null.
        if(rowIndex != -1)
        {
            DatagridRowEvent dce = DatagridHelper.getDatagridRowEvent((Datagrid)getControl(), rowIndex, "dblclick");
            if(dce != null)
                rowArgs = DatagridHelper.getDatagridRowEventArguments(dce);
        }
        return rowArgs;
    }

    public boolean canCreate(String form, String componentName, String eventName, String eventArgs)
    {
        // A form unknown to ComponentManager is not claimed.
        Control comp = getTestControlInForm(this, form, componentName);
        return comp != null && (comp instanceof Datagrid) && "dblclick".equals(eventName);
    }

    public ClientUserEvent create(String form, String componentName, String eventName, String eventArgs)
    {
        return new DatagridRowDoubleClickUserEvent(form, componentName, eventName, eventArgs);
    }
}
