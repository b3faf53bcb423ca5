package com.seldevia.web.contentxfer_5_2_5.applet.parser;

public class Document
	extends Node
{
	/**
	 * Creates a new Document object
	 */
	public Document()
	{
		// Node type 0 marks the document node.
		super(0);
		m_nodeName = "#document";
	}

	/**
	 * Retrieves the document element which is the first
	 * child node of this document, presumably of type Element
	 */
	public Element getDocumentElement()
	{
		// Returns null if no root has been attached; the cast assumes the first child is an
		// Element.
		return (Element)getFirstChild();
	}

	// /**
	// * Get the value of the node. For a text or attribute node, this is
	// * a string rendering of the text or attribute string.
	// * For a document node, empty string is returned
	// */
	public String getNodeValue()
	{
		return "";
	}
}
