/*
 * Configures a TopicStatus control from a JSP tag. The control class is looked up by reflection
 * once and cached in a static field. After the inherited property setup, the "topicStatus" event
 * argument is parsed as the control's status icon, and the icon defaults to 1 when the argument is
 * absent or empty.
 */
package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.action.ActionImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class TopicStatusTag extends ActionImageTag {

	// tag has no rendering, so renderStart is empty
	public void renderStart(JspWriter out) throws IOException {
	}

	protected Class getControlClass() {
		return (topicStatusClass == null)
				? (topicStatusClass = classForName("com.seldevia.web.formext.control.discussion.TopicStatus"))
				: topicStatusClass;
	}

	public void setControlProperties(Control cntrl) {
		super.setControlProperties(cntrl);
		String topicStatus = (String) getEventArgs().get("topicStatus");
		// A non-numeric topicStatus makes the Integer constructor throw NumberFormatException.
		if ((topicStatus == null) || (topicStatus.length() == 0))
			((TopicStatus) cntrl).setStatusIcon(new Integer(1));
		else
			((TopicStatus) cntrl).setStatusIcon(new Integer(topicStatus));
	}
	static Class topicStatusClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e)  {
			// A missing class is rethrown as an Error, so callers need no checked-exception
			// handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
