package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The ContentXferSender class provides functionality to package, compress and stream
 * files and their associated properties to the client.  This is the main class used
 * when developing content transfer driven applications.
 */
public class ContentXferSender extends ContentXferMgr implements IContentXferSender
{
	/**
     * Passes the ContentXfer client response object to the content transfer component.
     * @param iResponse the client response object
     * @exception IllegalArgumentException if the response object is null
     */
    public void setContentXferResponse(IContentXferResponse iResponse)
    {
         if (iResponse == null)
         {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_CX_RESPONSE_MANDATORY"));
         }

         m_iResponse = iResponse;
    }


    /**
     * Adds a file to the files to be transfered.
     * @exception IllegalArgumentException if the file path is null or empty
     * @param strPath the file's path on the disk
     */
    public String addFile(String strPath)
    {
        return addFile(strPath, null);
    }


    /**
     * Adds a file to the files to be transfered.
     * @exception IllegalArgumentException if the file path is null or empty
     * @param strPath the file's path on the disk
     * @param strTargetDirectory the directory on the client where to place the file
     */
    public String addFile(String strPath, String strTargetDirectory)
    {
        ContentXferFile xferFile = new ContentXferFile(strPath, strTargetDirectory);
        return addFile(xferFile);
    }


    /**
     * Adds a file to the files to be transfered.
     * @exception IllegalArgumentException if the file path is null or empty
     * @param strPath the file's path on the disk
     * @param strName the name to use for the file.  The name being sent.
     */
    public String addFileAs(String strPath, String strName)
    {
        return addFileAs(strPath, strName, null);
    }


    /**
     * Adds a file to the files to be transfered.
     * @exception IllegalArgumentException if the file path is null or empty
     * @param strPath the file's path on the disk
     * @param strName the name to use for the file.  The name being sent.
     * @param strTargetDirectory the directory to place the file on the client.
     */
    public String addFileAs(String strPath, String strName, String strTargetDirectory)
    {
        ContentXferFile xferFile = new ContentXferFile(strPath, strName, strTargetDirectory);
        return addFile(xferFile);
    }


    /**
     * Adds a file keyed by a docbase object id.
     * Without a path the entry has no content; only its properties are
     * written to the object list on the client.
     */
    public String addObjectFile(String objectId, String strPath)
    {
        ContentXferFile xfile;
        if (strPath != null && strPath.length() > 0)
            xfile = new ContentXferFile(strPath, null);
        else
            xfile = new ContentXferFile();
        return addObjectFile(objectId, xfile);
    }


    /**
     * Adds a file keyed by a docbase object id under the given name.
     * Without a path and name the entry has no content; only its properties
     * are written to the object list on the client.
     */
    public String addObjectFileAs(String objectId, String strPath, String strName)
    {
        ContentXferFile xfile;
        if (strPath != null && strPath.length() > 0 &&
           strName != null && strName.length() > 0)
        {
           xfile = new ContentXferFile(strPath, strName, null);
        }
        else
            xfile = new ContentXferFile();
        return addObjectFile(objectId, xfile);
    }


    /**
     * Adds a transfer property.
     * @exception IllegalArgumentException if the property name is null or empty or if the property value
     * is null.
     * @param strName the name of the property
     * @param strValue the property value
     */
    public void addTransferProperty(String strName, String strValue)
    {
        if (strName == null || strName.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_NAME"));
        }

        if (strValue == null)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_VALUE"));
        }

        m_transferProperties.add(strName, strValue);
    }


    /**
     * Adds a repeating transfer property.
     * @exception IllegalArgumentException if the property name is null or empty or if the property value
     * is null.
     * @param strName the name of the property
     * @param vecValues the property values
     */
    public void addRepeatingTransferProperty(String strName, Vector vecValues)
    {
        if (strName == null || strName.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_NAME"));
        }

        if (vecValues == null)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_VEC_VALUES"));
        }

        m_transferProperties.addRepeating(strName, vecValues);
    }


    /**
     * Add a property for a file.  The property is ignored if the file was not added.
     * @exception IllegalArgumentException if the property name or the path is null or empty,
     * or if the property value is null.
     * @param strName the name of the property
     * @param strPath the target path of the file that the property will apply to
     * @param strValue the property value
     */
    public void addFileProperty(String strName, String strPath, String strValue)
    {
        if (strName == null || strName.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_NAME"));
        }

        if (strPath == null || strPath.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_PATH"));
        }

        if (strValue == null)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_VALUE"));
        }

        ContentXferFile xferFile = getFile(strPath);

        if (xferFile != null)
        {
            ContentXferProperties properties = xferFile.getProperties();
            properties.add(strName, strValue);
        }
    }


    /**
     * Add a property for an object file.  The property is ignored if the object was not added.
     * @exception IllegalArgumentException if the object id or the property name is null or empty,
     * or if the property value is null.
     * @param strName the name of the property
     * @param objectId the file key that the property will apply to
     * @param strValue the property value
     */
    public void addObjectFileProperty(String objectId, String strName, String strValue)
    {
        if (objectId == null || objectId.length() == 0)
        {
            throw new IllegalArgumentException(
                                    "Object id cannot be empty");
        }
        if (strName == null || strName.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_NAME"));
        }

        if (strValue == null)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_VALUE"));
        }

        ContentXferFile xferFile = getObjectFile(objectId);

        if (xferFile != null)
        {
            ContentXferProperties properties = xferFile.getProperties();
            properties.add(strName, strValue);
        }
    }


    /**
     * Add a repeating property for a file.  The property is ignored if the file was not added.
     * @exception IllegalArgumentException if the property name or the path is null or empty,
     * or if the property values are null.
     * @param strName the name of the property
     * @param strPath the target path of the file that the property will apply to
     * @param vecValues the property values
     */
    public void addRepeatingFileProperty(String strName, String strPath, Vector vecValues)
    {
        if (strName == null || strName.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_NAME"));
        }

        if (strPath == null || strPath.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_PATH"));
        }

        if (vecValues == null)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_VEC_VALUES"));
        }

        ContentXferFile xferFile = getFile(strPath);

        if (xferFile != null)
        {
            ContentXferProperties properties = xferFile.getProperties();
            properties.addRepeating(strName, vecValues);
        }

    }


    /**
     * Add a repeating property for an object file.  The property is ignored if the object was not added.
     * @exception IllegalArgumentException if the object id or the property name is null or empty,
     * or if the property values are null.
     * @param strName the name of the property
     * @param objectId the object key for the object to attach the properties to
     * @param vecValues the property values
     */
    public void addObjectFileRepeatingProperty(String objectId, String strName, Vector vecValues)
    {
        if (objectId == null || objectId.length() == 0)
        {
            throw new IllegalArgumentException(
                                    "Object id cannot be null.");
        }
        if (strName == null || strName.length() == 0)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_STR_NAME"));
        }

        if (vecValues == null)
        {
            throw new IllegalArgumentException(
                                    s_lookup.getString("MSG_EXCEPTION_VEC_VALUES"));
        }

        ContentXferFile xferFile = getObjectFile(objectId);

        if (xferFile != null)
        {
            ContentXferProperties properties = xferFile.getProperties();
            properties.addRepeating(strName, vecValues);
        }
    }

    private String m_strSentContentLocation = null;

    /**
     * Returns the location on disk to save temporary files.  This is a
     * subdirectory of the location returned by the base class.
     * @exception IllegalStateException if the content location was not set
     */
    public String getContentLocation()
    {
        // The path is computed once and cached. Any later change to the base location or to the
        // ticket will not affect it after the first call.
        if (m_strSentContentLocation == null)
        {
            String strLocation = super.getContentLocation();
            if (strLocation == null || strLocation.length() == 0)
            {
                throw new IllegalStateException(
                                        s_lookup.getString("MSG_EXCEPTION_CONTENT_LOCATION_NOT_SET"));
            }
            // The directory name is the current time in milliseconds followed by this object's
            // hash code, for example "1700000000000" + "12345". A ticket set through setTicket
            // before the first call is used instead.
            if (m_strUniqueDirectory == null)
            {
                long lCurrentTimeMillis = System.currentTimeMillis();
                m_strUniqueDirectory = new StringBuffer().append(Long.toString(lCurrentTimeMillis)).append(String.valueOf(this.hashCode())).toString();
            }

            // The result always ends with FILE_SEPARATOR, so callers append file names directly.
            m_strSentContentLocation = new StringBuffer(strLocation).append(IContentXferConstants.SEND_DIR).append(m_strUniqueDirectory).append(FILE_SEPARATOR).toString();

        }

        return m_strSentContentLocation;
    }


    /**
     * Cleans up the temporary subdirectories used when sending files and
     * properties.
     */
    public void cleanup()
    {
        if (this.getDebugMode() == false)
            deleteDirectory(getContentLocation(), true);
    }


    /**
     * Cleans up the temporary subdirectories used when sending files and
     * properties if the directories are empty.
     */
    public void cleanupIfEmpty()
    {
        if (this.getDebugMode() == false)
            deleteDirectory(getContentLocation(), false);
    }


    /**
     * Writes an error to the output stream.  If the response object was not
     * initialized or content has already been sent, the error is written to
     * the standard error stream instead.
     * @param e exception whose error message will be written to the output stream
     */
    public void sendError(Exception e)
    {
        String strError = null;

        if (e != null)
        {
            strError = e.getMessage();
        }

        sendError(strError);
    }


    /**
     * Writes an error to the output stream.  If the response object was not
     * initialized or content has already been sent, the error is written to
     * the standard error stream instead.
     * @param strError message to write to the output stream
     */
    public void sendError(String strError)
    {
         // Once content has started, or when no response is set, the error can only be logged.
         // Writing it to the stream would mix it into the content already sent.
         if (m_iResponse == null || m_iResponse.getHasContentBeenSent() == true)
         {
            System.err.println(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_CX_SEND_AFTER")).append(strError).toString());
         }
         else
         {
            if (strError == null || strError.length() == 0)
            {
                strError = s_lookup.getString("MSG_EXCEPTION_UNKNOWN_ERROR");
            }

            try
            {
                m_iResponse.setStreamType("application/x-wdkXferError");

                if (getDebugMode() == true)
                    System.out.println(new StringBuffer().append("Set Content-Type HTTP header to: ").append("application/x-wdkXferError").toString());

                IContentXferOutputStream iOutputStream =
                            (IContentXferOutputStream)m_iResponse.getContentXferOutputStreamEx();

                if (iOutputStream != null)
                {
                    iOutputStream.write(strError.getBytes());
                }
            }
            catch (Exception e)
            {
                System.err.println(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_CX_SEND")).append(e.toString()).toString());
            }
         }
    }


    /**
     * Uses the default content xfer properties file to stream content and properties
     * back to the client.
     * @exception IllegalStateException if the response object was not set.
     */
    public void send()
    {
        // The properties file is written first and registered as a file, then streamed on its own
        // without zipping.
        constructXmlPropertiesFile();
        dispatchStream(new StringBuffer().append(getContentLocation()).append("contentXferProperties.xml").toString());
    }


    /**
     * Streams a given content file back to the client.
     * @exception IllegalStateException if the response object was not set.
     * @param strContentFile path of the content file to send
     */
    public void send(String strContentFile)
    {
        // A null name falls back to the properties file. A name not found under the content
        // location is treated as a full path and streamed as is, without being deleted. A file
        // found in the content location is deleted after sending, unless debug mode is on.
        if (strContentFile == null)
            strContentFile = "contentXferProperties.xml";

        File file = new File(new StringBuffer(getContentLocation()).append(strContentFile).toString());
        if (file.exists())
        {
            dispatchStream(new StringBuffer(getContentLocation()).append(strContentFile).toString());
            if (getDebugMode() == false)
                deleteFile(file);
        }
        else
            dispatchStream(strContentFile);
    }


    /**
     * Saves the archived content to a local file.  To stream the content
     * to the client, use the send methods.
     * @exception ContentXferException if local content file cannot be created.
     * @return String the path to the content file
     */
    public String sendToFile()
    {
        constructEnvironment();
        return m_strArchivePath;
    }


    /**
     * Streams the given file to the response, or uploads it in chunks when
     * chunking is enabled on the client.
     * @param strArchivePath path of the file to send
     */
    private void dispatchStream(String strArchivePath)
    {
       if (m_iResponse == null)
       {
           throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_CX_RESPONSE_NOT_SET"));
       }

       if (strArchivePath == null || strArchivePath.length() <= 0)
            return;

       // On the client with chunking enabled, the content goes out through separate uploads, and
       // the response itself carries only a single 'x' with length 1, which tells the receiver to
       // expect chunks.
       if (getOnClient() == true && m_doChunks == true)
       {
           uploadChunks(strArchivePath);
           //additionally we need to send a dummy response down to the client
           //the signal to the client is the stream length of 1 and the content of a single x character.
           try {
               m_iResponse.setStreamLength(1);
               IContentXferOutputStream iOutputStream =
                           (IContentXferOutputStream)m_iResponse.getContentXferOutputStreamEx();

               if (iOutputStream == null)
                   throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_OUT_STREAM_MANDATORY"));

               m_iResponse.setHasContentBeenSent(true);
               iOutputStream.write('x');
               m_iResponse.setHasContentBeenSent(true);
           } catch (Exception e) {
               throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_DISPATCH_STREAM_FAILED")).append(e.toString()).toString(), e);
           }
       }
       else {
           FileInputStream fileInputStream = null;

           try
           {
                File archiveFile = new File(strArchivePath);

                // On the server, a missing AppleDouble resource file is created empty so a
                // zero-length stream is sent instead of failing. Creation errors are ignored
                // because FileInputStream below reports any failure.
                if (!archiveFile.exists() && getOnClient() == false &&
                     getAppledoubleResourceFileExtension() != null &&
                     strArchivePath.endsWith(getAppledoubleResourceFileExtension()))
                {
                   try
                   {
                        archiveFile.createNewFile();
                   }
                   catch (IOException e)
                   {
                        //ignored; opening the file below reports the failure
                   }
                }

                fileInputStream = new FileInputStream(archiveFile);

                IContentXferOutputStream iOutputStream =
                            (IContentXferOutputStream)m_iResponse.getContentXferOutputStreamEx();

                if (iOutputStream == null)
                    throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_OUT_STREAM_MANDATORY"));

                // This flag is set before any byte is written, so a later sendError goes to stderr
                // instead of corrupting a response that has already started.
                m_iResponse.setHasContentBeenSent(true);

                //we are going out to the client with content
                //let's notify the listeners
                if (getOnClient() == true &&
                    ContentXferMgr.isContentFile(strArchivePath) &&
                    (ContentXferMgr.IS_MAC_CLIENT == false || isMacHeader() == false))
                {
                    setTotalBytesTransfered(copyStream(
                                    getTotalBytesTransfered(),
                                    new ContentXferInputStream(fileInputStream),
                                    iOutputStream,
                                    getContentXferProgressEvent()));
                }
                else
                    copyStream(0, new ContentXferInputStream(fileInputStream), iOutputStream, null);
            }
            catch (IOException e)
            {
                throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_DISPATCH_STREAM_FAILED")).append(e.toString()).toString(), e);
            }
            finally
            {
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
       }
    }

    private boolean m_doChunks = false;
    private String m_baseURL = null;
    private IContentXferProgressListener m_progressListener = null;
    private int m_chunkSize;

    public void setDoChunks(String url, IContentXferProgressListener listener, int chunkSize) {
        m_doChunks = true;
        m_chunkSize = chunkSize;
        m_baseURL = url;
        m_progressListener = listener;
    }

    /**
     * Uploads the archive to m_baseURL in chunks of m_chunkSize bytes. m_chunkSize must be
     * positive, or the division below fails. An IOException is rethrown as a ContentXferException,
     * so the caller does not send its one-byte reply.
     */
    private void uploadChunks(String strArchivePath) {
       InputStream fis = null;

       try {
              //the file to send
              ContentXferFile xferFile = new ContentXferFile(strArchivePath, null);
              notifySendingFile(xferFile);

              java.io.File archive = new java.io.File(strArchivePath);

              int blockSize = m_chunkSize;
              //math to determine block sizes
              long length = archive.length();
              // Worked example for a 10-byte file with a 4-byte chunk size: 10 / 4 gives 2 full
              // blocks and 10 % 4 leaves a remainder of 2, so blockCount becomes 3 and the last
              // block is 2 bytes. An empty file still gets one block so the server receives a
              // request. With a zero remainder and a non-empty file, every block including the
              // last is blockSize bytes.
              int blockCount = (int)(length / blockSize);
              int lastBlockSize = (int)(length % blockSize);
              if (lastBlockSize > 0)
                  blockCount++;
              else if (length == 0)
                  blockCount = 1;
              else if (lastBlockSize == 0)
                  lastBlockSize = blockSize;

              //the buffer to send through
              int bufferSize = getBufferSize();
              fis = new FileInputStream(archive);

              //Create the buffer once, so we don't have to keep allocating new buffers
              byte[] buffer = new byte[bufferSize];

              //grab the upload progress event
              ContentXferProgressEvent uploadProgressEvent = this.getContentXferProgressEvent();

              int i, thisByte, thisBlockSize;

              //loop through all the blocks
              for (i=0; i<blockCount; i++)
              {
                  //need to know what the size of this block is.
                  thisBlockSize = (i < blockCount -1) ? blockSize : lastBlockSize;

                  // Each chunk is sent as its own request, carrying the total chunk count and this
                  // chunk's zero-based index. A '&' is used instead of '?' when the base URL
                  // already has a query string.
                  URL u = new URL(
                      new StringBuffer().append(m_baseURL).append((m_baseURL.indexOf('?') == -1) ? '?' : '&').append("chunkCount").append("=").append(blockCount)
                      .append("&").append("thisChunk").append("=").append(i).toString()
                  );

                  // the output stream
                  URLConnection uc = u.openConnection();
                  uc.setRequestProperty("Content-Type", "application/octet-stream");
                  uc.setDoOutput(true);
                  uc.setUseCaches(false);
                  //set up a stream compressor if necessary
                  ContentXferOutputStream os = null;
                  // With inline compression on, each chunk is deflated on its own stream. finish()
                  // must run before the response is read so the deflater's trailing bytes reach
                  // the server.
                  if (getInlineCompressionMode() == true)
                      os = new ContentXferDeflaterOutputStream(uc.getOutputStream());
                  else
                      os = new ContentXferOutputStream(uc.getOutputStream());

                  //output the entire chunk
                  int bytesReadTotal=0, bytesRead=0;

                  //pump until we hit EOF or block size
                  while (bytesRead != -1 && bytesReadTotal < thisBlockSize) {
                      // Each read is capped at what remains of this block, so the bytes of one
                      // chunk never spill into the next chunk's request.
                      int readNow = Math.min(thisBlockSize - bytesReadTotal, bufferSize);
                      bytesRead = fis.read(buffer, 0, readNow);

                      os.write(buffer, 0, bytesRead);

                      bytesReadTotal += bytesRead;
                  }

                  // A short read means the file shrank after its length was taken; the chunk count
                  // sent in the URL would no longer match, so the upload is abandoned.
                  if (bytesReadTotal != thisBlockSize) {
                      throw new IOException("Unexpected read error in ContentXferSender.uploadChunks()");
                  }

                  os.finish();

                  //done with outputstream so we drain the response
                  os.flush();
                  // The response body is read to its end; the bytes are discarded and the shared
                  // buffer is reused only as scratch space.
                  InputStream is = uc.getInputStream();
                  do {
                      thisByte = is.read(buffer);
                  } while (-1 != thisByte);

                  //keep in synch with the progress bar on the client side
                  if (this.getOnClient() == true &&
                      ContentXferMgr.isContentFile(strArchivePath) &&
                      (ContentXferMgr.IS_MAC_CLIENT == false || isMacHeader() == false))
                  {
                      m_longTotalBytesTransfered += bytesReadTotal;
                      uploadProgressEvent.setCurrent(m_longTotalBytesTransfered);
                      m_progressListener.bytesTransferred(uploadProgressEvent);
                  }
              }
          }
          catch (IOException e) {
                throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_DISPATCH_STREAM_FAILED")).append(e.toString()).toString(), e);
          }
          finally
          {
                if (fis != null)
                {
                    try
                    {
                          fis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
          }
    }


    private void constructEnvironment()
    {
        boolean fDirExists = createDirectory(getContentLocation());

        if (fDirExists == true)
        {
            m_strArchivePath = constructArchiveFile();
        }
        else
        {
            throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_DIR_SENDING_CONTENT")).append(getContentLocation()).toString());
        }
    }


    /**
     * Builds wdkContent.zip from every registered file and every object file with content. Returns
     * null when there is nothing to archive. Listeners are told about each file before archiving
     * starts.
     */
    private String constructArchiveFile()
    {

        if (hasContentXferListeners() == true)
        {
            //We've set up a listener for the send event.
            //Notify the listeners of each file about to be sent.

            if (getFilesCount() > 0)
            {
                Enumeration enumFiles = getFiles();

                while (enumFiles.hasMoreElements() == true)
                {
                    ContentXferFile xferFile = (ContentXferFile)enumFiles.nextElement();
                    notifySendingFile(xferFile);
                }
            }

            if (getObjectCount() > 0)
            {
                Enumeration enumFiles = getObjectFiles();

                while (enumFiles.hasMoreElements() == true)
                {
                    ContentXferFile xferFile = (ContentXferFile)enumFiles.nextElement();
                    notifySendingFile(xferFile);
                }
            }
        }


        //Create the XML properties file
        File xmlPropertiesFile = constructPropertiesFile();
        // The properties file is added as an ordinary file, so it is archived with the content.
        // Calling this twice for the same sender throws, because the target path is already
        // registered.
        if (xmlPropertiesFile != null)
            addFile(xmlPropertiesFile.getAbsolutePath());

        //Now we archive all the files
        String strArchiveFilePath = null;
        ZipOutputStream zipOut = null;

         // Contentless objects are excluded from the count, so a transfer with only objects that
         // have no content and no files produces no archive.
         if (getObjectFilesCount() > 0 || getFilesCount() > 0)
         {
            ContentXferProgressEvent progressEvent = new ContentXferProgressEvent(this);

            try
            {
                strArchiveFilePath = new StringBuffer().append(getContentLocation()).append("wdkContent.zip").toString();


                //Now create the zip archive
                FileOutputStream fout =
                            new FileOutputStream(strArchiveFilePath);
                zipOut = new ZipOutputStream(fout);

                zipOut.setComment(s_lookup.getString("MSG_ARCHIVE_CREATED"));

                progressEvent.setDescription(s_lookup.getString("MSG_ADDING"));
                progressEvent.setTarget(getObjectFilesCount() + getFilesCount());
                notifyListenersOfStart(progressEvent);

                if (getFilesCount() > 0)
                {
                    Enumeration enumFiles = getFiles();
                    addContentXferFilesToZip(enumFiles, zipOut, progressEvent);
                }

                if (getObjectFilesCount() > 0)
                {
                    Enumeration enumFiles = getObjectFiles();
                    addContentXferFilesToZip(enumFiles, zipOut, progressEvent);
                }


            }
            catch (IOException ioe)
            {
                throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_CREATE_ARCHIVE")).append(ioe.toString()).toString(), ioe);
            }
            finally
            {
                // The finish event fires even if archiving failed. finish() writes the zip central
                // directory, so without it the archive cannot be read.
                notifyListenersOfFinish(progressEvent);
                if (zipOut != null)
                {
                    try
                    {
                        zipOut.finish();
                        zipOut.close();
                        zipOut = null;
                    }
                    catch (IOException ioe)
                    {
                        throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_COMPLETE_ARCHIVE")).append(ioe.toString()).toString(), ioe);
                    }
                }
            }
        }


        return strArchiveFilePath;
    }


    private void addContentXferFilesToZip(Enumeration enumFiles,
                                            ZipOutputStream zipOut,
                                            ContentXferProgressEvent progressEvent)
    {
        FileInputStream fileInputStream = null;

        while (enumFiles.hasMoreElements() == true)
        {
            try
            {
                ContentXferFile xferFile = (ContentXferFile)enumFiles.nextElement();
                File file = getFileToXfer(xferFile);

                fileInputStream = new FileInputStream(file);

                // Entry names are target paths, which are unique among registered files, though
                // object files with the same name could collide.
                String strZipEntryName = xferFile.getTargetPath();

                ZipEntry zipEntry = new ZipEntry(strZipEntryName);
                zipOut.putNextEntry(zipEntry);

                copyStream(new ContentXferInputStream(fileInputStream),
                            new ContentXferOutputStream(zipOut),
                            null);

                zipOut.closeEntry();

                progressEvent.setCurrent(progressEvent.getCurrent() + 1);
                notifyListenersOfTransfer(progressEvent);
            }
            catch (IOException ioe)
            {
                throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_ADD_FILE_ARCHIVE")).append(ioe.toString()).toString(), ioe);
            }
            finally
            {
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
                fileInputStream = null;
            }
        }

    }


    /**
     * Creates the properties file for client-side processing.
     */
    private File constructPropertiesFile()
    {
        File propertiesFile = null;
        OutputStreamWriter outputStreamWriter = null;
        try
        {
            String strPropertiesFilePath = new StringBuffer().append(getContentLocation()).append("contentXferProperties.xml").toString();
            propertiesFile = new File(strPropertiesFilePath);

            FileOutputStream fileOutputStream =
                                new FileOutputStream(propertiesFile);

            //written as UTF8
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF8");
            ContentXferXMLFileWriter xmlWriter =
                            new ContentXferXMLFileWriter(outputStreamWriter);

            xmlWriter.start();
            xmlWriter.startTransferSection();
            xmlWriter.writeProperties(m_transferProperties);
            xmlWriter.finishTransferSection();

            // Files are listed by their target path, while objects with content are listed by file
            // name only. Contentless objects appear only in the objects section that follows.
            if (getObjectCount()> 0 || getFilesCount() > 0)
            {
                xmlWriter.startFilesSection();

                if (getFilesCount() > 0)
                {
                    Enumeration filekeys = getFileKeys();
                    while(filekeys.hasMoreElements() == true)
                    {
                        //key is also filename
                        String filename = (String)filekeys.nextElement();

                        ContentXferFile xferFile = getFile(filename);
                        ContentXferProperties properties = xferFile.getProperties();

                        xmlWriter.startFileSection(filename);
                        xmlWriter.writeProperties(properties);
                        xmlWriter.finishFileSection();

                    }
                }

                if (getObjectCount() > 0)
                {
                    Enumeration objectIds = getObjectFileKeys();
                    while (objectIds.hasMoreElements())
                    {
                        //key is object id
                        String objectId = (String) objectIds.nextElement();
                        ContentXferFile xferFile = getObjectFile(objectId);

                        // Objects with content get a file section; contentless objects are written
                        // in the objects section instead. Each object appears in exactly one of
                        // the two.
                        if (!xferFile.isContentless())
                        {
                            String filename = xferFile.getFileName();
                            ContentXferProperties properties = xferFile.getProperties();

                            xmlWriter.startFileSection(filename);
                            xmlWriter.writeProperties(properties);
                            xmlWriter.finishFileSection();
                        }
                    }
                }

                xmlWriter.finishFilesSection();
            }

            if (getObjectCount() > 0)
            {
                xmlWriter.startObjectsSection();
                Enumeration objectIds = getObjectFileKeys();
                while (objectIds.hasMoreElements())
                {
                    //key is object id
                    String objectId = (String) objectIds.nextElement();
                    ContentXferFile xferFile = getObjectFile(objectId);

                    if (xferFile.isContentless())
                    { 
                        ContentXferProperties properties =
                                        xferFile.getProperties();
                        xmlWriter.startObjectSection(objectId);
                        xmlWriter.writeProperties(properties);
                        xmlWriter.finishObjectSection();
                    }
                }

                xmlWriter.finishObjectsSection();
            }

            xmlWriter.finish();
        }
        catch (IOException ioe)
        {
            throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_CONSTRUCT_XML_PROPERTY"), ioe);
        }
        finally
        {
            if (outputStreamWriter != null)
            {
                try
                {
                    outputStreamWriter.close();
                    outputStreamWriter = null;
                }
                catch (IOException ioe)
                {
                }
            }

        }

        return propertiesFile;
    }


    /**
     * Creates the properties file for client-side processing and adds it
     * to the files to be transfered.
     */
    public void constructXmlPropertiesFile()
    {
        // The directory must exist before the properties file is written into it.
        boolean fDirExists = createDirectory(getContentLocation());
        if (fDirExists == false)
            throw new ContentXferException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_DIR_SENDING_CONTENT")).append(getContentLocation()).toString());

        File propertiesFile = constructPropertiesFile();
        if (propertiesFile != null)
            addFile(propertiesFile.getAbsolutePath());
    }


    /**
     * Returns the ticket, a unique directory name that associates all the
     * archived files for a group of XML properties documents.
     */
    public String getTicket()
    {
        // The ticket is null until getContentLocation has run or setTicket has been called.
        return m_strUniqueDirectory;
    }


    /**
     * Sets the ticket if it is known for adding additional files to a content
     * archive.
     */
    public void setTicket(String ticket)
    {
        m_strUniqueDirectory = ticket;
    }


    /**
     * Enumerates through all the files and objects and returns a consolidated hashtable mapping
     * targetPath to sourcePath.
     *
     * @return hashtable mapping targetPath to sourcePath.
     */
    public Hashtable getAllObjectsToSend()
    {

        // Target paths are the keys, so an object whose target path equals a file's replaces that
        // entry. getFile() can throw if a source file is missing.
        Hashtable getAllObjectsToSend = new Hashtable();
        if (getFilesCount() > 0)
        {
            Enumeration enumFiles = getFiles();

            while (enumFiles.hasMoreElements() == true)
            {
                ContentXferFile xferFile = (ContentXferFile)enumFiles.nextElement();
                getAllObjectsToSend.put(xferFile.getTargetPath(), getFileToXfer(xferFile).getAbsolutePath());
            }
        }

        if (getObjectFilesCount() > 0)
        {
            Enumeration enumFiles = getObjectFiles();

            while (enumFiles.hasMoreElements() == true)
            {
                ContentXferFile xferFile = (ContentXferFile)enumFiles.nextElement();
                getAllObjectsToSend.put(xferFile.getTargetPath(), getFileToXfer(xferFile).getAbsolutePath());
            }
        }

        return getAllObjectsToSend;
    }


    protected void notifySendingFile(ContentXferFile xferFile)
    {
        if (hasContentXferListeners() == true)
        {
             //Notify the listeners
             ContentXferSenderEvent event = new ContentXferSenderEvent(this,
                                                  xferFile.getTargetPath(),
                                                  xferFile.getFile(),
                                                  m_transferProperties,
                                                  xferFile.getProperties());
             notifyContentXferListeners(event);
        }
    }


    private File getFileToXfer(ContentXferFile xferFile)
    {
        File file = xferFile.getFile();
        return file;
    }


    private String addFile(ContentXferFile xferFile)
    {
        String strTargetPath = xferFile.getTargetPath();
        // Duplicate target paths are rejected so one entry cannot silently replace another. The
        // check is skipped only on the first add, when the table is empty anyway.
        if (m_hashFiles == null)
            m_hashFiles = new Hashtable();
        else if (m_hashFiles.containsKey(strTargetPath))
            throw new IllegalArgumentException(new StringBuffer().append(s_lookup.getString("MSG_EXCEPTION_FILE_PATH_COMBINATION")).append(strTargetPath).toString());

        m_hashFiles.put(strTargetPath, xferFile);
        return strTargetPath;
    }


    private ContentXferFile getFile(String key)
    {
        if (m_hashFiles == null)
            return null;
        return (ContentXferFile)m_hashFiles.get(key);
    }


    private int getFilesCount()
    {
        return (m_hashFiles != null) ? m_hashFiles.size() : 0;
    }


    private Enumeration getFiles()
    {
        if (m_hashFiles == null)
            return null;
        return m_hashFiles.elements();
    }


    private Enumeration getFileKeys()
    {
        if (m_hashFiles == null)
            return null;
        return m_hashFiles.keys();
    }


    private ContentXferFile getObjectFile(String key)
    {
        if (m_hashObjectFiles == null) {
            return null;
        }
        return (ContentXferFile) m_hashObjectFiles.get(key);
    }


    /**
     * Enumerates only the object files that have content.
     */
    private Enumeration getObjectFiles()
    {
        if (m_hashObjectFiles == null) {
            return null;
        }
        // This enumeration skips contentless entries by looking ahead. hasMoreElements can be
        // called repeatedly without consuming an element, and nextElement throws
        // NoSuchElementException when none is left.
        return new Enumeration() {

        	public boolean hasMoreElements() {
                while (nextFile == null && objectFiles.hasMoreElements()) {
                    ContentXferFile f = (ContentXferFile)objectFiles.nextElement();

                    if (!f.isContentless())
                        nextFile = f;
                }

                return nextFile != null;

                 }

                 public Object nextElement() {
                     if (hasMoreElements()) {
                         Object file = nextFile;
                         nextFile = null;
                         return file;
                     } else {
                         throw new NoSuchElementException();
                     }
                 }

                 private final Enumeration objectFiles = m_hashObjectFiles.elements();
                 private ContentXferFile nextFile;
        };
    }


    private Enumeration getObjectFileKeys()
    {
        if (m_hashObjectFiles == null) {
            return null;
        }
        return m_hashObjectFiles.keys();
    }

    /**
     * Unlike addFile, an existing key is replaced without error. The returned target path is empty
     * for a contentless file.
     */
    private String addObjectFile(String key, ContentXferFile xferfile)
    {
        if (m_hashObjectFiles == null) {
            m_hashObjectFiles = new Hashtable();
        }

        m_hashObjectFiles.put(key, xferfile);
        return xferfile.getTargetPath();
    }

    private int getObjectFilesCount()
    {
        // getObjectFiles already skips contentless entries, so this check always holds for what it
        // returns.
        if (getObjectCount() == 0) {
            return 0;
        }
        int count = 0;
        for (Enumeration files = getObjectFiles(); files.hasMoreElements();) {
            ContentXferFile xfile = (ContentXferFile) files.nextElement();
            if (!xfile.isContentless()) {
                count++;
            }
        }
        return count;
    }

    private int getObjectCount()
    {
        return (m_hashObjectFiles != null) ? m_hashObjectFiles.size() : 0;
    }

    //private member variables
    private IContentXferResponse m_iResponse = null;
    private ContentXferProperties m_transferProperties =
                                        new ContentXferProperties();
    private Hashtable m_hashFiles = null;
    private Hashtable m_hashObjectFiles = null;

    /**
     * Shared by the content location and the ticket accessors; it names the per-transfer
     * subdirectory.
     */
    private String m_strUniqueDirectory = null;
    private static NLSContentXfer s_lookup = new NLSContentXfer();
    private String m_strArchivePath = null;

    /**
     * This class represents a File for xfer.  It can refer to an actual file OR
     * it can be just a pure configuration file that contains no external file.
     */
    public static class ContentXferFile
    {
       public ContentXferFile()
       {
           m_strFilePath = null;
           m_strFileName = null;
           m_strTargetDirectory = null;
       }


       public ContentXferFile(String strFilePath, String strTargetDirectory)
       {
           if (strFilePath == null || strFilePath.length() == 0)
           {
              throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_PATH_MANDATORY"));
           }
           m_strFilePath = strFilePath;
           m_strFileName = extractFileName(m_strFilePath);
           m_strTargetDirectory = validatePath(strTargetDirectory);
       }


       public ContentXferFile(String strFilePath, String strName, String strTargetDirectory)
       {
           if (strFilePath == null || strFilePath.length() == 0)
           {
              throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_PATH_MANDATORY"));
           }

           if (strName == null || strName.length() == 0)
           {
              throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRNAME_MANDATORY"));
           }

           m_strFilePath = strFilePath;
           m_strFileName = strName;
           m_strTargetDirectory = validatePath(strTargetDirectory);
       }


       /**
        * An entry is contentless only when both the path and the name are missing; only the
        * no-argument constructor makes one.
        */
       public boolean isContentless()
       {
           return ((m_strFilePath == null || m_strFilePath.length() == 0) &&
                    (m_strFileName == null || m_strFileName.length() == 0));
       }


       public String getFileName()
       {
           return m_strFileName;
       }


       /**
        * This method rewrites and stores m_strFilePath, so later calls see the adjusted path. On a
        * Mac OS name without "x", the path is rebuilt with '/' in place of pathSeparatorChar and a
        * leading '/'. On other Mac OS names, characters are kept only from the first separator
        * onward, and that separator becomes '/'. A result of one character or less is discarded.
        */
       public File getFile()
       {
            char sepChar = java.io.File.pathSeparatorChar;
            String strOsName = System.getProperty("os.name").toLowerCase();
            if(strOsName.indexOf("mac") != -1)
           	{
                	StringBuffer sb = new StringBuffer("");
                    boolean startIt = false;
                    if(strOsName.indexOf("x") == -1)
                    {
                        startIt = true;
                        sb.append("/");
                    }
                    for(int i = 0; i < m_strFilePath.length(); i++)
                    {
                        char c = m_strFilePath.charAt(i);
                        if (c == sepChar)
	                    {
                            startIt = true;
                            sb.append("/");
	                    }
                            else if(startIt)
                            sb.append(c);

                    }
                    if(sb.length() > 1)
            	        m_strFilePath = sb.toString();
            }

            File file = new File(m_strFilePath);

            // When the path does not exist, everything before the second occurrence of its first
            // character is stripped. For example, "/vol/data/a.txt" becomes "/data/a.txt". If that
            // character does not occur again, indexOf returns -1 and substring throws.
            if(!file.exists())
            {
                char firstChar = m_strFilePath.charAt(0);
                int secondSlash = m_strFilePath.indexOf(firstChar, 1);
                m_strFilePath = m_strFilePath.substring(secondSlash);
            }

            file = new File(m_strFilePath);

            if (file == null)
                throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_PARAM_MANDATORY"));

            if (file.exists() == false)
                throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_EXISTS"));

            if (file.isFile() == false)
                throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_FILE_MUST_REPRESENT"));

           return file;
       }


       public String getTargetDirectory()
       {
           return m_strTargetDirectory;
       }


       /**
        * The target directory, when set, already ends with a separator, so plain concatenation
        * gives a relative path such as "docs/" + "a.txt". A contentless file yields "".
        */
       public String getTargetPath()
       {
           String strPath = null;

           if (m_strTargetDirectory == null)
           {
               strPath = m_strFileName;
           }
           else
           {
               strPath = new StringBuffer().append(m_strTargetDirectory).append(m_strFileName).toString();
           }

           return (strPath != null) ? strPath : "";
       }


       public ContentXferProperties getProperties()
       {
           if (m_properties == null)
               m_properties = new ContentXferProperties();
           return m_properties;
       }


       public boolean hasProperties()
       {
           boolean fHasProperties = true;
           if (m_properties == null)
               fHasProperties = false;
           return fHasProperties;
       }


       private String extractFileName(String strPath)
       {
           String strFileName = null;
           // A separator at index 0 is ignored, so "/a.txt" keeps its leading separator as the
           // name.
           int nStartPos = strPath.lastIndexOf(ContentXferMgr.FILE_SEPARATOR);
           if (nStartPos > 0)
               strFileName = strPath.substring(nStartPos + 1);
           else
               strFileName = strPath;
           return strFileName;
       }


       /**
        * Normalises the directory into relative form with exactly one trailing separator. For
        * example, "/docs" becomes "docs/". Null or empty input gives null, meaning no directory. A
        * lone "/" becomes empty before the last-character check, which then throws.
        */
       private String validatePath(String strTargetPath)
       {
           String strValidPath = null;
           if (strTargetPath == null || strTargetPath.length() <= 0)
               return strValidPath;

           char cPathSeparator = ContentXferMgr.FILE_SEPARATOR.charAt(0);
           if (strTargetPath.charAt(0) == cPathSeparator)
               strTargetPath = strTargetPath.substring(1, strTargetPath.length());

           strTargetPath = ContentXferMgr.getPlatformValidPath(strTargetPath);
           char cLast = strTargetPath.charAt(strTargetPath.length()-1);
           if (cLast != cPathSeparator)
               strTargetPath = strTargetPath.concat(ContentXferMgr.FILE_SEPARATOR);
           strValidPath = strTargetPath;
           return strValidPath;
       }


       private String m_strFilePath = null;
       private String m_strFileName = null;
       private String m_strTargetDirectory = null;
       private ContentXferProperties m_properties = null;
    }

}
