// Stand-in for the open-source XForms engine (Chiba): a case of a switch; one case of a switch is selected.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Case extends AbstractUIElement
{
    private boolean m_selected;

    public Case(Element element, Container container)
    {
        super(element, container);
        m_selected = booleanAttribute("selected", false);
    }

    public boolean isSelected()
    {
        return m_selected;
    }

    /** Selects this case and deselects the other cases of its switch. */
    public void select() throws org.chiba.xml.xforms.exception.XFormsException
    {
        Node parent = element.getParentNode();
        if (parent != null)
        {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && n != element)
                {
                    XFormsElement other = container.lookup((Element) n);
                    if (other instanceof Case)
                        ((Case) other).deselect();
                }
            }
        }
        m_selected = true;
    }

    public void deselect()
    {
        m_selected = false;
    }
}
