/*
 * Builds and drives the navigation tree of an application's configuration screen. onInit calls
 * readConfig, which creates a root node and the children listed under the "nodes" element of the
 * matching component in the configuration service, then adds parent-application and component-list
 * subtrees through the add helpers. Node ids join a component id and an app name with colons, and
 * getComponentIdFromNodeId parses them into the shared fields m_compId and m_appName. onclickTree
 * turns the selected node back into a component id and sends it to the client.
 */
package com.seldevia.webcomponent.library.imaging.configuration.treeview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ConfigurationBrowser extends Component
{
	public static final String ID_DCTM_ROOT = "_ROOT";
	public static String TREE_CONTROL = "docbrowser";
	private static final String TAG_NODES = "nodes";
	private static final String TAG_NODE = "node";
	public static final String TAG_ICON = "icon";
	public static final String TAG_COMPONENT_ID = "componentid";
	public static final String TAG_LABEL = "label";
	private Context m_oContext = null;
	/**
	 * Set only by getComponentIdFromNodeId and overwritten on each call, so every method that
	 * reads these two fields parses a node id just before doing so.
	 */
	private String m_compId = null;
	private String m_appName = null;
	private String m_currentAppName = null;
	public static final String COMPONENT_ID_CONFIGBROWSER = "configbrowser";
	public static final String COMPONENT_ID_GENERAL = "generalconfig";
	public static final String PARENTAPPS_TREENODE = "taskspace_parentapps";
	public static final String COMPONENT_ID_PARENTAPPLIST = "taskspace_parentapplist";

	public ConfigurationBrowser()
	{
	}

	@Override
	public void onInit( ArgumentList args )
	{
		super.onInit( args );
		m_currentAppName = getAppName();
		m_oContext = getContext();

		Tree tree = (Tree) getControl( TREE_CONTROL, Tree.class );
		readConfig();
		ArgumentList params = new ArgumentList();
        params.add( "id", COMPONENT_ID_GENERAL);	
		
		TreeNode root = tree.getRootNode();
		root.expandNode();
		tree.setShowRoot(true);
		
	}

	/**
	 * Example: selecting the root "_ROOT:configbrowser:MyApp" parses to configbrowser and MyApp,
	 * which is remapped to generalconfig, so onNodeSelected is sent with id=generalconfig and
	 * type=MyApp. An id with no colon leaves both fields from the previous parse.
	 */
	public void onclickTree( Tree tree, ArgumentList args )
	{
		String id;
		TreeNode nd;
		nd = tree.getSelectedNode();
		id = nd.getId();
		tree.setSelectedNode( nd );

		getComponentIdFromNodeId( id );
		if ( m_compId.equals( COMPONENT_ID_CONFIGBROWSER ) )
			m_compId = COMPONENT_ID_GENERAL;

		ArgumentList params = new ArgumentList();
		
		// The parent-applications entry is sent as the parent app list component, while the
		// session attribute below still receives taskspace_parentapps.
		if( m_compId.equals( PARENTAPPS_TREENODE ))
		{	
			params.add( "id", COMPONENT_ID_PARENTAPPLIST );
		}
		else
		{	
			params.add( "id", m_compId);
		}
		
		params.add("type", m_appName);
		
		setClientEvent( "onNodeSelected", params );

		SessionState.setAttribute( "configcomp", m_compId );

	}

	public void onexpandTree( Tree tree, ArgumentList args )
	{
		tree.getNodeWithId( tree.getFocusNode() ).expandNode();
	}

	/**
	 * Any exception thrown while building is only logged by the catch below, so the tree keeps the
	 * nodes created up to that point.
	 */
	private void readConfig()
	{
		TreeNode tn = null;

		Tree tree = (Tree) getControl( TREE_CONTROL );

		try
		{

			String appName = (String) SessionState.getAttribute( "app" );
			IConfigElement moreConfigInfo = null;

			String docbaseName = getCurrentDocbase();
			String rootLabel = TaskSpaceUtil.getApplicationManager( appName, docbaseName ).getApplicationTitle();
			if ( rootLabel == null || rootLabel.length() == 0 )
				rootLabel = appName;

			// The root id has three parts, such as "_ROOT:configbrowser:MyApp", so parsing it
			// below sets m_compId to configbrowser for the configuration lookup.
			String id = constructNodeId( ID_DCTM_ROOT, COMPONENT_ID_CONFIGBROWSER, appName );

			TreeNode root = tree.createRootNode( id, getIconPath( "t_dm_folder_16.gif" ), rootLabel );
			getComponentIdFromNodeId( root.getId() );
			Iterator itNodes = getChildNodesFromConfigFile( m_compId );

			while ( itNodes.hasNext() )
			{
				IConfigElement configNode = (IConfigElement) itNodes.next();
				String compId = configNode.getAttributeValue( TAG_COMPONENT_ID );

				String icon = getIconPath( configNode.getChildValue( TAG_ICON ) );
				String name = configNode.getChildValue( TAG_LABEL );

				id = constructNodeId( null, compId, appName );
				// The parent app list node is not created when the session app name is exactly
				// TaskSpace; both names are read from the same session attribute.
				if ( id.equals( COMPONENT_ID_PARENTAPPLIST + ":" + appName ) && m_currentAppName.equals( "TaskSpace" ) )
				{
					// the parent application list is not shown for TaskSpace
				}
				else
					tn = tree.createNode( id, icon, name, root );
				if ( id.equals( COMPONENT_ID_PARENTAPPLIST + ":" + appName ) )
				{
					if ( tn != null )
						addParentApps( tree, tn );
				}
				else if ( compId.equals( "taskspace_componentslist_container" ) )
				{
					// The container entry nests its children in a subnodes element; each one
					// becomes a child of the container node, which is then expanded.
					moreConfigInfo = configNode.getChildElement( "subnodes" );
					addComponentsChildNodes( appName, tree, tn, moreConfigInfo.getChildElements( TAG_NODE ) );
					tn.expandNode();
				}
				else
					tn.setNodeState( 3 );
			}// while
		}// try

		catch ( Exception e )
		{
			Trace.error( "Error reading configuration tree view settings.", e );
		}

	}// Method

	/**
	 * Adds one child per config node, with id "componentId:appName" and node state 3; an empty
	 * iterator adds nothing.
	 */
	private void addComponentsChildNodes( String appName, Tree tree, TreeNode tn, Iterator itChildNodes )
	{
		TreeNode sub_tn = null;
		Iterator itNodes = null;
		while ( itChildNodes.hasNext() )
		{

			IConfigElement configNode = (IConfigElement) itChildNodes.next();
			String compId = configNode.getAttributeValue( TAG_COMPONENT_ID );

			String icon = getIconPath( configNode.getChildValue( TAG_ICON ) );
			String name = configNode.getChildValue( TAG_LABEL );

			String id = constructNodeId( null, compId, appName );
			sub_tn = tree.createNode( id, icon, name, tn );
			sub_tn.setNodeState( 3 );
		}
	}

	/**
	 * Creates one child for each pair of config subnode and parent app name, labelled with the app
	 * name. For example, one subnode and parent apps A and B give "compId:A" and "compId:B", each
	 * filled by addParentAppsChildNodes.
	 */
	private void addParentApps( Tree tree, TreeNode tn ) throws ConfigServiceException
	{
		TreeNode sub_tn = null;
		Iterator itNodes = null;
		
		List parentAppsList = getParentApps();
		getComponentIdFromNodeId( tn.getId() );
		String id = null;
		String icon;
		String compId;
		String name;
		for ( Iterator subnodesIterator = getChildNodesFromConfigFile( m_compId ); subnodesIterator.hasNext(); )
		{
			IConfigElement configNode = (IConfigElement) subnodesIterator.next();
			compId = configNode.getAttributeValue( TAG_COMPONENT_ID );
			icon = getIconPath( configNode.getChildValue( TAG_ICON ) );
			for ( Iterator pIterator = parentAppsList.iterator(); pIterator.hasNext(); )
			{
				String appName = (String) pIterator.next();
				id = constructNodeId( null, compId, appName );
				sub_tn = tree.createNode( id, icon, appName, tn );
				addParentAppsChildNodes( tree, sub_tn );
			}
		}
		tn.expandNode();
	}

	private void addParentAppsChildNodes( Tree tree, TreeNode tn )
	{
		TreeNode sub_tn = null;
		Iterator itNodes = null;
		IConfigElement moreConfigInfo = null;
		String id = null;
		String icon;
		String compId;
		String name;
		// Parsing the parent node's id sets m_appName to that parent application's name, so the
		// ids built in the loop carry that name rather than the session app.
		getComponentIdFromNodeId( tn.getId() );
		for ( Iterator subnodesIterator = getChildNodesFromConfigFile( m_compId ); subnodesIterator.hasNext(); )
		{
			IConfigElement configNode = (IConfigElement) subnodesIterator.next();
			compId = configNode.getAttributeValue( TAG_COMPONENT_ID );
			icon = getIconPath( configNode.getChildValue( TAG_ICON ) );
			name = configNode.getChildValue( TAG_LABEL );
			id = constructNodeId( null, compId, m_appName );
			sub_tn = tree.createNode( id, icon, name, tn );
			// The components list entry takes its children from its subnodes element and is
			// expanded; other entries get node state 3.
			if ( compId.equals( "taskspace_componentslist" ) )
			{
				moreConfigInfo = configNode.getChildElement( "subnodes" );
				addComponentsChildNodes( m_appName, tree, sub_tn, moreConfigInfo.getChildElements( TAG_NODE ) );
				sub_tn.expandNode();
			}
			else
				sub_tn.setNodeState( 3 );
		}
	}

	private String getAppName()
	{
		return (String) SessionState.getAttribute( "app" );
	}

	private List<String> getParentApps() throws ConfigServiceException
	{
		String appName = (String) SessionState.getAttribute( "app" );
		return TaskSpaceUtil.getApplicationManager( appName, getCurrentDocbase() ).getParentAppsNames();
	}

	/**
	 * Example: pid configbrowser gives the lookup path "component[id=configbrowser].nodes". When
	 * nothing matches, an empty iterator is returned, so callers add no nodes.
	 */
	private Iterator getChildNodesFromConfigFile( String pid )
	{
		String xPath = "component" + String.format( "[id=%s]", pid ) + "." + TAG_NODES;
		IConfigElement configNodes = ConfigService.getConfigLookup().lookupElement( xPath, m_oContext );
		Iterator iterator;
		if ( configNodes != null )
			iterator = configNodes.getChildElements( TAG_NODE );
		else
			iterator = ( new ArrayList() ).iterator();
		return iterator;
	}

	private String getIconPath( String iconFileName )
	{
		return getNavigationIconFolder() + iconFileName;
	}

	private String getNavigationIconFolder()
	{
		String navigationIconFolderPath = "icons/browsertree/";
		return navigationIconFolderPath;
	}

	/**
	 * Example: (_ROOT, configbrowser, MyApp) gives "_ROOT:configbrowser:MyApp"; a null prefix
	 * gives "configbrowser:MyApp".
	 */
	private String constructNodeId( String prefix, String componentId, String appName )
	{
		String id = null;
		if ( prefix != null )
			id = prefix + ":" + componentId + ":" + appName;
		else
			id = componentId + ":" + appName;
		return id;
	}

	private void getComponentIdFromNodeId( String nodeId )
	{
		StringTokenizer st = new StringTokenizer( nodeId, ":" );
		// Ids with one token or none leave both fields unchanged. With a _ROOT prefix the second
		// and third tokens are read, otherwise the first and second, so "generalconfig:MyApp"
		// yields generalconfig and MyApp.
		if ( st.countTokens() > 1 )
		{
			String prefix = st.nextToken();
			if ( prefix.equals( ID_DCTM_ROOT ) )
			{
				m_compId = st.nextToken();
				m_appName = st.nextToken();
			}
			else
			{
				m_compId = prefix;
				m_appName = st.nextToken();
			}
		}
	}
}
