/*
 * Moves clipboard items into the folder given by the objectId argument. MoveAction's enablement
 * checks and paste steps are reused, and only the handler is replaced.
 */
package com.seldevia.webcomponent.environment.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;

public class MoveHereAction extends MoveAction
{
    @Override
    public String[] getRequiredParams()
    {
        return HereActionHelper.getRequiredParams();
    }

    @Override
    IClipboardPasteHandler getClipboardPasteHandler(ArgumentList args, Component component)
    {
        // MoveAction.execute still stores the hidden-collapse folder paths in session scope before
        // pasting, whichever handler is returned.
        return HereActionHelper.getClipboardPasteHandler(args, component);
    }

}
