/*
 * Pairs an optional DOM node with a fallback id and a configuration XML id. The constants name the
 * attributes and tags read from such nodes.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation;

import com.seldevia.webcomponent.library.imaging.dashboard.util.DomUtil;

import java.io.Serializable;

import org.w3c.dom.Node;

public class ReportRelationData implements Serializable {
	public static final String ATTR_NAME_CONTENT_ID = "contentId";
	public static final String ATTR_NAME_REPORT_TYPE = "reportType";
	public static final String ATTR_NAME_REPORT_PATH = "reportPath";
	public static final String ATTR_NAME_REPORT_NAME = "contentName";
	public static final String ELEMENT_TAG_NAME_DASHBOARD 	= "dashboard";
	public static final String ELEMENT_TAG_NAME_STATES 		= "states";

	private Node _node = null;
	private String _id = null;
	private String _configXmlId = null;
	
	public ReportRelationData(String id, String xmlId, Node node) {
		_node = node;
		_id = id;
		_configXmlId = xmlId;
	}
	
	public String getReportId() {
		// When a node is present its contentId attribute wins over the id passed to the
		// constructor; otherwise the stored id is returned.
		return (_node != null) ? DomUtil.getAttrByName(_node, ATTR_NAME_CONTENT_ID).getNodeValue() : _id;
	}
	
	public String getConfigXmlId() {
		return _configXmlId;
	}
	
	/**
	 * True exactly when getReportId reads from the node instead of the stored id.
	 */
	public boolean isNodeExists() {
		return (_node != null) ? true : false;
	}
}
