// Stand-in for the forms engine: a list control of the content of a folder.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class FolderContentControl extends ExpressionSetListControl
{
    public FolderContentControl(Element element, Container container)
    {
        super(element, container);
    }

    public boolean isAutoSelectRow()
    {
        return booleanAttribute("autoselectrow", false);
    }
}
