package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * Formats the ACL class value into plain text.
 */
public class AclClassValueFormatter extends ValueFormatter
{

    /**
     * Class values arrive as decimal strings and are matched exactly, so "0" or "1" would not
     * match "0.0" or "1.0".
     */
    private static final String CLASS_REGULAR  = "0.0";
    private static final String CLASS_TEMPLATE  = "1.0";
    private static final String CLASS_TEMPLATE_INSTANCE = "2.0";
    private static final String CLASS_PUBLIC  = "3.0";

    /**
     * optional type of attribute attache to
     */
    private String m_strType = null;

    /**
     * Gets the value of md type.
     *
     * @return Returns the md type.
     */
    public String getType()
    {
        return m_strType;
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

    /* (non-Javadoc)
     * @see com.seldevia.web.form.control.format.IFormatter#format(java.lang.String)
     */
    public String format(final String strValue)
    {

        // Values outside the four known classes render as a non-breaking space so the table cell
        // is not empty; a null value throws NullPointerException.
        String strText = "&nbsp;";

        if (strValue.equals(CLASS_REGULAR))
        {
            strText = getForm().getString("MSG_REGULAR");
        }
        else if (strValue.equals(CLASS_TEMPLATE))
        {
            strText = getForm().getString("MSG_TEMPLATE");
        }
        else if (strValue.equals(CLASS_TEMPLATE_INSTANCE))
        {
            strText = getForm().getString("MSG_TEMPLATE_INSTANCE");
        }
        else if (strValue.equals(CLASS_PUBLIC))
        {
            strText = getForm().getString("MSG_PUBLIC");
        }
        return strText;
    }
}
