/*
 * Returns control to its caller right after the standard base-class initialization.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public class IRMAclReturnListener extends Component 
{
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        setComponentReturn();
    }
}
