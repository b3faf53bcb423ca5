package com.seldevia.webcomponent.library.async;

import com.seldevia.job.StatusListener;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;

import java.util.Map;

/**
 * This is a read-only view of the current status of every job known to this session's status
 * listener.
 */
public class JobStatus extends Component
{
    // store a reference to the status listener
    protected StatusListener m_listener;

    public static final String CONTROL_GRID = "controlgrid";
    
    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // Help visibility is also set again on every render, so it always follows the current
        // environment.
        initHelpButton();

        // obtain the asynchronous listener
        m_listener = JobExecutionService.getInstance().getStatusListener(this.getPageContext().getSession());

        // trigger the event
        onRefresh(null, null);
    }

    public void onRender()
    {
        super.onRender();
        
        initHelpButton();
    }

    public void onClose(Control control, ArgumentList args)
    {
        this.setComponentReturn();
    }

    /**
     * Reloads the job statuses into the datagrid.
     */
    public void onRefresh(Control control, ArgumentList args)
    {
        // obtain the datagrid
        Datagrid dg = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

        // read the user preferences
        readPreferences(dg);

        // obtain a resultset
        JobStatusResultSet statuses = new JobStatusResultSet(
                m_listener.getAllJobInfos());
        // refresh the data
        dg.getDataProvider().setScrollableResultSet(statuses);
    }

    /**
     * Read all preferences from the configuration
     * 
     * @param dg  the datagrid to process
     * 
     */
    protected void readPreferences(Datagrid dg)
    {
        Integer mgInterval = null;

        // obtain the pagesize for this control
        mgInterval = getConfigLookup().lookupInteger(
                "application.display.classic", getContext());
        if (mgInterval != null)
        {
            // The page size changes only when the configuration entry exists. Otherwise the
            // datagrid keeps its own size.
            dg.getDataProvider().setPageSize(mgInterval.intValue());
        }
    }

    /**
     * Returns whether the changes to this component's persistent state can be
     * committed
     * 
     * @return true if this component can commit changes to its persistent state
     */
    public boolean canCommitChanges()
    {
        // Nothing here is persisted, so commit and cancel are both refused.
        return false;
    }
    
    /**
     * Returns whether changes to this component's persistent state can be
     * rolled back.
     * 
     * @return true if this component can roll back its persistent state
     */
    public boolean canCancelChanges()
    {
        return false;
    }
    
    /**
     * Callback that refreshes the job list.
     * 
     * @param eventName  the event name
     * @param status  the event status
     * @param eventArgs  the event arguments
     */
    public void refreshJobs(String eventName, boolean status, Map eventArgs)
    {
        // This rebuilds the grid from a fresh snapshot of the listener. onRefresh ignores its
        // control and args, so nulls are passed.
        onRefresh(null, null);
    }
    
    /**
     * initialize the help button visibility according
     * to the web client environment. The button is
     * hidden in portal environments. 
     */
    private void initHelpButton() {
    	
    	// The help control may be absent. In that case nothing is changed.
    	Button help  = (Button)getControl("help", Button.class);
    	
    	if (help != null) {
    		
    		// The help button is hidden in portal environments and shown otherwise.
    		if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
    			
    			help.setVisible(false);
    		} else {
    			
    			help.setVisible(true);
    		}
    	}
    }
}
