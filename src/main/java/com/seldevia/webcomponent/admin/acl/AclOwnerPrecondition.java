/*
 * Decides whether the login user may change the ACL named by the objectId argument, allowing the
 * action when no objectId is given. The ACL is loaded through the component's session and checked
 * by class, owning domain, group membership and user privileges, in that order. Repository errors
 * are rethrown as an unchecked wrapper.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.GroupMembershipCache;

public class AclOwnerPrecondition implements IActionPrecondition
{
  public String[] getRequiredParams()
  {
    // Returning null declares no required parameters.
    return null;
  }

  public boolean queryExecute(String appname, IConfigElement defn, ArgumentList args, Context context, Component comp)
  {
    String objectId = args.get("objectId");
    if(objectId != null && objectId.length() > 0)
      return canAclBeModified(objectId, comp.getDfSession());
    else
      return true;
  }

  public boolean canAclBeModified(String objectId, IDfSession dfSession)
  {
    boolean result = false;
    try
    {
      DfId id = new DfId(objectId);
      if(id != null)
      {
        IDfACL aclObj = (IDfACL)dfSession.getObject(id);
        int aclClass = aclObj.getACLClass();
        // check if it is a global or system acl
        if(aclClass == 1 || aclClass == 2)
        {
            result = false;
        }
        else
        {
            // check local acl
            String ownerName = aclObj.getDomain();
            // A missing or empty domain allows the change.
            if(ownerName != null && ownerName.length() > 0)
            {
                String loginName = dfSession.getLoginUserName();

                // user himself
                if(ownerName.equals(loginName))
                    result = true;
                else
                {

                // check whether the user belongs to the owner group
                GroupMembershipCache groupcache =
                   GroupMembershipCache.getCache(ownerName, dfSession.getDocbaseName());
                  // Membership in the group named by the ACL's domain is read from
                  // GroupMembershipCache for the current repository.
                  if(groupcache.isUserInGroup(loginName))
                    result = true;
                else
                {
                    // only super or system admin can change an acl whose owner is
                    // other than himself or his groups.
                    IDfUser loginUserObj = dfSession.getUser(loginName);
                    if(loginUserObj != null)
                    {
                        int userPrivileges = loginUserObj.getUserPrivileges();
                        // Past the group check the user needs a privilege value of at least 8;
                        // exactly 16 allows any owner, while other values at or above 8 allow only
                        // ACLs owned by the repository owner, so 8 with a different owner stays
                        // false.
                        if(userPrivileges >= 8)
                        {
                            if(userPrivileges == 16)
                                result = true;
                            else if(ownerName.equals(dfSession.getDocbaseOwnerName()))
                                result = true;
                        }
                    }
                  }
                }
            }
            else
                result = true;
        }
      }
    }
    catch (DfException dfe)
    {
      throw new WrapperRuntimeException(dfe);
    }

    return result;
  }
}
