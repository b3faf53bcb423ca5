/*
 * JSP tag that records the object, attribute and controltorepresent tag attributes and copies them
 * onto the DocbaseAttributeProxy control it configures.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

/**
 * Web enabled <code>DocbaseAttributeProxy</code> control.
 *
 */
public class DocbaseAttributeProxyTag extends ControlTag
{
    /**
     * Release the state of the tag handler.
     */
    public void release()
    {
        super.release();
        // Clears the recorded values so a reused handler does not carry them into its next use.
        m_strObject = null;
        m_strAttribute = null;
        m_strControlToRepresent = null;
    }

    public void setObject(String strObject)
    {
        m_strObject = strObject;
    }

    public void setAttribute(String strAttr)
    {
        m_strAttribute = strAttr;
    }

    public final void setControltorepresent(String ctlName)
    {
        m_strControlToRepresent = ctlName;
    }

    protected Class getControlClass()
    {
        return DocbaseAttributeProxy.class;
    }

    protected void setControlProperties(Control ctl)
    {
        super.setControlProperties(ctl);
        DocbaseAttributeProxy proxy = (DocbaseAttributeProxy)ctl;
        proxy.setObject(m_strObject);
        proxy.setAttribute(m_strAttribute);
        // Only applied when given, because the control resolves the name on its form at this point
        // and throws if no such control exists yet.
        if (m_strControlToRepresent != null)
            proxy.setControlToRepresent(m_strControlToRepresent);
    }

    private String m_strObject;
    private String m_strAttribute;
    private String m_strControlToRepresent;
}
