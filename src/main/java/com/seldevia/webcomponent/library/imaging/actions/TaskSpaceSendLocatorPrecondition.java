/*
 * Allows an action when the objectId argument names a folder, a dm_document subtype, or a queue
 * item whose activity has a form template that TaskSpaceUtil.checkFormTemplateState accepts for
 * the value 2. queryExecute tries these checks in that order and stops at the first that holds, so
 * the queue-item check, which queries the repository directly, runs last. isTaskViewFormAssociated
 * uses the component's session throughout and turns any DfException into a
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class TaskSpaceSendLocatorPrecondition implements IActionPrecondition
{
  public String[] getRequiredParams() 
  {
    return new String[] { "objectId" }; 
  }
  public boolean queryExecute(String actionName, IConfigElement configElement, ArgumentList args, Context context, Component component) 
  {
    String sObjectId = args.get("objectId"); 
    boolean bRetVal = FolderUtil.isFolderType(sObjectId);

    if (!bRetVal)
    {
      String typeName = TypeUtil.getObjectType(sObjectId);
      bRetVal = TypeUtil.isSubtypeOf(typeName, "dm_document");
      if (!bRetVal)
      {
        if (TypeUtil.isSubtypeOf(typeName, "dmi_queue_item"))
        {
          bRetVal = isTaskViewFormAssociated(sObjectId, component);
        }
      }
    }
    return bRetVal;
  }

  private boolean isTaskViewFormAssociated(String itemId, Component component)
  {
    boolean bRet = false;
    try
    {
      // Without a dm_activity_form relation type in the repository, the query is skipped and the
      // result stays false.
      IDfId id = component.getDfSession().getIdByQualification("dm_relation_type where relation_name='dm_activity_form'"); //$NON-NLS-1$
      if (id != null && !id.isNull())
      {
        // escape quotes so the id cannot break out of the DQL literal
        String safeItemId = itemId == null ? null : itemId.replace("'", "''");
        // The joins go from the queue item to its work item and on to the activity definition;
        // only the first row's activity is used.
        String sDQL = "select a.r_object_id, x.definition_state from dmi_queue_item q, dmi_workitem w, dm_activity a, dm_xfm_form x " + //$NON-NLS-1$
            "where q.r_object_id='" + safeItemId + "' and q.item_id = w.r_object_id and w.r_act_def_id=a.r_object_id"; //$NON-NLS-1$ //$NON-NLS-2$
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(sDQL);
        IDfCollection col = null;
        try
        {
          col = query.execute(component.getDfSession(), IDfQuery.DF_READ_QUERY);

          // No row, as for an id that matches no queue item, leaves the result false.
          if (col.next())
          {
            IDfId activityId = col.getId("r_object_id"); //$NON-NLS-1$
            IDfActivityEx activity = (IDfActivityEx)component.getDfSession().getObject(activityId);
            if (activity != null)
            {
              // check the state of the activity's form template
              if (activity.getFormtemplateId() != null && !activity.getFormtemplateId().isNull())
              {
                String formtempId = activity.getFormtemplateId().getId();
                if (TaskSpaceUtil.checkFormTemplateState(component.getDfSession(), formtempId, 2))
                {
                  bRet = true;
                }
              }
            }
          }
        }
        finally
        {
          // The collection is closed even when reading it throws; a close failure goes to the
          // outer DfException handler.
          if (col != null)
          {
            col.close();
          }
        }
      }
    } catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    return bRet;
  }
}
