package com.seldevia.web.contentxfer_5_2.common;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipFile;

/**
 * Receives transferred content.
 *
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiver
 */
public class ContentXferReceiver extends ContentXferMgr implements IContentXferReceiver, IXMLVisitor, IXferDelegate {
   public ContentXferReceiver()
   {
      // The delegate has to be built first, because every field below is copied from it.
      m_delegate = new Delegate();
      // These are construction-time snapshots. Reference fields share objects with the delegate,
      // but if the delegate later replaces a field, such as the stream, stream type, length,
      // archive file or zip file, that change is not seen here.
      m_transferProperties = m_delegate.m_transferProperties;
      m_hashFileProperties = m_delegate.m_hashFileProperties;
      m_hashObjectProperties = m_delegate.m_hashObjectProperties;
      m_iInputStream = m_delegate.m_iInputStream;
      m_strStreamType = m_delegate.m_strStreamType;
      m_strStreamType_Backup = m_delegate.m_strStreamType_Backup;
      m_lStreamLength = m_delegate.m_lStreamLength;
      m_archiveFile = m_delegate.m_archiveFile;
      m_zipFile = m_delegate.m_zipFile;
   }

    /** Method used to replace the ContentXferRequest with the one passed in.
     *
     * @param iContentXferRequest the ContentXferRequest to be used by the receiver.
     */
   public void setContentXferRequest(IContentXferRequest iContentXferRequest) {
      // A request that is not an IXferDelegate becomes null before it reaches the delegate.
      com.seldevia.web.contentxfer_5_2_5.common.IContentXferRequest i52Request = null;
      if (iContentXferRequest instanceof IXferDelegate) {
         IXferDelegate delegate = (IXferDelegate) iContentXferRequest;
         i52Request = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferRequest)delegate.getDelegate();
      }
      m_delegate.setContentXferRequest(i52Request);
   }

    /** Method used to set the transfer ticket.
     *
     * @param strTicket a String representing the ticket
     */
   public void setTicket(String strTicket) {
      m_delegate.setTicket(strTicket);
   }

   public void enableUniqueDirCreation(boolean createUniqueDir)
   {
      m_delegate.enableUniqueDirCreation(createUniqueDir);
   }

  /**
   * Enables or disables the creation of sub-directories.
   *
   * @param createSubDirectory true to create sub-directories
   */
   public void enableSubDirCreation(boolean createSubDirectory)
   {
      m_delegate.enableSubDirCreation(createSubDirectory);
   }

  /**
   * Sets whether the received archive should be expanded.
   */
   public void setExpandArchive(boolean bExpandArchive)
   {
      m_delegate.setExpandArchive(bExpandArchive);
   }

  /**
   * returns the current directory that this content will exist.
   *
   * @return String representing the current directory set with setContentLocation
   */
   public String getContentLocation()
   {
      return m_delegate.getContentLocation();
   }

  /**
   * determines if the user wants to expand the archive
   *
   * @return boolean indicating whether or not to expand the archive.
   */
   public boolean isExpandArchiveEnabled()
   {
      return m_delegate.isExpandArchiveEnabled();
   }

   public IXMLParser getXMLParser(java.io.File fileXML)
   {
      com.seldevia.web.contentxfer_5_2_5.common.IXMLParser xmlParser = m_delegate.getXMLParser(fileXML);
      // The cast requires the delegate's parser to be a 5_2_5 ContentXferXMLFileParser, or a
      // ClassCastException is thrown.
      return new ContentXferXMLFileParser((com.seldevia.web.contentxfer_5_2_5.common.ContentXferXMLFileParser)xmlParser);
   }
   
  /**
  * Get the transfer ticket that has been set for the given transfer session.
  *
  * @return String the current transfer ticket.
  */
   public String getTicket()
   {
      return m_delegate.getTicket();
   }


   /**
    * Returns the content wrapped in a file object.
    *
    * @return File object containing the requested file or zip archive
    */
   public File getContent() {
      return m_delegate.getContent();
   }

   /**
    * Will return an Input Stream to the content of the single or archived file
    *
    * @return InputStream that will contain the content of
    * the single requested file or the archive
    */
   public InputStream getContentAsStream() {
      return m_delegate.getContentAsStream();
   }

   /**
    * Gets the content path attribute of the ContentXferReceiver object
    *
    * @return The contentPath value
    */
   public String getContentPath() {
      return m_delegate.getContentPath();
   }

   /**
    * Returns the file as identified by the parameter.
    *
    * @param strFullPath full path of the file (similar to the way it exists on the client)
    * @return File object containing the requested file
    */
   public File getFile(String strFullPath) {
      return m_delegate.getFile(strFullPath);
   }

   /**
    * Returns the file as identified by the parameter, placed at an alternate path.
    *
    * @param strFullPath full path of the file (similar to the way it exists on the client)
    * @param strAlternatePath new path of the file other than the one that was stored with the original data
    * @return File object containing the requested file
    */
   public File getFileAs(String strFullPath, String strAlternatePath) {
      return m_delegate.getFileAs(strFullPath, strAlternatePath);
   }

   /**
    * Returns the file as an InputStream of the file identified by the parameter.
    *
    * @param strFullPath full path of the file (similar to the way it exists on the client)
    * @return InputStream to the requested file
    */
   public InputStream getFileAsStream(String strFullPath) {
      return m_delegate.getFileAsStream(strFullPath);
   }

   /**
    * This method will return an Enumeration of Strings representing the full
    * paths of all the files that were uploaded in the content.
    *
    * @return Enumeration list of all the files in an archive
    */
   public Enumeration getFilePaths() {
      return m_delegate.getFilePaths();
   }

   /**
    * This method will return an Enumeration of the object ids of the
    * transferred content.
    *
    * @return Enumeration list of the object ids
    */
   public Enumeration getObjectIds() {
      return m_delegate.getObjectIds();
   }

   /** Retrieve the value of the transfer level property.
    *
    * @param strName name of the property
    * @return String the values of the requested property
    */
   public String getTransferProperty(String strName) {
      return m_delegate.getTransferProperty(strName);
   }

   /** @see #getTransferProperty(String)
    */
   public Enumeration getRepeatingTransferProperty(String strName) {
      return m_delegate.getRepeatingTransferProperty(strName);
   }

   /** @see #getTransferProperty(String)
    */
   public Enumeration getTransferPropertyNames() {
      return m_delegate.getTransferPropertyNames();
   }

   /** @see #getTransferProperty(String)
    */
   public boolean isTransferPropertyRepeating(String strName) {
      return m_delegate.isTransferPropertyRepeating(strName);
   }

   /** @see #getTransferProperty(String)
    */
   public boolean hasTransferProperty(String strName) {
      return m_delegate.hasTransferProperty(strName);
   }

   /** Retrieve the property based on the filename and property name.
    *
    * @param strName Name of the file property
    * @param strPath path of the file property
    * @return String the values of the requested property
    */
   public String getFileProperty( String strName, String strPath) {
      return m_delegate.getFileProperty(strName, strPath);
   }

      /** Get the object property.
   *
   * @param objectId Name of the object id
   * @param strName Name of the property
   * @return String the values of the requested property of the requested object
  */
   public String getObjectProperty( String objectId, String strName ) {
      return m_delegate.getObjectProperty(objectId, strName);
   }

   /**
    *@see #getFileProperty(String, String)
    */
   public Enumeration getRepeatingFileProperty( String strName, String strPath) {
      return m_delegate.getRepeatingFileProperty(strName, strPath);
   }

   /** @see #getObjectProperty(String, String)
    */
   public Enumeration getRepeatingObjectProperty( String objectId, String strName) {
      return m_delegate.getRepeatingObjectProperty(objectId, strName);
   }

   /**
    *@see #getFileProperty(String, String)
    */
   public Enumeration getFilePropertyNames( String strPath) {
      return m_delegate.getFilePropertyNames(strPath);
   }

   /** @see #getObjectProperty(String, String)
    */
   public Enumeration getObjectPropertyNames( String objectId) {
      return m_delegate.getObjectPropertyNames(objectId);
   }

   /**
    *@see #getFileProperty(String, String)
    */
   public boolean isFilePropertyRepeating( String strName, String strPath) {
      return m_delegate.isFilePropertyRepeating(strName, strPath);
   }

   /**
    *@see #getFileProperty(String, String)
    */
   public boolean hasFileProperty( String strName, String strPath) {
      return m_delegate.hasFileProperty(strName, strPath);
   }



   //*********  Expand an Archive methods ********************************************
   /**
    * Will expand the archive.
    *
    */
   public void expandArchive() {
      m_delegate.expandArchive();
   }

   /**
    * @see IXMLVisitor#visitElement(IXMLElement)
    */
   public boolean visitElement(IXMLElement element) {
      // An element that is not an IXferDelegate is visited as null.
      com.seldevia.web.contentxfer_5_2_5.common.IXMLElement i52Element = null;
      if (element instanceof IXferDelegate) {
         IXferDelegate delegate = (IXferDelegate) element;
         i52Element = (com.seldevia.web.contentxfer_5_2_5.common.IXMLElement)delegate.getDelegate();
      }
      return m_delegate.visitElement(i52Element);
   }

    /**
    * Cleans up the received content.
    *
    * @param cleanupMask the type of cleanup to perform
    */
   public void cleanup(int cleanupMask) {
      m_delegate.cleanup(cleanupMask);
   }

    /**
    * Will handle the retrieving of all of the files from the input stream.
    *
    */
   public void receive() {
      m_delegate.receive();
   }

      /**
       * Called by receive-side code for each file written; subclasses that override the wrapper
       * are not reached from the delegate's own calls.
       */
      protected void notifyFileRetrieved( java.io.File fileRetrieved, String strOldPath)
      {
         m_delegate.notifyFileRetrieved(fileRetrieved, strOldPath);
      }

   /**
    * Returns the wrapped delegate.
    * 
    */
   public Object getDelegate() {
      return m_delegate;
   }

   private Delegate m_delegate = null;
   
   /**
    * This subclass lets the wrapper call the protected notifyFileRetrieved and read the delegate's
    * fields.
    */
   private static class Delegate extends com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiver {
      protected void notifyFileRetrieved( java.io.File fileRetrieved, String strOldPath)
      {
         super.notifyFileRetrieved(fileRetrieved, strOldPath);
      }
      /**
       * The delegate's property table is wrapped once, so the outer m_transferProperties shares
       * state with the delegate.
       */
      protected ContentXferProperties m_transferProperties = new ContentXferProperties(super.m_transferProperties);
      protected Hashtable m_hashFileProperties = super.m_hashFileProperties;
      protected Hashtable m_hashObjectProperties = super.m_hashObjectProperties;
      /**
       * Wraps whatever stream the superclass holds at construction time, which may be null.
       */
      protected IContentXferInputStream m_iInputStream = new ContentXferInputStream(super.m_iInputStream);
      protected String m_strStreamType = super.m_strStreamType;
      protected String m_strStreamType_Backup = super.m_strStreamType_Backup;
      /**
       * Primitive value copied at construction; it does not track later length updates.
       */
      protected long m_lStreamLength = super.m_lStreamLength;
      protected File m_archiveFile = super.m_archiveFile;
      protected ZipFile m_zipFile = super.m_zipFile;
   }
   // assigned in the constructor once the delegate exists
   protected ContentXferProperties m_transferProperties = null;
   protected Hashtable m_hashFileProperties = null;
   protected Hashtable m_hashObjectProperties = null;
   protected IContentXferInputStream m_iInputStream = null;
   protected String m_strStreamType = null;
   protected String m_strStreamType_Backup = null;
   /**
    * Stays 0 unless the delegate's length was already set when the constructor ran.
    */
   protected long m_lStreamLength = 0;
   protected File m_archiveFile = null;
   protected ZipFile m_zipFile = null;
}
