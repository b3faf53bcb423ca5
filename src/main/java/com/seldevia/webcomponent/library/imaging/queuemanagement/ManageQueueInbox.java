/*
 * Reuses the library queue inbox component, changed only so that it is shown non-modally after the
 * parent's initialization.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;

public class ManageQueueInbox extends com.seldevia.webcomponent.library.queuemanagement.ManageQueueInbox
{
    public ManageQueueInbox()
    {
    }

    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
        setModal(false);
    }
}
