/*
 * Import content component that keeps its parent's behavior, except that it hides the oleScanPanel
 * whenever initOLEScanPanel runs.
 */
package com.seldevia.webcomponent.library.attachments;

import com.seldevia.web.form.control.Panel;
import com.seldevia.webcomponent.library.contenttransfer.importcontent.ImportContent;

public class AttachmentImportContent extends ImportContent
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
