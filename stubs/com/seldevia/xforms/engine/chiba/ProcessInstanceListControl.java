// Stand-in for the forms engine: a list control of process instances.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class ProcessInstanceListControl extends ExpressionSetListControl
{
    public ProcessInstanceListControl(Element element, Container container)
    {
        super(element, container);
    }
}
