/*
 * Enables the renditions action for non-folder objects that report a content type. A folder object
 * id always returns false whatever contentType holds. Otherwise a non-empty contentType returns
 * true, and a missing or empty one returns false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;

public class RenditionsPrecondition implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"objectId"};

    public String[] getRequiredParams()
    {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        boolean exec = false;
        String objId = args.get("objectId");
        String contentType = args.get("contentType");
        // The folder check receives the raw object id string and takes precedence over
        // contentType.
        if (FolderUtil.isFolderType(objId))
            exec = false;
        else if (contentType != null && contentType.length() != 0)
            exec = true;
        return exec;
    }
}
