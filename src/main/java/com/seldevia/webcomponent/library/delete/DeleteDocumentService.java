/*
 * Deletes repository content for one object id according to an action string: dequeuing a
 * notification, removing one folder link, or running a delete operation on the current version,
 * all versions or a folder. delete gets a session for the current docbase, picks the branch, and
 * releases the session on every path. deleteObject configures and runs the operation, turns its
 * first error into a runtime exception and, on success, stores session messages that
 * getDeleteWarningMessages returns later.
 */
package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.Trace;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

public class DeleteDocumentService
{
  /**
   * Set only after a successful deleteObject, so a failed or non-deleting call leaves the previous
   * value in place.
   */
  private String m_strWarningMessage = null;

  public boolean delete(String strObjectId, String strFolderId, String strAction, boolean boolDeleteDescendents) throws Exception {
    if (Trace.WDK_API_TRACE) Trace.println("Delete operation started.");

    boolean boolResult = false;
    // Action matching ignores case; an action matching no branch deletes nothing yet still yields
    // true.
    String strUpperCaseAction = strAction.toUpperCase();
    IDfSession session = null;
    try {
      session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());

      if (strUpperCaseAction.equals("DELETENOTIFICATION")) {
        session.dequeue(new DfId(strObjectId));
      }
      else {
        IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(strObjectId));
        if (strUpperCaseAction.equals("DELETECURRENTVERSION"))
          deleteObject(sysObject, false, boolDeleteDescendents);
        else if (strUpperCaseAction.equals("DELETEALLVERSIONS"))
          deleteObject(sysObject, true, boolDeleteDescendents);
        else if (strUpperCaseAction.equals("DELETECURRENTLINK")) {
          // Unlinking happens only when the object sits in more than one folder, so its last link
          // is never removed and true is still returned.
          if (sysObject.getFolderIdCount() > 1) {
            sysObject.unlink(FolderUtil.getPrimaryFolderPath(strFolderId, true));
            sysObject.save();
          }
        }
        else if (strUpperCaseAction.equals("DELETEFOLDER")) {
          // Folders always lose every version and never expand virtual-document descendants,
          // whatever the caller passed.
          deleteObject(sysObject, true, false);
        }
      }
      // Reached only when no step threw, so delete returns true or throws and never returns false.
      boolResult = true;
    } finally {
      if (session != null) SessionManagerHttpBinding.getSessionManager().release(session);
    }
    if (Trace.WDK_API_TRACE) Trace.println("Delete operation finished. Result=" + boolResult); return boolResult;
  }

  public String getDeleteWarningMessages() {
    return this.m_strWarningMessage;
  }

  private void deleteObject(IDfSysObject sysObject, boolean boolDeleteAllVersions, boolean boolDeleteDescendents) throws Exception {
    if (Trace.WDK_API_TRACE) Trace.println("deleteObject: " + sysObject.getObjectName() + ", DeleteAllVersions=" + boolDeleteAllVersions + ", DeleteDescendents=" + boolDeleteDescendents);
    IDfDeleteOperation oDelete = DfcUtils.getClientX().getDeleteOperation();

    // Remote mode is enabled only when the operation also implements the internal interface.
    if ((oDelete instanceof IDfDeleteOperationInternal)) {
      ((IDfDeleteOperationInternal)oDelete).enableRemoteMode(true);
    }

    if (boolDeleteAllVersions) {
      oDelete.setVersionDeletionPolicy(2);
    }
    else {
      oDelete.setVersionDeletionPolicy(0);
    }

    if (sysObject.isReference()) {
      oDelete.enablePopulateWithReferences(true);
    }

    // With descendants requested, a virtual document is added as its whole structure; otherwise
    // only the object itself.
    if ((sysObject.isVirtualDocument()) && (boolDeleteDescendents))
      oDelete.add(VdmUtil.getVirtualDocumentFromSysObject(sysObject));
    else {
      oDelete.add(sysObject);
    }

    // Read pending session messages before the operation runs
    sysObject.getSession().getMessage(2);

    if (!oDelete.execute()) {
      String strMessage = "";

      // Only the first error is reported; its exception text is appended when it differs, e.g.
      // "Cannot delete" and "object locked" give "Cannot delete object locked".
      IDfList oErrorList = oDelete.getErrors();
      if (oErrorList.getCount() > 0)
      {
        IDfOperationError oError = (IDfOperationError)oErrorList.get(0);
        strMessage = oError.getMessage();
        IDfException ex = oError.getException();
        if (ex != null) {
          String strExceptionMessage = ex.getMessage();
          if ((strExceptionMessage != null) && (!strExceptionMessage.equals(strMessage))) {
            strMessage = strMessage + " " + strExceptionMessage;
          }
        }
      }
      throw new WrapperRuntimeException(strMessage);
    }

    this.m_strWarningMessage = sysObject.getSession().getMessage(2);

    if (Trace.WDK_API_TRACE) Trace.println("DeleteObject completed."); 
  }
}
