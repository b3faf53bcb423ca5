package com.seldevia.web.contentxfer.control;

/**
 * Applet control used to cancel the checkout of objects.
 *
 */
public class CancelCheckoutApplet extends DownloadContentApplet {

  /**
   * Adds no behaviour of its own; all settings come from DownloadContentApplet.
   */
  public CancelCheckoutApplet()
  {
  }
}
