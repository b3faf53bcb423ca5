package com.seldevia.webcomponent.library.async;

import com.seldevia.job.StatusListener;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

/**
 * This shows the status history of the single job named by the jobId argument.
 */
public class JobStatusHistory extends Component
{
    // current instance of the status listener
    protected StatusListener m_listener = null;
    
    // current job id
    protected String m_jobId = null;
    
    // current job name
    protected String m_jobName = null;

    public static final String CONTROL_GRID = "controlgrid";
    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
        // get the job references
        m_jobId = args.get("jobId");
        // jobId must be set before the refresh at the end of onInit, which loads the history for
        // that id. The stored jobName is not used for the title, which is read from the
        // container's arguments instead.
        m_jobName = args.get("jobName");
        
        // obtain the asynchronous listener
        m_listener = JobExecutionService.getInstance().getStatusListener(this.getPageContext().getSession());
        
        // trigger the event
        onRefresh(null, null);
    }
    
    public void onClose(Control control, ArgumentList args)
    {
        this.setComponentReturn();
    }

    /**
     * Reloads the status history of the current job into the datagrid.
     * 
     * @param control
     *            the control that originated the event
     * @param args  arguments passed to the event
     * 
     */
    public void onRefresh(Control control, ArgumentList args)
    {
        // obtain the datagrid
        Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

        // read the user preferences
        readPreferences(dg);

        // obtain a resultset
        JobStatusResultSet statuses = new JobStatusResultSet(
                m_listener.getJobHistoryInfo(JobExecutionService.getInstance().getAsyncJobManager(
						this.getPageContext().getSession()), m_jobId));

        // refresh the data
        dg.getDataProvider().setScrollableResultSet(statuses);
    }

    /**
     * Read all preferences from the configuration
     * 
     * @param dg
     *            the datagrid to process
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
            // The page size changes only when the configuration entry is present. Otherwise the
            // datagrid default stays.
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
        // This is a read-only history view, so commit and cancel are both refused.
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
     * Gets the specified string by name from the string bundle. The title
     * string gets the job name appended when it is available.
     * 
     * @param key  the key by which the string is stored in the string resource
     *      bundle
     *
     * @return the localized string
     */
    public String getString(String key)
    {
        // grab the title from our base class
        String title = super.getString(key);
        
        // this code will only apply to the form title.
        if(key.equals("MSG_TITLE"))
        {
            // obtain a reference to the parent form's title.
            Form parentForm = this.getTopForm();
            // This holds the jobName argument of the enclosing container, when there is one.
            String result = null;
            
            // the parent form is a container that contains this job status history form.
            if (parentForm instanceof Container)
            {
                // easiest way to get at the jobname parameter is via the container.
                Container container = (Container)parentForm;
                // When this form is not inside a Container, the title is returned unchanged.
                ArgumentList listArgs = container.getContainedComponentArgs();
            
                // grab the jobname.
                result = (String)listArgs.get("jobName");

                // update the title.
                StringBuffer labeltitle = new StringBuffer();
                // Without a job name the title stays as it is. A title T with job name N becomes
                // "T : N".
                if (result != null){
                	labeltitle.append(title + " : " + result);
                	title = labeltitle.toString();
                }
            }
        }
        // Keys other than MSG_TITLE are returned exactly as the base class gives them.
        return title;
    }

}
