/*
 * Copies either a bound data field or the value attribute onto a BooleanInputControl in
 * setControlProperties, and the data field takes precedence.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

public abstract class BooleanInputControlTag extends ControlTag
{
    /**
     * Null means no value attribute was given; setControlProperties then leaves the control's
     * value untouched.
     */
    private Boolean m_bValue = null;
    
	public BooleanInputControlTag()
    {
    }
	
    public void release()
    {
        super.release();
        m_bValue = null;
    }

    public void setValue(String sValue)
    {
        // Boolean.valueOf is true only for "true" in any case; every other string, null included,
        // gives false.
        m_bValue = Boolean.valueOf(sValue);
    }

    protected boolean getValue()
    {
        // Unboxes the field, so this throws NullPointerException if no value was set since
        // construction or release.
        return m_bValue.booleanValue();
    }

    protected boolean isDatafieldHandlerClass(Class controlClass)
    {
        return controlClass.equals(BooleanInputControlTag.class);
    }

    protected void setControlProperties(Control c)
    {
        super.setControlProperties(c);
        BooleanInputControl control = (BooleanInputControl) c;
        if(getDatafield() != null && isDatafieldHandlerClass(BooleanInputControlTag.class))
        {
            String value = resolveDatafield(getDatafield());
            if(value != null)
            {
                // Numeric field values are mapped first, e.g. "1.0" becomes true, while "1" still
                // parses to false.
                if(value.equals("1.0"))
                    value = "true";
                else if(value.equals("0.0"))
                    value = "false";
                control.setValue(Boolean.valueOf(value));
            } else
            {
                // An unresolved data field sets the control to false rather than leaving its old
                // value.
                control.setValue(false);
            }
        } else
        if(m_bValue != null)
            control.setValue(m_bValue.booleanValue());
    }
}
