/*
 * Builds the administration node list. onInit first hands the arguments to jumpToTargetComponent,
 * then readConfig turns each child of the "nodes" config element into a grid row, and the grid's
 * data provider gets the session and that row set. A node is left out when it has no componentid
 * attribute or when canAddComponent refuses it. The breadcrumb holds the administration label and
 * the node label joined by a slash, and onClickBreadcrumb reads it back to jump to administration.
 */
package com.seldevia.webcomponent.admin.nodemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;
import java.util.Vector;

public class NodeManagement extends Component
{
	/**
	 * Holds the rows built by readConfig; it stays null until onInit runs readConfig, which then
	 * binds it to the grid.
	 */
	private TableResultSet m_resultSet = null; 
	/**
	 * The column order must match the order readConfig adds values to each row: label,
	 * description, componentId.
	 */
	private String[] m_columnNames = {"name", "description", "componentId"};

	//control names
	public static final String CONTROL_GRID = "listgrid";
    public static final String NODE_LABEL = "nodelabel";
    public static final String CONTROL_BREADCRUMB = "breadcrumb";

  /**
   *  Constructor
   */
	public NodeManagement()
	{
  }

	//***********************************************************************
	//Component Lifecycle
	//***********************************************************************

  /**
   *  Handle initialization of the Component
   */
	public void onInit(ArgumentList arglist)
	{
		jumpToTargetComponent(arglist);
    super.onInit(arglist);
    
    // readConfig must run before the grid is bound, because it is what assigns m_resultSet.
    readConfig();
    
    Datagrid listgrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
    listgrid.getDataProvider().setDfSession(getDfSession());
		listgrid.getDataProvider().setScrollableResultSet(m_resultSet);

		updateBreadCrumb();
  }
  
	/**
   *  Reads the config xml for the component, and gather data necessary properties
   */
  private void readConfig() 
  {
    // read the Component elementtree for my component definition
    IConfigElement root = lookupElement ("nodes");

		IConfigElement entry = null;
		Iterator children = root.getChildElements();

		Vector values = new Vector();

		while (children.hasNext()) 
		{
			// nodes without a component id are not listed
			boolean isAllowedNode = false;
			entry = (IConfigElement)children.next();
			String componentId = entry.getAttributeValue("componentid");
			String label = entry.getChildValue("label");
			String description = entry.getChildValue("description");

			// A missing or empty componentid hides the node without calling canAddComponent, which
			// would throw on a null id.
			if(componentId!=null && componentId.length() > 0) isAllowedNode = canAddComponent(componentId);

			if(isAllowedNode)
			{

				Vector singleValue = new Vector();
				singleValue.add(label);
				singleValue.add(description);
				singleValue.add(componentId);

				values.add(singleValue);
			}
		}

		// With no allowed nodes, the result set is built from the column names only, so the grid
		// gets an empty table rather than null.
		if(values!=null && values.size() > 0)
			m_resultSet= new TableResultSet(values, m_columnNames);
		else 
			m_resultSet= new TableResultSet(m_columnNames);
	
	}

	/**
	 * Every id except "rolelist" is allowed. "rolelist" needs a server version of at least 5.0;
	 * for example, "5.3 ..." parses to 5.3 and passes, while "4.2 ..." parses to 4.2 and is
	 * refused.
	 */
	protected boolean canAddComponent(String str_componentId) 
	{
		boolean boo_return = true;

		if(str_componentId.equals("rolelist"))
		{
			try
			{
				boolean hasComponent = false;
				String server_version = getDfSession().getServerVersion();
				// Only the first three characters are parsed, so a prefix that is not a float
				// raises NumberFormatException, which is rethrown unchecked.
				String versionPrefix = server_version.substring(0,3);
				float version_no = 0;
				try
				{
					version_no = Float.parseFloat(versionPrefix);
				}
				catch(NumberFormatException e)
				{
					throw new WrapperRuntimeException(e.getLocalizedMessage());
				}

				if(version_no >= 5.0)
				{
					hasComponent = true;								
				}

				if(hasComponent)
					boo_return = true;
				else
					boo_return = false;

			}
			catch(DfException e)
			{
					throw new WrapperRuntimeException(e);
			}
		}
		return boo_return;
 
	};

	protected void updateBreadCrumb()
	{
		Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);		
		// onClickBreadcrumb splits on this slash to find the clicked segment.
		String path = getString("MSG_ADMINISTRATION_LINK") + "/" + getString("MSG_NODE_LABEL");

		breadcrumb.setValue(path);
	}

	public void onClickBreadcrumb (Breadcrumb breadcrumb, ArgumentList arglist)
	{
		String path = ((Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class)).getValue();
		int index = path.lastIndexOf('/');

		// Jumps only when the text after the last slash (the whole value when the first link leaves
		// no slash) is the administration label; clicking the current node's own label does nothing.
		if(path.substring(index + 1).equals(getString("MSG_ADMINISTRATION_LINK")))
			{
				setComponentJump("administration", getContext());
			}

	}
}
