/*
 * Default provider. It writes a node as "TreeNodeIdentifier(uniqueId=<id>)" and reads one back by
 * parsing the arguments in the parentheses and then searching the tree for that unique id.
 */
package com.seldevia.web.test;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TreeNodeIdentifierFunctionProvider implements ITreeNodeIdentifierFunctionProvider
{
    private static final String TREENODE_IDENTIFIER_FUNCTION_NAME = "TreeNodeIdentifier";
    private static final String NODEIDENTIFIER_REGEX_PATTERN = "TreeNodeIdentifier\\((.*)\\)";
    
    private static final int BODY_GROUP_NUMBER = 1;

    private static final Pattern s_treeNodeIdentifierFunctionPattern = Pattern.compile(NODEIDENTIFIER_REGEX_PATTERN);

    
    public TreeNodeIdentifierFunctionProvider()
    {
    }

    public TreeNode getTreeNode(Tree tree, String value)
    {        
        // The value must match the function pattern; for any other input getFunctionArgList
        // returns null instead of a list.
        ArgumentList list = getFunctionArgList(value);
        String nodeId = list.get("uniqueId");

        TreeNode node = TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, nodeId);
        
        return node;
    }

    public String getFunctionDeclaration(Tree tree, TreeNode node)
    {
        String uniqueId = node.getUniqueId();
        return TREENODE_IDENTIFIER_FUNCTION_NAME + "(uniqueId=" + uniqueId + ")";
    }

    /**
     * Example: "TreeNodeIdentifier(uniqueId=n1)" gives the group "uniqueId=n1", which becomes key
     * "uniqueId" and value "n1". Empty or blank parentheses give an empty list. The greedy group
     * reaches the last ")".
     */
    protected final ArgumentList getFunctionArgList(String value)
    {
        ArgumentList retVal = new ArgumentList();

        Matcher matcher = s_treeNodeIdentifierFunctionPattern.matcher(value);

        if (!matcher.matches())
        {
            return null;
        }
        String arguments = matcher.group(BODY_GROUP_NUMBER);

        if (arguments != null && arguments.trim().length() > 0)
        {                
            String[] argPairs = arguments.split(",");
            for(String argPair : argPairs)
            {
                // Each comma-separated pair needs text after "="; a value is cut at any further
                // "=", so "a=b=c" stores "b".
                String key = argPair.split("=")[0];
                String val = argPair.split("=")[1];
                
                retVal.add(key,  val);                
            }
        }
        
        return retVal;
    }
 
}
