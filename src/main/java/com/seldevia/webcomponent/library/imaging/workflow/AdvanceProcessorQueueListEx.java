/*
 * Queue list variant whose queue-name link handler jumps to the xforms_imgmgrtasks component,
 * passing the link's arguments on unchanged.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.webcomponent.library.queuemanagement.list.AdvanceProcessorQueueList;

public class AdvanceProcessorQueueListEx extends AdvanceProcessorQueueList
{
	public void onInvokeQueueName( Link link, ArgumentList args )
	{
		setComponentJump( "xforms_imgmgrtasks", args, getContext() );
	}

}
