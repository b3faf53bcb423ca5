/*
 * Repository node of a multi-repository tree that also holds a docbroker name and port, which
 * MultiDocbaseTree sets after creating each node and reads when building authentication event
 * arguments and selected paths.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.control.TreeNode;

public class MultiDocbaseTreeNode extends DocbaseFolderTreeNode {

	/**
	 * Both values stay null until set, and are then passed on as null.
	 */
	private String m_strDocbrokerName = null;
    private String m_port = null;

    public MultiDocbaseTreeNode(DocbaseFolderTree tree, String id, String icon, String label, String type, String docbaseName,
			TreeNode parent) {
		super(tree, id, icon, label, type, docbaseName, parent);
	}

	/**
	 * @return Returns the docbrokerName.
	 */
	public String getDocbrokerName() {
		return m_strDocbrokerName;
	}

	/**
	 * @param docbrokerName
	 *            The docbrokerName to set.
	 */
	public void setDocbrokerName(String docbrokerName) {
		m_strDocbrokerName = docbrokerName;
	}

    public String getPort() {
        return m_port;
    }

    public void setPort(String m_port) {
        this.m_port = m_port;
    }
}
