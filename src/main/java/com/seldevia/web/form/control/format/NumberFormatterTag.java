package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

/**
 * Tag class for the number formatter.
 *
 *
 * &lt;dmf:numberformatter nlsname="yourvalue" format="Y" /&gt;
 *
 * @see com.seldevia.web.form.control.format.NumberFormatter
 */
public final class NumberFormatterTag extends ValueFormatterTag
{

    private String m_strType = null;
    private String m_strFormat = null;
    private Boolean m_fBlankIfZero = null;
    
    
    /**
     * All attributes are reset so that a pooled tag starts clean.
     */
    public void release()
    {
        super.release();
        m_strType = null;
        m_strFormat = null;
        m_fBlankIfZero = null;
    }

    /**
     * Set the format type - type may contain one of the following values:
     * CURRENCY, FLOAT, INTEGER, POSITIVE_INTEGER, PERCENT
     */
    public void setType(String strType)
    {
        m_strType = strType;
    }

    /**
     * For the format of the number displayed.
     *
     * @param strFormat  - see the java Decimal formatter class.
     */
    public void setFormat(String strFormat)
    {
        m_strFormat = strFormat;
    }

    /**
     * If true then a zero value will be shown as a blank.
     * If false then any value entered will be the return value used.
     *
     * @param value (Not case sensitive) True or False
     */
    public void setBlankIfZero(String value)
    {
        // Boolean.valueOf is case-insensitive and treats any value other than "true" as false.
        m_fBlankIfZero = Boolean.valueOf(value);
    }
    
    protected Class getControlClass()
    {
        return NumberFormatter.class;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        NumberFormatter control_ = (NumberFormatter) control;

        if (m_strType != null)
            control_.setType(m_strType);
        if(m_strFormat != null)
            control_.setFormat(m_strFormat);
        // blankIfZero is always given a non-null value here, because NumberFormatter unboxes it
        // when formatting floats and integers.
        if(m_fBlankIfZero != null)
            control_.setBlankIfZero(m_fBlankIfZero);
        else
            control_.setBlankIfZero(false);
    }

}
