// Stand-in for the open-source XForms engine (Chiba): the model of a form: its instance document.
package org.chiba.xml.xforms;

import org.w3c.dom.Document;

public class Model
{
    private final Container m_container;
    private Document m_instance;

    public Model(Container container, Document instance)
    {
        m_container = container;
        m_instance = instance;
    }

    public Container getContainer()
    {
        return m_container;
    }

    public Document getInstanceDocument()
    {
        return m_instance;
    }

    public void setInstanceDocument(Document instance)
    {
        m_instance = instance;
    }
}
