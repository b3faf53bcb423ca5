/*
 * Holds the tag names and DTD building blocks of the transfer XML format. It returns the DTD text
 * made by a private Delegate, a subclass of the 5_2_5 ContentXferXMLFile. The parser and writer
 * classes extend this class to inherit these constants but hold their own delegates.
 */
package com.seldevia.web.contentxfer_5_2.common;

//**********************************************************************
//* Delegate-style ContentXferXMLFile
//**********************************************************************
public class ContentXferXMLFile implements IXferDelegate {
	/**
	 * Element names of the transfer document, inherited by the parser and writer subclasses.
	 */
	public final static String	CONTENT_XFER_TAG_NAME = "contentxfer";
	public final static String	TRANSFER_TAG_NAME = "transfer";
	public final static String	FILES_TAG_NAME = "files";
	public final static String	FILE_TAG_NAME = "file";
	public final static String	OBJECTS_TAG_NAME = "objects";
	public final static String	OBJECT_TAG_NAME = "object";
	public final static String	TARGET_TAG_NAME = "target";
	public final static String	PROPERTIES_TAG_NAME = "properties";
	public final static String	PROPERTY_TAG_NAME = "property";
	public final static String	NAME_TAG_NAME = "name";
	public final static String	VALUE_TAG_NAME = "value";

	//
	// Protected Members
	//

	protected static final String	XML_DECLARATION =
											"<?xml version=\"1.0\" encoding=" +
											"\"UTF-8\" standalone=\"no\"?>";

	/**
	 * Opening and closing of the internal DTD subset, which names contentxfer as the document
	 * element.
	 */
	protected static final String	DOCTYPE_DECLARATION_START =
											"<!DOCTYPE contentxfer [";
	protected static final String	DOCTYPE_DECLARATION_END =
											"]>";
	/**
	 * Joined in order as START, name, LIST_START, children separated by LIST_SEPARATOR, and
	 * LIST_END, they give a declaration such as <!ELEMENT property (name, value)>.
	 */
	protected static final String	DTD_ELEMENT_START =
											"<!ELEMENT ";
	protected static final String	DTD_ELEMENT_LIST_START =
											" (";
	protected static final String	DTD_ELEMENT_LIST_END =
											")";
	protected static final String	DTD_ELEMENT_LIST_SEPARATOR =
											", ";
	protected static final String	PCDATA =
											"#PCDATA";
	protected static final String	ZERO_OR_ONE =
											"?";
	protected static final String	ONE_OR_MORE =
											"+";
	protected static final String	ZERO_OR_MORE =
											"*";

	protected static final String	OPEN_START_TAG =
											"<";
	protected static final String	OPEN_END_TAG =
											"</";
	protected static final String	CLOSE_TAG =
											">";

	//
	// Public Constructors
	//

	public ContentXferXMLFile() {
		m_delegate = new Delegate();
	}

	//
	// Public Methods
	//

	public String		getDTD()
	{
		return m_delegate.getDTD();
	}

	//
	// Private Members
	//

	protected final static String	NEW_LINE = Delegate.NEW_LINE;

	/**
	 * Private, so the parser and writer subclasses cannot reach it; each declares its own
	 * m_delegate and overrides getDelegate.
	 */
	private Delegate	m_delegate = null;

	//
	// Private Classes
	//

	private static class Delegate
		extends com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFile {
		//
		// Protected Members
		//

		protected static final String	XML_DECLARATION =
											"<?xml version=\"1.0\" encoding=" +
											"\"UTF-8\" standalone=\"no\"?>";

		protected static final String	DOCTYPE_DECLARATION_START =
											"<!DOCTYPE contentxfer [";
		protected static final String	DOCTYPE_DECLARATION_END =
											"]>";
		protected static final String	DTD_ELEMENT_START =
											"<!ELEMENT ";
		protected static final String	DTD_ELEMENT_LIST_START =
											" (";
		protected static final String	DTD_ELEMENT_LIST_END =
											")";
		protected static final String	DTD_ELEMENT_LIST_SEPARATOR =
											", ";
		protected static final String	PCDATA =
											"#PCDATA";
		protected static final String	ZERO_OR_ONE =
											"?";
		protected static final String	ONE_OR_MORE =
											"+";
		protected static final String	ZERO_OR_MORE =
											"*";

		protected static final String	OPEN_START_TAG =
											"<";
		protected static final String	OPEN_END_TAG =
											"</";
		protected static final String	CLOSE_TAG =
											">";

		/**
		 * Static fields are not overridden, so code inherited from the 5_2_5 class reads its own
		 * constants and not the copies declared in Delegate.
		 */
		protected static final String	NEW_LINE =
											com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFile.NEW_LINE;

	}

	//
	// IXferDelegate Methods
	//

	public Object			getDelegate()
	{
		return m_delegate;
	}
}
