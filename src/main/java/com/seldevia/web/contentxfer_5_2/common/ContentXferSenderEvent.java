/*
 * Carries the target, sent file and both property sets of a send by wrapping a 5_2_5
 * ContentXferSenderEvent. The constructor builds it from the 5_2_5 counterparts of the sender and
 * the properties. Each call to a property getter wraps the 5_2_5 result in a new
 * ContentXferProperties.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.io.File;
import java.util.EventObject;

//**********************************************************************
//* Delegate-style ContentXferSenderEvent
//**********************************************************************
public class ContentXferSenderEvent extends EventObject
									implements IXferDelegate {
	public ContentXferSenderEvent(IContentXferSender iSender,
								  String 			 strTarget,
								  File				 fileSent,
								  ContentXferProperties
								  					 transferProperties,
								  ContentXferProperties
								  					 fileProperties) {

		// EventObject rejects a null source, so iSender must be set. A sender that is not an
		// IXferDelegate reaches the wrapped event as null.
		super(iSender);
		com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender
			i52Sender = null;

		if (iSender instanceof IXferDelegate) {
			IXferDelegate	delegate
				= (IXferDelegate)iSender;
			i52Sender =
				(com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender)
					delegate.getDelegate();
		}

		// Both property arguments must be non-null because getDelegate is called on each. Their
		// delegates must also be 5_2_5 ContentXferProperties, or the cast throws
		// ClassCastException.
		m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferSenderEvent
				(i52Sender,
				 strTarget,
				 fileSent,
				 (com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties)
				 transferProperties.getDelegate(),
				 (com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties)
				 fileProperties.getDelegate());
	}

	//
	// Public Methods
	//

	public File			getFile()
	{
		return m_delegate.getFile();
	}

	public String		getTarget()
	{
		return m_delegate.getTarget();
	}

	public ContentXferProperties
						getTransferProperties()
	{
		return new ContentXferProperties(m_delegate.getTransferProperties());
	}

	public ContentXferProperties
						getFileProperties()
	{
		return new ContentXferProperties(m_delegate.getFileProperties());
	}

	public Object		getDelegate()
	{
		return m_delegate;
	}

	//
	// Private Members
    //

	private com.seldevia.web.contentxfer_5_2_5.common.ContentXferSenderEvent
		m_delegate = null;
}
