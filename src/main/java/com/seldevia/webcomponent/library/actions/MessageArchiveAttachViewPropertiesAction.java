/*
 * Action whose execute returns true without doing anything; it only declares attachmentObjectId as
 * its required argument.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class MessageArchiveAttachViewPropertiesAction
    implements IActionExecution
{

    public MessageArchiveAttachViewPropertiesAction()
    {
    }

    public String[] getRequiredParams()
    {
        // Requires attachmentObjectId rather than the objectId the other actions here declare.
        return (new String[] {
            "attachmentObjectId"
        });
    }

    public boolean execute(String argumentName, IConfigElement argumentDefinition, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
        return true;
    }
}
