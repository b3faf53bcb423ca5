package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered collection of nodes, as in the Document Object Model (DOM).
 * @see Element#getChildNodes
 */
public class NodeList
{
    /**
     * Construct a list holding a copy of the given nodes.
     */

    public NodeList( Vector nodes )
    {
        // The nodes are copied one by one, so later changes to the source vector are not seen by
        // this list.
        Enumeration     en = nodes.elements();

        while( true == en.hasMoreElements() )
        {
            m_nodes.addElement( en.nextElement() );
        }
    }

    /**
     * Return the number of nodes in the list.  The range of valid child
     * node indices is 0 to length-1 inclusive.
     */

    public int getLength()
    {
        return( m_nodes.size() );
    }


    /**
     * Retrieve the indexed node from the list.  If index is not a valid index
     * or the list is empty, return null.
     */

    public Node item( int index )
    {
        // Any index outside 0..length-1 returns null instead of throwing.
        if( ( index >= 0 ) && ( index <= ( m_nodes.size() - 1 ) ) )
        {
            return( (Node)m_nodes.elementAt( index ) );
        }
        return( null );
    }


    /** The list of nodes. */

    private Vector m_nodes = new Vector();
}
