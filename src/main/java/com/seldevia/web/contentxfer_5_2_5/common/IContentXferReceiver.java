package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;

/**
 *
 * Our terminology is as follows.
 *
 * A "sender" is the entity that sends the object. Xml and stream go from the 
 * client to the server. A receiver is the opposite. This can apply to both
 * BOF objects or to content transfer objects. 
 *  
 */
public interface IContentXferReceiver extends IContentXferMgr
{
	/**
	 * Both ContentXfer parameter types are supplied by the
	 * creator of the XmlReceiver.
	 * @param <code>IContentXferRequest</code> the request for receiving the stream.
	 */
	public void setContentXferRequest(IContentXferRequest icxr);
	/**
	 * @param expand whether to expand archive.
	 */
	public void setExpandArchive(boolean bExpand);
	/**
	 * @param ticket
	 */
	public void setTicket(String sTicket);
	/**
	 * @param enable whether or not to create a unique directory
	 */
	public void enableUniqueDirCreation(boolean bEnable);
	/**
	 * @param enable whether or not to create a subdirectory
	 */
	public void enableSubDirCreation(boolean bEnable);
	/**
	 * @return <code>boolean</code> flag for expanding archive
	 */
	public boolean isExpandArchiveEnabled();
	/**
	 * @return Parser
	 */
	public IXMLParser getXMLParser(File file);
	/**
	 * @return <code>String</code> ticket Ticket associated with this coninue request
	 */
	public String getTicket();
	/**
	 * Gets the content sent if all objects are received.
	 * @return <code>File</code> content
	 */
	public File getContent();
	/**
	 * Stream counterpart of getContent, for the content received as a whole.
	 */
	public InputStream getContentAsStream();
	/**
	 * Gets the content location.
	 * @return <code>String</code> content location
	 */
	public String getContentPath();
	/**
	 * sId is one of the file ids enumerated by getFilePaths. The per-file property getters take
	 * the same ids.
	 */
	public File getFile(String sId);
	/**
	 * Variant of getFile that takes an extra sResponseClass argument.
	 */
	public File getFileAs(String sId, String sResponseClass);
	/**
	 * Stream counterpart of getFile for the same file id.
	 */
	public InputStream getFileAsStream(String sId);
	/**
	 * get the file info keys(ids)
	 * @return <code>Enumeration</code> file info keys
	 */
	public Enumeration getFilePaths();
	/**
	 * Get property of transfer.
	 * @param <code>String</code> propName name of attribute
	 */
	public String getTransferProperty(String propName);
	/**
	 * Get repeating property values.
	 * @param <code>String</code> propName name of attribute
	 */
	public Enumeration getRepeatingTransferProperty(String propName);
	/**
	 * Get set of prop names for transfer.
	 */
	public Enumeration getTransferPropertyNames();
	/**
	 * Is this repeating property.
	 * @param <code>String</code> propName name of attribute
	 */
	public boolean isTransferPropertyRepeating(String propName);
	/**
	 * 
	 * @param <code>String</code> propName name of attribute
	 */
	public boolean hasTransferProperty(String propName);
	/**
	 * 
	 * @param <code>String</code> id ID for file
	 * @param <code>String</code> propName name of attribute
	 */
	public String getFileProperty(String id, String propName);
	/**
	 * Get repeating property values.
	 * @param <code>String</code> id ID for file
	 * @param <code>String</code> propName name of attribute
	 */
	public Enumeration getRepeatingFileProperty(String id, String propName);
	/**
	 * Get set of prop names for file.
	 * @param <code>String</code> id ID for file
	 */
	public Enumeration getFilePropertyNames(String id);
	/**
	 * Is this repeating property for a file.
	 * @param <code>String</code> id ID for file
	 * @param <code>String</code> propName name of attribute
	 */
	public boolean isFilePropertyRepeating(String id, String propName);
	/**
	 * 
	 * @param <code>String</code> id ID for file
	 * @param <code>String</code> propName name of attribute
	 */
	public boolean hasFileProperty(String id, String propName);
	/**
	 * 
	 * @return <code>Enumeration</code> objectIds Key enumeration
	 */
	public Enumeration getObjectIds();
	/**
	 * 
	 * @return <code>String</code> object property value
	 */
	public String getObjectProperty(String sId, String sKey);
	/**
	 * Get repeating property values.
	 * @param <code>String</code> sId ID of object
	 * @param <code>String</code> sKey name of attribute
	 */
	public Enumeration getRepeatingObjectProperty(String sId, String sKey);
	/**
	 * Get set of prop names for object.
	 * @param <code>String</code> sId ID of object
	 */
	public Enumeration getObjectPropertyNames(String sId);
	
	/**
	  * Expand archive and return the files
	*/
	  
	public void expandArchive();
	
	/**
	 * Clean up resources and created files.
	 */
	public void cleanup(int cleanupMode);
	/**
	 * Retrieve the files.
	 */
	public void receive();

	/**
	 * Cleanup for handled-Item.
	 */

		  public final static int HANDLE = 0;

	/**
	 * Cleanup for handled and archive item.
	 */
		  public final static int HANDLE_ARCHIVE = 1;

	/**
	 * Clean up everything.
	 */
		  public final static int ALL = 2;


}
