// Stand-in for the forms engine: a list control of process definitions.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class ProcessListControl extends ExpressionSetListControl
{
    public ProcessListControl(Element element, Container container)
    {
        super(element, container);
    }
}
