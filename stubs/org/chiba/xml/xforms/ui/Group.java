// Stand-in for the open-source XForms engine (Chiba): a group of controls.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class Group extends BoundElement
{
    public Group(Element element, Container container)
    {
        super(element, container);
    }

    public String getLabel()
    {
        return childText("label");
    }
}
