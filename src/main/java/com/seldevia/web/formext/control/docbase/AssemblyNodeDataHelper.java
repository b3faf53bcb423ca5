/*
 * Fills a DocbaseFolderTreeNode with assembly data: it counts and lists the assemblies in a folder
 * with DQL, and it lists the children of an assembly's virtual document node. Each method that
 * reaches the repository saves the current docbase from SessionManagerHttpBinding, switches to the
 * node's docbase and takes a session. In finally it releases the session and restores the saved
 * docbase. A DfException becomes a non-fatal error through ErrorMessageService, and the method
 * returns 0 or false. The virtual document root and node are cached in transient fields and loaded
 * lazily: getAssociatedVirtualDocumentNode calls getAssociatedVirtualDocumentRoot, which calls
 * setupVdm to fetch the root from AssemblyStore.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.control.dragdrop.ChildIdData;
import com.seldevia.web.formext.control.dragdrop.ObjectIdData;
import com.seldevia.web.formext.docbase.AssemblyStore;
import com.seldevia.web.formext.docbase.AssemblyUtil;
import com.seldevia.web.formext.docbase.DocbaseLockIconUtil;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

public class AssemblyNodeDataHelper
		implements IDocbaseFolderTreeAssemblyNodeDataHelper
{
	/**
	 * The tree node served by this helper, set by initialize. getChildCount, addChildNodes and the
	 * VDM lookups dereference it without a null check, so initialize must run first; only
	 * isDragDropFormatSupported tolerates null.
	 */
	private DocbaseFolderTreeNode m_docbaseFolderTreeNode = null;

	/**
	 * Root loaded by setupVdm. Being transient, it is null again after serialization and is then
	 * reloaded on the next access.
	 */
	private transient IDfVirtualDocument m_virtualDocument = null;

	/**
	 * Node inside the root that matches this tree node's id. It stays null when resolution fails,
	 * so the next call tries again.
	 */
	private transient IDfVirtualDocumentNode m_virtualDocumentNode = null;

	/**
	 * Created on first use by getNlsResourceBundle.
	 */
	private NlsResourceBundle m_nlsResourceBundle = null;

	private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.docbase.VDMNodeDataHelperNlsProp";

	/**
	 * Used both as the node id prefix and as the node type of unfrozen assemblies.
	 */
	private static final String ASSEMBLY_TYPE = "adoc";
	/**
	 * Node type chosen when a row reports r_has_frzn_assembly.
	 */
	private static final String FROZEN_ASSEMBLY_TYPE = "fdoc";
	/**
	 * Replaces the object type of a child that is itself a virtual document.
	 */
	private static final String VIRTUAL_DOCUMENT_TYPE = "vdoc";

	public void initialize(
			DocbaseFolderTreeNode docbaseFolderTreeNode)
	{
		m_docbaseFolderTreeNode = docbaseFolderTreeNode;
	}

	public String getNodeIdPrefix()
	{
		return ASSEMBLY_TYPE;
	}

	/**
	 * Resolves this node's VDM node and returns its child count. When the node cannot be resolved,
	 * or a DfException occurs, the result is 0.
	 */
	public int getChildCount()
	{
		int childCount = 0;

		String docbaseName = m_docbaseFolderTreeNode.getDocbaseName();

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		// The current docbase is shared binding state, so it is saved here and restored in
		// finally, even when an exception is thrown.
		String saveDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		SessionManagerHttpBinding.setCurrentDocbase(docbaseName);

		IDfSession dfSession = null;

		try
		{
			// This session stays open while the VDM node is resolved and is released only if it
			// was acquired.
			dfSession = sessionManager.getSession(docbaseName);
			IDfVirtualDocumentNode vdmNode = getAssociatedVirtualDocumentNode();
			// If resolving the VDM node failed, vdmNode is null and the count stays 0.
			if (vdmNode != null)
				childCount = vdmNode.getChildCount();
		} catch (DfException e)
		{
			ErrorMessageService.getService().setNonFatalError(
					getNlsResourceBundle(), "MSG_VDM_CHILD_COUNT_ERROR",
					m_docbaseFolderTreeNode.getTree().getForm(), null, e);
		} finally
		{
			if (dfSession != null)
				sessionManager.release(dfSession);
			SessionManagerHttpBinding.setCurrentDocbase(saveDocbase);
		}

		return (childCount);
	}

	public boolean isChildDataSortable()
	{
		return (false);
	}

	/**
	 * Builds a count(*) DQL over dm_sysobject for the folder, with the hidden-object and
	 * virtual-document filters, and returns adoc_count. On error the result is 0.
	 */
	public int getObjectCountInFolder(
			DocbaseFolderTreeNode parentNode,
			String folderId)
	{
		int retVal = 0;

		String docbaseName = parentNode.getDocbaseName();

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		String saveDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		SessionManagerHttpBinding.setCurrentDocbase(docbaseName);

		IDfSession dfSession = null;
		IDfCollection coll = null;

		try
		{
			dfSession = sessionManager.getSession(docbaseName);

			StringBuffer qualBuffer = new StringBuffer(200);
			qualBuffer
					.append("select count(*) as adoc_count from dm_sysobject ");
			// Hidden objects are counted only when the user preference asks for them; otherwise
			// a_is_hidden=false is added.
			if (HiddenObjectUtil.getShowHiddenObjectPreference())
				qualBuffer.append("where FOLDER(ID('");
			else
				qualBuffer
						.append("where a_is_hidden=false and FOLDER(ID('");
			// quotes are doubled so the id cannot break out of the DQL literal
			qualBuffer.append(folderId != null ? folderId.replace("'", "''") : null);
			// For example, folderId a'b is written as FOLDER(ID('a''b')) after the doubling above.
			qualBuffer.append("')) and ");
			qualBuffer.append("r_assembled_from_id != '0000000000000000'");
			// When the tree includes virtual documents, this count also requires
			// r_is_virtual_doc=0 and r_link_cnt=0.
			if (parentNode.getTree().getIncludeVirtualDocuments())
				qualBuffer.append(" and r_is_virtual_doc=0 and r_link_cnt=0");

			IDfQuery dfQuery = DfcUtils.getClientX().getQuery();
			dfQuery.setDQL(qualBuffer.toString());
			coll = dfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);

			// count(*) returns one row. If no row comes back, the result stays 0.
			if (coll.next())
			{
				retVal = coll.getInt("adoc_count");
			}
		} catch (DfException dfcException)
		{
			ErrorMessageService.getService().setNonFatalError(
					getNlsResourceBundle(),
					"MSG_ASSEMBLY_IN_FOLDER_COUNT_ERROR",
					parentNode.getTree().getForm(), null, dfcException);
		} finally
		{
			// The nested finally still releases the session and restores the docbase when close
			// throws.
			try
			{
				if (coll != null)
					coll.close();
			} catch (DfException dfcExceptionClose)
			{
				ErrorMessageService.getService().setNonFatalError(
						getNlsResourceBundle(), "MSG_COLLECTION_CLOSE_FAILURE",
						parentNode.getTree().getForm(), null,
						dfcExceptionClose);
			} finally
			{
				if (dfSession != null)
					sessionManager.release(dfSession);
				SessionManagerHttpBinding.setCurrentDocbase(saveDocbase);
			}
		}

		return (retVal);
	}

	/**
	 * Passes objId as the cabinetId argument of the private overload, which narrows the listing to
	 * that object. Returns true only if at least one tree node was added.
	 */
	public boolean addSpecifiedObjectFromFolder(
			DocbaseFolderTreeNode parentNode,
			String folderId,
			String objId)
	{
		int retVal = 0;

		return (addObjectsFromFolder(parentNode, folderId, objId));
	}

	/**
	 * A null third argument lists every matching assembly in the folder.
	 */
	public void addObjectsFromFolder(
			DocbaseFolderTreeNode parentNode,
			String folderId)
	{
		addObjectsFromFolder(parentNode, folderId, null);
	}

	public String getObjectIdForNode(
			String nodeId)
	{
		return (AssemblyUtil.getObjectIdForNode(nodeId));
	}

	/**
	 * Adds only the VDM child named by childId and reports whether a tree node was created.
	 */
	public boolean addSpecifiedChildNode(
			String childId)
	{
		int retVal = 0;

		return (addChildNodes(childId));
	}

	/**
	 * A null id makes addChildNodes add every child of this node's VDM node.
	 */
	public void addChildNodes()
	{
		addChildNodes(null);
	}

	/**
	 * Assembly nodes offer no drag data for any class.
	 */
	public IDragDropData getDragDropData(
			Class cls)
	{
		return (null);
	}

	/**
	 * ObjectIdData is accepted whenever a node is set. ChildIdData is accepted only when the node
	 * id's object part equals its assembly part, which holds for the top-level nodes built in
	 * addObjectsFromFolder.
	 */
	public boolean isDragDropFormatSupported(
			Class dragDropDataClass)
	{
		boolean retVal = false;

		if (m_docbaseFolderTreeNode != null)
		{
			if (dragDropDataClass.equals(ObjectIdData.class))
			{
				retVal = true;
			} else if (dragDropDataClass.equals(ChildIdData.class))
			{
				String nodeId = m_docbaseFolderTreeNode.getId();

				String idFromNode = AssemblyUtil.getObjectIdForNode(nodeId);
				String assemblyId = AssemblyUtil.getAssemblyIdForNode(nodeId);
				if (assemblyId.equals(idFromNode))
				{
					retVal = true;
				}
			}
		}

		return (retVal);
	}

	/**
	 * Joins each assembly row (a) to dm_assembly (b) and to the component (v) through book_id and
	 * component_id. The condition parent_id=component_id keeps only top-level assembly entries.
	 * Returns true if any tree node was added.
	 */
	private boolean addObjectsFromFolder(
			DocbaseFolderTreeNode parentNode,
			String folderId,
			String cabinetId)
	{
		boolean childAdded = false;

		StringBuffer qualBuffer = new StringBuffer(200);
		qualBuffer
				.append("select a.r_object_id as r_object_id, a.object_name as object_name, a.r_object_type, ");
		qualBuffer
				.append("a.r_has_frzn_assembly as r_has_frzn_assembly, v.r_link_cnt as r_link_cnt, a.r_lock_owner as r_lock_owner ");
		// The (all) on v brings every version of the component into the join.
		qualBuffer
				.append("from dm_sysobject a, dm_assembly b, dm_sysobject (all) v ");
		qualBuffer
				.append("where a.r_object_id=b.book_id and b.component_id=v.r_object_id and b.parent_id=b.component_id and ");
		if (HiddenObjectUtil.getShowHiddenObjectPreference())
			qualBuffer.append("FOLDER(ID('");
		else
			qualBuffer.append("a.a_is_hidden=false and FOLDER(ID('");
		// quotes are doubled so the id cannot break out of the DQL literal
		qualBuffer.append(folderId != null ? folderId.replace("'", "''") : null);
		qualBuffer.append("'))");
		// When the tree includes virtual documents, the rows must also have a.r_is_virtual_doc=0
		// and a.r_link_cnt=0.
		if (parentNode.getTree().getIncludeVirtualDocuments())
			qualBuffer.append(" and a.r_is_virtual_doc=0 and a.r_link_cnt=0");

		String dqlString = null;

		// A non-empty id is mapped through getObjectIdForNode, and modifyDqlToSearchForObject then
		// rewrites the DQL to look for that object.
		if ((cabinetId != null) && (cabinetId.length() > 0))
		{
			String objectId = getObjectIdForNode(cabinetId);
			dqlString = DocbaseFolderTreeNode.modifyDqlToSearchForObject(
					qualBuffer.toString(), objectId);
		} else
		{
			dqlString = qualBuffer.toString();
		}

		String docbaseName = parentNode.getDocbaseName();

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		String saveDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		SessionManagerHttpBinding.setCurrentDocbase(docbaseName);

		IDfSession dfSession = null;
		IDfCollection coll = null;

		try
		{
			dfSession = sessionManager.getSession(docbaseName);

			IDfQuery dfQuery = DfcUtils.getClientX().getQuery();
			dfQuery.setDQL(dqlString);

			coll = dfQuery.execute(dfSession, IDfQuery.DF_READ_QUERY);
			while (coll.next())
			{
				String objId = coll.getString("r_object_id");
				String objName = coll.getString("object_name");
				String baseType = coll.getString("r_object_type");
				// The link count comes from the component v, not from the assembly row, and
				// becomes the new node's child count.
				int childCount = coll.getInt("r_link_cnt");
				boolean isFrozen = coll.getBoolean("r_has_frzn_assembly");
				String lockOwner = coll.getString("r_lock_owner");

				// For example, r_has_frzn_assembly true gives type fdoc, and false gives adoc.
				String newType = (isFrozen) ? FROZEN_ASSEMBLY_TYPE
						: ASSEMBLY_TYPE;
				// The assembly id and object id parts are both objId with no VDM node id, which
				// makes isDragDropFormatSupported accept ChildIdData for these nodes.
				String nodeId = AssemblyUtil.createNodeIdForAssemblyNode(
						objId, null, objId);

				String icon = DocbaseIconTag.getIconImageUrl(parentNode
						.getTree().getForm(), null, baseType, false, true,
						isFrozen, 16);

				DocbaseFolderTreeNode childTreeNode = parentNode
						.addChildNode(nodeId, icon, objName, newType,
								childCount, DocbaseFolderTree
										.getDataHelperForAssemblies());
				// addChildNode may return null. Such a row neither counts as added nor gets a
				// status icon.
				if (childTreeNode != null)
				{
					childAdded = true;

					// The lock icon compares r_lock_owner with the session's login user, so it has
					// to run before finally releases the session.
					childTreeNode.setStatusIcon(DocbaseLockIconUtil.getLockIconImage(
							lockOwner, dfSession.getLoginUserName()));
				}
			}
		} catch (DfException dfcException)
		{
			ErrorMessageService.getService()
					.setNonFatalError(getNlsResourceBundle(),
							"MSG_GET_VDMS_IN_FOLDER_ERROR",
							parentNode.getTree().getForm(), null, dfcException);
		} finally
		{
			try
			{
				if (coll != null)
					coll.close();
			} catch (DfException dfcExceptionClose)
			{
				ErrorMessageService.getService().setNonFatalError(
						getNlsResourceBundle(), "MSG_COLLECTION_CLOSE_FAILURE",
						parentNode.getTree().getForm(), null,
						dfcExceptionClose);
			} finally
			{
				if (dfSession != null)
					sessionManager.release(dfSession);
				SessionManagerHttpBinding.setCurrentDocbase(saveDocbase);
			}
		}

		return (childAdded);
	}

	/**
	 * With a childId, maps it to a VDM node id and looks that node up in the cached root. Without
	 * one, walks every child of this node's VDM node. Returns true if any tree node was added.
	 */
	private boolean addChildNodes(
			String childId)
	{
		boolean childAdded = false;

		String docbaseName = m_docbaseFolderTreeNode.getDocbaseName();

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		String saveDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		SessionManagerHttpBinding.setCurrentDocbase(docbaseName);

		IDfSession dfSession = null;

		try
		{
			dfSession = sessionManager.getSession(docbaseName);
			// Each child node id carries this node's assembly id, so the children resolve against
			// the same root.
			String associatedAssemblyId = getAssemblyIdForNode();

			Form form = m_docbaseFolderTreeNode.getTree().getForm();

			if (childId != null)
			{
				String vdmId = AssemblyUtil.getVdmNodeIdForNode(childId);
				IDfVirtualDocument virtualDoc = getAssociatedVirtualDocumentRoot();
				// A root that failed to load yields no child node and so no tree node.
				IDfVirtualDocumentNode childNode = (virtualDoc == null) ? null : virtualDoc
						.getNodeFromNodeId(new DfId(vdmId));
				if (childNode != null)
				{
					childAdded = createTreeNodeForVdmNode(childNode,
							associatedAssemblyId, form);
				}
			} else
			{
				IDfVirtualDocumentNode vdmNode = getAssociatedVirtualDocumentNode();
				// An unresolved node gives zero iterations instead of a null dereference in the
				// loop.
				int childrenCount = (vdmNode != null) ? vdmNode.getChildCount() : 0;
				for (int i = 0; i < childrenCount; i++)
				{
					IDfVirtualDocumentNode child = vdmNode.getChild(i);
					// Once a child has been added, childAdded stays true even if later children
					// return false.
					if (createTreeNodeForVdmNode(child, associatedAssemblyId,
							form))
						childAdded = true;
				}
			}

		} catch (DfException dfcException)
		{
			ErrorMessageService.getService().setNonFatalError(
					getNlsResourceBundle(), "MSG_VDM_CHILD_ERROR",
					m_docbaseFolderTreeNode.getTree().getForm(), null,
					dfcException);
		} finally
		{
			if (dfSession != null)
				sessionManager.release(dfSession);
			SessionManagerHttpBinding.setCurrentDocbase(saveDocbase);
		}

		return (childAdded);
	}

	/**
	 * Reads the child's basic attributes, builds a node id from the assembly id, the VDM node id
	 * and the object id, and adds the node under this tree node. Returns false when addChildNode
	 * gives null.
	 */
	private boolean createTreeNodeForVdmNode(
			IDfVirtualDocumentNode vdmNode,
			String assemblyId,
			Form form)
			throws DfException
	{
		String newVdmNodeId = vdmNode.getId().getId();

		IDfBasicAttributes childBa = vdmNode.getBasicAttributes();
		String childId = childBa.getObjectId().getId();
		String childContentType = childBa.getContentType();
		String childObjType = childBa.getObjectType();
		String childObjName = childBa.getObjectName();
		boolean isLocked = childBa.getIsLocked();
		boolean isLockedByCurrentUser = childBa.getIsLockedByCurrentUser();

		int childCount = 0;
		// Only virtual document children get a child count and the vdoc type; every other child
		// keeps its object type and a count of 0.
		if (vdmNode.isVirtualDocument())
		{
			childObjType = VIRTUAL_DOCUMENT_TYPE;
			childCount = vdmNode.getChildCount();
		}

		String newNodeId = AssemblyUtil.createNodeIdForAssemblyNode(assemblyId,
				newVdmNodeId, childId);

		// The icon uses the child's real object type from childBa, not the vdoc type that may have
		// been substituted above.
		String icon = DocbaseIconTag.getIconImageUrl(form, childContentType,
				childBa.getObjectType(), vdmNode.isVirtualDocument(), false,
				false, 16);
		IDocbaseFolderTreeAssemblyNodeDataHelper dataHelper = DocbaseFolderTree
				.getDataHelperForAssemblies();

		DocbaseFolderTreeNode childTreeNode = m_docbaseFolderTreeNode
				.addChildNode(newNodeId, icon, childObjName, childObjType,
						childCount, dataHelper);

		if (childTreeNode != null)
		{
			// Here the lock icon comes from the attribute flags, not from a lock-owner name as in
			// addObjectsFromFolder.
			childTreeNode.setStatusIcon(DocbaseLockIconUtil.getLockIconImage(isLocked,
					isLockedByCurrentUser));

			return (true);
		}

		return (false);
	}

	private String getAssemblyIdForNode()
	{
		return (AssemblyUtil.getAssemblyIdForNode(m_docbaseFolderTreeNode
				.getId()));
	}

	private String getVdmNodeIdForNode()
	{
		return (AssemblyUtil.getVdmNodeIdForNode(m_docbaseFolderTreeNode
				.getId()));
	}

	/**
	 * Loads the root only when none is cached and the node id yields an assembly id. If setupVdm
	 * fails, the field stays null and a later call retries.
	 */
	private IDfVirtualDocument getAssociatedVirtualDocumentRoot()
	{
		if ((m_virtualDocument == null) && (getAssemblyIdForNode() != null))
		{
			setupVdm();
		}

		return (m_virtualDocument);
	}

	/**
	 * Resolves the cached node: the root node when the node id has no VDM node id, otherwise the
	 * node found by that id. A failure is reported and leaves the field null.
	 */
	private IDfVirtualDocumentNode getAssociatedVirtualDocumentNode()
	{
		if (m_virtualDocumentNode == null)
		{
			try
			{
				IDfVirtualDocument rootDoc = getAssociatedVirtualDocumentRoot();
				String vdmNodeId = getVdmNodeIdForNode();
				if (rootDoc == null)
				{
					// The root could not be loaded, so the node stays null and the next call retries.
				} else if (vdmNodeId == null)
				{
					m_virtualDocumentNode = rootDoc.getRootNode();
				} else
				{
					m_virtualDocumentNode = rootDoc
							.getNodeFromNodeId(new DfId(vdmNodeId));
				}
			} catch (DfException dfcException)
			{
				ErrorMessageService.getService().setNonFatalError(
						getNlsResourceBundle(), "MSG_RETRIEVE_VDM_NODE_ERROR",
						m_docbaseFolderTreeNode.getTree().getForm(), null,
						dfcException);
			}
		}

		return (m_virtualDocumentNode);
	}

	/**
	 * The method is synchronized, so callers that arrive together share one bundle instance
	 * instead of each creating their own.
	 */
	private synchronized NlsResourceBundle getNlsResourceBundle()
	{
		if (m_nlsResourceBundle == null)
		{
			m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
		}

		return (m_nlsResourceBundle);
	}

	/**
	 * Fetches the root for this node's assembly id from the shared AssemblyStore with a fresh
	 * session. On a DfException, m_virtualDocument keeps its previous value.
	 */
	private void setupVdm()
	{
		String rootId = getAssemblyIdForNode();

		AssemblyStore vdmStore = AssemblyStore.getInstance();

		String docbaseName = m_docbaseFolderTreeNode.getDocbaseName();

		IDfSessionManager sessionManager = SessionManagerHttpBinding
				.getSessionManager();

		String saveDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		SessionManagerHttpBinding.setCurrentDocbase(docbaseName);

		IDfSession dfSession = null;

		try
		{
			dfSession = sessionManager.getSession(docbaseName);
			m_virtualDocument = vdmStore.get(dfSession, rootId, true);
		} catch (DfException dfcException)
		{
			ErrorMessageService.getService().setNonFatalError(
					getNlsResourceBundle(), "MSG_RETRIEVE_VDM_ROOT_ERROR",
					m_docbaseFolderTreeNode.getTree().getForm(), null,
					dfcException);
		} finally
		{
			if (dfSession != null)
				sessionManager.release(dfSession);
			SessionManagerHttpBinding.setCurrentDocbase(saveDocbase);
		}
	}
}
