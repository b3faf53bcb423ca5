package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet class used to download files from a content server.
 *
 * Request format:
 *   A file download is initiated by passing either a content ticket using the 'contentTicket' argument or
 *   by passing list of documentum object ids to retreive using a comma separated list of values using the 'idsToRetrieve' argument.
 *
 * Response format:
 *   - Each file is serialized with information about the target path along with the file's content.
 *     All text data is XML encoded and binary content is base64 encoded.
 *
 *   - Server side exception information is also marshalled (in XML format).
 *
 *   The content xfer properties passed in the XML stream that are relevant to this class are:
 *
 *        Key                           | Required | Values       | Default|  Description
 *        --------------------------------------------------------------------------------------------
 *        contentXferService            | Yes      | download     |  n/a   | This servlet accepts
 *                                      |          |              |        | the following services:
 *                                      |          |              |        |   {upload,download}
 *
 * @see    ContentXferApplet
 * @see    IContentXferReceiver
 * @see    IContentXferSender
 */
public class DownloadContentApplet extends ContentXferApplet {

   //--- services data  ---//
   private Vector           m_filesToRetrieve     = null;
   private static NLSContentXfer s_lookup             = new NLSContentXfer();
   private String           m_strContentTicket    = null;
   private Vector           m_vecIdsToRetrieve    = null;
   private Hashtable        m_hashFileNameMapping = null;
   private IContentXferReceiver m_iContentReceiver   = new ContentXferReceiver();
   private static final String FORBIDDEN_CHARS_WINDOWS = "\\/:*?\"<>|";
   // characters removed from file names on the client machine
   private static final String FORBIDDEN_CHARS_UNIX = "#<>`|&; *^$[]\\/'\"";
   private static final String FORBIDDEN_CHARS_MAC = ":";
   // max number of chars in a filename
   private static final int MAX_CHARS_IN_FILENAME = 64;
   /**
    * UTF-8 constant
    **/
   private static final String ENCODING_UTF_8 = "UTF-8";

   // temp file suffix if the file to be written to the client contains content
   // server links
   private static final String FILE_WITH_LINK_TEMP_SUFIX = ".tempfilewithlink";

   protected IContentXferReceiver getContentXferReceiver() {
      return (m_iContentReceiver);
   }

   protected Vector getIdsToRetrive() {
      return(m_vecIdsToRetrieve);
   }

   protected String getContentTicket() {
      return(m_strContentTicket);
   }

   /**
    * A ticket and object ids are exclusive. Ids cannot be added once a ticket is set, and null or
    * empty ids are rejected.
    */
   protected void addIdToRetrieve(String strObjectId) {
      if ((strObjectId == null) || (strObjectId.length() == 0)) {
        throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STROBJECTID_MANDATORY"));
      } else if (m_strContentTicket != null) {
        throw new IllegalStateException(s_lookup.getString("MSG_CONTENT_TICKET_ALREADY_SPECIFIED"));
      } else {
        if (m_vecIdsToRetrieve == null) {
          m_vecIdsToRetrieve = new Vector();
        }
        m_vecIdsToRetrieve.addElement(strObjectId);
      }
   }

   protected String executeImpl() throws Exception {
      try {
         boolean hasXmlPropertiesFileBeenRetrieved = false;
         String currentFileToRetrieve = null;

         while (true) {
            URL                   receiverUrl;
            URLConnection         receiverConnection;
            IContentXferSender    iContentSender   = new ContentXferSender();

            // set the debug mode if it is enabled
            if (this.isDebugEnabled()) {
              iContentSender.setDebugMode(true);
            }
            iContentSender.setInlineCompressionMode(getInlineCompressionMode());

            // Until the first pass finishes, the receiver's transfer properties, including the
            // total byte count, are not available. The progress event is created once, on the
            // first content pass.
            if (hasXmlPropertiesFileBeenRetrieved == true) {
              if (m_iContentReceiver.getContentXferProgressEvent() == null) {
                long progressMonitorTarget = 0;
                try {
                  // A missing or non-numeric total leaves the progress target at 0.
                  progressMonitorTarget = Long.parseLong(m_iContentReceiver.getTransferProperty("totalContentBytesToDownload"));
                } catch (NumberFormatException ignoreandusedefault) {
                }

                ContentXferProgressEvent downloadProgressEvent = new ContentXferProgressEvent(m_iContentReceiver);
                downloadProgressEvent.setDescription(s_lookup.getString("MSG_RECEIVING_CONTENT"));
                downloadProgressEvent.setTarget(progressMonitorTarget);
                downloadProgressEvent.setCurrent(0L);
                m_iContentReceiver.setContentXferProgressEvent(downloadProgressEvent);
                transferStarted(downloadProgressEvent);
              }
            }

            /**
             * In this first pass, ask for the content xfer properties file.
            **/
            String strRequestUrl = this.getContentXferService();

            //if there's a content ticket,  it takes precedence over any object id/ids that we may have
            if (m_strContentTicket != null) {
              iContentSender.addTransferProperty("contentTicket", m_strContentTicket);
            } else if (m_vecIdsToRetrieve != null) {
              for (int n = 0;  n < m_vecIdsToRetrieve.size(); n++) {
                iContentSender.addTransferProperty("objectId", (String) m_vecIdsToRetrieve.elementAt(n));
              }
            }

            // The first pass fetches only the transfer properties. Later passes each fetch one
            // file, named in the "fileToRetrieve" query parameter.
            if (hasXmlPropertiesFileBeenRetrieved == true) {
              // On Mac, first retrieve the resource fork of the file
              if ((ContentXferMgr.IS_MAC_CLIENT)
                  && (ContentXferMgr.isContentFile(currentFileToRetrieve))
                  && (!m_iContentReceiver.isMacHeader())) {
                  currentFileToRetrieve = currentFileToRetrieve + "." + getAppledoubleResourceFileExtension();
                  m_iContentReceiver.setIsMacHeader(true);
              } else {
                m_iContentReceiver.setIsMacHeader(false);
                currentFileToRetrieve = getFileToRetrieve();
              }
              // The loop ends only when the file queue is empty. All files are then written
              // together.
              if (currentFileToRetrieve == null) {
                saveFiles();
                break;
              } else {
                if (strRequestUrl.indexOf("?") == -1) {
                  strRequestUrl += "?" + "fileToRetrieve" + "=" + currentFileToRetrieve;
                } else {
                  strRequestUrl += "&" + "fileToRetrieve" + "=" + currentFileToRetrieve;
                }
              }
            }
            String sessionID = null;
            if (this.getParameter("JSESSN_ID") != null) {
              sessionID = this.getParameter("JSESSN_ID");
            }
            // On Mac the session id goes into the path as ";jsessionid=" before any query string,
            // since a path parameter placed after "?" would be read as query text.
            if ((ContentXferMgr.IS_MAC_CLIENT) && (sessionID != null)) {
                int index = strRequestUrl.indexOf("?");
                if (index == -1) {
                  strRequestUrl += ";jsessionid=" + sessionID;
                } else {
                  String url = strRequestUrl.substring(0, index);
                  String urlParams = strRequestUrl.substring(index);
                  strRequestUrl = url + ";jsessionid=" + sessionID + urlParams;
                }
            } 
            receiverUrl = createURLObj(strRequestUrl);
            receiverConnection = receiverUrl.openConnection();
            receiverConnection.setDoOutput(true);
            receiverConnection.setRequestProperty("Content-Type", "text/html");
            iContentSender.setOnClient(true);
            iContentSender.setServerVersion(this.getServerVersion());
            iContentSender.setContentLocation(this.getSenderContentLocation());
            iContentSender.setBufferSize(this.getBufferSize());
            ContentXferAppletResponse appletResponse = new ContentXferAppletResponse(receiverConnection);
            appletResponse.setInlineCompressionMode(getInlineCompressionMode());
            iContentSender.setContentXferResponse(appletResponse);

            // set the sender's progress monitor
            addContentXferListeners(iContentSender);

            // start the file transfer
            iContentSender.send();
            receiverConnection.connect();

            m_iContentReceiver.setOnClient(true);
            m_iContentReceiver.setServerVersion(this.getServerVersion());
            m_iContentReceiver.setContentLocation(this.getReceiverContentLocation());
            m_iContentReceiver.setBufferSize(this.getBufferSize());
            ContentXferAppletRequest appletRequest = new ContentXferAppletRequest(receiverConnection);
            appletRequest.setInlineCompressionMode(getInlineCompressionMode());
            m_iContentReceiver.setContentXferRequest(appletRequest);

            // set the receiver's progress monitor
            addContentXferListeners(m_iContentReceiver);

            // get the content
            m_iContentReceiver.receive();

            // The flag is set only after a successful receive, so the next pass switches to
            // per-file requests.
            if (hasXmlPropertiesFileBeenRetrieved == false) {
              hasXmlPropertiesFileBeenRetrieved = true;
            }
            iContentSender.cleanup();

            // release the connection
            receiverConnection = null;
         }
         return(null);
      } finally {
         terminateProgressMonitor();
      }
   }

   // -----------------------------------------------------------------------
   // On Mac clients with Java 1.3, use the bundled http/https URL stream handlers
   private URL createURLObj(String strRequestUrl) throws MalformedURLException{
        URL url = new URL(strRequestUrl);
        if (ContentXferMgr.IS_MAC_CLIENT) {
          try{
            // The bundled handlers are used only on Mac with a 1.3 JVM. If a handler class cannot
            // be loaded or built, the default URL is kept.
            if(System.getProperty("java.version").startsWith("1.3")){
              Class cl;
              if(url.getProtocol().equals("https")){
                 cl = Class.forName("com.seldevia.web.contentxfer_5_2_5.applet.net.https.HttpsURLStreamHandler");
              } else {
                 cl = Class.forName("com.seldevia.web.contentxfer_5_2_5.applet.net.http.HttpURLStreamHandler");
              }
              if(cl != null){
                 URLStreamHandler handler = (URLStreamHandler)cl.newInstance();
                 url = new URL(null, strRequestUrl, handler);
              }
            }
          } catch(ClassNotFoundException e){
            // DO NOTHING, keep the default URL
          } catch(IllegalAccessException e){
            // DO NOTHING, keep the default URL
          } catch(InstantiationException e){
            // DO NOTHING, keep the default URL
          }
        }
        return url;
   }
   // -----------------------------------------------------------------------

   protected void initPermissions(){
      addPrivilege("FullSystemAccess");
      addPrivilege("AllowNetConnections");
   }

   protected void initContentXfer() {
      this.setErrorMessage(s_lookup.getString("MSG_DOWNLOAD_CONTENT_FAILED"));
      m_strContentTicket = this.getParameter("contentTicket");
      String strIdsToRetrieve = this.getParameter("idsToRetrieve");
      if (strIdsToRetrieve != null) {
        m_vecIdsToRetrieve   = splitParameters(strIdsToRetrieve, ",");
      }

      if (this.isShowProgressEnabled()) {
         m_iContentReceiver.addContentXferProgressListener(DownloadContentApplet.this);
      }

      // set the debug mode if it is enabled
      if (this.isDebugEnabled()) {
        m_iContentReceiver.setDebugMode(true);
      }

      m_iContentReceiver.setInlineCompressionMode(getInlineCompressionMode());
      String strUniqueDirCreation = this.getParameter("enableUniqueDirCreation");
      if ((strUniqueDirCreation != null) && (strUniqueDirCreation.length() > 0)) {
      	   Boolean createUniqueDir = new Boolean(strUniqueDirCreation);
             m_iContentReceiver.enableUniqueDirCreation(createUniqueDir);
      }
      String strSubDirCreation = this.getParameter("enableSubDirCreation");
      if ((strSubDirCreation != null) && (strSubDirCreation.length() > 0)) {
            Boolean createSubDir = new Boolean(strSubDirCreation);
            m_iContentReceiver.enableSubDirCreation(createSubDir);
      }
      if (ContentXferMgr.IS_MAC_CLIENT) {
         m_iContentReceiver.setAppledoubleResourceFileExtension(getAppledoubleResourceFileExtension());
      }
   }

   /**
    * Unmapped paths, and all paths before saveFiles runs, resolve to themselves.
    */
   protected String getActualFileName(String strTargetPath) {
     String strActualFileName = strTargetPath;
     if ((m_hashFileNameMapping != null) && (m_hashFileNameMapping.containsKey(strTargetPath) == true)) {
        strActualFileName = (String)m_hashFileNameMapping.get(strTargetPath);
     }
     return(strActualFileName);
   }

   /** save the files onto the local file system
    **/
   private void saveFiles() throws Exception {
     Hashtable   hashMacintoshFiles  = new Hashtable();
     m_hashFileNameMapping  = new Hashtable();
     Hashtable   filesWithLinks = new Hashtable();
     Enumeration enumFiles          = m_iContentReceiver.getFilePaths();
     String      strTargetPath      = null;
     String strContainsLinks = null;
     String strIdealFileName = null;
     String      strActualFileName  = null;
     String      strFileNameToWriteToDisk = null;

     while(enumFiles.hasMoreElements()) {
        strTargetPath = (String)enumFiles.nextElement();
        // Entries whose target path resolves outside the content location are skipped entirely.
        // They get no mapping and are not renamed, link-parsed or Mac-assembled.
        if (!isWithinContentLocation(strTargetPath)) {
          continue;
        }
        strActualFileName = strTargetPath;
        strFileNameToWriteToDisk = strActualFileName;
          strIdealFileName = m_iContentReceiver.getFileProperty("idealFileName", strTargetPath);
          // check whether the file contains content server links
          strContainsLinks = m_iContentReceiver.getFileProperty("containsLinks", strTargetPath);

        if ( strIdealFileName != null
              && ! strIdealFileName.equals( strTargetPath ) ) {

          strActualFileName  = determineBestFileName(strIdealFileName, strTargetPath);
        }

        // The mapping is recorded before files with links are written. saveFilesWithLinks and
        // replacePlaceholder both resolve names through it, so every file must be mapped first.
        m_hashFileNameMapping.put(strTargetPath, strActualFileName);
        strFileNameToWriteToDisk = strActualFileName;

        // if the file contains content server links, write it to disk at later
        if (strContainsLinks != null && strContainsLinks.equals("true")) {
          filesWithLinks.put( strTargetPath, strFileNameToWriteToDisk );
          continue;
        }

        //save it using its actual fileName  instead of Target path
        if (! strTargetPath.equals(strFileNameToWriteToDisk)) {
            m_iContentReceiver.getFileAs( strTargetPath, strFileNameToWriteToDisk );
        }

        if ((ContentXferMgr.IS_MAC_CLIENT)
         && (ContentXferMgr.isContentFile(strTargetPath))) {
          hashMacintoshFiles.put(strTargetPath, strFileNameToWriteToDisk);
        }
     }
     saveFilesWithLinks( filesWithLinks, hashMacintoshFiles );
     if (ContentXferMgr.IS_MAC_CLIENT) {
        assembleMacFiles(hashMacintoshFiles);
     }
   }

   private void assembleMacFiles(Hashtable hashMacintoshFiles) throws Exception {
     if ((hashMacintoshFiles != null) && (hashMacintoshFiles.size() > 0)) {
        String strTargetPath = null;
        String strFileNameToWriteToDisk = null;

        // create progress event reporter
        int size = hashMacintoshFiles.size();
        int current = 0;
        Enumeration keys = hashMacintoshFiles.keys();

        ContentXferProgressEvent assembleMacFilesProgressEvent = new ContentXferProgressEvent(m_iContentReceiver);
        assembleMacFilesProgressEvent.setDescription(s_lookup.getString("MSG_PROCESSING_MAC_FILES"));
        assembleMacFilesProgressEvent.setTarget(size);
        assembleMacFilesProgressEvent.setCurrent(0L);
        transferStarted(assembleMacFilesProgressEvent);

        while(keys.hasMoreElements()) {
            strTargetPath = (String)keys.nextElement();
            strFileNameToWriteToDisk = (String)hashMacintoshFiles.get(strTargetPath);
            // The resource fork was stored under the target path plus the AppleDouble extension,
            // while the data fork sits under the final mapped name.
            File resFork = new File(m_iContentReceiver.getContentLocation() + strTargetPath + "." + getAppledoubleResourceFileExtension());
            if (resFork.exists()) {
               File dataFork = new File(m_iContentReceiver.getContentLocation() + strFileNameToWriteToDisk);
               File tempResult = null;

               // We have to access Mac specific class by java reflections
               // Otherwise we have troublues with JVMs that runs on Windows and Unix
               try{
                  Class c = Class.forName("com.seldevia.util.mac.NativeMac");
                  Object nativeMac = c.newInstance();
                  Method method = c.getMethod(
                        "convertFromAppleDoublePair"
                        , new Class[]{classForName("java.io.File"), classForName("java.io.File")}
                    );
                  tempResult = (File)method.invoke(nativeMac, new Object[]{dataFork, resFork});
               } catch(ClassNotFoundException e) {
               } catch(IllegalAccessException e) {
               } catch(InvocationTargetException e){
               } catch(NoSuchMethodException e) {
               } catch(InstantiationException e) {
               }

               // The merge result replaces the data fork only when it names the same file. The
               // resource fork is deleted either way, even if the native merge was unavailable.
               if (tempResult != null) {
                   if (tempResult.exists()) {
                       if (tempResult.equals(dataFork)) {
                           if (dataFork.exists())
                               dataFork.delete();
                           tempResult.renameTo( dataFork );
                       }
                   }
               }
               if (resFork.exists())
                   resFork.delete();

           }

           // report file transfer progress
            assembleMacFilesProgressEvent.setCurrent(++current);
            bytesTransferred(assembleMacFilesProgressEvent);
        }
         transferFinished(assembleMacFilesProgressEvent);
     }
   }

   private void saveFilesWithLinks( Hashtable filesWithLinks, Hashtable hashMacintoshFiles ) throws Exception {
      //--- parse for links and substitute filenames for any links that we've seen ---//
       Enumeration enumFilesWithLinks = filesWithLinks.keys();
       String strTargetPath  = null;
       String strActualFilename = null;
       String strNewFileLocation = null;

       while ( enumFilesWithLinks.hasMoreElements() ) {
         strTargetPath = (String)enumFilesWithLinks.nextElement();
         strActualFilename = getActualFileName(strTargetPath);
         // When the name did not change, the output cannot overwrite the input being read. A temp
         // suffix is used, and parseAndSaveStream later swaps it into place.
         if ( strTargetPath != null && strTargetPath.equals( strActualFilename ) ) {
             // use a temporary file name
             strActualFilename += FILE_WITH_LINK_TEMP_SUFIX;
         }
         strNewFileLocation = m_iContentReceiver.getContentLocation() + strActualFilename;

         parseAndSaveStream( strTargetPath, strNewFileLocation );

         if ((ContentXferMgr.IS_MAC_CLIENT)
          && (ContentXferMgr.isContentFile(strTargetPath))) {
          hashMacintoshFiles.put(strTargetPath, getActualFileName(strTargetPath));
         }
       }
   }

   /** Determine the best name for the file, taking into account any
    * platform-specific naming issues.
    * @param strIdealFileName The best name for the file as set on the server side,
    * but not necessarily the actual file name, depending on the file system type
    * on the client side.
    * @param strAlternative If the best name for the file is already taken, an alternative name
    * must be chosen.
    * @return The real, suitable file name for this file.
    **/
    private String determineBestFileName( String strIdealFileName, String strAlternative ) {
        String strBestName = strIdealFileName;

        strBestName = removeForbiddenChars( strBestName );
        // The check runs after forbidden chars are stripped, because stripping can change what the
        // name resolves to. If the name falls outside the location, the server's target path is
        // kept.
        if ( !isWithinContentLocation( strBestName ) ) {
          return strAlternative;
        }
        strBestName = getUniqueFilename( strBestName, strAlternative );

        return strBestName;
    }

    /**
     * The result is true only when the canonical path of location + name lies under the canonical
     * content location. This keeps "..", absolute paths and links from leading outside it. Any I/O
     * error counts as outside.
     */
    private boolean isWithinContentLocation( String strFileName ) {
        String strContentLocation = m_iContentReceiver.getContentLocation();
        if ( strContentLocation == null ) {
          strContentLocation = "";
        }
        try {
          String strBase = new File( strContentLocation ).getCanonicalPath();
          // A trailing separator is appended so that a sibling directory sharing the same prefix
          // does not pass the startsWith test.
          if ( !strBase.endsWith( File.separator ) ) {
            strBase += File.separator;
          }
          String strPath = new File( strContentLocation + strFileName ).getCanonicalPath();
          return strPath.startsWith( strBase );
        } catch ( IOException e ) {
          return false;
        }
    }

    private String getUniqueFilename( String strFilename, String strAlternative ) {
        // If no free name is found, the caller's alternative, the target path, is returned.
        String strResult = strAlternative;
        String strUniqueFilename = getTruncatedFilename( strFilename, MAX_CHARS_IN_FILENAME );
        int counter = 0;
        String strCounter = null;
        String strTruncatedBaseName = null;
        String strContentLocation = m_iContentReceiver.getContentLocation();
        File f = new File( strContentLocation + strUniqueFilename );
        String strBaseName = strUniqueFilename;
        String strExt = "";

        int fileNameLength = strUniqueFilename.length();

        // get base name and file extension
        int pos = strUniqueFilename.lastIndexOf( '.' );
        if ( pos >= 0 ) {
          strBaseName = strUniqueFilename.substring( 0, pos );
          strExt = strUniqueFilename.substring( pos );
        }

        // counter starts at 0, so the first collision yields "(1)". Each retry rebuilds from the
        // untruncated base name, so suffixes never pile up.
        while ( (counter++ ) < Integer.MAX_VALUE ) {
          if ( f.exists() ) {
            strCounter = Integer.toString( counter );
            // The 2 counts the "(" and ")" around the counter. Once the name would pass
            // MAX_CHARS_IN_FILENAME, the base is cut so base + "(n)" + ext fits. For a 4-char ext
            // and counter "1", the base keeps 64 - 4 - 1 - 2 = 57 chars.
            if ( (fileNameLength + strCounter.length() + 2) > MAX_CHARS_IN_FILENAME ) {
              int truncatedBaseNameLength = MAX_CHARS_IN_FILENAME - strExt.length() - strCounter.length() - 2;

              strTruncatedBaseName = strBaseName.substring( 0, truncatedBaseNameLength );
            } else {
              strTruncatedBaseName = strBaseName;
            }

            // Generate next filename using the following algorithm:
            //   truncatedbasename+"("+counter+")"+extension
            strUniqueFilename = strTruncatedBaseName +"(" + counter + ")" + strExt;
            f = new File( strContentLocation + strUniqueFilename );
          } else {
            strResult = strUniqueFilename;
            break;
          }
        }

        return( strResult );
    }

    private String getTruncatedFilename(String strFileName, int maxCharsInFilename) {
      String strResultFilename = strFileName;
      if ( strFileName.length() > maxCharsInFilename ) {
        int extPos = strFileName.lastIndexOf( '.' );
        String strBeforeExt;
        String strExt;

        // extPos > 0 treats a leading dot as part of the name, not an extension. Without an
        // extension the result is cut to one less than the maximum.
        if ( extPos > 0 ) {
          strExt = strFileName.substring( extPos );
          // The extension is kept whole and the part before it is shortened. For an 80-char name
          // ending ".docx", 59 chars plus ".docx" gives 64.
          int nameLength = maxCharsInFilename - strExt.length();
          strBeforeExt = strFileName.substring( 0, nameLength );

          strResultFilename = strBeforeExt + strExt;
        } else {
          strResultFilename = strFileName.substring( 0, maxCharsInFilename - 1 );
        }
      }

      return(strResultFilename);
    }

    /**
     * Removes forbidden characters from the file name.  On Mac, the ":"
     * is the only character that is not allowed.  On Unix,
     * #<>`|&; *^$[]\/'" are removed.  On Windows, \/:*?"<>| are removed.
     *
     * If the file name is over 31 chars long, it will be truncated on
     * Mac OS 9, keeping the extension within the limit of 31.
     */
    private String removeForbiddenChars( String strFileName ) {
        StringBuffer nameBuffer = new StringBuffer("");
        String strForbiddenChars = "";
        String strCurrentPlatform = getCurrentPlatform();

        if ( strCurrentPlatform.equals( "windows" ) ) {
          strForbiddenChars = FORBIDDEN_CHARS_WINDOWS;
        } else if ( strCurrentPlatform.equals( "unix" ) ) {
          strForbiddenChars = FORBIDDEN_CHARS_UNIX;
        } else if ( strCurrentPlatform.startsWith( "mac" ) ) {
          strForbiddenChars = FORBIDDEN_CHARS_MAC;
        }

        // StringTokenizer splits on each forbidden char and the tokens are rejoined, so those
        // chars are simply dropped. On an unrecognized platform the delimiter set is empty and the
        // name is left unchanged.
        StringTokenizer st = new StringTokenizer(strFileName, strForbiddenChars);
        while (st.hasMoreTokens()) {
            nameBuffer.append( st.nextToken() );
        }

        String name = nameBuffer.toString();
        // if the name is too long for Mac OS 9, truncate it.
        if ( strCurrentPlatform.equals( "mac9" ) && name.length() > 31) {
            // to make sure we keep the extension if possible....
            int dotIndex = name.lastIndexOf(".");
            // With no dot the whole name counts as the front and ext is empty, so the name is cut
            // to 31 chars.
            if (dotIndex < 0) {
                dotIndex = name.length();
            }
            String ext = name.substring(dotIndex);
            String front = name.substring(0, dotIndex);
            front = front.substring(0, 31 - ext.length());
            name = front + ext;
        }

        return(name);
    }

   private void parseAndSaveStream( String strTargetPath, String strSaveLocation ) throws Exception {
        BufferedWriter bufferedWriter = null;
        BufferedReader bufferedReader = null;

        try {
            InputStream is = m_iContentReceiver.getFileAsStream(strTargetPath);
            XMLEncodingDetector xmlEncodingDetector = new XMLEncodingDetector(is);
            String strJavaEncoding = xmlEncodingDetector.getJavaEncoding();
            // The detector consumes bytes, so the stream is opened again to read from the start.
            is.close();

            // reopen the stream to read it from the start
            is = m_iContentReceiver.getFileAsStream(strTargetPath);
            byte[] first3Bytes = null;
            // A UTF-8 BOM is read off before decoding so it does not reach the reader as text. It
            // is then written back raw at the head of the output.
            if (xmlEncodingDetector.hasBOM() && xmlEncodingDetector.getMimeEncoding().equals(ENCODING_UTF_8)) {
              // Getting the first three bytes of the BOM
              first3Bytes = new byte[3];
              is.read(first3Bytes);
            }

            InputStreamReader reader = new InputStreamReader(is, strJavaEncoding);
            bufferedReader = new BufferedReader(reader);

            FileOutputStream fileOut = new FileOutputStream(strSaveLocation);
            if (first3Bytes != null) {
              // restore BOM
              fileOut.write(first3Bytes);
            }
            OutputStreamWriter writer = new OutputStreamWriter(fileOut, strJavaEncoding);
            bufferedWriter = new BufferedWriter( writer );

            int placeholderIndex = -1;
            String strLine = bufferedReader.readLine();
            while (strLine != null) {
                placeholderIndex = strLine.indexOf( "dctm_filename_" );
                // Placeholders are rewritten one at a time, left to right. If a replacement left
                // the placeholder unchanged at the same index, the scan skips past the
                // "dctm_filename_" prefix so an unknown name cannot loop forever.
                while (placeholderIndex != -1) {
                    strLine = replacePlaceholder( strLine, placeholderIndex );
                    int newPlaceholderIndex = strLine.indexOf( "dctm_filename_", placeholderIndex );
                    if ( newPlaceholderIndex == placeholderIndex ) {
                        placeholderIndex += "dctm_filename_".length();
                    } else {
                        placeholderIndex = newPlaceholderIndex;
                    }

                }

                bufferedWriter.write(strLine);
                bufferedWriter.write(System.getProperty("line.separator"));
                try {
                 strLine = bufferedReader.readLine();
                } catch(EOFException ioe) {
                  System.out.println("Caught expected exception: " + ioe);
                  break;
                }
            }
        } finally {
          try {
              if (bufferedReader != null) {
                  bufferedReader.close();
              }
              if (bufferedWriter != null) {
                  bufferedWriter.close();
              }
              // If a temporary file was written, replace the original file with it
              if (strSaveLocation != null && strSaveLocation.indexOf(FILE_WITH_LINK_TEMP_SUFIX) != -1) {
                // Delete the original file
                new File(m_iContentReceiver.getContentLocation() + strTargetPath).delete();

                // Rename result file
                File file = new File(strSaveLocation);
                file.renameTo(new File(m_iContentReceiver.getContentLocation() + strTargetPath));
              } else {
                File deleteMe = m_iContentReceiver.getFile( strTargetPath );
                if (deleteMe != null) {
                    if (deleteMe.exists()) {
                        deleteMe.delete();
                    }
                }
              }
          } catch(Exception ignore) {
          }
        }

   }


   private String replacePlaceholder(String strLine, int startIndex) {
       String strReplacedLine = strLine;
       try {
           int prefixEndIndex = startIndex + "dctm_filename_".length();
           int afterLengthIndex = strLine.indexOf( '_', prefixEndIndex );
           String strLength = strLine.substring( prefixEndIndex, afterLengthIndex );
           int suffixLength = Integer.parseInt( strLength );
           // The placeholder runs from "dctm_filename_" through the length digits and their
           // closing '_', then suffixLength more chars. For "dctm_filename_3_abc" starting at 0:
           // prefix ends at 14, the '_' is at 15, so the end is 0 + 16 + 3 = 19.
           int placeholderEndIndex = startIndex + (afterLengthIndex - startIndex + 1) + suffixLength;
           String strPlaceholder = strLine.substring( startIndex, placeholderEndIndex );
           // A trailing '<' belongs to the surrounding markup, not the name. It is trimmed so the
           // mapping lookup matches and the tag survives replacement.
           if (strPlaceholder.endsWith( "<" )) {
            // leave a trailing '<' out of the placeholder
            strPlaceholder = strPlaceholder.substring(0, strPlaceholder.length() - 1);
            placeholderEndIndex--;
           }

           String strActualFileName = getActualFileName( strPlaceholder );
           // Only names that were remapped in saveFiles are substituted. The replacement is
           // XML-encoded because the line is markup.
           if ( ! strActualFileName.equals( strPlaceholder ) ) {
              StringBuffer newLine = new StringBuffer( strLine.substring(0, startIndex) );
              newLine.append( SafeXMLString.encode( strActualFileName ) );
              newLine.append( strLine.substring( placeholderEndIndex ) );
              strReplacedLine = newLine.toString();
           }

       } catch ( Exception e ) {
        // if there is an error, don't substitute
           strReplacedLine = strLine;
       }

       return( strReplacedLine );
   }

   private String getFileToRetrieve() {
     // The queue is filled once, from the file property keys known after the properties pass. Each
     // call removes and returns the head, and returns null once it is empty.
     if (m_filesToRetrieve == null) {
         m_filesToRetrieve = new Vector();
        Enumeration allFilePropertiesKeys = ((ContentXferReceiver)m_iContentReceiver).getAllFilePropertiesKeys();
        while (allFilePropertiesKeys.hasMoreElements()) {
          String aTarget = (String)allFilePropertiesKeys.nextElement();
          m_filesToRetrieve.addElement(aTarget);
        }
     }

     if (m_filesToRetrieve.size() > 0) {
       String result = (String)m_filesToRetrieve.elementAt(0);
       m_filesToRetrieve.removeElementAt(0);
       return(result);
     }
     return(null);
   }

   /**
    * Once all content has been downloaded, process any registry instructions that
    * may have been downloaded
    */
   protected void processRegistryInstructionsXml() {
      IContentXferReceiver  iReceiver     = this.getContentXferReceiver();
      File  regInstruct  = iReceiver.getFile("ClientRegistryInstructions.xml");

      if ((regInstruct != null) && regInstruct.exists()) {
         ContentXferRegistryHelper.processRegistryXML(regInstruct.getAbsolutePath(), iReceiver);

         // Delete only if we are not debugging.
         if (!this.isDebugEnabled()) {
            regInstruct.delete();
         }
      }
   }

   /**
    * Content-xfer xml property file is deleted except debug mode is enabled.
    * Called at the end of this applet execution.
    */
   protected void cleanupXferPropertiesFile() {
      // Delete only if we are not debugging.
      if (!this.isDebugEnabled()) {
        IContentXferReceiver iReceiver = this.getContentXferReceiver();
        File contentXferProp = (File)iReceiver.getFile("contentXferProperties.xml");
        if (contentXferProp != null && contentXferProp.exists()) {
          contentXferProp.delete();
        }
     }
   }


   /**
    * This method will change the permissions of the download files
    * if readonly property is set to true.
    */

   protected void processReadOnlyFiles() {
       IContentXferReceiver  iReceiver     = this.getContentXferReceiver();
       java.util.Enumeration enumFilePaths = iReceiver.getFilePaths();

       while (enumFilePaths.hasMoreElements()) {
   String strFilePath = (String)enumFilePaths.nextElement();
   // A missing property parses as false.
   boolean readOnly = Boolean.valueOf(iReceiver.getFileProperty("fileReadOnly", strFilePath)).booleanValue();

   if (readOnly) {
       File file = (File)  iReceiver.getFileAs(strFilePath, getActualFileName(strFilePath));
       ContentXferMgr.setReadOnly(file);
   }
       }
   }

   // ----------------------------------------------------------------
   // Loads a class by name, turning a missing class into an error
   static Class classForName(String className)
   {
      try
      {
       return(Class.forName(className));
      }
      catch(ClassNotFoundException e)
      {
       // A missing core class is turned into an Error, because callers pass only platform class
       // names and cannot recover.
       throw new NoClassDefFoundError(e.getMessage());
      }
   }


  static
     {
       Class cl = null;
       try{
         // Disable lookup of MacOS 9 URLStreamHandlerFactory on other platforms
         // to prevent annoying exceptions
         // Also that applet not permits to invoke setURLStreamHandlerFactory
         // on client's machine and exception like java.security.AccessControlException
         // can cause problems in the work of applet
         // So check that is it required before invoke setURLStreamHandlerFactory
         if(com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr.IS_MAC_CLIENT){
           // Handle classic URL protocol handler for Mac OS
           // Check is it required
           if(java.lang.System.getProperty("java.version").startsWith("1.1")){
              // Check existence of class
              cl = Class.forName("com.seldevia.web.contentxfer_5_2_5.applet.net.os9.URLStreamHandlerFactory");
              URLStreamHandlerFactory urlStreamHandlerFactory = (URLStreamHandlerFactory)cl.newInstance();
              if(urlStreamHandlerFactory != null){
                 // Check is it already set
                 try{
                   URL.setURLStreamHandlerFactory(urlStreamHandlerFactory);
                 } catch(Error e) {
                   // DO NOTHING
                 }
              }
           }
         }
       } catch(ClassNotFoundException e) {
         // DO NOTHING
       } catch(IllegalAccessException e) {
         // DO NOTHING
       } catch(InstantiationException e) {
         // DO NOTHING
      }
     }

}
