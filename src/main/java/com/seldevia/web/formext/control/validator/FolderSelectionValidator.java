/*
 * Checks that a folder is selected in a MultiDocbaseTree and that the user can place content
 * there. With a selection, it opens a session to the node's repository, and when that repository's
 * folder_security flag is on it requires the user's permit on the folder to be at least write.
 * Each failure sets a localized message from the shared bundle.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.control.docbase.MultiDocbaseTree;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class FolderSelectionValidator extends BaseValidator
{

  public FolderSelectionValidator()
  {
  }

  /**
   * Returns false without a message when the control is missing or not a MultiDocbaseTree, and the
   * selected node must be a DocbaseFolderTreeNode for the cast to succeed.
   */
  protected boolean doValidate()
  {
    boolean isValid = false;
    Control control = getControlToValidate();
    if((control != null) && ((control instanceof MultiDocbaseTree)))
    {
      DocbaseFolderTreeNode docbasefoldertreenode = (DocbaseFolderTreeNode)((MultiDocbaseTree)control).getSelectedNode();
      if(docbasefoldertreenode != null)
      {
        String folderId = docbasefoldertreenode.getId();
        String docbaseName = docbasefoldertreenode.getDocbaseName();
        isValid = verifyPermission(folderId, docbaseName);
      } else
      {
        setErrorMessage(m_resourceBundle.getString("MSG_NO_SELECT", LocaleService.getLocale()));
      }
    }
    return isValid;
  }

  /**
   * Returns true only when a session was obtained and the permit check passed or folder security
   * is off; a repository that is not connected leaves the session null and yields MSG_NO_SESSION.
   */
  private boolean verifyPermission(String folderId, String docbaseName)
  {
    IDfSession idfsession = null;
    boolean isConnected = SessionManagerHttpBinding.isConnectedToDocbase(docbaseName);
    if(isConnected)
    {
      IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
      try
      {
        idfsession = idfsessionmanager.getSession(docbaseName);
        boolean isFolderSecurityOn = idfsession.getDocbaseConfig().getBoolean("folder_security");
        if(isFolderSecurityOn)
        {
          int permit = getObjectPermit(folderId, idfsession);
          // 6 is the write permit level
          if(permit < IDfACL.DF_PERMIT_WRITE)
          {
            setErrorMessage(m_resourceBundle.getString("MSG_NO_SUFFICIENT_PERMIT", LocaleService.getLocale()));
            return false;
          }
        }
      }
      catch(DfException _ex) { }
      finally
      {
        // Releasing in finally covers the early return; the variable keeps its reference
        // afterwards, so the later null check still shows whether a session was obtained.
        if(idfsession != null)
          idfsessionmanager.release(idfsession);
      }
    }
    if(idfsession == null)
    {
      setErrorMessage(m_resourceBundle.getString("MSG_NO_SESSION", LocaleService.getLocale()));
      return false;
    }
    return true;
  }

  /**
   * Yields the none permit for a null id or a failed lookup, so the caller reports insufficient
   * permission.
   */
  private int getObjectPermit(String objectId, IDfSession idfsession)
  {
    int permit = IDfACL.DF_PERMIT_NONE;
    if(objectId == null)
      return permit;
    try
    {
      IDfSysObject idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(objectId));
      permit = idfsysobject.getPermit();
    }
    catch(DfException _ex)
    {
      permit = IDfACL.DF_PERMIT_NONE;
    }
    return permit;
  }

  /**
   * One bundle shared by all instances supplies the three error messages.
   */
  private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.validator.FolderSelectionValidatorNlsProp");

}
