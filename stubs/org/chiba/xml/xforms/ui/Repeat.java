// Stand-in for the open-source XForms engine (Chiba): a repeat (the controls shown once per node of a node set).
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class Repeat extends BoundElement
{
    public Repeat(Element element, Container container)
    {
        super(element, container);
    }
}
