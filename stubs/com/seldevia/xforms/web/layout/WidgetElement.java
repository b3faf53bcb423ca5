// Stand-in for the forms layout library: a widget of a form layout: its kind (attribute widget-type), the form
// control it shows (attribute control), its caption, sub-controls and child widgets.
package com.seldevia.xforms.web.layout;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class WidgetElement extends LayoutElement
{
    public WidgetElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName)
    {
        super(ownerDocument, namespaceURI, qualifiedName);
    }

    public WIDGET getWidget()
    {
        return WIDGET.forName(getAttribute("widget-type"));
    }

    /** The id of the form control the widget shows. */
    public String getUIControlName()
    {
        return getAttribute("control");
    }

    public String getControlName()
    {
        return hasAttribute("name") ? getAttribute("name") : getUIControlName();
    }

    public String getConstraints()
    {
        return getAttribute("constraints");
    }

    public WidgetElement getParentWidgetElement()
    {
        for (Node n = getParentNode(); n != null; n = n.getParentNode())
        {
            if (n instanceof WidgetElement)
                return (WidgetElement) n;
        }
        return null;
    }

    public List getChildWidgetElements()
    {
        List<WidgetElement> children = new ArrayList<WidgetElement>();
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof WidgetElement)
                children.add((WidgetElement) n);
        }
        return children;
    }

    public LayoutCaptionElement getCaptionElement()
    {
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof LayoutCaptionElement)
                return (LayoutCaptionElement) n;
        }
        return null;
    }

    /** The element holding the sub-controls' layout, or null. */
    public LayoutElement getSubControlsElement()
    {
        for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof LayoutElement && !(n instanceof WidgetElement) && !(n instanceof LayoutCaptionElement)
                && !(n instanceof LayoutSubControlElement))
                return (LayoutElement) n;
        }
        return null;
    }

    public List<LayoutSubControlElement> getSubControlElements()
    {
        List<LayoutSubControlElement> list = new ArrayList<LayoutSubControlElement>();
        LayoutElement parent = getSubControlsElement();
        for (Node n = (parent != null ? parent : this).getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof LayoutSubControlElement)
                list.add((LayoutSubControlElement) n);
        }
        return list;
    }
}
