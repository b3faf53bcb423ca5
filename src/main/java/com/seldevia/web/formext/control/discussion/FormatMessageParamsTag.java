package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.LabelTag;

/**
 * This class provides a read-only label for the discussion component.
 * The label provided by nlsid will be replaced by the values populated
 * from one or more variables contained in arg list.
 * 
 * e.g. <fmt:fmtmsgparams id="discussion_text_search_help" 
 *           nlsid="msg.discussion.search.results" >
 *      <wdk:params>
 *         <wdk:param name="{key}" ref="arg_name"/>
 *      </wdk:params>
 *      </fmt:fmtmsgparams>
 */
public class FormatMessageParamsTag extends LabelTag {
	public Class getControlClass() {
		return FromatMessageParams.class;
	}

	public void setControlProperties(Control control) {
		// setControl is used here rather than the superclass setControlProperties, so the label
		// tag's own properties are not applied.
		super.setControl(control);		
		FromatMessageParams chkMarker = (FromatMessageParams)control;
		// get all parms from args.
		ArgumentList args = getEventArgs();
		// The later unconditional call repeats this; with null arguments it leaves the params
		// unchanged.
		if (args != null)
			chkMarker.setMessageParams(args);
	
		getNlsid();
		chkMarker.setMessageParams(args);			
		chkMarker.setLabel(getNlsid());
	}
}
