// Stand-in for the forms engine: a list control whose values are shown by the states of its columns.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class ExpressionSetListControl extends ListViewControl
{
    public ExpressionSetListControl(Element element, Container container)
    {
        super(element, container);
    }
}
