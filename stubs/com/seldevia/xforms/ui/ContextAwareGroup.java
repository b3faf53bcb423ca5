// Stand-in for the forms engine: a group of the application's forms (a table group when its appearance is table).
package com.seldevia.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.Group;
import org.w3c.dom.Element;

public class ContextAwareGroup extends Group
{
    public ContextAwareGroup(Element element, Container container)
    {
        super(element, container);
    }

    public boolean isTableGroup()
    {
        return "table".equals(getXFormsAttribute("appearance")) || booleanAttribute("tablegroup", false);
    }
}
