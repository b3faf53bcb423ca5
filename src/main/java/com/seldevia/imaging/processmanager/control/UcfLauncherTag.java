package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Supporting Tag for UcfLauncher.
 */
public class UcfLauncherTag extends ControlTag {
	protected static final String UCF_ACTION = "ucfview";

	/**
	 * Release the tag handler.
	 */
	@Override
	public void release() {
		super.release();
	}

	/**
	 * Get the Control Class assigned to this tag handler.
	 * 
	 * @return Control Class assigned to this tag handler.
	 */
	@Override
	protected Class getControlClass() {
		return UcfLauncher.class;
	}

	/**
	 * Sets the properties specific to this tag handler.
	 */
	@Override
	protected void setControlProperties(Control control) {
		super.setControlProperties(control);
		UcfLauncher ucfLauncher = (UcfLauncher) control;
	}

	/**
	 * Render the tag.
	 */
	@Override
	protected void renderStart(JspWriter writer) throws IOException,
			JspTagException {
		super.renderStart(writer);
	}

	/**
	 * Render the tag.
	 */
	@Override
	protected void renderEnd(JspWriter writer) throws IOException {
		// The "launchUcf" client event is queued only once per control, and only when "ucfLaunch"
		// was exactly "true".
		UcfLauncher ucfLauncher = (UcfLauncher) getControl();
		if (!ucfLauncher.isLaunched()
				&& ucfLauncher.getLaunchDocument().equals("true")) {
			ArgumentList list = new ArgumentList();
			list.add("action", UCF_ACTION);
			list.add("objectId", ucfLauncher.getObjectId());
			getForm().setClientEvent("launchUcf", list);
			// Set after queuing so later renders of the same control skip the launch.
			ucfLauncher.setLaunched(true);
		}
	}
}
