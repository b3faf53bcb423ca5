/*
 * Builds and keeps up to date a navigation tree under one fixed, non-selectable root: registered
 * top-level nodes come first, then one subtree per repository, each held in m_hashDocbaseTrees
 * under its repository name. onInit creates the root and the top-level nodes.
 * updateVisibleDocbaseNodes adds a subtree for the current repository and removes subtrees that
 * are no longer visible; BrowserTreeTag also calls it before each render. Node ids are dotted
 * paths that start with ID_DCTM_ROOT and the repository name, and refresh and the select methods
 * use them to find nodes. Top-level nodes must be registered before onInit runs to appear.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTree;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrowserTree extends DocbaseFolderTree
{      
    /**
     * Id and value of the root node, and the first segment of every id built here. For example,
     * the folder root of repository "repo" gets the id "_ROOT.repo./repo".
     */
    public static final String ID_DCTM_ROOT = "_ROOT";
    /**
     * setValue compares the end of the incoming value with this suffix, so any node value ending
     * in it opens the repository selector instead of being selected.
     */
    public static final String SHOW_MORE_REPOSITORYID = "selectrepository";
        
	/**
	 * Set by createRootDocbaseNode to the folder root node it created most recently.
	 */
	private DocbaseFolderTreeNode m_docbaseRootNode = null;
	/**
	 * NodeWrapper entries added by registerTopLevelNode. onInit turns them into nodes in
	 * registration order.
	 */
	private ArrayList m_topLevelNodes = new ArrayList();
	/**
	 * Maps a repository name to an ArrayList of NodeWrapper entries registered while that
	 * repository was current.
	 */
	Hashtable m_hashDocbaseLevelNodes = new Hashtable();

	/**
	 * Repository name to subtree root node. Every add checks this map first, so each repository
	 * has at most one subtree.
	 */
	private HashMap m_hashDocbaseTrees = new HashMap(11, 1.0f);

	private TreeNode m_addRepositoryTreeNode = null;
	
	/**
	 * Default labels. The root label is read once in onInit, and the folders label is read when
	 * folder root nodes are built. Setters therefore only affect nodes created later.
	 */
	private String m_strRootNLS = "Documentum";
	private String m_strFoldersNLS = "Folders";
 
    /**
     * Full icon path for the root node. It stays null until setupBrowserIcons runs in onInit.
     */
    private String m_strIconDCTM = null;
    
    private static final String ICON_DCTM = "logo_16.gif";
    
    private static final String RESOURCE_BUNDLE = "com.seldevia.webcomponent.library.imaging.workflow.BrowserTreeNlsProp";
    /**
     * Created once by the static initialiser below, when the class is first initialised.
     */
    private static NlsResourceBundle m_nlsResourceBundle = null;
 
    static {
        synchronized(BrowserTree.class) {
            m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
        }
    } 
     
    public void onInit (ArgumentList arllist)
    {
        // Called before super.onInit so the setting is already in place while the base class
        // initialises.
        setExpandRoot(true);
		super.onInit(arllist);
		
        // special case - use -2 as an original root depth so when this node is not created; nodes at level 0 are
        // created
        m_nOriginalRootDepth = -2;

        // Must run before the root node is built, because the root's constructor takes
        // m_strIconDCTM.
        setupBrowserIcons();
        
        // The root uses ID_DCTM_ROOT as both id and value and has no parent. Assigning it to
        // m_rootNode makes it the node that updateVisibleDocbaseNodes later removes subtrees from.
        BrowserNavigationNode nodeRoot = new BrowserNavigationNode(this, ID_DCTM_ROOT, m_strIconDCTM, m_strRootNLS, ID_DCTM_ROOT, null);
        nodeRoot.setSelectable(false);
        m_rootNode = nodeRoot;
        
        // build the top level nodes
        for (Iterator itTopLevel=m_topLevelNodes.iterator(); itTopLevel.hasNext();)
        {
			NodeWrapper nodeWrapper = (NodeWrapper) itTopLevel.next();
			// Top-level nodes get a null repository name because they do not belong to any single
			// repository.
			TreeNode nodeTopLevel= (TreeNode)nodeWrapper.createBrowserNode(null);
			nodeRoot.addChild(nodeTopLevel);
		}
        
        // add the repository nodes
        updateVisibleDocbaseNodes();
        // Expanded only after the repository subtrees have been attached.
        nodeRoot.expandNode();
        
        // since setSelectedId() changes the visual appearance of the tree; it will not take effect if
        // invoked until after the tree is drawn; as a hack, we reset the selected id here so the correct node
        // is highlighted
        String saveId = getSelectedId();
        if (saveId != null) 
        {
            setSelectedId(saveId);
        }
    }
 
    /**
     * The visible list comes from the user's visible-repository preferences. Only when there are
     * no preferences and no subtree exists yet does it fall back to every repository in the
     * docbroker map. Of the visible repositories, only the current one gets a new subtree. Old
     * subtrees whose repository is neither current nor listed are dropped, and a DfException is
     * rethrown unchecked.
     */
    public void updateVisibleDocbaseNodes()
    {
        try {        	
            // save off a copy of the current docbase tree nodes.
            HashMap oldHashDocbaseTrees = (HashMap) m_hashDocbaseTrees.clone();
        		
            ArrayList listUserVisibleDcbase = new ArrayList(13);
            
            // use the user prefereneces if we have them
            List listUbVisibleRepository = VisibleRepositoryService.getInstance().getVisibleRepositories(true);
            // Example: with no preferences and an empty tree, repositories A and B from the map
            // both count as visible. Once a subtree exists and preferences are still empty, the
            // list stays empty, so the loop below removes every old subtree except the current
            // repository's.
            if (listUbVisibleRepository.size() == 0 && m_hashDocbaseTrees.size() == 0)
            {
                IDfDocbaseMap docbaseMap = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseMap();
                int nCount = docbaseMap.getDocbaseCount();
                for (int i = 0; i < nCount; i++)
                {
                    listUserVisibleDcbase.add(docbaseMap.getDocbaseName(i));                    
                }
            }
            else
            {
                // we cannot indicate what is disconnected if there are no preferences
                for (Iterator itlist=listUbVisibleRepository.iterator(); itlist.hasNext();)
                {
                    Repository repository = (Repository)itlist.next();
                    listUserVisibleDcbase.add(repository.getRepositoryName());
                }
            }
            
            for (int i=0;i<listUserVisibleDcbase.size(); i++) {
  	
                String strVisibleDocBase = listUserVisibleDcbase.get(i).toString();
                // Visible repositories other than the current one are never added here. The
                // containsKey check avoids creating a duplicate.
                if (strVisibleDocBase.equals(SessionManagerHttpBinding.getCurrentDocbase()) && 
                        !m_hashDocbaseTrees.containsKey(strVisibleDocBase))
                {
                    addDocbaseSubTree(strVisibleDocBase);
                }
            }

            // iterate over old set of tree nodes; if they are no longer in the list of repository nodes, remove them
            String strCurDocBase = SessionManagerHttpBinding.getCurrentDocbase();
            for (Iterator itOld = oldHashDocbaseTrees.entrySet().iterator(); itOld.hasNext();)
            {
                Map.Entry entryDocBase = (Map.Entry)itOld.next();
                String strDocBase = (String)entryDocBase.getKey();
                // if this docbase tree is not in the list of visible and is not the current docbase
                if (!strDocBase.equals(strCurDocBase) && !listUserVisibleDcbase.contains(strDocBase))
                {
                    // remove it from the tree and the hashmap we used to keep track of trees
                    m_rootNode.removeChild((TreeNode)entryDocBase.getValue());
                    m_hashDocbaseTrees.remove(strDocBase);
                }
            }
        }
        catch (DfException dfe) 
        {
            throw new WrapperRuntimeException (dfe);
        }
    }
 
    /**
     *  Refreshes a subtree of the browsertree
     *  @param docBase The name of the doc base.
     *  @param componentId The id of the component (can be "null")
     */
    public void refresh(String docBase, String componentId)
    {
        // Holds the id of the node to clear. Example: docBase "repo" with componentId "inbox"
        // gives "_ROOT.repo.inbox"; without a component it gives "_ROOT.repo./repo".
        StringBuffer buf = new StringBuffer(64);
		// Stays 0 when no node matches the id, and then the reload step at the end is skipped.
		int nodeState = 0;
		String actualSelectedId = null;
		
        if (isTreeFocusedOnNode())
        {
            // The focused node's original id is recorded before undoing the refocus, so the same
            // node can be refocused after its children are cleared.
            actualSelectedId = getOriginalNodeIdForFocusedNode(getFocusedNode().getUniqueId());
            undoTreeRefocus();
        }
        
        if (componentId != null && componentId.length() != 0)
        {
            buildComponentRootId(docBase, componentId, buf);
            BrowserNavigationNode nodeRefresh = (BrowserNavigationNode) getNodeWithId(buf.toString());
            if (nodeRefresh != null)
            {
				nodeState = nodeRefresh.getNodeState();
                nodeRefresh.clearChildren();
            }   
        }
        else
        {
			buildDocbaseRootId(docBase, buf);
			DocbaseFolderTreeNode nodeRefresh = (DocbaseFolderTreeNode) getNodeWithId(buf.toString());
			if (nodeRefresh != null)
            {
				nodeState = nodeRefresh.getNodeState();
                nodeRefresh.clearChildren();
            }   
        }
        
		// Saved before the refocus below can change the selection, then restored after it.
		String saveId = this.m_strSelectedId;
        if (null != actualSelectedId) 
		{
        	 setSelectedId(actualSelectedId);
	         focusTreeOnNode(actualSelectedId, false);
		}
		
        // since setSelectedId() changes the visual appearance of the tree; it will not take effect if
        // invoked until after the tree is drawn; as a hack, we reset the selected id here so the correct node
        // is highlighted
        setSelectedId(saveId);
		
		// for node states 2 and 3, reload and expand the selected node if it has no children
        if (nodeState == 2 || nodeState == 3)
		{
			TreeNode nodeSelected = this.getSelectedNode();
			if (null != nodeSelected && 0 == nodeSelected.getChildrenCount())
			{
				nodeSelected.getData();
				nodeSelected.expandNode();
			}
		}
    }
    
    /**
     * A null id is rejected. The wrapper only becomes a node when onInit runs.
     */
    public void registerTopLevelNode(String id, String startJSP, String gif, String strLabel, String strHandlerClass)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("Must specify component id for custom node!");
        }
        
        m_topLevelNodes.add(new NodeWrapper(id, startJSP, gif, strLabel, strHandlerClass));
   }

    /**
     * Stored under the repository that is current at call time, with its list created on the first
     * registration. Registering for two repositories means calling this once while each one is
     * current.
     */
    public void registerDocbaseLevelNode(String id, String startJSP, String gif, String strLabel, String strHandlerClass)
    {        
        if (id == null)
        {
            throw new IllegalArgumentException("Must specify component id for custom node!");
        }
        
        String strDcbase = SessionManagerHttpBinding.getCurrentDocbase();

        ArrayList listDcbaseNodes = (ArrayList)m_hashDocbaseLevelNodes.get(strDcbase);
        if (listDcbaseNodes == null)
        {
            listDcbaseNodes = new ArrayList(16);
            m_hashDocbaseLevelNodes.put(strDcbase, listDcbaseNodes);
        }
        listDcbaseNodes.add(new NodeWrapper(id, startJSP, gif, strLabel, strHandlerClass));
    }
    
    public DocbaseFolderTreeNode createRootDocbaseNode(String path, String startJSP, String label, String gif, String handlerClass)
    {        
        // The node is labelled with m_strFoldersNLS and kept in m_docbaseRootNode.
        DocbaseFolderTreeNode nodeDocbase = createDocbaseNode(path, startJSP, m_strFoldersNLS, gif, handlerClass, null);
        m_docbaseRootNode = nodeDocbase;
        return nodeDocbase;
    }
    
    /**
     * A null or absolute path extends the current selected id with '.' and the object id. For
     * example, "_ROOT.repo./repo" with id X becomes "_ROOT.repo./repo.X". A relative path is taken
     * as a component id under the current repository, and that component node selects the object
     * itself.
     */
    public void selectNodeFromObjectId (String strAbsolutePath, String strObjectType, String strObjectId)
    {
		if (strAbsolutePath == null || strAbsolutePath.charAt(0) == '/')
		{
			TreeNode nodeRoot = null;
			
			String objectIdToUse;
                            
            // folder types and other objects use their object id to complete the id
            if (FolderUtil.isFolderType(strObjectType))
            {
            	objectIdToUse = strObjectId;	
            }
            else
            {
            	objectIdToUse = strObjectId;	
            }

			// complete the object id path
            setSelectedId(getSelectedId() + "." + objectIdToUse );
		}
		else
		{
			String strDocBase = SessionManagerHttpBinding.getCurrentDocbase();
			StringBuffer buffer = new StringBuffer (64);
			buildComponentRootId (strDocBase, strAbsolutePath, buffer);
			
			// get the node to the level before
			BrowserNavigationNode nodePrevious = (BrowserNavigationNode) getNodeWithId(buffer.toString());
			
			if (nodePrevious == null) 
			{
				// Thrown when no node has the built component id, for example when the component
				// was never added under the current repository.
				throw new IllegalStateException ("Unable to find tree node id: " + buffer.toString());
			}
			
			nodePrevious.selectNodeFromObjectId(strObjectType, strObjectId);
		}
	}

    /**
     * Selects the node for the given path.
     * It does not refresh it or the nodes.
     */
	public void selectNodeFromAbsolutePath(String strDocBase, String strAbsolutePath, String strObjectId)
	{
		// is it relative?
		StringBuffer buffer = new StringBuffer(128);

		if (strAbsolutePath != null && strAbsolutePath.charAt(0) != '/')
		{
			buildComponentNodeId(strDocBase, strAbsolutePath, buffer);
		}
		else
		{
			buildDocbaseRootId(strDocBase, buffer);
		}
		

		// Example: "_ROOT.repo./repo" plus object id X gives "_ROOT.repo./repo.X". A null or empty
		// id leaves the base id unchanged.
		if (strObjectId != null && strObjectId.length() != 0)
		{
			buffer.append('.').append(strObjectId);
		}

        setSelectedId(buffer.toString());
	}

	public void setRootNLS(String strRootNLS)
	{
		m_strRootNLS = strRootNLS;
	}
	
	public void setFoldersNLS(String strFoldersNLS)
	{
		m_strFoldersNLS = strFoldersNLS;
	}

	/**
	 * Creates the subtree if it is missing. When the repository is connected, it loads and expands
	 * the subtree and selects the child whose id is "/" plus the repository name. Returns true
	 * only when that child was found and selected. Any exception while loading is swallowed, which
	 * leaves the result false.
	 */
	public boolean refreshDocbaseSubTree(String strDocBase)
	{
		boolean bDocBaseSuccessfullyExpanded = false;

		BrowserNavigationNode nodeDocBase = (BrowserNavigationNode) m_hashDocbaseTrees.get(strDocBase);
		if (nodeDocBase == null)
		{
			addDocbaseSubTree(strDocBase);
			nodeDocBase = (BrowserNavigationNode) m_hashDocbaseTrees.get(strDocBase);
		}
		
		if (nodeDocBase != null)
		{
			if (SessionManagerHttpBinding.isConnectedToDocbase(strDocBase))
			{
				IDfSession dfSession = null;
				
				IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
				
				try
				{
					dfSession = sessionMgr.getSession(strDocBase);
					
					// The user name is appended only on the first load, when the node has no
					// children yet. For example, "repo" becomes "repo : user1", so later calls do
					// not append it again.
					if (nodeDocBase.getChildrenCount() == 0)
					{
						nodeDocBase.getData();
						
						// if we didn't get an exception, then it must be ok.
						String strLabel = nodeDocBase.getLabel();
						String strName = dfSession.getLoginUserName();
						nodeDocBase.setLabel(strLabel + " : " + strName);
					}
					nodeDocBase.expandNode();
					// Matches the id that NodeWrapper.createBrowserNode gives to a "cabinets"
					// node, "/" plus the repository name.
					String nodeUniqueId = "/" + strDocBase;
					Iterator iterTopLevelNodes = nodeDocBase.getChildren();
					while (iterTopLevelNodes.hasNext() && !bDocBaseSuccessfullyExpanded)
					{
						TreeNode nodeChild = (TreeNode) iterTopLevelNodes.next();
						if (nodeChild.getId().equals(nodeUniqueId))
						{
							setSelectedNode(nodeChild);
							bDocBaseSuccessfullyExpanded = true;
						}
					}
					nodeDocBase.setSelectable(false);
				}
				
				catch (Exception e)
				{
					
				}
				finally
				{
					// The session is released in finally, whether loading succeeded or failed.
					if (dfSession != null)
					{
						sessionMgr.release(dfSession);
					}
				}
			}
			if (!bDocBaseSuccessfullyExpanded)
			{
				// collapsing the node forces it to be re-created the next time its expanded
				nodeDocBase.collapseNode(false);
			}
		}			
		return bDocBaseSuccessfullyExpanded;
	}

	/**
	 * Appends to the buffer without clearing it, so callers pass an empty buffer.
	 */
	public void buildDocbaseRootId (String strDocBase, StringBuffer buffer)
    {
	    buffer.append(BrowserTree.ID_DCTM_ROOT).append('.').append(strDocBase).append("./").append(strDocBase);
    }
    
    /**
     * Example: "repo" and "inbox" append "_ROOT.repo.inbox". Like buildDocbaseRootId, it appends
     * to whatever the buffer already holds.
     */
    public void buildComponentRootId (String strDocBase, String strComponentId, StringBuffer buffer)
    {
        buffer.append(ID_DCTM_ROOT).append('.').append(strDocBase).append('.').append(strComponentId);
    }
    
    /**
     * Launches the repository selector when the "select repository" node is chosen.
     */
    public void setValue(String strNewValue)
    {
		// Matches by suffix, so the full node id can carry any prefix. Instead of changing the
		// selection, the form receives an onNodeSelected client event with id
		// launchrepositoryselector.
		if (strNewValue.endsWith(SHOW_MORE_REPOSITORYID))
        {
            Form form = getForm();
            ArgumentList argParams = new ArgumentList();
            argParams.add("id", "launchrepositoryselector");
            form.setClientEvent("onNodeSelected", argParams);
        }
        else
        {
            super.setValue(strNewValue);
        }
    }
    
    //-------------------------  Helper methods  --------------------------------------------
    
  
    public boolean hasDocbaseLevelNodeRegistered(String strDcbase) {
        boolean bHasRegisteredDocbaseLevelNodes = false;
        if (m_hashDocbaseLevelNodes.get(strDcbase) != null) { 
            bHasRegisteredDocbaseLevelNodes = true;
        }
        return bHasRegisteredDocbaseLevelNodes;
    }

    
    /**
     * Returns custom docbase level nodes
     * used from DocbaseNavigationNode
     */
    public Iterator getDocbaseLevelNodes(String strDcbase) {
		Iterator iterDocbaseLevelNodes  = null;
		if (strDcbase != null) {
			ArrayList listDocbaseLevelNodes = (ArrayList)m_hashDocbaseLevelNodes.get(strDcbase);

			if (listDocbaseLevelNodes != null) {
				iterDocbaseLevelNodes = listDocbaseLevelNodes.iterator();
			            }
			        }
		return iterDocbaseLevelNodes;
			    }
    
   
    
    /**
     * Builds the component node id.
     */
    private void buildComponentNodeId(String strDcbase, String strNodeId, StringBuffer buffer)
    {
        // extract the repository node
        TreeNode node = getNodeWithId(ID_DCTM_ROOT + '.' + strDcbase);
        Iterator iterDocbaseLevelNodes = node.getChildren();
        buffer.append(searchChildNodes(iterDocbaseLevelNodes, strNodeId).getUniqueId());
    }
    
    /**
     * Searches depth first and checks each node before its children. It returns the first node
     * whose id, not unique id, equals strNodeId, or null when none does.
     */
    private TreeNode searchChildNodes(Iterator iter, String strNodeId)
    {
        TreeNode retval = null;
        while (retval == null && iter.hasNext())
        {
            TreeNode nodeTest = (TreeNode)iter.next();

            if (nodeTest.getId().equals(strNodeId))
            {
                retval = nodeTest;
            }
            else if (nodeTest.getChildrenCount() != 0)
            {
                retval = searchChildNodes(nodeTest.getChildren(), strNodeId);
            }
        }
        return retval;
    }
    
    
    //----------------methods that deal with icons----------------------------------------------
    
    private void setupBrowserIcons()
    {
        String strFolder = getNavigationIconFolder();
        // For example, "icons/browsertree/" plus the icon name gives
        // "icons/browsertree/logo_16.gif".
        m_strIconDCTM = strFolder + ICON_DCTM;
    }
    
	private String getNavigationIconFolder() 
    {
  	    return "icons/browsertree/";        
	}
    
    /** The root node of a repository's subtree (a subclass's tree makes its own kind). */
    protected BrowserNavigationNode createDocbaseNavigationNode(String dcbase)
    {
        // The repository name is passed for each string argument after the icon, and m_rootNode is
        // the parent.
        return new DocbaseNavigationNode(this, dcbase, getIconForDepth(0), dcbase, dcbase, m_rootNode);
    }

    private void addDocbaseSubTree(String dcbase)
    {
    	// only add if the tree isn't there
    	if (!m_hashDocbaseTrees.containsKey(dcbase))
    	{
            BrowserNavigationNode nodeDsBase = createDocbaseNavigationNode(dcbase);
            // The node goes into the map before any connection attempt, so it stays registered
            // even if loading fails below.
            m_hashDocbaseTrees.put(dcbase, nodeDsBase);

            // if we are connected to the repository, label the node with the login name and expand it
    		if (SessionManagerHttpBinding.isConnectedToDocbase(dcbase))
    		{
    			IDfSession dfSession = null;
    			
    			IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
    			
    			try
    			{
    				dfSession = sessionMgr.getSession(dcbase);
                    
                    // The " : " check keeps the login name from being appended twice to a label
                    // that already has one.
                    if (nodeDsBase.getLabel().indexOf(" : ") == -1)
                    {
						// if we didn't get an exception, then it must be ok.
						String strLabel = nodeDsBase.getLabel();
						String strName = dfSession.getLoginUserName();
						nodeDsBase.setLabel(strLabel + " : " + strName);
                    }
					nodeDsBase.getData();
                    nodeDsBase.expandNode();
                    
                    // unless they expand the root level, this node is not selectable
                    // if this happens too early; then it messes up the visual tight
                    nodeDsBase.setSelectable(false);
    			}
    			
    			catch (Exception dfe)
    			{
    				// just ignore for now
    			}
    			finally
    			{
    				if (dfSession != null)
    				{
    					sessionMgr.release(dfSession);
    				}
    			}
    		}
    	}
    }
  
    
	/**
	 * Holds one registration and builds a node from it on demand. As an inner class, it can pass
	 * the enclosing tree to node constructors and read its icon folder and folders label.
	 */
	public class NodeWrapper implements Serializable
	{
	    private String m_strCompId;
	    private String m_strStartPage;
	    private String m_strIcon;
	    private String m_strLabel;
	    private String m_strHandlerClass;
	    
	    public NodeWrapper(String strCompId, String startPage, String strGif, String strLabel, String strHandlerClass)
	    {
	        m_strCompId = strCompId;
	        m_strStartPage = startPage;
	        m_strIcon = strGif;
	        m_strLabel = strLabel;
	        m_strHandlerClass = strHandlerClass;
	    }
   
	    /**
	     * The node id is the component id, followed by "/" and the start page when one is given;
	     * for example, "inbox" and "start.jsp" give "inbox/start.jsp". Without a handler class, a
	     * BrowserNavigationNode is built. Otherwise the class is loaded by name and built by
	     * reflection, and any reflection failure is rethrown as WrapperRuntimeException.
	     */
	    public TreeNode createBrowserNode(String docbase)
	    {
	        DocbaseFolderTreeNode retval = null;
	        
	        String pathToLoad = null;
	        StringBuffer strbuf = new StringBuffer(48);
	        strbuf.append(m_strCompId);
	        
	        if (m_strStartPage != null)
	        {
	            strbuf.append('/');
	            strbuf.append(m_strStartPage);
	        }
	        
	        if (m_strHandlerClass == null)
	        {
	            String iconPath = getNavigationIconFolder() + m_strIcon;
	            retval = new BrowserNavigationNode(BrowserTree.this, strbuf.toString(), iconPath, m_strLabel, docbase, null);
	        }
	        else
	        {
	            try
	            {
	                Class classObjectHandler = Class.forName(m_strHandlerClass);
	
					// Compared without regard to case. A "cabinets" handler becomes the
					// repository's folder root, with id "/" plus the repository name and "docbase"
					// as an extra argument.
					if (m_strCompId.equalsIgnoreCase("cabinets"))
					{
						Class[] constructorArgs1 =
							{
								DocbaseFolderTree.class,
								String.class,
								String.class,
								String.class,
								String.class,
								String.class,
								TreeNode.class };
									
						String strNLS = this.m_strLabel;
	                    // Falls back to the tree's folders label when no label was registered.
	                    if (strNLS == null)
	                    {
							strNLS = BrowserTree.this.m_strFoldersNLS;
	                    }
	                        
						String strIcon = getNavigationIconFolder() + m_strIcon;
	                    if (m_strIcon == null)
	                    {
	                        // Without a registered icon, the tree's depth-0 icon replaces the path
	                        // built just above.
	                        strIcon = BrowserTree.this.getIconForDepth(0);
	                    }
					
						Object[] args1 =
							{
								BrowserTree.this,
								"/" + docbase,
								
								strIcon,
								strNLS, 
								"docbase", 
								docbase, 
								null };
	
						Constructor constructor1 = classObjectHandler.getConstructor(constructorArgs1);
						Object objectHandler = constructor1.newInstance(args1);
	
						if (objectHandler instanceof DocbaseFolderTreeNode)
						{
							retval = (DocbaseFolderTreeNode) objectHandler;
						}
						else
						{
							throw new IllegalArgumentException(
								"'cabinets' tree node handler class must be of type DocbaseFolderTreeNode");
						}
					}
					else
					{
		                // getConstructor finds only public constructors whose declared parameter
		                // types match exactly. A handler must therefore declare a public
		                // constructor taking BrowserTree, four Strings and TreeNode.
		                Class[] constructorArgs = {BrowserTree.class, String.class, String.class, String.class, String.class, TreeNode.class};
		                String iconPath = getNavigationIconFolder() + m_strIcon;
		                Object[] args = {BrowserTree.this, strbuf.toString(), iconPath, m_strLabel, docbase, null};
		                Constructor constructor = classObjectHandler.getConstructor(constructorArgs);
		                Object objectHandler = constructor.newInstance(args);
		
						// The type is checked only after construction, so the handler's
						// constructor has already run when a wrong type is rejected.
						if (objectHandler instanceof BrowserNavigationNode)
		                {
		                    retval = (BrowserNavigationNode)objectHandler;
		                }
		                else
		                {
		                    throw new IllegalArgumentException("Custom tree node handler class not of correct type!");
		                }
					}
	            }
	            
	            catch (ClassNotFoundException cnfe)
	            {
	                throw new WrapperRuntimeException("Unable to create custom tree node handler class, class not found.", cnfe);
	            }
	            catch (NoSuchMethodException nsme)
	            {
	                throw new WrapperRuntimeException("Unable to create custom tree node handler class, method not found.", nsme);
	            }
	            catch (InstantiationException ie)
	            {
	                throw new WrapperRuntimeException("Unable to create custom tree node handler class, class instantiation.", ie);
	            }
	            catch (IllegalAccessException iae)
	            {
	                throw new WrapperRuntimeException("Unable to create custom tree node handler class, no access.", iae);
	            }
	            catch (InvocationTargetException ite)
	            {
	                // An exception thrown inside the handler's constructor arrives wrapped in
	                // InvocationTargetException.
	                throw new WrapperRuntimeException("Unable to create custom tree node handler class, invocation target.", ite);
	            }
	            
	        }
	        
	        return retval;
	    }

	}
 	
}
