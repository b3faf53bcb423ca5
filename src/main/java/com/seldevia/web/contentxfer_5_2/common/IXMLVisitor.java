/*
 * Callback that parse calls with each element; it returns a boolean.
 */
package com.seldevia.web.contentxfer_5_2.common;

public interface IXMLVisitor 
   {
   boolean visitElement(IXMLElement xmlRecord);
   }
