package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.library.imaging.configuration.RoleConfigComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Represents the UI of the tab list for a given role. It displays information
 * of the tabs in a tabular format and allows assigning new tabs to the role.
 */
public class RoleTabList extends Component implements IReturnListener
{
	/**
	 * Gets the control name of the tab list view
	 */
	public static final String CONTROL_TABS_LIST = "tabs";

	/**
	 * Gets the control name of the message label that is displayed when there
	 * is no associated tabs to the given role
	 */
	public static final String NO_MEMBER_LABEL = "nomemberlabel";

	/**
	 * Gets the name of the event handler that is triggered when a default tab 
	 * action is performed 
	 */
	public static final String EVENT_ONSETDEFAULTTAB = "onsetdefaulttab";

	/**
	 * Gets the name of the action handler that is triggered when a default tab 
	 * action is performed 
	 */
	public static final String HANDLER_ONSETDEFAULTTAB = "onSetDefaultTab";

	/**
	 * Gets the name of the Application Assembler role
	 */
	public static final String ROLE_NAME_APP_ASSEMBLER = "applicationassembler";
	
	/**
	 * Gets the name of the Application Designer role
	 */
	public static final String ROLE_NAME_APP_DESIGNER = "ts_designer";
	
	/**
	 * Gets the name of the tab type
	 */
	public static final String TAB_TYPE_TASKSPACE = "dmc_taskspace_tab";
	
	/**
	 * Gets the name of the tab inherited type
	 */
	public static final String TAB_TYPE_INHERITED = "dmc_taskspace_inheritedtab";
	
	public static final String TAB_TYPE_CONFIG = "config";
	
	
	public void onInit(ArgumentList args) 
	{
		// Runs before super.onInit so that a nested component given in nodeIds can be jumped to
		// straight away.
		jumpToTargetComponent(args);
		super.onInit(args);
		try
		{
			setUpGrid(args);
		}
		catch (Exception ex)
		{
			Trace.error("Failed to set up role tab list view", ex);
			// A failed grid setup stops initialisation instead of showing an empty list.
			throw new WrapperRuntimeException("Failed to set up role tab list view", ex);
		}
		setUpContext(args);
	}

	private void setUpContext(ArgumentList args) 
	{
		// The role name is hex encoded before it goes on the context.
		getContext().set("rolename", TaskSpaceStringUtil.hexEncode(args.get("rolename")));
	}

	private void setUpGrid(ArgumentList args) throws ConfigServiceException
	{
		Object currentContext = null;
		Datagrid grid = (Datagrid) getControl(CONTROL_TABS_LIST, Datagrid.class);
		Vector<Object> values = new Vector<Object>();
		
        String appName = (String) SessionState.getAttribute("app");
        TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
        // A null result leaves the grid empty.
        List tabs = appManager.getAssignedTabsforRole(args.get("rolename"));
        if (tabs != null)
        {
        Iterator it = tabs.iterator();
        while (it.hasNext())
        {
            	TaskSpaceTab tab = (TaskSpaceTab)it.next();
            	String name = tab.getName();
            	Vector<Object> vector = new Vector<Object>();
            	vector.add(name);
            	// The name fills both object_name and object_label.
            	vector.add(name);
            	vector.add(tab.getType());
            	// Values 1 to 5 follow the column order given below.
            	vector.add(tab.isInherited() ? TAB_TYPE_INHERITED : TAB_TYPE_TASKSPACE);
            	vector.add(tab.getProperties().m_definingApp);
            	values.add(vector);
            }
        }

        // Create TableResultset
        String[] columnsName = new String[] { "object_name",
        	"object_label", "type",
            "tab_type", "defined_app" };
        TableResultSet trs = new TableResultSet(values, columnsName);
        // Get dataprovider
		DataProvider dataProvider = grid.getDataProvider();
        dataProvider.setScrollableResultSet(trs);
	}
	
	public void onAssignTab(Control control, ArgumentList args)
	{
		String roleName = this.getInitArgs().get("rolename");
		if (args == null)
			args = new ArgumentList();
		// The role comes from the init args, which overrides any rolename passed with the event.
		args.replace("rolename", roleName);
		setComponentNested("assigntabscontainer", args,this.getContext(),this);
	}

	public void onReturn(Form form, Map returnIds) 
	{
		try
		{
			// Reloads the tabs after the nested assign-tabs component returns. Failures are only
			// traced.
			setUpGrid(this.getInitArgs());
		}
		catch (ConfigServiceException ex)
		{
			Trace.error("Failed to update the grid", ex);
		}
	}
	
    private static final String E_ID_NODEIDS = "nodeIds";

    /**
     * Jumps to the first component id of the nodeIds argument and passes
     * the remaining ids on
     * 
     * @param args
     *            ArgumentList
     */

    protected void jumpToTargetComponent(ArgumentList args)
    {
        String nodeIds = args.get(E_ID_NODEIDS);
        // An id list like "a:b:c" jumps to "a" and passes on "b:c". A single id passes on "".
        if (nodeIds == null || nodeIds.length() == 0) return;
        int index = nodeIds.indexOf(':');
        String nodeId = null;
        if (index == -1)
        {
            nodeId = nodeIds;
            args.replace(E_ID_NODEIDS, "");
        }
        else
        {
            nodeId = nodeIds.substring(0, index);
            args.replace(E_ID_NODEIDS, nodeIds.substring(index + 1));
        }
        // No jump is made when the first id names this component, which lets the chain end here.
        if (!nodeId.equals(getComponentId()))
        {
            setComponentJump(nodeId, args, getContext());
        }
    }
    
    /**
	 * Changes are not committed from this list when it is hosted by a RoleConfigComponent
	 * @return false inside a RoleConfigComponent, true otherwise
	 */
	public boolean canCommitChanges()
	{
		Container container = (Container)getContainer();
		// instanceof is already false for null, so the null check changes nothing.
		if(container != null && container instanceof RoleConfigComponent)
			return false;
		return true;
	}
	
	/**
	 * Changes are not cancelled from this list when it is hosted by a RoleConfigComponent
	 * @return false inside a RoleConfigComponent, true otherwise
	 */
	public boolean canCancelChanges()
	{
		Container container = (Container)getContainer();
		if(container != null && container instanceof RoleConfigComponent)
			return false;
		return true;
	}

}
