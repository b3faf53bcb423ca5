package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Parses a document, handing its elements to an IXMLVisitor.
 */
public interface IXMLParser
{
	/**
	 * Parse with the visitor.
	 */
	public void parse(IXMLVisitor icv);
	/**
                 * @param b Indicate whether it is using DTD.
         */
        void setUsingDTD(boolean b);
}
