/*
 * Reuses the library processor workload inbox, shown non-modally after the parent's initialization
 * and with its breadcrumb hidden.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Breadcrumb;

public class ProcessorWorkloadInbox extends com.seldevia.webcomponent.library.queuemanagement.ProcessorWorkloadInbox
{
	public ProcessorWorkloadInbox()
	{
	}
   	

    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);
        setModal(false);
        Breadcrumb breadcrumb = (Breadcrumb)getControl("_breadcrumb", com.seldevia.web.form.control.Breadcrumb.class);
        // The breadcrumb control may be absent; a null result is skipped.
        if(breadcrumb != null)
            breadcrumb.setVisible(false);
    }
}
