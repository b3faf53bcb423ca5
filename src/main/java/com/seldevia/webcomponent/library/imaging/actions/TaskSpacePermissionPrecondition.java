/*
 * Decides whether an action may run on the object named by the objectId argument. queryExecute
 * loads the object and reads its type's type_category. Editfile and view actions are decided by
 * that category, and view on a standard type is checked through a permit query in hasObjectPermit.
 * Any other action compares the object's permit from getObjectPermit against the level named by
 * the config element's permit child, resolved through permitHash. A DfException while loading the
 * object becomes a WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.util.DfcUtils;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaskSpacePermissionPrecondition implements IActionPrecondition
{
  public static final String STR_PERMIT = "permit";
  /**
   * Levels rise with the number, from 1 for none up to 7 for delete, so a plain less-than check
   * ranks one permit against another.
   */
  public static final int DELETE_PERMIT = 7;
  public static final int WRITE_PERMIT = 6;
  public static final int VERSION_PERMIT = 5;
  public static final int RELATE_PERMIT = 4;
  public static final int READ_PERMIT = 3;
  public static final int BROWSE_PERMIT = 2;
  public static final int NONE_PERMIT = 1;
  public static final int MODEL_TYPE_STANDARD = 0;
  public static final int MODEL_TYPE_ASPECT = 1;
  public static final int MODEL_TYPE_SHAREABLE = 2;
  public static final int MODEL_TYPE_LIGHTWEIGHT = 4;
  /**
   * Holds upper-case permit names mapped to the levels above; it is built in the static block and
   * wrapped read-only.
   */
  private static final Map permitHash;

  @Override
  public String[] getRequiredParams() 
  {
    return new String[] { "objectId" };
  }
    
  @Override
  public boolean queryExecute(String actionName, IConfigElement paramIConfigElement, ArgumentList args, Context contect,
      Component paramComponent)
  {
    boolean canExecute = true;
    IDfSession session = paramComponent.getDfSession();
    try
    {
      String sObjectId = args.get("objectId");
      IDfId objectId = new DfId(sObjectId);
      IDfSysObject sysObject = (IDfSysObject) session.getObject(objectId);
      IDfType type = sysObject.getType();
      int typeCategory = type.getInt("type_category");
      if ("editfile".equalsIgnoreCase(actionName))
      {
        if (typeCategory == MODEL_TYPE_SHAREABLE)
        {
          canExecute = false;
        }
      } else if ("view".equalsIgnoreCase(actionName) || "taskspaceview".equalsIgnoreCase(actionName))
      {
        // Only the standard and shareable categories change the answer for view; aspect,
        // lightweight or other categories leave canExecute true.
        if (typeCategory == MODEL_TYPE_STANDARD)
        {
          canExecute = hasObjectPermit(objectId, session, "READ");
        } else if (typeCategory == MODEL_TYPE_SHAREABLE)
        {
          canExecute = false;
        }
      } else
      {
        String state = paramIConfigElement.getChildValue(STR_PERMIT);
        if (state != null)
        {
          // An unknown name converts to -1, which the levels 1 to 7 are never below, so the action
          // is allowed. Example: write_permit gives 6, and an object permit of 3 makes 3 < 6, so
          // canExecute becomes false.
          int requiredPermit = convertPermitValueToInt(state);
          String sObjectId1 = args.get("objectId");
          int objectPermit = getObjectPermit(sObjectId1, session);
          if (objectPermit < requiredPermit)
          {
            canExecute = false;
          }
        }
      }
    } catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to get object state", e);
    }
    return canExecute;
  }
    
  private boolean hasObjectPermit(IDfId objectId, IDfSession session, String needPermit) throws DfException
  {
    IDfCollection col = null;
    boolean hasPermit = false;
    IDfQuery query = null;
    try
    {
      Object[] oParms = new Object[]
        { needPermit, objectId.getId() };
      // With READ and an id, the text becomes select for READ r_object_id from dm_sysobject where
      // r_object_id='id'. The answer is simply whether the first col.next() finds a row.
      String dql = MessageFormat.format(QUERY_PERM, oParms);
      query = DfcUtils.getClientX().getQuery();
      query.setDQL(dql);
      col = query.execute(session, IDfQuery.DF_READ_QUERY);
      if (col != null)
      {
        hasPermit = col.next();
      }
    } catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    } finally
    {
      // Close failures are ignored so they cannot replace the result.
      try
        {
          if (col != null)
            col.close();
        } catch (DfException e)
        {
        }
    }
    return hasPermit;
  }
    
  private int getObjectPermit(String objectId, IDfSession session)
  {
    IDfSysObject sysobject;
    // A null id keeps DELETE_PERMIT, the highest level, so the comparison in queryExecute passes.
    int objectPermit = DELETE_PERMIT;
    if (objectId != null)
    {
      try
      {
        sysobject = (IDfSysObject) ObjectCacheUtil.getObject(session, objectId);
        objectPermit = sysobject.getPermit();
      } catch (DfObjectNotFoundException e)
      {
        // A missing object reports NONE_PERMIT; other repository errors report it too and are also
        // traced.
        objectPermit = NONE_PERMIT;
      } catch (DfException e)
      {
        objectPermit = NONE_PERMIT;
        Trace.error("failed determining permissions", e);
      }
    }
    return objectPermit;
  }
    
  private static int convertPermitValueToInt(String str)
  {
    int iRetPermit = -1;
    // Upper-casing makes the lookup case-insensitive, so read_permit and READ_PERMIT both give 3.
    str = str.toUpperCase();
    Integer permitInt = (Integer) permitHash.get(str);
    if (permitInt != null)
    {
      iRetPermit = permitInt.intValue();
    }
    return iRetPermit;
  }
  static
  {
    HashMap aMap = new HashMap(7);
    aMap.put("DELETE_PERMIT", new Integer(DELETE_PERMIT));
    aMap.put("WRITE_PERMIT", new Integer(WRITE_PERMIT));
    aMap.put("VERSION_PERMIT", new Integer(VERSION_PERMIT));
    aMap.put("RELATE_PERMIT", new Integer(RELATE_PERMIT));
    aMap.put("READ_PERMIT", new Integer(READ_PERMIT));
    aMap.put("BROWSE_PERMIT", new Integer(BROWSE_PERMIT));
    aMap.put("NONE_PERMIT", new Integer(NONE_PERMIT));
    permitHash = Collections.unmodifiableMap(aMap);
  }
  /**
   * Doubled quotes are MessageFormat's escape for one literal quote, so the id lands quoted in the
   * DQL.
   */
  public static String QUERY_PERM = "select for {0} r_object_id from dm_sysobject where r_object_id=''{1}''";
}
