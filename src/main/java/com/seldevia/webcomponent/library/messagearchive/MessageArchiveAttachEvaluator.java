/*
 * Launch-component evaluator that answers "true" only for the "ismessagearchiveattachment"
 * criterion when the object named by "objectId" is linked into at least one folder whose type is
 * dm_attachments_folder or dco_attachments_folder. Every other case answers "false".
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class MessageArchiveAttachEvaluator implements ILaunchComponentEvaluator
{

  public MessageArchiveAttachEvaluator()
  {
  }

  public String evaluate(String criterion, String launchComponent, IConfigElement configentry, ArgumentList params,
          Context context, Component component)
  {
    String output = "false";
    // The criterion is compared without regard to case, and any other criterion gives "false"
    // right away.
    if (criterion != null && criterion.equalsIgnoreCase(MessageArchiveAttachEvaluator.CRITERION))
    {
      String objectId = params.get("objectId");
      if (objectId != null && objectId.length() != 0)
      {
        try
        {
          IDfSession session = component.getDfSession();
          IDfSysObject dfsysobject = (IDfSysObject)session.getObject(new DfId(objectId));
          // Each folder the object is linked into is fetched in turn, and the loop stops at the
          // first matching folder type.
          int i = dfsysobject.getFolderIdCount();
          for (int j = 0; j < i; j++)
          {
            IDfFolder folder = (IDfFolder)session.getObject(dfsysobject.getFolderId(j));
            String folderType = folder.getType().getName();
            if (folderType.equals("dm_attachments_folder") || folderType.equals("dco_attachments_folder"))
            {
              output = "true";
              break;
            }
          }
        }
        catch (DfException dfex)
        {
          // A repository error leaves the answer at "false"; the message is printed only when
          // action-service tracing is on.
          if (Trace.ACTIONSERVICE)
            Trace.println("MessageArchiveAttachEvaluator.evaluate() receives an exception: " + dfex.getMessage());
        }
      }
    }
    return output;
  }

  private static final String ATTACHMENT_FOLDER_TYPE = "dm_attachments_folder";
  private static final String DCO_ATTACHMENT_FOLDER_TYPE = "dco_attachments_folder";
  private static String CRITERION = "ismessagearchiveattachment";
}
