// Stand-in for the open-source XForms engine (Chiba): an element of the user interface of a form.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Element;

public abstract class AbstractUIElement extends XFormsElement
{
    private Boolean m_visible;

    protected AbstractUIElement(Element element, Container container)
    {
        super(element, container);
    }

    /** Visible unless made so or marked not relevant in the form. */
    public boolean isVisible()
    {
        if (m_visible != null)
            return m_visible.booleanValue();
        return booleanAttribute("relevant", true) && booleanAttribute("visible", true);
    }

    public void setVisible(boolean visible)
    {
        m_visible = Boolean.valueOf(visible);
    }

    /** The tab index of the element (attribute navindex / tabindex), or null. */
    public String getTabIndex()
    {
        String index = getXFormsAttribute("navindex");
        return index != null ? index : getXFormsAttribute("tabindex");
    }
}
