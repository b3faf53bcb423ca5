// Stand-in for the forms engine: an image viewer control; its properties are <property provider=".." name=".."
// value=".."/> children.
package com.seldevia.xforms.engine.chiba;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImageViewerControl extends AbstractFormControl
{
    public ImageViewerControl(Element element, Container container)
    {
        super(element, container);
    }

    /** Sets a property (an existing <property> child, or a new one). */
    public void setPropertyValue(String providerId, String name, String value)
    {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !"property".equals(FormExpressions.localName(n)))
                continue;
            Element p = (Element) n;
            if (name.equals(p.getAttribute("name")) && (providerId == null || providerId.equals(p.getAttribute("provider"))))
            {
                p.setAttribute("value", value);
                return;
            }
        }
        Element p = element.getOwnerDocument().createElementNS(element.getNamespaceURI(), "property");
        if (providerId != null)
            p.setAttribute("provider", providerId);
        p.setAttribute("name", name);
        p.setAttribute("value", value);
        element.appendChild(p);
    }

    public String getPropertyValue(String providerId, String name)
    {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !"property".equals(FormExpressions.localName(n)))
                continue;
            Element p = (Element) n;
            if (name.equals(p.getAttribute("name")) && (providerId == null || providerId.equals(p.getAttribute("provider"))))
                return p.hasAttribute("value") ? p.getAttribute("value") : p.getTextContent().trim();
        }
        return null;
    }
}
