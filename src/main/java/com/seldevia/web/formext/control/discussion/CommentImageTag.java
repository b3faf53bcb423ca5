/*
 * Builds a CommentImage control, copies the action type set as a tag attribute onto it, then has
 * it set its own visibility from the current event arguments.
 */
package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ImageTag;

public class CommentImageTag extends ImageTag {
	/**
	 * Releases the state of this tag.
	 */
	public void release() {
		m_type = null;
		super.release();
	}

	public void setType(String type) {
		m_type = type;
	}

	protected Class getControlClass() {
		return CommentImage.class;
	}

	public void setControlProperties(Control cntrl) {
		super.setControlProperties(cntrl);
		ArgumentList arg = getEventArgs();
		
		CommentImage commentImage = (CommentImage) cntrl;
		// The type must be set before updateState, because updateState reads it to decide
		// visibility.
		commentImage.setType(m_type);
		commentImage.updateState(arg);
	}
	
	private String m_type = null;
}
