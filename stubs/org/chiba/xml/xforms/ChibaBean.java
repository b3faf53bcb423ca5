// Stand-in for the open-source XForms engine (Chiba): the form being processed (its container document and the
// objects of its elements).
package org.chiba.xml.xforms;

import java.util.HashMap;
import java.util.Map;

import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Document;

public class ChibaBean
{
    private final Container m_container;
    private final Map m_context = new HashMap();

    public ChibaBean(Container container)
    {
        m_container = container;
    }

    public Container getContainer() throws XFormsException
    {
        return m_container;
    }

    /** The container without the checked exception (for the engine's own use). */
    public Container container()
    {
        return m_container;
    }

    public Document getXMLContainer() throws XFormsException
    {
        return m_container.getDocument();
    }

    /** Named values the application hands to the form's processing (e.g. a validation rule). */
    public Map getContext()
    {
        return m_context;
    }

    public XFormsElement lookup(String id)
    {
        return m_container.lookup(id);
    }
}
