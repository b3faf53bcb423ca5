/*
 * JSP tag for DocbaseAttributeLabel. It copies the object and attribute onto the control, binding
 * the attribute through a datafield when one is given. At render end it writes the label inside a
 * span through DocbaseAttributeLabelUtility.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class DocbaseAttributeLabelTag extends ControlTag
{

    public DocbaseAttributeLabelTag()
    {
        m_strObject = null;
        m_strAttribute = null;
    }

    /**
     * The superclass release runs first here, and then the tag's own fields are cleared.
     */
    public void release()
    {
        super.release();
        m_strObject = null;
        m_strAttribute = null;
    }

    public void setObject(String strObject)
    {
        m_strObject = strObject;
    }

    public void setAttribute(String strAttribute)
    {
        m_strAttribute = strAttribute;
    }

    protected Class getControlClass()
    {
        return DocbaseAttributeLabel.class;
    }

    protected boolean isDatafieldHandlerClass(Class clazz)
    {
        return clazz.equals(DocbaseAttributeLabelTag.class);
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DocbaseAttributeLabel htmlControl = (DocbaseAttributeLabel)control;
        if(m_strObject != null)
            htmlControl.setObject(m_strObject);
        // isDatafieldHandlerClass matches this class, so a datafield, when set, overrides the
        // attribute property. A datafield that cannot be resolved leaves a warning string as the
        // attribute name.
        if(getDatafield() != null && isDatafieldHandlerClass(DocbaseAttributeLabelTag.class))
        {
            String datafieldName = resolveDatafield(getDatafield());
            if(datafieldName != null)
                htmlControl.setAttribute(datafieldName);
            else
                htmlControl.setAttribute("WARNING: Unable to bind field: " + getDatafield());
        } else
        if(m_strAttribute != null)
            htmlControl.setAttribute(m_strAttribute);
    }

    /**
     * Writes nothing for a hidden control. A missing CSS class becomes
     * defaultDocbaseAttributeLabelStyle, while a missing style is left out. The label passes
     * through formatText before output, and a DfException while reading it is rethrown as
     * WrapperRuntimeException.
     */
    protected void renderEnd(JspWriter out)
        throws IOException
    {
        DocbaseAttributeLabel docbaseAttributeLabel = (DocbaseAttributeLabel)getControl();
        if(docbaseAttributeLabel.isVisible())
        {
            String strCssClass = docbaseAttributeLabel.getCssClass();
            String strCssStyle = docbaseAttributeLabel.getCssStyle();
            try
            {
                if(strCssClass == null)
                    strCssClass = "defaultDocbaseAttributeLabelStyle";
                DocbaseAttributeLabelUtility.renderLabel(out, strCssClass, strCssStyle, formatText(docbaseAttributeLabel.getAttributeLabel()));
            }
            catch(DfException ex)
            {
                throw new WrapperRuntimeException("Failed to get attribute label", ex);
            }
        }
    }

    private static final String DEFAULT_CLASS = "defaultDocbaseAttributeLabelStyle";
    private String m_strObject;
    private String m_strAttribute;
}
