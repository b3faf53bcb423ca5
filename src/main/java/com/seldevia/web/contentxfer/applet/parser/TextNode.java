/*
 * Text found between an element's tags, stored after passing through SafeXMLString.decode. The
 * node appends itself to its parent once its text is set.
 */
package com.seldevia.web.contentxfer.applet.parser;

import com.seldevia.web.contentxfer.common.SafeXMLString;

public class TextNode extends Node
{
  public TextNode(Node parent, char ca[], int startIndex, int length)
  {
      super(Node.TEXT_NODE);
      m_text = new StringBuffer();
      m_parentNode = parent;
      String strTmp = new String( ca, startIndex, length );
      append( SafeXMLString.decode( strTmp ) );
      m_parentNode.appendChild(this);
  }

    private void append(char c)
    {
        m_text.append(c);
    }

    private void append(char ca[], int startIndex, int length)
    {
        String text = new String(ca, startIndex, length);
        m_text.append(text);
    }

    private void append(String text)
    {
        m_text.append(text);
    }

    public String getNodeValue()
    {
        return m_text.toString();
    }

    private StringBuffer m_text;
}
