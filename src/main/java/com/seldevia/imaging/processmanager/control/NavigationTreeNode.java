/*
 * Tree node that carries an object type name, a docbase name and the configuration context of the
 * component owning the tree. Setting a folder type, or any subtype of it, enables drag and drop
 * with drops allowed only onto the node. getNodesFromComponent reads the node entries configured
 * for the component whose id equals this node's id, and builds one node per entry reflectively
 * with this node as parent. It uses the handler class named in the entry, or else this node's own
 * class, through the same six-argument constructor. Ids come from createNodeId, and icons are
 * prefixed with an overridable icon folder.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.TypeUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class NavigationTreeNode extends TreeNode
{

    /**
     * The tree's form is cast to Component to reach its context, so the tree must belong to a
     * Component form. This exact parameter list is the one the reflective node factories look up.
     */
    public NavigationTreeNode(Tree tree, String strId, String strIcon, String strLabel, String dbName, TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, parent);
        m_docbase = dbName;
        m_oContext = ((Component)tree.getForm()).getContext();
    }

    /**
     * The type is stored even when null. The drag-drop flags change only for a folder type or
     * subtype and are never reset, so a later non-folder type leaves them as they were.
     */
    public final void setType(String strTypeName)
    {
        m_strType = strTypeName;
	    if(strTypeName != null && (strTypeName.equalsIgnoreCase(TYPE_FOLDER) || TypeUtil.isSubtypeOf(strTypeName, TYPE_FOLDER)))
        {
	    	setIsNodeDragDropEnabled(true);
	    	setIsDropAboveNodeEnabled(false);
	    	setIsDropBelowNodeEnabled(false);
            setIsDropOverNodeEnabled(true);
        }
    }

    public final String getType()
    {
        return m_strType;
    }

    public String getDocbaseName()
    {
        return m_docbase;
    }

    /**
     * Does nothing here; subclasses override it to load children, and the tree component calls it
     * before expanding and while loading collapsed nodes.
     */
    public void getData()
    {
    }

    public boolean mayHaveChildren()
    {
    	return false;
    }

    public void setMayHaveChildren(boolean may)
    {
        m_bMayHaveChildren = may;
    }

    /**
     * Selects a child of the current selection by appending the object id with a dot; selected
     * "r.f1" and object "x" give "r.f1.x". The tree must have a selected id, since it is read
     * without a check.
     */
    protected void selectNodeFromObjectId(String strObjectId, String strObjectType)
    {
        String sSelected = m_tree.getSelectedId();
        StringBuffer sbNodeName = new StringBuffer(sSelected.length() + 17);
        sbNodeName.append(sSelected).append('.').append(strObjectId);
        m_tree.setSelectedId(sbNodeName.toString());
    }

    /**
     * Joins component id and docbase with a colon, so ("inbox", "repo1") gives "inbox:repo1". A
     * null docbase gives the component id alone, and an empty one leaves a trailing colon.
     */
    public static String createNodeId(String componentId, String docbaseName)
    {
        StringBuffer sbId = new StringBuffer(64);
        sbId.append(componentId);
        if(docbaseName != null)
        {
            sbId.append(':');
            sbId.append(docbaseName);
        }
        return sbId.toString();
    }

    protected void getNodesFromComponent()
    {
        // Builds a lookup key such as "component[id=inbox].nodes" from this node's id. The element
        // found is used without a check, so it must exist in the configuration for this context.
        String cnodesIdBase = "component[id=" + getId() + "]." + TAG_NODES;
        IConfigLookup oLookup = ConfigService.getConfigLookup();
        IConfigElement componentElem = oLookup.lookupElement(cnodesIdBase, m_oContext);
        for(Iterator iterator = componentElem.getChildElements(TAG_NODE); iterator.hasNext();)
        {
            IConfigElement nodeElem = (IConfigElement)iterator.next();
            String compId = nodeElem.getAttributeValue(TAG_COMPONENT_ID);
            String labelKey = nodeElem.getChildValue(TAG_LABEL);
            String iconPath = nodeElem.getChildValue(TAG_ICON);
            // The folder is prefixed even when no icon value is set, in which case string
            // concatenation yields the folder followed by "null".
            iconPath = getIconFolder() + iconPath;
            String handlerClassName = nodeElem.getChildValue(TAG_HANDLER_CLASS);
            // Entries without a componentid are skipped. An entry with no handler class is built
            // with this node's runtime class, so a subclass of this node produces children of its
            // own kind.
            if(compId != null && compId.length() > 0)
            {
            	if(handlerClassName == null) {
            		handlerClassName = getClass().getName();
            	}
                try
                {
                	Class nodeClass = Class.forName(handlerClassName);
                	Class[] types = {Tree.class, String.class, String.class,  String.class, String.class, TreeNode.class};
                	// Each node gets an id made from the component id with no docbase part, the
                	// label value as read, this node's docbase and this node as parent.
                	Object[] objs = {m_tree, createNodeId(compId, null), iconPath, labelKey, getDocbaseName(), this};
                	Constructor constructor = nodeClass.getConstructor(types);
                	Object oNode = constructor.newInstance(objs);
                	if(oNode instanceof NavigationTreeNode);
                	else {
                		throw new IllegalArgumentException("Custom tree node handler class not of correct type");
                	}
                }
                catch(ClassNotFoundException e)
                {
                    // Each reflective failure is rethrown wrapped, so a bad entry stops the whole
                    // build.
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, ClassNotFoundException: " + e.toString(), e);
                }
                catch(NoSuchMethodException e)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, NoSuchMethodException: " + e.toString(), e);
                }
                catch(InvocationTargetException e)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, InvocationTargetException: " + e.toString(), e);
                }
                catch(IllegalAccessException e)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, IllegalAccessException: " + e.toString(), e);
                }
                catch(InstantiationException e)
                {
                    throw new WrapperRuntimeException("Unable to create custom browser node handler class, InstantiationException: " + e.toString(), e);
                }
            }
        }

    }


	protected void setIconFolder(String strIcondir)
	{
		m_strIconFolder = strIcondir;
	}

	/**
	 * If no folder was set, a default is stored on the first read; a later setIconFolder still
	 * replaces it for following calls.
	 */
	protected String getIconFolder()
	{
	    if(m_strIconFolder == null)
	        m_strIconFolder = "icons/browsertree/";
	    return m_strIconFolder;
	}

	private String m_strType = null;
	protected boolean m_bMayHaveChildren = true;
	protected String m_docbase = null;
	/**
	 * Configuration context of the owning component, used for the lookups in
	 * getNodesFromComponent.
	 */
	protected Context m_oContext = null;
    /**
     * Object type names; setType compares against TYPE_FOLDER.
     */
    public static final String TYPE_DOCBASE = "docbase";
    public static final String TYPE_CABINET = "dm_cabinet";
    public static final String TYPE_FOLDER = "dm_folder";
    public static final String TYPE_DOCUMENT = "dm_document";
    private String m_strIconFolder = null;
    /**
     * Element and attribute names read from the component's nodes configuration.
     */
    public static final String TAG_NODE = "node";
    public static final String TAG_HANDLER_CLASS = "handlerclass";
    public static final String TAG_ICON = "icon";
    public static final String TAG_COMPONENT_ID = "componentid";
    public static final String TAG_LABEL = "label";
    public static final String TAG_NODES = "nodes";
}
