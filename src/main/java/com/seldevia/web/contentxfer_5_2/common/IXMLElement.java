/*
 * Read-only view of one XML element: its name, text value, attributes, parent and children.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.util.Enumeration;

public interface IXMLElement 
   {
   String getName();
   IXMLElement getParent();
   Enumeration getChildren();
   String getValue();
   String getAttrValue(String attribute);
   IXMLElement getFirstChild();
   }
