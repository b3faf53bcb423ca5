/*
 * Extends DataSortControl with one image path, stored as set and returned unchanged.
 */
package com.seldevia.web.form.control.databound;

public class DataSortImage extends DataSortControl {

	private String m_strImage = null;

	public String getImage() {
		return m_strImage;
	}

	public void setImage(String strImage) {
		m_strImage = strImage;
	}
}
