/*
 * Shows the BAM status and sets its start/stop buttons from it. initBamStatus runs a DQL read
 * query and stores the last row's status code and reason in m_bamStatus and m_bamMessage.
 * initControls reads those fields to set the labels, then asks the lazily cached sync service
 * whether BAM is alive to choose which button to enable. onActivateDeActivate calls the service
 * and then reruns initControls, so the status is queried again after each start or stop. The
 * breadcrumb methods write and read a "link/node" path split on '/'.
 */
package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService;

/*
 * ProcessesSystemManagement is a root node component of processessystem tree.
 * It shows the BAM status and enables the start/stop buttons accordingly.
 */
public class ProcessesSystemManagement extends Component
{

   

    public static final String CONTROL_GRID = "listgrid";
    
    public static final String NODE_LABEL = "nodelabel";

    public static final String CONTROL_BREADCRUMB = "breadcrumb";
    
    //Process Engine status label
    public static final String PROCESS_ENGINE_STATUS_LABEL = "_processEngineStatusLabel";
    //Process Integrator status label
    public static final String PROCESS_INTEGRATOR_STATUS_LABEL ="_processIntegratorStatusLabel";
    //BAM label shows BAM status(not installed, stopped, running or gap filling)
    public static final String BAM_STATUS_LABEL = "_bamStatusLabel";
    //Corresponding message labels for above mentioned labels
    public static final String PROCESS_ENGINE_MESSAGE_LABEL = "_processEngineMessageLabel";
    public static final String PROCESS_INTEGRATOR_MESSAGE_LABEL ="_processIntegratorMessageLabel";
    public static final String BAM_MESSAGE_LABEL = "_bamMessageLabel";
    //  BAM_SELECT_QUERY queries BAM status from database(status and reason)
    public static final String BAM_SELECT_QUERY="select status,reason from bam_status";
    //BAM start and stop buttons(Buttons are enabled depending on whether BAM is alive)
    public static final String BAM_ACTIVATE_BTN="_BAM_ACTIVATE_BTN";
    public static final String BAM_DEACTIVATE_BTN="_BAM_DEACTIVATE_BTN";
    // just initial status values
    private int m_bamStatus = -1;
    private String m_engineStatus =""; 
    private String m_integratorStatus ="";

    private String m_bamMessage="";
    private String m_engineMessage="";
    private String m_integratorMessage="";
    //BAM synch service
    private BamDataSynchronizationService m_bamSyncService= null;

    public ProcessesSystemManagement()
    {
    }

    public void onInit( ArgumentList arglist )
    {
    	jumpToTargetComponent( arglist );
        super.onInit( arglist );
        initControls();
    }

    private void initControls()
    {
    	IDfSession session = this.getDfSession();
        // Must run before the checks below, because it sets the m_bamStatus and m_bamMessage
        // fields they read.
        initBamStatus(session);
        Label bamStatusLabel=(Label)(getControl(BAM_STATUS_LABEL, Label.class));
        Label bamMessageLabel=(Label)(getControl(BAM_MESSAGE_LABEL,Label.class));
        Button start=(Button)getControl(BAM_ACTIVATE_BTN,Button.class);
        Button stop=(Button)getControl(BAM_DEACTIVATE_BTN,Button.class);
        // -1 means no status row has been read yet, for example an empty bam_status table, so the
        // else branch shows "not installed" and disables both buttons.
        if (m_bamStatus!=-1)
        {
        bamMessageLabel.setLabel(m_bamMessage);
        // Only codes 0 to 3 have a label; any other code leaves the status label as it was, while
        // the message label still shows the reason.
        switch (m_bamStatus)
            {
        	case 0:
        		bamStatusLabel.setLabel(getString("MSG_NOT_INSTALLED"));
        		break;
        	case 1:
        		bamStatusLabel.setLabel(getString("MSG_STOPPED"));
        		break;
        	case 2: 
        		bamStatusLabel.setLabel(getString("MSG_RUNNING"));
        		break;
        	case 3:
        		bamStatusLabel.setLabel(getString("MSG_GAP_FILLING"));
        		break;
            }
        Boolean status= null;
        try
        {
			// If the service could not be created, both buttons keep their current enabled state
			// and no error is set. If isBamAlive returns true, Start is disabled and Stop is
			// enabled.
			BamDataSynchronizationService bamService=getBamSyncService();
			if(bamService!=null )
			{
				status=bamService.isBamAlive(); 
				start.setEnabled(!status.booleanValue());
				stop.setEnabled(status.booleanValue());
			}
		}catch (Exception ex)
		{
			// Any failure here disables both buttons. A null result from isBamAlive also lands
			// here, through the NullPointerException thrown by booleanValue().
			setErrorMessage("MSG_BAM_SERVER_COMMUNICATION_ERROR",null);
			start.setEnabled(false);
			stop.setEnabled(false);
		}
        }
        else
        {
        	bamMessageLabel.setLabel(getString("MSG_NOT_INSTALLED"));
    		bamStatusLabel.setLabel(getString("MSG_NOT_INSTALLED"));
    		start.setEnabled(false);
    		stop.setEnabled(false);
        }
    }
    public void onActivateDeActivate(Control cmp,ArgumentList args)
    {
    	BamDataSynchronizationService bamService=getBamSyncService();
    	if(bamService!=null)
    	{
    	
    	// The control's name decides the action. Any other name calls neither method but still
    	// refreshes the controls.
    	if (cmp.getName().equals(BAM_ACTIVATE_BTN))
    	{
    		bamService.activateBam();
    	}
    	else if (cmp.getName().equals(BAM_DEACTIVATE_BTN))
        {
        	bamService.deactivateBam();
        }
    	//update labels and message labels
     	initControls();
    	}
    	else
    	{
    		// Without a service, nothing is changed and the labels are not refreshed.
    		setErrorMessage( "MSG_BAM_SYNC_SERVICE_ERROR", null );
    	}
    }
        protected boolean canAddComponent( String lUid )
    {
        return true;
    }

    protected void updateBreadCrumb()
    {
        Breadcrumb bc = (Breadcrumb) getControl( CONTROL_BREADCRUMB, Breadcrumb.class );
        String localizedValue = getString( "MSG_ADMINISTRATION_LINK" );
        String nodeLabel = getString( "MSG_NODE_LABEL" );
        // Builds a value such as "Administration/Processes", using the '/' delimiter that
        // onClickBreadcrumb splits on.
        bc.setValue( localizedValue + "/" + nodeLabel );
    }

    public void onClickBreadcrumb( Breadcrumb bc, ArgumentList args )
    {
        Breadcrumb breadcrumb = (Breadcrumb) getControl( CONTROL_BREADCRUMB, Breadcrumb.class );
        String currentValue = breadcrumb.getValue();
        // The value is split at the last '/' only. Segments before it are never inspected.
        int lastDelimPos = currentValue.lastIndexOf( '/' );
        if (lastDelimPos==-1) //only one item in breadcrumb
            return;

        String lastValue = currentValue.substring( lastDelimPos + 1 );
        String localizedValue = getString( "MSG_ADMINISTRATION_LINK" );

        // With "Administration/Processes", the last segment is "Processes", which does not match
        // the link text, so nothing happens. A jump happens only when the last segment equals the
        // administration link text.
        if( lastValue.equals( localizedValue ) )
        {
            setComponentJump( "administration", getContext() );
            return;
        }
                    
    }
    private void initBamStatus(IDfSession session)
    {
    	IDfCollection col=null;
    	try{
    	// Each row overwrites m_bamStatus, so the last row wins. A null reason keeps the
    	// previously stored message.
    	col = runQuery(session, BAM_SELECT_QUERY, IDfQuery.DF_READ_QUERY);
		while (col.next())
        {
           m_bamStatus=col.getInt("status");
           String reason=col.getString("reason");
           if (reason!=null)
        	   m_bamMessage=reason;
        }
    	}catch (DfException e)
    	{
    		// On a query error the fields keep their earlier values, which on a refresh means the
    		// previous status is shown again. The finally block still closes the collection.
    		return;
    	}finally
		{
			closeCollection(col);
		}
    }

    /**
     * Accepts null and swallows close errors, so callers can use it in a finally block without a
     * guard.
     */
    public static void  closeCollection(IDfCollection collection )
    {
    	
        try
        {
            if(collection != null)
                collection.close();
        }
        catch(DfException dfexception) { }
    }
    
    /**
     * The int argument is the query type handed to execute, for example IDfQuery.DF_READ_QUERY.
     */
    public static IDfCollection runQuery(IDfSession idfsession, String querystring, int i)  throws DfException
    {
        IDfClientX clientx = new DfClientX();
        IDfQuery query = clientx.getQuery();
        query.setDQL(querystring);
        return query.execute(idfsession, i);
    }
    public BamDataSynchronizationService getBamSyncService()
    {
        // The result is cached once created. A failed creation leaves the field null, so the next
        // call tries again.
        if ( m_bamSyncService==null )
        {
            try
            {
                m_bamSyncService= (new BamUserAdapter()).getBamDataSynchronizationService();
            }
            catch (Exception e)
            {
                m_bamSyncService = null;
            }
        }
        return m_bamSyncService;
    }
    private void setErrorMessage( String key, Exception e )
    {
        // The error is recorded twice: once as the component's return error and once as a
        // non-fatal error through the error service.
        setReturnError( key, null, e );
        WebComponentErrorService.getService().setNonFatalError( this, key, e );
    }
    
}
