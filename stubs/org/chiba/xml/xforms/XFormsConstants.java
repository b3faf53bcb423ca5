// Stand-in for the open-source XForms engine (Chiba): namespaces of XForms documents.
package org.chiba.xml.xforms;

public interface XFormsConstants
{
    String XFORMS_NS = "http://www.w3.org/2002/xforms";
    String XMLEVENTS_NS = "http://www.w3.org/2001/xml-events";
    String EXTENSION_NS = "http://www.seldevia.com/schemas/xforms";
}
