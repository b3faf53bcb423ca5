/*
 * Wraps the unassign dialog: after the base multi-argument setup, onInit initializes the current
 * component and sets its return at once.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.multiargdialogcontainer.MultiArgDialogContainer;

/**
 * This class is used to contain the UnassignQueuedTask component.
 */
public class UnassignQueuedTaskContainer extends MultiArgDialogContainer
{

    @Override
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        initCurrentComponent();
        setComponentReturn();
    }

}
