/*
 * Profile locator that adds nothing of its own; its initialization and all other behaviour come
 * from SysObjectLocator.
 */
package com.seldevia.webcomponent.library.irm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

public class IRMProfileLocator extends SysObjectLocator
{

    public IRMProfileLocator()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }
}
