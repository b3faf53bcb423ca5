/*
 * Form control holding an object name, an attribute name and an optional reference to another
 * control that it represents.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

/**
 * Control standing in for a Docbase attribute of a <code>DocbaseObject</code>
 * control, optionally representing another control on the form.
 */
public class DocbaseAttributeProxy extends Control
{
    private String m_strObject = null;
    private String m_strAttribute = null;
    private Control m_controlToRepresent = null;

    public DocbaseAttributeProxy()
    {
    }

    public String getObject()
    {
        return m_strObject;
    }

    public void setObject(String object)
    {
        m_strObject = object;
    }

    public final String getAttribute()
    {
        return m_strAttribute;
    }

    public final void setAttribute(String attribute)
    {
        m_strAttribute = attribute;
    }

    public final Control getControlToRepresent()
    {
        return m_controlToRepresent;
    }

    public final void setControlToRepresent(Control controlToRepresent)
    {
        // Null is rejected, so the setters can replace the represented control but never clear it.
        if (controlToRepresent == null)
            throw new IllegalArgumentException("controlToRepresent is a mandatory parameter");
        m_controlToRepresent = controlToRepresent;
    }

    public final void setControlToRepresent(String controlToRepresentName)
    {
        // Resolves the name on this control's form, so the proxy must already belong to a form and
        // the named control must already exist there; otherwise IllegalArgumentException is
        // thrown.
        Control controlToRepresent = getForm().getControl(controlToRepresentName);
        if (controlToRepresent == null)
            throw new IllegalArgumentException("Control " + controlToRepresentName + " does not exist");
        m_controlToRepresent = controlToRepresent;
    }
}
