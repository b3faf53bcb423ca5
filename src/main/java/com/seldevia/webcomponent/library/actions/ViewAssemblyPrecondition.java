/*
 * Enables the view-assembly action only for an object that was assembled from another object. A
 * non-empty "assembledFromId" argument decides directly. Otherwise the object named by "objectId"
 * is loaded and its assembled-from id checked, with a DfException rethrown as
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ViewAssemblyPrecondition
    implements IActionPrecondition
{

    public ViewAssemblyPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String name, IConfigElement config, ArgumentList params, Context context, Component comp)
    {
        boolean isAssembly = false;
        String assembledFromId = params.get("assembledFromId");
        // When present, the argument decides and no repository lookup happens; a null or empty
        // value falls back to loading the object.
        if(assembledFromId != null && assembledFromId.length() > 0)
        {
            DfId id = new DfId(assembledFromId);
            return !id.isNull();
        }
        try
        {
            IDfSession session = comp.getDfSession();
            String sId = params.get("objectId");
            DfId id = new DfId(sId);
            IDfSysObject sysObj = (IDfSysObject)session.getObject(id);
            if(!sysObj.getAssembledFromId().isNull())
                isAssembly = true;
        }
        catch(DfException de)
        {
            throw new WrapperRuntimeException("Failed to determine if object was an assembly", de);
        }
        return isAssembly;
    }
}
