package com.seldevia.web.formext.control.validator;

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

/**
 * Passes only when a folder node is selected in a MultiDocbaseTree, a session to its docbase is
 * obtained, and, with folder_security on, the permit is at least 6.
 */
public class FolderSelectionValidator extends BaseValidator
{

  public FolderSelectionValidator()
  {
  }

  protected boolean doValidate()
  {
    boolean flag = false;
    Control control = getControlToValidate();
    // Any other control fails without an error message.
    if((control != null) && ((control instanceof MultiDocbaseTree)))
    {
      DocbaseFolderTreeNode docbasefoldertreenode = (DocbaseFolderTreeNode)((MultiDocbaseTree)control).getSelectedNode();
      if(docbasefoldertreenode != null)
      {
        String s = docbasefoldertreenode.getId();
        String s1 = docbasefoldertreenode.getDocbaseName();
        flag = verifyPermission(s, s1);
      } else
      {
        setErrorMessage(m_resourceBundle.getString("MSG_NO_SELECT", LocaleService.getLocale()));
      }
    }
    return flag;
  }

  private boolean verifyPermission(String s, String s1)
  {
    IDfSession idfsession = null;
    boolean flag = SessionManagerHttpBinding.isConnectedToDocbase(s1);
    if(flag)
    {
      IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
      try
      {
        idfsession = idfsessionmanager.getSession(s1);
        boolean flag1 = idfsession.getDocbaseConfig().getBoolean("folder_security");
        if(flag1)
        {
          int i = getObjectPermit(s, idfsession);
          // 6 is the write permit level
          if(i < 6)
          {
            setErrorMessage(m_resourceBundle.getString("MSG_NO_SUFFICIENT_PERMIT", LocaleService.getLocale()));
            return false;
          }
        }
      }
      catch(DfException _ex) { }
      finally
      {
        if(idfsession != null)
          idfsessionmanager.release(idfsession);
      }
    }
    // The variable keeps its value after release, so this catches only the case where no session
    // was obtained.
    if(idfsession == null)
    {
      setErrorMessage(m_resourceBundle.getString("MSG_NO_SESSION", LocaleService.getLocale()));
      return false;
    }
    return true;
  }

  /**
   * Returns 1 for a null id or a failed lookup. That is below 6, so such folders are rejected.
   */
  private int getObjectPermit(String s, IDfSession idfsession)
  {
    int i = 1;
    if(s == null)
      return i;
    try
    {
      IDfSysObject idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(s));
      i = idfsysobject.getPermit();
    }
    catch(DfException _ex)
    {
      i = 1;
    }
    return i;
  }

  private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.validator.FolderSelectionValidatorNlsProp");

}
