/*
 * Lists the processes configured for the current application in a datagrid and lets the user
 * remove them. onInit ticks the show-inherited checkbox before the base init builds the grid, and
 * setUpGrid reads that checkbox to load either all processes or only the application's own. Each
 * row carries the process name, label, status text, defining application, object id and a type
 * code, with the last two bound to the extra columns r_object_id and process_type. Removal goes
 * through the application manager and reports failures as non-fatal errors.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TaskSpaceProcessList extends TaskSpaceListViewComponent
{
	public static final String CONTROL_SHOW_INHERITED = "showinherited";
	public static final String SHOWPROMPT_PREF_VALUE = "confirmremoveprocess.showprompt";
	private static final String TASKSPACE_INHERITEDPROCESS_EXCLLUDED = "dmc_taskspace_inheritedprocess_excluded";
	private static final String TASKSPACE_INHERITEDPROCESS = "dmc_taskspace_inheritedprocess";
	private static final String TASKSPACE_PROCESS = "dmc_taskspace_process";
	private static final String MSG_ADDED_PROCESS = "MSG_ADDED_PROCESS";
	private static final String MSG_INHERITED_PROCESS = "MSG_INHERITED_PROCESS";
	private static final String MSG_EXCLUDED_PROCESS = "MSG_EXCLUDED_PROCESS";
	private static final String MSG_CONFIGURATION_ERROR = "MSG_CONFIGURATION_ERROR";
	private static final String MSG_DELETE_FAILED = "MSG_DELETE_FAILED";
	private static final String MSG_EXLUSION_FAILED = "MSG_EXLUSION_FAILED";
	private static final String MSG_INCLUSION_FAILED = "MSG_INCLUSION_FAILED";
	
	/**
	 * component init data
	 */
	public void onInit(ArgumentList args) 
	{						
		try
		{
			// The checkbox is set before super.onInit because the base init calls setUpGrid, which
			// reads it to decide whether inherited processes are listed.
			Checkbox box = (Checkbox)getControl(CONTROL_SHOW_INHERITED, Checkbox.class);
			box.setValue(true);
			super.onInit(args);	
		} 
    	catch (Exception ex)
    	{
    		setReturnError(getNlsClass(), MSG_CONFIGURATION_ERROR, null, null);
    		WebComponentErrorService.getService().setNonFatalError(this, 
        			MSG_CONFIGURATION_ERROR, null, null);
    	}
    	// Set even when init fails, so the confirmation prompt always uses this preference key.
    	m_showPromptPreference = SHOWPROMPT_PREF_VALUE;
	}
	
	/**
	 * Init grid data. filter results according to current effective 
	 * applcation and eventually display it.
	 */
	protected void setUpGrid() throws ConfigServiceException
	{		
		Datagrid grid = (Datagrid)getControl(CONTROL_DATAGRID, Datagrid.class);
		
		Vector data = new Vector();
	    Vector item;
	    
	    List<ProcessInfo> list = getProcessesList();
	    String processType = TASKSPACE_PROCESS;
	    String processIcon = getString(MSG_ADDED_PROCESS);
	    ProcessInfo profile = null;
	    for(Iterator itr = list.iterator(); itr.hasNext(); )
	    {
	    	profile = (ProcessInfo)itr.next();
	    	// Type and status text are reset for every process so values from an inherited row do
	    	// not carry over.
	    	processType = TASKSPACE_PROCESS;   	
	    	processIcon  = getString(MSG_ADDED_PROCESS);
    		item = new Vector();	
    		item.add(profile.getName());
    		item.add(profile.getLabel());
		    	    		
    	    // Not inherited gives the added type; inherited and excluded gives the excluded type;
    	    // inherited otherwise gives the inherited type.
    	    if(profile.isInherited())
    	    {
    	    	if(profile.isExcluded())
    	    	{
	        		processType = TASKSPACE_INHERITEDPROCESS_EXCLLUDED;
	        		processIcon = getString(MSG_EXCLUDED_PROCESS);
    	    	}
        	    else
        	    {
        	    	processType = TASKSPACE_INHERITEDPROCESS;
        	    	processIcon = getString(MSG_INHERITED_PROCESS);
        	    }
    	    }

    		item.add(processIcon);
    		// Row order must match the column array built below: the first four values fill
    		// visible columns, object id and type fill the two appended ones.
    		item.add(profile.getProperties().m_definingApp);
    		item.add(profile.getObjectId());
    		item.add(processType);	
    		
    		data.add(item);
	    }
	    
	    String[] columns1 = m_visibleColumns.toArray(new String[0]);
	    // Example: with four visible columns the array holds six names, the last two being
	    // r_object_id and process_type, matching the six values per row.
	    String[] columns = new String[columns1.length + 2];
	    System.arraycopy(columns1, 0, columns, 0, columns1.length);
	    columns[columns1.length] = "r_object_id";
	    columns[columns1.length + 1] = "process_type";	    

   	    TableResultSet rs = new TableResultSet(data, columns);
	    DataProvider provider = grid.getDataProvider();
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
	    provider.setScrollableResultSet(rs);
	}
	
	/**
	 * event handler
	 * @param source - a link control
	 * @param args - event parameter
	 */
	public void onSelectProcess(Control source, ArgumentList args)
	{		
	}
		
	private List<ProcessInfo> getProcessesList() throws ConfigServiceException
	{
		List<ProcessInfo> list = null;
		TaskSpaceApplicationManager manager =
			TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
		Checkbox box = (Checkbox)getControl(CONTROL_SHOW_INHERITED, Checkbox.class);
		
		// Checked means all processes including inherited ones; unchecked means only those defined
		// by this application.
		if(box.getValue())
		{	
		    list = manager.getProcesses();
		}
		else
		{
			list = getCurrentProcesses();
		}
		
		return list;
	}
	
	/**
	 * Get current processes list without inherited process.
	 * @return a list of {@link ProcessInfo}
	 */
	private List<ProcessInfo> getCurrentProcesses()
	{
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		
		try
		{
		    TaskSpaceApplicationManager manager =
					TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
		
			List<ProcessInfo> processList = manager.getProcesses();
			for(Iterator<ProcessInfo> itr = processList.iterator(); itr.hasNext(); )
			{
				ProcessInfo info = itr.next();
				if(!info.isInherited())
					list.add(info);
			}
		}catch(ConfigServiceException e)
		{
			// A failure is only logged, and whatever processes were collected are returned,
			// possibly none.
			Trace.error("Failed to retrive inherited processes.", e);
		}
		
		return list;
	}
	
	/**
	 * Remove items from currently application's config data.
	 */
	protected void removeItems(ArgumentList args)
	{	    
    	try
        {
		    TaskSpaceApplicationManager manager = 
		    	TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
		        // Removes the processes whose ids are in the objectId argument; the grid refresh
		        // is left to the caller.
		        manager.removeProcesses(args.getValues(
		    			((TaskSpaceListViewComponent)this).PARAM_OBJECTID));
	    }
    	catch(ConfigServiceException e)
    	{
    		Trace.error("Failed to delete process.", e);
    		WebComponentErrorService.getService().setNonFatalError(this, 
        			MSG_DELETE_FAILED, new String[]{e.getMessage()}, e);
    	} 	    	
	}	
}
