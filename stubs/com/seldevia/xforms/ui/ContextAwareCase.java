// Stand-in for the forms engine: a case of a switch of the application's forms.
package com.seldevia.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.Case;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContextAwareCase extends Case
{
    public ContextAwareCase(Element element, Container container)
    {
        super(element, container);
    }

    /** Whether a visible control of the case holds a value that is not valid. */
    public boolean containsInvalidControl()
    {
        NodeList all = element.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++)
        {
            Node n = all.item(i);
            XFormsElement x = container.lookup((Element) n);
            if (x instanceof AbstractFormControl && ((AbstractFormControl) x).isVisible() && !((AbstractFormControl) x).isValid())
                return true;
        }
        return false;
    }
}
