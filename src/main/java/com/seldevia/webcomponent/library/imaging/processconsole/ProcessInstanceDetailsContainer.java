package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.report.IWorkflowReport;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.text.MessageFormat;

/**
 * ProcessInstanceDetailsContainer is generic tab container for displaying detailed information for a process based on the type of process
 *
 */
public class ProcessInstanceDetailsContainer extends Container
{
    private IWorkflowReport m_wfReport = null;
    private String m_workflowId;            // Workflow shown by this container
    private String m_subprocessId;
    private IWorkflowReportBuilder m_reportBuilder;

    // Control Names
    public static final String TITLE_CONTROL_NAME = "__TITLE_CONTROL_NAME";
    public static final String HEADER_CONTROL_NAME = "__HEADER_CONTROL_NAME";
    public static final String CLOSE_BUTTON_PANEL_NAME = "__CLOSE_BUTTON_PANEL_NAME";

    /**
     * Stores the process id and subprocess id (if applicable) passed in and
     * puts the process-related information into the context before initializing.
     * 
     * @param args
     */
    public void onInit( ArgumentList args )
    {
        m_workflowId = args.get( "objectId" );
        m_subprocessId = args.get( "subprocessId" );

        // The cached report is cleared so updateContext below fetches the report for the new
        // objectId instead of one held from a previous init.
        m_wfReport = null;

        // Runs before super.onInit so the contained tab components see objectId, workflowId,
        // subprocessId, supervisor and runtime state when they initialise.
        updateContext();

        super.onInit( args );
        setModal( false );
    }

    /**
     * After rendering, workflow/process and subprocess ids are taken from the request parameters
     * and stored to be used in proceeding procedures.
     */
    public void onRender()
    {
        super.onRender();
        // Overwrites the ids from onInit with the request parameters; on a request without them
        // both become null, and the cached report is not reloaded.
        m_workflowId = getPageContext().getRequest().getParameter( "objectId" );
        m_subprocessId = getPageContext().getRequest().getParameter( "subprocessId" );
    }

    public void onRefreshData()
    {
    }

    public void updateControls()
    {
        super.updateControls();
    }

    /**
     * Formats the title with the title of the contained component.
     * 
     * @param name
     * @return String
     */
    public String getString( String name )
    {
        String baseValue = super.getString( name );
        // Only MSG_TITLE is formatted: the child's title fills the {0} placeholder of this
        // container's title, e.g. "Details of {0}" with "Review" gives "Details of Review".
        if( name.equals( "MSG_TITLE" ) )
        {
            Component contained = getContainedComponent();
            if( contained != null )
            {
                String childTitle = contained.getString( name );
                // With no contained component or an empty child title, the raw pattern is returned
                // unformatted.
                if( childTitle != null && childTitle.length() > 0 )
                    baseValue = MessageFormat.format( baseValue, childTitle );
            }
        }
        return baseValue;
    }

    /**
     * Retrieves the workflow report, optionally refreshing it.
     */
    public IWorkflowReport getWorkflowReport( boolean bRefresh ) throws DfException
    {
        // The report is cached per container; pass true to reload after the workflow changes,
        // otherwise the first result is reused.
        if( m_wfReport == null || bRefresh )
        {
            getReportService();
            // m_workflowId must be set before this call, since a DfId is built from it.
            m_wfReport = m_reportBuilder.getWFRuntimeReport( new DfId( m_workflowId ) );
        }
        return m_wfReport;
    }

    // lazily creates the report builder service
    protected IWorkflowReportBuilder getReportService()
    {
        if( m_reportBuilder == null )
        {
            try
            {
                IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
                m_reportBuilder = (IWorkflowReportBuilder) DfClient.getLocalClient().newService(
                    IWorkflowReportBuilder.class.getName(), sm );
            }
            catch( DfException e )
            {
                // The DfException is wrapped so callers of this getter need not handle a checked
                // exception.
                throw new WrapperRuntimeException( e );
            }
        }
        return m_reportBuilder;
    }

    /**
     * updateContext() is used to store process and subprocess specific information
     * to current context.
     */
    protected void updateContext()
    {
        Context context = getContext();
        context.set( "objectId", m_workflowId );
        context.set( "workflowId", m_workflowId );
        context.set( "subprocessId", m_subprocessId );

        // Defaults stored when the report lookup throws: an empty supervisor and runtime state
        // "-1".
        String supervisor = "";
        int runtimeState = -1;
        try
        {
            if( getWorkflowReport( false ) == null )
            {
                MessageService.addMessage( this, "MSG_WORKFLOW_NOT_EXIST" );
                // Returns before setting supervisor and workflowRuntimeState, so those keys are
                // not set by this call when the workflow has no report.
                return;
            }

            supervisor = m_wfReport.getSupervisorName();
            runtimeState = m_wfReport.getRuntimeState();
        }
        catch( DfException e )
        {
        }

        context.set( "supervisor", supervisor );
        context.set( "workflowRuntimeState", String.valueOf( runtimeState ) );
    }

    /**
     * onClose() is the callback method for close button.
     */
    public void onClose( Control ctl, ArgumentList args )
    {
        // A return value is only set when another form opened this one.
        if( getTopForm().getCallerForm() != null )
            setComponentReturn();
    }
}
