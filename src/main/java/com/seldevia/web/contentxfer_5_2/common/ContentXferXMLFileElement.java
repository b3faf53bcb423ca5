/*
 * Presents a node of the transfer XML tree through this package's IXMLElement by wrapping a 5_2_5
 * ContentXferXMLFileElement. Plain reads pass straight through, and navigation results are wrapped
 * in new instances. addChild unwraps its argument before adding it, so the tree itself lives only
 * in the 5_2_5 objects.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.util.Enumeration;
import java.util.Vector;

//**********************************************************************
//* Delegate-style ContentXferXMLFileElement
//**********************************************************************
public class ContentXferXMLFileElement implements	IXMLElement,
													IXferDelegate {
	public ContentXferXMLFileElement(String strDefinition)
	{
		m_delegate = new
			com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileElement
				(strDefinition);
	}

	ContentXferXMLFileElement(
			com.seldevia.web.contentxfer_5_2_5.common.IXMLElement
				delegate) {

		// The delegate must be a 5_2_5 ContentXferXMLFileElement, since any other IXMLElement
		// implementation makes this cast throw ClassCastException.
		m_delegate =
			(com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileElement)
				delegate;
	}

	//
	// Public Methods
	//

	public String		getName()
	{
		return m_delegate.getName();
	}

	public IXMLElement	getParent()
	{
		com.seldevia.web.contentxfer_5_2_5.common.IXMLElement
			parent =
			m_delegate.getParent();

		// A new wrapper is made on every call, so identity comparison between results fails; a
		// null parent is returned as null.
		if (parent == null) {
			return null;
		}
		return new ContentXferXMLFileElement(parent);
	}

	public Enumeration	getChildren()
	{
		Enumeration
			children =
				m_delegate.getChildren();

		// The children are copied into a new Vector, so the returned enumeration is a snapshot and
		// later addChild calls do not change it.
		Vector
			children52List =
				new Vector();

		while(children.hasMoreElements()) {
			com.seldevia.web.contentxfer_5_2_5.common.IXMLElement
				child =
					(com.seldevia.web.contentxfer_5_2_5.common.IXMLElement)
						children.nextElement();

			children52List.add
				(new ContentXferXMLFileElement(child));
		}

		return children52List.elements();
	}

	public IXMLElement	getFirstChild()
	{
		com.seldevia.web.contentxfer_5_2_5.common.IXMLElement
			child =
				m_delegate.getFirstChild();

		// Like getParent, a missing child comes back as null.
		if (child == null) {
			return null;
		}
		return new ContentXferXMLFileElement(child);
	}

	public String		getValue()
	{
		return m_delegate.getValue();
	}

	public String		getAttrValue(String strAttributeName)
	{
		return m_delegate.getAttrValue(strAttributeName);
	}

	public void			addChild(IXMLElement iElement)
	{
		com.seldevia.web.contentxfer_5_2_5.common.IXMLElement
			i52Element = null;

		// An element that is not an IXferDelegate, including null, is passed to the 5_2_5 addChild
		// as null.
		if (iElement instanceof IXferDelegate) {
			IXferDelegate xferDelegate
				= (IXferDelegate)iElement;
			i52Element =
				(com.seldevia.web.contentxfer_5_2_5.common.IXMLElement)
					xferDelegate.getDelegate();
		}

		m_delegate.addChild(i52Element);
	}

	public Object       getDelegate()
	{
		return m_delegate;
	}

	//
	// Private Members
    //

	private com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileElement
		m_delegate = null;
}
