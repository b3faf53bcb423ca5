package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.xml.common.DfElementNode;

/**
 * One reference element is written per link occurrence. It records the resolved path and the text
 * as written in the source.
 */
public class ReferenceNode extends DfElementNode {

	/**
	 * Constructor
	 * @param absolutePath - absolutePath of the file to which this reference points
	 * @param originalRef  - The original reference
	 */
	public ReferenceNode(String absolutePath, String originalRef) {
		super("reference", 2);
		setFilePath(absolutePath);
		setOriginalReference(originalRef);
	}//Constructor

	public void setFilePath(String absolutePath) {
		super.setAttribute("filepath", absolutePath);
	}//setFilePath
	
	public void setOriginalReference(String originalRef) {
		super.setAttribute("origref", originalRef);
	}//setOriginalReference
	
	public String getFilePath() {
		return super.getAttribute("filepath");
	}
	
	public String getOriginalReference() {
		return super.getAttribute("origref");
	}

}
