package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;

/**
 * A DOM <code>Text</code> node.
 */
public class TextNode extends Node
{
    /**
     * The text is decoded through SafeXMLString before it is stored, and the node adds itself to
     * parent's children. parent must not be null.
     */
    public TextNode( Node parent, char[] ca, int startIndex, int length )
    {
        // We always create new text nodes; set the NODE type
        super( Node.TEXT_NODE );

        m_parentNode = parent;

        String      strTmp;

        // We don't care if text is broken into multiple
        // text objects, so make it easy to concatenate
        // immediately.
        strTmp = new String( ca, startIndex, length );

        append( SafeXMLString.decode( strTmp ) );

        m_parentNode.appendChild( this );
    }

    /**
     * Append a character to this element.
     */

    private void append( char c )
    {
        m_text.append( c );
    }

    /**
     * Append a range of characters to the element.
     */

    private void append( char[] ca, int startIndex, int length )
    {
        String  text = new String( ca, startIndex, length );
        m_text.append( text );
    }

    private void append( String text )
    {
        m_text.append( text );
    }

    /**
     * Returns the decoded text, never the raw buffer slice.
     */
    public String getNodeValue()
    {
        return( m_text.toString() );
    }

    /** An element's text. */

    private StringBuffer m_text = new StringBuffer();
}
