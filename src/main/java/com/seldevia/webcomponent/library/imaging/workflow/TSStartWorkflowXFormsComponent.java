/*
 * Replaces the standard return of the XForms component with a direct call to the top form's
 * onReturn, passing a map. Every map carries "eventname"; submit maps also carry the inherited
 * m_xFormObjId as "objectId", and the click-submit map adds the result instance.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowXFormsComponent;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Start workflow XForms component that passes its submit and cancel events
 * to the enclosing StartWorkflowXFormsContainer.
 */

public class TSStartWorkflowXFormsComponent extends StartWorkflowXFormsComponent
{
	public void onSubmitTrigger(Control control, ArgumentList args){
		HashMap m = new HashMap();
	    m.put("eventname",ON_SUBMIT_TRIGGER);
	    // This trigger map has no "formInstance" entry, unlike the map built by onClickSubmit.
	    m.put("objectId",m_xFormObjId);
		setComponentReturn(m);
		return;
	}

	 public void onCancelTrigger(Control control, ArgumentList args){
    	HashMap m = new HashMap();
    	m.put("eventname",ON_CANCEL_TRIGGER);
    	setComponentReturn(m);
	}

	 public void onClickCancel(com.seldevia.web.form.Control c, com.seldevia.web.common.ArgumentList args){
	 	HashMap m = new HashMap();
	    m.put("eventname",XForms.ON_CLICK_CANCEL);
	    setComponentReturn(m);
	 }
	
	  public void onClickSubmit(Control c, com.seldevia.web.common.ArgumentList args){
    	// Reads the submitted XML from the control named "xform1".
    	Document doc = ((XForms)getControl("xform1")).getResultInstance();
    	HashMap returnMap = new HashMap();
    	returnMap.put("eventname",XForms.ON_CLICK_SUBMIT);
    	returnMap.put("objectId",m_xFormObjId);
    	returnMap.put("formInstance",doc);
		setComponentReturn(returnMap);
	}
	
	/**
	 * The top form must be a StartWorkflowXFormsContainer, or the cast throws ClassCastException.
	 */
	protected void setComponentReturn(HashMap returnMap){
    ((StartWorkflowXFormsContainer)getTopForm()).onReturn(returnMap);
	}
	
}
