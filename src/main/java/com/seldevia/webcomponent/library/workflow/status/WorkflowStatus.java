package com.seldevia.webcomponent.library.workflow.status;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import javax.servlet.http.HttpSession;

/**
 * The WorkflowStatus control is an ECM Component providing functionality for
 * users to view the status of workflows for which they are the creator or
 * supervisor.
 */
public class WorkflowStatus extends Component {

	
	/** The filter to use for including SendTo workflows in the datagrid. */
	public final static int SHOW_SENDTO_DISTRIBUTION = 4;

	/** The filter to use for including regular workflows in the datagrid. */
	public final static int SHOW_REGULAR_WORKFLOWS = 8;

	/** The filter to use for including both SendTo and regular workflows in the datagrid. */
	public final static int SHOW_SENDTO_AND_REGULAR_WORKFLOWS = 12;

    private int m_workflowTypeFilter;
    private int m_workflowRoleFilter;
    /**
     * These are names of the datagrid and action list controls looked up on this component.
     */
    public static final String DATAGRID_CONTROL_NAME = "__DATAGRID_CONTROL_NAME";
    public static final String ACTIONLIST_CONTROL_NAME = "__ACTIONLIST_CONTROL_NAME";

	/**
	 * At the start of the onInit() method we check whether accessibility mode is
	 * enabled. If it is (and before anything else is initialized) we clear
	 * the accessibility-relevant session attributes.
	 * 
	 * Initialize the workflow role and type filters from the arguments and
	 * populate the datagrid.
	 * 
	 * @param argumentlist
	 *            ArgumentList, contains the Map of the values used for the
	 *            creation of Workflow Status List Component.
	 * 
	 */
	@Override
	public void onInit(ArgumentList argumentlist) {
		super.onInit(argumentlist);

		// If accessibility was enabled, clear residual session
		// attributes before anything else.
		if (AccessibilityService.isAllAccessibilitiesEnabled()) {
			// This must run before the filters and controls are set up, so that leftover
			// accessibility state does not carry into this component.
			HttpSession session = this.getPageContext().getSession();
			session.removeAttribute("accessibilityArgs");
			session.removeAttribute("__dynamic_action__");
		}

        // Role filter flags: 0 = all, 1 = creator, 2 = supervisor, 3 = supervisor or creator.
        String workflowRole = argumentlist.get("workflowRole");
        // Supervisor (2) is the default. It is also kept when the argument has an unrecognised
        // value.
        m_workflowRoleFilter = 2;
        if(workflowRole != null && workflowRole.length() > 0)
        {
            if(workflowRole.equalsIgnoreCase("all"))
                m_workflowRoleFilter = 0;
            else if(workflowRole.equalsIgnoreCase("supervisor"))
                m_workflowRoleFilter = 2;
            else if(workflowRole.equalsIgnoreCase("creator"))
                m_workflowRoleFilter = 1;
            else if(workflowRole.equalsIgnoreCase("supervisorcreator"))
                m_workflowRoleFilter = 3;
        }     

        // Default workflow type filter to show ALL workflows.
        m_workflowTypeFilter = WorkflowStatus.SHOW_SENDTO_AND_REGULAR_WORKFLOWS;
        
        // Override default filter setting with argument passed during component instantiation.
        String workflowTypeFilter = argumentlist.get("workflowFilter");
        if(workflowTypeFilter != null && workflowTypeFilter.length() > 0)
        	setFilter(Integer.parseInt(workflowTypeFilter));
		
        // This runs after both filters are set, because it builds a new result set from their
        // combined value.
        updateControls();

        setModal(false);
        
        // Without a caller form there is no one to receive the onClose event,
        // so the "Close" buttons are hidden.
        if(getTopForm().getCallerForm() == null){
        	((com.seldevia.web.form.control.Panel)getControl("closepanel", com.seldevia.web.form.control.Panel.class)).setVisible(false);
        }
	}

	/**
	 * Invoked when the close button is clicked.
	 * 
	 * @param control
	 *            the close control.
	 * @param argumentlist
	 *            ArgumentList
	 */
	public void onClose(Control control, ArgumentList argumentlist) {
		setComponentReturn();
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// The result set is rebuilt on every refresh, so the queries run again.
		updateControls();
	}

	/**
	 * This method is to handle the event when the workflow type filter is changed in drop down
	 * list.
	 * 
	 * 
	 * @param control
	 *            com.seldevia.web.form.control.DropDownList object
	 * @param argList
	 * 
	 */
	public void onChangeFilter(DropDownList control, ArgumentList argList) {
		String workflowTypeFilter = control.getValue();
		if(workflowTypeFilter != null && workflowTypeFilter.length() != 0) {
			try {
				setFilter(Integer.parseInt(workflowTypeFilter));
			} catch (NumberFormatException ex) {
				throw new WrapperRuntimeException(ex);
			}
		}
        updateControls();
	}

    public void setFilter(int filter) {
        // Only values whose bits fall inside 4|8 are accepted. For example, 4, 8, 12 and 0 pass,
        // while 16 or 5 leave the filter unchanged.
        if((WorkflowStatus.SHOW_SENDTO_AND_REGULAR_WORKFLOWS & filter) == filter)
        	m_workflowTypeFilter = filter;
    }
   
    /**
     * Update the controls based on the filter values for this control.
     */
	protected void updateControls() {
		try {
			Datagrid datagrid = (Datagrid) getControl(DATAGRID_CONTROL_NAME,
					Datagrid.class);
			if (datagrid != null) {
				// Role bits 0–3 and type bits 4–12 do not overlap, so OR-ing them gives one flag
				// word. Newline is the delimiter between the multiple task values of a workflow.
				ScrollableResultSetAdapter myAdapter = new ScrollableResultSetAdapter(new RuntimeWorkflowStatusResultSet(this, getNlsClass(),
		                "\n", m_workflowRoleFilter | m_workflowTypeFilter));
				DataProvider dataProvider = datagrid.getDataProvider();
				if (dataProvider.getDataHandler() != null) {
					// The current sort column and direction are reapplied to the new adapter
					// before refresh, so the sort order survives filter changes.
					if (dataProvider.getSortColumnName() != null)
						myAdapter.sort(
								dataProvider.getSortColumnName(),
								dataProvider.getSortDirection(),
								dataProvider.getSortMode());
					dataProvider.refresh(myAdapter);
				} else
					dataProvider.setScrollableResultSet(myAdapter);
			}
		} catch (DfException ex) {
			throw new WrapperRuntimeException(ex);
		}

	}
}
