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
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.control.dragdrop.ChildIdData;
import com.seldevia.web.formext.control.dragdrop.LockData;
import com.seldevia.web.formext.control.dragdrop.ObjectIdData;
import com.seldevia.web.formext.control.dragdrop.VdmNodeData;
import com.seldevia.web.formext.docbase.DocbaseLockIconUtil;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

/**
 * Supplies the virtual document data for a DocbaseFolderTreeNode. It must be given its node
 * through initialize() before any other method is called, since most methods read
 * m_docbaseFolderTreeNode without a null check.
 */
public class VDMNodeDataHelper implements IDocbaseFolderTreeVdmNodeDataHelper
{
  private DocbaseFolderTreeNode m_docbaseFolderTreeNode = null;
  //m_virtualDocumentRoot, m_virtualDocumentNode not serializable.
  private transient IDfVirtualDocument m_virtualDocumentRoot = null;
  private transient IDfVirtualDocumentNode m_virtualDocumentNode = null;
  private static NlsResourceBundle g_nlsResourceBundle = null;
  private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.docbase.VDMNodeDataHelperNlsProp";
  private static final String VIRTUAL_DOCUMENT_TYPE = "vdoc";

/**
 * Called by the DocbaseFolderTreeNode during its initialization. This
 * provides a reference to the DocbaseFolderTreeNode with which this VDM
 * node helper is associated.
 */
public void initialize(DocbaseFolderTreeNode docbaseFolderTreeNode)
{
  m_docbaseFolderTreeNode = docbaseFolderTreeNode;
}

/**
 * Returns "vdoc", the node ID prefix for virtual document nodes.
 */
public String getNodeIdPrefix()
{
  return VIRTUAL_DOCUMENT_TYPE;
}

/**
 * Returns the number of children of the virtual document node associated
 * with the DocbaseFolderTreeNode.
 */
public int getChildCount()
{
  // Stays 0 when the lookup throws, so a failed count makes the node look like it has no children.
  int i = 0;
  String docbase = m_docbaseFolderTreeNode.getDocbaseName();
  IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
  String docbaseInThread = SessionManagerHttpBinding.getCurrentDocbase();
  // The thread's current docbase is swapped to the node's docbase for this call, and the finally
  // block restores it. Every method that opens a session follows the same pattern.
  SessionManagerHttpBinding.setCurrentDocbase(docbase);
  IDfSession session = null;

  try
  {
    session = dfSessionMgr.getSession(docbase);
    IDfVirtualDocumentNode vdmNode = getAssociatedVirtualDocumentNode();
    // getAssociatedVirtualDocumentNode() returns null when its own lookup failed, and then the
    // count stays 0.
    if(vdmNode != null)
      i = vdmNode.getChildCount();
  }
  catch(DfException dfExcp)
  {
    ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                          "MSG_VDM_CHILD_COUNT_ERROR",
                                          m_docbaseFolderTreeNode.getTree().getForm(),
                                          null, dfExcp);
  }
  finally
  {
    if(session != null)
      dfSessionMgr.release(session);

    SessionManagerHttpBinding.setCurrentDocbase(docbaseInThread);
  }

  return i;
}

/**
 * Return false since the child nodes do not need to be sorted on the UI.
 */
public boolean isChildDataSortable()
{
  return false;
}

/**
 * Returns the number of virtual documents and linked non-folder objects
 * in the specified folder.
 */
public int getObjectCountInFolder(DocbaseFolderTreeNode docbaseFolderTreeNode, String folderId)
{
  int objectCount=0;

  String docbase = docbaseFolderTreeNode.getDocbaseName();
  IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
  String docbaseInThread = SessionManagerHttpBinding.getCurrentDocbase();
  SessionManagerHttpBinding.setCurrentDocbase(docbase);
  IDfSession session = null;
  IDfCollection vdmCol = null;

  try
  {
    session = dfSessionMgr.getSession(docbase);
    StringBuffer strDQL = new StringBuffer(200);
    strDQL.append("select count(*) as vdoc_count from dm_sysobject ");

    //Hidden objects are filtered out unless the user prefers to see them.
    if (HiddenObjectUtil.getShowHiddenObjectPreference() == false)
      strDQL.append("where a_is_hidden=false and FOLDER(ID('");
    else
      strDQL.append("where FOLDER(ID('");
    // Single quotes are doubled so the ID cannot end the DQL string literal. For example, ab'c is
    // written as ab''c.
    strDQL.append(folderId == null ? null : folderId.replace("'", "''"));
    strDQL.append("')) and ");
    strDQL.append("(r_is_virtual_doc=true or ");
    // The count must use the same filter as the query in addObjectsFromFolder so that the count
    // matches the number of nodes that get added.
    strDQL.append("(r_link_cnt > 0 and NOT TYPE(\"dm_folder\")))");

    IDfQuery query = DfcUtils.getClientX().getQuery();
    query.setDQL(strDQL.toString());
    vdmCol = query.execute(session, 0);
    // A count query returns a single row. If there is no row, the count stays 0.
    if(vdmCol.next())
    {
      objectCount = vdmCol.getInt("vdoc_count");
    }
  }
  catch(DfException dfExcp)
  {
    ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                          "MSG_VDM_IN_FOLDER_COUNT_ERROR",
                                          docbaseFolderTreeNode.getTree().getForm(),
                                          null, dfExcp);
  }
  finally
  {
    // The nested finally means the session is released and the docbase restored even if closing
    // the collection throws.
    try
    {
      if (vdmCol != null)
        vdmCol.close();
    }
    catch(DfException dfExcp)
    {
      ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                            "MSG_COLLECTION_CLOSE_FAILURE",
                                            docbaseFolderTreeNode.getTree().getForm(),
                                            null, dfExcp);
    }
    finally
    {
      if(session != null)
        dfSessionMgr.release(session);

      SessionManagerHttpBinding.setCurrentDocbase(docbaseInThread);
    }
  }

  return objectCount;
}

/**
 * Creates a child DocbaseFolderTreeNode for the specified object found in the
 * specified folder and adds it to the DocbaseFolderTreeNode passed in. Returns
 * true if the child DocbaseFolderTreeNode is successfully created and added.
 */
public boolean addSpecifiedObjectFromFolder(DocbaseFolderTreeNode docbaseFolderTreeNode,
                                            String folderId, String specifiedObjectId)
{
  return addObjectsFromFolder(docbaseFolderTreeNode, folderId, specifiedObjectId);
}                                            

/**
 * Adds all of the virtual documents found in the specified folder and create
 * the child DocbaseFolderTreeNodes for them.
 */
public void addObjectsFromFolder(DocbaseFolderTreeNode docbaseFolderTreeNode, String folderId)
{
  addObjectsFromFolder(docbaseFolderTreeNode, folderId, null);
}

/**
 * Given the ID of the FolderTreeNode, return the object ID.
 */
public String getObjectIdForNode(String nodeId)
{
  return VdmUtil.getObjectIdForNode(nodeId);
}

/**
 * Adds the child DocbaseFolderTreeNode for the specified VDM node.
 */
public boolean addSpecifiedChildNode(String vdmNodeIdToAdd)
{
  return addChildNodes(vdmNodeIdToAdd);
}

/**
 * Use the current DocbaseFolderTreeNode, which represents the virtual document,
 * to create the child DocbaseFolderTreeNodes beneath it.
 */
public void addChildNodes()
{
  addChildNodes(null);
}

/**
 * Returns the VdmNodeData that represents the virtual document node represented
 * by the DocbaseFolderTreeNode. If the node is not the vdm root, then
 * its vdm node ID, its parent object ID, and its parent vdm node ID are also
 * provided. If a class other than VdmNodeData is passed in, then return null.
 */
public IDragDropData getDragDropData(Class dragDropClass)
{
  IDragDropData dragDropData = null;
  if(dragDropClass.equals(com.seldevia.web.formext.control.dragdrop.VdmNodeData.class))
  {
    String nodeId = m_docbaseFolderTreeNode.getId();
    String objectId = getObjectIdForNode(nodeId);
    String rootObjectId = getRootObjectIdForNode();
    String vdmNodeId = null;
    String parentObjectId = null;
    String parentVdmId = null;

    // The tree node ID holds both the object ID and the root object ID. When they are equal the
    // node is a virtual document root and has no parent VDM node, so the three parent and child
    // VDM values remain null.
    if(rootObjectId.equals(objectId)==false)
    {
      //Not the vdm root
      TreeNode parentNode = m_docbaseFolderTreeNode.getParent();
      if(parentNode != null)
      {
        vdmNodeId = VdmUtil.getVdmNodeIdForNode(nodeId);
        String parentId = parentNode.getId();
        parentObjectId = getObjectIdForNode(parentId);
        parentVdmId = VdmUtil.getVdmNodeIdForNode(parentId);
      }
    }

    dragDropData = (IDragDropData) new VdmNodeData(objectId, vdmNodeId, parentObjectId, parentVdmId, rootObjectId);
  }
  return dragDropData;
}

/**
 * Returns true if the dragDropClass passed in is ObjectIdData, VdmNodeData
 * or LockData, or if it is ChildIdData and the node is the root of a
 * virtual document.
 */
public boolean isDragDropFormatSupported(Class dragDropClass)
{
  boolean isSupported = false;

  if(m_docbaseFolderTreeNode != null)
  {
    if(dragDropClass.equals(com.seldevia.web.formext.control.dragdrop.ObjectIdData.class))
    {
      isSupported = true;
    }
    else if(dragDropClass.equals(com.seldevia.web.formext.control.dragdrop.VdmNodeData.class))
    {
      //DocbaseFolderTreeNode corresponds to a virtual document.
      isSupported = true;
    }
    else if(dragDropClass.equals(com.seldevia.web.formext.control.dragdrop.ChildIdData.class))
    {
      String nodeId = m_docbaseFolderTreeNode.getId();
      String objectId = VdmUtil.getObjectIdForNode(nodeId);
      String rootObjectId = VdmUtil.getRootObjectIdForNode(nodeId);
      // Only a virtual document root accepts ChildIdData. A node inside a virtual document does
      // not.
      if(rootObjectId.equals(objectId))
      {
        //The dragged node is the root of a virtual document.
        isSupported = true;
      }
    }
    else if(dragDropClass.equals(com.seldevia.web.formext.control.dragdrop.LockData.class))
    {
      isSupported = true;
    }
   }
   return isSupported;
}

/**
 * Adds the specified virtual document, if the searchObjectId parameter is not empty,
 * otherwise adds the virtual documents contained in the specified folder and
 * create the child DocbaseFolderTreeNodes for them.
 */
private boolean addObjectsFromFolder(DocbaseFolderTreeNode docbaseFolderTreeNode, String folderId,
                                     String searchObjectId)
{
  boolean isAdded = false;
  StringBuffer strDQL = new StringBuffer(200);
  strDQL.append("select r_object_id, object_name, r_link_cnt, r_lock_owner, ");
  strDQL.append("a_compound_architecture, r_object_type ");

  //Hidden objects are filtered out unless the user prefers to see them.
  if (HiddenObjectUtil.getShowHiddenObjectPreference() == false)
    strDQL.append("from dm_sysobject where a_is_hidden=false and FOLDER(ID('");
  else
    strDQL.append("from dm_sysobject where FOLDER(ID('");

  strDQL.append(folderId == null ? null : folderId.replace("'", "''"));
  strDQL.append("')) and ");

  //Virtual documents, or linked objects that are not folders.
  strDQL.append("(r_is_virtual_doc=true or (r_link_cnt > 0 and NOT TYPE(\"dm_folder\")))");

  String dql= null;
  // An empty string is treated the same as null, and both list the whole folder.
  if((searchObjectId != null) && (searchObjectId.length() > 0))
  {
    // searchObjectId is a tree node ID, so the object ID is pulled out of it before the DQL is
    // narrowed.
    String objectId = getObjectIdForNode(searchObjectId);
    dql = DocbaseFolderTreeNode.modifyDqlToSearchForObject(strDQL.toString(), objectId);
  }
  else
  {
    dql = strDQL.toString();
  }

  String docbase = docbaseFolderTreeNode.getDocbaseName();
  IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
  String docbaseInThread = SessionManagerHttpBinding.getCurrentDocbase();
  SessionManagerHttpBinding.setCurrentDocbase(docbase);
  IDfSession session = null;
  IDfCollection vdmCol = null;

  try
  {
    session = dfSessionMgr.getSession(docbase);

    String loginUserName = session.getLoginUserName();
    IDfQuery query = DfcUtils.getClientX().getQuery();
    query.setDQL(dql);
    vdmCol = query.execute(session, 0);
    while( vdmCol.next() )
    {
      String objectId = vdmCol.getString("r_object_id");
      String objectName = vdmCol.getString("object_name");
      int linkCount = vdmCol.getInt("r_link_cnt");
      String lockOwner = vdmCol.getString("r_lock_owner");
      String isCompoundArchitecture = vdmCol.getString("a_compound_architecture");
      String objectType = vdmCol.getString("r_object_type");
      // This assumes r_lock_owner is never null and comes back as "" when the object is unlocked.
      // An unlocked object therefore never matches a user name.
      if(lockOwner.equals(loginUserName))
      {
        //The object is checked out by the current user.
        VdmStore vdmStore = VdmStore.getInstance();
        // For an object the user has checked out, the child count comes from the cached virtual
        // document instead of r_link_cnt, so changes not yet checked in appear in the tree. The
        // false argument is passed through to VdmStore.get, unlike the true used in setupVdm.
        IDfVirtualDocument vdm = vdmStore.get(session, objectId, false);
        if(vdm != null)
          linkCount = vdm.getRootNode().getChildCount();
      }

      // A folder listing entry is its own virtual document root, so the object ID is given as both
      // the root and the internal ID, and the VDM node values are null.
      String nodeId = VdmUtil.createNodeIdForVdmNode(objectId, null, null, null, objectId);
      //Use the DocbaseIconTag utility class to retrieve the icon
      //image to be used for the node from the form.
      int width = 16;
      String contentType = null; //No content type is passed in.
      boolean isVirtualDocument = true;
      String iconImgUrl = DocbaseIconTag.getIconImageUrl(docbaseFolderTreeNode.getTree().getForm(),contentType,objectType,isVirtualDocument,false,false,width);
      IDocbaseFolderTreeVdmNodeDataHelper vdmDataHelper = DocbaseFolderTree.getDataHelperForVirtualDocuments();
      DocbaseFolderTreeNode childNode = docbaseFolderTreeNode.addChildNode(nodeId, iconImgUrl, objectName,
                                                                    VIRTUAL_DOCUMENT_TYPE, linkCount, vdmDataHelper);
      if(childNode != null)
      {
        //A new child FolderTreeNode has been successfully added to the tree.
        isAdded = true;  //At least one new child has been added.
        childNode.setIsNodeDragDropEnabled(true);
        // Dropping onto the node is allowed when the object is neither compound nor locked, or
        // when the current user holds the lock.
        if(((isCompoundArchitecture.length() == 0) && (lockOwner.length() == 0)) ||
            ((lockOwner.length() > 0) && lockOwner.equals(loginUserName)))
        {
          childNode.setIsDropOverNodeEnabled(true);
        }
        childNode.setStatusIcon(DocbaseLockIconUtil.getLockIconImage(lockOwner, session.getLoginUserName()));
        childNode.setLockOwner(lockOwner);
      }
    }
  }
  catch(DfException dfExcp)
  {
    ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                          "MSG_GET_VDMS_IN_FOLDER_ERROR",
                                          docbaseFolderTreeNode.getTree().getForm(),
                                          null, dfExcp);
  }
  finally
  {
    try
    {
      if(vdmCol != null)
        vdmCol.close();
    }
    catch(DfException dfExcp)
    {
      ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                            "MSG_COLLECTION_CLOSE_FAILURE",
                                            docbaseFolderTreeNode.getTree().getForm(),
                                            null, dfExcp);
    }
    finally
    {
      if(session != null)
        dfSessionMgr.release(session);

      SessionManagerHttpBinding.setCurrentDocbase(docbaseInThread);
    }
  }
  return isAdded;
}

/**
 * Adds the specified child vdm node, or all of the child vdm nodes of the
 * associated vdm node if none is specified, to the docbase folder tree.
 */
private boolean addChildNodes(String specifiedVdmNodeId)
{
  boolean isAdded = false;
  String docbase = m_docbaseFolderTreeNode.getDocbaseName();
  IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
  String docbaseInThread = SessionManagerHttpBinding.getCurrentDocbase();
  SessionManagerHttpBinding.setCurrentDocbase(docbase);
  IDfSession session = null;

  try
  {
    session = dfSessionMgr.getSession(docbase);

    String rootObjectId = getRootObjectIdForNode();
    Form form = m_docbaseFolderTreeNode.getTree().getForm();

    if(specifiedVdmNodeId != null)
    {
      //Only the specified vdm node is added.
      String vdmNodeId = VdmUtil.getVdmNodeIdForNode(specifiedVdmNodeId);
      IDfVirtualDocument vdmRoot = getAssociatedVirtualDocumentRoot();
      // An ID that is not found returns null, and then nothing is added and false is returned.
      IDfVirtualDocumentNode vdmNode = (vdmRoot == null) ? null : vdmRoot.getNodeFromNodeId(new DfId(vdmNodeId));
      if(vdmNode != null)
      {
        if(createTreeNodeForVdmNode(vdmNode, rootObjectId, form))
        {
          isAdded = true;
        }
      }
    }
    else
    {
      //A regular node expand has occurred.
      IDfVirtualDocumentNode vdmNode = getAssociatedVirtualDocumentNode();
      if(vdmNode == null)
        return isAdded;
      // The node is refreshed before its children are read, so the loop below sees the current
      // child count.
      VdmUtil.updateVirtualDocumentIfNeeded(session, vdmNode);
      int childNodeCount = vdmNode.getChildCount();
      // isAdded ends up true if at least one child was added, even when the others fail.
      for(int i=0; i < childNodeCount; i++)
      {
        IDfVirtualDocumentNode child = vdmNode.getChild(i);
        if(createTreeNodeForVdmNode(child, rootObjectId, form))
        {
          isAdded = true;
        }
      }
    }
  }
  catch(DfException dfExcp)
  {
    ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                          "MSG_VDM_CHILD_ERROR",
                                          m_docbaseFolderTreeNode.getTree().getForm(),
                                          null, dfExcp);
  }
  finally
  {
    if(session != null)
      dfSessionMgr.release(session);

    SessionManagerHttpBinding.setCurrentDocbase(docbaseInThread);
  }
  return isAdded;
}

/**
 * Creates a DocbaseFolderTreeNode for the specified IDfVirtualDocumentNode
 * and adds it below the associated DocbaseFolderTreeNode.
 * Returns true if the child node is successfully created.
 */
private boolean createTreeNodeForVdmNode(IDfVirtualDocumentNode vdmNode, String rootObjectId,
                                         Form form)
                                         throws DfException
{
  boolean isAdded = false;

  String vdmNodeId = vdmNode.getId().getId();
  IDfBasicAttributes vdmAttrs = vdmNode.getBasicAttributes();
  String internalNodeId = vdmAttrs.getObjectId().getId();
  String contentType = vdmAttrs.getContentType();
  String objectType = vdmAttrs.getObjectType();
  String objectName = vdmAttrs.getObjectName();
  String linkingDataId = vdmNode.getRelationshipId().getId();
  String nodeType = vdmNode.getVDMNumber();
  boolean isLocked = vdmAttrs.getIsLocked();
  boolean isLockedByCurrentUser = vdmAttrs.getIsLockedByCurrentUser();
  int childNodeCount = 0;

  // Child virtual documents are shown with the "vdoc" type and their real child count, so they can
  // be expanded. Other nodes get 0.
  if(vdmNode.isVirtualDocument())
  {
    //The child vdm node maps to a virtual document.
    objectType = VIRTUAL_DOCUMENT_TYPE;
    childNodeCount = vdmNode.getChildCount();
  }

  String newNodeId = VdmUtil.createNodeIdForVdmNode(rootObjectId, vdmNodeId, 
                                                    nodeType, linkingDataId, internalNodeId);

  //Use the DocbaseIconTag utility class to retrieve the icon
  //image to be used for the node from the form.
  int width = 16;
  // The real object type is used here, not objectType, because for a virtual document objectType
  // has already been replaced with "vdoc".
  String iconImgUrl = DocbaseIconTag.getIconImageUrl(form,contentType,vdmAttrs.getObjectType(),vdmNode.isVirtualDocument(),false,false,width);
  IDocbaseFolderTreeVdmNodeDataHelper vdmDataHelper = DocbaseFolderTree.getDataHelperForVirtualDocuments();
  DocbaseFolderTreeNode childNode = m_docbaseFolderTreeNode.addChildNode(newNodeId, iconImgUrl, objectName,
                                                                  objectType, childNodeCount, vdmDataHelper);
  if(childNode != null)
  {
    //The new child node has been successfully added to the tree.
    isAdded = true;  
    // 1 means restructuring is disabled. That happens when the node cannot be restructured, or
    // when it is locked by a different user.
    int restructuredDisabledForChild = ((vdmNode.canBeRestructured() == false) || (isLocked && isLockedByCurrentUser == false)) ? 1 : 0; 
    IDfVirtualDocumentNode parentNode = vdmNode.getParent();
    IDfBasicAttributes parentAttrs = parentNode.getBasicAttributes();
    boolean parentIsLocked = parentAttrs.getIsLocked();
    boolean parentIsLockedByCurrentUser = parentAttrs.getIsLockedByCurrentUser();
    int restructuredDisabledForParent = ((parentNode.canBeRestructured() == false) || (parentIsLocked && parentIsLockedByCurrentUser == false)) ? 1 : 0;     
    // Dragging the child, or dropping next to it, changes the parent's structure, so those actions
    // depend on the parent's state. Dropping onto the child depends on the child's own state.
    childNode.setIsNodeDragDropEnabled(restructuredDisabledForParent == 0);
    if (restructuredDisabledForParent == 0)  
    {
      //Drop above/below is only allowed when the parent can be restructured.
      childNode.setIsDropAboveNodeEnabled(true);
      childNode.setIsDropBelowNodeEnabled(true);
    }
    if (restructuredDisabledForChild == 0)
    {
      childNode.setIsDropOverNodeEnabled(true);
    }
    childNode.setStatusIcon(DocbaseLockIconUtil.getLockIconImage(isLocked, isLockedByCurrentUser));
    childNode.setLockOwner(vdmNode.getSelectedObject().getString("r_lock_owner"));
  }

  return isAdded;
}

/**
 * Returns the association rootId to be used by the VDM when processing this
 * node.
 */
private String getRootObjectIdForNode()
{
  String nodeId = m_docbaseFolderTreeNode.getId();
  return VdmUtil.getRootObjectIdForNode(nodeId);
}

/**
 * Returns the VDM node ID of the associated vdm node.
 */
private String getVdmNodeIdForNode()
{
  String nodeId = m_docbaseFolderTreeNode.getId();
  return VdmUtil.getVdmNodeIdForNode(nodeId);
}

/**
 * Returns the IDfVirtualDocument root object for the virtual document.
 */
private IDfVirtualDocument getAssociatedVirtualDocumentRoot()
{
  // If there is no root ID, no fetch is tried and null is returned.
  if((m_virtualDocumentRoot == null) && (getRootObjectIdForNode() != null))
  {
    setupVdm();
  }

  return m_virtualDocumentRoot;
}

/**
 * Returns the corresponding IDfVirtualDocumentNode for the DocbaseFolderTreeNode.
 */
private IDfVirtualDocumentNode getAssociatedVirtualDocumentNode()
{
  if(m_virtualDocumentNode == null)
  {
    try
    {
      IDfVirtualDocument vdmRoot = getAssociatedVirtualDocumentRoot();
      if(vdmRoot == null)
        return null;
      String nodeId = m_docbaseFolderTreeNode.getId();
      // An older node ID can be mapped to a new one. When that happens the tree node is renamed
      // first, so that getVdmNodeIdForNode() below reads the updated ID.
      String newNodeId = VdmUtil.mapOldNodeIdToNewNodeId(vdmRoot, nodeId);
      if(nodeId.equals(newNodeId) == false)
      {
        //The mapped node ID is used for the DocbaseFolderTreeNode from now on.
        m_docbaseFolderTreeNode.setId(newNodeId);
      }

      String vdmNodeId = getVdmNodeIdForNode();
      // A null VDM node ID means the tree node is the root of the virtual document.
      if(vdmNodeId == null)
      {
        m_virtualDocumentNode = vdmRoot.getRootNode();
      }
      else
      {
        DfId vdmNodeIdObj = new DfId(vdmNodeId);
        m_virtualDocumentNode = vdmRoot.getNodeFromNodeId(vdmNodeIdObj);
      }
    }
    catch(DfException dfExcp)
    {
      // After an error the cache stays null, so the next call tries the lookup again.
      ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                            "MSG_RETRIEVE_VDM_NODE_ERROR",
                                            m_docbaseFolderTreeNode.getTree().getForm(),
                                            null, dfExcp);
    }
  }

  return m_virtualDocumentNode;
}

/**
 * Retrieves the locale appropriate NlsResourceBundle.
 */
private static synchronized NlsResourceBundle getNlsResourceBundle()
{
  if(g_nlsResourceBundle == null)
  {
    g_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
  }
  return g_nlsResourceBundle;
}

/**
 * Uses the root object ID associated with the helper to retrieve the
 * virtual document from the VdmStore, using a session for the node's docbase.
 */
private void setupVdm()
{
  String rootObjectId = getRootObjectIdForNode();
  VdmStore vdmStore = VdmStore.getInstance();
  String docbase = m_docbaseFolderTreeNode.getDocbaseName();
  IDfSessionManager dfSessionMgr = SessionManagerHttpBinding.getSessionManager();
  String docbaseInThread = SessionManagerHttpBinding.getCurrentDocbase();
  SessionManagerHttpBinding.setCurrentDocbase(docbase);
  IDfSession session = null;

  try
  {
    session = dfSessionMgr.getSession(docbase);
    // If this throws, m_virtualDocumentRoot stays null and callers get null back.
    m_virtualDocumentRoot = vdmStore.get(session, rootObjectId, true);
  }
  catch(DfException dfExcp)
  {
    ErrorMessageService.getService().setNonFatalError(getNlsResourceBundle(),
                                          "MSG_RETRIEVE_VDM_ROOT_ERROR",
                                          m_docbaseFolderTreeNode.getTree().getForm(),
                                          null, dfExcp);
  }
  finally
  {
    if(session != null)
      dfSessionMgr.release(session);

    SessionManagerHttpBinding.setCurrentDocbase(docbaseInThread);
  }
}

}
