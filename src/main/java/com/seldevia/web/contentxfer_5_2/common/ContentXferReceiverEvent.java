/*
 * Carries the target name and local file of a retrieval by wrapping a 5_2_5
 * ContentXferReceiverEvent. The constructor maps the receiver to its 5_2_5 counterpart, and both
 * getters read from that wrapped event.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.io.File;
import java.util.EventObject;

//**********************************************************************
//* Delegate-style ContentXferReceiverEvent
//**********************************************************************
public class ContentXferReceiverEvent extends EventObject
										implements IXferDelegate {
	public ContentXferReceiverEvent(IContentXferReceiver iReceiver,
									String strTarget,
									File fileRetrieved) {

		// EventObject throws IllegalArgumentException on a null source, so iReceiver must not be
		// null.
		super(iReceiver);
		com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver
			i52Receiver = null;

		// A receiver that is not an IXferDelegate leaves i52Receiver null, and the wrapped event
		// is then built with that null.
		if (iReceiver instanceof IXferDelegate) {
			IXferDelegate	delegate
				= (IXferDelegate)iReceiver;
			i52Receiver =
				(com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver)
					delegate.getDelegate();
		}

		m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiverEvent
				(i52Receiver,
				 strTarget,
				 fileRetrieved);
	}

	//
	// Public Methods
	//

	public String		getRetrievedTarget()
	{
		return m_delegate.getRetrievedTarget();
	}

	public File			getRetrievedFile()
	{
		return m_delegate.getRetrievedFile();
	}

	public Object		getDelegate()
	{
		return m_delegate;
	}

	//
	// Private Members
    //

	private com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiverEvent
		m_delegate = null;
}
