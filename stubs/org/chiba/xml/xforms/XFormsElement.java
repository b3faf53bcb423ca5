// Stand-in for the open-source XForms engine (Chiba): the object behind an element of a form document. Its
// settings are read from the element's attributes; it is attached to the element as the element's user data.
package org.chiba.xml.xforms;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class XFormsElement implements XFormsConstants
{
    protected final Element element;
    protected final Container container;

    protected XFormsElement(Element element, Container container)
    {
        this.element = element;
        this.container = container;
        if (element instanceof NodeImpl)
            ((NodeImpl) element).setUserData(this);
    }

    public Element getElement()
    {
        return element;
    }

    public String getId()
    {
        return element.getAttribute("id");
    }

    public Container getContainerObject()
    {
        return container;
    }

    /** The nearest ancestor element that has an XForms object, or null. */
    public XFormsElement getParentObject()
    {
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode())
        {
            XFormsElement parent = container.lookup((Element) n);
            if (parent != null)
                return parent;
        }
        return null;
    }

    /** The model the element belongs to. */
    public Model getModel()
    {
        return container.getModel();
    }

    /** An attribute by local name, in no namespace or any namespace (null when absent). */
    public String getXFormsAttribute(String localName)
    {
        if (element.hasAttribute(localName))
            return element.getAttribute(localName);
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Attr a = (Attr) attrs.item(i);
            String name = a.getLocalName() != null ? a.getLocalName() : a.getName();
            int colon = name.indexOf(':');
            if (colon >= 0)
                name = name.substring(colon + 1);
            if (name.equals(localName))
                return a.getValue();
        }
        return null;
    }

    protected boolean booleanAttribute(String localName, boolean defaultValue)
    {
        String value = getXFormsAttribute(localName);
        return value == null || value.length() == 0 ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    /** The text of the first child element of the local name (e.g. label, alert), or null. */
    protected String childText(String localName)
    {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                return n.getTextContent().trim();
        }
        return null;
    }
}
