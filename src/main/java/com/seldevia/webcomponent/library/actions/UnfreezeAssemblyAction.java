/*
 * Offers and performs unfreezing of an object's frozen assembly. queryExecute enables the action
 * only for an object that has a frozen assembly and an empty lock owner. It judges this from the
 * "isFrozenAssembly" and "lockOwner" arguments when both are given, and otherwise from the object
 * loaded by id. execute reverts, unfreezes and saves the object, then reports success or failure
 * through messages from the class's resource bundle.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class UnfreezeAssemblyAction
    implements IActionPrecondition, IActionExecution
{

    private static final String RESOURCE_BUNDLE = "com.seldevia.webcomponent.library.actions.UnfreezeAssemblyNlsProp";
    /**
     * Shared by all instances; supplies the texts for the success and failure message keys used in
     * execute.
     */
    private static NlsResourceBundle m_nlsResourceBundle = new NlsResourceBundle("com.seldevia.webcomponent.library.actions.UnfreezeAssemblyNlsProp");

    public boolean queryExecute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component component)
    {
        boolean ret = false;
        String isFrozenAssembly = params.get("isFrozenAssembly");
        String lockOwner = params.get("lockOwner");
        // If either argument is missing, both facts are read from the repository object instead,
        // which needs the "objectId" argument.
        if(isFrozenAssembly == null || lockOwner == null)
        {
            IDfSession session = component.getDfSession();
            try
            {
                IDfSysObject sysObj = (IDfSysObject)ObjectCacheUtil.getObject(session, params.get("objectId"));
                if(sysObj.getHasFrozenAssembly())
                    if(sysObj.getLockOwner().length() == 0)
                        ret = true;
                    else
                        ret = false;
            }
            catch(DfException de)
            {
                throw new WrapperRuntimeException("Failed to determine if object was a frozen assembly", de);
            }
        } else
        if(lockOwner.length() == 0)
            try
            {
                // A numeric flag counts as frozen when it is above zero, e.g. "1" or "1.0"; "0"
                // does not.
                double iFrozenVal = Double.parseDouble(isFrozenAssembly);
                if(0.0D < iFrozenVal)
                    ret = true;
            }
            catch(NumberFormatException nfe)
            {
                // A non-numeric flag counts only as "t" or "true" in any case; any other text
                // leaves the result false.
                if(isFrozenAssembly.equalsIgnoreCase("t") || isFrozenAssembly.equalsIgnoreCase("true"))
                    ret = true;
            }
        return ret;
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean execute(String actionName, IConfigElement iconfigelement, ArgumentList params, Context context, Component comp, Map arguments)
    {
        boolean retStatus = false;
        IDfSession session = comp.getDfSession();
        try
        {
            String id = params.get("objectId");
            IDfSysObject sysObj = (IDfSysObject)session.getObject(new DfId(id));
            // Steps run in the order revert, unfreeze(true), save; a DfException at any step skips
            // the rest and leaves retStatus false.
            sysObj.revert();
            sysObj.unfreeze(true);
            sysObj.save();
            retStatus = true;
        }
        catch(DfException de)
        {
            // The failure message carries the exception text, and execute returns false instead of
            // throwing, unlike queryExecute, which wraps DfException.
            MessageService.addDetailedMessage(m_nlsResourceBundle, "MSG_UNFREEZE_FAILURE", comp, null, de.getMessage(), false);
        }
        if(retStatus)
            MessageService.addMessage(m_nlsResourceBundle, "MSG_UNFREEZE_SUCCESS", comp, null);
        return retStatus;
    }

}
