package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Read side of a transfer: stream type, length and input stream, plus the file and ticket to
 * retrieve. The backup stream type serves caching.
 */
public interface IContentXferRequest
{
	/**
	 * Get stream type of request.
		 * @return type of stream
	 */
	public String getStreamType();
	/**
	 * Get backup stream type of this request. Used for caching
	 * @return backup type of stream
	 */
	public String getBackupStreamType();
	/**
	 * Get stream Length of request.
		 * @return length of stream
	 */
	public long getStreamLength();
	/**
	 * Get input stream.
		 * @return input stream
	 */
	public IContentXferInputStream getContentXferInputStreamEx();
	/**
	 * Get name of the file to be retrieved.
		 * @return file name
	 */
	public String getFileToRetrieve();
	/**
	 * Get ticket of the file to be retrieved.
		 * @return ticket
	 */
	public String getTicketToRetrieve();
	
	/**
	 * @param bInlineCompression true or false whether client needs to configure for inline compression from tuning and/or xml parameters.
	 */
	public void setInlineCompressionMode(boolean bInlineCompression);
}
