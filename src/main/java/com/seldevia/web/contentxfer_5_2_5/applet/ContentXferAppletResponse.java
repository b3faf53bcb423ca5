/*
 * Adapts a URLConnection to the IContentXferResponse interface so that transfer code can write
 * content out through the applet's connection. The constructor requires a non-null connection.
 * setStreamType and setStreamLength put headers on that connection, and
 * getContentXferOutputStreamEx then opens its output stream, wrapped in a deflating stream unless
 * inline compression was turned off. URLConnection refuses request properties once it is
 * connected, so the header setters must be called before the stream is requested. The content-sent
 * flag is only stored here for callers to read back.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferDeflaterOutputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferResponse;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.io.IOException;
import java.net.URLConnection;

/**
 *  An implementation of <code>IContentXferResponse</code> for the applet.  This class 
 *  is used to stream content back to the client.
 *
 *@nodoc
 */
public class ContentXferAppletResponse implements IContentXferResponse
{
	static private NLSContentXfer s_lookup = new NLSContentXfer();
	public ContentXferAppletResponse (URLConnection urlConnection)
	{
		// Fails fast so that every later method can use the connection without a null check.
		if ( urlConnection == null )
			throw new IllegalArgumentException( s_lookup.getString( "MSG_EXCEPTION_URLCONNECTION_MANDATORY" ) );
		m_urlConnection = urlConnection;
	}
	
	public void setStreamType (String strType)
	{
			if ((strType == null) || (strType.length() == 0))
			throw new IllegalArgumentException( s_lookup.getString( "MSG_EXCEPTION_STRTYPE_MANDATORY" ) );
		
		m_urlConnection.setRequestProperty("Content-Type", strType);
		// BackupType always carries the same value as Content-Type.
		m_urlConnection.setRequestProperty("BackupType", strType);
	}

	public void setStreamLength (long lLength)
	{
		// Only -1 is rejected; any other value, including other negatives, is sent as the header
		// text.
		if ( lLength == -1 )
			throw new IllegalArgumentException( s_lookup.getString( "MSG_EXCEPTION_LLENGTH_MANDATORY" ) );
		m_urlConnection.setRequestProperty("Content-Length", Long.toString(lLength));
	}

	public void setHasContentBeenSent( boolean bContentSent )
	{
		m_bHasContentBeenSent = bContentSent;
	}
	
	public boolean getHasContentBeenSent()
	{
		return m_bHasContentBeenSent;
	}

	public IContentXferOutputStream getContentXferOutputStreamEx()
	{
		// Stays null and is returned as null when the connection cannot supply an output stream,
		// so callers must check the result.
		IContentXferOutputStream iOutputStream=null;
		
		try
		{
			if ( m_bInlineCompressionMode )
				iOutputStream = new ContentXferDeflaterOutputStream( m_urlConnection.getOutputStream());
			else
				iOutputStream = new ContentXferOutputStream(m_urlConnection.getOutputStream());
		} 
		catch (IOException ioe)
		{
		}
		
		return iOutputStream;
	}

	public void setInlineCompressionMode( boolean bInlineCompressionMode)
	{
		m_bInlineCompressionMode = bInlineCompressionMode;
	}
	//store the url connection object
	private URLConnection m_urlConnection = null;
	private boolean m_bHasContentBeenSent = false;
	/**
	 * Compression defaults to on, so the deflating wrapper is used unless
	 * setInlineCompressionMode(false) was called first.
	 */
	private boolean m_bInlineCompressionMode = true;
}
