// Stand-in for the open-source XForms engine (Chiba): one item (row) of a repeat.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Element;

public class RepeatItem extends AbstractUIElement
{
    private final int m_position;
    private boolean m_selected;

    public RepeatItem(Element element, Container container, int position)
    {
        super(element, container);
        m_position = position;
    }

    public int getPosition()
    {
        return m_position;
    }

    public Repeat getRepeat()
    {
        for (XFormsElement p = getParentObject(); p != null; p = p.getParentObject())
        {
            if (p instanceof Repeat)
                return (Repeat) p;
        }
        return null;
    }

    public boolean isSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean selected)
    {
        m_selected = selected;
    }
}
