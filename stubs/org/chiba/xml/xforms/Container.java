// Stand-in for the open-source XForms engine (Chiba): the processed form document with the objects of its elements
// (by id), its model and whether values were changed.
package org.chiba.xml.xforms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Container
{
    private final Document m_document;
    private final Model m_model;
    private final Map<String, XFormsElement> m_elements = new LinkedHashMap<String, XFormsElement>();
    private boolean m_dirty;
    private final Map<String, Object> m_properties = new java.util.HashMap<String, Object>();

    public Container(Document document, Document instance)
    {
        m_document = document;
        m_model = new Model(this, instance);
    }

    public Document getDocument()
    {
        return m_document;
    }

    public Model getModel()
    {
        return m_model;
    }

    public void register(XFormsElement element)
    {
        String id = element.getId();
        if (id != null && id.length() > 0)
            m_elements.put(id, element);
    }

    public XFormsElement lookup(String id)
    {
        return id == null ? null : m_elements.get(id);
    }

    /** The object of an element of the document, or null. */
    public XFormsElement lookup(Element element)
    {
        if (element instanceof NodeImpl && ((NodeImpl) element).getUserData() instanceof XFormsElement)
            return (XFormsElement) ((NodeImpl) element).getUserData();
        String id = element.getAttribute("id");
        return id.length() == 0 ? null : m_elements.get(id);
    }

    /** id -> object of the user-interface elements. */
    public Map getUIElements()
    {
        Map<String, XFormsElement> ui = new LinkedHashMap<String, XFormsElement>();
        for (Map.Entry<String, XFormsElement> e : m_elements.entrySet())
        {
            if (e.getValue() instanceof org.chiba.xml.xforms.ui.AbstractUIElement)
                ui.put(e.getKey(), e.getValue());
        }
        return ui;
    }

    public Collection<XFormsElement> getElements()
    {
        return new ArrayList<XFormsElement>(m_elements.values());
    }

    /** A value the processor keeps with the form (e.g. the context it was loaded from). */
    public Object getProperty(String name)
    {
        return m_properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        m_properties.put(name, value);
    }

    public boolean isDirty()
    {
        return m_dirty;
    }

    public void setDirty(boolean dirty)
    {
        m_dirty = dirty;
    }
}
