// Stand-in for the forms engine: a set of filters a user picks from (<filter label=".." selected="..">
// <expressionset/></filter> children).
package com.seldevia.xforms.ui;

import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.xforms.engine.chiba.FormExpressions;

import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContextAwareFilterset extends AbstractFormControl
{
    /** One filter of the set. */
    public static class Filter
    {
        private final String m_label;
        private final ExpressionSet m_expressionSet;
        private boolean m_selected;

        Filter(Element element)
        {
            m_label = element.getAttribute("label");
            m_expressionSet = FormExpressions.expressionSetOf(element);
            m_selected = "true".equalsIgnoreCase(element.getAttribute("selected"));
        }

        public String getLabel()
        {
            return m_label;
        }

        public ExpressionSet getExpressionSet()
        {
            return m_expressionSet;
        }

        public boolean isSelected()
        {
            return m_selected;
        }

        public void setIsSelected(boolean selected)
        {
            m_selected = selected;
        }
    }

    private List<Filter> m_filters;

    public ContextAwareFilterset(Element element, Container container)
    {
        super(element, container);
    }

    public String getAppearance()
    {
        return getXFormsAttribute("appearance");
    }

    public List getFilters()
    {
        if (m_filters == null)
        {
            m_filters = new ArrayList<Filter>();
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && "filter".equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                    m_filters.add(new Filter((Element) n));
            }
        }
        return m_filters;
    }

    /** The (first) selected filter, or null. */
    public Filter getSelectedValue()
    {
        for (Object f : getFilters())
        {
            if (((Filter) f).isSelected())
                return (Filter) f;
        }
        return null;
    }
}
