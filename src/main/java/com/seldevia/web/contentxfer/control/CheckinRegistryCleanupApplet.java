package com.seldevia.web.contentxfer.control;

/**
 * Applet control for the registry cleanup done on checkin.
 *
 */
public class CheckinRegistryCleanupApplet extends DownloadContentApplet {

  /**
   * Adds no behaviour of its own; all settings come from DownloadContentApplet.
   */
  public CheckinRegistryCleanupApplet()
  {
  }
}
