/*
 * Lists the user task lists configured for the current tab in a datagrid and sends the user to a
 * task component when a list is selected. During init it first checks the nodeIds argument and may
 * jump straight to a target component, passing the rest of the path on as nodeIds and queuename.
 * It then reads the current tab from the tab context. setUpGrid loads that tab's task-list entries
 * from the configuration service, drops excluded components, and pushes the rows into the grid's
 * data provider. Configuration failures are reported as non-fatal errors rather than thrown.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskListTab;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.List;
import java.util.Vector;

public class UserTaskList extends Component{

	private ITaskSpaceTabContext m_tabContext = null;
	/**
	 * Tab id captured in onInit from the tab context; setUpGrid reads the task lists configured
	 * for this tab.
	 */
	protected String m_currentTabId;
	
	public static final String USERTASK_LIST_GRID = "usertasklistgrid";
	public static final String QUEUE_INBOX_ACTION = "processorqueueinbox";
	
    public void onInit(ArgumentList arglist)
    {
       // Runs before super.onInit so it can rewrite nodeIds and add queuename in arglist before
       // the parent sees them.
       jumpToTargetComponent(arglist);
       super.onInit(arglist);
       
       m_tabContext = TaskSpaceUtil.getTaskSpaceTabContext();
       m_currentTabId = m_tabContext.getCurrentTab();

	   // setUpGrid handles ConfigServiceException itself; any other exception, such as a failed
	   // cast of the tab config, lands here and is reported as a return error plus a non-fatal
	   // error.
	   try {
			setUpGrid();
		} catch (Exception e) {
			setReturnError(getNlsClass(), "MSG_ERROR_INIT_USER_LIST", null, null);
			WebComponentErrorService.getService().setNonFatalError(this,"MSG_ERROR_INIT_USER_LIST", null, null); 	
		}

    }
    
    protected void setUpGrid() {
    	Datagrid grid;
    	TableResultSet tableResultSet;
    	try {
            grid = (Datagrid)getControl(USERTASK_LIST_GRID, Datagrid.class);
		    Vector vector = new Vector();	
	    	/*
	    	 * retrieve the config service
	    	 * and read the user task lists of the current tab
	    	 */
			ITaskSpaceConfigService moduleConfigService = TaskSpaceConfigService.getInstance((String)SessionState.getAttribute("app"));

			// Each entry is a pair: index 0 is the component id, index 1 its display label.
			String[][] userTaskLists = ((TaskListTab)moduleConfigService.getTabConfig(m_currentTabId, getContext())).getUserTaskLists();
			List excludeItems = moduleConfigService.getExcludedItems(getContext()).getExcludedComponents();
		    for (int i = 0; i < userTaskLists.length; i++) {
		    	String component = userTaskLists[i][0];
		    	String label = userTaskLists[i][1];
		    	/* add the components that are not in excluded list */
		    	if (excludeItems == null || !excludeItems.contains(component)){
			    	Vector row = new Vector();
			    	row.add(label);
			    	row.add(component);
			    	vector.add(row);
		    	}
		    }
		
		    // Rows hold label then component, so the label fills the column named r_object_id and
		    // the component id fills object_name.
		    String columns[] = {
		        "r_object_id", "object_name"
		    };
		    tableResultSet = new TableResultSet(vector, columns);
		    DataProvider dataProvider = grid.getDataProvider();
		    dataProvider.setScrollableResultSet(tableResultSet);
		    // With a data handler present, the current sort column, if any, is reapplied before
		    // refreshing so the new rows keep the user's ordering; otherwise the result set is
		    // simply set again.
		    if (dataProvider.getDataHandler() != null) {
		        if (dataProvider.getSortColumnName() != null) {
		            dataProvider.sort(dataProvider.getSortColumnName(), dataProvider.getSortDirection(), dataProvider.getSortMode());
		        }
		        dataProvider.refresh();
		    } else {
		        dataProvider.setScrollableResultSet(tableResultSet);
		    }
	    }catch(ConfigServiceException e){
	    	WebComponentErrorService.getService().setNonFatalError(this,"MSG_ERROR_INIT_USER_LIST_CONFIG", e);    	 	
	    }
	}

	protected void jumpToTargetComponent(ArgumentList arglist)
    {
        String nodeIds = arglist.get("nodeIds");
        if(nodeIds != null && nodeIds.length() != 0)
        {
            // For "inbox:q1:x", toComp is "inbox" and nodeIds becomes "q1:x"; with no colon, cutId
            // is -1, toComp is the whole string and nodeIds becomes empty.
            int cutId = nodeIds.indexOf(':');
            String toComp = null;
            if(cutId == -1)
            {
                toComp = nodeIds;
                arglist.replace("nodeIds", "");
            } else
            {
                toComp = nodeIds.substring(0, cutId);
                arglist.replace("nodeIds", nodeIds.substring(cutId + 1));
            }
            
            // substring(cutId + 1) is the text after the first colon, or the whole string when
            // cutId is -1, so "inbox:q1" gives queuename "q1" and "inbox" gives queuename "inbox".
            arglist.add("queuename", nodeIds.substring(cutId + 1, nodeIds.length()));
            // No jump is made when the target is this component itself.
            if(!toComp.equals(getComponentId()))
                setComponentJump(toComp, arglist, getContext());
        }
    }
    
    public void onSelectUserTaskList(Control ctl, ArgumentList args){
    	// Every selection jumps to the same task component, passing the click arguments through
    	// unchanged.
    	setComponentJump("xforms_imgmgrtasks", args, getContext());
    }


}
