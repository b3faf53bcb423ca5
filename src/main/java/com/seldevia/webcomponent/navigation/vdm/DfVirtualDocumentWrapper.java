/*
 * Holds a virtual document tree inside a serializable object, and its interface methods pass
 * straight through to the wrapped tree. The tree field is transient, so serializing keeps only the
 * wrapper shell and a deserialized copy holds a null tree. Equality and hash code follow the
 * wrapped tree, so a wrapper can match either its raw tree or another wrapper around an equal
 * tree.
 */
package com.seldevia.webcomponent.navigation.vdm;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVDMNumberingScheme;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfChangeDescription;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;

import java.io.Serializable;

public class DfVirtualDocumentWrapper implements Serializable, IDfVirtualDocument {
	/**
	 * Hash code returned when no tree is held, as on a deserialized wrapper; a fixed 0 keeps a
	 * null-tree wrapper's hash stable.
	 */
	private static int NULL_TREE_HASHCODE = 0;

	/**
	 * Transient, so serialization does not write it and it is null on a deserialized wrapper.
	 */
	private transient IDfVirtualDocument m_dfVirtualDocumentTree;

	/**
	 * Constructs a <code>DfVirtualDocumentWrapper</code> for the specified
	 * <code>IDfVirtualDocument</code>.
	 *
	 * @param dfVirtualDocumentTree an <code>IDfVirtualDocument</code>
	 */
	public DfVirtualDocumentWrapper(IDfVirtualDocument dfVirtualDocumentTree) {
		// No null check here; a null tree only sends equals and hashCode down their fallback
		// paths.
		m_dfVirtualDocumentTree = dfVirtualDocumentTree;
	}

	public IDfVirtualDocumentNode addNode(IDfVirtualDocumentNode a_parentNode, IDfVirtualDocumentNode a_siblingNode, IDfId a_firstChildObjectId,
			String a_firstChildVersion, boolean a_isOnLatestLink, boolean a_followRootLink) throws DfException {
		return m_dfVirtualDocumentTree.addNode(a_parentNode, a_siblingNode, a_firstChildObjectId, a_firstChildVersion, a_isOnLatestLink,
				a_followRootLink);
	}

	public void removeNode(IDfVirtualDocumentNode a_node) throws DfException {
		m_dfVirtualDocumentTree.removeNode(a_node);
	}

	public IDfVirtualDocumentNode getRootNode() throws DfException {
		return m_dfVirtualDocumentTree.getRootNode();
	}

	public IDfVirtualDocumentNode getNodeFromNodeId(IDfId a_id) throws DfException {
		return m_dfVirtualDocumentTree.getNodeFromNodeId(a_id);
	}

	public void setIncludeBrokenBindings(boolean a_useBrokenBindings) throws DfException {
		m_dfVirtualDocumentTree.setIncludeBrokenBindings(a_useBrokenBindings);
	}

	public boolean getIncludeBrokenBindings() throws DfException {
		return m_dfVirtualDocumentTree.getIncludeBrokenBindings();
	}

	public void resetSelectedVersionsFromBinding() throws DfException {
		m_dfVirtualDocumentTree.resetSelectedVersionsFromBinding();
	}

	public void resync(IDfSession a_session, IDfId a_nodeId, int a_depth) throws DfException {
		m_dfVirtualDocumentTree.resync(a_session, a_nodeId, a_depth);
	}

	public IDfId getId() {
		return m_dfVirtualDocumentTree.getId();
	}

	public int getUniqueObjectIdCount() throws DfException {
		return m_dfVirtualDocumentTree.getUniqueObjectIdCount();
	}

	public IDfId getUniqueObjectId(int a_index) throws DfException {
		return m_dfVirtualDocumentTree.getUniqueObjectId(a_index);
	}

	public void addChangeDescription(int a_description, IDfId a_fromId, String a_fromVersion, String a_toVersion) throws DfException {
		m_dfVirtualDocumentTree.addChangeDescription(a_description, a_fromId, a_fromVersion, a_toVersion);
	}

	public void removeChangeDescription(IDfId a_changedId) throws DfException {
		m_dfVirtualDocumentTree.removeChangeDescription(a_changedId);
	}

	public void removeAllChangeDescriptions(String a_fromVersion) throws DfException {
		m_dfVirtualDocumentTree.removeAllChangeDescriptions(a_fromVersion);
	}

	public int getChangeDescriptionCount() throws DfException {
		return m_dfVirtualDocumentTree.getChangeDescriptionCount();
	}

	public IDfChangeDescription getChangeDescription(int a_indexOfChange) throws DfException {
		return m_dfVirtualDocumentTree.getChangeDescription(a_indexOfChange);
	}

	public void setNumberingScheme(IDfVDMNumberingScheme a_numberingScheme) throws DfException {
		m_dfVirtualDocumentTree.setNumberingScheme(a_numberingScheme);
	}

	public IDfVirtualDocumentNode find(IDfVirtualDocumentNode a_startNode, String a_data, String a_attrName,
			int a_searchType) throws DfException {
		return m_dfVirtualDocumentTree.find(a_startNode, a_data, a_attrName, a_searchType);
	}

	public IDfVDMNumberingScheme getNumberingScheme() throws DfException {
		return m_dfVirtualDocumentTree.getNumberingScheme();
	}

    public IDfVirtualDocumentNode addNodeToNode(IDfVirtualDocumentNode parent, IDfVirtualDocumentNode child, IDfVirtualDocumentNode sibling) throws DfException {
        return m_dfVirtualDocumentTree.addNodeToNode(parent, child, sibling);
    }

    public IDfProperties getProperties() {
        return m_dfVirtualDocumentTree.getProperties();
    }

	/**
	 * Tries three tests in order: identity through Object.equals, then the wrapped tree against
	 * obj itself so a wrapper can equal its raw tree, then tree against tree when obj is another
	 * wrapper. For example, two distinct wrappers around the same tree fail the identity test and
	 * match on the third test at the latest.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = super.equals(obj);
		// Skipped when no tree is held, so a null-tree wrapper equals only itself.
		if (!isEqual && (m_dfVirtualDocumentTree != null)) {
			isEqual = m_dfVirtualDocumentTree.equals(obj);
			if (!isEqual && (obj instanceof DfVirtualDocumentWrapper)) {
				// Reads the other wrapper's private field directly; if that wrapper holds null,
				// the result depends on how the tree's equals treats null.
				isEqual = m_dfVirtualDocumentTree.equals(((DfVirtualDocumentWrapper) obj).m_dfVirtualDocumentTree);
			}
		}
		return isEqual;
	}

	/**
	 * Consistent with equals: a wrapper hashes like its wrapped tree, so a wrapper and its raw
	 * tree land in the same hash bucket.
	 */
	public int hashCode() {
		if (m_dfVirtualDocumentTree != null) {
			return m_dfVirtualDocumentTree.hashCode();
		} else {
			return NULL_TREE_HASHCODE;
		}
	}
}
