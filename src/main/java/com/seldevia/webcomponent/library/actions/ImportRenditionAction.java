/*
 * Gates and launches a component for a non-folder object. queryExecute rejects folder ids.
 * Otherwise it allows the action when the object has no lock owner or is locked by the session's
 * login user, taking the lock owner from the arguments when given and from the repository
 * otherwise. execute refuses objects with zero content pages and otherwise hands off to the
 * inherited permit-checked launch. Both failure paths record the same message key twice, as a
 * completion error and as a non-fatal error, using the bundle named in the action config.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class ImportRenditionAction extends LaunchComponentWithPermitCheck
    implements IActionPrecondition 
{

    public ImportRenditionAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String name, IConfigElement configElement, ArgumentList arguments, Context context, Component component)
    {
        boolean hasImportPrivileges = false;
        IDfSession session = component.getDfSession();
        try
        {
            String strObjId = arguments.get("objectId");
            // Folder ids return false without any repository access.
            if(!FolderUtil.isFolderType(strObjId))
            {
                String lockedBy = arguments.get("lockOwner");
                // Only a missing argument triggers the repository read. An empty lockOwner
                // argument is taken as is and counts as unlocked.
                if(lockedBy == null)
                {
                    IDfSysObject object = (IDfSysObject)session.getObject(new DfId(strObjId));
                    lockedBy = object.getLockOwner();
                }
                // Case-sensitive check: an empty or null owner allows the action, an owner equal
                // to the login name allows it, and any other name denies it.
                hasImportPrivileges = lockedBy == null || lockedBy.length() == 0 || lockedBy.equals(session.getLoginUserName());
            }
            return hasImportPrivileges;
        }
        catch(DfException dfException)
        {
            // Repository failures surface as an unchecked WrapperRuntimeException instead of a
            // false result.
            throw new WrapperRuntimeException("Failed to get object state", dfException);
        }
    }

    public boolean execute(String action, IConfigElement configElement, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
        String objId = arguments.get("objectId");
        try
        {
            IDfSession session = component.getDfSession();
            IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objId));
            int pageCount = object.getPageCount();
            // A page count of zero stops the action before launch and returns false with
            // MSG_ERROR_CONTENTLESS.
            if(pageCount == 0)
            {
                ActionExecutionUtil.setCompletionError(completionArgs, getResourceBundle(configElement), "MSG_ERROR_CONTENTLESS", component, null, null);
                WebComponentErrorService.getService().setNonFatalError(getResourceBundle(configElement), "MSG_ERROR_CONTENTLESS", component, null, null);
                return false;
            } else
            {
                // Any nonzero page count continues into the inherited launch, whose result is
                // returned.
                return super.execute(action, configElement, arguments, context, component, completionArgs);
            }
        }
        catch(DfException dfException)
        {
            ActionExecutionUtil.setCompletionError(completionArgs, getResourceBundle(configElement), "MSG_ERROR_IMPORT", component, null, dfException);
            WebComponentErrorService.getService().setNonFatalError(getResourceBundle(configElement), "MSG_ERROR_IMPORT", component, null, dfException);
            return false;
        }
    }

    protected NlsResourceBundle getResourceBundle(IConfigElement config)
    {
        // The bundle name comes from the nlsbundle child of the action config. A missing value
        // throws RuntimeException. A new bundle is built on each call, so each failure path builds
        // two.
        String bundle = config.getChildValue("nlsbundle");
        if(bundle == null)
            throw new RuntimeException("Nlsbundle is not found in the configuration");
        NlsResourceBundle nlsBundle = new NlsResourceBundle(bundle);
        return nlsBundle;
    }
}
