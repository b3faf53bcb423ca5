/*
 * Applies IRM protection to one object's content of a given type. queryExecute decides whether the
 * action is available. execute protects the content, saves the object and posts a success message.
 * Both methods read the objectId and contentType arguments and create the IRM service from the
 * component's session. Messages come from the resource bundle named by the nlsbundle config value.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.irm.IIRMDocument;
import com.seldevia.services.irm.IIRMService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class IRMProtectAction
    implements IActionExecution, IActionPrecondition
{

    public IRMProtectAction()
    {
    }

    /**
     * Returns true only after protectDocument and save both succeed. An empty objectId returns
     * false with no message. Any exception is recorded as MSG_PROTECT_ERROR, both as a completion
     * error and as a non-fatal message.
     */
    public boolean execute(String actionName, IConfigElement configData, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
        boolean valid = false;
        String nlsbundle = configData.getChildValue("nlsbundle");
        // The bundle is built before the try block so that the catch can use it.
        NlsResourceBundle bundle = new NlsResourceBundle(nlsbundle);
        try
        {
            String id = arguments.get("objectId");
            String contentType = arguments.get("contentType");
            if(id != null && id.length() > 0)
            {
                IIRMService irmService = (IIRMService)component.getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", component.getDfSession().getSessionManager());
                IDfSysObject theObject = (IDfSysObject)component.getDfSession().getObject(new DfId(id));
                // contentType is passed as given; the checks on its format are made in
                // queryExecute.
                irmService.protectDocument(theObject, contentType, null);
                // The object is saved right after protecting, and success is reported only after
                // the save.
                theObject.save();
                MessageService.addMessage(bundle, "MSG_PROTECT_SUCCESS", component, null);
                valid = true;
            }
        }
        catch(Exception ex)
        {
            ActionExecutionUtil.setCompletionError(completionArgs, bundle, "MSG_PROTECT_ERROR", component, null, ex);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_PROTECT_ERROR", component, null, ex);
        }
        return valid;
    }

    public String[] getRequiredParams()
    {
        return m_strRequiredParams;
    }

    /**
     * Makes the action available only if all of these hold: both arguments are non-empty, the
     * object is an IIRMDocument, the user's permit on it is at least 6, and the object has an IRM
     * profile. The content format must also be supported by IRM and not already a protected
     * format. On any exception the error is reported and false is returned.
     */
    public boolean queryExecute(String actionName, IConfigElement configData, ArgumentList arguments, Context context, Component component)
    {
        boolean valid = false;
        try
        {
            String contentType = arguments.get("contentType");
            String id = arguments.get("objectId");
            if(contentType != null && contentType.length() > 0 && id != null && id.length() > 0)
            {
                IDfSysObject theObject = (IDfSysObject)component.getDfSession().getObject(new DfId(id));
                if(theObject instanceof IIRMDocument && theObject.getPermit() >= 6)
                {
                    IIRMService irmService = (IIRMService)component.getDfSession().getClient().newService("com.seldevia.services.irm.IIRMService", component.getDfSession().getSessionManager());
                    if(irmService.getObjectIRMProfile(component.getDfSession(), new DfId(id)) != null && irmService.isSupportedFormat(component.getDfSession(), contentType) && !irmService.isProtectedFormat(component.getDfSession(), contentType))
                        valid = true;
                }
            }
        }
        catch(Exception ex)
        {
            // The bundle is created only on failure, because the success path of this method posts
            // no message.
            String nlsbundle = configData.getChildValue("nlsbundle");
            NlsResourceBundle bundle = new NlsResourceBundle(nlsbundle);
            WebComponentErrorService.getService().setNonFatalError(bundle, "MSG_PROTECT_ERROR", component, null, ex);
        }
        return valid;
    }

    private static final String m_strServicename = "com.seldevia.services.irm.IIRMService";
    /**
     * Parameter names returned by getRequiredParams; both are also checked for emptiness inside
     * the methods.
     */
    private static final String m_strRequiredParams[] = {
        "objectId", "contentType"
    };

}
