/*
 * Shared by the Copy, Link and Move "Here" actions. Each paste then targets the folder passed as
 * objectId instead of the component's own paste handler.
 */
package com.seldevia.webcomponent.environment.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;

final class HereActionHelper
{
    static String[] getRequiredParams()
    {
        return new String[] {"objectId"};
    }

    static IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        String objectId = args.get("objectId");
        // A new handler is built on every call and is never null, so the callers' null-handler
        // check always passes.
        return new ClipboardPasteHandler(component, objectId);
    }
}
