package com.seldevia.web.contentxfer_5_2.common;

import java.util.EventObject;

/** 
 * This is class derived from Event class contains information about the content transfer that
 * has just occured.
 * 
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent
 */
public class ContentXferProgressEvent extends EventObject implements IXferDelegate
{
  /**
   * Constructor for the ContentXferProgressEvent object
   * 
   * @param eventSource - the object on which the event occurred.
   */
   public ContentXferProgressEvent(Object eventSource)
   {
      // The EventObject source and the delegate both use eventSource, so getSource agrees on both
      // sides.
      super(eventSource);
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent(eventSource);
   }

   /** 
    *  Sets the description of the event
    * 
    *  @param strDescription - indicates what file is currently being processed.
    */
   public void setDescription(String strDescription)
   {
      m_delegate.setDescription(strDescription);
   }

   /** 
    * Sets the current progress
    * 
    * @param lCurrent - indicates the current state of the file operation (in bytes)
    */
   public void setCurrent(long lCurrent)
   {
      // Current and target are stored in the delegate only, so listeners that get the unwrapped
      // event see the same values.
      m_delegate.setCurrent(lCurrent);
   }

   /** 
    * Sets the target
    * 
    * @param lTarget - indicates the target state (file size) for the file operation (in bytes)
    */
   public void setTarget( long lTarget)
   {
      m_delegate.setTarget(lTarget);
   }


   /** 
    * Return the description of the event
    * 
    * @return the description of what is being transfered.
    */

   public String getDescription()
   {
      return m_delegate.getDescription();
   }

   /** 
    * Return the bytes tranfered so far in the event
    * 
    * @return size in bytes of the current state of file being transfered.
    *  */
   public long getCurrent()
   {
      return m_delegate.getCurrent();
   }

   /** 
    * Return the total number of bytes in the file
    * 
    * @return size in bytes of the complete file to be transfered.
    */
   public long getTarget()
   {
      return m_delegate.getTarget();
   }
   
   /**
    * Forwarded so the text matches the event that 5_2_5 listeners receive.
    */
   public String toString()
   {
      return m_delegate.toString();
   }

   /** 
    * Returns the wrapped delegate.
    * 
    */
   public Object getDelegate() {
      return m_delegate;
   }
   
   private com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent m_delegate = null;
}
