package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

/**
 * Tag for the separator control; prints the separator text when the
 * control is visible or rendering of invisible controls is requested.
 */
public class DocbaseAttributeSeparatorTag extends ControlTag
{

    /** This holds the text that is to be displayed */
    private String m_strSeparator = null;
    /**
     * Parsed with Boolean.parseBoolean, so only a case-insensitive "true" turns this on; null or
     * any other text leaves it false.
     */
    private boolean m_bRenderIfInvisible = false;

    /**
     * Creates an instance.
     */
    public DocbaseAttributeSeparatorTag()
    {
        super();
    }

    /** Release method of the tag */
    public void release()
    {
        super.release();
        m_strSeparator = null;
        // Tag handlers may be pooled and reused, so the flag is reset to its default along with
        // the text.
        m_bRenderIfInvisible = false;
    }

    /** Setter method */
    public void setSeparator(String text)
    {
        m_strSeparator = text;
    }

    /** Setter method */
    void setRenderifinvisible(String bRenderIfInvisible)
    {
        m_bRenderIfInvisible = Boolean.parseBoolean(bRenderIfInvisible);
    }

    /**
     * Method to print the separator string in html
     *
     * @param out Writer that writes to the client
     * @throws java.io.IOException
     */
    protected void renderEnd(javax.servlet.jsp.JspWriter out)
    throws java.io.IOException
    {
        DocbaseAttributeSeparator separator = (DocbaseAttributeSeparator) getControl();

        // A hidden separator is printed only when rendering of invisible controls was asked for.
        if (separator.isVisible() || m_bRenderIfInvisible)
        {
            String strSeparator = "";

            if (separator.getSeparator() != null)
            {
                strSeparator = separator.getSeparator();
            }

            out.print(strSeparator);
        }
    }

    /**
     * Method that returns the name of the corresponding java control for this
     * tag
     *
     * @return Control as java code
     */
    protected Class getControlClass()
    {
        return DocbaseAttributeSeparator.class;
    }

    /**
     * Sets the properties of the control
     *
     * @param control Java code
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        DocbaseAttributeSeparator separator = (DocbaseAttributeSeparator) control;

        // A separator already set on the control is overwritten only when the tag itself names
        // one.
        if (m_strSeparator != null)
        {
            separator.setSeparator(m_strSeparator);
        }
    }
}
