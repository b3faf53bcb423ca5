/*
 * Reports the invalid-action message as a non-fatal error during init, then at once returns
 * control to the caller through setComponentReturn.
 */
package com.seldevia.webcomponent.library.informinvalidaction;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class InformInvalidActionForReference extends Component
{
    public InformInvalidActionForReference()
    {
    }

    public void onInit(ArgumentList args)
    {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_ACTION", null);
        setComponentReturn();
    }
}
