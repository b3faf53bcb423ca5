/*
 * Check-in component that inherits everything from UcfCheckin except panel setup, where it hides
 * the oleScanPanel.
 */
package com.seldevia.webcomponent.library.attachments;

import com.seldevia.web.form.control.Panel;
import com.seldevia.webcomponent.library.contenttransfer.checkin.UcfCheckin;

public class AttachmentUcfCheckin extends UcfCheckin
{
  /**
   * Overrides parent's implementation.
   *
   */
  protected void initOLEScanPanel()
  {
	getControl("oleScanPanel", Panel.class).setVisible(false);
  }
}
