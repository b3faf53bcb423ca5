/*
 * Fills this tree node with one leaf child per work queue assigned to the logged-in user. getData
 * reads the "nodes" configuration of the component whose id matches this node. For each configured
 * node entry it opens a repository session, queries the user's work queues and builds each child
 * by reflection from the entry's handler class. The session is released and the result collection
 * closed after each entry, also when an error is rethrown as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;

public final class AdvanceProcessorQueueListNavigationNode extends BrowserNavigationNode
{
	/**
	 * Login name of the session user, overwritten for each configured entry in getData.
	 */
	private String m_username = null;
    /**
     * Ids of the children present when getData starts, rebuilt by reinitExistingChildIds; 7 is
     * only the initial capacity.
     */
    private HashSet m_existingChildIds = new HashSet(7);

    public AdvanceProcessorQueueListNavigationNode(BrowserTree tree, String nodeId, String iconPath, String text, String docbaseName, TreeNode parent)
    {
        super(tree, nodeId, iconPath, text, docbaseName, parent);
    }

    public void getData()
    {
        reinitExistingChildIds();
        // The lookup path is "component[id=<this node's id>].nodes", resolved in this node's
        // context; each "node" child element under it yields one batch of queue children.
        IConfigElement subNodes = ConfigService.getConfigLookup().lookupElement((new StringBuilder("component[id=")).append(getId()).append("].").append("nodes").toString(), m_oContext);
        Iterator iter = subNodes.getChildElements("node");
        while(iter.hasNext()) 
        {
            IConfigElement node = (IConfigElement)iter.next();
            String compId = node.getAttributeValue("componentid");
            // The entry's "icon" value is appended directly to the icon folder, so the folder
            // string must end with its own separator.
            String iconPath = (new StringBuilder(String.valueOf(getIconFolder()))).append(node.getChildValue("icon")).toString();
            String nodeClass = node.getChildValue("handlerclass");
            // Entries without a handlerclass use the plain BrowserNavigationNode.
            if(nodeClass == null)
                nodeClass = BrowserNavigationNode.class.getName();
            IDfSessionManager m_sessionMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession dfSession = null;
            String dbName = getDocbaseName();
			IDfCollection children = null;
            try 
			{
                
                IWorkQueueMgmt service = QueueManagementUtil.createWorkQueueService(m_sessionMgr, dbName);
				// The session is taken after the service is created, so if service creation
				// throws, dfSession stays null and the finally block skips the release.
				dfSession = m_sessionMgr.getSession(dbName); 
				m_username=dfSession.getLoginUserName();
				// The second argument is passed as null, and the rows read below use the
				// r_object_id and wq_name columns.
				children=service.getWorkQueuesForUser(m_username,null);
				while (children.next()) 
				{
					String nodeId = children.getString("r_object_id");
					String label = children.getString("wq_name");
					
					// The handler class needs a public constructor with exactly the (BrowserTree,
					// String, String, String, String, TreeNode) signature, or the
					// NoSuchMethodException is wrapped below. The new node gets this node as its
					// parent argument and is not stored in any field or list here.
					Object customNode = Class.forName(nodeClass).getConstructor(new Class[] {
						BrowserTree.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, TreeNode.class
					}).newInstance(new Object[] {
						m_tree, createNodeId(getDocbaseName(), compId, nodeId), iconPath, label, getDocbaseName(), this
					});
					// Created nodes are marked as leaves. A handler that is not a
					// BrowserNavigationNode stops the loop with IllegalArgumentException, which
					// none of the catches handle, so it passes out after the finally block runs.
					if(customNode instanceof BrowserNavigationNode) 
						((BrowserNavigationNode)customNode).setMayHaveChildren(false);
					else
						throw new IllegalArgumentException("Custom tree node handler class not of correct type");
				}
            }
           
			catch (DfException e) 
            {
				throw new WrapperRuntimeException("Failed to read query", e);
            }
            catch(InstantiationException e)
            {
                throw new WrapperRuntimeException((new StringBuilder("Unable to create custom browser node handler class, InstantiationException: ")).append(e.toString()).toString(), e);
            }
            catch(IllegalAccessException e)
            {
                throw new WrapperRuntimeException((new StringBuilder("Unable to create custom browser node handler class: ")).append(e.toString()).toString(), e);
            }
            catch(InvocationTargetException e)
            {
                throw new WrapperRuntimeException((new StringBuilder("Unable to create custom browser node handler class, IllegalAccessException: ")).append(e.toString()).toString(), e);
            }
            catch(NoSuchMethodException e)
            {
                throw new WrapperRuntimeException((new StringBuilder("Unable to create custom browser node handler class, NoSuchMethodException: ")).append(e.toString()).toString(), e);
            }
            catch(ClassNotFoundException e)
            {
                throw new WrapperRuntimeException((new StringBuilder("Unable to create custom browser node handler class, ClassNotFoundException: ")).append(e.toString()).toString(), e);
            }
            finally 
			{
			
                // Runs once per config entry, so each entry opens and frees its own session.
                if (m_sessionMgr != null && dfSession != null)
                    m_sessionMgr.release(dfSession);
				// children is still null here if the query was never reached.
				WorkflowUtil.closeCollection(children);
            }
        }
        
    }

    public boolean mayHaveChildren()
    {
        // Returns the inherited flag as it is, without checking for data.
        return m_bMayHaveChildren;
    }

    private void reinitExistingChildIds()
    {
        // Cleared first so ids of children that are gone do not carry over between calls.
        m_existingChildIds.clear();
        Iterator i = getChildren();
        while(i.hasNext()) {
            TreeNode child = (TreeNode)i.next();
            m_existingChildIds.add(child.getId());
        }
    }
}
