package com.seldevia.webcomponent.library.workflow.startworkflow;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

/**
 * 
 * This is a container component for the start workflow locator.
 * <br><b>Control(s)</b><li>ok, cancel
 * 
 */
public class StartWorkflowTemplateLocatorContainer extends LocatorContainer {

	protected String m_strTemplateId = null;

	protected String m_strAttachmentIds = null;
	
	protected String m_strStartWorkflowComponentId;
	
	protected boolean m_bExecutedStartWfAction =  false;

	public StartWorkflowTemplateLocatorContainer() {
	}

	public void onInit(ArgumentList args) {

		super.onInit(args);
		
		// Each componentArgs entry is an encoded argument list; only its objectId is kept, and the
		// ids are joined with commas in argument order, e.g. three entries give "a,b,c".
		String[] acttachmentArgs = args.getValues("componentArgs");
		if (acttachmentArgs != null && acttachmentArgs.length > 0) {
			// The first id seeds the string, so later ids get a leading comma and no trailing
			// comma is left.
			m_strAttachmentIds = ArgumentList.decode(acttachmentArgs[0]).get(
					"objectId");
			for (int i = 1; i < acttachmentArgs.length; i++) {
				String strAttArg = acttachmentArgs[i];
				m_strAttachmentIds += ("," + ArgumentList.decode(strAttArg)
						.get("objectId"));
			}
		}
			
		// Passed on unchanged to the startworkflow action in onOk.
		m_strStartWorkflowComponentId =  args.get("startworkflowId");
	}  

	public String getString(String key) {
		return getNlsClass().getString(key, LocaleService.getLocale());
	}

	public boolean onCommitChanges() {
		// here we only check if a valid process is selected before commit.
		// we need to do this before returning to the caller.
		m_strTemplateId = readSelectedTemplateId();
		// A missing selection or an id that is not a process blocks the commit before the start
		// status is checked.
		if (m_strTemplateId == null
				|| !WorkflowService.isProcessId(m_strTemplateId))
			return false;

		if (!canStartWorkflow(m_strTemplateId))
			return false;
		return super.onCommitChanges();
	}

	public void onClickObject(Control cmp, ArgumentList args) {
		// override default onClickObject.
		// we want onOk to handle onClickObject.
		onOk((Button) cmp, args);
	}

	public void onOk(Control cmp, ArgumentList args) {		

		// onCommitChanges stores m_strTemplateId, so it must run before the argument list is
		// built.
		if (canCommitChanges() && onCommitChanges()) {

			ArgumentList argList = new ArgumentList();
			argList.add("type", "dm_process");
			argList.add("objectId", m_strTemplateId);
			argList.add("attachmentIds", m_strAttachmentIds);
			argList.add("startworkflowId", m_strStartWorkflowComponentId);
			// The flag is set after the action is launched so the next onRefreshData returns this
			// container instead of refreshing the locator.
			ActionService.execute("startworkflow",argList,getContext(), this, null);
			m_bExecutedStartWfAction = true;
		}
	}

	/**
	 * read the selected record from the locator panel return value.
	 * 
	 * @return the object id of the selected record, or null if none
	 */
	private String readSelectedTemplateId() {
		String strObjectId = null;
		// The locator panel hands its selection back through the top form's "_locator_sel" return
		// value.
		LocatorItemResultSet results = (LocatorItemResultSet) getTopForm()
				.getReturnValue("_locator_sel"); // from
													// panel.
		if (results != null && results.first()) {
			strObjectId = results.getObject("r_object_id")
					.toString();
		}
		return strObjectId;
	}
	
	/**
	 * After the start action has run, a refresh closes this component rather than reloading the
	 * list.
	 */
	public void onRefreshData() {
		if(m_bExecutedStartWfAction)
			setComponentReturn();
		else	
			super.onRefreshData();
	}
	
	private IStartWorkflow m_wfService;

	/**
	 * @return IStartWorkflow service interface
	 * 
	 * @throws DfException
	 */
    protected IStartWorkflow getStartWorkflowService() throws DfException
    {
        // The service is created once, on first use, and reused for the life of this container.
        if(m_wfService == null)
        {
            IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
            
            m_wfService = 
                (IStartWorkflow)DfClient.getLocalClient().newService(
                    IStartWorkflow.class.getName(), mgr);
        }
        return m_wfService;
    }
    
	/**
	 * check if the template workflow can be started. if result is false, set
	 * non-fatal error to ComponentErrorService.
	 * 
	 * @param templateId:
	 *            template identifier
	 * @return boolean true if user can start the workflow.
	 */
	protected boolean canStartWorkflow(String templateId) {
		boolean bStatus = true; 
		try
		{
			IStartWorkflow wfService = getStartWorkflowService();
			// Status 1, 2 and 3 block the start; any other value lets it go ahead.
			int status = wfService.getStartStatus(new DfId(templateId), getCurrentDocbase());

			switch (status)
			{
				case 1: // uninstalled process
					// The error is both returned to the caller and shown as a non-fatal message,
					// so the locator stays open.
					setReturnError("MSG_ERR_SW_UNINSTALLED_PROCESS", null, null);
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_SW_UNINSTALLED_PROCESS", null, null);
					bStatus = false;
					break;
				case 2: // no relate permission
					setReturnError("MSG_ERR_SW_NO_RELATE_PERMISSION", null, null);
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_SW_NO_RELATE_PERMISSION", null, null);
					bStatus = false;
					break;
				case 3: // no execute permission
					setReturnError("MSG_ERR_SW_NO_EXECUTE_PERMISSION", null, null);
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_SW_NO_EXECUTE_PERMISSION", null, null);
					bStatus = false;
					break;
				}
		}
		catch (DfException ex)
		{
			// the status could not be determined, so fail:
			throw new WrapperRuntimeException(ex);
		}

		return bStatus;
	}
}
