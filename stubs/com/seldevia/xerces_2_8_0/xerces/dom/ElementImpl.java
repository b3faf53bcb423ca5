// Stand-in for the maker's repackaged copy of Apache Xerces 2.8.0: its DOM element is an Apache Xerces element
// (namespace aware).
package com.seldevia.xerces_2_8_0.xerces.dom;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

/**
 * Xerces' own ElementImpl is not namespace-aware.
 */
public class ElementImpl extends ElementNSImpl
{
    public ElementImpl(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName)
    {
        super(ownerDocument, namespaceURI, qualifiedName);
    }

    protected ElementImpl()
    {
        super();
    }
}
