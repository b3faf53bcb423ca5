/*
 * Exposes the sending side of a content transfer by forwarding each IContentXferSender call to a
 * private Delegate, a subclass of the 5_2_5 ContentXferSender made in the constructor. Every add,
 * property, send, error and cleanup call goes to that same Delegate, while this wrapper keeps only
 * the m_delegate reference. Arguments typed by this package's interfaces, such as the response and
 * the progress listener, are swapped for the 5_2_5 object their getDelegate returns before being
 * forwarded.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.net.URL;
import java.util.Vector;

//**********************************************************************
//* Delegate-style ContentXferSender
//**********************************************************************
public class ContentXferSender extends ContentXferMgr
									implements	IContentXferSender,
													IXferDelegate {

	public ContentXferSender()
	{
		// One Delegate per sender, and getDelegate hands out this same instance, for example when
		// ContentXferSenderEvent unwraps its sender.
		m_delegate = new Delegate();
	}

	//
	// IXferDelegate Methods
	//

	public Object			getDelegate()
	{
		return m_delegate;
	}

	//
	// IContentXferSender Methods
	//

	public void			setContentXferResponse(IContentXferResponse
										iResponse) {

		com.seldevia.web.contentxfer_5_2_5.common.IContentXferResponse
			i52Response = null;

		// A response that is not an IXferDelegate, including null, is forwarded as null.
		if (iResponse instanceof IXferDelegate) {
			IXferDelegate	delegate
				= (IXferDelegate)iResponse;
			i52Response =
				(com.seldevia.web.contentxfer_5_2_5.common.IContentXferResponse)
					delegate.getDelegate();
		}

		m_delegate.setContentXferResponse(i52Response);
	}


	public String		addFile(String strPath)
	{
		// A null target directory is forwarded as is, and what it means is decided by the 5_2_5
		// sender; addFileAs without a directory does the same.
		return m_delegate.addFile(strPath, null);
	}

	public String		addFile(String strPath, String strTargetDirectory)
	{
		return m_delegate.addFile(strPath, strTargetDirectory);
	}

	public String		addFileAs
		(String strPath, String strName)
	{
		return m_delegate.addFileAs(strPath, strName, null);
	}

	public String		addFileAs
		(String strPath, String strName, String strTargetDirectory)
	{
		return m_delegate.addFileAs(strPath, strName, strTargetDirectory);
	}

	public String		addObjectFile
		(String objectId, String strPath)
	{
		return m_delegate.addObjectFile(objectId, strPath);
	}

	public String		addObjectFileAs
		(String objectId, String strPath, String strName)
	{
		return m_delegate.addObjectFileAs(objectId, strPath, strName);
	}

	public void			addTransferProperty
		(String strName, String strValue)
	{
		m_delegate.addTransferProperty(strName, strValue);
	}

	public void			addRepeatingTransferProperty
		(String strName, Vector vecValues)
	{
		m_delegate.addRepeatingTransferProperty(strName, vecValues);
	}

	public void			addFileProperty
		(String strName, String strPath, String strValue)
	{
		m_delegate.addFileProperty(strName, strPath, strValue);
	}

	public void			addObjectFileProperty
		(String objectId, String strName, String strValue)
	{
		m_delegate.addObjectFileProperty(objectId, strName, strValue);
	}

	public void			addRepeatingFileProperty
		(String strName, String strPath, Vector vecValues)
	{
		m_delegate.addRepeatingFileProperty(strName, strPath, vecValues);
	}

	public void			addObjectFileRepeatingProperty
		(String objectId, String strName, Vector vecValues)
	{
		m_delegate.addObjectFileRepeatingProperty(objectId, strName, vecValues);
	}

	public String		getContentLocation()
	{
		return m_delegate.getContentLocation();
	}

	public void			cleanup()
	{
		m_delegate.cleanup();
	}

	public void			sendError(Exception exception)
	{
		m_delegate.sendError(exception);
	}

	public void			sendError(String strError)
	{
		m_delegate.sendError(strError);
	}

	public void			send()
	{
		m_delegate.send();
	}

	public void			send
		(String strContentFile)
	{
		m_delegate.send(strContentFile);
	}

	public String		sendToFile()
	{
		return m_delegate.sendToFile();
	}

	public void			setDoChunks(URL url,
									IContentXferProgressListener xferProgressListener,
									int nNotifyChunkCount,
									String strSetCookie)
	{
		com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener
			i52Listener = null;

		// A listener that is not an IXferDelegate is replaced by null, so the wrapped sender gets
		// no listener to report progress to.
		if (xferProgressListener instanceof IXferDelegate) {
			IXferDelegate	delegate
				= (IXferDelegate)xferProgressListener;
			i52Listener =
				(com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener)
					delegate.getDelegate();
		}

		// Only the URL's string form reaches the wrapped sender, and a null URL stays null.
		m_delegate.setDoChunks(url != null ? url.toString() : null,
							   i52Listener,
							   nNotifyChunkCount);
	}

	//
	// Protected Members
	//

	protected void		notifySendingFile(
							    ContentXferFile xferFileSent)
	{
		// Calls the Delegate's private notifySendingFile, which this class can reach because
		// Delegate is nested inside it.
		m_delegate.notifySendingFile(xferFileSent);
	}

	//
	// Private Static Classes
	//

	private static class ContentXferFile extends Delegate.ContentXferFile {
		/**
		 * This file type extends Delegate.ContentXferFile, which extends the 5_2_5 file type, so
		 * an instance can be passed straight to the 5_2_5 notifySendingFile.
		 */
		private ContentXferFile()
		{
			super();
		}
	}

	//
	// Private Members
	//

	private Delegate	m_delegate = null;

	//
	// Private Static Classes
	//

	private static class Delegate
		extends com.seldevia.web.contentxfer_5_2_5.common.ContentXferSender {
		/**
		 * Forwards to the inherited protected 5_2_5 method, giving the outer class a way to call
		 * it.
		 */
		private void	notifySendingFile(
									ContentXferSender.ContentXferFile xferFileSent) {

			super.notifySendingFile(xferFileSent);
		}

		/**
		 * Brings the 5_2_5 ContentXferFile type into this nested scope so the outer
		 * ContentXferFile can extend it.
		 */
		private static class ContentXferFile extends com.seldevia.web.contentxfer_5_2_5.common.ContentXferSender.ContentXferFile {
		}
	}
}
