/*
 * Converts between test-script identifier expressions and browser tree nodes whose unique ids have
 * the form _ROOT.<docbase>.<component>[.xforms_imgmgrtasks:<id>]. getTreeNode parses the name,
 * component and docbase arguments and rebuilds that id. For the user task list and processor queue
 * components it does this by querying the repository for the object whose name matches the label.
 * getFunctionDeclaration goes the other way: it splits a node's unique id and writes a
 * TreeNodeIdentifier(...) expression that uses the node label as name, so the expression can later
 * be resolved back by getTreeNode. Any other component is handed to the superclass.
 */
package com.seldevia.imaging.test;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TreeNodeIdentifierFunction;
import com.seldevia.web.test.TreeNodeIdentifierFunctionProvider;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;

public class BrowserTreeNodeIdentifierFunctionProvider  extends TreeNodeIdentifierFunctionProvider {
    
    private static final String TREENODE_IDENTIFIER_FUNCTION_NAME = "TreeNodeIdentifier";
	public TreeNode getTreeNode(Tree tree, String identifier) 
	{
        ArgumentList argList = getFunctionArgList(identifier);
        
        // A missing or empty docbase argument means the current repository, which keeps
        // expressions short for the common case.
        String docbase = argList.get("docbase");
        if (docbase == null || docbase.length() == 0)
            docbase = SessionManagerHttpBinding.getCurrentDocbase();

        String rootComponent = argList.get("component");
        String label = argList.get("name");
        // A null component is appended as the text "null", so an identifier with no component
        // argument builds an id such as _ROOT.repo.null.
        StringBuffer uniqueId = new StringBuffer();
        uniqueId.append("_ROOT").append(".")
                .append(docbase).append(".")
                .append(rootComponent);

        // Without both a component and a name, the id stays at component level and no repository
        // session is opened.
        if(rootComponent != null && rootComponent.length() >0 && label != null && label.length() > 0){
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            try
            {
                session = sessionManager.getSession(docbase);
                if (rootComponent.equals("usertasklist")){
                    // Quotes in the label are doubled for the DQL literal. Only forms with
                    // definition_state 2 are matched, and "order by 1" sorts on r_object_id, so
                    // the lowest id wins when several forms share a name.
                    String query = "select r_object_id from dm_xfm_form where definition_state=2 and object_name='" + label.replace("'", "''") + "' order by 1";
                    IDfQuery dfQuery = new DfQuery();
                    dfQuery.setDQL(query);
                    IDfCollection resultCollection = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
                    try {
                        // Only the first row is used. If no form matches, nothing is appended and
                        // the lookup below uses the component-level id.
                        if(resultCollection.next()){
                            String formName = resultCollection.getString("r_object_id");
                            uniqueId.append(".").append("xforms_imgmgrtasks:").append(formName);
                        }
                    } finally {
                        resultCollection.close();
                    }
                }else if(rootComponent.equals("advanceprocessorqueuelist")){
                    IDfCollection dfcollection = QueueManagementUtil.createWorkQueueService(sessionManager, docbase)
                            .getWorkQueuesForUser(session.getLoginUserName(), null);
                    try {
                        // Every work queue of the logged-in user is scanned. Each queue whose
                        // wq_name equals the label appends its own segment, so one match gives one
                        // segment and two matches give two.
                        while (dfcollection.next()){
                            String nodeId = dfcollection.getString("r_object_id");                                
                            String nodeLabel = dfcollection.getString("wq_name");
                            if (label.equals(nodeLabel))
                                uniqueId.append(".").append("xforms_imgmgrtasks:").append(nodeId);
                        }
                    } finally {
                        dfcollection.close();
                    }
                }else
                    return super.getTreeNode(tree, identifier);
            }
            catch (DfException ex)
            {
                // Repository failures are rethrown as a test-case error that names the label,
                // which ends the test step.
                throw new TestCaseError("Fail to construct an treeNodeIdidentifier function for " + label, ex);
            }
            finally
            {
                if (session != null)
                {
                    sessionManager.release(session);
                }
            }
        }

        // Example: component=usertasklist,name=Invoice in repository repo with form id F resolves
        // to _ROOT.repo.usertasklist.xforms_imgmgrtasks:F.
        return TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, uniqueId.toString());
    }

    /**
     * Precondition: the node's unique id must contain at least one dot, because values[1] is read
     * without checking the length.
     */
    public String getFunctionDeclaration(Tree tree, TreeNode node) {
        StringBuffer argValuePairs = new StringBuffer();
        String uniqueId = node.getUniqueId();
        String[] values = uniqueId.split("\\.");
        String docbase = values[1];
        argValuePairs.append(TREENODE_IDENTIFIER_FUNCTION_NAME).append("(");
        // The docbase argument is written only when it differs from the current repository. This
        // mirrors the default used in getTreeNode.
        if (!SessionManagerHttpBinding.getCurrentDocbase().equals(docbase))
            argValuePairs.append("docbase").append("=").append(docbase).append(",");

        if (values.length > 2){
            String component = values[2];
            argValuePairs.append("component").append("=").append(component);
            // A fourth segment means a concrete task or queue node. It is identified by its label
            // rather than its object id, and getTreeNode turns that label back into the id.
            if (values.length > 3){
                IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                IDfSession session = null;
                try
                {
                    session = sessionManager.getSession(docbase);
                    if (component.equals("usertasklist")||component.equals("advanceprocessorqueuelist"))
                    {
                        // Example: _ROOT.repo.usertasklist.xforms_imgmgrtasks:F in the current
                        // repository with label Invoice gives
                        // TreeNodeIdentifier(component=usertasklist,name=Invoice).
                        argValuePairs.append(",").append("name").append("=").append(node.getLabel());
                    }
                    else{
                        // The partly built expression is discarded and the superclass produces the
                        // whole declaration.
                        return    super.getFunctionDeclaration(tree, node);
                    }
                }
                catch (DfException ex)
                {
                    throw new TestCaseError("Fail to construct an ididentifier function", ex);
                }
                finally
                {
                    if (session != null)
                    {
                        sessionManager.release(session);
                    }
                }
            }
        }
        argValuePairs.append(")");
        return argValuePairs.toString();
     }

}
