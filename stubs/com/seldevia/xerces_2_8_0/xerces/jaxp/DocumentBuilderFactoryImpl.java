// Stand-in for the maker's repackaged copy of Apache Xerces 2.8.0: its DOM builder factory is Apache Xerces' own;
// documents it builds are of the repackaged DocumentImpl (whose elements are the repackaged ElementImpl).
package com.seldevia.xerces_2_8_0.xerces.jaxp;

public class DocumentBuilderFactoryImpl extends org.apache.xerces.jaxp.DocumentBuilderFactoryImpl
{
    public DocumentBuilderFactoryImpl()
    {
        super();
        setAttribute("http://apache.org/xml/properties/dom/document-class-name",
            "com.seldevia.xerces_2_8_0.xerces.dom.DocumentImpl");
    }
}
