// Stand-in for the forms engine: which controls of a form depend on which: a control depends on the controls whose
// instance nodes its expressions (relevant, readonly, required, calculate, constraint) refer to.
package com.seldevia.xforms.engine.chiba;

import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.ui.BoundElement;

public class XFormsDependencyGraph
{
    private static final String[] EXPRESSION_ATTRIBUTES = {"relevant", "readonly", "required", "calculate", "constraint"};

    private final Container m_container;

    public XFormsDependencyGraph(Container container)
    {
        m_container = container;
    }

    /** Ids of the controls the control of the id depends on (directly or through others), depth first. */
    public List getDependencyByDepthFirst(String id)
    {
        List<String> result = new ArrayList<String>();
        collect(id, result, new ArrayList<String>());
        return result;
    }

    private void collect(String id, List<String> result, List<String> visiting)
    {
        XFormsElement element = m_container.lookup(id);
        if (element == null || visiting.contains(id))
            return;
        visiting.add(id);
        for (String dependency : directDependencies(element))
        {
            collect(dependency, result, visiting);
            if (!result.contains(dependency))
                result.add(dependency);
        }
    }

    List<String> directDependencies(XFormsElement element)
    {
        List<String> ids = new ArrayList<String>();
        StringBuffer expressions = new StringBuffer();
        for (String attr : EXPRESSION_ATTRIBUTES)
        {
            String value = element.getXFormsAttribute(attr);
            if (value != null)
                expressions.append(' ').append(value);
        }
        if (expressions.length() == 0)
            return ids;
        for (XFormsElement other : m_container.getElements())
        {
            if (other == element || !(other instanceof BoundElement) || !((BoundElement) other).isBound())
                continue;
            String path = ((BoundElement) other).getInstancePath();
            String ref = other.getXFormsAttribute("ref");
            if ((path != null && expressions.indexOf(path) >= 0) || (ref != null && ref.length() > 1 && expressions.indexOf(ref) >= 0))
                ids.add(other.getId());
        }
        return ids;
    }

    /** Ids of the controls that depend (directly) on the control of the id. */
    public List<String> getDependents(String id)
    {
        List<String> ids = new ArrayList<String>();
        for (XFormsElement other : m_container.getElements())
        {
            if (directDependencies(other).contains(id))
                ids.add(other.getId());
        }
        return ids;
    }
}
