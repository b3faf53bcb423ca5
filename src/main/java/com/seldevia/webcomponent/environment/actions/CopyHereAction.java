/*
 * Pastes clipboard items as copies into the folder given by the objectId argument. It reuses
 * CopyAction's enablement and paste steps and swaps only the handler.
 */
package com.seldevia.webcomponent.environment.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;

public class CopyHereAction extends CopyAction
{
    @Override
    public String[] getRequiredParams()
    {
        return HereActionHelper.getRequiredParams();
    }

    @Override
    IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        // The helper always builds a new handler, so CopyAction.execute's null-handler exception
        // is never reached here.
        return HereActionHelper.getClipboardPasteHandler(args, component);
    }

}
