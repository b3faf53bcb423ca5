/*
 * Links clipboard items into the folder given by the objectId argument. It keeps LinkAction's lock
 * and component-id enablement checks and replaces only the paste handler.
 */
package com.seldevia.webcomponent.environment.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;

public class LinkHereAction extends LinkAction
{
    @Override
    public String[] getRequiredParams()
    {
        return HereActionHelper.getRequiredParams();
    }

    @Override
    IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        // LinkAction.execute reads this handler's getDestinationId() as the folderId for local
        // pastes and nested linkcontainer arguments.
        return HereActionHelper.getClipboardPasteHandler(args, component);
    }

}
