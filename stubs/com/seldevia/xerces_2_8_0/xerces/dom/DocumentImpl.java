// Stand-in for the maker's repackaged copy of Apache Xerces 2.8.0: an Apache Xerces document whose elements are
// the repackaged ElementImpl (so that engine objects attached as user data can be reached through the element).
package com.seldevia.xerces_2_8_0.xerces.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class DocumentImpl extends org.apache.xerces.dom.DocumentImpl
{
    public DocumentImpl()
    {
        super();
    }

    public DocumentImpl(DocumentType doctype)
    {
        super(doctype);
    }

    public Element createElement(String tagName) throws DOMException
    {
        return new ElementImpl(this, null, tagName);
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        return new ElementImpl(this, namespaceURI, qualifiedName);
    }

    /**
     * Ignores localName, unlike Xerces, which keeps the given local name.
     */
    public Element createElementNS(String namespaceURI, String qualifiedName, String localName) throws DOMException
    {
        return new ElementImpl(this, namespaceURI, qualifiedName);
    }
}
