package com.seldevia.web.applet.fileselector.awt;

import com.seldevia.web.applet.control.IListDataModel;

import java.util.Enumeration;

/**
 * FileSelectionEvent describes a change of the file selection.
 * Provides access to the current files held by the given list model,
 * which is never null.
 *
 */
public class FileSelectionEvent
{
    private IListDataModel m_model;

    public FileSelectionEvent(IListDataModel model)
    {
        if (model == null)
        {
            throw new NullPointerException("FileSystemModel cannot be null");
        }
        m_model = model;
    }

    public int getCurrentFileCount()
    {
        return m_model.getSize();
    }

    public Enumeration getSelected()
    {
        return new Enumeration()
        {
            int index = 0;
            // The size is captured when the enumeration is created, so later changes to the model
            // are not reflected in hasMoreElements().
            int size = m_model.getSize();

            public boolean hasMoreElements()
            {
                return index < size;
            }

            public Object nextElement()
            {
                return m_model.getElementAt(index++);
            }
        };
    }
}
