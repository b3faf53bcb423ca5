package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.operations.contentpackage.IDfImportPackage;
import com.seldevia.operations.contentpackage.IDfImportPackageItem;
import com.seldevia.operations.contentpackage.IDfServerFile;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.util.DfcUtils;

import java.util.Map;

/**
 * A processor specialized to handle import nodes in relation to the import
 * service operation when the latter executes.
 * <p>
 * Performs pertinent pre-import tasks to an import operation
 * and to an import node. Moreover, sets parameters to the import node
 * accordingly.
 */
public class ImportProcessor extends InboundProcessor
{
	/**
	 * The link target path.
	 */
	private String m_clientFilePath;
	private String m_clientParentPath;
	private String m_newObjectFormat;
	private String m_newObjectName;
	private String m_newObjectType;
	/**
	 * The file path on the server. This is used when no client file path
	 * is set.
	 */
	private String m_serverFilePath;
	/**
	 * Marks the imported file as a directory. It also makes isCorrespondingOperationNode match
	 * nodes that have no file path, by comparing folder names.
	 */
	private boolean m_directory = false;

	/**
	 * Constructor.
	 */
	public ImportProcessor()
	{
		super();
	}

	/**
	 * Adds to the given import package a node using the set input information.
	 * Also, sets the node's import parameters based on the
	 * previously set parameters to this processor.
	 * @param dfPackage the content package of an IDfImportOperation.
	 */
	public void preProcess(IDfContentPackage dfPackage) throws ContentTransferException
	{
		try
		{
			// Create a file with the specified client file path or server file path
			String filePath = null;
			IDfClientServerFile clientServerFile = DfcUtils.getClientX().getContentPackageFactory().newClientServerFile();	
			IDfContentPackageFactory contentPackageFactory = DfcUtils.getClientX().getContentPackageFactory();
			// The client path takes precedence. The assignment inside the condition keeps that
			// path in filePath for the check below. The server path is used only when the client
			// path is null or empty.
			if ((filePath = getClientFilePath()) != null && filePath.length() > 0) {
				clientServerFile.setClientFile(contentPackageFactory.newClientFile(filePath));						
			}
			else {
				filePath = getServerFilePath();
				// The server file object is built even when the server path is null or empty; the
				// check below then keeps it out of the package.
				clientServerFile.setServerFile(contentPackageFactory.newServerFile(filePath));
			}
			
			// At least there must be a client file path or server file path
			if (filePath != null && filePath.length() > 0) {
				clientServerFile.setIsDirectory(isDirectory());
				// Add this to the package.
				IDfImportPackage importPackage = (IDfImportPackage) dfPackage;
				IDfImportPackageItem newItem = null;
				String parentPath = getClientParentPath();
				// A parent path only links this item under a directory item that is already in the
				// package. The parent's processor must therefore have been pre-processed first;
				// otherwise the item is added at top level.
				if (parentPath != null && parentPath.length() != 0) {
					IDfImportPackageItem parentItem = findParentItem(importPackage);
					if (parentItem != null) {
						newItem = importPackage.add(parentItem, clientServerFile);
					} else {
						newItem = importPackage.add(clientServerFile);
					}				
				} else {
					newItem = importPackage.add(clientServerFile);
				}
				 
				// The name is set unconditionally, including when it is null.
				newItem.setObjectName(getNewObjectName());
				
				String format;
				format = getNewObjectFormat();
				if (format != null && format.length() > 0) {
					newItem.setFormat(format);
				} // IfValidFormat
	
				String objectType;
				objectType = getNewObjectType();
				if (objectType != null && objectType.length() > 0) {
					newItem.setObjectType(objectType);
				} // IfValidType
				// Attributes are applied only when the map is non-empty, resolved against the type
				// named by getNewObjectType.
				Map attrs = getNewObjectAttributes();
				if(attrs != null && !attrs.isEmpty())
					setItemAttributes(newItem, getContext().getDfSession().getType(objectType), attrs);	
				newItem.setProcessOLELinks(isOLEScanEnabled());
			}
		}
		catch (DfException e)
		{
			throw new ContentTransferException(e);
		}
	}

	/**
	 * Finds the directory item of the given package whose client file path
	 * equals the client parent path.
	 * @param pkg the import package to search.
	 * @return the parent item, or <code>null</code> if none is found.
	 */
	protected IDfImportPackageItem findParentItem(IDfImportPackage pkg)
	{
		IDfImportPackageItem res = null;
		String parentPath = getClientParentPath();
		// Only directory items with a client file can match, and the first item whose full path
		// equals the parent path exactly wins. Items with only a server file never match.
		if (parentPath != null && parentPath.length() > 0) {
			for (IDfEnumeration e = pkg.getItems(); e
					.hasMoreElements();) {
				IDfImportPackageItem item = (IDfImportPackageItem) e.nextElement();
				IDfClientServerFile clientServerFile = item.getFile();
				if (clientServerFile != null && clientServerFile.isDirectory())
				{
					IDfFile file = clientServerFile.getClientFile();
					if (file != null) {
						String path = file.getFullPath();
						if (path != null && path.equals(parentPath)) {
							res = item;
							break;
						}
					}
				}
			}		
		}
		return res;
	}

	/**
	 * Returns <code>true</code> if the given operation node is the one that
	 * this processor handles.
	 * This is done by comparing the result of the
	 * getDfPackageItem() method on this processor with the given
	 * operation node.
	 * @param type
	 * @return boolean
	 * @throws DfException
	 * @throws ContentTransferException
	 */
	protected boolean isCorrespondingOperationNode(IDfOperationNode type) throws DfException, ContentTransferException
	{

		boolean corresponds = false;
		if (type instanceof IDfImportNode)
		{
			IDfImportNode node = (IDfImportNode)type;

			// A node with a file path is matched by comparing server file objects built from the
			// two paths. If the package item has no server file, corresponds stays false.
			String filePath = node.getFilePath();
			if (filePath != null)
			{
				IDfContentPackageItem pkgItem = getDfPackageItem();
				if (pkgItem instanceof IDfImportPackageItem) 
				{
					IDfClientServerFile clientFile = ((IDfImportPackageItem)pkgItem).getFile();
					if (clientFile != null) {
						IDfServerFile serverFile = clientFile.getServerFile();	
						if (serverFile != null) {
							corresponds = serverFile.equals(DfcUtils.getClientX().getContentPackageFactory().newServerFile(filePath));
						}
					}
				}
			}
			
			else if (isDirectory()) {
				IDfContentPackageItem pkgItem = getDfPackageItem();
				if (pkgItem instanceof IDfImportPackageItem) {
					corresponds = folderPathEqual((IDfImportPackageItem) pkgItem, node);		
				}				
			}
		}
		return corresponds;
	}

	/**
	 * Compares the object names of the given item and node and of all their
	 * ancestors.
	 * @param item
	 * @param node
	 * @return <code>true</code> if the folder paths match.
	 */
	private boolean folderPathEqual(IDfImportPackageItem item, IDfImportNode node)  throws DfException
	{
		// The recursion ends when the item chain ends. It is true only if the node chain ends at
		// the same depth.
		if (item == null) {
			return (node == null);
		}
		String objName = item.getObjectName();
		IDfSysObject sysObject = node.getNewObject();
		// Two missing names count as a match and end the comparison without checking any parents.
		if (objName == null && (sysObject == null || sysObject.getObjectName() == null)) {
			return true;
		}
		if (sysObject != null && objName != null && objName.equals(sysObject.getObjectName())) {
			// The cast assumes every parent of an import node is itself an import node.
			return folderPathEqual(item.getParent(), (IDfImportNode) node.getParent());
		}
        return false;
	}

	/**
	 * Returns <code>true</code> if the given package item is the
	 * package item for which this processor handles exclusively.
	 * This is according to the client file location of the package
	 * item and the client file path set into this processor.
	 * @param dfPackageItem the package item to compare for
	 * uniqueness.
	 * @return boolean
	 */
	protected boolean isCorrespondingPackageItem(IDfContentPackageItem dfPackageItem)
	{
		boolean corresponds = false;
		if (dfPackageItem instanceof IDfImportPackageItem)
		{
			IDfClientServerFile clientFile = ((IDfImportPackageItem)dfPackageItem).getFile();
			if (clientFile != null)
			{
				String referencePath = getClientFilePath();
				IDfFile dfFile;
				// This uses the same client-over-server precedence as preProcess, so the reference
				// path and the file side being compared always come from the same side.
				if (referencePath != null && referencePath.length() > 0) {
					dfFile = clientFile.getClientFile();
				}
				else {
					referencePath = getServerFilePath();
					dfFile = clientFile.getServerFile();
				}
				
				if (dfFile != null && referencePath != null)
				{
					// This is an exact string comparison with no path normalisation. Differing
					// case or separators do not match.
					corresponds = dfFile.getFullPath().equals(referencePath);
				}
			}
		}
		return corresponds;
	}

	/**
	 * Returns the link target file path set into this processor.
	 * @return String
	 */
	public String getClientFilePath()
	{
		return m_clientFilePath;
	}

	/**
	 * Returns the client parent path.
	 * @return String
	 */
	public String getClientParentPath() {
		return m_clientParentPath;
	}
	
	/**
	 * Returns the destination format for the object to created.
	 * @return String
	 */
	public String getNewObjectFormat()
	{
		return m_newObjectFormat;
	}

	/**
	 * Sets the destination format of the object to import.
	 * @param format the format of the file to import.
	 */
	public void setNewObjectFormat(String format)
	{
		m_newObjectFormat = format;
	}

	/**
	 * Returns the name to use for the object that will be created from the importation process.
	 * @return String
	 */
	public String getNewObjectName()
	{
		return m_newObjectName;
	}

	/**
	 * Sets the name of the imported object.
	 * @param name
	 */
	public void setNewObjectName(String name)
	{
		m_newObjectName = name;
	}

	
	/**
	 * Returns the destination type for the object to created.
	 * @return String
	 */
	public String getNewObjectType()
	{
		return m_newObjectType;
	}

	/**
	 * Sets the destination type of the object to import.
	 * @param type the type of the object to import.
	 */
	public void setNewObjectType(String type)
	{
		m_newObjectType = type;
	}

	/**
	 * Sets the client machine file path to be used as the target location
	 * for a link to a local client file. When undetermined, the server
	 * file path is used instead.
	 * @param filePath the absolute client machine file path.
	 */
	public void setClientFilePath(String filePath)
	{
		m_clientFilePath = filePath;
	}

	/**
	 * Sets the client parent path.
	 * @param parentPath The parentPath to set.
	 */
	public void setClientParentPath(String parentPath) {
		this.m_clientParentPath = parentPath;
	}
	
	/**
	 * Returns the file path on the server.
	 * @return String
	 * @see #setServerFilePath(String)
	 */
	public String getServerFilePath()
	{
		return m_serverFilePath;
	}

	/**
	 * Sets the the file path on the server.
	 * @param filePath String
	 */
	public void setServerFilePath(String filePath)
	{
		m_serverFilePath = filePath;
	}

	public boolean isDirectory() {
		return m_directory;
	}

	public void setDirectory(boolean directory) {
		this.m_directory = directory;
	}
	
}
