/*
 * Sets up a Swing file chooser from the shared managers. Multi-selection and the approve button
 * text come from them. The NlsManager must be initialized first, or construction blocks or throws.
 */
package com.seldevia.web.applet.fileselector.swing.dialog;

import com.seldevia.web.applet.fileselector.resource.ConfigManager;
import com.seldevia.web.applet.fileselector.resource.NlsManager;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser
{
  public FileChooser()
  {
    Boolean bMultiSelect = ConfigManager.getDefaultManager().getValueAsBoolean("CFG_MLTSLCT_ON");
    // A missing value counts as false.
    setMultiSelectionEnabled(bMultiSelect != null && bMultiSelect.booleanValue());
    setApproveButtonText(NlsManager.getDefaultManager().getString("MSG_DLG_OK_BUTTON"));
  }

    
  
}
