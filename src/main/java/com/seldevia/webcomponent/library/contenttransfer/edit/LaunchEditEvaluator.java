/*
 * Chooses how edit is launched in the content transfer scope. It fills missing type and content
 * type arguments from the repository object named by objectId and writes them back into args. It
 * answers "action" when the preferred edit rendition's authoring application is a system-defined
 * action; otherwise the base evaluator decides.
 */
package com.seldevia.webcomponent.library.contenttransfer.edit;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferLaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;

public class LaunchEditEvaluator extends ContentTransferLaunchComponentEvaluator
{
  public String evaluate(String scope, String filter, IConfigElement config, ArgumentList args, Context context, Component contextComponent)
  {
    String result = null;

    // The scope is matched ignoring case; a null or different scope returns null without
    // consulting the base evaluator.
    if ((scope != null) && (scope.equalsIgnoreCase("contenttransfer")))
    {
      try
      {
        IDfSysObject sysObj = null;
        String objectId = args.get("objectId");

        String type = args.get("type");
        if ((type == null) || (type.length() == 0))
        {
          // sysObj is shared by both lookups, so the object is fetched at most once even when both
          // arguments are missing.
          if (sysObj == null)
          {
            sysObj = (IDfSysObject)contextComponent.getDfSession().getObject(new DfId(objectId));
          }
          type = sysObj.getType().getName();
          args.add("type", type);
        }

        String contentType = args.get("contentType");
        if ((contentType == null) || (contentType.length() == 0))
        {
          if (sysObj == null)
          {
            sysObj = (IDfSysObject)contextComponent.getDfSession().getObject(new DfId(objectId));
          }
          IDfFormat format = sysObj.getFormat();
          // An object without a format returns null at once and skips the base evaluator as well.
          if (format == null)
          {
            return result;
          }
          contentType = format.getName();
          args.add("contentType", contentType);
        }

        PreferredRenditionsService pref = PreferredRenditionsService.getInstance();

        // a system-defined authoring application is launched as an action
        boolean appTypeIsAction = pref.getEditRenditionSetting(type, contentType).getAuthoringApplication().getType() == AuthoringApplication.SYSTEM_DEFINED_ACTION;
        if (appTypeIsAction)
        {
          result = "action";
        }
      }
      catch (DfException dfe)
      {
        // Repository errors are rethrown unchecked rather than falling through to the base
        // evaluator.
        throw new WrapperRuntimeException(dfe);
      }
      // Example: with type and contentType already given and an application type other than
      // SYSTEM_DEFINED_ACTION, result is still null here, so the base evaluator decides.
      if (result == null)
      {
        result = super.evaluate(scope, filter, config, args, context, contextComponent);
      }
    }
    return result;
  }
}
