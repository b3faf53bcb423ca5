/*
 * Renders XFormsDateInput through the standard date input tag, then re-arms the input so it can
 * update again on the next request during test recording.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.DateInputTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class XFormsDateInputTag extends DateInputTag {

	protected Class getControlClass(){
		return XFormsDateInput.class;
	}
	
	protected void renderEnd(JspWriter out) throws IOException{
		super.renderEnd(out);		
		((XFormsDateInput)getControl()).resetCommitChange();
	}
}
