package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * ContentXferMgr is a class that contains methods common to the 
 * ContentXferSender and ContentXferReceiver
 */
public class ContentXferMgr implements IContentXferMgr
{
    /**
     * Method to set whether running on the client or not.
     */
    public void setOnClient(boolean bOnClient)
    {
        m_bOnClient = bOnClient;
    }
    
    /**
     * Method to get whether running on the client or not.
     */
    public boolean getOnClient()
    {
        return m_bOnClient;
    }
    
    /**
     * Method to set the version of the server.
     */
    public void setServerVersion(String strServerVersion)
    {
        m_strServerVersion = strServerVersion;
    }
    
    /**
     * Method to get the version of the server.
     */
    public String getServerVersion()
    {
        return m_strServerVersion;
    }

    /**
     * Method to get the size of the buffer used to transfer data
     *
     * @return The size of the buffer in bytes
     */
    public int getBufferSize()
    {
        return m_nBufferSize;
    }

    /**
     * Utility method to set the buffer size. Values that are not positive
     * are ignored.
     *
     * @param nBufferSize The buffer size in bytes
     */
    public void setBufferSize(int nBufferSize)
    {
        // Zero or negative sizes keep the previous value, so the copy buffers are never allocated
        // with a size below one.
        if (nBufferSize > 0)
            m_nBufferSize = nBufferSize;
    }

    /**
     * Method that allows you to pass in the buffer size as a String arg
     */
    public void setBufferSize(String strBufferSize)
    {
        // -1 marks an empty, null or unparsable string; the int overload ignores it and keeps the
        // current size, e.g. "abc" leaves 2048.
        int nBufferSize = -1;

        if (strBufferSize != null && strBufferSize.length() > 0)
        {
            try
            {
                nBufferSize = Integer.parseInt(strBufferSize);
            }
            catch(NumberFormatException nfe)
            {
                nBufferSize = -1;
            }
        }

        setBufferSize(nBufferSize);
    }

    /**
     * Method to get whether running in debug mode or not
     */
    public boolean getDebugMode()
    {
        return m_bDebugMode;
    }

    /**
     * Method to set whether to run in debug mode.
     */
    public void setDebugMode(boolean bDebugMode)
    {
        m_bDebugMode = bDebugMode;
    }

    /**
      * Method to add a IContentXferProgressListener to the list. The listener
      * will be notified when the transfer is about to begin, is transferring data,
      * and when it has completed the transfer.
      *
      * @param iListener The listener to be notified
      */
    public synchronized void addContentXferProgressListener(IContentXferProgressListener iListener)
    {
        if (iListener == null)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_LISTENER_IS_MANDATORY"));
        }

        // The list is created lazily; notify methods treat a null list as having no listeners.
        if (m_vecProgressListeners == null)
        {
            m_vecProgressListeners = new Vector();
        }

        // Unlike content listeners, the same progress listener can be added twice and will then be
        // notified twice.
        m_vecProgressListeners.addElement(iListener);
    }

    /**
      * Method to remove a IContentXferProgressListener from the list.
      *
      * @param iListener The listener to remove
      */
    public synchronized void removeContentXferProgressListener(IContentXferProgressListener iListener)
    {
        if (iListener == null)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_LISTENER_IS_MANDATORY"));
        }

        if (m_vecProgressListeners != null)
        {
            m_vecProgressListeners.removeElement(iListener);
        }
    }

    /**
      * Method to add a IContentXferListener to the list. The listener
      * will be notified when a file is about to send or retrieve.
      *
      * @param iListener The IContentXferListener
      */
    public void addContentXferListener(IContentXferListener iListener)
    {
        if (iListener == null)
            throw new IllegalArgumentException(s_lookup.getString("MSG_LISTENER_IS_MANDATORY"));

        if (m_vecContentXferListeners == null)
            m_vecContentXferListeners = new Vector();

        // Duplicates are skipped so each content listener gets one notification per file.
        if (!m_vecContentXferListeners.contains(iListener))
            m_vecContentXferListeners.addElement(iListener);
    }

    /**
      * Method to remove IContentXferListener from the list.
      *
      * @param iListener The IContentXferListener to remove
      */
    public void removeContentXferListener(IContentXferListener iListener)
    {
        if (iListener == null)
            throw new IllegalArgumentException(s_lookup.getString("MSG_LISTENER_IS_MANDATORY"));

        if (m_vecContentXferListeners != null)
            m_vecContentXferListeners.removeElement(iListener);
    }

    /**
     * Helper method to create the necessary subdirectories specified in the given path.
     *
     * @return Whether all the directories in the path successfully created.
     */
    public boolean createDirectory(String strPath)
    {
        if (strPath == null || strPath.length() == 0)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_STRING_PATH_IS_MANDATORY"));
        }

        // A path not ending in the separator is taken as a file path, and its last component is
        // dropped, so "a/b/f.txt" creates "a/b". If the path holds no separator at all,
        // lastIndexOf returns -1 and substring throws.
        if(strPath.charAt(strPath.length()-1) != FILE_SEPARATOR.charAt(0))
        {
        	// is not directory
        	strPath = strPath.substring(0, strPath.lastIndexOf(FILE_SEPARATOR));
        }

        // create necessary directories for file
        File file = new File(strPath);
        boolean fExists = file.exists();
        if (!fExists)
        {
            // The mkdirs() result is overwritten; existence is checked again, so a directory
            // created at the same moment by another thread still counts as success.
            fExists = file.mkdirs();

            // verify directories were created
            fExists = file.exists();
        }

        return fExists;
    }

    /**
     * Method used to delete a directory. If the bDeleteFiles param is true,
     * all files and subdirectories inside it are deleted first, i.e. the
     * entire tree is removed. The directory itself is only deleted if it
     * is empty.
     */
    public boolean deleteDirectory(String strPath, boolean bDeleteFiles)
    {
        if (strPath == null || strPath.length() == 0)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_STRING_PATH_IS_MANDATORY"));
        }

        boolean bDeleted = false;
        File directory = new File(strPath);
        if (directory.isDirectory()
                && directory.exists())
        {
            if (bDeleteFiles)
            {
                String [] files = directory.list();

                if (files != null)
                {
                    File file = null;
                    for (int n = 0; n < files.length; n++)
                    {
                        // Names are appended to strPath directly, so the path must end in the
                        // separator; the recursive call adds one for that reason.
                        file = new File(strPath + files[n]);
                        if (file.isFile())
                        {
                            deleteFile(file);
                        }
                        else
                        {
                            deleteDirectory(file.getAbsolutePath() + IContentXferConstants.FILE_SEPARATOR, bDeleteFiles);
                        }
                    }
                }
            }
            // Listed again after the deletes, so the directory is removed only if it is now empty;
            // a single file that could not be deleted leaves it in place.
            String [] dirListArray = directory.list();
            if (dirListArray != null &&
                dirListArray.length == 0)
            {
                bDeleted = deleteFile(directory);
            }
        }
        return bDeleted;
    }

    /**
      * Method deletes a file. On the MS JVM the readonly attribute
      * is cleared before deleting the file.
      */
    public static boolean deleteFile(File f)
    {
      // Only do this on the MS VM
      if (IS_MS_JVM)
      {
        String absPath = f.getAbsolutePath();
        // Bit 1 is cleared from the attributes before deleting; other attribute bits are kept.
        int attrs = com.ms.wfc.io.File.getAttributes(absPath);
        // clear the readonly attribute
        attrs = attrs & (~ 1);
        com.ms.wfc.io.File.setAttributes(absPath, attrs);
      }

      // Delete the file
      return f.delete();
    }

    /**
      * Method sets a readonly attribute on a file. On the 
      * MS JVM the MS file attributes are used, elsewhere
      * <code>File.setReadOnly</code>. Returns false on failure.
      */
    public static boolean setReadOnly(File f)
    {
      try
      {
        // Only do this on the MS VM
        if (IS_MS_JVM)
        {
          String absPath = f.getAbsolutePath();
          // set the readonly attribute
          com.ms.wfc.io.File.setAttributes(absPath, 1);
        }
        // Non MS VM
        else
        {
          // On other JVMs the result of File.setReadOnly is returned directly; any throwable
          // yields false.
          return f.setReadOnly();
        }
      }
      catch (Throwable t)
      {
        return false;
      }
      return true;
    }

    /**
     * Utility method to set the content location so that the trailing slash is available
     *
     * @param strPath The content location
     */
    public void setContentLocation(String strPath)
    {
        // Adds the trailing separator that deleteDirectory and other path joins rely on.
        if (strPath != null && strPath.length()> 0 && strPath.charAt(strPath.length()-1) != FILE_SEPARATOR.charAt(0))
        {
            strPath = strPath.concat(FILE_SEPARATOR);
        }

        // on Mac (other than OS X) prefix the path with the machine name taken from the user home
        if ((System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) &&  (System.getProperty("os.name").toLowerCase().indexOf("x") == -1))
        {
            String userhome = System.getProperty("user.home");
            if(userhome.charAt(0) == '/')
            {
                userhome = userhome.substring(1);
            }
	        // The first segment of user.home after any leading slash is taken as the machine name;
	        // a home with no further slash makes firstslash -1 and substring throws.
	        int firstslash = userhome.indexOf('/');
            String machineName = userhome.substring(0, firstslash);
            // A path already starting with the machine name only gains a leading slash; any other
            // path not already prefixed gets "/machine" put in front.
            if(strPath.startsWith(machineName))
            {
                strPath = "/".concat(strPath);
            }
            else if(!strPath.startsWith("/" + machineName))
            {
                strPath = "/" + machineName + (strPath);
            }
        }

        m_strContentLocation = strPath;
    }

    /**
      * Gets the content location path
      *
      * @return The content location path
      */
    public String getContentLocation()
    {
        return m_strContentLocation;
    }

    /**
      * Utility method to notify listeners that the transfer has just started
      *
      * @param event The event to send to the IContentXferProgressListener
      */
    protected void notifyListenersOfStart(ContentXferProgressEvent event)
    {
        if (m_vecProgressListeners != null)
        {
            IContentXferProgressListener listener = null;
            // Callers of the notify methods are not synchronized, so a listener added or removed
            // during the loop can make an element be skipped or visited twice.
            for (int n = 0; n < m_vecProgressListeners.size(); n++)
            {
                listener = (IContentXferProgressListener)m_vecProgressListeners.elementAt(n);
                listener.transferStarted(event);
            }
        }
    }

    /**
      * Utility method to notify listeners that the transfer has just finished
      *
      * @param event The event to send to the IContentXferProgressListener
      */
    protected void notifyListenersOfFinish(ContentXferProgressEvent event)
    {
        if (m_vecProgressListeners != null)
        {
            IContentXferProgressListener listener = null;
            for (int n = 0; n < m_vecProgressListeners.size(); n++)
            {
                listener = (IContentXferProgressListener)m_vecProgressListeners.elementAt(n);
                listener.transferFinished(event);
            }
        }
    }

    /**
      * Utility method to notify listeners of the progress of the transfer
      *
      * @param event The event to send to the IContentXferProgressListener
      */
    protected void notifyListenersOfTransfer(ContentXferProgressEvent event)
    {
        if (m_vecProgressListeners != null)
        {
            IContentXferProgressListener listener = null;
            for (int n = 0; n < m_vecProgressListeners.size(); n++)
            {
                listener = (IContentXferProgressListener)m_vecProgressListeners.elementAt(n);
                listener.bytesTransferred(event);
            }
        }
    }

    /**
     * Utility method to notify the sender specified listeners that the
     * file is about to be sent
     */
    protected void notifyContentXferListeners(ContentXferSenderEvent event)
    {
        if (m_vecContentXferListeners != null)
        {
            IContentXferListener listener = null;
            for (int n = 0; n < m_vecContentXferListeners.size(); n++)
            {
                listener = (IContentXferListener)m_vecContentXferListeners.elementAt(n);
                listener.sendingFile(event);
            }
        }
    }

    /**
     * Utility method to notify the receiver specified listeners that the
     * file is about to be retrieved
     */
    protected void notifyContentXferListeners(ContentXferReceiverEvent event)
    {
        if (m_vecContentXferListeners != null)
        {
            IContentXferListener listener = null;
            for (int n = 0; n < m_vecContentXferListeners.size(); n++)
            {
                listener = (IContentXferListener)m_vecContentXferListeners.elementAt(n);
                listener.retrievingFile(event);
            }
        }
    }

    /**
      * Method to determine whether there is a IContentXferListener
      *
      * @return True if there is. False otherwise
      */
    protected boolean hasContentXferListeners()
    {
        boolean bHasListeners = false;
        if (m_vecContentXferListeners != null && m_vecContentXferListeners.size() > 0)
        {
            bHasListeners = true;
        }
        return bHasListeners;
    }

    /**
      * Utility method to stream one file out to another, continuing the
      * byte count from an earlier transfer.
      *
      * @param bytesTransfered The number of bytes already transferred
      * @param iInputStream The stream to be copied
      * @param iOutputStream The stream to be copied to
      * @param event progress event to notify listeners
      * @return The total number of bytes transferred, counted only when
      *         progress is being reported
      * @throws IOException
      */
    protected long copyStream(long bytesTransfered,
                              IContentXferInputStream iInputStream,
                              IContentXferOutputStream iOutputStream,
                              ContentXferProgressEvent event) throws IOException
    {
        boolean fNotifyOfProgress = true;
        // Progress is reported only if the event has a positive target; counting is skipped
        // otherwise, so the return value then equals bytesTransfered.
        if (event == null || event.getTarget() <= 0)
        {
            fNotifyOfProgress = false;
        }

        long nTotalBytesRead = bytesTransfered;

        // Each call allocates a fresh buffer of the current buffer size.
        byte[] buffer = new byte[getBufferSize()];
        int nRead = iInputStream.read(buffer);
        // A zero-byte read keeps the loop going; only -1 ends it.
        while (nRead >= 0)
        {
            // Write to the output stream
            iOutputStream.write(buffer, 0, nRead);

            if (fNotifyOfProgress)
            {
              nTotalBytesRead += nRead;
                event.setCurrent(nTotalBytesRead);
                notifyListenersOfTransfer(event);
            }
            // Read the next bit of data from the input stream
            nRead = iInputStream.read(buffer);
        }

        // Ignored for backward compatibility with output streams that lack finish()
        try
        {
            // Let wrapping streams complete their output
            iOutputStream.finish();
        }
        catch(IncompatibleClassChangeError ignore_for_backward_compatibility)
        {
        }

        // Make sure all buffered output is actually written
        iOutputStream.flush();

        // Returned so a caller can continue the count across several files into one progress
        // total.
        return nTotalBytesRead ;
  }

    /**
      * Utility method to stream one file out to another
      *
      * @param iInputStream The stream to be copied
      * @param iOutputStream The stream to be copied to
      * @param event progress event to notify listeners
      * @throws IOException
      */
    protected void copyStream(IContentXferInputStream iInputStream,
                              IContentXferOutputStream iOutputStream,
                              ContentXferProgressEvent event) throws IOException
    {
        boolean fNotifyOfProgress = true;
        if (event == null || event.getTarget() <= 0)
        {
            fNotifyOfProgress = false;
        }

        if (fNotifyOfProgress)
        {
            notifyListenersOfStart(event);
        }

        // An int count overflows past about 2 GB; the long-based overloads do not.
        int nTotalBytesRead = 0;

        byte[] buffer = new byte[getBufferSize()];

        int nRead = iInputStream.read(buffer);
        while (nRead >= 0)
        {
            // Write to the output stream
            iOutputStream.write(buffer, 0, nRead);

            if (fNotifyOfProgress)
            {
                nTotalBytesRead += nRead;
                event.setCurrent(nTotalBytesRead);
                notifyListenersOfTransfer(event);
            }
            // Read the next bit of data from the input stream
            nRead = iInputStream.read(buffer);
        }

        // Ignored for backward compatibility with output streams that lack finish()
        try
        {
            // Let wrapping streams complete their output
            iOutputStream.finish();
        }
        catch(IncompatibleClassChangeError ignore_for_backward_compatibility)
        {
        }

        // Make sure all buffered output is actually written
        iOutputStream.flush();

        if (fNotifyOfProgress)
        {
            notifyListenersOfFinish(event);
        }
    }

    /**
      * Utility method to stream at most lArchiveLength bytes of one file
      * out to another
      *
      * @param iInputStream The stream to be copied
      * @param iOutputStream The stream to be copied to
      * @param event progress event to notify listeners
      * @param lArchiveLength The number of bytes to copy
      * @throws IOException
      */
    protected void copyStream(IContentXferInputStream iInputStream,
                              IContentXferOutputStream iOutputStream,
                              ContentXferProgressEvent event,
                              long lArchiveLength)
        throws IOException
    {
        boolean fNotifyOfProgress = true;
        if (event == null || event.getTarget() <= 0)
        {
            fNotifyOfProgress = false;
        }

        if (fNotifyOfProgress)
        {
            notifyListenersOfStart(event);
        }

        long lBytesRemaining = lArchiveLength;
        long lTotalBytesRead = 0;

        int nBufferSize = getBufferSize();

        // Shrinks the buffer so the first read never goes past the archive length, e.g. 500 bytes
        // with a 2048 buffer reads at most 500.
        if (lArchiveLength < nBufferSize)
        {
          nBufferSize = (int)lArchiveLength;
        }

        byte[] buffer = new byte[nBufferSize];

        // A zero lArchiveLength gives an empty buffer and a zero-byte read, which writes nothing
        // and then stops the loop.
        int nRead = iInputStream.read(buffer, 0, nBufferSize);

        boolean fContinue = true;
        while(fContinue && nRead != -1)
        {
            // Write to the correct output stream
            iOutputStream.write(buffer, 0, nRead);
            lTotalBytesRead += nRead;

            if (fNotifyOfProgress)
            {
                event.setCurrent(lTotalBytesRead);
                notifyListenersOfTransfer(event);
            }

            // Get the number of bytes remaining to be read
            lBytesRemaining = lArchiveLength - lTotalBytesRead;

            // If there are bytes to be read
            if (lBytesRemaining > 0)
            {
                // If the number of bytes remaining is less than the number of bytes
                // in the buffer.
                if (lBytesRemaining < nBufferSize)
                {
                    // The last read is cut to exactly the remaining bytes, so data after the
                    // archive stays unread in the shared stream, e.g. 5000 bytes at 2048 reads
                    // 2048, 2048, 904.
                    nBufferSize = (int)lBytesRemaining;
                }

                // Read the next bit of data from the input stream
                nRead = iInputStream.read(buffer, 0, nBufferSize);
            }
            else
            {
                fContinue = false;
            }
        }

        // Ignored for backward compatibility with output streams that lack finish()
        try
        {
            // Let wrapping streams complete their output
            iOutputStream.finish();
        }
        catch(IncompatibleClassChangeError ignore_for_backward_compatibility)
        {
        }

        // Make sure all buffered output is actually written
        iOutputStream.flush();

        if (fNotifyOfProgress)
        {
            notifyListenersOfFinish(event);
        }
    }

    /**
     * Method returns a normalized path for the platform.
     * i.e. on Unix, if the passed in path uses back slashes, this
     * method will provide a path that uses forward slashes.
     * Similarly, on windows, it will replace forward slashes
     * with back slashes. If the passed in path matches
     * the current platform's path, the passed in path will be returned.
     */
    public static String getPlatformValidPath(String strPath)
    {
        if (strPath == null || strPath.length() == 0)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_STRING_PATH_IS_MANDATORY"));
        }

        String strValidPath = null;
        // base case, if the path uses the current platform's
        // directory separator, return the passed in path.
        if ( strPath.indexOf(FILE_SEPARATOR) == -1)
        {
            String strIllegalSeparator = null;
            // first check to see if there is a directory
            // separator in the passed in path that
            // is not the valid separator.
            if (FILE_SEPARATOR.equals("\\"))
            {
                strIllegalSeparator = "/";
            }
            else
            {
                strIllegalSeparator = "\\";
            }
            if (strPath.indexOf(strIllegalSeparator) != -1)
            {
                // replace it
                char cIllegalSeparator = strIllegalSeparator.charAt(0);
                char cLegalSeparator = FILE_SEPARATOR.charAt(0);
                strValidPath = strPath.replace(cIllegalSeparator, cLegalSeparator);
            }
            else
            {
                // there is no illegal separator
                strValidPath = strPath;
            }
        }
        else
        {
            // the path used the valid separator
            strValidPath = strPath;
        }
        return strValidPath;
    }

    /**
     * Method that determines if a file is actually a content file, and not
     * just a control file sent as part of the content transfer.
     */
    public static boolean isContentFile(String filepath)
    {
        boolean bResult = false;
        if (filepath == null)
        {
            return bResult;
        }

        // properties, client registry and link instruction XML files are not content
        if (filepath.indexOf("contentXferProperties.xml") == - 1 &&
            filepath.indexOf("ClientRegistryInstructions.xml") == -1 &&
            filepath.indexOf("ClientRegsitryData.xml") == -1 &&
            !(filepath.indexOf("linkInstructions") != -1 && filepath.endsWith(".xml")))
        {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Method to set a ContentXferProgressEvent
     */
    public void setContentXferProgressEvent(ContentXferProgressEvent event)
    {
       m_contentXferProgressEvent = event;
    }

    /**
     * Method to return a ContentXferProgressEvent
     */
    public ContentXferProgressEvent getContentXferProgressEvent()
    {
      return m_contentXferProgressEvent;
    }

    /**
     * Method to set a total bytes transfered
     */
    public void setTotalBytesTransfered(long totalBytesTransfered)
    {
       m_longTotalBytesTransfered = totalBytesTransfered;
    }

    /**
     * Method to return a total bytes transfered
     */
    public long getTotalBytesTransfered()
    {
      return m_longTotalBytesTransfered;
    }

    /** Method to set Is Mac Header info to ContentXferMgr
     * @param isMacHeader
     */
    public void setIsMacHeader(boolean isMacHeader)
    {
        m_boolIsMacHeader = isMacHeader;
    }

    /** Method to return true if the Incoming File is Mac Header
     * @return boolean flag
     */
    public boolean isMacHeader()
    {
        return m_boolIsMacHeader;
    }

    /** 
     * This method will sets the file resource extension value for Appledouble file type 
     */
    public void setAppledoubleResourceFileExtension(String strAppledoubleResourceFileExtension)
    {
        m_strAppledoubleResourceFileExtension=strAppledoubleResourceFileExtension;
    }

    /** 
     * This method will returns the file resource extension value for Appledouble file type  
     */
    public String getAppledoubleResourceFileExtension()
    {
        return m_strAppledoubleResourceFileExtension;
    }

   /**
    * Method that turns inline compression of content transfers on or off. 
    * This mode is on by default.
    */
    public void setInlineCompressionMode(boolean bInlineCompressionMode)
    {
      m_bInlineCompressionMode = bInlineCompressionMode;
    }
    
   /**
    * Method that returns the mode for inline compression of content transfers.
    * This mode is on by default.
    */
    public boolean getInlineCompressionMode()
    {
      return m_bInlineCompressionMode;
    }

    private static NLSContentXfer s_lookup = new NLSContentXfer();
    private Vector m_vecProgressListeners = null;
    private Vector m_vecContentXferListeners = null;
    /**
     * Default copy buffer of 2048 bytes when no positive size has been set.
     */
    private int m_nBufferSize = 2048;
    private boolean m_bDebugMode = false;
    private boolean m_bOnClient = false;
    private String m_strServerVersion = null;
    protected String m_strContentLocation = null;
    /**
     * A single-character separator is assumed wherever charAt(0) is used on it.
     */
    protected static final String FILE_SEPARATOR = System.getProperty("file.separator");
    // Is running on the MS VM on the server or client
    public static final boolean IS_MS_JVM =
        System.getProperty("java.vendor").indexOf("Microsoft") != -1;
    // Is running on a Windows client
    public static final boolean IS_WINDOWS_CLIENT =
        System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
    // Is running on a MAC client
    public static final boolean IS_MAC_CLIENT =
        System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
    // Is running on the MAC OSX client
    public static final boolean IS_MAC_OSX_CLIENT =
        System.getProperty("os.name").toLowerCase().equals("mac os x");
      // progress event of the transfer
    protected ContentXferProgressEvent m_contentXferProgressEvent = null;
      // a counter for total bytes tranfered
    protected long m_longTotalBytesTransfered = 0;
    // keep the Mac Header value on this flag.
    protected boolean m_boolIsMacHeader=false;
    // keep the Appledouble resource folder file extension value(eg. .rsrc)
    protected String m_strAppledoubleResourceFileExtension = null;
    // by default the in line compression mode is on   
    private boolean m_bInlineCompressionMode = true;
}
