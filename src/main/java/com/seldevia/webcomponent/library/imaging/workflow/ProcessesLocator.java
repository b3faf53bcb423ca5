/*
 * Workflow template locator that, on OK, checks the selected process and launches the
 * startworkflowopenitem action for it. onOk calls canCommitChanges and then onCommitChanges.
 * onCommitChanges reads the chosen row's r_object_id from the top form's _locator_sel return
 * value, checks that it is a process id, and asks the start workflow service whether it may be
 * started. Any failure posts a non-fatal error or simply stops. Once the commit succeeds, the
 * stored template id is sent to the action along with any attachment ids given earlier through
 * setAttachmentIds.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.UserWorkflowTemplateLocator;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

import java.util.Map;

public class ProcessesLocator  extends UserWorkflowTemplateLocator  implements IReturnListener
{
	/**
	 * Set by onCommitChanges and read by onOk; it stays null until a selection has been committed.
	 */
	private String m_strTemplateId                      = null;
	private String m_strAttachmentIds                   = null;
	/**
	 * Created lazily by getStartWorkflowService and reused for the life of the component.
	 */
	private IStartWorkflow m_wfService;



	/**
	 * Init method of this component
	 * @param args
	 */
	public void onInit( ArgumentList args )
	{
		super.onInit( args );
	}

	
	/**
	 * Handler for the OK button
	 * @param control
	 * @param args
	 */
	public void onOk( Control control, ArgumentList args )
	{
		if ( !canCommitChanges() )
			return;
		
		if ( !onCommitChanges() )
			return;

		ArgumentList al = new ArgumentList();
		al.add( "type", "dm_process" );
		al.add( "objectId", m_strTemplateId );
		// Attachment ids are passed only when set, non-empty and not the literal text null;
		// otherwise the action gets no attachmentIds argument at all.
		if ( null != m_strAttachmentIds 
				&& m_strAttachmentIds.length() > 0
				&& !m_strAttachmentIds.equals("null") )
			al.add( "attachmentIds", m_strAttachmentIds );
		
		al.add("startworkflowId", "startworkflowdrilldown");
		al.add("inline", "false");
		// This component is passed as the return listener, but onReturn does nothing with the
		// result.
		ActionService.execute( "startworkflowopenitem", al, getContext(), this, null );
	}
	
	
	/**
	 * Reads and validates the selected template before committing
	 * @return
	 */
	public boolean onCommitChanges()
	{
		m_strTemplateId = readSelectedTemplateId();
	
		// A null or non-process id stops the commit without setting an error here;
		// readSelectedTemplateId has already set one when the selected object was not found.
		if (m_strTemplateId == null || !WorkflowService.isProcessId(m_strTemplateId))
			return false;

		if ( !canStartWorkflow( m_strTemplateId ) )
			return false;
		
		return super.onCommitChanges();
	}
	
	/**
	 * Returns selected template id
	 * @return
	 */
	private String readSelectedTemplateId(){
		
		String selectedId = null;
		LocatorItemResultSet drs = (LocatorItemResultSet)getTopForm().getReturnValue( "_locator_sel" );
		try{
		// Only the first row of the selection is used; a missing or empty result set yields null.
		if (drs != null && drs.first() )
			selectedId = drs.getObject( "r_object_id" ).toString();
		}
		catch(final WrapperRuntimeException wre){
			// If the selected object no longer exists, the selection is cleared and
			// MSG_ERROR_PROCESS_NOT_EXISTS is posted instead of failing; any other wrapped error
			// is rethrown.
			if(wre.getCause() instanceof DfObjectNotFoundException){
				final LocatorItemResultSet selectionRes = (LocatorItemResultSet) null;
				setSelections( selectionRes  );
				setReturnError( "MSG_ERROR_PROCESS_NOT_EXISTS", null, wre );		
				WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_PROCESS_NOT_EXISTS", null, wre );
				selectedId = null;
			}
			else{				
				throw wre;
		}
		}
	
		return selectedId;
	}
	
	protected boolean canStartWorkflow(String sId) {
		try {
			// Maps the service's start status to an error key. Values 1, 2 and 3 each set a return
			// error and a non-fatal error and block the start. 0 and any other value allow it.
			int iStartWorkflowStatus = getStartWorkflowService().getStartStatus(new DfId(sId), getCurrentDocbase());
			boolean bCanStart = true;
			switch (iStartWorkflowStatus) {
			case 1:
				setReturnError("MSG_ERR_SW_UNINSTALLED_PROCESS", null, null);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_SW_UNINSTALLED_PROCESS", null, null);
				bCanStart = false;
				break;

			case 2:
				setReturnError("MSG_ERR_SW_NO_RELATE_PERMISSION", null,	null);
				WebComponentErrorService.getService().setNonFatalError(	this, "MSG_ERR_SW_NO_RELATE_PERMISSION", null, null);
				bCanStart = false;
				break;

			case 3:
				setReturnError("MSG_ERR_SW_NO_EXECUTE_PERMISSION", null,null);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_SW_NO_EXECUTE_PERMISSION", null,null);
				bCanStart = false;
				break;

			case 0:
			default:
				bCanStart = true;
				break;
			}
			return bCanStart;
		} catch (DfException dfe) {
			// Repository errors surface as an unchecked WrapperRuntimeException.
			throw new WrapperRuntimeException(dfe);
		}
	}
	
	/**
	 * Returns the start workflow service.
	 * @return
	 * @throws DfException
	 */
	protected IStartWorkflow getStartWorkflowService() throws DfException
	{
		// The service is bound to the session manager of the current HTTP session.
		if(m_wfService == null){
			IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
			m_wfService = (IStartWorkflow) DfClient.getLocalClient().newService(IStartWorkflow.class.getName(), sessionManager);
		}
		return m_wfService;
	}
	
	public void onReturn( Form oSource, Map values )
	{
	}

	public void setAttachmentIds( String strAttachmentIds  )
	{
		m_strAttachmentIds = strAttachmentIds;
	}

}
