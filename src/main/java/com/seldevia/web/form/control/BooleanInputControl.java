/*
 * Holds a boolean control value together with the value last committed by updateOldValue, so
 * hasChanged reports any change since that point.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public abstract class BooleanInputControl extends Control
{
    private boolean m_bValue = false;
    private boolean m_bOldValue = false;
    
    public BooleanInputControl()
    {
    }

    public boolean hasChanged()
    {
        return m_bValue != m_bOldValue;
    }

    public void setValue(boolean bValue)
    {
        m_bValue = bValue;
    }

    public boolean getValue()
    {
        return m_bValue;
    }

    protected void updateOldValue()
    {
        m_bOldValue = m_bValue;
    }

    public boolean getOldValue()
    {
        return m_bOldValue;
    }

    public String getId()
    {
        return getId(null);
    }

    public String getId(String strPage)
    {
        // initializeId runs before every superclass lookup; the no-argument getId also comes
        // through here, with a null page.
        initializeId();
        return super.getId(strPage);
    }
}
