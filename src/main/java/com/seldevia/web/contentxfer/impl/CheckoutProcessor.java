/*
 * Fills a checkout package for one object before the operation runs, and resyncs the virtual
 * document store afterwards. preProcess adds one of three things: the object alone; or, when
 * descendants are wanted, every child id from the assembly followed by the object; or, with no
 * assembly, the selected virtual document node. postProcess resyncs the store for the object. For
 * descendant checkouts of virtual documents or formal records that end up locked, it also resyncs
 * the checkout node. Three caller-set flags steer both steps.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfCheckoutPackage;
import com.seldevia.operations.contentpackage.IDfCheckoutPackageItem;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.formext.docbase.VdmStoreResyncUtil;

/** Processor for Checkout and Edit operation. */
public class CheckoutProcessor extends OutboundProcessor
{

	public void preProcess(IDfContentPackage contentPkg)
		throws ContentTransferException
	{
		try
		{
			String objectId = getObjectId();
			IDfId idfID = new DfId(objectId);
			// An id that is not a valid object id leaves the package untouched, and the method
			// returns without error.
			if(!idfID.isObjectId())
				return;
			IDfCheckoutPackage checkoutPackage = (IDfCheckoutPackage)contentPkg;
			
			// For lock-only checkouts the package stops managing XML application support
			// documents. The same flag later turns off content download for the item.
			if(isLockOnly())
				checkoutPackage.setManageXMLAppSupportDocs(false);
				
			boolean withDescendants = isWithDescendants();
			boolean downloadDescendants = isDownloadDescendants();
			IDfCheckoutPackageItem item = null;
			// Either flag puts descendants in the package, but only downloadDescendants asks for
			// their content to be exported.
			if(withDescendants || downloadDescendants)
			{
				IDfSession session = getContext().getDfSession();
				IDfList descendantsId = getChildrenIdsFromAssemblyDoc(session, objectId);
				if(descendantsId.getCount() > 0)
				{
					// Children are added from the last index down to 0, and the object itself only
					// after all of them. For example, ids [a, b, c] go in as c, b, a, then the
					// object.
					for(int index = descendantsId.getCount()-1; index >= 0; index--)
						checkoutPackage.add(descendantsId.getId(index));

					item = checkoutPackage.add(new DfId(objectId));
					item.setExportDescendants(downloadDescendants);
				}
				else
				{
					// With no assembly children, a virtual document node is added instead. It
					// comes from the object's own virtual document when no container root id was
					// given, or otherwise from the container fetched through the store.
					IDfVirtualDocument virtualDocument = null;
					IDfVirtualDocumentNode rootNode = null;
					
					String virtualDocRootObjectId = getVirtualDocRootObjectId();
					String virtualDocNodeId = getVirtualDocNodeId();
					if(virtualDocRootObjectId == null)
						virtualDocument = getAsVirtualDoc(session, objectId);
					else					
						virtualDocument = getVdmStore().get(session, virtualDocRootObjectId, true);						
					// Only a null node id selects the root node. Any other value, an empty string
					// included, is looked up as a node id.
					if(virtualDocNodeId != null)
						rootNode = virtualDocument.getNodeFromNodeId(new DfId(virtualDocNodeId));
					else
						rootNode = virtualDocument.getRootNode();
					item = (IDfCheckoutPackageItem)checkoutPackage.add(rootNode);
					item.setExportDescendants(downloadDescendants);
				}
			}
			else
				item = checkoutPackage.add(idfID);
			// This runs after every branch above, so a lock-only checkout locks the object without
			// downloading content.
			item.setDownloadContent(!isLockOnly());
		}
		catch(DfException dfe)
		{
			throw new ContentTransferException(dfe);
		}
	}

	/**
	 * Matches a checkout node whose object id equals this processor's id, or the id
	 * getRemoteObjectId returns for it. Any other node type never matches.
	 */
	protected boolean isCorrespondingOperationNode(IDfOperationNode opNode)
		throws DfException, ContentTransferException
	{
		if(opNode instanceof IDfCheckoutNode)
		{
			IDfCheckoutNode checkoutNode = (IDfCheckoutNode)opNode;
			IDfId nodeId = checkoutNode.getObjectId();
			if(nodeId != null)
			{
				String _nodeId = nodeId.getId();
				if(_nodeId.equals(getObjectId()) ||
					_nodeId.equals(getRemoteObjectId(getObjectId())))
					return true;
			}
		}
		return false;
	}
	
	public void postProcess(IServiceOperation serviceOperation)
		throws ContentTransferException
	{
		try
		{
			String objectId = getObjectId();
			IDfId idfID = new DfId(objectId);
			if(!idfID.isObjectId())
				return;
				
			IDfSession session = getContext().getDfSession();
			
			//resync the virtual document store after checkout.
			VdmStoreResyncUtil.resyncOnCheckout(getVdmStore(), session, objectId);
			// Node-level resync runs after the object-level one, and only for a virtual document
			// or formal record that now has a non-empty lock owner. Unlocked objects and plain
			// objects skip it.
			if(isWithDescendants() || isDownloadDescendants())
			{
				IDfOperationNode operationNode = getDfOperationNode();
				if(operationNode instanceof IDfCheckoutNode)
				{
					IDfCheckoutNode checkoutNode = (IDfCheckoutNode)operationNode;
					IDfSysObject sysObject = checkoutNode.getObject();
					if(sysObject.isVirtualDocument() || RecordUtil.isFormalRecord(sysObject))
					{
						String lockedBy = sysObject.getLockOwner();
						if(lockedBy != null && lockedBy.length() > 0)
							VdmStoreResyncUtil.resyncNodes(getVdmStore(), session, checkoutNode);
					}
				}
			}							
		}
		catch(DfException dfe)
		{
			throw new ContentTransferException(dfe);
		}
	}
	
	public boolean isDownloadDescendants()
	{
		return m_downloadDescendants;
	}

	public void setDownloadDescendants(boolean downloadDescendants)
	{
		m_downloadDescendants = downloadDescendants;
	}

	public boolean isWithDescendants()
	{
		return m_withDescendants;
	}

	public void setWithDescendants(boolean withDescendants)
	{
		m_withDescendants = withDescendants;
	}

	public boolean isLockOnly()
	{
		return m_lockOnly;
	}

	public void setLockOnly(boolean lockOnly)
	{
		m_lockOnly = lockOnly;
	}

	/**
	 * All three flags start false, so a fresh processor checks out the object alone, with content.
	 */
	private boolean m_withDescendants;
	private boolean m_downloadDescendants;
	private boolean m_lockOnly;

	{
		m_withDescendants = false;
		m_downloadDescendants = false;
		m_lockOnly = false;
	}
}
