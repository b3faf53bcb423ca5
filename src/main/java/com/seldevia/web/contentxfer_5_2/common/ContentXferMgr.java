package com.seldevia.web.contentxfer_5_2.common;

import java.io.File;
import java.io.IOException;

/**
 * Class is a base class for the server side and client side source. It provides
 * Listener methods for feedback on the progress of the content transfer.
 * It is responsible for handling properties and the listeners. It contains
 * methods for simplifying the creation and deletion of directories.
 *
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr
 **/
public class ContentXferMgr implements IContentXferMgr, IXferDelegate {
   /** Constructs the manager and its delegate.
   */
   public ContentXferMgr() {
      // The delegate must exist before any field is copied from it, so this line stays first.
      m_delegate = new Delegate();
      // This copies the delegate's value at construction time only. Later calls to
      // setContentLocation change the delegate but not this field, so subclasses should call
      // getContentLocation.
      m_strContentLocation = m_delegate.m_strContentLocation;
   }

   /** Set whether this class is running on the client or server.
    ** @param onClient boolean if true, call takes place on the client if false then on the server side.
    */
   public void setOnClient(boolean onClient) {
      m_delegate.setOnClient(onClient);
   }
   
   /** @see #setOnClient(boolean)
    */
   public boolean getOnClient() {
      return m_delegate.getOnClient();
   }

   /** Method will set the version of the server.
    *
    *  @param strServerVersion String, the server version
    */
   public void setServerVersion(String strServerVersion) {
      m_delegate.setServerVersion(strServerVersion);
   }
   
   /** Method will get the version of the server.
    *
    *  @return String, the server version
    */
   public String getServerVersion() {
      return m_delegate.getServerVersion();
   }

   /** Method will return the size of the buffer currently being used for
    *  transfering of data.
    *
    *  @return int the buffer size
    */
   public int getBufferSize() {
      return m_delegate.getBufferSize();
   }

   /** Sets the size of the buffer that will be used for copying data.
    *
    *  @param nBufferSize the size in bytes.
    */
   public void setBufferSize(int nBufferSize) {
      m_delegate.setBufferSize(nBufferSize);
   }

   /** Sets the size of the buffer that will be used for copying data.
    *  This value is set as a string to avoid having to sanitize the input in
    *  the JSP.
    *
    *  @param strBufferSize string which represents a number
    */
   public void setBufferSize(String strBufferSize) {
      m_delegate.setBufferSize(strBufferSize);
   }

   /**
    * Return the debug mode.
    *
    * @return <code>true</code> if the debug mode is enabled
    */
   public boolean getDebugMode() {
      return m_delegate.getDebugMode();
   }
   
   /**
    * Set the debug mode to either on or off (true or false).
    *
    * @param bDebugMode  true to enable debugging, false to disable debugging
    */
   public void setDebugMode(boolean bDebugMode) {
      m_delegate.setDebugMode(bDebugMode);
   }

   /** Methods to add(remove) an object implementing IContentXferProgressListener to
    **  or from the list of listeners.
    ** @param iListener The object that implements IContentXferProgressListener
    **                   to be added or removed form the list.
    **/
   public synchronized void addContentXferProgressListener(IContentXferProgressListener iListener) {
      // Stays null unless the listener is an IXferDelegate. A listener that implements only the
      // interface is therefore passed on as null and never receives events.
      com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener i52Listener = null;
      if (iListener instanceof IXferDelegate) {
         IXferDelegate delegate = (IXferDelegate) iListener;
         i52Listener = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener)delegate.getDelegate();
      }
      // Synchronized on this wrapper, not on the delegate, so calls that go straight to the
      // delegate are not serialized with this one.
      m_delegate.addContentXferProgressListener(i52Listener);
   }

   /** Methods to add(remove) an object implementing IContentXferProgressListener to
    **  or from the list of listeners.
    ** @param iListener The object that implements IContentXferProgressListener
    **                   to be added or removed form the list.
    **/
   public synchronized void removeContentXferProgressListener(IContentXferProgressListener iListener) {
      // Removal unwraps the listener the same way add does, so it removes the delegate object that
      // add registered.
      com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener i52Listener = null;
      if (iListener instanceof IXferDelegate) {
         IXferDelegate delegate = (IXferDelegate) iListener;
         i52Listener = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressListener)delegate.getDelegate();
      }
      m_delegate.removeContentXferProgressListener(i52Listener);
   }

   /** Methods to add(remove) an object implementing IContentXferListener to
    **  or from the list of listeners.
    ** @param iListener The object that implements IContentXferListener
    **                   to be added or removed form the list.
    **/
   public void addContentXferListener(IContentXferListener iListener) {
      // Unlike the progress-listener methods, these are not synchronized.
      com.seldevia.web.contentxfer_5_2_5.common.IContentXferListener i52Listener = null;
      if (iListener instanceof IXferDelegate) {
         IXferDelegate delegate = (IXferDelegate) iListener;
         i52Listener = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferListener)delegate.getDelegate();
      }
      m_delegate.addContentXferListener(i52Listener);
   }

   /** Methods to add(remove) an object implementing IContentXferListener to
    **  or from the list of listeners.
    ** @param iListener The object that implements IContentXferListener
    **                   to be added or removed form the list.
    **/
   public void removeContentXferListener(IContentXferListener iListener) {
      com.seldevia.web.contentxfer_5_2_5.common.IContentXferListener i52Listener = null;
      if (iListener instanceof IXferDelegate) {
         IXferDelegate delegate = (IXferDelegate) iListener;
         i52Listener = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferListener)delegate.getDelegate();
      }
      m_delegate.removeContentXferListener(i52Listener);
   }

   /** Creates a directory with the given name.
    *
    *  @param strPath String directory path
    *  @return boolean indicating success or failure
    */
   public boolean createDirectory(String strPath) {
      return m_delegate.createDirectory(strPath);
   }

   /** Delete a directory with the given name. The caller can choose to
    *  delete a directory that contains files, with the bDeleteFiles param.
    *
    *  @param strPath String directory path
    *  @param bDeleteFiles boolean true if the files in the directory should be deleted as well.
    *  @return boolean indicating success or failure
    */
   public boolean deleteDirectory(String strPath, boolean bDeleteFiles) {
      return m_delegate.deleteDirectory(strPath, bDeleteFiles);
   }

   /** Deletes the given file.
    *
    * @param f  the file to delete
    * @return boolean indicating success or failure
    */
   protected boolean deleteFile(File f) {
      return m_delegate.deleteFile(f);
   }
   
   /** Sets the absolute path that will be used for storing the content.
    *
    * @param strPath   path where the content will be stored.
    */
   public void setContentLocation(String strPath) {
      m_delegate.setContentLocation(strPath);
   }

   /** Returns the absolute path where the content will be stored.
    *
    * @return String path where the content will be stored.
    */
   public String getContentLocation() {
      return m_delegate.getContentLocation();
   }

   /** Will send the current progress of the current file transfer, after it has started
    */
   protected void notifyListenersOfStart(ContentXferProgressEvent eventProgress) {
      // The cast assumes getDelegate returns a 5_2_5 ContentXferProgressEvent, which holds for
      // this package's ContentXferProgressEvent.
      m_delegate.notifyListenersOfStart((com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent)eventProgress.getDelegate());
   }

   /** Will send the current progress of the current file transfer, after it has finished
    */
   protected void notifyListenersOfFinish(ContentXferProgressEvent eventProgress) {
      m_delegate.notifyListenersOfFinish((com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent)eventProgress.getDelegate());
   }

   /** Will send the current progress of the current file transfer
    */
   protected void notifyListenersOfTransfer(ContentXferProgressEvent eventProgress) {
      m_delegate.notifyListenersOfTransfer((com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent)eventProgress.getDelegate());
   }

   /**
    * Overloaded on the event type; each form unwraps its event and calls the matching delegate
    * overload.
    */
   protected void notifyContentXferListeners(ContentXferSenderEvent eventSender) {
      m_delegate.notifyContentXferListeners((com.seldevia.web.contentxfer_5_2_5.common.ContentXferSenderEvent)eventSender.getDelegate());
   }

   protected void notifyContentXferListeners(ContentXferReceiverEvent eventReceiver) {
      m_delegate.notifyContentXferListeners((com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiverEvent)eventReceiver.getDelegate());
   }

   protected boolean hasContentXferListeners() {
      return m_delegate.hasContentXferListeners();
   }

   /** Will copy the content from the input stream to the output stream using the
    *  current buffer.
    *
    * @param iInputStream           Input stream from which the content will be read.
    * @param iOutputStream          Output stream to where the content will write out to.
    * @param eventProgress          Event that will maintain the state of the current content transfer.
    * @exception IOException thrown if an IO error occures during the copying of
    *            the archive from the input stream to the output stream.
    */
   protected void copyStream(IContentXferInputStream iInputStream, IContentXferOutputStream iOutputStream, 
                             ContentXferProgressEvent eventProgress) throws IOException {
     // A stream that is not an IXferDelegate stays null and is passed to the delegate as null, so
     // callers must pass this package's wrappers.
     com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream i52InputStream = null;
     com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream i52OutputStream = null;
     if (iInputStream instanceof IXferDelegate) {
          IXferDelegate delegate = (IXferDelegate) iInputStream;
          i52InputStream = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream)delegate.getDelegate();
      }
      if (iOutputStream instanceof IXferDelegate) {
          IXferDelegate delegate = (IXferDelegate) iOutputStream;
          i52OutputStream = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream)delegate.getDelegate();
      }
      // eventProgress must not be null, because getDelegate is called on it before the copy
      // starts.
      m_delegate.copyStream(i52InputStream, i52OutputStream, (com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent)eventProgress.getDelegate());
   }

   /** Will copy the content from the input stream to the output stream using the
    *  current buffer.
    *
    * @param iInputStream           Input stream from which the content will be read.
    * @param iOutputStream          Output stream to where the content will write out to.
    * @param eventProgress          Event that will maintain the state of the current content transfer.
    * @param lArchiveLength         length of the archive being copied.
    * @exception IOException thrown if an IO error occures during the copying of
    *            the archive from the input stream to the output stream.
    */
   protected void copyStream(IContentXferInputStream iInputStream, 
                             IContentXferOutputStream iOutputStream, 
                             ContentXferProgressEvent eventProgress,
                             long                     lArchiveLength) throws IOException {
     // Same unwrapping as the three-argument form; lArchiveLength is passed through unchanged.
     com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream i52InputStream = null;
     com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream i52OutputStream = null;
     if (iInputStream instanceof IXferDelegate) {
          IXferDelegate delegate = (IXferDelegate) iInputStream;
          i52InputStream = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream)delegate.getDelegate();
      }
      if (iOutputStream instanceof IXferDelegate) {
          IXferDelegate delegate = (IXferDelegate) iOutputStream;
          i52OutputStream = (com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream)delegate.getDelegate();
      }
      m_delegate.copyStream(i52InputStream, i52OutputStream, (com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent)eventProgress.getDelegate(), lArchiveLength);
   }

  /**
   * Utility method that converts the given path into a path that is valid
   * for the platform.
   *
   * @param pathToPromote                the path that will be reformatted.
   * @return String                      the platform correct path.
   */
   public static String getPlatformValidPath(String pathToPromote) {
      return com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr.getPlatformValidPath(pathToPromote);
   }
   /**
    * This subclass reopens the protected 5_2_5 methods so the wrapper, in the same outer class,
    * can call them on its delegate.
    */
   private static class Delegate extends com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr{
      protected void notifyListenersOfStart(com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent eventProgress) {
          super.notifyListenersOfStart(eventProgress);
      }
      protected void copyStream(com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream iInputStream, com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream iOutputStream, 
                                com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent eventProgress) throws IOException {
          super.copyStream(iInputStream, iOutputStream, eventProgress);
      }
      protected void copyStream(com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream iInputStream, 
                                com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream iOutputStream, 
                                com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent eventProgress, 
                                long lArchiveLength) throws IOException {
          super.copyStream(iInputStream, iOutputStream, eventProgress, lArchiveLength);
      }
      protected void notifyListenersOfFinish(com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent eventProgress) {
          super.notifyListenersOfFinish(eventProgress);
      }
      protected void notifyListenersOfTransfer(com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent eventProgress) {
          super.notifyListenersOfTransfer(eventProgress);
      }
      protected void notifyContentXferListeners(com.seldevia.web.contentxfer_5_2_5.common.ContentXferSenderEvent eventSender) {
          super.notifyContentXferListeners(eventSender);
      }
      protected void notifyContentXferListeners(com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiverEvent eventReceiver) {
          super.notifyContentXferListeners(eventReceiver);
      }
      protected boolean hasContentXferListeners() {
          return super.hasContentXferListeners();
      }
      /**
       * Re-declared so the outer class can read FILE_SEPARATOR through Delegate.
       */
      protected static final String FILE_SEPARATOR = com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr.FILE_SEPARATOR;
      /**
       * Captures the superclass field when the Delegate is constructed, so later changes to the
       * superclass field are not seen here.
       */
      protected String m_strContentLocation = super.m_strContentLocation;
   }
    /**
    * Returns the wrapped delegate.
    * 
    */
   public Object getDelegate() {
      return m_delegate;
   }
   protected static final String FILE_SEPARATOR = Delegate.FILE_SEPARATOR;
   /**
    * Resolves through Delegate to the inherited IS_MS_JVM of the 5_2_5 ContentXferMgr.
    */
   public static final boolean IS_MS_JVM = Delegate.IS_MS_JVM;
   private Delegate m_delegate = null;
   // assigned in the constructor once the delegate exists
   protected String m_strContentLocation = null;
}
