// Stand-in for the forms engine: a control bound to a workflow package.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class PackageControl extends AbstractFormControl
{
    public PackageControl(Element element, Container container)
    {
        super(element, container);
    }

    public String getPackageName()
    {
        return getXFormsAttribute("package");
    }
}
