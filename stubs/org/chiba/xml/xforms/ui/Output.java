// Stand-in for the open-source XForms engine (Chiba): an output control.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class Output extends AbstractFormControl
{
    public Output(Element element, Container container)
    {
        super(element, container);
    }

    /** An output shows its value; with a value expression and no binding, the expression text. */
    public String getValue()
    {
        if (isBound())
            return super.getValue();
        return getXFormsAttribute("value");
    }

    public boolean isReadOnly()
    {
        return true;
    }
}
