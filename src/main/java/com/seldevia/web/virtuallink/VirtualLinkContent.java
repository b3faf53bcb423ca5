package com.seldevia.web.virtuallink;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;

/**
 * Holds what is known about the content a virtual link points to: the requested path, its resolved
 * path, the object and its format.
 */
public class VirtualLinkContent {

	/**
	 * Only the path is set here; format, object and resolved path stay null until their setters
	 * are called.
	 */
	public VirtualLinkContent(String filePath) {
		this.filePath = filePath;
	}

	public IDfFormat getFormat() {
		return format;
	}

	public void setFormat(IDfFormat format) {
		this.format = format;
	}

	public IDfSysObject getSysObject() {
		return sysObject;
	}

	public void setSysObject(IDfSysObject sysObject) {
		this.sysObject = sysObject;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getResolvedPath() {
		return resolvedPath;
	}

	public void setResolvedPath(String resolvedPath) {
		this.resolvedPath = resolvedPath;
	}

	/**
	 * IDfFormat of the content that needs to be returned
	 */
	private IDfFormat format;

	/**
	 * IDfSysObject representing the content which needs to be returned
	 */
	private IDfSysObject sysObject;

	/**
	 * path of the content that needs to be returned
	 */
	private String filePath;

	/**
	 * resolved path of the content that needs to be returned
	 */
	private String resolvedPath;

}
