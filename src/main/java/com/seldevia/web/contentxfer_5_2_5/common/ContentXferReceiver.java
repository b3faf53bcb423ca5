/*
 * Receives an incoming transfer stream into a per-receiver directory on disk, records each written
 * file in a table keyed by full path, and exposes those files and the metadata that came with
 * them. The content location is built once from the inherited base location, an optional receive
 * subdirectory and a ticket, then cached, so every later read and write uses that one directory. A
 * transfer first delivers contentXferProperties.xml and then the requested file. Once the XML is
 * on disk, it is parsed through the visitor callbacks into transfer-level, per-file and per-object
 * property tables. A ticket can instead point the receiver at an existing directory, whose files
 * are listed and whose XML is parsed the same way. Zip archive entries can be expanded into the
 * same directory, and each target is checked to stay inside it.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/******************************************************************************
*
* Class that receives files and puts them
* in the contentxfer directory so that they can be retrieved by the low-level
* apis.
*
 ******************************************************************************/


public class ContentXferReceiver 
        extends ContentXferMgr
        implements IContentXferReceiver, IXMLVisitor {

/*******
* PUBLIC 
***********/

    // public methods
   
    public void setContentXferRequest(IContentXferRequest iRequest) {
         // The request and its input stream are both required, but ticket handling runs before the
         // stream check. A request with a ticket and no stream therefore still loads the ticket
         // directory before the exception is thrown.
         if (iRequest == null) {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_CX_REQUEST_MANDATORY"));
        }
        m_strFileToRetrieve = iRequest.getFileToRetrieve();

        // Set the ticket for purposes of determining the
        // received content location
        String strTicketToRetrieve = iRequest.getTicketToRetrieve();
        // A non-empty ticket is applied only when not on the client; on the client it is ignored
        // here.
        if (strTicketToRetrieve != null && !strTicketToRetrieve.equals("")) {
           if (!getOnClient())
              setTicket(strTicketToRetrieve);
        }

        m_iInputStream = iRequest.getContentXferInputStreamEx();
        if (m_iInputStream == null) {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_INSTREAM_IS_MANDATORY"));
        }
    }

    /**
     * Must run before the first getContentLocation call, because the location is cached. If the
     * location was already built, the ticket is stored but the cached directory is still the one
     * listed.
     */
    public void setTicket(String strTicket) {
        if (strTicket == null || strTicket.length() == 0) {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STR_TICKET_IS_MANDATORY"));
        }

        // Set the ticket so that we bypass the ticket creation code
        // that generally is called in getContentLocation to enable a
        // hierarchical directory structure for received content files.
        m_strTicket = strTicket;

        // Loop to make a list of the received files
        String strContentFilePath = getContentLocation();
        // File.list returns null when the path is not a readable directory, so a missing ticket
        // directory and an empty one both end in the invalid-ticket exception.
        File folder = new File(strContentFilePath);
        String[] receivedFiles = folder.list();
        if (receivedFiles != null && receivedFiles.length > 0) {
           // The table is reset rather than merged, so a second ticket replaces the first ticket's
           // file list. Keys are the content location plus the file name, matching what
           // parseStream stores.
           if (m_receivedFiles == null)
               m_receivedFiles = new Hashtable();
           else
               m_receivedFiles.clear();

           for (int i=0; i < receivedFiles.length; i++) {
              // AppleDouble rule, with the extension value "ext" used only as an example:
              // "a.jpg.ext" is cut at its last ".ext" to "a.jpg". If a.jpg exists in the same
              // directory, the resource-fork file is not listed.
              boolean bAddIt = true;
              // Check that we don't have the MacBinary data fork and
              // the resource fork together
              if ((getAppledoubleResourceFileExtension() != null) &&
                  (receivedFiles[i].endsWith("." + getAppledoubleResourceFileExtension()))) {
                 // Get the datafork file path and check if it exists in
                 // the received list of files
                 String macDataForkFile =
                     receivedFiles[i].substring(0, receivedFiles[i].lastIndexOf("." + getAppledoubleResourceFileExtension()));
                 if (new File(getContentLocation() + macDataForkFile).exists())
                     bAddIt = false;
              }
              if (bAddIt)
                  m_receivedFiles.put(getContentLocation() + receivedFiles[i],
                                      new File(getContentLocation() + receivedFiles[i]));
           }

           // May not have properties if received a single file
           parseProperties();

        } else {
            // Unable to locate any files in the designated directory
            throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_INVALID_TICKET"));
        }
    }

    // methods
    public void enableUniqueDirCreation(boolean bCreateUniqueDir) {
    	// Read only on the first getContentLocation call; once the location is cached, changing
    	// this has no effect.
    	m_bUseUniqueDir = bCreateUniqueDir;
    }

    /**
     * Like the unique-directory flag, this affects only the first getContentLocation call.
     */
    public void enableSubDirCreation(boolean bCreateSubDirectory) {
        m_bUseSubDir = bCreateSubDirectory;
    }

    public void setExpandArchive(boolean bExpandArchive) {
         // The flag is only stored and reported here. expandArchive also sets it to true after it
         // has written every entry.
         m_bExpandArchive = bExpandArchive;
    }

    public String getContentLocation() {
       // Computed once and kept in m_strReceivedContentLocation; the subdirectory flag,
       // unique-directory flag and ticket are read only on this first call.
       if (m_strReceivedContentLocation == null) {
          // Obtain base content location + optional receive dir
          String strLocation = super.getContentLocation();
          if (strLocation == null || strLocation.length() == 0) {
              throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_CONTENT_LOCATION_NOT_SET"));
          }
          // Example: base "B", subdirectory on, ticket "T" gives "B" + RECEIVE_DIR + "T" +
          // FILE_SEPARATOR. File names are later appended directly to this string.
          if (m_bUseSubDir)
              strLocation += IContentXferConstants.RECEIVE_DIR;

          // If no ticket has been set, create a unique ticket to make a unique
          // directory for the received files.  This prevents simultaneous receivers
          // from overwriting each others files if the user only sends one file
          // at a time.  (The transferred file will have the same name if sent from
          // the same location on the workstation)
          if (m_bUseUniqueDir && m_strTicket == null) {
        	  // The generated ticket is the millisecond digits followed by this object's hash code
        	  // digits; for example 12345 and 678 give "12345678". It is stored in m_strTicket, so
        	  // getTicket reports it afterwards.
        	  Long currentTimeMillis = new Long(System.currentTimeMillis());
              m_strTicket = currentTimeMillis.toString() + String.valueOf(hashCode());
          }
          // With the unique directory disabled and no ticket set, no ticket segment is added, and
          // files land directly in the base or receive directory.
          if (m_strTicket != null)
             strLocation += m_strTicket + IContentXferConstants.FILE_SEPARATOR;

          m_strReceivedContentLocation = strLocation;
      }

      return m_strReceivedContentLocation;
   }

   public boolean isExpandArchiveEnabled() {
        return m_bExpandArchive;
   }

    public IXMLParser getXMLParser(File xmlFile) {
        if (xmlFile == null) {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_PARAMETER_IS_MANDATORY"));
        }

        // The parser only gets the absolute path; parsing happens when the caller invokes parse
        // with a visitor, as parseProperties does with this receiver.
        ContentXferXMLFileParser parser = new ContentXferXMLFileParser(xmlFile.getAbsolutePath());
        return parser;
    }

    public String getTicket() {
        return m_strTicket;
    }

    public File getContent() {
        return m_archiveFile;
    }

    public InputStream getContentAsStream() {
        InputStream inputStream = null;

        // Returns null rather than throwing when no archive is set. Each call opens a new stream,
        // which the caller must close.
        if (m_archiveFile != null) {
            try {
                inputStream = new FileInputStream(m_archiveFile);
            } catch (FileNotFoundException fnfe) {
                throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_FAILED_TO_LOCATE_ARCHIVE")
                    + fnfe.toString(), fnfe);
            }

        }

        return inputStream;
    }

    public String getContentPath() {
        // A relative base location resolves against the process working directory.
        return new File(getContentLocation()).getAbsolutePath();
    }

    public File getFile(String strPath) {
        // This public form raises a retrieval event; the internal metadata lookup uses the
        // two-argument form with notification off.
        return getFile(strPath, true);
    }

    public File getFileAs(String strPath, String strNewFilePath) {
        return getFile(strPath, true, strNewFilePath);
    }


    public InputStream getFileAsStream(String strPath) {
        InputStream inputStream = null;
        // Only files recorded by parseStream or setTicket are found, not any file on disk. The
        // lookup key is the content location plus strPath, and the result is null when nothing was
        // received or the name is unknown.
        if (m_receivedFiles != null) {
            File file = 
               (File) m_receivedFiles.get(getContentLocation() + strPath);
            if (file != null) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (IOException ioe) {
                    throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_FAILED_TO_RETRIEVE_INPUT")
                        + strPath + "\n" + ioe.toString(), ioe);
                }
            }
        }

        return inputStream;
    }


    public Enumeration getFilePaths() {
        Enumeration enumPaths = null;
        if (m_receivedFiles != null) {
            Vector vecFilePaths = new Vector();
            Enumeration enumEntries = m_receivedFiles.elements();

            File file = null;
            String strFileName = null;
            while (enumEntries.hasMoreElements()) {
                file = (File) enumEntries.nextElement();
                strFileName = file.getName();

                // The metadata file is hidden so callers see only delivered content. Entries are
                // bare file names, so any directory part of a recorded path is dropped.
                if (!strFileName.equals("contentXferProperties.xml")) {
                  vecFilePaths.addElement(strFileName);
                }
            }

            // Null, not an empty enumeration, when no file has been recorded yet.
            enumPaths = vecFilePaths.elements();
        }

        return enumPaths;
    }

    public Enumeration getObjectIds() {
        // Keys are the target values of object elements; the enumeration is empty until the XML
        // has been parsed.
        Enumeration enumPaths = m_hashObjectProperties.keys();
        return enumPaths;
    }

    public String getTransferProperty(String strName) {
        // Filled only from the properties child of the transfer element, so this returns nothing
        // before parseProperties has run.
        return m_transferProperties.get(strName);
    }

    public Enumeration getRepeatingTransferProperty(String strName) {
        return m_transferProperties.getRepeating(strName);
    }

    public Enumeration getTransferPropertyNames() {
        return m_transferProperties.getNames();
    }

    public boolean isTransferPropertyRepeating(String strName) {
        return m_transferProperties.isRepeating(strName);
    }

    public boolean hasTransferProperty(String strName) {
        return m_transferProperties.hasProperty(strName);
    }

    /* File properties */
    public String getFileProperty(String strName, String strPath) {
        String strValue = null;

        // Keyed by the target text from a file element in the XML, not by the path on disk. A null
        // path or an unknown target yields null.
        if (strPath != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashFileProperties.get(strPath);
            if (properties != null) {
                strValue = properties.get(strName);
            }
        }

        return strValue;
    }

    /* Object properties */
    public String getObjectProperty(String objectId, String strName) {
        String strValue = null;

        // Same lookup as for files, but keyed by the object target id.
        if (objectId != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashObjectProperties.get(objectId);
            if (properties != null) {
                strValue = properties.get(strName);
            }
        }

        return strValue;
    }

    public Enumeration getRepeatingFileProperty(String strName, String strPath) {
        Enumeration enumValues = null;

        // Null when the path is null or the target is unknown, so callers must check before
        // enumerating.
        if (strPath != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashFileProperties.get(strPath);
            if (properties != null) {
                enumValues = properties.getRepeating(strName);
            }
        }

        return enumValues;
    }

    public Enumeration getRepeatingObjectProperty(String objectId, String strName) {
        Enumeration enumValues = null;

        if (objectId != null) {
            ContentXferProperties properties =
               (ContentXferProperties) m_hashObjectProperties.get(objectId);
            if (properties != null) {
                enumValues = properties.getRepeating(strName);
            }
        }

        return enumValues;
    }

    public Enumeration getFilePropertyNames(String strPath) {
        Enumeration enumValues = null;

        if (strPath != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashFileProperties.get(strPath);
            if (properties != null) {
                enumValues = properties.getNames();
            }
        }

        return enumValues;
    }

    public Enumeration getObjectPropertyNames(String objectId) {
        Enumeration enumValues = null;

        if (objectId != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashObjectProperties.get(objectId);
            if (properties != null) {
                enumValues = properties.getNames();
            }
        }

        return enumValues;
    }

    public boolean isFilePropertyRepeating(String strName, String strPath) {
        // Defaults to false both for a null path and for a target that has no properties.
        boolean fIsRepeating = false;

        if (strPath != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashFileProperties.get(strPath);
            if (properties != null) {
                fIsRepeating = properties.isRepeating(strName);
            }
        }

        return fIsRepeating;
    }

    public boolean hasFileProperty(String strName, String strPath) {
        boolean fExists = false;

        if (strPath != null) {
            ContentXferProperties properties =
                (ContentXferProperties) m_hashFileProperties.get(strPath);
            if (properties != null) {
                fExists = properties.hasProperty(strName);
            }
        }

        return fExists;
    }

    public void expandArchive() {
        // Does nothing when no zip file is set. Entries are written in enumeration order, so two
        // entries with the same name leave the later one on disk. The flag is set only after every
        // entry was written; an exception leaves it unchanged.
        if (m_zipFile != null) {
            ZipEntry zipEntry = null;
            Enumeration enumZipEntries = m_zipFile.entries();
            while (enumZipEntries.hasMoreElements()) {
                zipEntry = (ZipEntry) enumZipEntries.nextElement();
                writeZipEntryToFile(zipEntry);
            }

            setExpandArchive(true);
        }
    }

    /* IXMLVisitor */
    public boolean visitElement(IXMLElement iElement) {
        // Dispatches on the element name; null elements and other names are ignored, and the
        // result is always true.
        if (iElement != null) {
            String strElementName = iElement.getName();

            if (strElementName.equals("transfer")) {
                parseTransferElement(iElement);
            } else if (strElementName.equals("file")) {
                parseFileElement(iElement);
            } else if (strElementName.equals("object")) {
                parseObjectElement(iElement);
            }
        }

        return true;
    }

    public void cleanup(int nCleanupType) {
        // Deletes the whole content location, including any ticket directory, only when debug mode
        // is off and the cleanup type equals 2. Any other value does nothing.
        if (!this.getDebugMode() && nCleanupType == 2) {
            deleteDirectory(getContentLocation(), true);
        }
    }

   /****
    *  Receives the incoming stream into the content location.
    ****
    */
   public void receive()
   {
         // The directory must exist before parseStream opens its output file. On the first call
         // the stream is saved as the XML, so the check that follows is already true and the
         // properties are parsed at once. The parsed flag keeps later calls from parsing again.
         boolean fDirExists = createDirectory(getContentLocation());

         // Create the content directory
         if (fDirExists) {
            // Parse the stream
            parseStream();

            // check to see if we already have the MetaData parsed.
            if (isXMLPropertyAlreadyReceived())
               parseProperties();

        // If the attempt to create the content location failed, throw the exception.
         } else {
            // The message includes the location so a failed directory creation can be traced to
            // its path.
            throw new ContentXferException(
                s_lookup.getString("MSG_EXCEPTION_CANT_CREATE_RECEIVE_DIRECTORY") +
                    getContentLocation());
         }

    }

   /****
   * Writes the incoming stream to a file in the content location.
   * The properties file is received first, the requested file afterwards.
   ****
   */
   private void parseStream()
   {
      FileOutputStream fileOutputStream = null;
      File file = null;

        try {
            // The file this stream goes to depends on what is already recorded. Until the XML is
            // recorded, the stream is saved as contentXferProperties.xml; after that, it is saved
            // under getFileToRetrieve. receive calls must therefore follow the order in which the
            // streams arrive.
            if (!isXMLPropertyAlreadyReceived()) {
               file = new File(getContentLocation() + "contentXferProperties.xml");
            }
            else
               file = new File(getContentLocation() + getFileToRetrieve());

            fileOutputStream = new FileOutputStream(file);
            // Progress is reported only on the client, and only for content files that are not a
            // Mac header on a Mac client. The running total is passed in and stored back, so it
            // accumulates across calls. Every other stream is copied from zero with no event.
            if (getOnClient() && isContentFile(file.getAbsolutePath()) &&
                !(IS_MAC_CLIENT && isMacHeader()) ) {
                setTotalBytesTransfered(
                    copyStream(getTotalBytesTransfered(), (IContentXferInputStream)m_iInputStream,
                    new ContentXferOutputStream(fileOutputStream),
                        getContentXferProgressEvent()));
            }

            else
                copyStream(0L,(IContentXferInputStream)m_iInputStream,
                    new ContentXferOutputStream(fileOutputStream), null);

             // Each receive call consumes one input stream and closes it after the copy.
             m_iInputStream.close();

        } catch (Exception e) { 
            // Any failure is wrapped, and the finally block still closes the output. The file is
            // not recorded, because the recording code below is never reached.
            throw new ContentXferException (e); }
        finally {
            if (fileOutputStream != null) {
               try { fileOutputStream.close(); } catch (IOException ioe) {} // Ignore.
            }
        }

        if (m_receivedFiles == null)
            m_receivedFiles = new Hashtable();

        String filename = file.getName();

        // Check that we don't have the MacBinary data fork and
        // the resource fork together
        boolean bAddIt = true;
        // Same data-fork rule as setTicket. In addition, an empty resource-fork file received on
        // the client is deleted. Either way it is not recorded.
        if ((getAppledoubleResourceFileExtension() != null) &&
            (filename.endsWith("." + getAppledoubleResourceFileExtension()))) {
           // Get the datafork file path and check if it exists in
           // the received list of files
           String macDataForkFile =
               filename.substring(0, filename.lastIndexOf(
                   "." + getAppledoubleResourceFileExtension()));
           if (new File(getContentLocation() + macDataForkFile).exists()) {
              bAddIt = false;
              // delete the file
              if (getOnClient() && (file.length() == 0))
                 file.delete();
            }
        }
        // Recorded under the full path that getFileAsStream uses for lookups; receiving the same
        // name again replaces the earlier entry.
        if (bAddIt)
            m_receivedFiles.put(getContentLocation() + filename, file);
   }

    /*
    * If we wind up here, then, perhaps we have a server error on the get side...
    */
    private void parseError() {
        // Reads the stream to its end and turns each byte into the char with the same value, with
        // no charset decoding. The method always throws, using the server text when any arrived
        // and a fallback message otherwise.
        StringBuffer strBuffer = new StringBuffer();

        try {
           for (int nRead = m_iInputStream.read(); nRead != -1; nRead = m_iInputStream.read()) {
                strBuffer.append((char) nRead);
            }
        } catch(IOException e) {
            // Log the exception so the actual reason never gets lost
            System.out.println("[ContentXferReceiver.parseError()] - Logging the otherwise unhandled exception: " + e.toString());
        }

        String strErrorMsg = s_lookup.getString("MSG_EXCEPTION_UNKNOWN_ERROR");
        if (strBuffer.length() > 0) {
            strErrorMsg = strBuffer.toString();
        }

        throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_AN_ERROR_ON_SERVER") + strErrorMsg);
    }

    private void parseProperties() {
        // Notification is off, so reading the metadata file raises no retrieval event for
        // listeners.
        File xmlFile = getFile("contentXferProperties.xml", false);

        // The flag limits parsing to once per instance, even when setTicket or receive run again.
        if ( xmlFile != null && !m_isPropertyFileParsed) {
            IXMLParser iXMLParser = getXMLParser(xmlFile);
            iXMLParser.parse(this);
            m_isPropertyFileParsed = true;
        }
    }

    private void parseTransferElement(IXMLElement iTransferElement) {
        // Only the first child is examined. If it is not named properties, the transfer properties
        // stay empty.
        Enumeration enumProperties = iTransferElement.getChildren();
        if (enumProperties != null && enumProperties.hasMoreElements()) {
            IXMLElement iPropertiesElement = (IXMLElement) enumProperties.nextElement();

            String strPropertiesElement = iPropertiesElement.getName();
            if (strPropertiesElement.equals("properties")) {
                parsePropertiesElement(iPropertiesElement, m_transferProperties);
            }
        }
    }

    private void parseFileElement(IXMLElement iFileElement) {
        Enumeration enumFileElements = iFileElement.getChildren();
        // Expected shape: the first child is target, holding the file name, and an optional second
        // child is properties. For example target "a.txt" with a property x=1 stores "a.txt" to
        // {x=1}. A later element with the same target replaces the earlier set.
        if (enumFileElements != null && enumFileElements.hasMoreElements()) {
            IXMLElement iTargetElement = (IXMLElement) enumFileElements.nextElement();
            String strElementName = iTargetElement.getName();
            String strFileTarget = null;

            if (strElementName.equals("target")) {
                strFileTarget = iTargetElement.getValue();

                if (strFileTarget != null) {
                    ContentXferProperties properties = new ContentXferProperties();

                    if (enumFileElements.hasMoreElements()) {
                        IXMLElement iPropertiesElement = (IXMLElement) enumFileElements.nextElement();
                        strElementName = iPropertiesElement.getName();
                        if (strElementName.equals("properties")) {
                            parsePropertiesElement(iPropertiesElement, properties);
                        }
                    }

                    // A target without a properties child is still stored, with an empty set, so
                    // lookups for it return no values instead of finding no entry.
                    m_hashFileProperties.put(strFileTarget, properties);
                }
            }
        }
    }

    /**
     * Same shape as file elements, but the target value is stored as an object id.
     */
    private void parseObjectElement(IXMLElement iFileElement) {
        Enumeration enumObjectElements = iFileElement.getChildren();
        if (enumObjectElements != null && enumObjectElements.hasMoreElements()) {
            IXMLElement iTargetElement = (IXMLElement) enumObjectElements.nextElement();
            String strElementName = iTargetElement.getName();
            String strTargetObjectId = null;

            if (strElementName.equals("target")) {
                strTargetObjectId = iTargetElement.getValue();

                if (strTargetObjectId != null) {
                    ContentXferProperties properties = new ContentXferProperties();

                    if (enumObjectElements.hasMoreElements()) {
                        IXMLElement iPropertiesElement = (IXMLElement) enumObjectElements.nextElement();
                        strElementName = iPropertiesElement.getName();
                        if (strElementName.equals("properties")) {
                            parsePropertiesElement(iPropertiesElement, properties);
                        }
                    }

                    m_hashObjectProperties.put(strTargetObjectId, properties);
                }
            }
        }
    }


    /**
     * Each property element must have name as its first child and value as its second. For
     * example, <property><name>a</name><value>1</value></property> adds ("a", "1"). A property
     * with no value, or with its children in another order, is skipped, and non-property children
     * are ignored.
     */
    private void parsePropertiesElement(IXMLElement iPropertiesElement, ContentXferProperties properties) {
        Enumeration enumProperties = iPropertiesElement.getChildren();
        if (enumProperties != null) {
            Enumeration enumNameValue = null;
            IXMLElement iPropertyElement = null;
            IXMLElement iNameElement = null;
            IXMLElement iValueElement = null;
            while (enumProperties.hasMoreElements()) {
                iPropertyElement = (IXMLElement) enumProperties.nextElement();
                String strElementName = iPropertyElement.getName();
                if (strElementName.equals("property")) {
                    enumNameValue = iPropertyElement.getChildren();

                    if (enumNameValue != null && enumNameValue.hasMoreElements()) {
                        String strNameElementData = null;
                        String strValueElementData = null;

                        iNameElement = (IXMLElement) enumNameValue.nextElement();
                        strElementName = iNameElement.getName();

                        if (strElementName.equals("name")) {
                            strNameElementData = iNameElement.getValue();
                            if (enumNameValue.hasMoreElements()) {
                                iValueElement = (IXMLElement) enumNameValue.nextElement();
                                strElementName = iValueElement.getName();
                                if (strElementName.equals("value")) {
                                    strValueElementData = iValueElement.getValue();
                                }
                            }
                        }

                        if (strNameElementData != null && strValueElementData != null) {
                            properties.add(strNameElementData, strValueElementData);
                        }
                    }
                }
            }
        }
    }

    private File writeZipEntryToFile(ZipEntry zipEntry) {
        return writeZipEntryToFile(zipEntry, null);
    }

    /**
     * A non-empty strNewPath replaces the entry's own name. Either way the name is appended to the
     * content location.
     */
    private File writeZipEntryToFile(ZipEntry zipEntry, String strNewPath) {
        File file = null;

        if (m_zipFile != null && zipEntry != null) {
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            String strFileName = null;

            try {
                String strZipEntryName = null;
                if (strNewPath != null && strNewPath.length() > 0) {
                    strZipEntryName = strNewPath;
                } else {
                    strZipEntryName = zipEntry.getName();
                }

                strFileName = getContentLocation() + strZipEntryName;

                // The canonical-path check rejects names such as "../x" that resolve outside the
                // content location. It runs before any directory or file is created.
                if (!isInsideContentLocation(strFileName)) {
                    throw new ContentXferException(
                        s_lookup.getString("MSG_EXCEPTION_WRITE_ZIP_ENTRY_FAILED") + strZipEntryName);
                }

                // create directories
                boolean fDirExists = createDirectory(strFileName);
                if (!fDirExists) {
                        throw new ContentXferException(
                            s_lookup.getString("MSG_EXCEPTION_CANT_CREATE_TARGET_DIRECTORY") + strFileName);
                }

                fileOutputStream = new FileOutputStream(strFileName);
                inputStream = m_zipFile.getInputStream(zipEntry);

                ContentXferInputStream cxIns = new ContentXferInputStream(inputStream);
                ContentXferOutputStream cxOuts = new ContentXferOutputStream(fileOutputStream);
                // The entry size comes from the archive; ZipEntry.getSize returns -1 when the size
                // is unknown.
                copyStream(cxIns, cxOuts, null, zipEntry.getSize());

                // if not on a Mac
                String osName = System.getProperty("os.name");
                // On systems whose name does not contain "mac", both streams are closed here and
                // the written file is reopened and closed again. The finally block closes them a
                // second time, which is a no-op for file streams that are already closed.
                if (osName.toLowerCase().indexOf("mac") == -1) {
                    inputStream.close();
                    fileOutputStream.close();
                    // reopen the written file
                    FileInputStream fis = new FileInputStream(strFileName);
                    BufferedInputStream bis = new BufferedInputStream(fis);

                    boolean endsWithBin = strFileName.endsWith(".bin");
                    boolean isMacBinary = false;
                    if (! isWindowsClient()) {
                        // no MacBinary detection is done
                    }

                    if (endsWithBin && isMacBinary) {
                        bis.close();
                        fis = new FileInputStream(strFileName);
                        bis = new BufferedInputStream(fis);
                                // strip the .bin from the filename
                        strZipEntryName = getContentLocation() +
                                strZipEntryName.substring(0, strZipEntryName.length() - 4);
                    }

                    bis.close();
                }
            } catch (IOException ioe) {
                throw new ContentXferException(
                    s_lookup.getString("MSG_EXCEPTION_WRITE_ZIP_ENTRY_FAILED") + ioe.toString(), ioe);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ioe) {} // Ignore this exception
            }

            // The returned File points at the computed target path. It is null only when no zip
            // file or no entry was given.
            file = new File(strFileName);
        }

        return file;
    }

    private boolean isInsideContentLocation(String strFileName) throws IOException {
        // Canonical paths resolve ".." and links. The trailing separator stops a sibling from
        // matching: with base "/x/recv/", target "/x/recv2/f" fails, while "/x/recv/f" passes. The
        // base path itself also fails.
        String strBase = new File(getContentLocation()).getCanonicalPath();
        String strTarget = new File(strFileName).getCanonicalPath();
        if (!strBase.endsWith(File.separator)) {
            strBase += File.separator;
        }
        return strTarget.startsWith(strBase);
    }

    private boolean isWindowsClient() {
        try {
            // Returns true exactly when the class cannot be loaded; if it loads, the result is
            // false whatever the operating system.
            if (Class.forName("glguerin.macbinary.MacBinaryHeader") != null) {
            }
        } catch (ClassNotFoundException cnfe) {
            // we are on a windows client
            return true;
        }
        return false;
    }

    private File getFile(String strPath, boolean bNotifyListeners) {
        return getFile(strPath, bNotifyListeners, null);
    }

    /**
     * With a new path: if the renamed file already exists, it is returned and an event is raised.
     * If only the original exists, it is renamed and returned without an event. If neither exists,
     * the original path falls through and still raises an event.
     */
    private File getFile(String strPath, boolean bNotifyListeners, String strNewPath) {
        File file = null;
        if (strNewPath == null || strNewPath.length() == 0)
            // didnt pass a new file path
            file = new File (getContentLocation() + strPath);
        else  {
            // check if passed in file exists (may exist for server based archive
            // which gets expanded
            file = new File (getContentLocation() + strNewPath);

            if (!file.exists()) {
                file = new File(getContentLocation() + strPath);
                // if file exists, rename file to the new file name
                if (file.exists()) {
                    // rename file
                    File newFile = new File(getContentLocation() + strNewPath);
                    // If renameTo fails, the original file is returned; this branch raises no
                    // event either way.
                    if (file.renameTo(newFile))
                        file = newFile;
                    // dont notify listeners here
                    return file;
                }
            }
        }

        // The event may be raised for a file that does not exist, because existence is not checked
        // on this path.
        if (bNotifyListeners && file != null) {
            notifyFileRetrieved(file, strPath);
        }
        return file;
    }

    private ZipEntry getZipEntry(String strPath) {
        // Entry names must match the archive's stored names exactly; ZipFile.getEntry returns null
        // when no entry matches.
        ZipEntry zipEntry = m_zipFile.getEntry(strPath);
        return zipEntry;
    }

    protected void notifyFileRetrieved(File file, String strTarget) {
        // The event object is built only when at least one listener is registered.
        if (hasContentXferListeners()) {
            ContentXferReceiverEvent event =
                    new ContentXferReceiverEvent(this, strTarget, file);
            notifyContentXferListeners(event);
        }
    }

    /* Instance class variables */
    protected ContentXferProperties m_transferProperties = new ContentXferProperties();
    /**
     * Maps the target text of each file element to its ContentXferProperties.
     */
    protected Hashtable m_hashFileProperties = new Hashtable();
    /**
     * Maps each object target id to its ContentXferProperties.
     */
    protected Hashtable m_hashObjectProperties = new Hashtable();
    protected IContentXferInputStream m_iInputStream = null;
    protected String m_strStreamType = null;
    protected String m_strStreamType_Backup = null;
    protected long m_lStreamLength = -1;
    protected File m_archiveFile = null;
    /**
     * Null until the first file is recorded or a ticket directory is listed. Keys are full paths
     * and values are the matching File objects.
     */
    protected Hashtable m_receivedFiles = null;
    private String m_strFileToRetrieve = null;
    /**
     * Set once the XML has been parsed, so that parseProperties runs its parser at most once.
     */
    private boolean m_isPropertyFileParsed = false;
    protected ZipFile m_zipFile = null;
    /**
     * Cache behind getContentLocation; once set, it never changes for this instance.
     */
    private String m_strReceivedContentLocation = null;
    private static NLSContentXfer s_lookup = new NLSContentXfer();
    private boolean m_bExpandArchive = false;
    /**
     * On by default, so a receiver with no ticket gets its own generated directory.
     */
    private boolean m_bUseUniqueDir = true;
    private boolean m_bUseSubDir = true;
    private String m_strTicket = null;

    /**
     * A linear scan over bare file names, true when the metadata file has been recorded.
     * parseStream relies on it to choose whether the stream is the XML or the requested file.
     */
    private boolean isXMLPropertyAlreadyReceived() {
        boolean result = false;
        if (m_receivedFiles != null)
        {
              Enumeration enumEntries = m_receivedFiles.elements();
              File file = null;
              String strFileName = null;
              while (enumEntries.hasMoreElements()) {
                  file = (File) enumEntries.nextElement();
                  strFileName = file.getName();

                  if (strFileName.equals("contentXferProperties.xml")) {
                       result = true;
                       break;
                  }
             }

        }
        return result;
    }
    
    public Enumeration getAllFilePropertiesKeys() {
        // Keys are target strings from the XML's file elements, not disk paths.
        return m_hashFileProperties.keys();
    }

    public String getFileToRetrieve() {
        // Null until setContentXferRequest runs. parseStream uses it as the file name for every
        // stream after the XML.
        return m_strFileToRetrieve;
    }

}
