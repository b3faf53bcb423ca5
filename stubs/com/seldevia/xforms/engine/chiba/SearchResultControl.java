// Stand-in for the forms engine: a list control showing the result of a DQL query of the form.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class SearchResultControl extends ListViewControl
{
    public SearchResultControl(Element element, Container container)
    {
        super(element, container);
    }

    public String getDql()
    {
        Element dql = FormExpressions.child(element, "dql");
        return dql != null ? dql.getTextContent().trim() : getXFormsAttribute("dql");
    }
}
