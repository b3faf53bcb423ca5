// Stand-in for the forms engine: an output of the application's forms.
package com.seldevia.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.Output;
import org.w3c.dom.Element;

public class ContextAwareOutput extends Output
{
    public ContextAwareOutput(Element element, Container container)
    {
        super(element, container);
    }
}
