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
        // Only QueueAdminTree forms that are given a path argument take the custom route. A
        // uniqueId argument, or any other form, goes to the base provider.
        if(!(tree.getForm() instanceof QueueAdminTree) || arglist.get("uniqueId") != null)
        {
            return super.getTreeNode(tree, functionDeclaration);
        } else
        {
            String s = arglist.get("path");
            stringbuffer.append("__ROOT");
            // A path outside the work-queue list maps straight through: "__ROOT." plus the path is
            // used as the node's unique id.
            if(s.indexOf(".queuemanagement.tsqueuelist.") == -1)
            {
                stringbuffer.append(".").append(s);
                return TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, stringbuffer.toString());
            }
            stringbuffer.append(".administration.queuemanagement.tsqueuelist");
            String as[] = s.split("\\.");
            IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
            IDfSession idfsession = null;
            try
            {
                idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                // Segments from index 3 on are object names below tsqueuelist, each replaced by
                // its r_object_id. For example,
                // "administration.queuemanagement.tsqueuelist.Q1.Sub" becomes
                // "__ROOT.administration.queuemanagement.tsqueuelist.<id of Q1>.<id of Sub>".
                for(int j = 3; j < as.length; j++)
                {
                    // quotes are doubled so the name stays a single DQL string literal
                    String s1 = as[j].replace("'", "''");
                    String s2 = "select r_object_id from dm_sysobject where object_name='" + s1 + "' order by 1";
                    IDfQuery idfquery = new DfQuery();
                    idfquery.setDQL(s2);
                    IDfCollection idfcollection = idfquery.execute(idfsession, 0);
                    // A name with no match adds no segment. When several objects share a name,
                    // "order by 1" picks the lowest r_object_id.
                    if(idfcollection.next())
                        stringbuffer.append(".").append(idfcollection.getString("r_object_id"));
                }

                return TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, stringbuffer.toString());
            }
            catch(DfException dfexception)
            {
                throw new TestCaseError((new StringBuilder()).append("Fail to get tree node with path").append(s).toString(), dfexception);
            }
            finally
            {
                // The session goes back to the manager on success and on failure alike.
                if(idfsession != null)
                    idfsessionmanager.release(idfsession);
            }
        }
    }

    /**
     * This is the reverse of getTreeNode. It turns a QueueAdminTree node into a
     * TreeNodeIdentifier(path=...) declaration.
     */
    public String getFunctionDeclaration(Tree tree, TreeNode treenode)
    {
        if(tree.getForm() instanceof QueueAdminTree)
        {
            StringBuffer stringbuffer = new StringBuffer();
            String s = treenode.getUniqueId();
            String as[] = s.split("\\.");
            stringbuffer.append(TREENODE_IDENTIFIER_FUNCTION_NAME).append("(path=");
            if(as.length > 3 && as[1].equals("administration") && as[2].equals("queuemanagement") && as[3].equals("tsqueuelist"))
            {
                stringbuffer.append("administration.queuemanagement.tsqueuelist");
                String s1 = "";
                TreeNode treenode1 = treenode;
                // Needs the node itself or an ancestor labelled "Work Queues". The labels from
                // there down to the node, outermost first, form the path tail. For example, Sub
                // under Q1 gives ".Q1.Sub".
                for(; !treenode1.getLabel().equals("Work Queues"); treenode1 = treenode1.getParent())
                    s1 = (new StringBuilder()).append(".").append(treenode1.getLabel()).append(s1).toString();

                stringbuffer.append(s1);
            } else
            if(as.length > 1)
            {
                stringbuffer.append(as[1]);
                if(as.length > 2)
                {
                    for(int i = 2; i < as.length; i++)
                        stringbuffer.append(".").append(as[i]);

                }
            } else
            {
                // An id with no dot cannot be expressed as a path.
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
