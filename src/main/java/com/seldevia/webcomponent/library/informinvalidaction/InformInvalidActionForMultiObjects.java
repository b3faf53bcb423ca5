/*
 * Queues three non-fatal messages during init: the invalid-action message, then two possible-cause
 * messages. It then hands control straight back to the caller through setComponentReturn.
 */
package com.seldevia.webcomponent.library.informinvalidaction;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class InformInvalidActionForMultiObjects extends Component
{
    public InformInvalidActionForMultiObjects()
    {
    }

    public void onInit(ArgumentList args)
    {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_ACTION", null);
        // Each call queues its own message, so all three are reported together for the one invalid
        // action.
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_POSSIBLE_CAUSE_1", null);
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_POSSIBLE_CAUSE_2", null);
        setComponentReturn();
    }
}
