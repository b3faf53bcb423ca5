package com.seldevia.web.contentxfer_5_2.common;

import java.util.Vector;

/**
 * The <code>IContentXferSender</code> interface specifies the methods implementing classes 
 * need to implement to provide sender services for content transfer.
 *
 * This interface provides methods that allow you to add files, file properties, and transfer 
 * properties to the transfer queue, and, in some cases, initiate the transfer of files from 
 * the client to the server.  The way properties are handled in the <code>IContentXferSender</code> 
 * is similar to the way that they're handled in the <code>IContentXferReceiver</code> 
 * in that they don't really get included in the files sent by the <code>ContentXferSender</code>.
 * Instead they're used by other methods (like <code>send</code>) to send the files to the receiver.
 *
 */
public interface IContentXferSender extends IContentXferMgr
   {
   /**
    * Sets the <code>IContentXferResponse</code> on an instance of a sender that allows the
	* sender to send the content.
	*
    * @param response The <code>IContentXferResponse</code> that we will associate with this
	* instance of the <code>IContentXferSender</code>
	*
    */
   void setContentXferResponse(IContentXferResponse response);

	/**
     * Add a file to the queue.
	 *
     * @param strFileName -- The String representation of the filepath to the added file
	 *
     * @return A string representation of the handle.
	 *
     */
   String addFile(String strFileName);

   /**
     * Add a file to be sent from this sender with a preferred file name/handle.
	 *
     * @param strFileName The filepath to the file to be sent
     * @param strHandle The handle we'd like to associate with this file 
	 *
     * @return A string representation of the handle.
	 *
     */
   String addFile(String strFileName, String strHandle);

   /**
     * Add a file to be sent from this sender with a preferred file name/handle.
	 *
     * @param strFileName The filepath to the file to be sent
     * @param strFilePathName The identifier we'd like to use to access the file
	 *
     * @return A string representation of the handle.
	 *
     */
   String addFileAs(String strFileName, String strFilePathName);

   /**
    * Add a file to be sent from this sender with a preferred file name/handle.
	 *
    * @param strFileName -- The filepath to the file to be sent 
    * @param strLabel -- The label we'd like to use for handles for this file
	 *
    * @return A string representation of the handle.
	 *
    */
   String addFileAs(String strFileName, String strFilePathName, String strLabel);

   /**
    * Add a transfer property to be sent from this sender.  This property is not associated with any
	* one file in the list of files, but rather with the transfer as a whole.
	 *
    * @param strName The identifier we'd like to use to access the property
    * @param strValue The value associated with the property we're transferring
	 *
    */
   void addTransferProperty(String strName, String strValue);

   /**
    * Add a transfer property to be sent from this sender.  This property is not associated with any
	* one file in the list of files, but rather with the transfer as a whole.
	 *
    * @param strName The identifier we'd like to use to access the property
    * @param vValues A Vector filepath associated with the property's value
	 *
    */
   void addRepeatingTransferProperty(String strName, Vector vValues);

   /**
    * Add a file property to be sent from this sender.  This property is associated with one specific 
	* one file in the list of files.
	 *
    * @param strLabel The label we'd like to use for handles for this file
    * @param strName The identifier we'd like to use to access the property
    * @param strValue The value associated with the property we're transferring
	 *
    */
   void addFileProperty(String strLabel, String strName, String strValue);

   /**
    * Add a file property to be sent from this sender.  This property is associated with one specific 
	* one file in the list of files.
	 *
    * @param strLabel The label we'd like to use for handles for this file
    * @param strName The identifier we'd like to use to access the property
    * @param vValues A Vector filepath associated with the property's value
	 *
    */
   void addRepeatingFileProperty(String strLabel, String strName, Vector vValues);

   /**
    * Sets the Object ID for the sender.  This is also, normally, the plain object ID sent to the 
	* server *with* the ticket to find the ticket in the repository.
	 *
    * @param strObjectID The object ID for the ticket currently associated with the sender
    * @param strValue The file path to the file we're sending
    *
    * @return A String that represents a handle for the file that we're currently sending, which will
	* be used in turn for further modifications like setting file properties, etc. Note that handles 
	* are not required for object ID's
	*
    */
   String addObjectFile(String strObjectID, String strValue);

   /**
    * Sets the Object ID for the sender.  This is also, normally, the plain object ID sent to the 
	* server *with* the ticket to find the ticket in the repository.
	 *
    * @param strObjectID The object ID for the ticket currently associated with the sender
    * @param strValue The file path to the file we're sending
	* @param strLabel The label we'll use for this file
	 *
    * @return A String that represents a handle for the file that we're currently sending, which will 
	* be used in turn for further modifications like setting file properties, etc. Note that handles 
	* are not required for object ID's
    *
    */
   String addObjectFileAs(String strObjectID, String strValue, String strLabel);

   /**
    * Add a file property to be sent from this sender.  This property is associated with one specific 
	* one file in the list of files.
	 *
    * @param strObjectID The object ID for the ticket currently associated with the sender
    * @param strName The identifier we'd like to use to access the property
    * @param strValue The value that is associated with the object ID and property name
	*
    */
   void addObjectFileProperty(String strObjectID, String strName, String strValue);

   /**
    * Add a file property to be sent from this sender.  This property is associated with one specific 
	* one file in the list of files.
	 *
    * @param strObjectID The object ID for the ticket currently associated with the sender
    * @param strName The identifier we'd like to use to access the property
    * @param vValues A Vector filepath associated with the property's value
	 *
    */
   void addObjectFileRepeatingProperty(String strObjectID, String strName, Vector vValues);

   /**
    * Clears the memory and settings for a particular sender.
	 *
    */
   void cleanup();

   /**
    * Sends an error to the receiver.
	 *
    * @param ex A Exception that we'd like the receiver to know about
	 *
    */
   void sendError(Exception ex);

   /**
    * Sends an error to the receiver.
	 *
    * @param strErrMsg A String representation of the error message we'd like to send to the receiver
	 *
    */
   void sendError(String strErrMsg);

   /**
    * The send method needs to result in the content being sent from the sender to the 
	* receiver.
	*/
   void send();

   /**
    * The send method needs to result in the content being sent from the sender to the 
	* receiver's local filesystem.
	*/
   void send(String targetLocation);

   /**
    * The send method needs to result in the content being sent from the sender to the
    * receiver's local filesystem.
	*/
   String sendToFile();

   }
