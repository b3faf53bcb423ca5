/*
 * Edits an object with the authoring application set as the preferred edit rendition for its
 * content type. The content type comes from the arguments or, if absent, from the repository
 * object. Together with the object type, which defaults to all_types, it selects a setting from
 * the preferred renditions service. Only a system-defined action is dispatched, through the action
 * service, with the same arguments and the caller's completion listener.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.preferredrenditions.AuthoringApplication;
import com.seldevia.web.formext.preferredrenditions.PreferredRenditionsService;

import java.util.Map;

public class PreferredEditAction
    implements IActionExecution
{

    public PreferredEditAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean execute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        boolean result = false;
        String objectId = args.get("objectId");
        IDfSession session = null;
        try
        {
            session = component.getDfSession();
            String contentType = args.get("contentType");
            // An empty contentType argument counts as missing and forces a repository lookup by
            // objectId.
            if(contentType == null || contentType.length() == 0)
            {
                IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
                contentType = object.getContentType();
            }
            // An object with no content type launches nothing, and false is returned.
            if(contentType != null && contentType.length() > 0)
            {
                String type = args.get("type");
                if(type == null)
                    type = "all_types";
                PreferredRenditionsService renditionsService = PreferredRenditionsService.getInstance();
                AuthoringApplication application = renditionsService.getEditRenditionSetting(type, contentType).getAuthoringApplication();
                // Only system defined actions are run through the action service
                if(application.getType() == AuthoringApplication.SYSTEM_DEFINED_ACTION)
                {
                    String serviceName = application.getName();
                    // The listener is taken out of otherArgs and passed only to the delegated
                    // action.
                    IActionCompleteListener cl = (IActionCompleteListener)otherArgs.remove("__dmfCompleteListener");
                    result = ActionService.execute(serviceName, args, context, component, cl);
                }
            }
        }
        catch(DfException dfe)
        {
            // Repository errors are rethrown unchecked instead of being shown as a non-fatal
            // message.
            throw new WrapperRuntimeException(dfe);
        }
        // False when there is no content type or the application is not a system-defined action;
        // otherwise whatever the delegated action returned.
        return result;
    }
}
