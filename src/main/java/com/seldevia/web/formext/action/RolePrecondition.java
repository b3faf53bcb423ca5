package com.seldevia.web.formext.action;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.GroupMembershipCache;

/**
 * This default precondition for an action requires the the user logged in be in
 * the group identified by the role.  If no objectId is passed in to this precondition
 * then the precondition simply checks if the logged in user is in the group identified by the role
 * identifier.
 * If an objectId is passed in, this precondition will also check if the user is the owner
 * of the object or is in the group named by the owner.
 * 
 * PLEASE NOTE:  if you do not pass in owner arguments, then an attempt is made to 
 * calculate object owner from the passed in objectId, but this might impact performance 
 */
public class RolePrecondition extends GenericRolePrecondition
{
  private static final String[] EMPTY_STRING_ARRAY = new String[0];
  
  /**
   * @see com.seldevia.web.formext.action.GenericRolePrecondition#getRequiredParams()
   */
  public String[] getRequiredParams()
  {
    
    return EMPTY_STRING_ARRAY;
  }

  /**
   * @see com.seldevia.web.formext.action.GenericRolePrecondition#queryExecute(java.lang.String, com.seldevia.web.formext.config.IConfigElement, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context, com.seldevia.web.formext.component.Component)
   */
  public boolean queryExecute(String mnuAction, IConfigElement actionConfig, ArgumentList args, Context context, Component component)
  {
    boolean canExecute = false;
    
    // First check if the user is in the group specified by role
    canExecute = super.queryExecute(mnuAction, actionConfig, args, context, component);
    
    // See if the actions is to be executed for the particular docbase object.
    String objectId = args.get("objectId"); 
    // The ownership check only runs when the role check failed and an objectId is given; without
    // an objectId the role result stands.
    if (!canExecute && objectId != null)
    {      
      // If we cannot execute, see if the logged in user is the owner of the object or not.
      try
      {
        IDfSession session = component.getDfSession();
        
        // Try to get to the name of the object Owner.
        String owner = getObjectOwnerName(session, mnuAction, actionConfig, args, context);
        // The owner comes from the arguments when given, otherwise from the docbase, and a null
        // owner denies the action.
        if (owner != null && isOwnerOrInOwnerGroup(session, owner))
        {
          // An owner name passed in the arguments is confirmed against the
          // docbase object before it allows the action.
          String docbaseOwner = owner;
          // An owner name supplied by the caller is not taken on trust; the real owner is read
          // from the docbase, which costs a fetch.
          if (args.get("ownerName") != null || args.get("owner_name") != null)
          {
            docbaseOwner = queryObjectOwnerName(session, args);
          }
          // Access is granted only if the docbase owner matches the supplied name or the user is
          // that owner or in its group; an unreadable object denies.
          canExecute = docbaseOwner != null
              && (docbaseOwner.equals(owner) || isOwnerOrInOwnerGroup(session, docbaseOwner));
        }
      } 
      catch(DfException e)
      {
        // A failure while checking ownership or group membership is rethrown unchecked rather than
        // treated as a denial.
        throw new WrapperRuntimeException("Failed to get user name", e);
      }
    }
    
    // trace the return value if tracing for the RolePredicate.
    if ( Trace.ROLEPRECONDITION )
    {
      Trace.println("RolePrecondition.queryExecute('"
          + mnuAction + "'" + "..." + "'" + context.toString() + " - returns: " + Boolean.toString(canExecute));
    }
    
    return canExecute;
  }

  /**
   * Gets the name of the Owner of the object.
   * This method first looks if the caller passed the owner names in the argument list
   * with either a key of name <code>owner_name</code> or <code>ownerName</code>.
   * If the caller did not not then it paticipate in calculating the object
   * owner by querying docbase.
   * @param session The DfSession
   * @param mnuAction The action name
   * @param actionConfig The action element config
   * @param args The argument the caller passed.
   * @param context the caller context
   * 
   * @return the name of the owner of the object
   */
  private String getObjectOwnerName(IDfSession session,
      String mnuAction, IConfigElement actionConfig, ArgumentList args, Context context)
  {
    String ownerName = null;
    
    // The "ownerName" key takes precedence over "owner_name" when both are present.
    ownerName = args.get("ownerName");
    if (ownerName == null)
    {
      ownerName = args.get("owner_name");
    }
    if (ownerName == null)
    {
      if ( Trace.COMPONENT )
      {
        Trace.println("RolePrecondition.queryExecute('"
            + mnuAction + "'" + "..." + "'" + context.toString() +
            " called without the argument owner_name: Please pass the value for performance reasons ");
      }
      
      // Falling back to the docbase fetches the object, so callers that pass the owner avoid that
      // cost.
      ownerName = queryObjectOwnerName(session, args);
    }
    return ownerName;
  }

  /**
   * Checks if the logged in user is the given owner or is in the group named by it.
   */
  private boolean isOwnerOrInOwnerGroup(IDfSession session, String owner) throws DfException
  {
    // A direct name match skips the group membership lookup.
    if (owner.equals(session.getLoginUserName()))
    {
      // if the user is the owner of the object, he can execute the action.
      return true;
    }
    // if the user  is in the group it can execute the action.
    GroupMembershipCache groupCache = GroupMembershipCache.getCache(owner, session.getDocbaseName());
    return groupCache.isUserInGroup(session.getLoginUserName());
  }

  /**
   * Reads the name of the owner of the object identified by the objectId argument from the docbase.
   */
  private String queryObjectOwnerName(IDfSession session, ArgumentList args)
  {
    String ownerName = null;
    {
      // If a objectId was passed check to see what object it identifies.  If it is a sysobject
      // then check if the owner of the obtained object is the same as the logged in user.
      String objectIdString = args.get("objectId");
      // The objectId argument must be non-null here, since the null-ID comparison is done on the
      // raw string.
      IDfId objectId = new DfId(objectIdString);
      // The null ID string and strings that are not object IDs skip the fetch and leave the owner
      // null.
      if (!objectIdString.equals(IDfId.DF_NULLID_STR) && objectId.isObjectId())
      {
        try
        {
          IDfPersistentObject object = null;
          object = session.getObject(objectId);
          // Only sysobjects have an owner name; any other object type leaves the owner null.
          if (object != null && object instanceof IDfSysObject) 
          {
            IDfSysObject sysobject = (IDfSysObject) object;
            ownerName = sysobject.getOwnerName();
          }
        } 
        catch (DfException e)
        {
          // The owner stays unknown if the object cannot be read.
        }
      }      
    }
    return ownerName;
  }
}
