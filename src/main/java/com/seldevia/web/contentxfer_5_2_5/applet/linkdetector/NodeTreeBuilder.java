package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.xml.common.DfDummyNodeTreeBuilder;
import com.seldevia.xml.common.DfNodeMappingKey;
import com.seldevia.xml.common.IDfNodeTreeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;

/**
 * Implementation of NodeTreeBuilder
 *
 * Builds a hierarchy of items found in DFXML files.
 *
 */
public class NodeTreeBuilder extends DfDummyNodeTreeBuilder implements IDfNodeTreeBuilder {
	// basic nodes information and the builders related to nodes
	private NodeMgr m_nodeMgr;
	private DfNodeMappingKey m_nodeMappingKey;
	private DetectAppAndBuildNodes m_detectAppAndBuildNodes;

	// A chunking stack to hold the chunking entry/exit nesting
	// level(hierarchy) information.
	private Stack m_chunkingStack;
	// A static reference to an XMLUtil
	private static XMLUtil s_xmlUtil = new XMLUtil();
	/**
	 * Always null. It is pushed as a placeholder so that every EndChunk pop has a matching push.
	 */
	private static ItemNode s_nullItemNode = null;

	// for looking up localize messages from property files
	private static NLSContentXfer s_lookup = new NLSContentXfer();

	// drl info
	private static final String s_drlStartString = "dctm://"; // drl string

	// URL related definition
	private static final String s_fileStartString = "file:";
	private static final String s_httpStartString = "http";
	private static final String s_ftpStartString = "ftp";

	/**
	 * Constructor
	 *
	 * @param nodeMgr -
	 *            node manager
	 */
	public NodeTreeBuilder(NodeMgr nodeMgr) throws Exception {
		m_nodeMgr = nodeMgr;
		m_nodeMappingKey = new DfNodeMappingKey();
		m_detectAppAndBuildNodes = new DetectAppAndBuildNodes();
		m_chunkingStack = new Stack(); // create a chunking stack.
	}// constructor


	public void StartChunk(String target) throws Exception, IOException {
		// The target parameter is not used in this chunking algorithm.
		// Need to keep a skeleton hierarchy as well. Will push on a dummy
		// node. Refer StartEntity Chunk.
		m_chunkingStack.push(s_nullItemNode);
		return;
	}// StartChunk

	/**
	 * Pops once per StartChunk or StartEntityChunk. A pop with nothing pushed throws
	 * EmptyStackException.
	 */
	public DfNodeMappingKey EndChunk() throws IOException {
		// top of the stack should be the parent itemNode, so we pop it and
		// make it the current parent node
		Object itemNode = m_chunkingStack.pop();
		// top of the stack might be a dummy node as expected
		// while processing drl's, so we check for it and handle.
		if (itemNode != null)
			m_nodeMgr.setCurrentParentItemNode((ItemNode) itemNode);
		return null;
	}// EndChunk

	public boolean StartEntityChunk(String entityName, String chunkId, boolean virtualDocEditable, String status,
			boolean makeInlineEntity) throws Exception, IOException {

		// DRL chunks add no node but still push a placeholder so the hierarchy stays balanced.
		if (chunkId.startsWith(s_drlStartString)) {
			// We are not going to add an ItemNode for the DRL's and not
			// interested in the corresponding chunks inside the url's
			// But,This chunking algorithm is supposed to be generating a
			// skeleton hierarchy of the links that it detects. So,we would like
			// to accomodate for the links/chunks
			// inside the url's. We discard these chunks eventually but the
			// skeleton hierarchy needs to be in place.
			m_chunkingStack.push(s_nullItemNode);
		} else {
			// Now, check to see if the chunkid is absolute path and then check
			// if the file is readable/ exists

			String path = chunkId;
			if (chunkId.startsWith(s_fileStartString))
				path = chunkId.substring(s_fileStartString.length());

			String absolutePath = m_nodeMgr.getAbsolutePath(path);
			// Unreadable files abort before any node is added or pushed. The exception type tells
			// a missing file from a read failure.
			if (!s_xmlUtil.isReadable(absolutePath)) {
				if (new File(absolutePath).exists())
					throw new IOException(absolutePath + " " + s_lookup.getString("MSG_READ_ERROR"));
				else
					throw new FileNotFoundException(absolutePath + " " + s_lookup.getString("MSG_FILE_NOT_FOUND"));
			}

			// all the children nodes by this chunkId will be under AddLeaf
			// which uses the currentNode as the parent for all the leaf nodes
			// in the chunk.
			// save the current parent node on the stack so that we can resume
			// the same when this chunk is completed.
			ItemNode parentItemNode = m_nodeMgr.getCurrentParentItemNode();
			// The previous parent is saved before the chunk becomes the current parent, and
			// EndChunk restores it.
			m_nodeMgr.addItemNodeAsParent(path);
			m_chunkingStack.push(parentItemNode);
		}
		return false;
	}// StartEntityChunk


	public DfNodeMappingKey AddLeaf(String target, String objectId, String status) throws Exception, IOException {
		// Prefixes are matched literally, so "https" targets are covered by "http".
		if (target.startsWith(s_drlStartString) || target.startsWith(s_httpStartString) || target.startsWith(s_ftpStartString))
			return m_nodeMappingKey;

		ItemNode itemNode = null;

		// Now, we deal with a file chunk, Checks as below are executed.
		// check for file existence and parseability

		String absolutePath = m_nodeMgr.getAbsolutePath(target);

		if (!s_xmlUtil.isReadable(absolutePath)) {
			if (new File(absolutePath).exists())
				throw new IOException(absolutePath + " " + s_lookup.getString("MSG_READ_ERROR"));
			else
				throw new FileNotFoundException(absolutePath + " " + s_lookup.getString("MSG_FILE_NOT_FOUND"));
		}

		if (s_xmlUtil.isParseable(absolutePath)) {
			itemNode = m_nodeMgr.itemNodeExists(absolutePath);
			// A file already in the tree only gets a reference, which also stops recursion on
			// links that loop.
			if (itemNode != null) // already visited, only add a reference
				m_nodeMgr.addChildReference(absolutePath, target);
			else {
				// get the application ID to which this file belongs
				String application = m_detectAppAndBuildNodes.findXMLApplication(absolutePath, true);
				// A parseable file with no application is neither recursed into nor added.
				if (application != null) {
					// The application id is the text after the last comma, minus the final
					// character: "(x,app1)" gives "app1".
					int index = application.lastIndexOf(",");
					// remove the () as well
					String applicationId = application.substring(index + 1, application.length() - 1);
					// remember parent
					ItemNode parentItemNode = m_nodeMgr.getCurrentParentItemNode();
					// Recursion moves the current parent, so it is put back afterwards for the
					// remaining leaves.
					m_detectAppAndBuildNodes.findRelatedFiles(absolutePath, target, false, applicationId, m_nodeMgr);
					// set the parent node back
					m_nodeMgr.setCurrentParentItemNode(parentItemNode);
				}
			}
		} else
			itemNode = m_nodeMgr.addItemNode(target);

		return m_nodeMappingKey;
	}// AddLeaf

	/**
	 * Get the nodemapping key for subsequent use
	 */
	public DfNodeMappingKey GetCurrentNodeMappingKey() {
		return m_nodeMappingKey;
	}// GetCurrentNodeMappingKey
}
