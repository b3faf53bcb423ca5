package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * <strong>DESCRIPTION</strong><br>
 * This interface exposes a mechanism for allowing the application to maintain
 * an generic mechanism to receive updates associated with file transfer
 * activity, specifically:
 * <ul>
 *   <li>a file is about to be retrieved from a docbase</li>
 *   <li>a file is about to be sent to a docbase.</li>
 * </ul>
 */
public interface IContentXferListener 
{
  /**
   * Invoked to identify the docbase from which a file is about to be retrieved.
   * @param event a <tt>ContentXferReceiverEvent</tt> instance.
   */
  public abstract void retrievingFile( ContentXferReceiverEvent event );

  /**
   * Invoked to identify that a newly create file is about to be sent to a
   * a docbase.
   * @param event a <tt>ContentXferSenderEvent</tt> instance.
   */
  public abstract void sendingFile( ContentXferSenderEvent event );
}
