/*
 * Parsing pushes elements to a caller-supplied IXMLVisitor; the flag turns DTD use on or off.
 */
package com.seldevia.web.contentxfer_5_2.common;

public interface IXMLParser 
   {
   void parse(IXMLVisitor visitor);
   void setUsingDTD(boolean value);
   }
