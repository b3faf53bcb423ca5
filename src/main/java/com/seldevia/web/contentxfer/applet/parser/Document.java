/*
 * Root of the tree: it has no text of its own, and its first child is the document element.
 */
package com.seldevia.web.contentxfer.applet.parser;

public class Document extends Node
{
    public Document()
    {
        super(Node.DOCUMENT_NODE);
        m_nodeName = "#document";
    }

    public Element getDocumentElement()
    {
        return (Element)this.getFirstChild();
    }

    public String getNodeValue()
    {
        return "";
    }
}
