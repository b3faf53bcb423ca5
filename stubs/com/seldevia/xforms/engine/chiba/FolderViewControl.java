// Stand-in for the forms engine: a folder view control (tree and folder information).
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class FolderViewControl extends AbstractFormControl
{
    public FolderViewControl(Element element, Container container)
    {
        super(element, container);
    }

    public String getWidth()
    {
        return getXFormsAttribute("width");
    }

    public String getHight()
    {
        return getXFormsAttribute("height");
    }

    public boolean showTree()
    {
        return booleanAttribute("showtree", true);
    }

    public boolean showFolderInfo()
    {
        return booleanAttribute("showfolderinfo", true);
    }
}
