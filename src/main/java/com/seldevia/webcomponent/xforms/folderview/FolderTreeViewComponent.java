package com.seldevia.webcomponent.xforms.folderview;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.FolderTreeControl;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeDragDropData;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.foldertree.FolderTree;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

/**
 * Folder tree that stores the selected node in the tab context, tells the page
 * (client event onNodeSelected: object id, type) and remembers
 * the nodes to refresh after a drag and drop.
 */
public class FolderTreeViewComponent extends FolderTree
{
  private ITaskSpaceTabContext m_tabContext = null;
  private String m_dragDropTargetNodeToRefresh;
  private String m_dragDropSourceNodeToRefresh;

  public static final String SHOW_MORE_REPOSITORYID = "selectrepository";

  private static final boolean DEFAULT_ISSHOWFULLPATH = true;

  public FolderTreeViewComponent() { }
  
  private final static String FOLDER_TREE_CONTROL ="FolderTreeView";

  /*
   * Sets the tree root from the folderPath argument, or from the folder of the objectId argument
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    String folderObjectId = args.get("objectId");
    String folderPath = args.get("folderPath");
    FolderTreeControl treeControl = (FolderTreeControl) getControl(FOLDER_TREE_CONTROL, FolderTreeControl.class);

    // An explicit folderPath wins; only without one is the path looked up from objectId, and only
    // then is the root label set.
    if (folderPath == null || folderPath.trim().length() == 0) {
      if (folderObjectId != null) {
        // A failed lookup gives a null path, which is treated as an empty root path.
        folderPath = getFolderPathById(folderObjectId);
        if (folderPath == null) {
          folderPath = "";
        }
        String folderName = getFolderName(folderPath);
        if (isShowFullPath()) {
          treeControl.setRootLabel(folderPath);
        } else {
          treeControl.setRootLabel(folderName);
        }
      } else {
        // With neither argument the root path is empty.
        folderPath = "";
      }
    }

    treeControl.setRootPath(folderPath);

    m_tabContext = TaskSpaceUtil.getTaskSpaceTabContext();
  }

  /**
   * Gets folder path for the folder having the given objectId
   * @param folderId
   * @return the folder path, or null if the folder can't be read
   */
  public static String getFolderPathById(String folderId) {
    String folderPath = null;
    IDfSession folderSession = null;
    IDfSessionManager sessionManager = null;
    try
    {
      sessionManager = SessionManagerHttpBinding.getSessionManager();

      String docbaseName = DocbaseUtils.getDocbaseNameFromId(folderId);
      folderSession = sessionManager.getSession(docbaseName);
      IDfFolder folderObject = (IDfFolder) folderSession.getObject((IDfId) new DfId(folderId));
      // Index 0 takes the first of possibly several folder paths.
      folderPath = folderObject.getFolderPath(0);
    } catch (DfException dfe)
    {
      Trace.error("Failed to get folder path for " + folderId, dfe);
      // the path stays null
    } finally {
      if(folderSession != null) {
        sessionManager.release(folderSession);
      }
    }
    return folderPath;
  }


  public void onexpandTree(FolderTreeControl fc, ArgumentList args)
  {
    FolderTreeControl treeControl = (FolderTreeControl)getControl(FOLDER_TREE_CONTROL, FolderTreeControl.class);

    String currentObjectId = treeControl.getSelectedId();
    // when the tree is focused on a node, use the original node id
    if(treeControl.isTreeFocusedOnNode()) {
      currentObjectId = treeControl.getOriginalNodeIdForFocusedNode(currentObjectId);
    }

    fireNodeSelectedClientEvent(currentObjectId);
  }
  
  protected void fireNodeSelectedClientEvent(String objectId)
  {
    // Keeps the last dot-separated segment of the node id, then the part after any colon, e.g.
    // "a.vdoc:b" gives "b".
    String nodeObjectId = objectId.substring(objectId.lastIndexOf('.')+1);
    int vdocIndex = nodeObjectId.indexOf(":");
    if(vdocIndex != -1) {
      nodeObjectId = nodeObjectId.substring(vdocIndex+1);
    }
    try
    {
      IDfId theId = (IDfId)(new DfId(nodeObjectId));
      // Ids that are not object ids, or objects that can't be read, leave the context unchanged.
      if (theId.isObjectId())
      {
        IDfPersistentObject po = ObjectCacheUtil.getObject(getDfSession(), nodeObjectId);
        if (po != null)
        {
          String objectType = po.getType().getName();
          getContext().set("parentFolderId", nodeObjectId);
          m_tabContext.set("currentObjectId", nodeObjectId);  
          m_tabContext.set("type", objectType);  
          ArgumentList eventArgs = new ArgumentList();
          eventArgs.add("objectId", nodeObjectId);
          eventArgs.add("type", objectType);
          setClientEvent("onNodeSelected", eventArgs);
        }
      }
    }
    catch (DfException e)
    {
      // if the object can't be read, ignore it
    }
  }

  /*
   * see whether we will fire our own client event on a correctly
   * selected node
   */
  public void onclickTree(FolderTreeControl fc, ArgumentList args)
  {
    FolderTreeControl treeControl = (FolderTreeControl)getControl(FOLDER_TREE_CONTROL, FolderTreeControl.class);

    if (treeControl.getSelectedNode() instanceof DocbaseFolderTreeNode)
    {
      DocbaseFolderTreeNode cur = (DocbaseFolderTreeNode) treeControl.getSelectedNode();
  
      DocbaseFolderTreeNode folderLastUsed = null;
      String oldNodeValue = treeControl.getOldValue();
  
      // A click on the show entire tree node fires no selection event.
      if (treeControl.getShowEntireTreeNodeClicked())
      {
        return;
      }
  
      // Determines whether or not to fire an event for the Node Selected
      String selectedObjectId = cur.getUniqueId();
      // when the tree is focused on a node, use the original node id
      if(treeControl.isTreeFocusedOnNode()) {
        selectedObjectId = treeControl.getOriginalNodeIdForFocusedNode(selectedObjectId);
      }
      // Strips up to the first dot, then up to the next dot; the result is not used further.
      String nodeObjectId = selectedObjectId.substring(selectedObjectId.indexOf('.')+1);
      int vdocIndex = nodeObjectId.indexOf('.');
  
      if(vdocIndex != -1) {
        nodeObjectId = nodeObjectId.substring(vdocIndex+1);
      }
      String repositoryId = cur.getDocbaseName();
  
        MessageService.clear(treeControl.getForm());
        // A node with no repository name fires no event and leaves the client docbase unchanged.
        if(repositoryId != null) {
          SessionManagerHttpBinding.setClientDocbase(repositoryId);
          // fire node selection event here
          String nodeIdToFireEventFor = cur.getUniqueId();
          if(treeControl.isTreeFocusedOnNode()) {
            nodeIdToFireEventFor = treeControl.getOriginalNodeIdForFocusedNode(nodeIdToFireEventFor);
          }
          fireNodeSelectedClientEvent(nodeIdToFireEventFor );

        }

    }
    else
    {
      TreeNode selectedNode = treeControl.getSelectedNode();
      // Clicking the show more items node refocuses on its parent and expands it to load the rest.
      if(selectedNode.getId().equals("SHOW_MORE_ITEMS_NODE_ID")) {
        treeControl.setFocusNode(selectedNode.getParent().getUniqueId());
        treeControl.onExpand(treeControl, new ArgumentList());
      }
    }
  }

  /**
   * Set passed in arg objectId as the selected node
   * @param args must have objectId argument
   */
  public void refreshTreeFromId(Control physicalControl, ArgumentList args) {
    String objectId = args.get("objectId");
    if(objectId == null) {
      throw new IllegalArgumentException("Must specify objectId argument!");
    }

    FolderTreeControl treeControl = (FolderTreeControl)getControl(FOLDER_TREE_CONTROL, FolderTreeControl.class);

    TreeNode rootNode = treeControl.getRootNode();

    // A dotted id is taken as a full node path and selected directly.
    boolean isVdoc = objectId.indexOf(".") != -1;

    if(isVdoc) {
       // For Vdoc nodes, select the given node id as it is
      treeControl.setSelectedId(objectId);
    } else {
      if(rootNode.getId().equals(objectId)) {
      // Node being set is the root node set root as selected node instead of setting a node inside
        treeControl.setSelectedNode(rootNode);
      } else {
        // For non-root nodes, append to current selected node id
        treeControl.setSelectedId(treeControl.getSelectedId() + '.' + objectId);
      }
    }
  }

  /**
   * Removes the children of the root node of the folderTree.
   * If the root node was expanded, expands the selected node again.
   */
  public void reloadTree(Control physicalControl, ArgumentList args) {
    String objectId = args.get("objectId");

    FolderTreeControl treeControl = (FolderTreeControl)getControl(FOLDER_TREE_CONTROL, FolderTreeControl.class);

    TreeNode rootNode = treeControl.getRootNode();

    String selectedId = treeControl.getSelectedId();

    // Stays 0 when there is no root, so no re-expansion happens.
    int fetchOldNodeState = 0;

    if(rootNode != null) {
      // Get the last fetch state of root node
      fetchOldNodeState = rootNode.getNodeState();
      // Remove all children of root node
      rootNode.clearChildren();
    }

    if(selectedId != null) {
      // Reselecting after clearing the root's children lets the tree locate the selected node
      // again.
      treeControl.setSelectedId(selectedId);
    }

    // Only node states 2 and 3 cause the selected node to be fetched and expanded again.
    if(fetchOldNodeState == 2 || fetchOldNodeState == 3) {
      TreeNode nodeToReload = treeControl.getSelectedNode();
      if(nodeToReload != null) {
        if(nodeToReload.getChildrenCount() == 0) {
          nodeToReload.getData();
          nodeToReload.expandNode();
        }
      }
    }
  }

  /**
   * Returns the folder name for last path component of given path
   */
  protected String getFolderName(String path) {
    String folderName = "";
    int pathSeperationIndex = path.lastIndexOf('/');
    if( pathSeperationIndex != -1) {
      folderName = path.substring(pathSeperationIndex+1);
    } else {
      folderName = path;
    }
    return folderName;
  }

  /**
   * Checks the folder view configuration whether the full path or only the folder name is displayed
   */
  public boolean isShowFullPath() {
    boolean isShowFullPath = DEFAULT_ISSHOWFULLPATH;
    try {
      FolderViewConfig mapping = getFolderViewConfig();
      if (mapping == null) {
          // A missing mapping keeps the default of showing the full path; errors do the same.
          return isShowFullPath;
      }
      isShowFullPath = mapping.isShowfullpath();
    } catch (Exception e) {
     Trace.error("Failed to get Folder View showfullpath Configuration", e);
    }
    return isShowFullPath;
  }

  /**
   * Retrieves the folder view configuration of the current role for the folder type
   *
   * @throws ConfigServiceException
   */
  private FolderViewConfig getFolderViewConfig() throws ConfigServiceException {
    String applicationName = (String) SessionState.getAttribute("app");
    String role = (String) SessionState.getAttribute("selectedrole");

    TaskSpaceConfigService tsc = TaskSpaceConfigService.getInstance(applicationName);
    FolderViewMap folderViewMap = tsc.getRoleConfig(role, getDfSession(),getContext()).getFolderViewMap();

    String folderId = getInitArgs().get("objectId");
    String currType = TypeUtil.getObjectType(folderId);
    return getMapping(folderViewMap, currType);
  }

  public FolderViewConfig getMapping(FolderViewMap folderViewMap,
                                     String nodeObjectType) {

    FolderViewConfig folderViewMapping = null;
    // dm_folder ends the search up the type hierarchy, so its mapping or null is returned.
    if (nodeObjectType.equals("dm_folder")) {
       folderViewMapping = (FolderViewConfig) folderViewMap.get(nodeObjectType);
      return folderViewMapping;
    } else if ((folderViewMapping = (FolderViewConfig) folderViewMap.get(nodeObjectType)) == null) {
      try {
        String parentFullType = getDfSession().getType(nodeObjectType).getSuperName();
        if (parentFullType != null && parentFullType.length() > 0) {
          // Walks up to the supertype until a mapping is found or no supertype remains.
          return getMapping(folderViewMap, parentFullType);
        }
      } catch (Exception e) {
        Trace.error(this, "Failed to get mapping for parent type.", e);
      }
    }
    // Reached when the type has a mapping, or when the supertype lookup failed or gave none.
    return (FolderViewConfig) folderViewMap.get(nodeObjectType);
  }
 
  /**
   * Overrides original implementation to remember the node ids of the drag source and target nodes to refresh.
   */
  public void onDrop(Control physicalControl, ArgumentList args)
  {
    // The superclass performs the drop first; this method only records nodes to refresh.
    super.onDrop(physicalControl, args);

    Form.OnDropHelper helper = new Form.OnDropHelper(physicalControl, args);

    String dropPosition = helper.getDragDropPosition();

    String targetId = helper.getDropTargetDataId();

    TreeDragDropData dragDropData = (TreeDragDropData)helper.getDropTargetDataProvider().getDragDropData(TreeDragDropData.class, targetId);

    if(dragDropData != null) {
      Tree sourceTree = dragDropData.getTree();
      if(sourceTree instanceof FolderTreeControl) {
        FolderTreeControl folderTree = (FolderTreeControl)sourceTree;

        TreeNode sourceNode = dragDropData.getTreeNode();

        if(sourceNode != null) {
           // Set the target to refresh...
          TreeNode parent = null;
          TreeNode currentFocusedNode = folderTree.getFocusedNode();
          // undo the focus to restore the tree with its original children, re-apply it afterwards
          String focusedNodeUniqueId = null;
          // The focus is undone so parents are read from the unfocused tree, then restored with
          // the original id.
          if(currentFocusedNode != null) {
            focusedNodeUniqueId = folderTree.getOriginalNodeIdForFocusedNode(currentFocusedNode.getUniqueId());
            folderTree.undoTreeRefocus();
          }
          // Above or below targets the node's parent; over targets the node itself; any other
          // position sets nothing.
          if(dropPosition.equals("above") || dropPosition.equals("below")) {
            parent = sourceNode.getParent();
          } else if(dropPosition.equals("over")) {
            parent = sourceNode;
          }

          if(parent != null) {
            String id = parent.getId();
            if(id != null) {
              // A vdoc parent is replaced by its own folder parent.
              if(id.startsWith("vdoc:")) {
                parent = parent.getParent();
              }
            }
          }

          if(parent != null) {
            m_dragDropTargetNodeToRefresh = parent.getUniqueId();
          }
          // focus the tree on the node again as before
          if(currentFocusedNode != null) {
            folderTree.focusTreeOnNode(focusedNodeUniqueId, false);
          }
        }
      }
    }
    // find out the source of the drag, if multiselection in action there's
    // a corresponding set of data Ids to obtain from the data providers.
    String[] sourceIds = helper.getDragSourceDataIds();
    IDragDropDataProvider[] providers = helper.getDragSourceDataProviders();
    // Sources are read only when ids and providers pair up one to one; otherwise none are
    // recorded.
    if( sourceIds.length == providers.length) {
      for( int i = 0; i < sourceIds.length; i++ ) {
        TreeDragDropData sourceDragDropData = (TreeDragDropData)providers[i].getDragDropData(TreeDragDropData.class, sourceIds[i]);
        if(sourceDragDropData != null) {
          Tree sourceTree = sourceDragDropData.getTree();
          if(sourceTree instanceof FolderTreeControl) {
            FolderTreeControl folderTree = (FolderTreeControl)sourceTree;

            TreeNode sourceNode = sourceDragDropData.getTreeNode();
            if(sourceNode != null) {
               // set source to refresh...
              // undo the focus to restore the tree with its original children, re-apply it afterwards
              TreeNode currentFocusedNode = folderTree.getFocusedNode();
              String origSrcNodeUniqueId = null;
              if(currentFocusedNode != null) {
                origSrcNodeUniqueId = folderTree.getOriginalNodeIdForFocusedNode(currentFocusedNode.getUniqueId());
                folderTree.undoTreeRefocus();
              }
              TreeNode parent = sourceNode.getParent();
              // Assumes the source node has a parent; a root node here would throw.
              if(parent.getId().startsWith("vdoc:")) {
                // If parent is a vdoc, take the actual folder parent of vdoc node...
                parent = parent.getParent();
              }

              // With several sources only the last one's parent is kept.
              m_dragDropSourceNodeToRefresh = parent.getUniqueId() ;
              // A source inside the target path is dropped, since refreshing the target covers it.
              if( m_dragDropTargetNodeToRefresh != null && m_dragDropSourceNodeToRefresh.startsWith( m_dragDropTargetNodeToRefresh ) )
              {
                  m_dragDropSourceNodeToRefresh = null;
              }
              // focus the tree on the node again as before
              if(currentFocusedNode != null) {
                folderTree.focusTreeOnNode(origSrcNodeUniqueId, false);
              }
            }
          }
        }
      }
    }
  }
}
