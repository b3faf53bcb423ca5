/*
 * Converts between tree nodes of a queue administration tree and a path-based
 * "TreeNodeIdentifier(path=...)" declaration, and hands every other tree to the parent provider.
 * getFunctionDeclaration builds the path from the node's dotted unique id, skipping segment 0.
 * Below administration.queuemanagement.tsqueuelist it uses the node labels up to the "Work Queues"
 * node instead of the id segments. getTreeNode reverses this. It prefixes "__ROOT" and turns each
 * queue label back into an r_object_id with a DQL query on the current repository's session. It
 * then resolves the node by unique id.
 */
package com.seldevia.taskspace.test;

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
import com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminTree;

public class TreeNodeIdentifierFunctionProvider extends com.seldevia.web.test.TreeNodeIdentifierFunctionProvider
{

    public TreeNodeIdentifierFunctionProvider()
    {
    }

    public TreeNode getTreeNode(Tree tree, String functionDeclaration)
    {
        StringBuffer stringbuffer = new StringBuffer();
        ArgumentList arglist = getFunctionArgList(functionDeclaration);
        // Only path-based lookups on a QueueAdminTree are handled here; any declaration carrying a
        // uniqueId argument goes to the parent.
        if(!(tree.getForm() instanceof QueueAdminTree) || arglist.get("uniqueId") != null)
        {
            return super.getTreeNode(tree, functionDeclaration);
        } else
        {
            String path = arglist.get("path");
            stringbuffer.append("__ROOT");
            // Paths outside the queue list are copied as they are, e.g. "administration.users"
            // becomes "__ROOT.administration.users".
            if(path.indexOf(".queuemanagement.tsqueuelist.") == -1)
            {
                stringbuffer.append(".").append(path);
                return TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, stringbuffer.toString());
            }
            stringbuffer.append(".administration.queuemanagement.tsqueuelist");
            // Indexes 0 to 2 hold the fixed prefix, so the queue labels start at index 3.
            String pathSegments[] = path.split("\\.");
            IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
            IDfSession idfsession = null;
            try
            {
                idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                // Each label is matched by object_name, e.g.
                // "administration.queuemanagement.tsqueuelist.Claims" becomes
                // "__ROOT.administration.queuemanagement.tsqueuelist.<id of Claims>". If several
                // objects share the name, "order by 1" takes the lowest r_object_id. If none
                // matches, the segment is left out.
                for(int j = 3; j < pathSegments.length; j++)
                {
                    // quotes are doubled so the name stays a single DQL string literal
                    String escapedName = pathSegments[j].replace("'", "''");
                    String dql = "select r_object_id from dm_sysobject where object_name='" + escapedName + "' order by 1";
                    IDfQuery idfquery = new DfQuery();
                    idfquery.setDQL(dql);
                    IDfCollection idfcollection = idfquery.execute(idfsession, 0);
                    if(idfcollection.next())
                        stringbuffer.append(".").append(idfcollection.getString("r_object_id"));
                }

                return TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, stringbuffer.toString());
            }
            catch(DfException dfexception)
            {
                throw new TestCaseError((new StringBuilder()).append("Fail to get tree node with path").append(path).toString(), dfexception);
            }
            finally
            {
                // The release happens in finally, so the session goes back to the manager on
                // success and on failure. The null check covers getSession throwing before a
                // session exists.
                if(idfsession != null)
                    idfsessionmanager.release(idfsession);
            }
        }
    }

    public String getFunctionDeclaration(Tree tree, TreeNode treenode)
    {
        if(tree.getForm() instanceof QueueAdminTree)
        {
            StringBuffer stringbuffer = new StringBuffer();
            String uniqueId = treenode.getUniqueId();
            String idSegments[] = uniqueId.split("\\.");
            stringbuffer.append(TREENODE_IDENTIFIER_FUNCTION_NAME).append("(path=");
            // Under the queue list the id segments are object ids, so labels are emitted instead,
            // because getTreeNode can look them up by name.
            if(idSegments.length > 3 && idSegments[1].equals("administration") && idSegments[2].equals("queuemanagement") && idSegments[3].equals("tsqueuelist"))
            {
                stringbuffer.append("administration.queuemanagement.tsqueuelist");
                String labelPath = "";
                TreeNode node = treenode;
                // Labels are prepended while walking up the parents, stopping before the "Work
                // Queues" node. For example, "Claims" under "Work Queues" gives ".Claims", and the
                // "Work Queues" node itself gives an empty label path.
                for(; !node.getLabel().equals("Work Queues"); node = node.getParent())
                    labelPath = (new StringBuilder()).append(".").append(node.getLabel()).append(labelPath).toString();

                stringbuffer.append(labelPath);
            } else
            if(idSegments.length > 1)
            {
                // Segment 0 is never emitted, e.g. "__ROOT.administration.users" gives
                // "TreeNodeIdentifier(path=administration.users)".
                stringbuffer.append(idSegments[1]);
                if(idSegments.length > 2)
                {
                    for(int i = 2; i < idSegments.length; i++)
                        stringbuffer.append(".").append(idSegments[i]);

                }
            } else
            {
                // A one-segment id has no path below the root, so the parent builds the
                // declaration.
                return super.getFunctionDeclaration(tree, treenode);
            }
            stringbuffer.append(")");
            return stringbuffer.toString();
        } else
        {
            return super.getFunctionDeclaration(tree, treenode);
        }
    }

    private static final String TREENODE_IDENTIFIER_FUNCTION_NAME = "TreeNodeIdentifier";
}
