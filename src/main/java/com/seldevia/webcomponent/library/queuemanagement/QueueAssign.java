/*
 * Component with no state or handlers of its own; initialization only runs the base onInit.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

/**
 * QueueAssign Component.
 *
 */
public class QueueAssign extends Component
{

	public QueueAssign(){}


	public void onInit(ArgumentList args){
		super.onInit(args);
	}


}
