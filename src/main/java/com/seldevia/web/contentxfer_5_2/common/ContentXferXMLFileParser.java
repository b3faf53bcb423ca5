/*
 * Parses a transfer XML file through a wrapped 5_2_5 ContentXferXMLFileParser, which is either
 * built from a file path or handed in by package code. parse unwraps the visitor, so callbacks go
 * to its 5_2_5 counterpart.
 */
package com.seldevia.web.contentxfer_5_2.common;

//**********************************************************************
//* Delegate-style ContentXferXMLFileParser
//**********************************************************************
public class ContentXferXMLFileParser extends ContentXferXMLFile
									  implements   IXMLParser,
													IXferDelegate {
	//
	// Package Constructors
	//

	ContentXferXMLFileParser(
			com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileParser parser)
	{
		m_delegate = parser;
	}

	//
	// Public Constructors
	//

	public ContentXferXMLFileParser(String strFilePath)
	{
		m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileParser(strFilePath);
	}

	//
	// Public Methods
	//

	public void			parse(IXMLVisitor iVisitor)
	{
		com.seldevia.web.contentxfer_5_2_5.common.IXMLVisitor
			i52Visitor = null;

		// A visitor that is not an IXferDelegate, including null, is forwarded as null.
		if (iVisitor instanceof IXferDelegate) {
			IXferDelegate myDelegate =
				(IXferDelegate)iVisitor;
			i52Visitor =
				(com.seldevia.web.contentxfer_5_2_5.common.IXMLVisitor)
					myDelegate.getDelegate();
		}

		m_delegate.parse(i52Visitor);
	}

	public void			setUsingDTD(boolean usingDTD)
	{
		m_delegate.setUsingDTD(usingDTD);
	}

	//
	// IXferDelegate Methods
	//

	public Object		getDelegate()
	{
		// Overrides ContentXferXMLFile.getDelegate, so callers get the parser and not the
		// superclass's Delegate.
		return m_delegate;
	}

	//
	// Private Members
	//

	private com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileParser
		m_delegate = null;
}
