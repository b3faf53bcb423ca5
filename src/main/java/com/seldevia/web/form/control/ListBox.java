/*
 * A drop-down list variant that cannot be made editable, and that carries a size value and a
 * multi-select flag.
 */
package com.seldevia.web.form.control;

public class ListBox extends DropDownList
{
    private String m_strSize = null;
    private boolean m_bMultiSelect = false;

    public ListBox()
    {
    }

    public boolean getEditable()
    {
        return false;
    }

    /**
     * Setting false is accepted silently, while true throws, which keeps this consistent with
     * getEditable's fixed false.
     */
    public void setEditable(boolean value)
    {
        if(value)
        {
            throw new RuntimeException("Can not set editable for ListBox control.");
        }
    }

    public String getSize()
    {
        return m_strSize;
    }

    public void setSize(String value)
    {
        m_strSize = value;
    }

    public boolean getMultiSelect()
    {
        return m_bMultiSelect;
    }

    public void setMultiSelect(boolean value)
    {
        m_bMultiSelect = value;
    }
}
