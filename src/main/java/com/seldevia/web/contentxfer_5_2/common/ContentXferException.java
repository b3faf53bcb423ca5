package com.seldevia.web.contentxfer_5_2.common;

/** 
 * This class is a catchall exception for the classes in the contentxfer 
 * package.
 * 
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferException
 **/
public class ContentXferException extends java.lang.RuntimeException implements IXferDelegate {
   /**
    * Constructor - used when there is no nested exception
    *
    */
   public ContentXferException() {
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferException();
   }

   /**
    * Package-private so only classes in this package can wrap an existing 5_2_5 exception without
    * making a new one.
    */
   ContentXferException(com.seldevia.web.contentxfer_5_2_5.common.ContentXferException delegate) {
      m_delegate = delegate;
   }

   /**
    * Constructor
    *
    * @param strMessage  Description of the Exception
    */
   public ContentXferException(String strMessage) {
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferException(strMessage);
   }
   
   /**
    * Returns the wrapped delegate.
    * 
    */
   public Object getDelegate() {
      return m_delegate;
   }

   /**
    * Only the delegate keeps the message; this RuntimeException is built with none, so getMessage
    * here does not return the message given to the constructor.
    */
   private com.seldevia.web.contentxfer_5_2_5.common.ContentXferException m_delegate = null;
}
