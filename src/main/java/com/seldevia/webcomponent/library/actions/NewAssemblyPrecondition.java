/*
 * Enables a new-assembly action for non-folder objects whose link count exceeds
 * MINIMUM_TRUE_THRESHOLD. The count comes from the linkCount argument when it is non-empty, and
 * otherwise from the repository object loaded by objectId.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

public class NewAssemblyPrecondition
    implements IActionPrecondition
{

    public NewAssemblyPrecondition()
    {
    }

    public boolean queryExecute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        boolean isEnabled = false;
        String objectId = args.get("objectId");
        String linkCount = args.get("linkCount");
        // Folder ids always give false.
        if(!FolderUtil.isFolderType(objectId))
        {
            if(linkCount != null && linkCount.length() > 0)
            {
                // parseDouble then compare: "1" gives 1.0 > 0.6, which enables the action, while
                // "0" does not. A non-numeric value throws NumberFormatException.
                if(Double.parseDouble(linkCount) > MINIMUM_TRUE_THRESHOLD)
                    isEnabled = true;
            } else
            {
                IDfSession session = component.getDfSession();
                try
                {
                    IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
                    // The repository's int count meets the same threshold, so any count of one or
                    // more enables the action. A DfException leaves the action disabled.
                    if(object.getLinkCount() > MINIMUM_TRUE_THRESHOLD)
                        isEnabled = true;
                }
                catch(DfException dfException) { }
            }
        }
        return isEnabled;
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    /**
     * Lies between 0 and 1, so whole-number counts pass from one upward.
     */
    private static double MINIMUM_TRUE_THRESHOLD = 0.59999999999999998D;

}
