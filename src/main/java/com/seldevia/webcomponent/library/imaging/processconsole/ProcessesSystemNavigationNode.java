/*
 * Builds a navigation tree node's children from configuration. getData looks up the "nodes"
 * element of the component configuration whose id matches this node's id. For each child element
 * that has a componentid and passes canAddComponent, it creates a node by reflection. The node's
 * class is the configured handlerclass, or this node's own class when none is given, and it is
 * built with the same six-argument constructor this class declares. Reflection failures are
 * rethrown as WrapperRuntimeException, and a class that is not a NavigationTreeNode raises
 * IllegalArgumentException.
 */
package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.imaging.processmanager.control.NavigationTreeNode;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class ProcessesSystemNavigationNode extends NavigationTreeNode
{

    /**
     * 
     * @param parent tree
     * @param id
     * @param iconName
     * @param labelName
     * @param baseUrl
     * @param parentNode
     */
    public ProcessesSystemNavigationNode( Tree parent, String id, String iconName, String labelName, String baseUrl,
            TreeNode parentNode )
    {
        super( parent,id, iconName, labelName, baseUrl, parentNode );
    }

    /**
     * Creates the child nodes configured for this component.
     */
    public void getData()
    {
        //Add the configured subnodes
        String sQueryStr = "component[" + "id" + "=" + getId() + "]." + "nodes";

        // For a node id "abc", the lookup string is "component[id=abc].nodes", resolved in this
        // node's context.
        IConfigElement configelement = ConfigService.getConfigLookup().lookupElement( sQueryStr, m_oContext );

        for( Iterator iterator = configelement.getChildElements(); 
                iterator.hasNext(); )
        {
            IConfigElement configelement2 = (IConfigElement) iterator.next();
            boolean bAdd = true;

            String sComponentId = configelement2.getAttributeValue( "componentid" );
            String sLabel = configelement2.getChildValue( "label" );
            String sIcon = getIconFolder() + configelement2.getChildValue( "icon" );
            String customClass = configelement2.getChildValue( "handlerclass" );

            // Optionally check whether we should skip this node
            if( sComponentId != null && sComponentId.length() > 0 )
            {
                // Elements with a null or empty componentid are always skipped. All others depend
                // on canAddComponent.
                bAdd = canAddComponent( sComponentId );
            }
            else
            {
                bAdd = false;
            }

            // Add the node, using custom class name if provided
            if( bAdd ) {
                if( customClass == null )
                    customClass = this.getClass().getName();
                Object newobj=null;
                try
                {
                    Class oClass = Class.forName(customClass);
                    // getConstructor finds only a public constructor whose parameter types match
                    // these six exactly, in this order.
                    Class argTypes[] = {Tree.class, String.class, String.class,String.class,String.class,TreeNode.class};
                    Constructor aConstructor = oClass.getConstructor(argTypes);

                     // The child receives an id from createNodeId(componentId, null), the
                     // configured icon and label, the docbase name as its base URL, and this node
                     // as its parent.
                     newobj = aConstructor.newInstance(new Object[]{m_tree, createNodeId(sComponentId, null),sIcon, sLabel, getDocbaseName(), this});
                    // The type check runs after construction, so any side effects of the
                    // constructor have already taken place.
                    if (! (newobj instanceof NavigationTreeNode))
                    {
                        throw new IllegalArgumentException(
                        "Custom tree node handler class not of correct type");
                    }
                }
                catch(InstantiationException e){
                    throw new WrapperRuntimeException(
                    "Unable to create custom browser node handler class, InstantiationException: " + e.toString(), e);
                }
                catch(IllegalAccessException e)   {
                    throw new WrapperRuntimeException(
                    "Unable to create custom browser node handler class: " + e.toString(), e);
                }
                catch(InvocationTargetException e){
                    // InvocationTargetException wraps an exception thrown inside the custom
                    // class's constructor.
                    throw new WrapperRuntimeException( 
                        "Unable to create custom browser node handler class, IllegalAccessException: " +
                          e.toString(), e);
                }
                catch(NoSuchMethodException e)   {
                    throw new WrapperRuntimeException(
                        "Unable to create custom browser node handler class, NoSuchMethodException: " +
                        e.toString(), e);
                }
                catch(ClassNotFoundException e)  {
                    throw new WrapperRuntimeException(
                        "Unable to create custom browser node handler class, ClassNotFoundException: " +
                            e.toString(), e);
                }

            }
        }

    }

    /**
     * @param componentId
     * @return boolean
     */
    protected boolean canAddComponent( String componentId )
    {
        // Accepts every component id. A subclass can override it to filter the configured nodes.
        return true;
    }

    /**
     * Override this method and indicate false unless component has child elements.
     * @return boolean
     */
    public boolean mayHaveChildren()
    {
        // Returns true unconditionally, so every node of this class is treated as possibly having
        // children.
        return true;
    }

   
}
