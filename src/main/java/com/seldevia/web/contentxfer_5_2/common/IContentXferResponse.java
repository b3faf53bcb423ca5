package com.seldevia.web.contentxfer_5_2.common;

/**
 * The <code>IContentXferResponse</code> Interface specifies method to implement in order to send 
 * content from the server/sender to the client/receiver.  The concept for this interface is based on
 * the <code>HttpServletResponse</code>.  Classes that implement the <code>IContentXferResponse</code> 
 * Interface are typically used in conjunction with an <code>IContentXferRequest</code> and 
 * <code>IContentXferSender</code> Objects to handle the actual Content I/O.  The methods in this 
 * interface typically are called before starting the content transfer process to specify things 
 * like
 *    the MIME type of the content (that's <code>setStreamType</code>)
 *    the length of the content stream we will send to the client/receiver
 *
 */
public interface IContentXferResponse 
   {
   /**
    * Sets the stream type that we will send to the receiver.  The stream type can be determined by 
	* the sender (similar to the setting of the response header on a <code>HttpServletResponse</code>).
	* @param strType Specifies the MIME type of the stream that we will send to the receiver
	*/
   void setStreamType(String strType);

   /**
    * Sets the length of the stream that will be sent to the receiver.
	*
    * @param lLength The length (in bytes) of the stream that we intend to send to the receiver
	*
    */
   void setStreamLength(long lLength);

   /**
    * A simple indicator of whether we have sent content to the receiver.
	*
    * @param bHasContentBeenSent A boolean value that indicates whether content has been sent
    */
   void setHasContentBeenSent(boolean bHasContentBeenSent);

   /**
    * Lets the sender tell whether content has already gone out, which matters before it sets the
    * stream type or length or sends an error.
    */
   boolean getHasContentBeenSent();
	
   /**
    * Returns an output stream that corresponds to the content that will be sent from the sender to 
	* the receiver.  It's as if the <code>ContentXferReceiver</code> is able to "tap into" the output
	* stream provided by the <code>ContentXferSender</code>.
	*
    * @return Returns the <code>IContentXferOutputStream</code> associated with the content we send out
	*
    */
   IContentXferOutputStream getContentXferOutputStream();
   }
