package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.form.Control;

/**
 * Represents a single comment row of a discussion, holding the indent amount
 * per level and the css style class for unread comments.
 */
public class CommentRow extends Control {
	/**
	 * Default Constructor
	 */
	public CommentRow() {
	}

	/**
	 * setIndentAmount set the amount of indent for each level.
	 */
	public void setIndentAmount(int intIndLevel) {
		// Pixels per level; the rendered padding is level times this value, e.g. level 3 with 32
		// gives 96px.
		m_indentAmount = intIndLevel;
	}

	/**
	 * getIndentAmount get the amount of indent for each level.
	 */
	public int getIndentAmount() {
		return m_indentAmount;
	}

	/**
	 * getUnreadStyle get the css style class for unread comment.
	 */
	public String getUnreadStyle() {
		return m_strUnreadStyle;
	}

	/**
	 * setUnreadStyle set the css style class for unread comment.
	 */
	public void setUnreadStyle(String strUnreadStyle) {
		m_strUnreadStyle = strUnreadStyle;
	}

	private int m_indentAmount = 32;
	private String m_strUnreadStyle;
}
