package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A configuration element held in memory: built from a DOM element (recursively) or created
 * directly with a name and a value.
 */
public class ConfigElement extends AbstractConfigElement
{
    private String m_strName;
    private String m_strValue;
    /**
     * A LinkedHashMap keeps attributes in document order, so getAttributeNames and copy list them
     * in that order.
     */
    private Map m_attributes = new LinkedHashMap(4);
    private List m_children = new ArrayList(4);
    private IConfigElement m_parent;

    /**
     * Creates an element with the given name and text value and no parent.
     */
    public ConfigElement(String strName, String strValue)
    {
        m_strName = strName;
        // A null value is stored as "", so getValue never returns null for elements made this way.
        m_strValue = (strValue == null) ? "" : strValue;
    }

    /**
     * Creates the element tree of a DOM element.
     *
     * @param element the DOM element
     * @param parent the parent configuration element, or null for a root
     */
    public ConfigElement(Element element, IConfigElement parent)
    {
        // The parent is set first, because createChild passes this element to its children while
        // they are built.
        m_parent = parent;
        m_strName = element.getNodeName();

        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Attr attr = (Attr)attrs.item(i);
            m_attributes.put(attr.getName(), attr.getValue());
        }

        // Text and CDATA children are joined and then trimmed as one value; for example, " x"
        // followed by CDATA "y " gives "xy".
        StringBuffer text = new StringBuffer();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            switch (node.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    m_children.add(createChild((Element)node));
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    text.append(node.getNodeValue());
                    break;
                // Comments, processing instructions and other node types add nothing.
                default:
                    break;
            }
        }
        m_strValue = text.toString().trim();
    }

    /**
     * Creates the configuration element of a DOM child element; subclasses keep their own type
     * for the children.
     */
    protected ConfigElement createChild(Element child)
    {
        return new ConfigElement(child, this);
    }

    public String getName()
    {
        return m_strName;
    }

    public String getValue()
    {
        return m_strValue;
    }

    /**
     * Sets the text value of this element.
     */
    public void setValue(String strValue)
    {
        m_strValue = (strValue == null) ? "" : strValue;
    }

    public String getAttributeValue(String strName)
    {
        return (String)m_attributes.get(strName);
    }

    public Iterator getAttributeNames()
    {
        // The iterator is read-only, so calling remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(m_attributes.keySet()).iterator();
    }

    public void setAttributeValue(String strName, String strValue)
    {
        // A null value removes the attribute, so getAttributeValue then returns null, as it does
        // for an attribute never set.
        if (strValue == null)
        {
            m_attributes.remove(strName);
        }
        else
        {
            m_attributes.put(strName, strValue);
        }
    }

    public IConfigElement getParent()
    {
        return m_parent;
    }

    void setParent(IConfigElement parent)
    {
        m_parent = parent;
    }

    public Iterator getChildElements()
    {
        return Collections.unmodifiableList(m_children).iterator();
    }

    /**
     * @return the live list of children, for changes made by the config service
     */
    List getChildList()
    {
        // Children added to this list directly do not get their parent set, unlike with
        // addChildElement.
        return m_children;
    }

    public void addChildElement(IConfigElement child)
    {
        // Only ConfigElement children are re-parented; other IConfigElement implementations keep
        // their own parent.
        if (child instanceof ConfigElement)
        {
            ((ConfigElement)child).setParent(this);
        }
        m_children.add(child);
    }

    /**
     * Copies an element tree into new ConfigElement objects.
     *
     * @param source the element to copy
     * @param parent the parent of the copy
     * @param copies if not null, receives copy-to-source entries for every copied element
     */
    static ConfigElement copy(IConfigElement source, IConfigElement parent, Map copies)
    {
        // The copy is always a plain ConfigElement, whatever the type of the source.
        ConfigElement copy = new ConfigElement(source.getName(), source.getValue());
        copy.m_parent = parent;
        for (Iterator it = source.getAttributeNames(); it.hasNext();)
        {
            String name = (String)it.next();
            copy.m_attributes.put(name, source.getAttributeValue(name));
        }
        for (Iterator it = source.getChildElements(); it.hasNext();)
        {
            // Each child is copied with the new copy as its parent, not the source.
            copy.m_children.add(copy((IConfigElement)it.next(), copy, copies));
        }
        // Entries are added after the children are copied, so the map receives the children before
        // their parent.
        if (copies != null)
        {
            copies.put(copy, source);
        }
        return copy;
    }
}
