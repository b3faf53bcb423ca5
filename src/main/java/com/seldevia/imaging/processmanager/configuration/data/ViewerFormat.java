/*
 * Holds one format-to-viewer mapping as three strings: a format name, its description and the
 * viewer name, each null until it is set.
 */
package com.seldevia.imaging.processmanager.configuration.data;

import java.io.Serializable;

public class ViewerFormat implements Cloneable, Serializable{
	// Represents a Format-Viewer Mapping     
	
	private String m_formatName = null;
	private String m_formatDescription = null;
	private String m_viewerName = null;
	
	public String getFormatName() {
		return m_formatName;
	}

	public void setFormatName(String formatName) {
		this.m_formatName = formatName;
	}

	/**
	* Returns a field-by-field copy of this mapping.
	*/
    public Object clone() throws CloneNotSupportedException {
    	// Every field is an immutable String, so the shallow copy made by super.clone does not
    	// depend on the original.
    	ViewerFormat newViewerDataFormat = (ViewerFormat)super.clone();
    	return (Object)newViewerDataFormat;
    }


	public String getViewerName() {
		return m_viewerName;
	}

	public void setViewerName(String viewerName) {
		this.m_viewerName = viewerName;
	}


    public String getFormatDescription() {
		return m_formatDescription;
	}

	public void setFormatDescription(String formatDescription) {
		this.m_formatDescription = formatDescription;
	}



}
