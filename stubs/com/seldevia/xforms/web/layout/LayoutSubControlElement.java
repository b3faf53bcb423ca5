// Stand-in for the forms layout library: the layout of one sub-control (e.g. an item of a select) of a widget.
package com.seldevia.xforms.web.layout;

import org.apache.xerces.dom.CoreDocumentImpl;

public class LayoutSubControlElement extends LayoutElement
{
    public LayoutSubControlElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName)
    {
        super(ownerDocument, namespaceURI, qualifiedName);
    }
}
