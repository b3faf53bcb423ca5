package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * This tag gives access to the generic ValuesFormatter class that does not need
 * to be a subclass of a DataField class. The control, used as a formatter,
 * needs to implement the IFormatter interface.
 *
 * Use this tag to give means to format values
 */
public final class AclClassValueFormatterTag extends ValueFormatterTag
{

    /**
     * optional type of attribute attache to
     */
    private String m_strType = null;

    public void release()
    {
        super.release();
        // Tags may be pooled and reused, so the type is cleared here to keep one use's value from
        // leaking into the next.
        m_strType = null;
    }

    /**
     * Set the field type to the specified value.
     *
     * @param strType the type to set
     */
    public void setType(final String strType)
    {
        m_strType = strType;
    }

    // WDK METHODS to support tag implementation

    protected Class getControlClass()
    {
        return AclClassValueFormatter.class;
    }

    /**
     * @param cls the class to check for
     *
     * @return Returns true if the specified class is this tag class
     */
    protected boolean isDatafieldHandlerClass(final Class cls)
    {
    	// Only this exact class matches; subclasses of this tag return false.
    	return cls.equals(AclClassValueFormatterTag.class);
    }

    /* (non-Javadoc)
     * @see com.seldevia.web.form.control.format.ValueFormatterTag#setControlProperties(com.seldevia.web.form.Control)
     */
    protected void setControlProperties(final Control control)
    {
        super.setControlProperties(control);

        AclClassValueFormatter formatter = (AclClassValueFormatter)control;

        // When a datafield is given, its resolved value wins and m_strType is ignored, even if
        // that value resolves to null.
        if ((getDatafield() != null) && this.isDatafieldHandlerClass(AclClassValueFormatterTag.class))
        {
            String strValue = resolveDatafield(getDatafield());
            if (strValue != null)
            {
                formatter.setType(strValue);
            }
        }
        else if (m_strType != null)
        {
            formatter.setType(m_strType);
        }
    }

}
