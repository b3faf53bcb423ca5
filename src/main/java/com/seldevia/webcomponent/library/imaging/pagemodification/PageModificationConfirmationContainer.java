/*
 * Dialog container that wraps the confirmation form for one page operation and, after it closes,
 * lets the page modification component read the mode and the user's choices. The mode from the
 * init arguments decides which contained form type the version and comment getters cast to.
 * Extract uses ExtractPageConfirmation, insert uses InsertPageConfirmation, and every other mode
 * uses PageModificationConfirmation.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;

public class PageModificationConfirmationContainer extends DialogContainer 
{
  /**
   * Values of the mode argument; PageModificationConfirmation compares against the same literals
   * when choosing its title.
   */
  public static final String MODE_DELETE = "DeleteMode";
  public static final String MODE_EXTRACT = "ExtractMode";
  public static final String MODE_REORDER = "ReorderMode";
  public static final String MODE_INSERT = "InsertMode";
  public static final String NEWDOCUMENT_TYPE = "datatype";
  public static final String NEWDOCUMENT_FOLDER = "folderpath";
  public static final String NEWDOCUMENT_NAME = "objectname";
   
  private String m_operationMode = null;
  
  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
    // Stored once at init; the version and comment getters branch on it.
    m_operationMode = arglist.get("mode");
  }
  
  public String getOperationMode()
  {
    return m_operationMode;
  }
  
  public String getCheckinDirection()
  {
    // Returns the contained form's version choice string, which onReturn maps to a checkin type;
    // the cast assumes the contained form matches the mode.
    String strSelection = null;
    Component component = getContainedComponent();
    if(MODE_EXTRACT.equals(m_operationMode))
    {
      strSelection = ((ExtractPageConfirmation)component).getSelected();
    }
    else if(MODE_INSERT.equals(m_operationMode))
    {
      strSelection = ((InsertPageConfirmation)component).getSelected();
    }
    else
    {
      strSelection = ((PageModificationConfirmation)component).getSelected();
    }
    return strSelection;
  }
  
  public String getActionComments()
  {
    String strComments = null;
    Component component = getContainedComponent();
    if(MODE_EXTRACT.equals(m_operationMode))
    {
      strComments = ((ExtractPageConfirmation)component).getActionComments();
    }
    else if(MODE_INSERT.equals(m_operationMode))
    {
      strComments = ((InsertPageConfirmation)component).getActionComments();
    }
    else
    {
      strComments = ((PageModificationConfirmation)component).getActionComments();
    }
    return strComments;
  }
  
  public boolean getDeletePages()
  {
    // Checks the form's type rather than the mode, so any form other than the extract one gives
    // false.
    boolean bDeletePages = false;
    Component component = getContainedComponent();
    if(component instanceof ExtractPageConfirmation)
    {
      bDeletePages = ((ExtractPageConfirmation)component).getDeletePages();
    }
    return bDeletePages;
  }
  
  public boolean getCopyMetadata()
  {
    boolean bCopyMetadata = false;
    Component component = getContainedComponent();
    if(component instanceof ExtractPageConfirmation)
    {
      bCopyMetadata = ((ExtractPageConfirmation)component).getCopyMetadata();
    }
    return bCopyMetadata;
  }
  
  public int getInsertPosition()
  {
    // 0 unless in insert mode with an insert form; onReturn treats 2 as insert before the page.
    int nPosition = 0;
    if(MODE_INSERT.equals(m_operationMode))
    {
      Component component = getContainedComponent();
      if(component instanceof InsertPageConfirmation)
      {
        nPosition = ((InsertPageConfirmation)component).getInsertPosition();
      }
    }
    return nPosition;
  }
}
