// Stand-in for the forms engine: the instance of a processed form: its data document and the controls bound to it.
package com.seldevia.xforms.engine.chiba;

import java.util.LinkedHashSet;
import java.util.Set;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Document;

public class Instance
{
    private final Container m_container;
    private final XFormsDependencyGraph m_graph;

    public Instance(Container container)
    {
        m_container = container;
        m_graph = new XFormsDependencyGraph(container);
    }

    public Document getDocument()
    {
        return m_container.getModel().getInstanceDocument();
    }

    public XFormsDependencyGraph getXFormsDependencyGraph()
    {
        return m_graph;
    }

    /** The controls bound to the node of the path or to nodes below it. */
    public Set<AbstractFormControl> getControlSetByXPath(String xpath)
    {
        Set<AbstractFormControl> controls = new LinkedHashSet<AbstractFormControl>();
        for (XFormsElement element : m_container.getElements())
        {
            if (!(element instanceof AbstractFormControl) || !((AbstractFormControl) element).isBound())
                continue;
            String path = ((AbstractFormControl) element).getInstancePath();
            if (path != null && (path.equals(xpath) || path.startsWith(xpath + "/")))
                controls.add((AbstractFormControl) element);
        }
        return controls;
    }
}
