/*
 * Converts tree nodes to and from "TreeNodeIdentifier(...)" strings by delegating to a provider
 * chosen by the tree's runtime class name. The first provider lookup builds a static map from type
 * to provider out of the "treenodeidentifierfunctionproviders" configuration, and later calls
 * reuse that map. Tree types with no entry fall back to the shared base provider. A static
 * unique-id search is offered for providers to call.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.util.ClassInstantiator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TreeNodeIdentifierFunction
{
    private static final String TREENODE_IDENTIFIER_FUNCTION_NAME = "TreeNodeIdentifier";
    /**
     * Stays null until the first getProvider call, which fills it once from configuration.
     */
    private static Map<String,ITreeNodeIdentifierFunctionProvider> g_providers = null;
    private static final TreeNodeIdentifierFunctionProvider BASE_PROVIDER = new TreeNodeIdentifierFunctionProvider();
    
    public TreeNodeIdentifierFunction()
    {
    }

    public static boolean isFunction(String value)
    {
        // A prefix test only; the provider's pattern checks the full argument syntax later.
        return (value != null && value.startsWith(TREENODE_IDENTIFIER_FUNCTION_NAME));
    }

    public static String getFunctionDeclaration(Tree tree, TreeNode node)
    {
        ITreeNodeIdentifierFunctionProvider provider = getProvider(tree.getClass().getName());
        
        return provider.getFunctionDeclaration(tree, node);
    }
    
    public static TreeNode getTreeNode(Tree tree, String value)
    {        
        ITreeNodeIdentifierFunctionProvider provider = getProvider(tree.getClass().getName());
        
        return provider.getTreeNode(tree, value);
    }
    
    /**
     * Synchronized so that the one-time build of the map cannot interleave between threads; reads
     * also happen under the same lock.
     */
    private synchronized static ITreeNodeIdentifierFunctionProvider getProvider(String treeType)
    {
        // first time, load providers from configuration
        if(g_providers == null)
        {
            g_providers = new HashMap<String,ITreeNodeIdentifierFunctionProvider>(); 

            TestFrameworkBootstrapService service = TestFrameworkBootstrapService.getService();          
            IConfigElement providersConfig = service.getConfigChildElement("treenodeidentifierfunctionproviders");
            if(providersConfig != null)
            {
                for (Iterator i = providersConfig.getChildElements("provider"); i.hasNext();)
                {
                    IConfigElement providerConfig = (IConfigElement)i.next();
                    String type = providerConfig.getChildValue("type");
                    String className = providerConfig.getChildValue("class");
                    // A provider entry with a missing or empty class maps its type to the shared
                    // base provider.
                    if ((className == null) || (className.length() == 0))
                    {
                        g_providers.put(type, BASE_PROVIDER);
                    }
                    else
                    {
                        ClassInstantiator instantiator =
                            new ClassInstantiator(className, ITreeNodeIdentifierFunctionProvider.class);    
                        // Each configured class is instantiated once and cast to the provider
                        // interface; a repeated type replaces the earlier entry, because put
                        // overwrites.
                        g_providers.put(type, (ITreeNodeIdentifierFunctionProvider)instantiator.instantiate());
                    }
                }
            }
        }
        
        ITreeNodeIdentifierFunctionProvider provider = g_providers.get(treeType);
        if(provider != null)
            return provider;
        else
            return BASE_PROVIDER;
    }
    
    /**
     * Scans every node and returns the first whose unique id equals nodeId, or null when none
     * does; each visited node must have a non-null unique id, since equals is called on it.
     */
    public static TreeNode getTreeNodeUsingUniqueId(Tree tree, String nodeId)
    {
        TreeNode node = null;
        Iterator i = tree.getAllNodes();
        while(i.hasNext())
        {
            TreeNode temp = (TreeNode)i.next();
            if(temp.getUniqueId().equals(nodeId)) // we have a match!
            {
                node = temp;
                break;
            }
        }
        
        return node;
    }
    
}
