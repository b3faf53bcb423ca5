/*
 * Writes the transfer XML document by forwarding each call to a wrapped 5_2_5
 * ContentXferXMLFileWriter, which is built around a Writer or handed in by package code. This
 * layer adds no checks, so start, section and property calls reach the 5_2_5 writer exactly in the
 * order the caller makes them.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.io.Writer;
import java.util.Enumeration;

//**********************************************************************
//* Delegate-style ContentXferXMLFileWriter
//**********************************************************************
public class ContentXferXMLFileWriter extends ContentXferXMLFile
										implements IXferDelegate {
	//
	// Package Constructors
	//

	ContentXferXMLFileWriter(
		com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileWriter
			delegate)
	{
		m_delegate = delegate;
	}

	//
	// Public Constructors
	//

	public ContentXferXMLFileWriter(Writer writer)
	{
		m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileWriter(writer);
	}

	//
	// Public Methods
	//

	public void			start()
	{
		m_delegate.start();
	}

	public void			finish()
	{
		m_delegate.finish();
	}

	public void			startTransferSection()
	{
		m_delegate.startTransferSection();
	}

	public void			finishTransferSection()
	{
		m_delegate.finishTransferSection();
	}

	public void			startFilesSection()
	{
		m_delegate.startFilesSection();
	}

	public void			finishFilesSection()
	{
		m_delegate.finishFilesSection();
	}

	public void			startObjectsSection()
	{
		m_delegate.startObjectsSection();
	}

	public void			finishObjectsSection()
	{
		m_delegate.finishObjectsSection();
	}

	public void			startFileSection(String strTarget)
	{
		m_delegate.startFileSection(strTarget);
	}

	public void			startObjectSection(String strTarget)
	{
		m_delegate.startObjectSection(strTarget);
	}

	public void			finishFileSection()
	{
		m_delegate.finishFileSection();
	}

	public void			finishObjectSection()
	{
		m_delegate.finishObjectSection();
	}

	public void			writeProperties(ContentXferProperties properties)
	{
		// properties must be non-null and must wrap a 5_2_5 ContentXferProperties, since its
		// getDelegate result is cast to that type.
		m_delegate.writeProperties
			((com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties)
				properties.getDelegate());
	}

	public void			writeRepeatingProperty
		(String strName, Enumeration enumValues)
	{
		// enumValues goes through unchanged; in this class only ContentXferProperties arguments
		// need unwrapping.
		m_delegate.writeRepeatingProperty(strName, enumValues);
	}

	public void			writeProperty(String strName, String strValue)
	{
		m_delegate.writeProperty(strName, strValue);
	}

	//
	// IXferDelegate Methods
	//

	public Object       getDelegate()
	{
		// Overrides ContentXferXMLFile.getDelegate, so callers get the wrapped writer and not the
		// superclass's Delegate.
		return m_delegate;
	}

	//
	// Private Members
	//

	private
		com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileWriter
			m_delegate = null;
}
