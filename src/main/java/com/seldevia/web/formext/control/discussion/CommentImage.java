package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Image;

/**
 * Image control for a comment action (reply, edit or delete). It is only
 * visible when the event arguments allow the action.
 */
public class CommentImage extends Image {
    /**
     * Default Constructor
     */
	public CommentImage() {
		super();
	}

	/**
	 * Hides the image first, so it stays hidden when the arguments are null, the type is unset or
	 * unknown, or the flags are false.
	 */
	public void updateState(ArgumentList arg) {
		setVisible(false);
		if (arg == null)
			return;
		// Missing or non-"true" values parse as false, so absent flags hide the image.
		boolean hasRelate = (Boolean.valueOf((String) arg.get("hasRelate"))).
			booleanValue();
		boolean isOwner = (Boolean.valueOf((String) arg.get("isOwner"))).
			booleanValue();
		if (m_type != null && m_type.length() > 0) {
			if (m_type.equals(REPLY_TYPE) && hasRelate)
				setVisible(true);
			// Edit and delete need both the relation and ownership; reply needs only the relation.
			if ((m_type.equals(EDIT_TYPE) || m_type.equals(DELETE_TYPE)) &&
				hasRelate && isOwner)
				setVisible(true);
		}
	}
	
	public void setType(String type) {
		m_type = type;
	}
	
	public String getType() {
		return m_type;
	}
	
	protected boolean m_isOwner = false;
	protected boolean m_hasRelate = false;
	protected String m_type = null;
	
	public final String REPLY_TYPE = "reply";
	public final String EDIT_TYPE = "edit";
	public final String DELETE_TYPE = "delete";
}
