/*
 * Post-processor that forces refresh-parent-window to "always" when the target object is foreign,
 * keeping the modal flag and window size it receives.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.session.DocbaseUtils;

public class ForeignObjActionInvocationPostProcessor  implements IActionInvocationPostProcessor
{

    public ModalPopupProperties getModalPopupProperties(ModalPopupProperties modalProps, ActionService.ActionDef action, ArgumentList argumentList)
    {
        String refreshParentWindow = action.getRefreshParentWindow();
        // With no argument list, the action's own refresh setting is kept.
        if(argumentList != null)
        {
            String isForeignObj = argumentList.get("isForeignObj");
            // A value already supplied by the caller wins. Otherwise the flag is computed once
            // from objectId and written back to the list, so later readers of the same list find
            // it.
            if(isForeignObj == null)
            {
                isForeignObj = "false";
                if(DocbaseUtils.isForeign(argumentList.get("objectId")))
                    isForeignObj = "true";
                argumentList.add("isForeignObj", isForeignObj);
            }
            if("true".equals(isForeignObj))
                refreshParentWindow = "always";
        }
        return new ModalPopupProperties(modalProps.getUseModalPopup(), modalProps.getModalPopupWindowSize(), refreshParentWindow);
    }
}
