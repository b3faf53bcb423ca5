package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferInflaterInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferRequest;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.io.IOException;
import java.net.URLConnection;

/**
 * The ContentXferAppletRequest class is provides utility methods for retrieving
 * context about an applet request (such as type and length of contents, etc),
 * for use by the content receiver object in the applet.
 * <blockquote><p>
 * This class implements the IContentXferRequest interface for an applet
 * </p></blockquote>
 *
 * @see URLConnection#getContentType
 * @see URLConnection#getInputStream
 */
public class ContentXferAppletRequest implements IContentXferRequest
{

   /**
    * Takes a <code>URLConnection</code> object as input and stores it.
    * <p>
    * If the input parameter is <code>null</code>, an exception is thrown.
    *
    * @param   urlConnection    The <code>URLConnection</code> object.
    */
   public ContentXferAppletRequest(URLConnection urlConnection)
   {
      if (urlConnection == null)
         throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_URLCONNECTION_MANDATORY"));

      m_urlConnection = urlConnection;
   }

   /**
    * Retrieves the content type reported by the URL connection.
    *
    * @return  A string containing the MIME type of the content fetched 
            from the distant file
    */
   public String getStreamType()
   {
      return m_urlConnection.getContentType();
   }


	/**
   	* Retrieves the backup stream type for the content, read from the
   	* <code>BackupType</code> response header on Macintosh clients.
   	* 
   	* @return  A string containing the backup stream type, or an empty
   	*          string on other platforms
    */
   public String getBackupStreamType()
   {
      String retval = "";
      
      String operatingSystem = System.getProperty("os.name");
      // On other platforms the empty string is returned. On a Mac this can be null if the property
      // is not set.
      if(operatingSystem.toLowerCase().indexOf("mac") != -1)
      {
         // This reads a header of the response, not a property of the request that was sent.
         retval = m_urlConnection.getHeaderField("BackupType");
      }

      return retval;
   }


   /**
    * Retrieves the length of the content fetched from the distant file
    *
    * @return  length of the fetched content
    */
   public long getStreamLength()
   {
      // URLConnection reports -1 when the length is unknown, and that value is passed through as
      // -1.
      Integer length = new Integer(m_urlConnection.getContentLength());
      return length.longValue();
   }

   /**
    * Retrieves a <code>IContentXferInputStream</code> object that can
    * be used to read the contents fetched from the distant file.
    * <p>
    * When inline compression mode is on, the stream is wrapped in a
    * <code>ContentXferInflaterInputStream</code>, otherwise in a
    * <code>ContentXferInputStream</code>.
    *
    * @return  the input stream object, or <code>null</code> if the
    *          connection's input stream could not be opened.
    */
   public IContentXferInputStream getContentXferInputStreamEx()
   {
      IContentXferInputStream    iInputStream = null;

      try
      {
	 // Inflation must match how the server sends the data. A mismatch will corrupt the content
	 // rather than fail here.
	 if(m_bInlineCompressionMode)
         {
	 	iInputStream = new ContentXferInflaterInputStream(m_urlConnection.getInputStream());
         }
	 else
	 {
	 	iInputStream = new ContentXferInputStream(m_urlConnection.getInputStream());
	 }
      }
      catch(IOException ioe) {}

      return iInputStream;
   }

   /**
    * Retrieves the value of the parameter <code>fileToRetrieve</code> in the
    * URL of the connection.
    *
    * @return  the path of the file that the applet is to retrieve.
    */
   public String getFileToRetrieve()
   {
      // fetch the url requesting the applet
      String file = m_urlConnection.getURL().getFile();

      if (file != null)
      {
         // The value is returned raw and not URL-decoded. A longer name that ends in
         // "fileToRetrieve=" would also match.
         int index = file.indexOf("fileToRetrieve" + "=");
         if (index != -1)
         {
            int indexEndParam = file.indexOf("&", index);
            if (indexEndParam == -1)
               return file.substring(index + "fileToRetrieve".length() + 1);
            else
               return file.substring(index + "fileToRetrieve".length() + 1, indexEndParam);
         }
      }

      return "";
   }

   /**
    * Retrieves the value of the parameter <code>ticketToRetrieve</code> in
    * the URL of the connection.
    *
    * @return  the ticket of a distant object to retrieve.
    */
   public String getTicketToRetrieve()
   {
      // fetch the url requesting the applet
      String file = m_urlConnection.getURL().getFile();

      if (file != null)
      {
         int index = file.indexOf("ticketToRetrieve" + "=");
         if (index != -1)
         {
            int indexEndParam = file.indexOf("&", index);
            // indexEndParam cannot be less than index, because the search for "&" starts at index.
            if (indexEndParam == -1 || indexEndParam < index)
               return file.substring(index + "ticketToRetrieve".length() + 1);
            else
               return file.substring(index + "ticketToRetrieve".length() + 1, indexEndParam);
         }
      }

      return "";
   }

   /**
    * Sets whether the content is decompressed on the fly.
    *
    * @param   bInlineCompressionMode      <code>true</code> means the compression is set on the fly
    */
   public void setInlineCompressionMode(boolean bInlineCompressionMode)
   {
      m_bInlineCompressionMode = bInlineCompressionMode;
   }
   
   /******************
    * member variables
    ******************/
   /**
    * <code>NLSContentXfer</code> object for looking up message resources,
    * such as exception messages.
    */
   private static NLSContentXfer   s_lookup = new NLSContentXfer();

   /**
    * The <code>URLConnection</code> object the content is read from.
    */
   private URLConnection   m_urlConnection = null;

   private boolean   m_bInlineCompressionMode = true;
}
