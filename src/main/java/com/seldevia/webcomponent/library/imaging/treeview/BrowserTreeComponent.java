/*
 * Drives a docbase browser tree. On init it registers configured top-level and docbase-level
 * custom nodes on the tree, resolves the entry node and the selected node id, and asks the client
 * to scroll that node into view. Each render maps the selected node id onto the application
 * location and shows or hides the header, menu or link, expand/collapse, virtual-document and
 * smart-navigation panels. Tree clicks pass through repository selection, subtree focusing,
 * docbase authentication and finally an "onNodeSelected" client event.
 * m_bSetFireNodeSelectedClientEvent records that such an event was queued in the current request,
 * and onRenderEnd clears it.
 */
package com.seldevia.webcomponent.library.imaging.treeview;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.webtop.app.AppSessionContext;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.MenuItem;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.cluster.SmartNavigationService;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.control.docbase.IDocbaseFolderTreeNodeDataHelper;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.category.CategoryService;
import com.seldevia.webcomponent.navigation.foldertree.FolderTree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class BrowserTreeComponent extends FolderTree
        implements IReturnListener
{

    private String m_dragDropTargetNodeToRefresh;
    private String m_dragDropSourceNodeToRefresh;
    /**
     * Entry node resolved in onInit; onclickTree rebuilds the selected id from an entryNode
     * argument only when this is not "cabinets".
     */
    private String m_strPreferenceEntryNode;
    /**
     * Docbase for which requestDocbaseAuthentication last queued an "authenticate" client event.
     */
    private String m_strLoginDocbase;
    /**
     * Component ids of every docbase-level node read by readDocbaseLevelConfig, added before that
     * node's other settings are validated.
     */
    private Set m_nodeSet;
    /**
     * Tree value that was selected before authentication was requested for a docbase root node.
     */
    private String m_strPreAuthenticationNodeId;
    /**
     * Set by fireNodeSelectedClientEvent when it queues "onNodeSelected" and cleared in
     * onRenderEnd, so it only spans one request; onRender re-derives the selection from an
     * entryNode request parameter while it is set.
     */
    protected boolean m_bSetFireNodeSelectedClientEvent;
    /**
     * Snapshot of the include-broken-bindings preference; updateStateFromRequest compares it with
     * the current value to decide on a data refresh.
     */
    private boolean m_fShowBrokenBindings;
    /**
     * Handler class given to the "cabinets" docbase-level node when its config names none.
     */
    private static final String CABINETS_NODE_CLASS = "com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode";
    /**
     * First segment of every tree node id, e.g. "_ROOT.repo1.cabinets.0b01", where the second
     * segment is the docbase name.
     */
    public static final String ID_DCTM_ROOT = "_ROOT";
    public static final String TREE_CONTROL = "docbrowser";
    public static final String PREF_ENTRY_NODE = "nodes.docbasenodes.entrynode";
    public static final String PREF_ENTRY_NODE_DEFAULT = "cabinets";
    public static final String ARG_ENTRY_NODE = "entryNode";
    public static final String CABINETS_NODE = "cabinets";
    public static final String MAINPANESET_CONTROL = "mainPaneset";
    public static final String HEADERPANE_CONTROL = "headerPane";
    public static final String TREEPANE_CONTROL = "treePane";
    public static final String WORKAREALINKPANEL_CONTROL = "workarealinkpanel";
    public static final String HEADERPANEL_CONTROL = "headerpanel";
    public static final String DISPLAY_MENU_PANEL_CONTROL = "displaymenupanel";
    public static final String DISPLAY_LINKS_PANEL_CONTROL = "displaylinkspanel";
    public static final String EXPANDALLPANEL_CONTROL = "expandallpanel";
    public static final String COLLAPSEALLPANEL_CONTROL = "collapseallpanel";
    public static final String VDMPANEL_CONTROL = "vdmpanel";
    public static final String VERSIONLABEL_CONTROL = "versionlabel";
    public static final String INCLUDEHEADERPANEL_CONTROL = "includeheaderpanel";
    public static final String SEPARATORPANEL_CONTROL = "menuseparatorpanel";
    public static final String SHOW_ALL_MENU_ITEM_CONTROL = "showallmenuitem";
    public static final String SHOW_ALL_LINK_CONTROL = "showalllink";
    public static final String SHOW_FOCUSED_ITEM_ONLY_MENU_ITEM_CONTROL = "showfocusednodeonlymenuitem";
    public static final String SHOW_FOCUSED_ITEM_ONLY_LINK_CONTROL = "showfocusednodeonlylink";
    public static final String NOHEADERPANEL_CONTROL = "noheaderpanel";
    public static final String SAVE_CHANGES_LINK_CONTROL = "savechanges";
    public static final String CONFIG_ENABLE_VDM_EXPAND_ALL = "enableVdmExpandAll";
    public static final String CONFIG_ENABLE_VDM_COLLAPSE_ALL = "enableVdmCollapseAll";
    public static final String CONFIG_INCLUDE_VIRTUAL_DOCUMENTS = "includevirtualdocuments";
    public static final String CONFIG_INCLUDE_ASSEMBLY_DOCUMENTS = "includeassemblydocuments";
    public static final String SMARTNAVIGATIONPANEL_CONTROL = "smartnavigationpanel";
    public static final String SMARTNAVIGATIONHEADER_LABEL = "smartnavigationheaderlabel";
    public static final String SMARTNAVIGATIONHEADER_ICON = "smartnavigationheadericon";
    public static final String CLUSTERGROUP_CONTROL = "clusterGroup";
    public static final String CLUSTERPANEL_CONTROL = "clustergrouppanel";
    public static final String REFRESHLINKPANEL_CONTROL = "refreshlinkpanel";
    public static final String REFRESH_LINK_CONTROL = "refreshLink";
    public static final String SCHEDULE_REFRESH_CLIENT_EVENT_NAME = "scheduleRefresh";
    public static final String CT_FORCE_REFRESH_ARG_NAME = "forceRefresh";
    private static final String STR_CLUSTERID_ARG_NAME = "clusterId";
    private static final String CONFIG_CLUSTERING_ENABLED = "clusteringenabled";
    /**
     * Result of readContentClusteringConfig; with m_isSmartNavPanelVisible it gates the smart
     * navigation panel.
     */
    private boolean m_contentClusteringEnable;
    /**
     * Reset to false in onInit and on every tree click that is not a repository-selector click.
     */
    private boolean m_isSmartNavPanelVisible;
    public static final String EVENT_SELECTTREENODE = "selecttreenode";
    private static final String HANDLER_ONSELECTTREENODE = "onSelectTreeNode";

    public BrowserTreeComponent()
    {
        m_dragDropTargetNodeToRefresh = null;
        m_dragDropSourceNodeToRefresh = null;
        m_strPreferenceEntryNode = null;
        m_strLoginDocbase = null;
        m_nodeSet = new HashSet(7, 1.0F);
        m_strPreAuthenticationNodeId = null;
        m_bSetFireNodeSelectedClientEvent = false;
    }

    public void onInit(ArgumentList args)
    {
        // The superclass is initialised first so that the tree control exists before it is looked
        // up and configured.
        super.onInit(args);
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL, BrowserTree.class);
        // Configured nodes must be registered on the tree before the selected id is built from the
        // entry node below.
        readConfig();
        readContentClusteringConfig();
        setIsSmartNavPanelVisible(false);
        tree.setRootNLS(getString("MSG_ROOT_NODE"));
        tree.setFoldersNLS(getString("MSG_DOCBASE_FOLDERS"));
        // The entry node comes from the "entryNode" argument, then the entry node preference, then
        // "cabinets".
        String strPreferenceEntryNode = getEntryNodeId(tree, args);
        // The tree builds the full node id from the current docbase and the entry node.
        String strNodeId = getSelectedNodeId(strPreferenceEntryNode, tree, args);
        m_strPreferenceEntryNode = strPreferenceEntryNode;
        tree.setSelectedId(strNodeId);
        // The id is read back from the tree for the scroll event, not taken from strNodeId.
        String strSelectedId = tree.getSelectedId();
        fireNodeScrollIntoViewEvent(strSelectedId);
        m_fShowBrokenBindings = VdmUtil.getIncludeBrokenBindingPreference();
    }

    public void onRender()
    {
        String strSelectedId;
        boolean fNeedsToFireClientEvent;
        boolean fExpandAllVisibility;
        boolean fCollapseAllVisibility;
        boolean fIsSelectNodeVdm;
        super.onRender();
        Panel workareaLinkpanel = (Panel)getControl(WORKAREALINKPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        // The work area link panel is shown only when all accessibility options are enabled.
        workareaLinkpanel.setVisible(AccessibilityService.isAllAccessibilitiesEnabled());
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL);
        // Stays empty when the tree control is absent.
        strSelectedId = "";
        if(tree != null)
        {
            strSelectedId = tree.getSelectedId();
            if(tree.isTreeFocusedOnNode())
                strSelectedId = tree.getOriginalNodeIdForFocusedNode(strSelectedId);
        }
        if(!isValidTreeNodeID(tree, strSelectedId))
        {
            // An invalid id only sets a non-fatal error; the panel visibility below is still
            // applied.
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", null);
        } else
        {
            fNeedsToFireClientEvent = !m_bSetFireNodeSelectedClientEvent;
            // Runs only when an onNodeSelected event was already queued in this request and the
            // request carries an entryNode parameter; the selection is then rebuilt from that
            // parameter and the event fired for the new id.
            if(!fNeedsToFireClientEvent && tree != null)
            {
                String strEntryNodeOld = getPageContext().getRequest().getParameter("entryNode");
                if(strEntryNodeOld != null && strEntryNodeOld.length() > 0)
                {
                    ArgumentList args = new ArgumentList();
                    args.add("entryNode", strEntryNodeOld);
                    tree.setSelectedId(getSelectedNodeId(getEntryNodeId(tree, args), tree, args));
                    fireNodeSelectedClientEvent(tree.getSelectedId());
                }
            }
            if(strSelectedId != null)
            {
                // Ids with fewer than three segments, such as "_ROOT.repo1", leave the application
                // location unchanged.
                StringTokenizer tokens = new StringTokenizer(strSelectedId, ".");
                if(tokens.countTokens() > 2)
                {
                    String strRoot = tokens.nextToken();
                    if(strRoot.equals("_ROOT"))
                    {
                        // The second segment is the docbase name, which getCurrentDocbase supplies
                        // instead.
                        tokens.nextToken();
                        String strNodeType = tokens.nextToken();
                        StringBuffer strBufTreeNodePath = new StringBuffer(64);
                        // Rejoins the remaining segments; "_ROOT.repo1.cabinets.0c01.0b02" gives
                        // node type "cabinets" and path ids "0c01.0b02".
                        while(tokens.hasMoreTokens())
                        {
                            strBufTreeNodePath.append(tokens.nextToken());
                            if(tokens.hasMoreTokens())
                                strBufTreeNodePath.append('.');
                        }

                        String strAppFolderPath = "";
                        if(strBufTreeNodePath.length() != 0)
                            strAppFolderPath = FolderUtil.getFolderPathFromIds(strBufTreeNodePath.toString());
                        AppSessionContext context = AppSessionContext.get();
                        // Node types starting with '/' are set as a plain folder location,
                        // category nodes are prefixed with the docbase's root category folder, and
                        // other types are passed with their type name.
                        if(strNodeType.charAt(0) == '/')
                            context.getAppLocation().setAppLocation(getCurrentDocbase(), strAppFolderPath);
                        else
                        if(strNodeType.startsWith("category"))
                        {
                            String rootCategoryFolder = CategoryService.getRootCategoryFolder(getCurrentDocbase());
                            context.getAppLocation().setAppLocation(getCurrentDocbase(), strNodeType, rootCategoryFolder + strAppFolderPath);
                        } else
                        {
                            context.getAppLocation().setAppLocation(getCurrentDocbase(), strNodeType, strAppFolderPath);
                        }
                    }
                }
            }
        }
        fExpandAllVisibility = getExpandAllVisibility();
        fCollapseAllVisibility = getCollapseAllVisibility();
        // The menu separator is only needed when at least one of expand-all or collapse-all is
        // shown.
        boolean fMenuSeparatorVisible = fExpandAllVisibility || fCollapseAllVisibility;
        fIsSelectNodeVdm = isSelectedNodeVdm();
        String strComponentMode = "";
        // Header, include-header and no-header panels are driven by one flag, so exactly one of
        // the header or no-header panels is visible.
        boolean fSeparatorVisible = shouldHeaderBeVisible();
        Panel headerPanel = (Panel)getControl(HEADERPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        headerPanel.setVisible(fSeparatorVisible);
        Panel includeHeaderPanel = (Panel)getControl(INCLUDEHEADERPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        includeHeaderPanel.setVisible(fSeparatorVisible);
        Panel noHeaderPanel = (Panel)getControl(NOHEADERPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        noHeaderPanel.setVisible(!fSeparatorVisible);
        // The same label feeds the menu item or the link, whichever of the two is shown below.
        if(fIsSelectNodeVdm)
            strComponentMode = getString("MSG_SHOW_VDM");
        else
            strComponentMode = getString("MSG_SHOW_ASSEMBLY");
        // Without full accessibility the menu panel is used; with it the links panel replaces it.
        if(!AccessibilityService.isAllAccessibilitiesEnabled())
        {
            Panel linkspanel = (Panel)getControl(DISPLAY_LINKS_PANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            linkspanel.setVisible(false);
            Panel menuPanel = (Panel)getControl(DISPLAY_MENU_PANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            menuPanel.setVisible(true);
            Panel separatorPanel = (Panel)getControl(SEPARATORPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            separatorPanel.setVisible(fMenuSeparatorVisible);
            MenuItem menuItem = (MenuItem)getControl(SHOW_FOCUSED_ITEM_ONLY_MENU_ITEM_CONTROL, com.seldevia.web.form.control.MenuItem.class);
            menuItem.setValue(strComponentMode);
        } else
        {
            Panel menuPanel = (Panel)getControl(DISPLAY_MENU_PANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            menuPanel.setVisible(false);
            Panel linkspanel = (Panel)getControl(DISPLAY_LINKS_PANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
            linkspanel.setVisible(true);
            Link link = (Link)getControl(SHOW_FOCUSED_ITEM_ONLY_LINK_CONTROL, com.seldevia.web.form.control.Link.class);
            link.setLabel(strComponentMode);
        }
        Panel expandAllPanel = (Panel)getControl(EXPANDALLPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        expandAllPanel.setVisible(fExpandAllVisibility);
        Panel collapseAllPanel = (Panel)getControl(COLLAPSEALLPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        collapseAllPanel.setVisible(fCollapseAllVisibility);
        Panel vdmPanel = (Panel)getControl(VDMPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        vdmPanel.setVisible(fIsSelectNodeVdm);
        Panel smartNavigationPanel = (Panel)getControl(SMARTNAVIGATIONPANEL_CONTROL, com.seldevia.web.form.control.Panel.class);
        // The smart navigation panel needs both clustering enabled and the visibility flag set.
        smartNavigationPanel.setVisible(isContentClusteringEnabled() && isSmartNavPanelVisible());
    }

    /**
     * Walks the dot-separated segments, resolving each as a child of the node found for the
     * previous segment, starting from a null parent for the first one.
     */
    private boolean isValidTreeNodeID(BrowserTree tree, String strTreeNodeId)
    {
        boolean isValidRootNodeId;
        TreeNode treeNodeParent;
        TreeNode treeNodeCurrent;
        isValidRootNodeId = true;
        Object obj = null;
        treeNodeParent = null;
        treeNodeCurrent = null;
        StringTokenizer tokens = new StringTokenizer(strTreeNodeId, ".");
        int nLevels = 0;
        for(; tokens.hasMoreTokens(); nLevels++)
        {
            String strNodeName = tokens.nextToken();
            treeNodeCurrent = tree.getChildNodeWithId(strNodeName, treeNodeParent);
            treeNodeParent = treeNodeCurrent;
        }

        return isValidRootNodeId;
    }

    public void onRenderEnd()
    {
        super.onRenderEnd();
        // Clearing the flag here means the next request starts without a queued node-selected
        // event.
        m_bSetFireNodeSelectedClientEvent = false;
        // Refreshes the snapshot so updateStateFromRequest only reacts to preference changes made
        // after this render.
        m_fShowBrokenBindings = VdmUtil.getIncludeBrokenBindingPreference();
    }

    public void onRefreshData()
    {
        super.onRefreshData();
    }

    /**
     * Expanding a tree node re-fires node selection only when the selected node is a virtual
     * document, using the original id if the tree is focused.
     */
    public void onexpandTree(BrowserTree tree, ArgumentList args)
    {
        if(isSelectedNodeVdm())
        {
            String selectedId = tree.getSelectedId();
            if(tree.isTreeFocusedOnNode())
                selectedId = tree.getOriginalNodeIdForFocusedNode(selectedId);
            fireNodeSelectedClientEvent(selectedId);
        }
    }

    /**
     * Handles a node click: repository-selector nodes short-circuit, otherwise the id is rebuilt
     * or focused, the entry point recorded, and either authentication or a node-selected event
     * follows.
     */
    public void onclickTree(BrowserTree tree, ArgumentList args)
    {
        String entryPointId;
        String selectedNodeId;
        Object obj = null;
        // The selected node is cast to DocbaseFolderTreeNode, so every clickable node here must be
        // of that type.
        DocbaseFolderTreeNode selectedNode = (DocbaseFolderTreeNode)tree.getSelectedNode();
        TreeNode oldSelNode = null;
        String argEntryNode = args.get("entryNode");
        String oldValue = tree.getOldValue();
        // Clicking the repository selector node restores the previous selection (when it still
        // exists) and asks the client to launch the selector instead of navigating.
        if(selectedNode.getUniqueId() != null && selectedNode.getUniqueId().endsWith("selectrepository"))
        {
            if(oldValue != null && oldValue.length() > 0)
            {
                oldSelNode = tree.getNodeWithId(oldValue);
                if(oldSelNode != null)
                    tree.setSelectedNode(oldSelNode);
            }
            ArgumentList newArgs = new ArgumentList();
            newArgs.add("id", "launchrepositoryselector");
            setClientEvent("onNodeSelected", newArgs);
            return;
        }
        setIsSmartNavPanelVisible(false);
        // A click on the show-entire-tree node ends handling here, after the smart navigation
        // panel was hidden.
        if(tree.getShowEntireTreeNodeClicked())
            return;
        // With a non-cabinets entry node, the id is built as _ROOT.docbase.entryNode; docbase
        // "repo1" and entryNode "mynode" give "_ROOT.repo1.mynode".
        if(argEntryNode != null && !m_strPreferenceEntryNode.equals("cabinets"))
        {
            String strEntryNode = argEntryNode;
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("_ROOT");
            strBuf.append('.');
            strBuf.append(selectedNode.getDocbaseName());
            strBuf.append('.');
            strBuf.append(strEntryNode);
            tree.setSelectedId(strBuf.toString());
            selectedNodeId = tree.getSelectedId();
        } else
        {
            selectedNodeId = selectedNode.getUniqueId();
        }
        if(!tree.isTreeFocusedOnNode())
        {
            // An unfocused tree may be focused on a virtual or assembly subtree here; the returned
            // id is the original, unfocused one.
            selectedNodeId = focusTreeIfNeeded(tree, selectedNodeId, selectedNode);
        } else
        {
            String strActualNodeId = tree.getOriginalNodeIdForFocusedNode(selectedNodeId);
            selectedNodeId = strActualNodeId;
        }
        // drop the root and docbase segments of the node id
        int iPos = selectedNodeId.indexOf('.');
        // "_ROOT.repo1.cabinets.0b01" becomes "repo1.cabinets.0b01" and then "cabinets.0b01";
        // "_ROOT.repo1" only loses "_ROOT." because no second dot is left.
        entryPointId = selectedNodeId.substring(iPos + 1);
        iPos = entryPointId.indexOf('.');
        if(iPos != -1)
            entryPointId = entryPointId.substring(iPos + 1);
        String strDocbaseName = selectedNode.getDocbaseName();
        AppSessionContext.setEntryPointInView(entryPointId);
        MessageService.clear(tree.getForm());
        if(strDocbaseName != null)
            if(selectedNode.getParent().getParent() == null && selectedNode.getId().equals(strDocbaseName))
            {
                m_strPreAuthenticationNodeId = oldValue;
                requestDocbaseAuthentication(strDocbaseName);
            } else
            {
                // The client docbase is switched before the docbase-level nodes are read, so they
                // are read for the clicked docbase.
                SessionManagerHttpBinding.setClientDocbase(strDocbaseName);
                if(!tree.hasDocbaseLevelNodeRegistered(strDocbaseName))
                    readDocbaseLevelConfig();
                // Without an entry node argument the event uses the node's own unique id, mapped
                // back when the tree is focused; otherwise it uses the id rebuilt above.
                if(argEntryNode == null)
                {
                    String selectedId = selectedNode.getUniqueId();
                    if(tree.isTreeFocusedOnNode())
                        selectedId = tree.getOriginalNodeIdForFocusedNode(selectedId);
                    fireNodeSelectedClientEvent(selectedId);
                } else
                {
                    fireNodeSelectedClientEvent(selectedNodeId);
                }
            }
    }

    /**
     * Queues an "authenticate" client event and remembers the docbase only when no session to it
     * exists yet; otherwise nothing happens.
     */
    public void requestDocbaseAuthentication(String strDocbase)
    {
        if(!SessionManagerHttpBinding.isConnectedToDocbase(strDocbase))
        {
            ArgumentList newArgs = new ArgumentList();
            newArgs.add("docbase", strDocbase);
            setClientEvent("authenticate", newArgs);
            m_strLoginDocbase = strDocbase;
        }
    }

    /**
     * Return callback from child forms; it only writes a trace line.
     */
    public void onReturn(Form form, Map values)
    {
        Trace.println(this, "onReturn called in BrowserTree");
    }

    /**
     * Clustering is enabled only when the config value is true, the clustering service is
     * available and the clustering preference is not false; a null preference leaves it
     * unaffected, and a missing config value disables it.
     */
    private void readContentClusteringConfig()
    {
        Boolean isContentClusterEnabled = lookupBoolean("clusteringenabled");
        if(isContentClusterEnabled != null)
        {
            m_contentClusteringEnable = isContentClusterEnabled.booleanValue();
            m_contentClusteringEnable &= SmartNavigationService.isContentClusteringServiceAvailable();
            Boolean isClusteringEnableVal = SmartNavigationService.isClusteringPreferenceEnabled();
            if(isClusteringEnableVal != null)
                m_contentClusteringEnable &= isClusteringEnableVal.booleanValue();
        } else
        {
            m_contentClusteringEnable = false;
        }
    }

    public boolean isContentClusteringEnabled()
    {
        return m_contentClusteringEnable;
    }

    public boolean isSmartNavPanelVisible()
    {
        return m_isSmartNavPanelVisible;
    }

    public void setIsSmartNavPanelVisible(boolean isSmartNavPanelVisible)
    {
        m_isSmartNavPanelVisible = isSmartNavPanelVisible;
    }

    /**
     * The header is shown for a selected virtual document or whenever expand-all or collapse-all
     * is visible.
     */
    protected boolean shouldHeaderBeVisible()
    {
        boolean fExpandAllVisibility = getExpandAllVisibility();
        boolean fCollapseAllVisibility = getCollapseAllVisibility();
        return isSelectedNodeVdm() || fExpandAllVisibility || fCollapseAllVisibility;
    }

    /**
     * A missing "enableVdmExpandAll" config value counts as disabled; isCollapseAllEnabled treats
     * its key the same way.
     */
    protected boolean isExpandAllEnabled()
    {
        Boolean expandAll = lookupBoolean("enableVdmExpandAll");
        return expandAll != null && expandAll.booleanValue();
    }

    protected boolean isCollapseAllEnabled()
    {
        Boolean collapseAll = lookupBoolean("enableVdmCollapseAll");
        return collapseAll != null && collapseAll.booleanValue();
    }

    /**
     * A selected node is a virtual document when its id starts with "vdoc:"; no selection gives
     * false.
     */
    private boolean isSelectedNodeVdm()
    {
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL);
        TreeNode selectedNode = (TreeNode)tree.getSelectedNode();
        return selectedNode != null && selectedNode.getId().startsWith("vdoc:");
    }

    /**
     * Same check as isSelectedNodeVdm with the "adoc:" prefix for assembly documents.
     */
    private boolean isSelectedNodeAssembly()
    {
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL);
        TreeNode selectedNode = (TreeNode)tree.getSelectedNode();
        return selectedNode != null && selectedNode.getId().startsWith("adoc:");
    }

    /**
     * Expand-all is visible only when enabled in config and the selected node is a virtual or
     * assembly document; getCollapseAllVisibility mirrors this.
     */
    private boolean getExpandAllVisibility()
    {
        boolean fIsSelectNodeVdm = isSelectedNodeVdm();
        boolean fIsSelectNodeAssembly = isSelectedNodeAssembly();
        return isExpandAllEnabled() && (fIsSelectNodeVdm || fIsSelectNodeAssembly);
    }

    private boolean getCollapseAllVisibility()
    {
        boolean fIsSelectNodeVdm = isSelectedNodeVdm();
        boolean fIsSelectNodeAssembly = isSelectedNodeAssembly();
        return isCollapseAllEnabled() && (fIsSelectNodeVdm || fIsSelectNodeAssembly);
    }

    /**
     * Focusing depends on the show-all menu item (or link, under accessibility) being enabled;
     * when neither control exists, enabled stays true and focusing still runs.
     */
    private String focusTreeIfNeeded(BrowserTree tree, String selectedNodeId, DocbaseFolderTreeNode selectedNode)
    {
        Control showAllMenuControl = null;
        Control showAllLinkcontrol = null;
        String strActualNodeId = selectedNodeId;
        Object obj = null;
        boolean enabled = true;
        if(!AccessibilityService.isAllAccessibilitiesEnabled())
            showAllMenuControl = getControl(SHOW_ALL_MENU_ITEM_CONTROL, 0);
        else
            showAllLinkcontrol = getControl(SHOW_ALL_LINK_CONTROL, 0);
        if(showAllMenuControl != null)
            enabled = showAllMenuControl.isEnabled();
        else
        if(showAllLinkcontrol != null)
            enabled = showAllLinkcontrol.isEnabled();
        if(enabled)
        {
            // Both passes start from selectedNodeId, so when virtual and assembly documents are
            // both included the assembly pass result is returned.
            if(tree.getIncludeVirtualDocuments())
                strActualNodeId = focusTree(tree, selectedNodeId, selectedNode, BrowserTree.getDataHelperForVirtualDocuments());
            if(tree.getIncludeAssemblyDocuments())
                strActualNodeId = focusTree(tree, selectedNodeId, selectedNode, BrowserTree.getDataHelperForAssemblies());
        }
        return strActualNodeId;
    }

    /**
     * When the id contains "<prefix>:", the tree is focused on the id cut just after the first
     * segment following that prefix, and the original id of the newly selected node is returned;
     * without the prefix the id comes back unchanged.
     */
    private String focusTree(BrowserTree tree, String strActualNodeId, DocbaseFolderTreeNode selectedNode, IDocbaseFolderTreeNodeDataHelper dctmNodeDataHelper)
    {
        String strFocusedNodeId = strActualNodeId;
        String strNodePrefix = dctmNodeDataHelper.getNodeIdPrefix();
        // Example with prefix "p": in "_ROOT.repo1.cabinets.p:0901.0902" the search for the next
        // dot starts after "p:", giving subtree id "_ROOT.repo1.cabinets.p:0901".
        int iPos = strFocusedNodeId.indexOf((new StringBuilder()).append(strNodePrefix).append(":").toString());
        if(iPos != -1)
        {
            String strSubTreeId = null;
            int iPos1 = strFocusedNodeId.indexOf(".", iPos + strNodePrefix.length() + 1);
            if(iPos1 != -1)
                strSubTreeId = strFocusedNodeId.substring(0, iPos1);
            else
                strSubTreeId = strFocusedNodeId;
            // After focusing, the selection is re-applied using the node's unique id so that the
            // original id can be looked up for it.
            tree.focusTreeOnNode(strSubTreeId, false);
            String NodeId = selectedNode.getUniqueId();
            tree.setSelectedId(NodeId);
            String strOriginalNodeId = tree.getOriginalNodeIdForFocusedNode(NodeId);
            strFocusedNodeId = strOriginalNodeId;
        }
        return strFocusedNodeId;
    }

    /**
     * Registers top-level nodes from the "nodes" config element, then docbase-level nodes, then
     * sets the virtual and assembly document include flags.
     */
    private void readConfig()
    {
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL);
        IConfigElement configEntry = lookupElement("nodes");
        if(configEntry != null)
        {
            for(Iterator nodeIt = configEntry.getChildElements("node"); nodeIt.hasNext();)
            {
                IConfigElement nodeEntry = (IConfigElement)nodeIt.next();
                String componentId = nodeEntry.getAttributeValue("componentid");
                if(componentId == null || componentId.length() == 0)
                    throw new IllegalArgumentException("Custom browser node must specify component id!");
                String startPage = nodeEntry.getChildValue("startpage");
                // An empty or "start" start page is passed as null.
                if(startPage == null || startPage.length() == 0 || startPage.equals("start"))
                    startPage = null;
                String icon = nodeEntry.getChildValue("icon");
                if(icon == null || icon.length() == 0)
                    throw new IllegalArgumentException("Custom browser node must specify icon!");
                String label = nodeEntry.getChildValue("label");
                if(label == null || label.length() == 0)
                    throw new IllegalArgumentException("Custom browser node must specify label!");
                String handlerClass = nodeEntry.getChildValue("handlerclass");
                tree.registerTopLevelNode(componentId, startPage, icon, label, handlerClass);
            }

            // Docbase-level nodes are only read when a "nodes" element exists.
            readDocbaseLevelConfig();
        }
        Boolean includeVirtualDocuments = lookupBoolean("includevirtualdocuments");
        // Missing include flags default to false.
        boolean includeVirtualDocumentsVal = includeVirtualDocuments != null && includeVirtualDocuments.booleanValue();
        tree.setIncludeVirtualDocuments(includeVirtualDocumentsVal);
        Boolean includeAssemblyDocuments = lookupBoolean("includeassemblydocuments");
        boolean includeAssemblyDocumentsVal = includeAssemblyDocuments != null && includeAssemblyDocuments.booleanValue();
        tree.setIncludeAssemblyDocuments(includeAssemblyDocumentsVal);
    }

    /**
     * Registers docbase-level nodes for the given docbase, or for the current docbase when the
     * argument is null; with both null it does nothing.
     */
    public void readDocbaseLevelConfig(String strDocbaseName)
    {
        String strCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();

        if(strDocbaseName == null && strCurrentDocbase == null)
            return;

        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL, BrowserTree.class);
        if(strDocbaseName != null && !strDocbaseName.equals(strCurrentDocbase))
        {
            // temporarily switch the current docbase so the docbase-scoped config is read
            synchronized(getPageContext().getSession())
            {
                synchronized(SessionManagerHttpBinding.getSessionManager())
                {
                    try
                    {
                        SessionManagerHttpBinding.setCurrentDocbase(strDocbaseName);
                        if(!tree.hasDocbaseLevelNodeRegistered(strDocbaseName))
                            readDocbaseLevelConfig();
                    }
                    finally
                    {
                        // Restoring in finally keeps the original docbase current even if reading
                        // the config throws.
                        SessionManagerHttpBinding.setCurrentDocbase(strCurrentDocbase);
                    }
                }
            }
        } else
        if(!tree.hasDocbaseLevelNodeRegistered(strCurrentDocbase))
            readDocbaseLevelConfig();
    }

    private void readDocbaseLevelConfig()
    {
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL);
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        // The path has the form "component[id=<componentId>].nodes" and is looked up in the
        // session context, so results follow the current docbase.
        String configPath = (new StringBuilder()).append("component[id=").append(getComponentId()).append("].nodes").toString();
        IConfigElement configEntry = configLookup.lookupElement(configPath, Context.getSessionContext());
        if(configEntry != null)
        {
            IConfigElement cabinetsNode = configEntry.getChildElement("docbasenodes");
            if(cabinetsNode != null)
            {
                for(Iterator nodeIt = cabinetsNode.getChildElements("node"); nodeIt.hasNext();)
                {
                    IConfigElement docbaseNode = (IConfigElement)nodeIt.next();
                    String componentId = docbaseNode.getAttributeValue("componentid");
                    if(componentId == null || componentId.length() == 0)
                        throw new IllegalArgumentException("Custom browser node must specify component id!");
                    // Added before validation, so an id whose node later fails its checks is still
                    // in the set.
                    m_nodeSet.add(componentId);
                    String startPage = docbaseNode.getChildValue("startpage");
                    if(startPage == null || startPage.length() == 0 || startPage.equals("start"))
                        startPage = null;
                    String icon = docbaseNode.getChildValue("icon");
                    // The "cabinets" node alone may omit its icon.
                    if((icon == null || icon.length() == 0) && !componentId.equalsIgnoreCase("cabinets"))
                        throw new IllegalArgumentException("Custom browser node must specify icon!");
                    String label = docbaseNode.getChildValue("label");
                    if(label == null || label.length() == 0)
                        throw new IllegalArgumentException("Custom browser node must specify label!");
                    String handlerClass = docbaseNode.getChildValue("handlerclass");
                    // The "cabinets" node without a handler class uses the DocbaseFolderTreeNode
                    // handler.
                    if(componentId.equalsIgnoreCase("cabinets") && (handlerClass == null || handlerClass.length() == 0))
                        handlerClass = "com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode";
                    tree.registerDocbaseLevelNode(componentId, startPage, icon, label, handlerClass);
                }

            }
        }
    }

    /**
     * Returns the entryNode argument, else the entry node preference, else "cabinets", and records
     * the result as the entry point in view.
     */
    protected String getEntryNodeId(BrowserTree tree, ArgumentList argList)
    {
        String entryNodeId = argList.get("entryNode");
        if(entryNodeId == null || entryNodeId.length() == 0)
            entryNodeId = lookupString("nodes.docbasenodes.entrynode");
        if(entryNodeId != null && entryNodeId.length() != 0)
        {
            if(entryNodeId.charAt(0) != '/')
            {
                String nodeName = entryNodeId;
                int iPos = nodeName.indexOf('.');
                if(iPos != -1)
                    nodeName = nodeName.substring(0, iPos);
                if(!m_nodeSet.contains(nodeName))
                    ;
            }
        } else
        {
            entryNodeId = "cabinets";
        }
        AppSessionContext.setEntryPointInView(entryNodeId);
        return entryNodeId;
    }

    /**
     * Delegates to the tree, which appends the component root id for the current docbase and
     * initial node to the buffer.
     */
    protected String getSelectedNodeId(String initialNodeId, BrowserTree tree, ArgumentList argList)
    {
        Object obj = null;
        AppSessionContext.get().getAppLocation();
        StringBuffer strBufNodeId = new StringBuffer(128);
        String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        tree.buildComponentRootId(currentDocbase, initialNodeId, strBufNodeId);
        String strNodeId = strBufNodeId.toString();
        return strNodeId;
    }

    /**
     * Queues "onNodeSelected" only when the node is missing or has no data helper; nodes with a
     * data helper produce no event and leave the flag unchanged.
     */
    protected void fireNodeSelectedClientEvent(String strNodeId)
    {
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL, BrowserTree.class);
        DocbaseFolderTreeNode nodeToBeClicked = (DocbaseFolderTreeNode)tree.getNodeWithId(strNodeId);
        IDocbaseFolderTreeNodeDataHelper dataHelper = null;
        if(nodeToBeClicked != null)
            dataHelper = nodeToBeClicked.getDataHelper();
        if(dataHelper == null)
        {
            ArgumentList newArgs = new ArgumentList();
            // Drops the first two segments: "_ROOT.repo1.cabinets.0b01" gives "cabinets.0b01".
            String containerId = strNodeId.substring(strNodeId.indexOf('.') + 1);
            int iPos = containerId.indexOf('.');
            if(iPos != -1)
                containerId = containerId.substring(iPos + 1);
            newArgs.add("id", containerId);
            String nodeType = null;
            if(nodeToBeClicked != null)
                nodeType = nodeToBeClicked.getType();
            if(nodeType == null)
            {
                // fall back to the docbase type of the object the node id points to
                String objectId = containerId.substring(containerId.lastIndexOf('.') + 1);
                iPos = objectId.indexOf(":");
                if(iPos != -1)
                    objectId = objectId.substring(iPos + 1);
                try
                {
                    IDfId dmId = new DfId(objectId);
                    // Only valid object ids are fetched, through the object cache with the current
                    // session.
                    if(dmId.isObjectId())
                    {
                        IDfPersistentObject persistentObject = ObjectCacheUtil.getObject(getDfSession(), objectId);
                        if(persistentObject != null)
                            nodeType = persistentObject.getType().getName();
                    }
                }
                catch(DfException dfe) { }
            }
            if(nodeType != null)
                newArgs.add("type", nodeType);
            setClientEvent("onNodeSelected", newArgs);
            m_bSetFireNodeSelectedClientEvent = true;
        }
    }

    public void updateStateFromRequest()
    {
        super.updateStateFromRequest();
        // A changed broken-bindings preference forces a data refresh.
        if(m_fShowBrokenBindings != VdmUtil.getIncludeBrokenBindingPreference())
            setRefreshDataRequired(true, true);
    }

    private void fireNodeScrollIntoViewEvent(String strNodeId)
    {
        BrowserTree tree = (BrowserTree)getControl(TREE_CONTROL, BrowserTree.class);
        ArgumentList newArgs = new ArgumentList();
        // The client id is the tree's function name joined to the node id with a dot.
        newArgs.add("id", (new StringBuilder()).append(tree.getFunctionName()).append(".").append(strNodeId).toString());
        setClientEvent("onNodeScrollIntoView", newArgs);
    }

    public String[] getEventNames()
    {
        // Adds "selecttreenode" to the superclass event names; getEventHandlerMethod and
        // getEventHandler route it to onSelectTreeNode on this component.
        return (String[])Util.concatarray(super.getEventNames(), new String[] {
            "selecttreenode"
        });
    }

    public String getEventHandlerMethod(String eventName)
    {
        String mmethodName = null;
        if(eventName.equals("selecttreenode"))
            mmethodName = "onSelectTreeNode";
        else
            mmethodName = super.getEventHandlerMethod(eventName);
        return mmethodName;
    }

    public Control getEventHandler(String eventName)
    {
        Control handlerControl = null;
        if(eventName.equals("selecttreenode"))
            handlerControl = this;
        else
            handlerControl = super.getEventHandler(eventName);
        return handlerControl;
    }

    /**
     * Client-side node selection: fires the node-selected event for the "treeNodeId" argument.
     */
    public void onSelectTreeNode(Control control, ArgumentList args)
            throws DfException
    {
        String strNodeId = args.get("treeNodeId");
        fireNodeSelectedClientEvent(strNodeId);
    }
}
