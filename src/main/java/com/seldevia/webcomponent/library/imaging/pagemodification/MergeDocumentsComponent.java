/*
 * Starts the merge wizard and carries out the merge when the wizard returns.
 * onLaunchMergeDocumentWizard nests the wizard container with this component as its return
 * listener. onReturn unpacks the container's return values and calls mergeDocumentsAndReturn,
 * which merges through SBOWrapper, writes an audit entry, releases check-outs and may delete the
 * originals before closing this component's container with OK. A missing list or an unsuccessful
 * return closes the container with cancel instead.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfAuditTrailManager;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.imaging.SBOWrapper;
import com.seldevia.webcomponent.library.delete.DeleteDocumentService;

import java.util.Map;

public class MergeDocumentsComponent extends Component implements IReturnListener
{
  /**
   * Event name written to the audit trail for each new merged document.
   */
  public static final String TSMergeDocumentEvent = "TaskSpaceMergeDocument_Event";

  public void onLaunchMergeDocumentWizard(Control control, ArgumentList args)
  {
    // Tells the wizard container which component to host.
    args.add("component", "mergedocumentconfirmation");
    this.setComponentNested("mergedocumentwizardcontainer", args, this.getContext(), this);
  }

  public void onReturn(Form form, Map returnValue)
  {
    if (form instanceof MergeDocumentWizardContainer)
    {
      String strObjectList = (String)returnValue.get("objectList");

      if (strObjectList != null && strObjectList.length() > 0)
      {
        // Only the string "true" counts as success; null or any other value falls through to
        // cancel.
        boolean bSuccess = "true".equals((String)returnValue.get("success"));

        if (bSuccess)
        {
          String[] objectList = strObjectList.split(",");
          String ObjectType = (String)returnValue.get("objectType");
          String strObjectName = (String)returnValue.get("objectName");
          String strFolder = (String)returnValue.get("folderName");
          String strDescription = (String)returnValue.get("description");
          Boolean bCopyMetaData = (Boolean)returnValue.get("copyMetadata");
          Boolean bKeepOriginal = (Boolean)returnValue.get("keepOriginal");
          Boolean bLaunchOpenItem = (Boolean)returnValue.get("launchOpenItem");
          // The three Booleans are unboxed here, so the container must supply all of them. The
          // keepOriginal value goes into the parameter named isCopy.
          this.mergeDocumentsAndReturn(objectList, strObjectName, ObjectType, (String)null, strFolder, bCopyMetaData.booleanValue(), bKeepOriginal.booleanValue(), strDescription, bLaunchOpenItem.booleanValue());
          return;
        }
      }

      ((DialogContainer)this.getContainer()).onCancel(new Button(), (ArgumentList)null);
    }
  }

  /**
   * When the merge gives back a null or empty id, nothing happens and the container stays open.
   * Otherwise, if launched is set, the new id is returned with its type: the requested type when
   * one is given, else the type read from the new object. The container is then closed with OK.
   */
  public void mergeDocumentsAndReturn(String[] ids, String strObjectName, String strObjectType, String strDefTempId, String strDefFolder, boolean copyMD, boolean isCopy, String strDescription, boolean launched)
  {
    String result = this.mergeDocuments(ids, strObjectName, strObjectType, (String)null, strDefFolder, copyMD, isCopy, strDescription);

    if (result != null && result.length() > 0)
    {
      if (launched)
      {
        this.setReturnValue("objectId", result);

        if (strObjectType != null && strObjectType.length() != 0)
        {
          this.setReturnValue("objectType", strObjectType);
        }
        else
        {
          String objectType = this.getObjectType(result);
          this.setReturnValue("objectType", objectType);
        }
      }

      ((DialogContainer)this.getContainer()).onOk(new Button(), (ArgumentList)null);
    }
  }

  /**
   * bDelOriginals receives the keep choice: true keeps the originals, false deletes them after the
   * merge.
   */
  private String mergeDocuments(String[] ids, String strObjectName, String strObjectType, String strDefTempId, String strDefFolder, boolean copyMD, boolean bDelOriginals, String strDescription)
  {
    IDfSession session = null;
    String resultId = "";

    try
    {
      session = this.getDfSession();
      // The service takes the name and folder of the new document, and whether the originals are
      // moved into it, so the flag is negated back: the name bDelOriginals actually carries the
      // keep choice, true means keep.
      resultId = SBOWrapper.getInstance().mergeDocuments(ids, strObjectName, strDefFolder, null, !bDelOriginals, copyMD, null);
      // The audit entry needs the new document's id, so it comes after the merge.
      IDfAuditTrailManager auditTrailManager = session.getAuditTrailManager();
      IDfId rId = new DfId(resultId);
      auditTrailManager.createAudit(rId, "TaskSpaceMergeDocument_Event", (String)null, (String)null);
      // Check-outs on the originals are released in both cases, before any deletion.
      this.unlockDocuments(ids);

      if (!bDelOriginals)
      {
        this.deleteDocuments(ids);
      }

      return resultId;
    }
    catch (DfException e)
    {
      // DfExceptions are traced when imaging tracing is on. Every failure is rethrown wrapped, so
      // nothing is returned on error.
      if (Trace.IMAGINGSERVICE)
      {
        Trace.error("mergeDocuments: " + e.toString(), (Throwable)e);
      }

      throw new WrapperRuntimeException("mergeDocuments", e);
    }
    catch (Exception e)
    {
      throw new WrapperRuntimeException("mergeDocuments", e);
    }
  }

  private void unlockDocuments(String[] idList) throws DfException
  {
    for (int i = 0; idList != null && i < idList.length; ++i)
    {
      String cur = idList[i];
      IDfSysObject rObject = (IDfSysObject)ObjectCacheUtil.getObject(this.getDfSession(), cur);

      if (rObject.isCheckedOut())
      {
        rObject.cancelCheckout();
      }
    }
  }

  /**
   * Deletes all versions of each object from its primary folder and drops it from VdmStore, in
   * list order. A failure stops the loop and throws, leaving earlier objects deleted and later
   * ones untouched.
   */
  private void deleteDocuments(String[] idList)
  {
    if (idList != null && idList.length > 0)
    {
      int iIndex = 0;
      boolean bDeleteObject = true;
      String deleteMode = "DeleteAllVersions";

      while (iIndex < idList.length)
      {
        try
        {
          String objectId = idList[iIndex];
          String primaryFolder = null;
          // This variable holds a folder path, which the next step turns into a folder id; a null
          // or empty path leaves primaryFolder null.
          String primaryFolderId = FolderUtil.getPrimaryFolderPath(objectId);

          if (primaryFolderId != null && primaryFolderId.length() > 0)
          {
            primaryFolder = FolderUtil.getFolderId(primaryFolderId);
          }

          DeleteDocumentService docService = new DeleteDocumentService();
          docService.delete(objectId, primaryFolder, deleteMode, bDeleteObject);
          VdmStore vdmStore = VdmStore.getInstance();
          vdmStore.remove(objectId);
          ++iIndex;
        }
        catch (Exception e)
        {
          if (Trace.IMAGINGSERVICE)
          {
            Trace.error("deleteDocuments: " + e.toString(), (Throwable)e);
          }

          throw new WrapperRuntimeException("deleteDocuments", e);
        }
      }
    }
  }

  /**
   * Reads the type name through ObjectCacheUtil; a DfException is traced and rethrown wrapped.
   */
  private String getObjectType(String docId)
  {
    String RC = null;
    Object rObject = null;

    try
    {
      rObject = ObjectCacheUtil.getObject(this.getDfSession(), docId);
      RC = ((IDfSysObject)rObject).getTypeName();
    }
    catch (DfException e)
    {
      if (Trace.IMAGINGSERVICE)
      {
        Trace.error("getObjectType: " + e.toString(), (Throwable)e);
      }

      throw new WrapperRuntimeException("getObjectType", e);
    }

    return RC;
  }
}
