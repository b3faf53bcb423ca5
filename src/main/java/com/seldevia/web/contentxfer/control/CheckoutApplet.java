package com.seldevia.web.contentxfer.control;

/**
 * Applet control used to check out objects.
 *
 */
public class CheckoutApplet extends DownloadContentApplet {

  /**
   * Adds no behaviour of its own; all settings come from DownloadContentApplet.
   */
  public CheckoutApplet()
  {
  }
}
