// Stand-in for the open-source XForms engine (Chiba): a trigger (button) control.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.w3c.dom.Element;

public class Trigger extends AbstractFormControl
{
    public Trigger(Element element, Container container)
    {
        super(element, container);
    }

    /** The validation rule a trigger runs before its action (attribute validation of the element), or null. */
    public String getValidationRule(Element triggerElement)
    {
        String rule = triggerElement.getAttribute("validation");
        return rule.length() == 0 ? null : rule;
    }
}
