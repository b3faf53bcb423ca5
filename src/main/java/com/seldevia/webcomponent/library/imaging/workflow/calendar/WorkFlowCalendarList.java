/*
 * Reuses the workflow calendar list and hides its close button on every render, after the parent
 * has drawn its controls.
 */
package com.seldevia.webcomponent.library.imaging.workflow.calendar;

import com.seldevia.web.form.control.Button;
import com.seldevia.webcomponent.library.workflow.calendar.WorkflowCalendarList;

public class WorkFlowCalendarList extends WorkflowCalendarList{
	
	public WorkFlowCalendarList() {
		super();
	}
	
	public void onRender()
    {
        super.onRender();
        Button closeBtn = (Button)getControl("closeBtn", Button.class);
        closeBtn.setVisible(false);
    }
    

}
