package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.form.Control;

/**
 * The panel that is used as a container for the controls of a discussion
 * topic.
 */
public class TopicPanel extends Control {

	/** Default Constuctor */
	public TopicPanel() {
	}
}
