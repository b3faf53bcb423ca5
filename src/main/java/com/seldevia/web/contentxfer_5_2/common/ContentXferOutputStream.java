package com.seldevia.web.contentxfer_5_2.common;

import com.seldevia.web.contentxfer.server.ContentXferServerResponse;

import java.io.IOException;
import java.io.OutputStream;

/** A filter on top of an OutputStream (or application servers custom implementation
 * of an OutputStream). The content is either a single file or an archive.
 * ContentXferOutputStream is used on both the "client" and the "server".
 *
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream
 */
public class ContentXferOutputStream implements IContentXferOutputStream, IXferDelegate {
   /**
    * Stream the content using a given OutputStream
    *
    * @param outputStream a OutputStream (or application server custom OutputStream implementation) object
    */
   public ContentXferOutputStream(OutputStream outputStream) {
      // Builds a new delegate around the raw stream; the other constructors adopt an existing
      // delegate.
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream(outputStream);
   }

   ContentXferOutputStream(com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream delegate) {
      m_delegate = delegate;
   }

   /**
    * The Friend argument is unused in the body; it only limits callers to those that can obtain a
    * ContentXferServerResponse.Friend.
    */
   public ContentXferOutputStream(com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream delegate, 
                           ContentXferServerResponse.Friend friend) {
      m_delegate = delegate;
   }

   /**
    * Method for streaming the archive via this OutputStream.
    *
    * @param data byte array containing the archive being streamed
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while writing the output stream
    */
   public void write(byte[] data) throws IOException {
      // Writes, flushes and their IOExceptions all come from the delegate; this class keeps no
      // buffer.
      m_delegate.write(data);
   }
   
   /**
    * Flushes this OutputStream.
    *
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while flushing the output stream
    */
   public void flush() throws IOException {
      m_delegate.flush();
   }


   /** Same as write(byte[]) except the content of data can be constrained by nStart
    * and nLength
    *
    * @param data a byte array containing the archive
    * @param nStart where in the data array to start reading at
    * @param nLength how much data from data to write to the OutputStream
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while writing the output stream
    */
   public void write(byte[] data, int nStart, int nLength) throws IOException {
      m_delegate.write(data, nStart, nLength);
   }
   
   /**
    * Method for streaming the archive via this OutputStream.
    *
    * @param nData an int holding the byte to write
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while writing the output stream
    */
   public void write(int nData) throws IOException {
      m_delegate.write(nData);
   }

   /**
    * Returns the wrapped delegate.
    * 
    */
   public Object getDelegate() {
      return m_delegate;
   }

   /**
    * Set once in a constructor. Other wrappers cast getDelegate back to the 5_2_5 output stream
    * type.
    */
   private com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream m_delegate = null;
}
