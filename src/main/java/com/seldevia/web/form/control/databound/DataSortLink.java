/*
 * Extends DataSortControl with one label string, stored as set and returned unchanged.
 */
package com.seldevia.web.form.control.databound;

public class DataSortLink extends DataSortControl {

	private String m_strLabel = null;

	public String getLabel() {
		return m_strLabel;
	}

	public void setLabel(String strLabel) {
		m_strLabel = strLabel;
	}
}
