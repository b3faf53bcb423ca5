/*
 * Builds an XML tree whose root "item-collection" holds one item node per distinct absolute file
 * path, each created once and found again through a table keyed by that path. A current parent
 * item node is tracked, and every path added becomes a reference node under that parent. For that
 * reason addItemNodeAsRoot or setCurrentParentItemNode must run before addItemNode, and relative
 * paths resolve against the parent file's directory. Paths lose their anchors and are
 * canonicalized before lookup, and each new item gets a numbered target name that keeps its file
 * extension.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.xml.common.DfElementNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Manage xml node. This class is used to construct xml nodes. It also keep track of current parent node.
 */
public class NodeMgr {
	/**
	 * Incremented once per new item node, giving target names such as "3.html".
	 */
	private int targetCounter = 0;
	DfElementNode m_rootNode = null;
	ItemNode m_currentParentItemNode = null;

	// Hash table to store the dfnodes added to the tree as children of the root. This
	// list will be used to look up reference nodes
	private Hashtable m_childNodesTable = null;

	public NodeMgr() {
		m_rootNode = new DfElementNode("item-collection", 0);
		m_childNodesTable = new Hashtable();
	}// constructor

	/**
	 * Return root node
	 */
	public DfElementNode getRootNode() {
		return m_rootNode;
	}

	/**
	 * Return the item node which corresponds to current file
	 */
	public ItemNode getCurrentParentItemNode() {
		return m_currentParentItemNode;
	}

	/**
	 * set current file
	 */
	public void setCurrentParentItemNode(ItemNode itemNode) {
		// Null is ignored, so this call never clears the current parent.
		if (itemNode != null)
			m_currentParentItemNode = itemNode;
	}

	/**
	 * create an item node for the given file as a root item node
	 */
	public ItemNode addItemNodeAsRoot(String absoluteParentFilePath, String applicationId) {
		ItemNode rootItemNode = null;
		// A new path gets a fresh root item appended to the collection, an existing non-root item
		// is converted, and an existing root item is reused. In every case the result becomes the
		// current parent.
		ItemNode foundNode = itemNodeExists(absoluteParentFilePath);
		if (foundNode == null) {
			rootItemNode = new ItemNode(absoluteParentFilePath, getTargetName(absoluteParentFilePath), applicationId);
			m_rootNode.addChild(rootItemNode);
			m_childNodesTable.put(absoluteParentFilePath, rootItemNode);
		} else if (!foundNode.isRootItemNode())  
			rootItemNode = foundNode.convertToRootItemNode(applicationId);
		else
			rootItemNode = foundNode;
		m_currentParentItemNode = rootItemNode;
		return rootItemNode;
	}// addItemNodeAsRoot

	public ItemNode addItemNodeAsParent(String path) {
		m_currentParentItemNode = addItemNode(path);
		return m_currentParentItemNode;
	}

	/**
	 * Create ItemNode with given path
	 */
	public ItemNode addItemNode(String path) {
		String absolutePath = getAbsolutePath(path);
		ItemNode foundNode = itemNodeExists(absolutePath);
		if (foundNode == null) {
			// The target name is taken from the path as given, and only its extension survives.
			foundNode = new ItemNode(absolutePath, getTargetName(path));
			m_rootNode.addChild(foundNode);
			m_childNodesTable.put(absolutePath, foundNode);
		}
		// A reference is added even when the item already existed, so repeated links give several
		// reference nodes for one item. This dereferences m_currentParentItemNode, so it must be
		// set first.
		addChildReference(absolutePath, path);
		return foundNode;
	}

	public void print(DfElementNode node, FileOutputStream outStream) throws UnsupportedEncodingException {
		node.print(outStream);
	}

	public ItemNode itemNodeExists(String absolutePath) {
		return (ItemNode) m_childNodesTable.get(absolutePath);
	}
	
	public void addChildReference(String absolutePath, String originalRef) {
		ReferenceNode refNode = new ReferenceNode(absolutePath, originalRef);
		m_currentParentItemNode.addChild(refNode);
	}

	/*
	 * get file's absolute path
	 * 
	 */
	public String getAbsolutePath(String path) {
		//Ignore portions of path after '#' unless the '#' follows '&'.
		path = removeAnchorTag(path);
		String absolutePath = null;
		try {
			//We might need to remove url:file
			if (path.startsWith("file:")) {
				// URL.getFile keeps percent-encoding, so "file:/a%20b.txt" becomes "/a%20b.txt".
				path = new URL(path).getFile();
			}
			File fileObject = new File(path);
			if (fileObject.isAbsolute())// if it is already absolute path
				absolutePath = fileObject.getCanonicalPath();
			else {
				// Under a parent "/docs/index.html", "img/x.gif" resolves to "/docs/img/x.gif".
				String parentPath = new File(m_currentParentItemNode.getFilePath()).getParent();
				File currentFile = new File(parentPath, path);
				absolutePath = currentFile.getCanonicalPath();
			}
		} catch (IOException e) {
			//Not being able to construct a File object could indicate a bad URI path
			//So just add the path to tree as is. 'path' is still encoded but that is 
			//fine.
			absolutePath = path;
		}
		return absolutePath;
	}// getAbsolutePath


	/*
	 * @param path relative path. The extension of the path is used to generate this target name. 
	 */
	private String getTargetName(String path) {
		++targetCounter;
		path = removeAnchorTag(path);
		//Keep only the extension starting at the final '.'
		int index = path.lastIndexOf(".");
		String ext = "";
		if (index != -1)
			ext = path.substring(index,path.length());
		// For example, a third call with "page.htm#top" drops the anchor and yields "3.htm", while
		// a path without '.' yields just "3".
		path = targetCounter + ext;
		return path;
	}// getTargetName
	
	/**
	 * Scan the string for '#'. If it is preceded by '&', it is kept. Otherwise
	 * strip all the chars from '#' on and then return the string.
	 */
	private String removeAnchorTag(String str) {
		// Only the last '#' is examined. "page.html#sec" becomes "page.html", a leading '#' gives
		// an empty string, and "a&#x" is kept whole.
		int anchorTagPos = str.lastIndexOf("#");
		if (anchorTagPos != -1) {
			if (anchorTagPos == 0)
				str = "";
			else if (str.charAt(anchorTagPos-1) != '&') 
				str = str.substring(0,anchorTagPos);
		}
		return str;		
	}
}
