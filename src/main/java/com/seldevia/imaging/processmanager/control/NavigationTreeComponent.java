/*
 * Base component for a navigation tree kept in the control named by TREE_CONTROL. Subclasses build
 * the nodes in readConfig, and this class answers tree clicks, expand requests and refresh events.
 * Node ids on the tree are dotted paths of ancestor ids, so helpers walk the tree to turn a bare
 * node id into such a path before selecting it. Refresh handlers either rebuild the whole tree or
 * clear one node's children, then restore the old selection. Several handlers end by raising a
 * client event so the page can update its multiselect controls or react to the chosen node.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public abstract class NavigationTreeComponent extends Component
{
	/**
	 * Every method here fetches the tree control through getControl under this name.
	 */
	public static String TREE_CONTROL = "__TREE_CONTROL";
	
	/**
	 * readConfig runs before the tree is read, so the nodes it sets up are already present. The
	 * root is dereferenced without a check, so readConfig must leave the tree with a root node.
	 */
	public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        readConfig();

		
        Tree oTree = (Tree)getControl(TREE_CONTROL, Tree.class);
     // expand the selected node
        TreeNode oSelNode = oTree.getSelectedNode();
        if (oSelNode != null)
            oSelNode.expandNode();
        // expand the root node too
        TreeNode oRoot = oTree.getRootNode();
        oRoot.expandNode();
    }
	
	
    /**
     * Subclasses fill the tree here; it is called on init and again by refresh when the whole tree
     * is rebuilt.
     */
    protected abstract void readConfig();
    
    
    /**
     * Builds a node of the class named by handlerClassName through its public constructor taking
     * (Tree, id, icon, label, docbase, parent) in that order, the signature NavigationTreeNode
     * declares. A class that can be built but is not a NavigationTreeNode makes this throw
     * IllegalArgumentException.
     */
    protected TreeNode createNode(Tree tree, String id, String handlerClassName, String iconPath,
            String label, String docbaseName, TreeNode parentNode) {
    	NavigationTreeNode node = null;
    	try {
	    	Class nodeClass = Class.forName(handlerClassName);
	    	// getConstructor needs an exact match with this array and does no widening, so a
	    	// handler whose constructor declares a subtype, for example for the parent, would not
	    	// be found.
	    	Class[] types = {Tree.class, String.class, String.class, String.class, String.class, TreeNode.class};
	    	Object[] objs = {tree, id, iconPath, label, docbaseName, parentNode};
	    	Constructor constructor = nodeClass.getConstructor(types);
	    	Object oNode = constructor.newInstance(objs);
	    	if(oNode instanceof NavigationTreeNode)
	    		node = (NavigationTreeNode) oNode;
	    	else {
	    		throw new IllegalArgumentException("Custom tree node handler class not of correct type!");
	    	}
    	} catch(ClassNotFoundException e) {
    		
    	} catch(NoSuchMethodException e) {
    		
    	}  catch(IllegalAccessException e) {
    		
    	}  catch(InstantiationException e) {
    		
    	}  catch(InvocationTargetException e) {
    		
    	}
        NavigationTreeNode oChildNode = node;
        return oChildNode;
    	
    }
	
	
	/**
	 * Rebuilds the whole tree for the given docbase, because refresh gets a null component id, and
	 * then reselects the node named by the objectIds or componentId argument. A null or empty
	 * docbase throws before anything changes.
	 */
	public void onInvalidateThenSelectItemInTree(Control oSource, ArgumentList args) {
		String docbaseName = args.get("docbase");
		if (docbaseName != null && docbaseName.length() != 0)
        {
			refresh(docbaseName, null);
			refreshTreeFromAbsolutePath(oSource, args);
        } else
        {
            throw new IllegalArgumentException("Docbase name must be specified for tree refresh!");
        }
	}
	
	/**
	 * Selects the node whose id is the last dotted segment of objectIds, or of componentId when
	 * objectIds is null or empty; for example "a.b.c" selects the node with id "c", expanded to
	 * its full path by buildUniqueIdFromObjectId. At least one of the two must be non-null, since
	 * getLastId calls lastIndexOf on it.
	 */
	public void refreshTreeFromAbsolutePath(Control oSource, ArgumentList args) {
		String absolutePath = args.get("objectIds");
		String compId = args.get("componentId");
        Tree oTree = (Tree)getControl(TREE_CONTROL, Tree.class);
        String nodeId = (absolutePath==null||absolutePath.length()==0) ? compId : absolutePath;
        oTree.setSelectedId(buildUniqueIdFromObjectId(getLastId(nodeId)));
        ArgumentList oInputArgs = new ArgumentList();
        // Sent with an empty argument list, as a bare signal to the client.
        setClientEvent("onUpdateMultiselectControls", oInputArgs);
	}
	
	/**
	 * Returns the text after the last dot, or the whole string when there is no dot: "root.f1.f2"
	 * gives "f2", and "f2" gives "f2".
	 */
	private String getLastId(String path) {
		int index = path.lastIndexOf(".");
		if(index >= 0)
			return path.substring(index+1);
		else
			return path;
	}
	
    /**
     * Tells the client which node was clicked, but only while a current docbase is set. The full
     * unique id is passed on, and fireNodeSelectedClientEvent strips its first segment.
     */
    public void onclickTree(Tree tree, ArgumentList args)
    {
        TreeNode oSelNode = tree.getSelectedNode();
        String sUniqueId = oSelNode.getUniqueId();
        String sNewId = sUniqueId.substring(sUniqueId.indexOf('.') + 1);
        int index = sNewId.indexOf('.');
        if(index != -1) {
        	sNewId.substring(index + 1);
        }
        if(getCurrentDocbase() != null)
            fireNodeSelectedClientEvent(oSelNode.getUniqueId());
        
    }
	

	/**
	 * With a componentId only that node's children are cleared; otherwise the whole tree is
	 * rebuilt through readConfig. A null or empty docbase throws IllegalArgumentException.
	 */
	public void onTreeInvalidated(Control oSource, ArgumentList args) {

        // get name of docbase whose content is to be re-rendered
        String docbaseName = args.get("docbase");
        if(docbaseName != null && docbaseName.length() != 0)
        {
            String componentId = args.get("componentId");
            refresh(docbaseName, componentId);
            setRefreshDataRequired(false, false);
            ArgumentList oInputArgs = new ArgumentList();
            setClientEvent("onUpdateMultiselectControls", oInputArgs);
            return;
        } else
        {
            throw new IllegalArgumentException("Docbase name must be specified for tree refresh!");
        }
    }
	
    /**
     * Builds the tree again from its config (readConfig makes the root) or clears the children of the
     * named node, then restores the earlier selection or focus and reopens the selected node if the
     * refreshed node had been open.
     */
    private void refresh(String docbaseName, String componentId)
    {
        StringBuffer sbNodeName = new StringBuffer(64);
        Tree oTree = (Tree)getControl(TREE_CONTROL, Tree.class);
        TreeNode oNode = null;
        String sSelectedId = null;
        // remember the selected (or else focused) node so it can be restored
        if(oTree.getSelectedNode() != null)
        {
            sSelectedId = oTree.getSelectedId();
            // Focus is cleared in both branches and is set again below only when an id was saved.
            oTree.setFocusNode(null);
        } else
        if(oTree.getFocusNode() != null)
        {
            sSelectedId = oTree.getFocusId();
            oTree.setFocusNode(null);
        }
        String sRefreshNodeId = null;
        NavigationTreeNode oRefreshNode = null;
        // iState holds the open state of the node being refreshed, which is the root for a full
        // rebuild or else the named node. It is read before readConfig or clearChildren can change
        // it.
        int iState = 0;
        if(componentId == null || componentId.length() == 0)
        {
        	iState = oTree.getRootNode().getNodeState();
        	readConfig();
        } else {
        	// componentId may be a dotted path, and only its last segment is searched for. If no
        	// node matches, oRefreshNode stays null, nothing is cleared and iState stays 0.
        	sRefreshNodeId = getLastId(componentId);
        	oRefreshNode = (NavigationTreeNode) getTreeNodeFromId(oTree.getRootNode(), sRefreshNodeId);
        }
        
        if(oRefreshNode != null) {
            iState = oRefreshNode.getNodeState();
            oRefreshNode.clearChildren();
        }
        if(sSelectedId != null)
        {
            oTree.setSelectedId(sSelectedId);
            oTree.setFocusNode(sSelectedId);
        }
        // if the node was originally open, restore it.
        if(iState == TreeNode.STATE_EXPANDED || iState == TreeNode.STATE_NO_CHILDREN)
        {
            oNode = oTree.getSelectedNode();
            if(oNode != null && oNode.getChildrenCount() == 0)
            {
                oNode.getData();
                oNode.expandNode();
            }
        }
    }
	
	/**
	 * Unlike refreshTreeFromAbsolutePath, objectId is used whole rather than cut at its last dot,
	 * and a null objectId throws IllegalArgumentException.
	 */
	public void refreshTreeFromId(Control oSource, ArgumentList args) {
		String compId = args.get("componentId");
		String objectId = args.get("objectId");
		String oType = args.get("data");
		if(objectId == null)
			throw new IllegalArgumentException("Must specify objectId argument!");
        Tree oTree = (Tree)getControl(TREE_CONTROL, Tree.class);
        oTree.setSelectedId(buildUniqueIdFromObjectId(objectId));
        TreeNode oSelNode = oTree.getSelectedNode();
        // getSelectedNode returns null if the built id matches no node, and then nothing is expanded.
        if (oSelNode != null)
            oSelNode.expandNode();

        ArgumentList oInputArgs = new ArgumentList();
        setClientEvent("onUpdateMultiselectControls", oInputArgs);
	}
	
	/**
	 * Turns a bare node id into the dotted path of ids from the root down, the form passed to
	 * setSelectedId here. For example, id "f2" under "f1" under root "r" gives "f1.f2" and then
	 * "r.f1.f2"; an id found nowhere comes back unchanged.
	 */
	protected String buildUniqueIdFromObjectId(String selId) {
		String retId = selId;
		Tree tree = (Tree)getControl(TREE_CONTROL, Tree.class);
		TreeNode root = tree.getRootNode();
		// Loads the data of every collapsed node first, so the search also reaches nodes not yet
		// fetched; the cost grows with the size of the tree.
		expandExistingTreeNode(root);
		TreeNode selNode = getTreeNodeFromId(tree.getRootNode(), selId);
		TreeNode parent = null;
		if(selNode != null) {
			while( ( parent = selNode.getParent() ) != null) {
				retId = parent.getId() + "." + retId;
				selNode = parent;
			}
				
		}
		return retId;
	}
		
	/**
	 * The node returned for the focus id is used without a null check, so the focus must name an
	 * existing node.
	 */
	public void onexpandTree(Tree tree, ArgumentList args) {
        String focusId = tree.getFocusNode();
        TreeNode oSelNode = tree.getNodeWithId(focusId);
        oSelNode.expandNode();
	}
	
	/**
	 * Raises onNodeSelected with the unique id minus its first dotted segment as "id" ("r.f1.f2"
	 * gives "f1.f2"), plus the node's type as "type" when set. The node must exist and be a
	 * NavigationTreeNode, because of the cast and the getType call.
	 */
	protected void fireNodeSelectedClientEvent(String sUrl)
    {
        Tree oTree = (Tree)getControl(TREE_CONTROL, Tree.class);
        NavigationTreeNode oNode = (NavigationTreeNode)oTree.getNodeWithId(sUrl);
        ArgumentList oListArguments = new ArgumentList();
        String sId = sUrl.substring(sUrl.indexOf('.') + 1);
        oListArguments.add("id", sId);
        String sObjectType = oNode.getType();
        if(sObjectType != null)
            oListArguments.add("type", sObjectType);
        setClientEvent("onNodeSelected", oListArguments);
    }
	
    /**
     * Walks the subtree depth first and calls getData on each node still in STATE_COLLAPSEDNODATA,
     * so its children exist before they are visited. A node in STATE_NO_CHILDREN ends the walk for
     * its branch. expandNode is never called here.
     */
    private void expandExistingTreeNode(TreeNode expnode)
    {
        if(expnode.getNodeState() == TreeNode.STATE_NO_CHILDREN)
        {
            return;
        }
        if(expnode.getNodeState() == TreeNode.STATE_COLLAPSEDNODATA)
            expnode.getData();
        Iterator iterator = expnode.getChildren();
        TreeNode child;
        while(iterator.hasNext()) 
        {
            child = (TreeNode)iterator.next();
            expandExistingTreeNode(child);
        }
    }
    
    /**
     * Depth-first search that returns the first node, in child order, whose own id equals nodeId,
     * or null. Ids are compared whole, not as paths, so a duplicate id in two branches resolves to
     * the earlier one.
     */
    private TreeNode getTreeNodeFromId(TreeNode rootNode, String nodeId) {
    	if(rootNode.getId().equals(nodeId))
    		return rootNode;
    	TreeNode retVal = null;
        Iterator iterator = rootNode.getChildren();
        while(iterator.hasNext())
        {
            TreeNode node =(TreeNode)iterator.next();
            retVal = getTreeNodeFromId(node, nodeId);
            if(retVal != null)
            	break;
        }
        return retVal;
    }
    
    private boolean expandSelectTreeNode(TreeNode rootNode, String nodeId, String childId)
    {
        Iterator iterator = rootNode.getChildren();
        boolean lnUp = false;
        if(iterator.hasNext())
        {
            TreeNode firstChild = (TreeNode)iterator.next();
            if(firstChild.getId().equals(nodeId))
            {
                firstChild.getData();
                firstChild.expandNode();
                Iterator grandChildren = firstChild.getChildren();
                do
                {
                    if(!grandChildren.hasNext())
                        break;
                    TreeNode grandChild = (TreeNode)grandChildren.next();
                    if(grandChild.getId().contains(childId))
                    {
                        Tree tree = (Tree)getControl(TREE_CONTROL);
                        tree.setSelectedNode(grandChild);
                        break;
                    }
                } while(true);
                lnUp = true;
            } else
            {
                lnUp = expandSelectTreeNode(firstChild, nodeId, childId);
            }
        }
        return lnUp;
    }
}
