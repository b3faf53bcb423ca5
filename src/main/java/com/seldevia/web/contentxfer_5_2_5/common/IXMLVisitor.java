package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Translator from the XML file to some object 
 */
public interface IXMLVisitor
{
	/**
	  * @param icxe XML Elment.
	  * @return <code>boolean</code> visit Whether to visit.
	 */
	boolean visitElement(IXMLElement icxe);

}
