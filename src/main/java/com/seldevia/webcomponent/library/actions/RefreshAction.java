/*
 * Provides a refresh action that is enabled only for objects that are references or replicas. When
 * run, it calls refreshReference on the object and posts a result message. queryExecute reads the
 * isReference and isReplica flags from the arguments when they are present. It reads them from the
 * repository object only when an argument is missing, so argument values take precedence over the
 * object's own state. execute always fetches the object again and reports one of three things,
 * using the NLS bundle named in the action configuration: success, an invalid-action message, or a
 * non-fatal error.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class RefreshAction
    implements IActionPrecondition, IActionExecution
{

    public RefreshAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String strServiceName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        IDfSysObject contextObject = null;
        boolean result = false;
        IDfSession session = component.getDfSession();
        try
        {
            String objectId = args.get("objectId");
            IDfId id = new DfId(objectId);
            // An id that is not a valid object id leaves result false without any repository
            // access.
            if(id.isObjectId())
            {
                String isReference = null;
                isReference = args.get("isReference");
                // The object is fetched only when the argument is absent, so a caller that passes
                // both flags avoids a lookup.
                if(isReference == null)
                {
                    IDfSysObject object = (IDfSysObject)session.getObject(id);
                    if(object != null && object.isReference())
                        isReference = "true";
                }
                // Values such as "1.0" are cut down to their first character
                if(isReference != null && isReference.indexOf('.') > 0)
                    isReference = isReference.substring(0, 1);
                String isReplica = null;
                isReplica = args.get("isReplica");
                if(isReplica == null)
                {
                    // This fetch is separate from the one above, so the object can be read twice
                    // when both arguments are missing.
                    IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
                    if(object != null && object.isReplica())
                        isReplica = "true";
                }
                // Applies the same first-character truncation as for isReference.
                if(isReplica != null && isReplica.indexOf('.') > 0)
                    isReplica = isReplica.substring(0, 1);
                // Either flag is enough. For example, isReference "1.0" is cut to "1", and that
                // text is then handed to DfUtil.toBoolean.
                if(isReference != null && DfUtil.toBoolean(isReference))
                    result = true;
                else
                if(isReplica != null && DfUtil.toBoolean(isReplica))
                    result = true;
            }
        }
        catch(DfException e)
        {
            // A repository failure propagates as an unchecked exception; it does not simply
            // disable the action.
            throw new WrapperRuntimeException("Failed to get object state", e);
        }
        return result;
    }

    public boolean execute(String serviceName, IConfigElement config, ArgumentList args, Context context, Component component, Map otherArgs)
    {
        boolean isExecuted = false;
        IDfSession session = component.getDfSession();
        String nlsBundle = config.getChildValue("nlsbundle");
        // A missing nlsbundle entry fails before any repository work is done.
        if(nlsBundle == null)
            throw new RuntimeException("Nlsbundle is not found in the configuration");
        NlsResourceBundle bundle = new NlsResourceBundle(nlsBundle);
        new MessageService();
        try
        {
            String objectId = args.get("objectId");
            IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
            // The name is read before refreshing, so each message uses the name the object had at
            // that point.
            String objectName = object.getObjectName();
            if(object.isReference())
            {
                object.refreshReference();
                MessageService.addMessage(bundle, "MSG_REFRESH_SUCCESS", component, new String[] {
                    objectName
                });
            } else
            if(object.isReplica())
            {
                object = (IDfSysObject)component.getDfSession().getObject(new DfId(objectId));
                object.refreshReference();
                MessageService.addMessage(bundle, "MSG_REFRESH_SUCCESS", component, new String[] {
                    objectName
                });
            } else
            {
                // An object that is neither a reference nor a replica is not refreshed. It still
                // counts as executed.
                MessageService.addMessage(bundle, "MSG_INVALID_ACTION", component, new String[] {
                    objectName
                });
            }
            // Reached after all three branches, including the invalid-action message.
            isExecuted = true;
        }
        catch(DfException dfe)
        {
            // On failure the error is recorded both in otherArgs and as a non-fatal error, and the
            // method returns false.
            ActionExecutionUtil.setCompletionError(otherArgs, bundle, "MSG_REFRESH_ERROR", component, null, dfe);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_REFRESH_ERROR", component, null, dfe);
        }
        return isExecuted;
    }

}
