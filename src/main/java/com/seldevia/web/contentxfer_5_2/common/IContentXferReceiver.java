package com.seldevia.web.contentxfer_5_2.common;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * The <code>IContentXferReceiver</code> interface specifies methods for implementing classes to 
 * use to receive content that's been sent by an instance of the <code>IContentXferSender</code> class.
 * The <code>IContentXferReceiver</code> interface provides methods that allow you to get files, 
 * properties, and other information about those files that were sent by the <code>IContentXferSender</code>,
 * clean up resources associated with the transfer of content, and initiate the retrieval of content by
 * the <code>IContentXferReceiver</code>.
 *
 */
public interface IContentXferReceiver extends IContentXferMgr
   {
   /**
    * Modes for cleanup(int); they grow in scope from handle files, to the archive as well, to all
    * files.
    */
   int HANDLE			= 0;
   int HANDLE_ARCHIVE	= 1;
   int ALL				= 2;
	
   /**
    * Sets the <code>IContentXferRequest</code> for the <code>ContentXferReceiver</code> to transfer files from
	* @param request <code>IContentXferRequest</code> The request associated with the files the receiver
	* will retrieve
	*/
   void setContentXferRequest(IContentXferRequest request);

   /**
    * Sets whether to expand a received archive
	* @param bExpand Set to <code>true</code> if the archive needs to be expanded
	*/
   void setExpandArchive(boolean bExpand);

   /**
    * Sets the content ticket for the <code>ContentXferReceiver</code>
	* @param ticket <code>String</code> The content ticket associated with the content that will be 
	* reference on the server
	*/
   void setTicket(String ticket);

   /**
    * Sets whether to enable creation of unique directory on client
	* @param bEnable <code>boolean</code> Set to <code>true</code> if you need to create a unique directory
	*/
   public void enableUniqueDirCreation(boolean bEnable);

    /**
    * Sets whether to enable creation of sub directory on client
	* @param bEnable <code>boolean</code> Set to <code>true</code> if you need to create a sub directory
	*/
   public void enableSubDirCreation(boolean bEnable);

   /**
    * Reports on whether archive expansion is enabled for the Collection Class.  When  
	* the <code>filePaths</code> in the list is received, otherwise it provides remote 
	* references to the files (depending on how the Collection was constructed).
	* @return <code>true</code> if automatic archive expansion is enabled for 
	* the Collection Class
	*/
   boolean isExpandArchiveEnabled();

   /**
    * Returns a parser bound to the given file; parsing runs later through IXMLParser.parse with a
    * visitor.
    */
   IXMLParser getXMLParser(File file);

   /**
    * Gets the content ticket for the receiver
	*
    * @return String Returns a <code>String</code> containing the value of the ticket stored 
	* in the receiver
	*
    */
   String getTicket();

   /**
    * Returns the <code>File</code> that encompasses the archive
	* @return <code>File</code> The <code>File</code> entity representing the content archive
	*/
   File getContent();

   /**
    * Returns an <code>InputStream</code> that encompasses the content archive
	*
    * @return <code>InputStream</code> that represents the content archive
	*
    */
   InputStream getContentAsStream();

   /**
    * Retrieves the relative path to the content archive on the client's local filesystem
	*
    * @return <code>String</code> The relative path to the <code>ZipFile</code> created by 
	* the receiver
	*
    */
   String getContentPath();

   /**
    * Gets the path to the temporary file on the client system
	* @param strFileName <code>String</code> The name of the file we want to retrieve
	* @return Returns The temporary <code>File</code> on the client system
	*/
   File getFile(String strFileName);
   
   /**
    * Gets the temporary file on the client system
	*
    * @param strFileName <code>String</code> The name of the file we want to retrieve
	*
    * @return <code>File</code> The temporary file on the client system
	*
    */
   File getFileAs(String strFileName, String strContentType);

   /**
    * Gets an <code>InputStream</code> to the content that was sent by the sender.
	* @param strFileName <code>String</code> The name of the file we want to retrieve
	* @return <code>InputStream</code> An <code>InputStream</code> to the temporary file
	*/
   InputStream getFileAsStream(String strFileName);

   /**
    * Returns an <code>Enumeration</code> of the paths for each file that the receiver received from the sender.
	* @return <code>Enumeration</code> An <code>Enumeration</code> that contains the file paths for each file 
	* received from the sender
	*/
   Enumeration getFilePaths();

   /**
    * Returns the value for a transfer property (content ticket or header, for instance).
	* @return <code>String</code> Returns the data associated with the transfer property identified by
	* <code>strName</code>
	*/
   String getTransferProperty(String strName);

   /**
    * Repeating properties hold several values, so they come back as an Enumeration rather than a
    * single String.
    */
   Enumeration getRepeatingTransferProperty(String strName);
   
   /**
    * Returns an <code>Enumeration</code> that contains the transfer property names for all transfer 
	* properties associated with the <code>ContentXferReceiver</code>.
	*
    */
   Enumeration getTransferPropertyNames();

   /**
    * Tells whether a transfer property is repeating, so the caller can choose between the
    * single-valued and repeating getters; the parameter is named fileName but takes a transfer
    * property name.
    */
   boolean isTransferPropertyRepeating(String fileName);
   
   /**
    * Reports on whether there's a transfer property with the name identified by <code>strName</code>.
	*
    * @return <code>true</code> if there is a transfer property named identified by <code>strName</code>
	*
    */
   boolean hasTransferProperty(String strName);

   /**
    * Gets the value of a file property associated with a particular root file.  Most properties should 
	* be associated with <code>IXMLParser</code> and <code>IContentXferSender</code> routines.
	* @param strFileName The name of the "root file" the info is associated with
    * @param strName The name of the property you want returned Returns the value that is associated 
	* with the filename strName
	*
    */
   String getFileProperty(String strFileName, String strName);

   /**
    * This is the repeating counterpart of getFileProperty for the same root file and property
    * name.
    */
   Enumeration getRepeatingFileProperty(String strFileName, String strName);
   
   /**
    * Returns the property file names for a particular root file.  In other words, if one of the root 
	* files is file1 these are the names of the properties associated with the root file (often the 
	* name of the XML file).
	* @param strFileName <code>String</code> The name of the file for which we want to get file propery
	* names
	* @return Returns an <code>Enumeration</code> that contains the property names for each root file
	*/
   Enumeration getFilePropertyNames(String strFileName);

   /**
    * Use this before choosing between getFileProperty and getRepeatingFileProperty.
    */
   boolean isFilePropertyRepeating(String fileName, String propertyName);
   
   /**
    * Wrapper that indicates whether we have a property associated with a given propery name.
	*
    * @return <code>true</code> if there is a file property named identified by <code>strName</code>
    */
   boolean hasFileProperty(String strFileName, String strName);

   /**
    * String representation of object IDs.  This is simply an <code>Enumeration</code> of objectIDs 
	* that match one of the files sent by the sender 
	* 
    */
   Enumeration getObjectIds();

   /**
    * Retrieves a value for an object based on when you give us an <code>iObjectId</code> and a 
	* <code>strPropName</code> name.
	* @param iObjectId The <code>String</code> representation of the object ID for that our we 
	* want to return the properties
	* @param strPropName The <code>String</code> representation of the property name that identifies 
	* the property that we want to retrieve for <code>iObjectID</code>
	* @return Returns the value for the object property identified by object ID = 
	* <code>iObjectId</code>'s <code>strPropName</code> property name
	*/
   String getObjectProperty(String iObjectId, String strPropName);

   /**
    * This is the repeating counterpart of getObjectProperty for the same object ID and property
    * name.
    */
   Enumeration getRepeatingObjectProperty(String iObjectId, String strPropName);
   
   /**
    * Returns the attribute names based on the object ID passed in here.
	*
    */
   Enumeration getObjectPropertyNames(String iObjectId);

   /**
    * Extracts the files from the archive based on where the archive has been sent.
    */
   void expandArchive();

   /**
    * Shuts down the receiver and deletes the program temporary files when it is no longer
	* needed by the front end.
	*
	* @param mode Identifies the files to be deleted (<code>IContentXferReceiver.HANDLE</code> 
	* identifiies files in the <code>ContentXferHandles</code> <code>Enumeration, while 
	* <code>IContentXferReceiver.ALL</code> deletes all files)
    */
   void cleanup(int mode);
   
   /**
    * May be called explicitly by client to initiate the retrieval process.
	*/
   void receive();
   }
