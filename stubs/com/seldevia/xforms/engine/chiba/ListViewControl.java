// Stand-in for the forms engine: a list control of a form; its columns (<column> children: name, label, datatype,
// visible, sortorder, defaultsort, with <state> children for styled values) and its filter (<expressionset>).
package com.seldevia.xforms.engine.chiba;

import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;

import java.util.ArrayList;
import java.util.List;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ListViewControl extends AbstractFormControl
{
    private List<Column> m_columns;

    public ListViewControl(Element element, Container container)
    {
        super(element, container);
    }

    /** A column of a list control. */
    public static class Column
    {
        /** A display state of a column's values: shown with an icon, style, label when its expression holds. */
        public static class ColumnState
        {
            private final Element m_element;
            private final ExpressionSet m_expressionSet;

            ColumnState(Element element)
            {
                m_element = element;
                m_expressionSet = FormExpressions.expressionSetOf(element);
            }

            private String attr(String name)
            {
                return m_element.hasAttribute(name) ? m_element.getAttribute(name) : null;
            }

            public String getIcon()
            {
                return attr("icon");
            }

            public String getStyle()
            {
                return attr("style");
            }

            public String getCSSClass()
            {
                return attr("cssclass");
            }

            public String getLabel()
            {
                return attr("label");
            }

            public ExpressionSet getExpressionSet()
            {
                return m_expressionSet;
            }

            boolean isDefault()
            {
                return "true".equalsIgnoreCase(attr("default"));
            }
        }

        private final Element m_element;
        private final List<ColumnState> m_states = new ArrayList<ColumnState>();

        Column(Element element)
        {
            m_element = element;
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && "state".equals(FormExpressions.localName(n)))
                    m_states.add(new ColumnState((Element) n));
            }
        }

        private String attr(String name)
        {
            return m_element.hasAttribute(name) ? m_element.getAttribute(name) : null;
        }

        public String getId()
        {
            String id = attr("id");
            return id != null ? id : getName();
        }

        public String getName()
        {
            return attr("name");
        }

        public String getAlias()
        {
            return attr("alias");
        }

        public String getLabel()
        {
            String label = attr("label");
            return label != null ? label : getName();
        }

        public String getAttribute(String name)
        {
            return attr(name);
        }

        public String getType()
        {
            return attr("type");
        }

        public EXPRESSIONTYPE getDataType()
        {
            return EXPRESSIONTYPE.forName(attr("datatype"));
        }

        public boolean isVisible()
        {
            return !"false".equalsIgnoreCase(attr("visible"));
        }

        /** The display format of the column's values (e.g. a date pattern), or null. */
        public String getFormat()
        {
            return attr("format");
        }

        public String getSortOrder()
        {
            return attr("sortorder");
        }

        boolean isDefaultSort()
        {
            return "true".equalsIgnoreCase(attr("defaultsort"));
        }

        public String getChildValue(String name)
        {
            Element child = FormExpressions.child(m_element, name);
            return child == null ? null : child.getTextContent().trim();
        }

        public boolean getChildValueAsBoolean(String name)
        {
            return "true".equalsIgnoreCase(getChildValue(name));
        }

        public boolean getAllowMultipleChoices()
        {
            return "true".equalsIgnoreCase(attr("multiple"));
        }

        /** The display states of the column, or null when it has none. */
        public List getColumnStates()
        {
            return m_states.isEmpty() ? null : new ArrayList<ColumnState>(m_states);
        }

        public ColumnState getDefaultColumnState()
        {
            for (ColumnState state : m_states)
            {
                if (state.isDefault())
                    return state;
            }
            return null;
        }
    }

    public List<Column> getColumns()
    {
        if (m_columns == null)
        {
            m_columns = new ArrayList<Column>();
            Element columns = FormExpressions.child(element, "columns");
            Element parent = columns != null ? columns : element;
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && "column".equals(FormExpressions.localName(n)))
                    m_columns.add(new Column((Element) n));
            }
        }
        return m_columns;
    }

    public Column getColumn(String name)
    {
        for (Column column : getColumns())
        {
            if (column.getName() != null && column.getName().equals(name))
                return column;
        }
        return null;
    }

    public Column getDefaultSortColumn()
    {
        for (Column column : getColumns())
        {
            if (column.isDefaultSort())
                return column;
        }
        return null;
    }

    public ExpressionSet getExpressionSet()
    {
        return FormExpressions.expressionSetOf(element);
    }

    public String getWidth()
    {
        return getXFormsAttribute("width");
    }

    public String getHeight()
    {
        return getXFormsAttribute("height");
    }

    public boolean isWidthAutoFit()
    {
        return booleanAttribute("widthautofit", false);
    }

    public boolean isHeightAutoFit()
    {
        return booleanAttribute("heightautofit", false);
    }
}
