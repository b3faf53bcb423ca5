/*
 * Builds the children of a user-management tree node from the web configuration without filtering
 * them. getData looks up the nodes element for this node's id, walks every child element, and
 * creates one tree node for each entry that has a non-empty componentid. Each child is constructed
 * by reflection from the configured handler class, or from this node's runtime class when none is
 * given, and receives this node as its parent.
 */
package com.seldevia.webcomponent.library.imaging.administration;

import com.seldevia.imaging.processmanager.control.NavigationTreeNode;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * A NavigationTreeNode that does not mask out any of the configured user
 * management nodes.
 */
public class UserManagementNavigationNode extends NavigationTreeNode
{
    /**
     * Passes every argument unchanged to NavigationTreeNode; getData looks up this same
     * six-parameter signature on handler classes.
     */
    public UserManagementNavigationNode(Tree tree, String id, String iconFolder, String label, String docbaseName,
            TreeNode parent)
    {
        super(tree, id, iconFolder, label, docbaseName, parent);
    }

    public void getData()
    {
        // look for the config/webcomponents/component[id=<iId>]/nodes
        String searchPath = "component[id=" + getId() + "]." + "nodes";
        IConfigLookup configLookup = ConfigService.getConfigLookup();
        // A missing nodes element, such as for a leaf component, leaves the node without children.
        IConfigElement nodeChildren = configLookup.lookupElement(searchPath, m_oContext);
        if (nodeChildren == null)
            return;

        // Iterates every child element of nodes whatever its tag name, so any element in that
        // block is treated as a node entry.
        Iterator subtrees = nodeChildren.getChildElements();
        String componentId;
        String label;
        String iconPath;
        String handler;
        final String kstrCompIdTag = "componentid";
        final String kstrCompHandlerTag = "handlerclass";
        final String kstrCompIconTag = "icon";
        final String kstrCompLabelTag = "label";

        while (subtrees.hasNext())
        {
            IConfigElement node = (IConfigElement) subtrees.next();

            componentId = node.getAttributeValue(kstrCompIdTag);
            label = node.getChildValue(kstrCompLabelTag);
            // The icon path is the folder prefix plus the configured icon; an absent icon element
            // appends the text null.
            iconPath = getIconFolder() + node.getChildValue(kstrCompIconTag);
            handler = node.getChildValue(kstrCompHandlerTag);

            // Only a null or empty componentid removes an entry, because canAddComponent here
            // accepts every id.
            boolean bHasComponent = (componentId != null && componentId.length() > 0) ? canAddComponent(componentId)
                    : false;
            if (bHasComponent)
            {
                // The default handler is this node's runtime class, so a subclass builds children
                // of its own type.
                if (handler == null)
                    handler = getClass().getName();
                // make sure that the handler is a subclass of
                // NavigationTreeNode
                try
                {
                    Class handlerClass = Class.forName(handler);
                    Constructor nodeConstructor = handlerClass.getConstructor(new Class[] { Tree.class, String.class,
                            String.class, String.class, String.class, TreeNode.class });
                    // The constructed node is not stored; the instanceof test only rejects
                    // handlers that do not produce a NavigationTreeNode, and that
                    // IllegalArgumentException is not caught below.
                    if (!(nodeConstructor.newInstance(new Object[] { m_tree, createNodeId(componentId, null),
                            iconPath, label, getDocbaseName(), this }) instanceof NavigationTreeNode))
                    {
                        throw new IllegalArgumentException("Custom tree node handler class not of correct type");
                    }
                }
                catch (ClassNotFoundException ce)
                {
                    // Reflection failures are rethrown as WrapperRuntimeException with the cause
                    // kept, ending the loop at the first entry that fails.
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, "
                            + "ClassNotFoundException: " + ce.toString(), ce);
                }
                catch (NoSuchMethodException me)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, "
                            + "NoSuchMethodException: " + me.toString(), me);
                }
                catch (InvocationTargetException te)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, "
                            + "InvocationTargetException: " + te.toString(), te);
                }
                catch (IllegalAccessException ae)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class: "
                            + ae.toString(), ae);
                }
                catch (InstantiationException ie)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, "
                            + "InstantiationException: " + ie.toString(), ie);
                }
            }
        }
    }

    /**
     * Every configured component is shown.
     * @param componentId
     * @return true 
     */
    protected boolean canAddComponent(String componentId)
    {
        // A subclass can override this to hide entries; getData calls it once for each entry with
        // a non-empty id.
        return true;
    }

    /**
     * Returns whether it can have a children 
     */    
    public boolean mayHaveChildren()
    {
        // Always true, so the node is expandable before its configuration has been read.
        return true;
    }
}
