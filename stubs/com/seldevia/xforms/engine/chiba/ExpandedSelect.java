// Stand-in for the forms engine: a select control shown with all its choices (check boxes / radio buttons).
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.Selector;
import org.w3c.dom.Element;

public class ExpandedSelect extends Selector
{
    public ExpandedSelect(Element element, Container container)
    {
        super(element, container);
    }
}
