/*
 * Control that reads an object id and a launch flag from its init arguments, and keeps a flag
 * recording whether the launch was already done.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;

/**
 * Member implementation for the UcfLauncher control.
 */
public class UcfLauncher extends Control {

	private boolean m_bLaunched = false;

	protected String m_objectId = null;

	protected String m_launchDocument = null;

	public static final String CONTROL_NAME = "UcfLauncher";

	@Override
	public void onInit(ArgumentList arguments) {
		// get the id for the selected item
		m_objectId = arguments.get("objectId");
		// A missing or empty ucfLaunch becomes "false", so the launch document value is never null
		// after init.
		if (arguments.get("ucfLaunch") == null
				|| arguments.get("ucfLaunch").length() == 0)
			m_launchDocument = "false";
		else
			m_launchDocument = arguments.get("ucfLaunch");
	}

	public boolean isLaunched() {
		return m_bLaunched;
	}

	public void setLaunched(boolean bLaunched) {
		m_bLaunched = bLaunched;
	}

	public String getObjectId() {
		return m_objectId;
	}
	
	public String getLaunchDocument() {
		return m_launchDocument;
	}
}
