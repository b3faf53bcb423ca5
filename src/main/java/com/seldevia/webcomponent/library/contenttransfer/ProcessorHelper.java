/*
 * Applies follow-up settings to a stored object from an attribute map: a lifecycle from the
 * r_policy_id group and a default ACL whose id sits under default-acl-arg-name.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.webcomponent.library.actions.lifecycle.LifecycleService;

import java.util.Map;

public class ProcessorHelper
{
  public static final String DEFAULT_ACL_ARGUMENTNAME = "default-acl-arg-name";

  /**
   * Does nothing unless the map has an r_policy_id key. The state is passed as a string, and the
   * alias set only when it is non-null and not DfId.DF_NULLID.
   */
  public static void doHandleLifecycle(IDfSession session, Map attributes, String objectId)
    throws DfException
  {
    if (!attributes.containsKey("r_policy_id"))
      return;
    String policyId = (String)attributes.get("r_policy_id");
    Integer currentState = (Integer)attributes.get("r_current_state");
    DfId aliasSetId = (DfId)attributes.get("r_alias_set_id");
    String state = null;
    if (currentState != null)
      state = currentState.toString();
    String aliasSet = null;
    if ((aliasSetId != null) && (!DfId.DF_NULLID.equals(aliasSetId)))
      aliasSet = aliasSetId.getId();
    // A null policy id, a policy id equal to this literal or a null object id skips the call.
    if ((policyId == null) || ("0000000000000000".equals(policyId)) || (objectId == null))
      return;
    LifecycleService.getInstance().applyLifecycle(session, objectId, policyId, state, aliasSet);
  }

  /**
   * The ACL is set and the object saved only when the key is present and the ACL lookup returns
   * non-null.
   */
  public static void assignDefaultAcl(IDfSession session, Map attributes, String objectId)
    throws DfException
  {
    if (!attributes.containsKey("default-acl-arg-name"))
      return;
    IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
    IDfACL acl = (IDfACL)session.getObject(new DfId((String)attributes.get("default-acl-arg-name")));
    if (acl != null)
    {
      sysObject.setACL(acl);
      sysObject.save();
    }
  }
}
