/*
 * Trigger (button) control for XForms. A click is forwarded to the form's XForms control along
 * with the element id and, for context-aware triggers, the runtime event name. It offers onclick
 * as its only event and does not take focus. It loads its resource bundle only when first needed,
 * and it can tell whether an event name is one of a fixed set of workflow actions.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.ui.ContextAwareTrigger;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsTriggerControl extends XFormsControl
{

	public static final String EVENT_ONCLICK = "onclick";
    
    public XFormsTriggerControl()
    {

    }

    public void onButtonClick(Control control, ArgumentList list)
    {
        XForms xform = (XForms)getForm().getControl(getXFormsId());
        // If no XForms control is found under the id, the click is ignored.
        if(xform != null)
        {
	    AbstractFormControl uiElem = xform.getXFormsElementById(getXFormsElementId());
	    // The caller's list is changed in place, so these keys stay in it after this call.
	    list.add("xformselementid", getXFormsElementId());
	    //populate the event name into the argument list
	    if(uiElem instanceof ContextAwareTrigger) {
	        // Only ContextAwareTrigger elements add eventName; other elements forward the click
	        // without it.
	        list.add("eventName", ((ContextAwareTrigger)uiElem).getRuntimeEvent());
	    }
	    xform.onClickButton(control, list);
        } 
    }

    public String[] getEventNames() {
        String eventNames[] = new String[1];
		eventNames[0] = EVENT_ONCLICK;
		return eventNames;
    }
    
    /**
     * Indicates if the control can accept focus.
     * @return true if the control can accept focus, false otherwise.
     */
    public boolean canAcceptFocus() {
	    return false;
    }    

    /**
     * Synchronized so that first calls made at the same time on one instance create a single
     * bundle.
     */
    protected synchronized NlsResourceBundle getNlsResourceBundle() {
		if (m_nlsResourceBundle == null) {
				m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
		}
		return m_nlsResourceBundle;
    }
    
    private NlsResourceBundle m_nlsResourceBundle = null;
    private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTriggerControlNlsProp";
    
	public static boolean isWorkflowRelatedEvent(String eventName)
	{
        boolean isWorkflowRelatedEvent = false;
        // Matching is exact and case-sensitive, and null gives false; for example "onClickFinish"
        // returns true and "onclick" returns false.
        isWorkflowRelatedEvent = "onClickFinish".equals(eventName) 
        	|| "onClickForward".equals(eventName) 
        	|| "onClickReject".equals(eventName) 
		|| "onClickAccept".equals(eventName) 
        	|| "onClickDelegate".equals(eventName) 
        	|| "onClickRepeat".equals(eventName) 
        	|| "onClickSuspend".equals(eventName) 
        	|| "onClickUnsuspend".equals(eventName) 
        	|| "onClickReassign".equals(eventName) 
        	|| "onClickUnassign".equals(eventName) 
        	|| "onClickNextTask".equals(eventName)
        	|| "onClickRescan".equals(eventName)
        	|| "onClickAccept".equals(eventName);
        
        return isWorkflowRelatedEvent;
	}


}
