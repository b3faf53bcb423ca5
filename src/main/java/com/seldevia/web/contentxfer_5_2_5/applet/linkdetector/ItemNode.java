/*
 * Holds one document of the node tree as an "item" element, with the file path, target and, for
 * the root only, the XML application id stored as attributes. A node counts as the root when it
 * has a "root" attribute. That attribute must be set before the application id, because the id is
 * ignored on any node that is not the root.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.xml.common.DfElementNode;

/**
 * This class represents a single document in the node tree structure.
 */
public class ItemNode extends DfElementNode
{
	
	public ItemNode(String filePath, String target)
	{
		super("item", 2);

		setFilePath(filePath);
		setTarget(target);
								
    }

	public ItemNode(String filePath, String target, String xmlAppObjId)
	{
		super("item", 4);

		setFilePath(filePath);
		setTarget(target);
		setRoot();
		
		setApplicationId(xmlAppObjId);
	}
	
	public void setFilePath(String filePath)
	{
		super.setAttribute("filepath", filePath);
	}

	public void setTarget(String target)
	{
		super.setAttribute("target", target);
	}

    public void setApplicationId(String appId)
    {
        // On a node that is not the root, the call does nothing.
        if ( isRootItemNode() ) 
        {
            super.setAttribute("xmlappobjid", appId);
        }
    }

	public String getFilePath()
	{
	    return super.getAttribute("filepath");
	}

	public String getTarget()
	{
		return super.getAttribute("target");
	}

	public String getApplicationId()
	{
	    return super.getAttribute("xmlappobjid");
	}

	public boolean isRootItemNode()
	{
		boolean isRootItemNode = false;
		if ( super.getAttribute("root") != null )
		{
			isRootItemNode = true;
		}
		return isRootItemNode;
	}

	public ItemNode convertToRootItemNode(String xmlAppObjId)
	{
	    // Returns this node after it is made the root, or null when it was already the root, in
	    // which case its application id stays unchanged.
	    ItemNode rootItemNode = null;
	    
	    if ( !isRootItemNode() )
	    {
	        setRoot();
	        setApplicationId(xmlAppObjId);
	        
	        rootItemNode = this;
	    }
	    
		return rootItemNode;
	}
    
    private void setRoot()
    {
        super.setAttribute("root", "true");
    }
    
}
