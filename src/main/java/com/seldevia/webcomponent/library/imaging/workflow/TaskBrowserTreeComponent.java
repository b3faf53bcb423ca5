/*
 * Extends the browser tree component so that, on init, it finds the default user task list form
 * for the current session. It reads the application and selected role from the session and asks
 * the configuration service for that role's default task list template. It then turns the template
 * name into a form id, stored in m_defaultUserInboxId. Lookup failures are only logged. A private
 * helper searches the tree for a container node, expands it, and selects the matching child or
 * else the first child.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;

public class TaskBrowserTreeComponent extends BrowserTreeComponent{
	
	private static final String INBOX_NODE = "usertasklist";
	private boolean m_inited = false;
	/**
	 * Form id of the default user task list for the session's app and selected role, set by
	 * onInit; stays null if the template lookup or the name-to-id lookup fails.
	 */
	protected String m_defaultUserInboxId =null;
	
	public TaskBrowserTreeComponent() {
		super();
	}

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		BrowserTree tree;
		String defaultTemplate;
		try {
			tree = (BrowserTree)getControl("docbrowser");
			String app = (String)SessionState.getAttribute("app");
			String selectedRole = (String)SessionState.getAttribute("selectedrole");
			// The template is resolved per application and selected role, both read from the
			// session; a ConfigServiceException here skips the form id lookup and is only logged.
			defaultTemplate = TaskSpaceConfigService.getInstance(app).getDefaultUserTaskListTemplate(selectedRole, getContext());
			
			try {
				// get the corresponding form id by name;
				m_defaultUserInboxId = TaskSpaceUtil.getFormIdByName(defaultTemplate);
			} catch (Exception e) {
				Trace.error("Error retrieving Forms id by name.",e);
			}
		} catch (ConfigServiceException e) {
			Trace.error("Error retrieving top bar configuration data", e);
		}
	}
	
	
	public void onRenderEnd() {
		super.onRenderEnd();
	}
	
	
	/**
	 * Searches downward for the node whose id equals container, expands it and selects the child
	 * whose id contains chlidId, falling back to its first child; returns true once the container
	 * is found. At each level only the first child is examined, and the search recurses into that
	 * child when its id does not match.
	 */
	private boolean expandSelectTreeNode(TreeNode node, String container,String chlidId) {
		boolean found = false;
        Iterator iter = node.getChildren();
        if (iter.hasNext())
        {
            TreeNode child_node = (TreeNode)iter.next();
            if (child_node.getId().equals(container))
            {

			BrowserTree tree;
        	tree = (BrowserTree)getControl("docbrowser");
            child_node.getData();
			
			child_node.expandNode();
			TreeNode first_child =null;
            Iterator child_iter = child_node.getChildren();
			found = false;
            // find default task list template
            while(child_iter.hasNext()){
    			TreeNode node_child = (TreeNode)child_iter.next();
                // first_child keeps the first child seen so it can be selected when no id matches;
                // if the container has no children it stays null.
                if (first_child == null){
                	first_child = node_child;
                }
            	// Matching uses contains, not equals, so a chlidId of "abc" matches a child id
            	// such as "x_abc_1".
            	if ( node_child.getId().contains(chlidId)){
            		found = true;
            		tree.setSelectedNode(node_child);
            		break;
            	}
            }
            
            if (!found){
        		tree.setSelectedNode(first_child);
            }

                found = true;
                return true;
            }
            else
            {
                found = expandSelectTreeNode(child_node, container, chlidId);
            }
            
        }
        else
        {
            found = false;
        }


        return found;
	}

}
