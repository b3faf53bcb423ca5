// Stand-in for the forms engine: a read-only table of the application's forms: columns (<column id name width
// autofit visible/>) and rows read from the instance nodes its nodeset selects (a row's values are the texts of
// the children named by the column ids).
package com.seldevia.xforms.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.chiba.xml.xforms.Container;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContextAwareReadOnlyTable extends AbstractFormControl
{
    /** One row of the table. */
    public static class ReadOnlyTableItem
    {
        private final Vector m_data;
        private final boolean m_selected;

        ReadOnlyTableItem(Vector data, boolean selected)
        {
            m_data = data;
            m_selected = selected;
        }

        public Vector getData()
        {
            return m_data;
        }

        public boolean isSelected()
        {
            return m_selected;
        }
    }

    public ContextAwareReadOnlyTable(Element element, Container container)
    {
        super(element, container);
    }

    private List<Element> columns()
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && "column".equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                list.add((Element) n);
        }
        return list;
    }

    private Vector columnAttribute(String name)
    {
        Vector values = new Vector();
        for (Element c : columns())
            values.add(c.getAttribute(name));
        return values;
    }

    public Vector getColumnIds()
    {
        return columnAttribute("id");
    }

    public Vector getColumnNames()
    {
        return columnAttribute("name");
    }

    public Vector getColumnWidths()
    {
        return columnAttribute("width");
    }

    public Vector getColumnAutoFits()
    {
        return columnAttribute("autofit");
    }

    public Vector getColumnVisible()
    {
        return columnAttribute("visible");
    }

    public String getSelectedColumnId()
    {
        return getXFormsAttribute("selectedcolumn");
    }

    public String getIsMultiple()
    {
        return String.valueOf(booleanAttribute("multiple", false));
    }

    public String getWidthAutoFit()
    {
        return String.valueOf(booleanAttribute("widthautofit", false));
    }

    public String getHeightAutoFit()
    {
        return String.valueOf(booleanAttribute("heightautofit", false));
    }

    public String getWidth()
    {
        return getXFormsAttribute("width");
    }

    public String getHeight()
    {
        return getXFormsAttribute("height");
    }

    /** The rows (ReadOnlyTableItem) of the nodes the table's nodeset selects; a row is selected when its node says so. */
    public Vector getData()
    {
        Vector<ReadOnlyTableItem> rows = new Vector<ReadOnlyTableItem>();
        String path = getInstancePath();
        if (path == null || getModel().getInstanceDocument() == null)
            return rows;
        NodeList nodes;
        try
        {
            nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, getModel().getInstanceDocument(), XPathConstants.NODESET);
        }
        catch (XPathExpressionException e)
        {
            return rows;
        }
        Vector ids = getColumnIds();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (!(nodes.item(i) instanceof Element))
                continue;
            Element row = (Element) nodes.item(i);
            Vector data = new Vector();
            for (Object id : ids)
            {
                String value = "";
                for (Node n = row.getFirstChild(); n != null; n = n.getNextSibling())
                {
                    if (n instanceof Element && id.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
                    {
                        value = n.getTextContent();
                        break;
                    }
                }
                data.add(value);
            }
            rows.add(new ReadOnlyTableItem(data, "true".equalsIgnoreCase(row.getAttribute("selected"))));
        }
        return rows;
    }
}
