/*
 * Control that holds one list view cell's string value, which stays null until setValue is called.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.Control;

/**
 * Control holds cell information
 *
 */
public class ListViewCell extends Control {

	private String m_strValue = null;

	public ListViewCell() {
	}
	
	public void setValue(String value) {
		m_strValue = value;
	}
	
	public String getValue() {
		return m_strValue;
	}
}
