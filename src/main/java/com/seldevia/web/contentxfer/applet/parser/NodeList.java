/*
 * Fixed list of nodes copied from a vector at construction, so later changes to that vector, such
 * as appended children, do not show in it.
 */
package com.seldevia.web.contentxfer.applet.parser;

import java.util.Enumeration;
import java.util.Vector;

public class NodeList
{
    public NodeList(Vector nodes)
    {
        m_nodes = new Vector();
        Enumeration en = nodes.elements();
        while(en.hasMoreElements())
            m_nodes.addElement(en.nextElement());
    }

    public int getLength()
    {
        return m_nodes.size();
    }

    public Node item(int index)
    {
        // Out-of-range indices, negative or too large, give null instead of an exception.
        if(index >= 0 && index <= m_nodes.size() - 1)
            return (Node)m_nodes.elementAt(index);
        else
            return null;
    }

    private Vector m_nodes;
}
