/*
 * Read-only view of a parsed XML element, as handed to IXMLVisitor.visitElement, giving its name,
 * value, attributes and tree links.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

import java.util.Enumeration;

/**
 *  Element in an XML document
 */
public interface IXMLElement {
    public String getName();
    public IXMLElement getParent();
    public Enumeration getChildren();
    public String getValue();
    public String getAttrValue(String key);
       /**
     * @return <code>IXMLElement</code>
     */
    public IXMLElement getFirstChild();
}
