/*
 * A button that stores JavaScript function text per event name, an XForms runtime event name and
 * an inline-request flag, and only keeps and returns them here.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.Button;

import java.util.HashMap;
import java.util.Map;

public class XFormsButton extends Button
{
	private Map<String, String> javascriptFunctions = new HashMap<String, String>();
	private String m_xformsRuntimeEvent = null;
	private boolean m_isTriggerInlineRequest = false;

	public XFormsButton() {}

	/**
	 * A second function for the same event name replaces the first.
	 */
	public void addJSFunction(String eventName, String jsFunction) {
		javascriptFunctions.put(eventName, jsFunction);
	}
	
	/**
	 * Returns null for an event with no stored function.
	 */
	public String getJSFString(String eventName) {
		return javascriptFunctions.get(eventName);
	}
	
	/**
	 * True once at least one function has been added.
	 */
	public boolean hasJSFSDefinied() {
		return javascriptFunctions.size() > 0;
	}

	public String getXFormsRuntimeEvent() {
		return m_xformsRuntimeEvent;
	}	

	public void setXFormsRuntimeEvent(String event) {
		m_xformsRuntimeEvent = event;
	}

	public boolean isTriggerInlineRequest() {
		return m_isTriggerInlineRequest;
	}	

	public void setTriggerInlineRequest(boolean isTriggerInlineRequest) {
		m_isTriggerInlineRequest = isTriggerInlineRequest;
	}
}
