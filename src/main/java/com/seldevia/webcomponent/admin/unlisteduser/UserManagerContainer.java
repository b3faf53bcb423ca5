/*
 * Persists the unlisted-user settings gathered by the contained UserAttributes form through an
 * IUnlistedUserManager module. getMemberManager builds that module from the current HTTP-bound
 * session. saveObject then either saves the user with its unlisted flag and full folder list, or,
 * when the stored list was hidden, only appends the newly picked folders.
 */
package com.seldevia.webcomponent.admin.unlisteduser;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.members.IUnlistedUserManager;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.admin.container.AdminPropertyContainer;

import java.util.Set;

public class UserManagerContainer extends AdminPropertyContainer
{

  /**
   * Each call borrows a session for the current docbase, creates a fresh module bound to that
   * session's manager and releases the session in finally, so callers get a new instance every
   * time.
   */
  public static IUnlistedUserManager getMemberManager()
  {
    IDfSessionManager sMgr = null;
    IDfSession dfSession = null;
    IUnlistedUserManager memMgr = null;
    try
    {
      sMgr = SessionManagerHttpBinding.getSessionManager();
      dfSession = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

      memMgr = (IUnlistedUserManager) DfClient.getLocalClient().newModule(dfSession.getDocbaseName(), IUnlistedUserManager.class.getName(), dfSession.getSessionManager());
      return memMgr;

    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to hide and restrict user", e);
    }
    finally
    {
      if (dfSession != null)
      {
        sMgr.release(dfSession);
      }
    }
  }

  protected void saveObject() throws DfException
  {

    IDfUser user = (IDfUser) getDfTypedObject();
    UserAttributes ua = (UserAttributes) getContainedComponent();
    IDfId[] restrictedIds = ua.getRestrictedFolderIds();
    if (!ua.isRestrictedFolderHidden())
    {
      // Hands the form's full folder list to saveUser. Room restrictions are appended only when at
      // least one folder is restricted.
      getMemberManager().saveUser(user, ua.getIsUnlisted(), restrictedIds);
      if (restrictedIds != null && restrictedIds.length > 0)
      {
        getMemberManager().appendRoomRestrictions(user.getUserName());
      }
    }
    else
    {
      // The unreadable stored restrictions are left alone, and each newly picked folder is
      // appended one at a time.
      Set aset = ua.getNewRestrictedFolders();
      if (aset != null)
      {
        for (Object anAset : aset)
        {
          getMemberManager().appendFolderRestriction(user.getUserName(), (IDfId) anAset);
        }
      }
    }
  }

}
