/*
 * Builds a docbase folder tree whose root is either the current docbase or a folder found by a
 * path query, and keeps each folder node's open or closed state in step with the tree's selection.
 * The tree can be "focused" on one node: the root's other children are hidden, the node is moved
 * under the root, and a show-entire-tree item is optionally added; selecting that item or an
 * unrelated id undoes the focus. While focused, incoming selection ids are rewritten between the
 * node's original and focused positions. Drag-and-drop calls are delegated to a builder that
 * onInit configures from the component's "dragdrop" element. The show-more threshold, its enabled
 * flag and the message bundle are static, loaded lazily and shared by every instance.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeDragDropDataProviderProxy;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

public class DocbaseFolderTree extends Tree
{
    /**
     * Name of the request parameter read in onExpand; only the value "decrement" keeps a node's
     * hidden-children count instead of resetting it to 0.
     */
    public static final String HIDDEN_ITEM_COUNT = "hiddenItemCount";
    private static final String DECREMENT = "decrement";
    /**
     * Static, so every instance reads the depth stored by whichever tree ran onInit most recently.
     */
    protected static int m_nOriginalRootDepth;
    private String m_strRootPath;
    private boolean m_bIncludeVirtualDocuments;
    private boolean m_bIncludeAssemblyDocuments;
    private boolean m_bEnableTreeNodeSort;
    private static final String SUB_ICONFOLDER = "icons/type/";
    protected static final String DBTREENODE = "DBTN";
    protected static final String DBTREEITEM = "DBIT";
    private static final String TYPE_ICON_PATH = "icons/type/";
    private static final String ICON_DOCBASE = "t_docbase_16.gif";
    private static final String ICON_CABINET = "t_dm_cabinet_16.gif";
    private static final String ICON_CABINET_OPEN = "t_dm_cabinet_open_16.gif";
    private static final String ICON_FOLDER = "t_dm_folder_16.gif";
    private static final String ICON_FOLDER_OPEN = "t_dm_folder_open_16.gif";
    /**
     * Public static icon paths, each made of the "icons/type/" prefix plus a file name; changing
     * one affects every tree that resolves icons afterwards.
     */
    public static String m_strIconDocbase = "icons/type/t_docbase_16.gif";
    public static String m_strIconCabinet = "icons/type/t_dm_cabinet_16.gif";
    public static String m_strIconCabinetOpen = "icons/type/t_dm_cabinet_open_16.gif";
    public static String m_strIconFolder = "icons/type/t_dm_folder_16.gif";
    public static String m_strIconFolderOpen = "icons/type/t_dm_folder_open_16.gif";
    private boolean m_bExpandRoot;
    private boolean m_bSelected;
    private boolean m_bShowLockedIcon;
    /**
     * 0 means "not yet loaded"; getFolderShowMoreThreshold replaces it with a positive value on
     * first use.
     */
    private static int m_folderShowMoreThreshold;
    /**
     * null means "not yet loaded"; getFolderShowMoreNodeEnabled fills it on first use.
     */
    private static Boolean m_folderShowMoreNodeEnabled;
    /**
     * Non-null exactly while the tree is focused on a node; m_originalFocusedNodeParent is where
     * that node goes back to when the focus is undone.
     */
    private DocbaseFolderTreeNode m_focusedNode;
    private DocbaseFolderTreeNode m_originalFocusedNodeParent;
    /**
     * Set when a SHOW_ENTIRE_TREE_NODEID id is passed to setValue, and cleared only by
     * resetShowEntireTreeClicked.
     */
    private boolean m_showEntireTreeNodeClicked;
    /**
     * Scroll offsets saved by focusTreeOnNode; scrollIfNeeded puts them back once, after
     * undoTreeRefocus sets m_needToScroll.
     */
    private String m_originalXOffset;
    private String m_originalYOffset;
    private boolean m_needToScroll;
    private static NlsResourceBundle g_nlsResourceBundle;
    /**
     * Format classes named by TreeDragDropDataProviderProxy entries in the drag-drop config; being
     * a HashSet, duplicate entries collapse to one class.
     */
    private HashSet m_dragDropFormats;
    private DragDropSupportBuilder m_dragDropSupportBuilder;
    private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNlsProp";

    /**
     * Defaults: node sorting, root expansion, automatic first selection and locked icons are all
     * on, icons are shown, and children are not cached.
     */
    public DocbaseFolderTree()
    {
        m_strRootPath = null;
        m_bIncludeVirtualDocuments = false;
        m_bIncludeAssemblyDocuments = false;
        m_bEnableTreeNodeSort = true;
        m_bExpandRoot = true;
        m_bSelected = true;
        m_bShowLockedIcon = true;
        m_focusedNode = null;
        m_originalFocusedNodeParent = null;
        m_showEntireTreeNodeClicked = false;
        m_originalXOffset = null;
        m_originalYOffset = null;
        m_needToScroll = false;
        m_dragDropFormats = new HashSet();
        m_dragDropSupportBuilder = new DragDropSupportBuilder();
        setShowIcons(true);
        setCacheChildren(false);
    }

    /**
     * super.onInit runs first, then drag-drop setup (only when the form is a Component), then root
     * creation, selection and optional root expansion. A root path with a trailing slash is
     * trimmed first, e.g. "/Cab/Sub/" becomes "/Cab/Sub" with depth 2.
     */
    public void onInit(ArgumentList argumentlist)
    {
        DocbaseFolderTreeNode docbasefoldertreenode = null;
        super.onInit(argumentlist);
        Form form = getForm();
        if(form instanceof Component)
        {
            DragDropSupportBuilder dragdropsupportbuilder = getDragDropSupportBuilder();
            IConfigElement iconfigelement = ((Component)form).lookupElement("dragdrop");
            dragdropsupportbuilder.initialize(iconfigelement);
            Iterator iterator = dragdropsupportbuilder.getDragDropDataProviders();
            while(iterator.hasNext()) 
            {
                Object provider = iterator.next();
                // Proxy providers are handed this tree so they can answer for its items; other
                // provider types are left as the builder made them.
                if(provider instanceof TreeDragDropDataProviderProxy)
                    ((TreeDragDropDataProviderProxy)provider).initialize(this);
            }
            initializeDragDropFormats(iconfigelement);
        }
        int rootDepth = 0;
        String rootPath = getRootPath();
        String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        // With no root path the root id is "/" plus the docbase name, e.g. "/docA", with the
        // docbase icon and a root depth of 0.
        if(rootPath == null || rootPath.length() == 0)
            docbasefoldertreenode = createRootDocbaseNode(("/" + currentDocbase), m_strIconDocbase, currentDocbase, "docbase", currentDocbase);
        else
        {
            if(rootPath.charAt(rootPath.length() - 1) == '/')
                rootPath = rootPath.substring(0, rootPath.length() - 1);
            docbasefoldertreenode = createRootNodeFromPath(rootPath, currentDocbase);
            rootDepth = getDepthOfPath(rootPath);
        }
        m_nOriginalRootDepth = rootDepth;
        // An already held selected id goes through the setSelectedId override below, so focus
        // remapping and partial-path node creation run against the newly created root.
        if(m_strSelectedId != null)
            setSelectedId(m_strSelectedId);
        // Skipped when setExpandRoot(false) was called or no root was created; otherwise getData
        // is called on the root before expandNode.
        if(m_bExpandRoot && docbasefoldertreenode != null)
        {
            docbasefoldertreenode.getData();
            docbasefoldertreenode.expandNode();
        }
    }

    public String getRootPath()
    {
        return m_strRootPath;
    }

    public void setRootPath(String rootPath)
    {
        m_strRootPath = rootPath;
    }

    public boolean getIncludeVirtualDocuments()
    {
        return m_bIncludeVirtualDocuments;
    }

    public void setIncludeVirtualDocuments(boolean includeVirtualDocuments)
    {
        m_bIncludeVirtualDocuments = includeVirtualDocuments;
    }

    public boolean getIncludeAssemblyDocuments()
    {
        return m_bIncludeAssemblyDocuments;
    }

    public void setIncludeAssemblyDocuments(boolean includeAssemblyDocuments)
    {
        m_bIncludeAssemblyDocuments = includeAssemblyDocuments;
    }

    public void setEnableTreeNodeSort(boolean enableTreeNodeSort)
    {
        m_bEnableTreeNodeSort = enableTreeNodeSort;
    }

    public boolean getEnableTreeNodeSort()
    {
        return m_bEnableTreeNodeSort;
    }

    public int getOriginalRootDepth()
    {
        return m_nOriginalRootDepth;
    }

    /**
     * Creates a parentless node through createDocbaseNode and stores it as the tree's root;
     * createRootNodeFromPath also uses it, so the root id is either "/docbase" or a folder object
     * id.
     */
    public DocbaseFolderTreeNode createRootDocbaseNode(String nodeId, String icon, String label, String type, String docbaseName)
    {
        DocbaseFolderTreeNode docbasefoldertreenode = createDocbaseNode(nodeId, icon, label, type, docbaseName, null);
        docbasefoldertreenode.setDocbaseName(docbaseName);
        m_rootNode = docbasefoldertreenode;
        return docbasefoldertreenode;
    }

    public DocbaseFolderTreeNode createDocbaseNode(String nodeId, String icon, String label, String type, String docbaseName, TreeNode parentNode)
    {
        DocbaseFolderTreeNode docbasefoldertreenode = new DocbaseFolderTreeNode(this, nodeId, icon, label, type, docbaseName, parentNode);
        // Only the first visible node created while the tree has no value becomes the selection:
        // once a value is set, later nodes skip this block. The root counts as visible only when
        // showRoot() is true.
        if(m_bSelected && (showRoot() || parentNode != null) && getValue() == null)
        {
            // setValue here runs the override below, which opens the folder only if getNodeWithId
            // finds the new node, so openFolder is also called directly on it.
            setValue(docbasefoldertreenode.getUniqueId());
            updateOldValue();
            docbasefoldertreenode.openFolder();
        }
        return docbasefoldertreenode;
    }

    /**
     * When the expanded node has a show-more child, the node's data is reloaded before the base
     * expansion runs. The child id is the focus id plus ".SHOW_MORE_ITEMS_NODE_ID", e.g. "R.F"
     * gives "R.F.SHOW_MORE_ITEMS_NODE_ID".
     */
    public void onExpand(Tree tree, ArgumentList argumentlist)
    {
        String focusNodeId = tree.getFocusNode();
        TreeNode treenode = tree.getNodeWithId(focusNodeId + "." + "SHOW_MORE_ITEMS_NODE_ID");
        if(treenode != null)
        {
            DocbaseFolderTreeNode docbasefoldertreenode = (DocbaseFolderTreeNode)tree.getNodeWithId(tree.getFocusNode());
            String hiddenItemCount = getForm().getPageContext().getRequest().getParameter("hiddenItemCount");
            // Any value other than "decrement", or no parameter at all, sets the hidden count to 0
            // before getData.
            if(hiddenItemCount == null || !"decrement".equals(hiddenItemCount))
                docbasefoldertreenode.setHiddenChildrenCount(0);
            docbasefoldertreenode.getData();
        }
        super.onExpand(tree, argumentlist);
    }

    /**
     * value must not be null, since endsWith is called on it first. An id ending in
     * SHOW_ENTIRE_TREE_NODEID never becomes the value; it undoes the focus instead. Any other id
     * closes the previously selected folder node and opens the new one, and ids of nodes that are
     * not DocbaseFolderTreeNode leave folder state untouched.
     */
    public void setValue(String value)
    {
        if(value.endsWith("SHOW_ENTIRE_TREE_NODEID"))
        {
            undoTreeRefocus();
            m_showEntireTreeNodeClicked = true;
        } else
        {
            String oldValue = getValue();
            super.setValue(value);
            String newValue = getValue();
            if(oldValue != null && oldValue.length() > 0)
            {
                TreeNode oldNode = getNodeWithId(oldValue);
                if(oldNode instanceof DocbaseFolderTreeNode)
                    ((DocbaseFolderTreeNode)oldNode).closeFolder();
            }
            if(newValue != null && newValue.length() > 0)
            {
                TreeNode newNode = getNodeWithId(newValue);
                if(newNode instanceof DocbaseFolderTreeNode)
                    ((DocbaseFolderTreeNode)newNode).openFolder();
            }
        }
    }

    public boolean getShowEntireTreeNodeClicked()
    {
        return m_showEntireTreeNodeClicked;
    }

    public void setShowLockedIcon(boolean showLockedIcon)
    {
        m_bShowLockedIcon = showLockedIcon;
    }

    public boolean getShowLockedIcon()
    {
        return m_bShowLockedIcon;
    }

    public void setExpandRoot(boolean expandRoot)
    {
        m_bExpandRoot = expandRoot;
    }

    public void setSelected(boolean selected)
    {
        m_bSelected = selected;
    }

    /**
     * Null, empty or unknown ids do nothing. An existing focus is undone first, which returns the
     * old node to its parent, and then the root's visible children are hidden. The original parent
     * is read before the node is added under the root, so it can be restored later.
     */
    public void focusTreeOnNode(String nodeId, boolean showEntireTreeNode)
    {
        DocbaseFolderTreeNode docbasefoldertreenode = null;
        DocbaseFolderTreeNode parentNode = null;
        if(nodeId == null || nodeId.length() == 0)
            return;
        docbasefoldertreenode = (DocbaseFolderTreeNode)getNodeWithId(nodeId);
        if(docbasefoldertreenode == null)
            return;
        parentNode = (DocbaseFolderTreeNode)docbasefoldertreenode.getParent();
        if(m_focusedNode != null)
        {
            removeShowEntireTreeNode();
            returnFocusedNodeToOriginalLocation();
        }
        hideExistingChildren();
        m_focusedNode = docbasefoldertreenode;
        m_originalFocusedNodeParent = parentNode;
        TreeNode rootnode = getRootNode();
        if(showEntireTreeNode)
        {
            // The label comes from the shared NLS bundle in the current locale, and the item is
            // created with the root as its parent.
            String label = getResourceBundle().getString("MSG_SHOW_ENTIRE_TREE", LocaleService.getLocale());
            TreeNode showEntireTreeNodeItem = new TreeNode(this, "SHOW_ENTIRE_TREE_NODEID", null, label, rootnode);
            showEntireTreeNodeItem.setNodeState(3);
        }
        rootnode.addChild(m_focusedNode);
        setSelectedId(m_focusedNode.getUniqueId());
        // A tree with its own height or width scrolls internally, so its offsets are saved;
        // otherwise the form's offsets are saved. scrollIfNeeded uses the same test when it
        // restores them.
        if(getHeight() != null || getWidth() != null)
        {
            m_originalXOffset = getXIOffset();
            m_originalYOffset = getYIOffset();
        } else
        {
            Form form = getForm();
            m_originalXOffset = form.getXOffset();
            m_originalYOffset = form.getYOffset();
        }
    }

    /**
     * The selected node object is captured before the focused node moves back, and its unique id
     * is read afterwards, so the selection follows the node to its original position. Every direct
     * child of the root is made visible again, and a scroll restore is queued for scrollIfNeeded.
     */
    public final void undoTreeRefocus()
    {
        TreeNode treenode = getSelectedNode();
        removeShowEntireTreeNode();
        returnFocusedNodeToOriginalLocation();
        restoreExistingChildren();
        if(treenode != null)
            setSelectedId(treenode.getUniqueId());
        m_needToScroll = true;
    }

    public final DocbaseFolderTreeNode getFocusedNode()
    {
        return m_focusedNode;
    }

    public boolean isTreeFocusedOnNode()
    {
        return m_focusedNode != null;
    }

    /**
     * Turns an id under the focused node into the id it has at the node's original place. Example:
     * focused node "F" with id "R.F" and original parent "R.P"; "R.F.C" becomes "R.P" + "." + "F"
     * + ".C" = "R.P.F.C". Ids that do not start with the focused id, and every id while unfocused,
     * are returned unchanged.
     */
    public String getOriginalNodeIdForFocusedNode(String nodeId)
    {
        String originalNodeId = nodeId;
        if(isTreeFocusedOnNode())
        {
            String focusedId = m_focusedNode.getUniqueId();
            if(nodeId.startsWith(focusedId))
            {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(m_originalFocusedNodeParent.getUniqueId());
                stringbuffer.append(".");
                stringbuffer.append(m_focusedNode.getId());
                stringbuffer.append(nodeId.substring(focusedId.length()));
                originalNodeId = stringbuffer.toString();
            }
        }
        return originalNodeId;
    }

    /**
     * Each call returns a new helper instance; nothing is cached.
     */
    public static IDocbaseFolderTreeVdmNodeDataHelper getDataHelperForVirtualDocuments()
    {
        return new VDMNodeDataHelper();
    }

    public static IDocbaseFolderTreeAssemblyNodeDataHelper getDataHelperForAssemblies()
    {
        return new AssemblyNodeDataHelper();
    }

    /**
     * These drag-drop methods hand the call straight to the builder configured in onInit;
     * isDragEnabled also requires the tree's own drag flag.
     */
    public IDragDropData getDragDropData(Class format, String itemId)
    {
        return m_dragDropSupportBuilder.getDragDropData(format, itemId);
    }

    public IDragDropDataProvider.SupportOptions isFormatSupportedForItem(Class format, String itemId)
    {
        return m_dragDropSupportBuilder.isFormatSupportedForItem(format, itemId);
    }

    public Class[] getFormats()
    {
        return m_dragDropSupportBuilder.getFormats();
    }

    public boolean isDragEnabled()
    {
        return getDragEnabled() && m_dragDropSupportBuilder.isDragEnabled();
    }

    public IDragSourceAction[] getDragSourceActions()
    {
        return m_dragDropSupportBuilder.getDragSourceActions();
    }

    public boolean executeDragSourceAction(Form form, String sourceId, String targetId, IDragDropDataProvider dataProviders[], IDragDropDataProvider dataProvider, String items[], String actionName)
    {
        return m_dragDropSupportBuilder.executeDragSourceAction(form, sourceId, targetId, dataProviders, dataProvider, items, actionName);
    }

    public boolean isDropEnabled()
    {
        return m_dragDropSupportBuilder.isDropEnabled();
    }

    public IDropTargetAction[] getDropTargetActions()
    {
        return m_dragDropSupportBuilder.getDropTargetActions();
    }

    public boolean executeDropTargetAction(Form form, String sourceId, String targetId, IDragDropDataProvider dataProviders[], IDragDropDataProvider dataProvider, String items[], String actionName)
    {
        return m_dragDropSupportBuilder.executeDropTargetAction(form, sourceId, targetId, dataProviders, dataProvider, items, actionName);
    }

    /**
     * Copies the configured format set into an array of the same size, in the set's iteration
     * order, which is not fixed.
     */
    protected Class[] getDragDropFormats()
    {
        int size = m_dragDropFormats.size();
        Class formats[] = new Class[size];
        Iterator iterator = m_dragDropFormats.iterator();
        for(int index = 0; index < size; index++)
            formats[index] = (Class)iterator.next();

        return formats;
    }

    /**
     * Applies to selections that arrive from the browser the same close-old, open-new folder
     * handling that setValue applies to selections set in code, but only when the base class
     * reports a change.
     */
    public void updateStateFromRequest()
    {
        super.updateStateFromRequest();
        if(hasChanged())
        {
            String oldValue = getOldValue();
            if(oldValue != null && oldValue.length() > 0)
            {
                TreeNode oldNode = getNodeWithId(oldValue);
                if(oldNode instanceof DocbaseFolderTreeNode)
                    ((DocbaseFolderTreeNode)oldNode).closeFolder();
            }
            String value = getValue();
            if(value != null && value.length() > 0)
            {
                TreeNode newNode = getNodeWithId(value);
                if(newNode instanceof DocbaseFolderTreeNode)
                    ((DocbaseFolderTreeNode)newNode).openFolder();
            }
        }
    }

    /**
     * While focused, an id that is neither the root nor under the focused node is either rewritten
     * or ends the focus. Example: focused "R.F" with original id "R.P.F": "R.P.F.C" becomes
     * "R.F.C", while "R.Q" calls undoTreeRefocus and is kept as it is. The id then passes through
     * VdmUtil before being selected.
     */
    public void setSelectedId(String id)
    {
        if(id != null && id.length() > 0)
        {
            if(isTreeFocusedOnNode())
            {
                String rootId = getRootNode().getUniqueId();
                String focusedId = m_focusedNode.getUniqueId();
                if(!id.equals(rootId) && !id.startsWith(focusedId))
                {
                    // Map ids from the original tree location onto the refocused node
                    String originalFocusedId = getOriginalNodeIdForFocusedNode(focusedId);
                    if(id.startsWith(originalFocusedId))
                    {
                        String remainder = id.substring(originalFocusedId.length());
                        id = focusedId + remainder;
                    } else
                    {
                        undoTreeRefocus();
                    }
                }
            }
            id = VdmUtil.updateVdmPortionsOfId(id);
        }
        super.setSelectedId(id);
        // A partial folder path may name a node that did not exist at the first call; once
        // createPartialFolderPathFolderNode adds it, the id is selected again so the selection
        // resolves to the new node.
        if(id != null && id.length() > 0 && isPartialFolderPath(id) && createPartialFolderPathFolderNode(id))
        {
            super.setSelectedId(id);
        }
    }

    // True when the id contains a folder (0b) segment but no cabinet (0c) segment
    private static boolean isPartialFolderPath(String id)
    {
        // Matches anywhere in the id, e.g. "R.0b1" is partial but "R.0c1.0b2" is not.
        int folderIndex = id.indexOf(".0b");
        int cabinetIndex = id.indexOf(".0c");
        return folderIndex != -1 && cabinetIndex == -1;
    }

    // Adds the first folder of a partial path under its nearest known node, labelled ".../<name>"
    private boolean createPartialFolderPathFolderNode(String id)
    {
        // Trace for "R.0bA.0bB": the parent id is "R", the next separator after the first folder
        // segment gives folderNodeId "R.0bA", and folderId is "0bA". For "R.0bA" the whole id is
        // the node id. Nothing is created when the node already exists or the parent is unknown.
        boolean created = false;
        int folderIndex = id.indexOf(".0b");
        String parentId = id.substring(0, folderIndex);
        String folderNodeId = id;
        int separatorIndex = id.indexOf(".", folderIndex + 1);
        if(separatorIndex != -1)
            folderNodeId = id.substring(0, separatorIndex);
        String folderId = folderNodeId;
        separatorIndex = folderNodeId.lastIndexOf(".");
        if(separatorIndex != -1)
            folderId = folderNodeId.substring(separatorIndex + 1);
        TreeNode treenode = getNodeWithId(folderNodeId);
        if(treenode == null)
        {
            DocbaseFolderTreeNode docbasefoldertreenode = (DocbaseFolderTreeNode)getNodeWithId(parentId);
            if(docbasefoldertreenode != null)
            {
                String docbaseName = docbasefoldertreenode.getDocbaseName();
                IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
                IDfSession idfsession = null;
                try
                {
                    idfsession = idfsessionmanager.getSession(docbaseName);
                    IDfFolder idffolder = (IDfFolder)ObjectCacheUtil.getObject(idfsession, folderId);
                    // Reference folders are not added. A DfException leaves created false, and the
                    // session is released in every case.
                    if(idffolder != null && !idffolder.isReference())
                    {
                        String label = ".../" + idffolder.getObjectName();
                        String typeName = idffolder.getType().getName();
                        // The node gets the depth-1 icon for its type, and the parent is re-sorted
                        // so the new child takes its sorted place.
                        createDocbaseNode(folderId, getIconForDepth(1, typeName), label, typeName, docbaseName, docbasefoldertreenode);
                        docbasefoldertreenode.sortData();
                        created = true;
                    }
                }
                catch(DfException dfexception) { }
                finally
                {
                    if(idfsession != null)
                        idfsessionmanager.release(idfsession);
                }
            }
        }
        return created;
    }

    /**
     * Same prefix as TYPE_ICON_PATH and the static icon paths.
     */
    public String getIconFolder()
    {
        return "icons/type/";
    }

    /**
     * Depth 0 (or negative) gives the docbase icon, 1 the cabinet icon, and 2 or more the folder
     * icon.
     */
    public String getIconForDepth(int depth)
    {
        String icon;
        if(depth >= 2)
            icon = m_strIconFolder;
        else
        if(depth == 1)
            icon = m_strIconCabinet;
        else
            icon = m_strIconDocbase;
        return icon;
    }

    /**
     * Looks for "icons/type/t_<type>_16.gif" through the theme resolver, moving to the supertype
     * each time nothing is found, until a path is found or the supertype name is null or empty.
     * With no match, a null or empty type, or a DfException, the plain depth icon is returned. The
     * session for the current docbase is released in every case.
     */
    public String getIconForDepth(int depth, String typeName)
    {
        String iconPath = null;
        IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
        IDfSession idfsession = null;
        try
        {
            idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // Walk up the type hierarchy until a type icon is found
            while(iconPath == null && typeName != null && typeName.length() > 0)
            {
                iconPath = BrandingService.getThemeResolver().getResourcePath("icons/type/t_" + typeName + "_16.gif", getForm().getPageContext(), false);
                if(iconPath == null)
                    typeName = idfsession.getType(typeName).getSuperName();
            }
        }
        catch(DfException dfexception) { }
        finally
        {
            if(idfsession != null)
                idfsessionmanager.release(idfsession);
        }
        if(iconPath == null)
            iconPath = getIconForDepth(depth);
        return iconPath;
    }

    /**
     * Clears the flag that setValue sets when the show-entire-tree item is chosen.
     */
    protected void resetShowEntireTreeClicked()
    {
        m_showEntireTreeNodeClicked = false;
    }

    /**
     * Runs at most once for each undoTreeRefocus: the flag is cleared after the offsets are put
     * back on the tree or on the form, matching where focusTreeOnNode saved them.
     */
    protected void scrollIfNeeded()
    {
        if(m_needToScroll)
        {
            if(getHeight() != null || getWidth() != null)
            {
                setXIOffset(m_originalXOffset);
                setYIOffset(m_originalYOffset);
            } else
            {
                Form form = getForm();
                form.setXOffset(m_originalXOffset);
                form.setYOffset(m_originalYOffset);
            }
            m_needToScroll = false;
        }
    }

    protected DragDropSupportBuilder getDragDropSupportBuilder()
    {
        return m_dragDropSupportBuilder;
    }

    /**
     * Runs a DQL query against the current docbase for a folder with any r_folder_path equal to
     * the quoted path, and builds the root from the first row only. The root id is the folder's
     * object id, and its icon comes from the path depth and object type. docbaseName is passed to
     * the node and is not used for the session.
     */
    protected DocbaseFolderTreeNode createRootNodeFromPath(String path, String docbaseName)
    {
        DocbaseFolderTreeNode docbasefoldertreenode = null;
        IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
        IDfSession idfsession = null;
        IDfCollection idfcollection = null;
        try
        {
            idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            StringBuffer stringbuffer = new StringBuffer(256);
            stringbuffer.append("select r_object_id,object_name,r_object_type, r_link_cnt ");
            stringbuffer.append("from dm_folder where any r_folder_path =");
            stringbuffer.append(DfUtil.toQuotedString(path));
            IDfQuery idfquery = DfcUtils.getClientX().getQuery();
            idfquery.setDQL(stringbuffer.toString());
            idfcollection = idfquery.execute(idfsession, 0);
            if(idfcollection.next())
            {
                String objectId = idfcollection.getString("r_object_id");
                String objectName = idfcollection.getString("object_name");
                String objectType = idfcollection.getString("r_object_type");
                int linkCount = idfcollection.getInt("r_link_cnt");
                docbasefoldertreenode = createRootDocbaseNode(objectId, getIconForDepth(getDepthOfPath(path), objectType), objectName, objectType, docbaseName);
                // Example: threshold 100 and r_link_cnt 250 give a hidden-children count of 250;
                // with the feature disabled, or a threshold of Integer.MAX_VALUE, the count is
                // never set here.
                if(getFolderShowMoreNodeEnabled() && linkCount > getFolderShowMoreThreshold())
                    docbasefoldertreenode.setHiddenChildrenCount(linkCount);
            } else
            {
                // A missing folder is a runtime failure here, so onInit fails rather than building
                // an empty tree.
                throw new WrapperRuntimeException("Cannot find docbase folder with path " + path);
            }
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to read node", dfexception);
        }
        finally
        {
            // The collection is closed before the session is released, and the inner finally
            // releases the session even when close throws.
            try
            {
                if(idfcollection != null)
                    idfcollection.close();
            }
            catch(DfException closeException)
            {
                throw new WrapperRuntimeException("Failed to get folder", closeException);
            }
            finally
            {
                if(idfsession != null)
                    idfsessionmanager.release(idfsession);
            }
        }
        return docbasefoldertreenode;
    }

    /**
     * Counts '/' characters except in the last position, so a trailing slash is ignored:
     * "/Cab/Sub" gives 2, "/Cab/" gives 1, and "" gives 0.
     */
    protected int getDepthOfPath(String path)
    {
        int depth = 0;
        for(int index = 0; index < path.length() - 1; index++)
            if(path.charAt(index) == '/')
                depth++;

        return depth;
    }

    /**
     * Loaded once under the class lock, with 0 as the "unloaded" marker checked both before and
     * inside the lock. A missing bundle or key surfaces as ResourceBundle's
     * MissingResourceException. The locale of the first caller picks the bundle for all later
     * calls.
     */
    public static int getFolderShowMoreThreshold()
    {
        if(m_folderShowMoreThreshold == 0)
        {
            synchronized(DocbaseFolderTree.class)
            {
                if(m_folderShowMoreThreshold == 0)
                {
                    ResourceBundle resourcebundle = ResourceBundle.getBundle("com.seldevia.web.formext.Environment", LocaleService.getLocale());
                    String value = null;
                    if(resourcebundle == null)
                        throw new WrapperRuntimeException("DocbaseFolderTree: Cannot locate com.seldevia.web.formext.Environment.properties");
                    value = resourcebundle.getString("DocbaseFolderTreeShowMoreThreshold");
                    try
                    {
                        m_folderShowMoreThreshold = Integer.parseInt(value);
                    }
                    catch(NumberFormatException numberformatexception)
                    {
                        // an unparsable value leaves the threshold unlimited below
                    }
                    // 0 or a negative value becomes Integer.MAX_VALUE, so the "link count >
                    // threshold" test never holds, and the stored value is never 0 again, so it is
                    // not reloaded.
                    if(m_folderShowMoreThreshold <= 0)
                        m_folderShowMoreThreshold = 0x7fffffff;
                }
            }
        }
        return m_folderShowMoreThreshold;
    }

    /**
     * Loaded once under the class lock. Boolean.valueOf gives true only for "true" in any letter
     * case, so any other non-empty text disables the feature, while an empty value enables it.
     */
    public static synchronized boolean getFolderShowMoreNodeEnabled()
    {
        if(m_folderShowMoreNodeEnabled == null)
        {
            ResourceBundle resourcebundle = ResourceBundle.getBundle("com.seldevia.web.formext.Environment", LocaleService.getLocale());
            String value = null;
            if(resourcebundle == null)
                throw new WrapperRuntimeException("DocbaseFolderTree: Cannot locate com.seldevia.web.formext.Environment.properties");
            value = resourcebundle.getString("DocbaseFolderTreeShowMoreNodeEnabled");
            if(value != null && value.length() > 0)
                m_folderShowMoreNodeEnabled = Boolean.valueOf(value);
            else
                m_folderShowMoreNodeEnabled = Boolean.TRUE;
        }
        return m_folderShowMoreNodeEnabled.booleanValue();
    }

    /**
     * Searches only the root's direct children, so the item is found only where focusTreeOnNode
     * put it.
     */
    private void removeShowEntireTreeNode()
    {
        TreeNode rootNode = getRootNode();
        TreeNode showEntireTreeNode = getChildNodeWithId("SHOW_ENTIRE_TREE_NODEID", rootNode);
        if(showEntireTreeNode != null)
            rootNode.removeChild(showEntireTreeNode);
    }

    /**
     * Called before the focused node is added under the root, so that node stays visible while the
     * root's earlier children are hidden.
     */
    private void hideExistingChildren()
    {
        Iterator iterator = getRootNode().getVisibleChildren();
        while(iterator.hasNext()) 
        {
            TreeNode treenode = (TreeNode)iterator.next();
            treenode.setVisible(false);
        }
    }

    /**
     * Clearing m_focusedNode ends focused mode, so isTreeFocusedOnNode returns false afterwards
     * and a second call does nothing.
     */
    private void returnFocusedNodeToOriginalLocation()
    {
        if(m_focusedNode != null)
        {
            getRootNode().removeChild(m_focusedNode);
            m_focusedNode.setParent(m_originalFocusedNodeParent);
            m_focusedNode = null;
        }
    }

    /**
     * Makes every direct child of the root visible, including any that were already hidden before
     * the focus began.
     */
    private void restoreExistingChildren()
    {
        Iterator iterator = getRootNode().getChildren();
        while(iterator.hasNext()) 
        {
            TreeNode treenode = (TreeNode)iterator.next();
            treenode.setVisible(true);
        }
    }

    /**
     * Only dataprovider entries whose provider is the TreeDragDropDataProviderProxy class name add
     * a format, loaded by its class name. An unknown class name throws a WrapperRuntimeException,
     * which stops onInit. A missing dragdrop or dataproviders element leaves the set empty.
     */
    private void initializeDragDropFormats(IConfigElement dragDropElement)
    {
        if(dragDropElement == null)
            return;
        IConfigElement dataProvidersElement = dragDropElement.getChildElement("dataproviders");
        if(dataProvidersElement == null)
            return;

        for(Iterator iterator = dataProvidersElement.getChildElements("dataprovider"); iterator.hasNext();)
        {
            IConfigElement dataProviderElement = (IConfigElement)iterator.next();
            String provider = dataProviderElement.getChildValue("provider");
            if(provider.equals("com.seldevia.web.form.control.TreeDragDropDataProviderProxy"))
            {
                String format = dataProviderElement.getChildValue("format");
                try
                {
                    Class formatClass = Class.forName(format);
                    m_dragDropFormats.add(formatClass);
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new WrapperRuntimeException("Drag and drop data format class not found", classnotfoundexception);
                }
            }
        }

    }

    /**
     * One bundle is created on first use and shared by all trees; the synchronized lock keeps
     * concurrent first calls from each creating one.
     */
    private static synchronized NlsResourceBundle getResourceBundle()
    {
        if(g_nlsResourceBundle == null)
            g_nlsResourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNlsProp");
        return g_nlsResourceBundle;
    }

    /**
     * Sets the static fields to their "not loaded" markers: depth 0, threshold 0, and a null flag
     * and bundle.
     */
    static 
    {
        m_nOriginalRootDepth = 0;
        m_folderShowMoreThreshold = 0;
        m_folderShowMoreNodeEnabled = null;
        g_nlsResourceBundle = null;
    }
}
