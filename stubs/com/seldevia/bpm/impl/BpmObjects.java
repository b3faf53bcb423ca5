// Stand-in for the process-engine library: gives repository objects of the process types their extended
// interfaces (dm_process -> IDfProcessEx, dm_activity -> IDfActivityEx, dm_workflow -> IDfWorkflowEx,
// dmi_workitem -> IDfWorkitemEx).
package com.seldevia.bpm.impl;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.tools.util.DfObjectExtension;

public final class BpmObjects
{
    private BpmObjects()
    {
    }

    public static boolean isKnownType(String typeName)
    {
        return "dm_process".equals(typeName) || "dm_activity".equals(typeName) || "dm_workflow".equals(typeName)
            || "dmi_workitem".equals(typeName);
    }

    public static Object wrap(IDfPersistentObject object) throws DfException
    {
        if (object == null)
            return null;
        String type = object.getType().getName();
        if ("dm_process".equals(type))
            return DfObjectExtension.extend(object, IDfProcessEx.class, new DfProcessExtension(object));
        if ("dm_activity".equals(type))
            return DfObjectExtension.extend(object, IDfActivityEx.class, new DfActivityExtension(object));
        if ("dm_workflow".equals(type))
            return DfObjectExtension.extend(object, IDfWorkflowEx.class, new DfWorkflowExtension(object));
        if ("dmi_workitem".equals(type))
            return DfObjectExtension.extend(object, IDfWorkitemEx.class, new DfWorkitemExtension(object));
        return object;
    }
}
