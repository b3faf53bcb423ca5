// Stand-in for the open-source XForms engine (Chiba): a select or select1 control.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class Selector extends AbstractFormControl
{
    public Selector(Element element, Container container)
    {
        super(element, container);
    }

    /** select allows several values, select1 one. */
    public boolean isMultiple()
    {
        String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
        return !name.endsWith("select1");
    }
}
