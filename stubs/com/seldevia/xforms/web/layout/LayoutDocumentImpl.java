// Stand-in for the forms layout library: a form layout document; its elements are widgets (widget), captions
// (caption), sub-control groups (subcontrols) and sub-controls (subcontrol).
package com.seldevia.xforms.web.layout;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LayoutDocumentImpl extends DocumentImpl
{
    public LayoutDocumentImpl()
    {
        super();
    }

    private static String localName(String qualifiedName)
    {
        int colon = qualifiedName.indexOf(':');
        return colon >= 0 ? qualifiedName.substring(colon + 1) : qualifiedName;
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        String name = localName(qualifiedName);
        if ("widget".equals(name))
            return new WidgetElement(this, namespaceURI, qualifiedName);
        if ("caption".equals(name))
            return new LayoutCaptionElement(this, namespaceURI, qualifiedName);
        if ("subcontrol".equals(name))
            return new LayoutSubControlElement(this, namespaceURI, qualifiedName);
        return new LayoutElement(this, namespaceURI, qualifiedName);
    }

    public Element createElementNS(String namespaceURI, String qualifiedName, String localName) throws DOMException
    {
        return createElementNS(namespaceURI, qualifiedName);
    }

    public Element createElement(String tagName) throws DOMException
    {
        return createElementNS(null, tagName);
    }

    /** The outermost widget of the layout, or null. */
    public WidgetElement getRootWidgetElement()
    {
        return find(getDocumentElement());
    }

    private static WidgetElement find(Node node)
    {
        if (node == null)
            return null;
        if (node instanceof WidgetElement)
            return (WidgetElement) node;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            WidgetElement found = find(n);
            if (found != null)
                return found;
        }
        return null;
    }
}
