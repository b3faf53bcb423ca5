/*
 * Hosts the merge confirmation component as a dialog and turns its answers into return values for
 * the component that launched it. The object list is kept from onInit, so cancelling can release
 * check-outs and a merge can hand the list back. onMergeDocuments acts only after canCommitChanges
 * confirms the chosen folder exists and onCommitChanges succeeds. It then copies the choices into
 * return values and returns.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

public class MergeDocumentWizardContainer extends DialogContainer
{
  /**
   * Comma-separated ids from the objectList argument, read by onCancelChanges and
   * onMergeDocuments.
   */
  private String m_strObjectList = null;
  public static final String BUTTON_MERGE = "merge";

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    this.setTitleLabel(args);
    this.m_strObjectList = args.get("objectList");
  }

  /**
   * Cancels the check-out of every listed object still checked out and returns true. The first
   * DfException aborts the loop with a WrapperRuntimeException, leaving any later objects checked
   * out.
   */
  public boolean onCancelChanges()
  {
    boolean bRC = true;

    try
    {
      String[] ids = this.m_strObjectList.split(",");

      for (int i = 0; ids != null && i < ids.length; ++i)
      {
        String cur = ids[i];
        IDfSysObject rObject = (IDfSysObject)ObjectCacheUtil.getObject(this.getDfSession(), cur);

        if (rObject.isCheckedOut())
        {
          rObject.cancelCheckout();
        }
      }

      return bRC;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to unlock documents", e);
    }
  }

  /**
   * True only when the contained component is a MergeDocumentConfirmation whose folder path
   * resolves to a folder id. An unresolved path shows ERR_INVALID_FOLDERPATH in that component and
   * blocks the merge.
   */
  public boolean canCommitChanges()
  {
    boolean bRC = false;
    Component component = this.getContainedComponent();

    if (component instanceof MergeDocumentConfirmation)
    {
      String folderPath = ((MergeDocumentConfirmation)component).getFolderName();
      String folderId = FolderUtil.getFolderId(folderPath);

      if (folderId == null)
      {
        ((MergeDocumentConfirmation)component).showError(this.getString("ERR_INVALID_FOLDERPATH"));
      }
      else
      {
        bRC = true;
      }
    }

    return bRC;
  }

  public void onMergeDocuments(Control control, ArgumentList args)
  {
    Form topForm = this.getTopForm();
    Form callerform;

    // Without a caller form the button does nothing.
    if (topForm.getCallerForm() != null)
    {
      callerform = this.getContainedComponent();

      if (this.canCommitChanges())
      {
        if (this.onCommitChanges())
        {
          if (callerform instanceof MergeDocumentConfirmation)
          {
            boolean bKeepOriginal = ((MergeDocumentConfirmation)callerform).needKeepOriginalFiles();
            boolean bCopyMetadata = ((MergeDocumentConfirmation)callerform).needCopyMetadata();
            String strObjectName = ((MergeDocumentConfirmation)callerform).getObjectName();
            String strObjectType = ((MergeDocumentConfirmation)callerform).getObjectType();
            String strFolder = ((MergeDocumentConfirmation)callerform).getFolderName();
            String strDescription = ((MergeDocumentConfirmation)callerform).getActionComments();
            // These keys are the ones MergeDocumentsComponent.onReturn reads, and the flags are
            // stored as Boolean objects because it casts them to Boolean.
            this.setReturnValue("button", "merge");
            this.setReturnValue("objectList", this.m_strObjectList);
            this.setReturnValue("objectType", strObjectType);
            this.setReturnValue("objectName", strObjectName);
            this.setReturnValue("folderName", strFolder);
            this.setReturnValue("copyMetadata", new Boolean(bCopyMetadata));
            this.setReturnValue("keepOriginal", new Boolean(bKeepOriginal));
            this.setReturnValue("description", strDescription);
            this.setReturnValue("launchOpenItem", true);
            this.setComponentReturn();
          }
        }
      }
    }
  }

  public void updateControls()
  {
    // OK is enabled only on the last page, so the dialog cannot be finished from an earlier one.
    super.updateControls();
    ((Button)this.getControl("ok", Button.class)).setEnabled(!this.hasNextPage());
  }

  private void setTitleLabel(ArgumentList args)
  {
    String strTitle = null;
    Label titleLabel;

    // The title is set only when a component is contained.
    if (this.getContainedComponent() != null)
    {
      strTitle = this.getString("MSG_TITLE");
      titleLabel = (Label)this.getControl("title", Label.class);
      titleLabel.setLabel(strTitle);
    }
  }
}
