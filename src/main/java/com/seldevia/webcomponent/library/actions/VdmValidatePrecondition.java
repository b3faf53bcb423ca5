/*
 * Enables the action only when VdmUtil.isXMLCompoundDoc accepts the "compoundArchitecture"
 * argument; no arguments are declared as required.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmUtil;

public class VdmValidatePrecondition
    implements IActionPrecondition
{

    public VdmValidatePrecondition()
    {
    }

    public boolean queryExecute(String actionName, IConfigElement configElem, ArgumentList arglist, Context context, Component component)
    {
        boolean result = false;
        String arch = arglist.get("compoundArchitecture");
        // A missing argument is passed on as an empty string, so isXMLCompoundDoc never receives
        // null.
        if(arch == null)
            arch = "";
        if(VdmUtil.isXMLCompoundDoc(arch))
            result = true;
        return result;
    }

    public String[] getRequiredParams()
    {
        return null;
    }
}
