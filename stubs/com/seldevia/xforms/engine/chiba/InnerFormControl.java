// Stand-in for the forms engine: a control that shows another form inside this one.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class InnerFormControl extends AbstractFormControl
{
    public InnerFormControl(Element element, Container container)
    {
        super(element, container);
    }

    /** The name of the form template shown inside. */
    public String getFormstemplate()
    {
        return getXFormsAttribute("formstemplate");
    }
}
