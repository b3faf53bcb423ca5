// Stand-in for the forms layout library: the caption (label) part of a widget, with its orientation.
package com.seldevia.xforms.web.layout;

import org.apache.xerces.dom.CoreDocumentImpl;

public class LayoutCaptionElement extends LayoutElement
{
    public LayoutCaptionElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName)
    {
        super(ownerDocument, namespaceURI, qualifiedName);
    }

    /** Where the caption is put (left, top, right, bottom), or null. */
    public String getOrientation()
    {
        return hasAttribute("orientation") ? getAttribute("orientation") : null;
    }
}
