package com.seldevia.web.contentxfer_5_2.common;

import com.seldevia.web.contentxfer.server.ContentXferServerRequest;

import java.io.IOException;
import java.io.InputStream;

/** A filter on top of an InputStream (or application servers custom implementation
 * of an InputStream). The content is either a single file or an archive.
 * See ContentXferOutputStream for details.
 *
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream
 */
public class ContentXferInputStream implements IContentXferInputStream, IXferDelegate {
   /** The InputStream Constructor
    * @param inputStream an InputStream (or application server custom InputStream implementation) object
    */
   public ContentXferInputStream(InputStream inputStream) {
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream(inputStream);
   }

   ContentXferInputStream(com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream delegate) {
      m_delegate = delegate;
   }

   /**
    * The Friend argument is unused in the body; it only narrows who can call this public
    * constructor, since the caller must be able to supply a ContentXferServerRequest.Friend.
    */
   public ContentXferInputStream(com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream delegate, ContentXferServerRequest.Friend friend) {
      m_delegate = delegate;
   }

   /**
    * The cast succeeds only when the interface value is a 5_2_5 ContentXferInputStream; any other
    * implementation throws ClassCastException here.
    */
   ContentXferInputStream(com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream delegate) {
      m_delegate = (com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream)delegate;
   }
    
   /** Read up to the specified number of bytes, from an input stream,
    * and place them in the supplied byte array, starting at the offset
    *
    * @param data a byte array
    * @param nOffSet where in the byte array to start reading
    * @param nLength how many bytes to read
    * @return an int describing the number of bytes read, -1 if we reach eof
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while reading the input stream
    */
   public int read(byte[] data, int nOffSet, int nLength) throws IOException {
      // All reads, close and the close-stream flag live in the delegate, so this wrapper holds no
      // state of its own.
      return m_delegate.read(data, nOffSet, nLength);
   }

   /** Read up to the length of a supplied byte array from the input stream.
    *
    * @param data a byte array
    * @return an int describing the number of bytes read, -1 if we reach eof
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while reading the input stream
    */
   public int read(byte[] data) throws IOException {
      return m_delegate.read(data);
   }

   /** Read a single byte from the input stream.
    *
    * @return the byte read, -1 if we reach eof
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while reading the input stream
    */
   public int read() throws IOException {
      return m_delegate.read();
   }

   /** Closes the input stream.
    *
    * @exception IOException This exception wraps any IOException that might
    *                        be throw while closing the input stream
    */
   public void close() throws IOException {
      m_delegate.close();
   }

   /** @see #setCloseStream(boolean)
    */
   public boolean getCloseStream() {
      return m_delegate.getCloseStream();
   }

   /** Methods can be invoked on ContentXferInputStream in 2 different cases.
    * First, the consumer of this code could be the "client" of a HTTP request
    * and as such we would get the InputStream from the HTTPResponse. In which
    * case we don't want to allow this code to close the InputStream from the
    * HTTPResponse. In the second case, the consumer of this code is the
    * "server" and the created InputStream is from the HTTPRequest, in this
    * case we would want to allow the method calls to close the InputStream
    * that is from the HTTPRequest. We use this method to allow this class to
    * know what its InputStream maps back to.
    *
    * @param closeStream <code>true</code> if the InputStream from this class
    *        is based on a HTTPRequest, <code>false</code> otherwise
    */
   public void setCloseStream(boolean closeStream) {
      m_delegate.setCloseStream(closeStream);
   }
   
   /**
    * Returns the wrapped delegate.
    * 
    */
   public Object getDelegate() {
      return m_delegate;
   }

   /**
    * Never reassigned after construction; getDelegate hands this same object to code that unwraps
    * wrappers through IXferDelegate.
    */
   private com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream m_delegate = null;
}
