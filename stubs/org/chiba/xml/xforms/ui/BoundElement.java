// Stand-in for the open-source XForms engine (Chiba): a user-interface element bound (by ref) to a node of the
// form's instance; its value is read from and written to that node.
package org.chiba.xml.xforms.ui;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

public abstract class BoundElement extends AbstractUIElement
{
    private boolean m_dirty;

    protected BoundElement(Element element, Container container)
    {
        super(element, container);
    }

    public boolean isBound()
    {
        return getXFormsAttribute("ref") != null || getXFormsAttribute("nodeset") != null;
    }

    /** The absolute instance path of the element: its ref within the refs of its ancestors. */
    public String getInstancePath()
    {
        String ref = getXFormsAttribute("ref");
        if (ref == null)
            ref = getXFormsAttribute("nodeset");
        if (ref == null)
            return null;
        if (ref.startsWith("/"))
            return ref;
        for (XFormsElement p = getParentObject(); p != null; p = p.getParentObject())
        {
            if (p instanceof BoundElement && ((BoundElement) p).isBound())
            {
                String base = ((BoundElement) p).getInstancePath();
                return ".".equals(ref) ? base : base + "/" + ref;
            }
        }
        return "/*/" + ref;
    }

    protected Node getInstanceNode()
    {
        Document instance = getModel().getInstanceDocument();
        String path = getInstancePath();
        if (instance == null || path == null)
            return null;
        try
        {
            return (Node) XPathFactory.newInstance().newXPath().evaluate(path, instance, XPathConstants.NODE);
        }
        catch (XPathExpressionException e)
        {
            return null;
        }
    }

    /** The text of the bound instance node (null when unbound or not found). */
    public String getValue()
    {
        Node node = getInstanceNode();
        return node == null ? null : node.getTextContent();
    }

    /** Sets the text of the bound instance node; a change makes the element and the form dirty. */
    public void setValue(String value) throws org.chiba.xml.xforms.exception.XFormsException
    {
        Node node = getInstanceNode();
        if (node == null)
        {
            if (isBound())
                throw new org.chiba.xml.xforms.exception.XFormsException("No instance node at " + getInstancePath() + " for control " + getId());
            return;
        }
        String old = node.getTextContent();
        if (old == null ? value == null : old.equals(value))
            return;
        node.setTextContent(value == null ? "" : value);
        m_dirty = true;
        getContainerObject().setDirty(true);
    }

    public boolean isDirty()
    {
        return m_dirty;
    }

    public boolean isReadOnly()
    {
        return booleanAttribute("readonly", false);
    }
}
