package com.seldevia.web.contentxfer_5_2.common;

/**
 * The <code>IContentXferRequest</code> interface provides methods to get content from a sender.
 * Whereas the <code>setContentXferRequest</code> always sends (or provides the content) this
 * interface provides methods that retrieve the input stream (and related, associated methods) 
 * of the file/content that the sender sends to the receiver.
 *
 */
public interface IContentXferRequest 
   {
   /**
    * Returns the content type that is provided by the sender of this request (and by extension, the 
	* <code>ContentXferReceiver</code>).  The content type can be one of two things:
	* application/x-wdkXferArchivethe sender is sending an archive
	* any other MIME type then it sends the file as a single entity
	* @return Returns a <code>String</code> that represents the MIME type of the content that we received 
	* in with this request.
	*/
   String getStreamType();

   /**
    * A second stream type is available besides getStreamType, under the name BACKUP_CONTENT_TYPE
    * among the constants.
    */
   String getBackupStreamType();
   
   /**
    * Returns the length of the stream that will be sent to this input reader
	* @return Returns the length of the stream in question
	*/
   long getStreamLength();

   /**
    * Returns the <code>IContentXferInputStream</code> associated with this transfer
	*
    * @return Returns an object of the type <code>IContentXferInputStream</code> that encompasses the 
	* input stream that contains the data being sent as a part of this transfer.
	*
    */
   IContentXferInputStream getContentXferInputStream();
   }
