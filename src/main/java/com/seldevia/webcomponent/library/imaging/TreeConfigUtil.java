/*
 * Static helpers that read tree-node settings from a component's nodes config element and build
 * colon-separated node ids.
 */
package com.seldevia.webcomponent.library.imaging;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

public class TreeConfigUtil 
{
	private static final String	TAG_NODES = "nodes";
	private static final String TAG_NODE = "node";
	
	// custom node tags
	public static final String TAG_ICON = "icon";
	public static final String TAG_COMPONENT_ID = "componentid";
	public static final String TAG_HANDLER_CLASS = "handlerclass";
	public static final String TAG_LABEL = "label";
		
	public static final String ID_DCTM_ROOT = "_ROOT";
	
	public static Iterator getNodesFromConfigFile(String sTreeComponentId, Context context) 
	{		
		// For component id "mytree" the lookup path is "component[id=mytree].nodes", resolved
		// within the given context.
		IConfigElement configElement = ConfigService.getConfigLookup().lookupElement("component[id=" + sTreeComponentId + "]." + TAG_NODES, context);		
		return configElement.getChildElements(TAG_NODE);
	}
	
	public static String getNodeComponentId(IConfigElement element) 
	{
		// The component id is read from an attribute, while the handler class, icon and label are
		// read from child elements.
		return element.getAttributeValue(TAG_COMPONENT_ID);
	}
	
	public static String getNodeHandlerClass(IConfigElement element) 
	{
		return element.getChildValue(TAG_HANDLER_CLASS);
	}
	
	/**
	 * Get resource path containing node icon
	 */
	public static String getNodeIconPath(IConfigElement element) 
	{
		// The icon name is appended to a fixed folder; a missing icon element gives the path
		// ending in "null".
		return "icons/browsertree/" + element.getChildValue(TAG_ICON);
	}
	
	/**
	 * Get node label
	 */
	public static String getNodeLabel(IConfigElement element)
	{
		return element.getChildValue(TAG_LABEL);
	}	

	/**
	 * Construct node id
	 * @param isRoot isRoot node
	 * @param id possible id
	 * @param state possible state
	 */
	public static String constructNodeId(boolean isRoot, String id, String state)
	{
		// (true, "abc", "open") gives "_ROOT:abc:open", and (false, "abc", null) gives "abc".
		StringBuilder builder = new StringBuilder(256);
		if(isRoot)
			builder.append(ID_DCTM_ROOT).append(":");
		
		builder.append(id);
		
		if(state != null)
			builder.append(":").append(state);
		
		return builder.toString();
	}
		
}
