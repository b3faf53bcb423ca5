package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;

import javax.servlet.http.HttpSession;

/**
 * ProcessInstanceViewContainer is a container of process details.
 * 
 */
public class ProcessInstanceViewContainer extends Component implements IOpenItemContainer
{
    String m_workflowId = ""; // Workflow shown by this container
    String m_processId = "";

    public static final String INSTANCE_DETAILS = "MSG_INSTANCE_DETAILS";

    public static final String CLOSE_TAB = "MSG_CLOSE_TAB";

    public static final String CLOSE_TABS = "MSG_CLOSE_TABS";

    private NavigationItemHandler m_navItemHandler = null;

    /**
     * Stores the workflow id passed in.
     * 
     * @param parms
     */
    @Override
    public void onInit( ArgumentList parms )
    {
        super.onInit( parms );
        // Read after super.onInit, unlike the details container, so it is not available to
        // anything super.onInit triggers.
        m_workflowId = parms.get( "objectId" );
    }

    /**
     * Retrieve workflow id.
     * 
     * @return String. workflow id.
     */
    public String getWorkflowId()
    {
        return m_workflowId;
    }

    /**
     * Get process id so as to identify which type of processes this process belongs to.
     * 
     * @return String. Process id.
     */
    public String getProcessId()
    {
        // Looked up once and cached; a failed lookup leaves the value empty, so the next call
        // tries again.
        if( m_processId == null || m_processId.length() == 0 )
        {
            try
            {
                // A value that is not a valid object id skips the lookup and returns an empty id,
                // not an exception.
                if( m_workflowId != null && DfId.isObjectId( m_workflowId ) )
                {
                    IDfWorkflow workflow = (IDfWorkflow) getDfSession().getObject( new DfId( m_workflowId ) );
                    m_processId = workflow.getProcessId().getId();
                }
            }
            catch( DfException ex )
            {
                // no log, since nothing to do here
            }
        }
        return m_processId;
    }

    /**
     * When "Save Report" button is pressed, the arguments are
     * passed to save report locator component.
     * 
     * @param btn
     * @param args
     */
    public void onSaveReport( Button btn, ArgumentList args )
    {
        setComponentNested( "savereportlocator", args, getContext(),
            new FormActionReturnListener( this, "onReturnFromSaveReportLocator" ) );
    }

    /**
     * Lazily creates the navigation item handler for the current frame.
     * 
     * @return NavigationItemHandler
     */
    public NavigationItemHandler getNavigationItemHandler()
    {
        if( m_navItemHandler == null )
        {
            // The handler is bound to the frame id of the first request that reaches this point;
            // later frames reuse it.
            String uid = getPageContext().getRequest().getParameter( "__dmfFrameId" );
            m_navItemHandler = new NavigationItemHandler( uid );
        }
        return m_navItemHandler;
    }

    /**
     * Register an item as currently being opened.
     * 
     * @param httpsession
     */
    public void registerOpenItem( HttpSession httpsession )
    {
        if( m_navItemHandler == null )
            getNavigationItemHandler();
        // The httpsession argument is not used; the open item is registered against the page
        // context's session.
        String openItemId = m_navItemHandler.getTabName();
        m_navItemHandler.registerOpenItem( getPageContext().getSession(), openItemId );
    }

    /**
     * Indicate that the item is no longer open.
     */
    public void closeOpenItem()
    {
        // Assumes the handler was already created through getTabName, registerOpenItem or
        // getNavigationItemHandler.
        m_navItemHandler.closeOpenItem( this, getTabName() );
    }

    /**
     * Get tab name of navigation item handler.
     * 
     * @return String. tab instance name.
     */
    public String getTabName()
    {
        if( m_navItemHandler == null )
            getNavigationItemHandler();
        return m_navItemHandler.getTabName();
    }

    /**
     *  @param ctl
     *  @param args
     */
    public void onCacheFormInformation( Control ctl, ArgumentList args )
    {
    }
}
