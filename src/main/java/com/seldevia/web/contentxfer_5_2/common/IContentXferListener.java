package com.seldevia.web.contentxfer_5_2.common;

/**
 * The <code>ContentXferListener</code> interface
 * provides methods for tracking events during the transfer of content from a <code>ContentXferSender</code> 
 * to a <code>ContentXferReceiver</code>.
 *
 */
public interface IContentXferListener
{
    /**
     * the filePaths stored in the archive can be ambiguous (they may contain duplicate 
	 * path names).  If the developer wants to get the actual path in the archive so 
	 * that he/she can pull out the file using the <code>ZipEntry.getInputStream</code>
	 * method, then he'll want to call this method.
	 *
     * @param file A zip file that's being retrieved from the archive
	 *
     */
    public void retrievingFile(ContentXferReceiverEvent file);
	
	/**
     * Sends notification that a file is being sent to the receiver.
	 * get the actual path in the archive so that he or she can pull out 
	 * the file using the <code>ZipEntry.getInputStream</code> method calls
	 * this method.
	 *
     * @param file A file that's being sent to the receiver
	 *
     */
	public void sendingFile(ContentXferSenderEvent file);
}
