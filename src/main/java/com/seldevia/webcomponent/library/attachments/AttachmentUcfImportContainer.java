/*
 * Import container that changes three steps of UcfImportContainer. It hides the oleScanPanel,
 * turns off folder selection in the file selector after the parent's init, and answers the
 * XML-application prompt itself.
 */
package com.seldevia.webcomponent.library.attachments;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.PromptEvent;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.fileselector.FileSelector;
import com.seldevia.webcomponent.library.contenttransfer.importcontent.UcfImportContainer;

public class AttachmentUcfImportContainer extends UcfImportContainer
{
  /**
   * Overrides parent's implementation.
   *
   */
  protected void initOLEScanPanel()
  {
	getControl("oleScanPanel", Panel.class).setVisible(false);
  }

  /**
   * Overrides parent's implementation.
   *
   */
  public void onInit(ArgumentList args)
  {
	  // The parent init runs first, so its setup of the fileselector control is in place before
	  // folder selection is changed.
	  super.onInit(args);
	  
	  FileSelector fileSel =(FileSelector)getControl("fileselector", FileSelector.class);
	  //don't allow folders in the import list
	  fileSel.setFolderSelect(false);
  }
  
  /**
   * Overrides parent's implementation.
   *
   */
  protected void handleXmlProgressRequestInput(String flowId, String requestPrompt, PromptEvent event)
  {
		// The prompt is answered with a fixed value rather than one taken from the request, and
		// then the job progress monitor is called.
		getServiceJobWrapper().setPromptValue("Default XML Application");
		callJobProgressMonitor();
  }
}
