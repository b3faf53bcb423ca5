/*
 * Dialog component with no logic of its own; it only runs the base-class initialization with the
 * given arguments.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public class IRMRemoveProfile extends Component
{

    public IRMRemoveProfile()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }
}
