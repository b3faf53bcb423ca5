package com.seldevia.webcomponent.admin.control.erasevalueimage;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * erase a value image tag
 *
 */
public class EraseValueImageTag extends ImageTag
{
    private String m_labelToErase = null;
    /**
     * get the control class - EraseVAlueImage class.
     */
    protected Class getControlClass()
    {
        return EraseValueImage.class;
    }

    /**
     * set the value to erase from where.
     */
    public void setLabeltoerase(String value)
    {
        m_labelToErase = value;
    }

    /**
     * set the erase to what control
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        EraseValueImage ip = (EraseValueImage) control;
    
        // An empty attribute is ignored, so the control keeps its earlier value rather than being
        // given an empty ID.
        if (m_labelToErase != null && m_labelToErase.length() > 0)
            ip.setLabelToErase(m_labelToErase);
    }   
    
    /**
     * this is where the erase button style is drawn.
     */
    protected void renderEnd(JspWriter out)
        throws IOException
    {
        EraseValueImage eviControl = (EraseValueImage)getControl();
        
        // When the target label is empty, nothing is written, not even the tooltip wrapper, so the
        // button is hidden completely.
        if (eviControl.isRenderable())
        {
            super.renderStartToolTip(out);
            super.renderEnd(out);
            super.renderEndToolTip(out);
        }
    }   
}
