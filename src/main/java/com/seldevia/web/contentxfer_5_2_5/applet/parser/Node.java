package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of the hand-rolled DOM tree. An element node parses itself straight from a char buffer,
 * records the buffer indices of its start and end tags, and builds its children recursively.
 */
abstract public class Node
{
    // This method returns this node and all of its descendants in pre-order
    public Enumeration getPreorderEnumeration()
    {
        Vector retVal = new Vector();

        // The recursion adds each node before its children, so the enumeration is in pre-order.
        // For a root with children A and B, where A has child C, the order is root, A, C, B.
        findChildren( retVal );

        return( retVal.elements() );
    }

    public void appendChild( Node newChild )
    {
        m_children.addElement( newChild );
    }

    public NodeList getChildNodes()
    {
        // The list holds a copy of the child vector, so appending or removing children afterwards
        // does not change a NodeList already returned.
        return( new NodeList( m_children ) );
    }


    public short getNodeType()
    {
        return( (short)m_type );
    }

    abstract public String getNodeValue();

    public String dump()
    {
        StringBuffer    retVal = new StringBuffer();

        retVal.append( "Dump of node: " + getNodeName() + "\n" );

        if( m_type == DOCUMENT_NODE )
        {
            retVal.append( "  Type = DOCUMENT_NODE\n" );
        }
        else if( m_type == ELEMENT_NODE )
        {
            retVal.append( "  Type = ELEMENT_NODE\n" );
        }
        else if( m_type == ATTRIBUTE_NODE )
        {
            retVal.append( "  Type = ATTRIBUTE_NODE\n" );
        }
        else if( m_type == TEXT_NODE )
        {
            retVal.append( "  Type = TEXT_NODE\n" );
        }
        else
        {
            retVal.append( "  Type = UNKNOWN\n" );
        }

        retVal.append( "  Child count = " + m_children.size() + "\n" );
        retVal.append( "  Node value  = [" + getNodeValue() + "]\n" );

        return( retVal.toString() );
    }

    public String getNodeName()
    {
        return( m_nodeName );
    }

    public boolean hasChildNodes()
    {
        return( ( m_children.size() > 0 ) );
    }

    public Node removeChild( Node child )
    {
        // removeElement drops only the first occurrence, compared with equals. The parent pointer
        // of the removed child is left unchanged.
        if( true == m_children.removeElement( child ) )
        {
            return( child );
        }
        return( null );
    }

    public Node getFirstChild()
    {
        if( m_children.size() > 0 )
        {
            return( (Node)m_children.elementAt( 0 ) );
        }

        return( null );
    }

    public Node getParentNode()
    {
        return( m_parentNode );
    }

   /**
    * Counts ancestors, so a node with no parent has depth 0 and each of its children has depth 1.
    */
   public int getDepth()
    {
        int         retVal = 0;
        Node        parent = getParentNode();

        while( null != parent )
        {
            retVal++;
            parent = parent.getParentNode();
        }

        return( retVal );
    }

    private void findChildren( Vector v )
    {
        v.addElement( this );
        Node        thisNode;

        NodeList n = getChildNodes();

        for( int i = 0; i < n.getLength(); i++ )
        {
            thisNode = n.item( i );
            thisNode.findChildren( v );
        }
    }

    private void findTagName( char[] ca, int index )
        throws ParseException
    {
        StringBuffer    tempName = new StringBuffer();
        char            c;


        // index points at '<', so the name starts one character later.
        int i = index + 1;  // Advance past '<'

        while( i < ca.length )
        {
            c = ca[ i ];

            // The name ends at '>', '/' or whitespace. If the buffer runs out first, what has been
            // read so far is accepted as the name.
            if( true == isNameEnd( c ) )
            {
                break;
            }
            else
            {
                if( true == isNmtoken( c ) )
                {
                    tempName.append( c );
                }
                else
                {
                    throw new ParseException( "Invalid character in tag name", ca, i );
                }
            }

            i++;

        }   // while(not end of Element name)

        // Reject an empty tag name
        if( true == tempName.toString().equals( "" ) )
        {
            throw new ParseException( "Node name is empty", ca, i );
        }

        // Record results
        m_nodeName = tempName.toString();

    }

    /**
     * Records the first '>' at or after index. If there is none, m_startTagCloseIndex stays -1. A
     * '/' just before '>' marks the element as self-closing.
     */
    private void findStartTagClose( char[] ca, int index )
        throws ParseException
    {
        for( int i = index; i < ca.length; i++ )
        {
            if( '>' == ca[ i ] )
            {
                m_startTagCloseIndex = i;

                // Is this an empty tag?  That is, its open and close at once,
                // like so...<tagname/>
                if( '/' == ca[ i - 1 ] )
                {
                    m_isEmpty = true;
                }

                return;
            }
        }
    }

    /**
     * A self-closing element ends at its start tag's '>'. Any other element ends at its end tag's
     * '>'. The caller's child loop resumes just past this index.
     */
    private int getCloseIndex()
    {
        if( true == m_isEmpty )
        {
            return( m_startTagCloseIndex );
        }
        else
        {
            return( m_endTagCloseIndex );
        }
    }

    /**
     * Scans for the matching end tag and counts nested elements with the same name, so in
     * <a><a></a></a> the outer a closes at the second </a>. Other names are not counted, and no
     * other tag names are checked.
     */
    private void findCloseTag( char[] ca, int index )
        throws ParseException
    {
        DOMParser.log( "\nSearching for close of tag: " + m_nodeName );


        // When we start, we're in an element node.  The minimum depth of
        // the tree must be 1, for the current tag.
        int         thisTagCount = 1;

        for( int i = index; i < ca.length; i++ )
        {
            // Assuming a close tag...
            if( ( '<' == ca[ i ] ) && ( i + 1 < ca.length ) && ( '/' == ca[ i + 1 ] ) )
            {
                // Try to read the tag name.  If it matches, we can verify that
                // it is properly closed '>'.
                StringBuffer        thisElementCloseName = new StringBuffer();
                // The close name runs until whitespace or '>'.
                int                 j = i + 2;
                while( ( j < ca.length ) && ( false == isWhitespace( ca[ j ] ) ) )
                {
                    if( '>' == ca[ j ] )
                    {
                        break;
                    }
                    thisElementCloseName.append( ca[ j ] );
                    j++;
                }

                // We've read the close tag name, or bailed out due to finding '>'
                if( true == thisElementCloseName.toString().equals( m_nodeName ) )
                {
                    DOMParser.log( "Close element for <" + thisElementCloseName + "> at " + i + " Depth = " + thisTagCount );

                    // Decrement the nesting level
                    thisTagCount--;

                    // If we're at zero nesting, we've found the close tag
                    if( 0 == thisTagCount )
                    {
                        DOMParser.log( "Closed " + m_nodeName );

                        m_endTagOpenIndex = i;

                        int         k = j;

                        if( j >= ca.length )
                        {
                            throw new ParseException( "End of buffer(1) reached without finding close for element " + m_nodeName, ca, i );
                        }

                        // Whitespace ended the tag name; only whitespace may precede '>'
                        if( true == isWhitespace( ca[ j ] ) )
                        {
                            // Find '>', else fail
                            while( ( k < ca.length ) && ( '>' != ca[ k ] ) )
                            {
                                // No '>', found non-whitespace character, evil
                                if( false == isWhitespace( ca[ k ] ) )
                                {
                                    throw new ParseException( "Invalid character found in close tag " + m_nodeName, ca, k );
                                }
                                k++;
                            }

                            // This fires only when the final buffer character is whitespace rather
                            // than '>'.
                            if( ( k == ( ca.length - 1 ) ) && ( '>' != ca[ k ] ) )
                            {
                                throw new ParseException( "End of buffer(1) reached without finding close for element " + m_nodeName, ca, k );
                            }
                        }


                        // Should now be positioned over '>'
                        m_endTagCloseIndex = k;

                        // All done...
                        return;
                    }

                }   // if( match )

            }   // if( '</' )

            // Potential same tag nesting...
            else if( '<' == ca[ i ] )
            {
                StringBuffer        newElementName = new StringBuffer();

                int                 k = i + 1;
                while( ( k < ca.length ) && ( false == isWhitespace( ca[ k ] ) ) )
                {
                    if( ( '/' == ca[ k ] ) || ( '>' == ca[ k ] ) )
                    {
                        break;
                    }
                    newElementName.append( ca[ k ] );
                    k++;
                }

                DOMParser.log( "Open element <" + newElementName + ">" );

                // Does this match how we started?
                if( true == newElementName.toString().equals( m_nodeName ) )
                {
                    DOMParser.log( "Open matches current node name" );

                    int             jj = i;

                    boolean         isEmpty = false;

                    // Scan to end, or check for '>', and if true, look for '/'
                    while( jj < ca.length )
                    {
                        // Open empty element, don't increment count
                        if( ( '>' == ca[ jj ] ) && ( '/' == ca[ jj - 1 ] ) )
                        {
                            isEmpty = true;
                        }

                        // Exit loop either way.
                        if( '>' == ca[ jj ] )
                        {
                            break;
                        }
                        jj++;
                    }   // while( not before buffer end )

                    // If this was a tag like so: <tagname /> don't increment
                    // the count - it won't nest
                    if( false == isEmpty )
                    {
                        // This means depth increases...
                        DOMParser.log( "Incrementing nesting count for " + m_nodeName );
                        thisTagCount++;
                    }
                    else
                    {
                        DOMParser.log( "Open of empty element ignored" );
                    }
                }
            }
            // Else keep looking...
        }

        // Not good
        throw new ParseException( "End of buffer(2) reached without finding close for element " + m_nodeName, ca, index);
    }

    /**
     * Only tab, CR, LF and space count as whitespace. Other Unicode spaces are treated as ordinary
     * name characters.
     */
    protected static boolean isWhitespace( char c )
    {
        if( '\t' == c )
        {
            return( true );
        }
        else if( '\r' == c )
        {
            return( true );
        }
        else if( '\n' == c )
        {
            return( true );
        }
        else if( ' ' == c )
        {
            return( true );
        }

        return( false );
    }

    private static boolean isNameEnd( char c )
    {
        if( '>' == c )
        {
            return( true );
        }
        if( '/' == c )
        {
            return( true );
        }
        if( true == isWhitespace( c ) )
        {
            return( true );
        }
        return( false );
    }

    /**
     * Any character that is not whitespace is accepted in a name.
     */
    private static boolean isNmtoken( char c )
    {
        return( !isWhitespace( c ) );
    }

    // Node types
    static final public int DOCUMENT_NODE = 0;
    static final public int ELEMENT_NODE = 1;
    static final public int TEXT_NODE = 2;
    static final public int ATTRIBUTE_NODE = 3;

    protected String        m_nodeName;
    protected int           m_type;

    protected Node          m_parentNode = null;
    protected AttributeNode m_attributeNode = null;
    protected Vector        m_children = new Vector();

    public Node( int  type )
    {
        m_type = type;
    }

    /**
     * Parses the element whose '<' is at ca[index] and links it under parentNode before its
     * children are parsed. parentNode must not be null.
     */
    public Node( Node parentNode, char[] ca, int index ) throws ParseException
    {
        m_type = ELEMENT_NODE;

        // Ensure that this is a valid start tag.
        if( '<' != ca[ index ] )
        {
            throw new ParseException( "Node constructor expecting '<'", ca, index );
        }

        m_startTagOpenIndex = index;

        // Read node name
        findTagName( ca, index );

        // Record parent pointer
        m_parentNode = parentNode;

        // The node is appended to its parent before its own children exist, so siblings end up in
        // document order.
        parentNode.appendChild( this );

        // Try to find the tag close
        findStartTagClose( ca, index );

        // Create the attribute node
        int             start = ( m_startTagOpenIndex + m_nodeName.length() + 1 );
        // For a self-closing tag, the trailing '/' falls inside this range.
        int             end = m_startTagCloseIndex - 1;
        m_attributeNode = new AttributeNode( this, ca, start, end );

        // Find the matching close tag
        if( false == m_isEmpty )
        {
            findCloseTag( ca, ( m_startTagCloseIndex + 1 ) );
        }

        // Parse this node's children
        int             textLength = 0;
        int             textStartOffset = ( m_startTagCloseIndex + 1 );
        Node            newElement;

        // For a self-closing element, m_endTagOpenIndex is -1, so this loop does not run.
        for( int i = ( m_startTagCloseIndex + 1 ); i < m_endTagOpenIndex; i++ )
        {
            // Is the current character '<'?
            if( '<' == ca[ i ] )
            {
                // If there is current text data, it is a different node...
                if( textLength > 0 )
                {
                    // The pending text run is flushed before the child element, so text and
                    // element children keep their order.
                    newElement = new TextNode( this, ca, textStartOffset, textLength );
                    textLength = 0;
                }

                newElement = new Element( this, ca, i );
                // Skips past the child's subtree. The i++ in the loop then moves one past that
                // child's closing '>'.
                i = newElement.getCloseIndex();
            }
            // Append this character as text
            else
            {
                // New text: Record the starting index
                if( 0 == textLength )
                {
                    textStartOffset = i;
                }
                textLength++;
            }
        }

        // Trailing text after the last child element
        if( textLength > 0 )
        {
            newElement = new TextNode( this, ca, textStartOffset, textLength );
            textLength = 0;
        }
    }

    private int         m_startTagOpenIndex = -1;
    private int         m_startTagCloseIndex = -1;
    private int         m_endTagOpenIndex = -1;
    private int         m_endTagCloseIndex = -1;
    private boolean     m_isEmpty = false;
}
