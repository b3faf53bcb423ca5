/*
 * Enables adding a new virtual document node under the same lock and compound-document checks as
 * the add-component precondition, but without the clipboard test: once those checks pass, it is
 * true only inside the vdmlist or vdmliststreamline component.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmUtil;

public class AddNewVirtualDocumentNodePrecondition implements IActionPrecondition
{
    public AddNewVirtualDocumentNodePrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String actionId, IConfigElement cfg, ArgumentList args, Context context, Component comp)
    {
        boolean enable = false;
        IDfSession session = comp.getDfSession();
        try
        {
            String lockOwner = args.get("lockOwner");
            String loginName = session.getLoginUserName();
            // An object locked by someone else disables the action; a missing or empty lockOwner
            // argument counts as unlocked.
            if(loginName != null && lockOwner != null && lockOwner.length() > 0 && !loginName.equals(lockOwner))
                return enable;
        }
        catch(DfException dfe)
        {
            // Unlike the add-component precondition, a failure to read the login name disables the
            // action instead of moving on to the remaining checks.
            return enable;
        }

        String vdmType = args.get("compoundArchitecture");
        if(VdmUtil.isCompoundDoc(vdmType))
            return enable;

        String componentId = comp.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        if(componentId.equals("vdmlist") || componentId.equals("vdmliststreamline"))
            enable = true;
        return enable;
    }
}
