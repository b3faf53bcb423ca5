package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Settings shared by senders and receivers: client or server side, server version, stream copy
 * buffer size, listeners, debug mode, AppleDouble handling and inline compression. The buffer size
 * can be given in bytes or as text such as "100KB". The total byte count is a long, so transfers
 * over 2 GB still fit. The content location is an HTTP session key.
 */
public interface IContentXferMgr
{
	/**
	 * @param <code>boolean</code> bIsOnClient True, if executing on Client
	 */
	public void setOnClient(boolean bIsOnClient);
	/**
	 * @return bIsOnClient True, if executing on Client
	 */
	public boolean getOnClient();
	/**
	 * @param <code>String</code> sServerVersion ServerVersion
	 */
	public void setServerVersion(String sServerVersion);
	/**
	 * @return sServerVersion ServerVersion
	 */
	public String getServerVersion();
	/**
	 * @return Buffer size used in transferring content between server and client.
	 */
	public int getBufferSize();
	/**
	 * @param iBufferSize buffer in bytes used during stream copying in transfers.
	 */
	public void setBufferSize(int iBufferSize);
	/**
	 * @param sBufferSizeInBytes such as "100KB" buffer in bytes used during stream copying in transfers.
	 */
	public void setBufferSize(String sBufferSizeInBytes);
	/**
	 * @param <code>IContentXferProgressListener</code> progress listener for transfers via streams.
	 */
	public void addContentXferProgressListener(IContentXferProgressListener progressListener);
	/**
	 * @param <code>IContentXferProgressListener</code> progress listener to remove.
	 */
	public void removeContentXferProgressListener(IContentXferProgressListener progressListener);
	/**
	 * @param <code>IContentXferListener</code> transfer listener to add.
	 */
	public void addContentXferListener(IContentXferListener progressListener);
	/**
	 * @param <code>IContentXferListener</code> transfer listener to remove.
	 */
	public void removeContentXferListener(IContentXferListener progressListener);
	/**
	 * @param <code>String</code> key Http session key
	 */
	public void setContentLocation(String key);
	/**
	 * @return <code>String</code> Http session key
	 */
	public String getContentLocation();
	/**
	 * @param sfilePathName directory to create
	 */
	public boolean createDirectory(String sfilePathName);
	/**
	 * @param sfilePathName directory to delete
	 * @param isRecursively whether to delete recursively
	 */
	public boolean deleteDirectory(String sfilePathName, boolean isRecursively);
	/**
	 * @return bDebugMode
	 */
	public boolean getDebugMode();
	/**
	 * @param bIsDebugMode
	 */
	public void setDebugMode(boolean bIsDebugMode);
	/**
	 * @param contentXferProgressEvent
	 */
	public void setContentXferProgressEvent(ContentXferProgressEvent contentXferProgressEvent);
	/**
	 * @return contentXferProgressEvent
	 */
	public ContentXferProgressEvent getContentXferProgressEvent();
	/**
	 * @param iTotalBytes total number of bytes transferred.
	 */
	public void setTotalBytesTransfered(long iTotalBytes);
	/**
	 * @return total number of bytes transferred.
	 */
	public long getTotalBytesTransfered();
	
	/**
	 * @param bHeader true if the header is Mac, false if not
	 */ 	
	public void setIsMacHeader(boolean bHeader);
	/**
	 * @return true if is a Mac header, false if not
	 */
	public boolean isMacHeader();
	/**
	 * @param sHeaderFileExt file name starting characters that indicate it is a Mac resource file
	 */
	public void setAppledoubleResourceFileExtension(String sHeaderFileExt);
	/**
	 * @return String, file starting characters that indicate it is a Mac resource file
	 */
	public String getAppledoubleResourceFileExtension();
	
	/**
	 * @param bInlineCompression true or false whether client needs to configure for inline compression from tuning and/or xml parameters.
	 */
	public void setInlineCompressionMode(boolean bInlineCompression);
	
	/**
	 * @return true if client needs to configure itself for inline compression, false if compression should be NONE
	 */
	public boolean getInlineCompressionMode();
}
