/*
 * Lists the parent applications of the current application in a datagrid, two values per row: name
 * and title. setUpGrid reads the names and a name-to-title map from the application manager, skips
 * entries whose title is null or "TaskSpace", and feeds the rows to the grid's data provider,
 * re-sorting and refreshing it when it already has a handler. Nothing is loaded into the grid when
 * the application itself is "TaskSpace", and removal is a no-op.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TaskSpaceParentAppList extends TaskSpaceListViewComponent
{	
	public static final String PARENTAPPS_LIST_GRID = "_PARENTAPPS_LIST_GRID";
	
	protected void setUpGrid() throws ConfigServiceException
	{		
		Datagrid grid = (Datagrid)getControl(PARENTAPPS_LIST_GRID, Datagrid.class);
		// Each row is a Vector of values matched by position to the column names, so name fills
		// the first visible column and title the second.
		Vector data = new Vector();
	    Vector item;
	    
	    TaskSpaceApplicationManager manager = 
	    	TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
	    
	    List parentAppNames = manager.getParentAppsNames();
	    HashMap parentAppMap = manager.getParentAppMap();
	    
	    for(int i=0; i < parentAppNames.size(); i++)
	    {
	    	item = new Vector();
	    	String name = (String)parentAppNames.get(i);
	    	String title = (String)parentAppMap.get(name);	 
	    	// A name whose title is null or "TaskSpace" adds no row.
	    	if(title != null && !title.equals("TaskSpace"))
	    	{
	    		item.add(name);
	    		item.add(title);
	    		data.add(item);
	    	}
	    }
	    
	    String[] columns1 = m_visibleColumns.toArray(new String[0]);
	    // Column names are the visible columns from configuration, with nothing appended.
	    String[] columns = new String[columns1.length];
	    System.arraycopy(columns1, 0, columns, 0, columns1.length);	    
	    
        //if m_appName is TaskSpace nothing is displayed.
	    if(!m_appName.equals("TaskSpace"))
	    {
       	    TableResultSet rs = new TableResultSet(data, columns);
    	    DataProvider provider = grid.getDataProvider();
    	    // A provider that already has a data handler keeps its current sort column, direction
    	    // and mode before taking the new rows; a fresh one is simply given the result set.
    	    if(provider.getDataHandler()!=null)
    	    {
    	    	if(provider.getSortColumnName()!=null)
    	    		provider.sort(provider.getSortColumnName(), 
    	    			provider.getSortDirection(), provider.getSortMode());    	    			
    	    	provider.refresh(rs);
    	    }
    	    else
    	    {
    	    	provider.setScrollableResultSet(rs);
    	    }
	    }	    
	}
	
	/**
	 * Parent applications are not removed from this list.
	 */
	protected void removeItems(ArgumentList args)
	{		
	}
}
