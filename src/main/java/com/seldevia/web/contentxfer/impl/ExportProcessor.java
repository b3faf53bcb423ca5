package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.operations.contentpackage.IDfExportPackageItem;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * Manages the export operation that is handled by the Export Service within 
 * the context of the Java Content Transfer framework. 
 * <p> 
 * Each processor instance handles the corresponding export node and its associated 
 * attributes of the export service operation.
 */
public class ExportProcessor extends OutboundProcessor
{
	/** Indicates whether virtual documents descendants should be exported as well. */
	private boolean m_downloadDescendants = false;

	/** <code>true</code> if the object is an object assembly. */
	private boolean m_objectAssemblyDoc = false;
	private String m_format;
	private String m_pageModifier;
    
	/**
	 * Constructor.
	 */
	public ExportProcessor()
	{
		super();
	}

	/**
	 * Adds the object of this processor to the given export package and
	 * sets the item's format and page modifier.
	 */
	public void preProcess(IDfContentPackage dfPackage) throws ContentTransferException 
	{
		try
		{
			String objectId = getObjectId();
			IDfId dfId = new DfId(objectId);
			// When the string does not parse as an object ID, nothing is added to the package and
			// no error is raised, so this processor then contributes no item.
			if (dfId.isObjectId()) {
				// The service is expected to hand over an export package; any other package type
				// fails this cast with a ClassCastException.
				IDfExportPackage exportPackage = (IDfExportPackage) dfPackage;
				boolean downloadDescendants = isDownloadDescendants();

				IDfExportPackageItem item = null;
				// The order of the checks matters: the assembly flag wins over the descendants
				// flag, and both win over the folder check. An object marked as an assembly is
				// never added as a plain virtual document or folder.
				if (isObjectAssemblyDoc()) {
					item = (IDfExportPackageItem) exportPackage.add(getAsAssemblyDoc(getContext().getDfSession(), objectId));
				} else if (downloadDescendants) {
					item = (IDfExportPackageItem) exportPackage.add(getAsVirtualDoc(getContext().getDfSession(), objectId));
				}
				else if (FolderUtil.isFolderType(objectId)) {
					// A folder is fetched from the session and added as an object rather than by
					// ID, which costs one extra fetch per folder.
					IDfFolder folder = (IDfFolder) getContext().getDfSession().getObject(dfId);
					item = exportPackage.add(folder);
				} else {
					item = exportPackage.add(dfId);
				}

				// Set format.
				String format = getFormat();
				// A null or empty format leaves the item's format as the package assigned it; only
				// a non-empty value overrides it.
				if (format != null && format.length() > 0) {
					item.setFormat(format);
				} // IfValidFormat
				// Set page modifier.
				String pageModifier = getPageModifier();
				// The page modifier follows the same rule: null or empty leaves it unchanged.
				if (pageModifier != null && pageModifier.length() > 0) {
					item.setPageModifier(pageModifier);
				} // IfValidPage

			} // DfId is object ID.

		}
		catch (DfException e)
		{
			throw new ContentTransferException(e);
		}
	}

	/**
	 * Returns <code>true</code> if the given operation node is the one that
	 * this processor handles.
	 * This processor will check if the given operation node is export node,
	 * then compare the object ID's to make a final call.
	 * @param operationNode
	 * @return boolean
	 * @throws DfException
	 * @throws ContentTransferException
	 */
	protected boolean isCorrespondingOperationNode(IDfOperationNode operationNode) throws DfException, ContentTransferException
	{

		boolean corresponds = false;
		if (operationNode instanceof IDfExportNode)
		{
			IDfExportNode node = (IDfExportNode)operationNode;
			IDfId id = node.getObjectId();
			// A node whose ID is null never matches, and the node's ID string must equal this
			// processor's object ID.
			if (id != null && id.toString().equals(getObjectId()))
			{
				// The export node should contain the original object ID or
				// remote object ID as set in this processor.
				String nodeObjectId = id.getId();
				if (nodeObjectId.equals(getObjectId()) || nodeObjectId.equals(getRemoteObjectId(getObjectId())))
				{
					corresponds = true;
				}
			}
		}
		return corresponds;
	}

	/**
	 * Returns <code>true</code> if descendants are to be exported as well.
	 * @return boolean
	 */
	public boolean isDownloadDescendants()
	{
		return m_downloadDescendants;
	}

	/**
	 * Returns <code>true</code> if the object is an object assembly.
	 * @return boolean
	 */
	public boolean isObjectAssemblyDoc()
	{
		return m_objectAssemblyDoc;
	}

	/**
	 * Sets the object assembly flag.
	 * @param objectAssembly <code>true</code> if the object is an object
	 * assembly.
	 */
	public void setObjectAssemblyDoc(boolean objectAssembly)
	{
		m_objectAssemblyDoc = objectAssembly;
	}

	/**
	 * Sets the download flag for which virtual documents descendants
	 * will be exported as well.
	 * @param downloadDescendants <code>true</code> if the virtual documents
	 * descendants should be exported.
	 */
	public void setDownloadDescendants(boolean downloadDescendants)
	{
		m_downloadDescendants = downloadDescendants;
	}


	/**
	 * Returns the desired format to export the object in.
	 * @return String
	 */
	public String getFormat() {
		return m_format;
	}

	/**
	 * Sets the desired format for the export operation.
	 * @param format the desired format for exporting the object.
	 */
	public void setFormat(String format) {
		m_format = format;
	}

	/**
	 * Returns the desired page modifier to export the object.
	 * @return String
	 */
	public String getPageModifier() {
		return m_pageModifier;
	}


	/**
	 * Sets the desired page modifier for the export operation.
	 * @param pageModifier the desired page modifier for exporting the object.
	 */
	public void setPageModifier(String pageModifier) {
		m_pageModifier = pageModifier;
	}
}
