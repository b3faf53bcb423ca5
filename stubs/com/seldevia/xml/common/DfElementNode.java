// Stand-in for the XML-application library: a node of a small element tree (name, attributes, children) that can
// be written out as XML.
package com.seldevia.xml.common;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfElementNode
{
    private final String m_name;
    private final int m_kind;
    private final Map<String, String> m_attributes = new LinkedHashMap<String, String>();
    private final List<DfElementNode> m_children = new ArrayList<DfElementNode>();

    public DfElementNode(String name, int kind)
    {
        m_name = name;
        m_kind = kind;
    }

    public String getName()
    {
        return m_name;
    }

    public int getKind()
    {
        return m_kind;
    }

    public void setAttribute(String name, String value)
    {
        m_attributes.put(name, value);
    }

    public String getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public void addChild(DfElementNode child)
    {
        m_children.add(child);
    }

    public List<DfElementNode> getChildren()
    {
        return new ArrayList<DfElementNode>(m_children);
    }

    /** Writes the tree as UTF-8 XML. */
    public void print(OutputStream out) throws UnsupportedEncodingException
    {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        print(writer, 0);
        writer.flush();
    }

    private void print(PrintWriter writer, int depth)
    {
        for (int i = 0; i < depth; i++)
            writer.print("  ");
        writer.print('<');
        writer.print(m_name);
        for (Map.Entry<String, String> a : m_attributes.entrySet())
        {
            if (a.getValue() == null)
                continue;
            writer.print(' ');
            writer.print(a.getKey());
            writer.print("=\"");
            writer.print(escape(a.getValue()));
            writer.print('"');
        }
        if (m_children.isEmpty())
        {
            writer.println("/>");
            return;
        }
        writer.println('>');
        for (DfElementNode child : m_children)
            child.print(writer, depth + 1);
        for (int i = 0; i < depth; i++)
            writer.print("  ");
        writer.print("</");
        writer.print(m_name);
        writer.println('>');
    }

    private static String escape(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
