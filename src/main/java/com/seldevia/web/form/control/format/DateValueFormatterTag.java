package com.seldevia.web.form.control.format;

import com.seldevia.web.form.Control;

/**
 *  <b>JSP Tag Format:</b>
 * &lt;dmf:datevalueformatter parent="parentname" delimiter="delim" action="logfunction" type="short|medium|long"/&gt;
 */
public final class DateValueFormatterTag extends ValueFormatterTag
{

    private String m_strType = null;

    /**
     * The type is cleared so that a reused tag does not pass an old type to the next control.
     */
    public void release()
    {
        super.release();
        m_strType = null;
    }

    /**
     * Sets the type of the formatter.
     * @param strType the type of the formatter.
     */
    public void setType(String strType)
    {
        m_strType = strType;
    }

    protected Class getControlClass()
    {
        return DateValueFormatter.class;
    }

    /**
     * Without a type attribute, the control keeps its configured default type instead of being set
     * to null.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DateValueFormatter control_ = (DateValueFormatter) control;

        if (m_strType != null)
            control_.setType(m_strType);
    }

}
