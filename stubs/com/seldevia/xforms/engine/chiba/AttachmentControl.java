// Stand-in for the forms engine: an attachment control (documents attached to a task or a form).
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;

public class AttachmentControl extends AbstractFormControl
{
    public AttachmentControl(Element element, Container container)
    {
        super(element, container);
    }

    public String getIsMultiple()
    {
        return String.valueOf(booleanAttribute("multiple", false));
    }

    public String getImportLocation()
    {
        return getXFormsAttribute("importlocation");
    }

    public String getAllowImport()
    {
        return String.valueOf(booleanAttribute("allowimport", true));
    }

    public String getAllowChooseFromRepo()
    {
        return String.valueOf(booleanAttribute("allowchoosefromrepo", true));
    }
}
