/*
 * Base for datagrid row events: preparing the control parses a row index from the event arguments
 * and asks the subclass for arguments that identify that row.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;

abstract class DatagridRowUserEvent extends ClientUserEvent
{

    DatagridRowUserEvent()
    {
        m_rowIndex = -1;
    }

    DatagridRowUserEvent(String form, String componentName, String eventName, String eventArgs)
    {
        super(form, componentName, eventName, eventArgs);
        m_rowIndex = -1;
    }

    protected void prepareControl()
    {
        super.prepareControl();
        String args[] = null;
        String eventArguments = getEventArgs();
        // The row index is the first comma-separated argument, so "3, x" gives row 3, and a
        // non-numeric first token throws NumberFormatException. Until prepared, the index stays -1
        // and the unique arguments stay null.
        if(eventArguments != null)
            args = eventArguments.split(",");
        if(args != null && args.length > 0)
        {
            int rowIndex = Integer.parseInt(args[0].trim());
            m_rowIndex = rowIndex;
            m_uniqueArgs = findUniqueArgumentsFromIndex(rowIndex);
        }
    }

    public ArgumentList getUniqueRowArguments()
    {
        return m_uniqueArgs;
    }

    protected abstract ArgumentList findUniqueArgumentsFromIndex(int i);

    ArgumentList m_uniqueArgs;
    int m_rowIndex;
}
