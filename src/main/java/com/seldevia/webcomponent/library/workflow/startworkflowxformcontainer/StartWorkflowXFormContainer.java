/*
 * Wraps the start-workflow wizard so that when the process has a start-initiate activity whose
 * package carries a form template, a form instance is created and shown through a nested
 * workflowxforms component. onInit queries the process's initiate activities into a map, takes
 * one, finds the matching attachment, creates the form instance and opens the nested form. When
 * the form returns, onReturn attaches the instance to that package and, once every required
 * package has documents and every performer is set, runs the start-workflow task as a job.
 * Cancelling destroys the instance, and going back from the first wizard page reopens the same
 * instance.
 */
package com.seldevia.webcomponent.library.workflow.startworkflowxformcontainer;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.startwfcontainer.StartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Container for extensions needed to update the custom form
 */

public class StartWorkflowXFormContainer extends StartWorkflowContainer implements IReturnListener {

	/**
	 * Process id from the objectId argument; setInitiateActivityIdnPkg embeds it in its DQL.
	 */
	private String m_sProcessId;

	private static final String PROCESSFORM_COMPONENT_ID = 
        "workflowxforms";

	private IStartWorkflowConfig m_wfConfig;
    
	/**
	 * True only when onInit opened the form, which is what lets hasPrevComponent offer a way back
	 * from the first wizard page.
	 */
	private boolean hasInitActXForm = false;

	/**
	 * Id of the wizard page treated as first, taken from the startworkflowId argument;
	 * hasPrevComponent and onPrevComponent compare the contained component against it.
	 */
	private String m_frstComponentId = null;
	private ArgumentList m_agruList = null;
	/**
	 * Maps each created form instance id to the package name it was made for, so that
	 * attachObjToInitAct can find the attachment when the form returns.
	 */
	private HashMap m_XFormObjIdnPkgNam = new HashMap();
	/**
	 * Filled by setInitiateActivityIdnPkg, with activity definition ids as keys and the a_status
	 * column as values.
	 */
	private HashMap m_iniActivitynPkgList = new HashMap();
	/**
	 * Id of the form instance created by hasXFormObj; deleteWorkflowXForm destroys that object and
	 * sets this field back to null.
	 */
	private String m_xFormObjId = null;
	private StartWorkflowState m_startWfState;
	/**
	 * Set once the user goes back to the form. After that, a form submit only attaches the
	 * instance and onReturn no longer starts the workflow.
	 */
	private boolean m_hasPrevPressed = false;

	public void onInit(ArgumentList args) {
		super.onInit(args);
		m_agruList  = args;
		m_sProcessId = args.get("objectId");
		m_frstComponentId = args.get("startworkflowId");
		m_startWfState = this.getStartWorkflowState();
		// The check has side effects: it runs the activity query and may create a repository form
		// instance, which only deleteWorkflowXForm removes again.
		if(hasInitiatieActivity()){
			hasInitActXForm = true;
			// isNew "true" opens the freshly created instance; onPrevComponent reopens it with
			// "false".
			setWorkflowXFormComponent("true");
		}
	}
	/**
	 * Returns true only when an initiate activity row exists, its map value is non-empty, and an
	 * attachment with that name yields a form instance; the last step creates the instance.
	 */
	protected boolean hasInitiatieActivity()	{

		///We support start-initiate only
		setInitiateActivityIdnPkg();

		//Get the DefId of starting initiate activity if any
		String strActivityDefId = getDefaultInitActivityId();
		if(strActivityDefId == null || strActivityDefId.length() <= 0) {
			return false;
		}

        //Get the name of the associated package if any     
		String strPkgName = getDefaultInitActivityPkgName(strActivityDefId); 
		if(strPkgName == null || strPkgName.length() <= 0) {
			return false;
		} else if ( hasXFormObj(strPkgName) ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasPrevComponent() {
		Component comp = getContainedComponent();
		// On the first page, going back is possible only if the form was shown; other pages follow
		// the parent's rule.
		if(comp.getComponentId().equals(m_frstComponentId))
			return hasInitActXForm;
		return super.hasPrevComponent();
	}

	public boolean onPrevComponent(Control cmp, ArgumentList args) {
		Component comp = getContainedComponent();
		// Falls back to the parent's back step unless the current page is the first one and can
		// commit; only then is the form nested again and the flag set.
		if(!comp.getComponentId().equals(m_frstComponentId) || !comp.canCommitChanges()){
			return super.onPrevComponent(cmp, args);
		}
		setWorkflowXFormComponent("false");
		m_hasPrevPressed = true;
		return true;
	}

	protected void setWorkflowXFormComponent(String isNew){
		ArgumentList args = new ArgumentList();

		//Callback will expect to find the ID of the form
		args.add("objectId", m_xFormObjId);
		args.add("isNew", isNew);
		args.add("deleteOnCancel","false");
		setComponentNested(PROCESSFORM_COMPONENT_ID, args, getContext(),this);

	}

    /**
     * Events other than the submit and cancel triggers, such as the click events, fall through
     * with no action.
     */
    public void onReturn(Form f, Map returnValues)
    {
		String strComponentEventName = (String) returnValues
        .get("eventname");
		String xFormObjId = (String)returnValues.get("objectId");
		if(strComponentEventName.equals(XFormsComponent.ON_SUBMIT_TRIGGER)){
			try {
				attachObjToInitAct(xFormObjId);
				// The workflow is started here only when going back was never used and the
				// required attachments and performers are complete. Otherwise the instance is only
				// attached and the container does not return.
				if(!m_hasPrevPressed && hasMandatoryPkgAttached()
						&& hasPerformerAssigned()){
					// The task is built from the same start state whose attachment just received
					// the form instance, and the job gets the init arguments stored in onInit.
					JobExecutionService.getInstance().execute(new StartWorkflowContainer.StartWorkflowTask(getStartWorkflowState().getProcessName(),getStartWorkflowState()),m_agruList,getContext(),this);
					setComponentReturn();
				}
			}
			catch(DfException e){
				setErrorMessage("MSG_ERROR_START_WORKFLOW",e);
			}
		} else if( strComponentEventName.equals(XFormsComponent.ON_CANCEL_TRIGGER )){	
			// Cancelling the form destroys the created instance before leaving the container.
			deleteWorkflowXForm(xFormObjId);
			setComponentReturn();
		}

    }

	/**
	 * Fails at the first non-optional attachment that has no document ids; an empty attachment
	 * list passes.
	 */
	private boolean hasMandatoryPkgAttached(){
		List wfAttachments = getStartWorkflowState().getAttachments();
		int count = wfAttachments.size();
		StartWorkflowState.AttachmentState state = null;
		for (int i = 0; i < count; i++) {
			state = (StartWorkflowState.AttachmentState) wfAttachments.get(i);
			if(!state.isOptional() && state.getDocumentIds().size() == 0){
				return false;
			}
		}
		return true;
	}
	private boolean hasPerformerAssigned(){
		StartWorkflowState wfState = getStartWorkflowState();
		// Default aliases are checked only when resolving them is required, and one null value
		// fails the check.
		if (wfState.isResolveDefaultAliasRequired()){
			int count = wfState.getDefaultAliasCount();
			for (int i = 0; i < count; i++) {
				String value = wfState.getDefaulAlias(i).getValue();
				if(value == null){
					return false;
				}
			}
		}
		// Likewise, when setting performers is required, each dynamic performer state needs a
		// non-empty performer list.
		if (wfState.isSetPerformerRequired()){
			Enumeration states = wfState.performerStates();
			while (states.hasMoreElements()) {
				StartWorkflowState.DynamicPerformerState state = (StartWorkflowState.DynamicPerformerState)states.nextElement();
				List performers = state.getPerformers();
				if(performers == null || performers.size() == 0){
					return false;
				}
			}
		}
		return true;
	}

	public boolean canCancelChanges() {
		return super.canCancelChanges();
	}

	public boolean onCancelChanges() {
		super.onCancelChanges();
		// The parent's cancel result is discarded; the return value reports only whether the form
		// instance could be destroyed.
		return deleteWorkflowXForm(m_xFormObjId);
    }

	/**
	 * Works on m_xFormObjId, destroying the object and clearing the field, so a repeated call
	 * after success does nothing. A repository error is reported as a non-fatal message and yields
	 * false.
	 */
	protected boolean deleteWorkflowXForm(String xFormObjId){
		boolean hasSuccess = true;
		try {
			if (m_xFormObjId != null && m_xFormObjId.length() > 0){
				IDfPersistentObject formInstance = getDfSession().getObject(new DfId(m_xFormObjId));
				if(formInstance != null){
					formInstance.destroy();
					m_xFormObjId = null;
				}

			}
		} catch (DfException e) {
			hasSuccess = false;
			setErrorMessage("MSG_ERROR_DELTE_XFORM",e);
		}
		return hasSuccess;
	}

	/**
	 * Creates a new form instance when the package's attachment has a form template id. Returns
	 * null when the package is unknown or the attachment has no template.
	 */
	protected String getXFormObjId(String packageName) throws DfException{
		String xFormObjId = null;
		StartWorkflowState.AttachmentState	attachment	= getAttachment(packageName);
		if(attachment != null ) { 
			if ( attachment.getFormTemplateId() != null ) { 
				xFormObjId = getXFormObjectId(attachment.getFormTemplateId().getId() );
			}
		}
		return xFormObjId;
	}

	protected StartWorkflowState.AttachmentState getAttachment(String packageName){
		List attachmentList = getStartWorkflowState().getAttachments();
		StartWorkflowState.AttachmentState attachment = null;
		int count = attachmentList.size();

		// With no matching package name, null is returned.
		for ( int i = 0; i < count; i++ )		{
			// for each package object in the activity process.
			attachment = (StartWorkflowState.AttachmentState) attachmentList.get(i);
			if(attachment.getPackageName().equals(packageName))
				return attachment;
		}
		return null;
	}

	///Get the start-initiate activities of the process with their status
    protected void setInitiateActivityIdnPkg() {
        IDfCollection aColct = null;
        try {
        	// Single quotes in the process id are doubled before it goes into the quoted literal,
        	// and a null id is written as the text null. The enable (row_based) hint returns the
        	// repeating activity attributes one value per row, so each row pairs one activity with
        	// its definition.
        	String strQuery = "select p.r_act_name, p.r_act_def_id, " +
							  "a.a_status  from dm_process p, dm_activity a " +
							  "where p.r_object_id='" + (m_sProcessId == null ? null : m_sProcessId.replace("'", "''")) + 
							  "' and any p.r_act_type=4 and a.r_object_id=p.r_act_def_id " +
							  "and a.exec_subtype=3 enable (row_based)";
			
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setBatchSize(0);
            query.setDQL(strQuery);
            aColct = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            
            // put overwrites, so an activity definition that appears twice keeps the status from
            // its last row.
            while (aColct.next()) {
            	m_iniActivitynPkgList.put(aColct.getString("r_act_def_id"),
            			aColct.getString("a_status"));
            }
        }
		catch(DfException e) {
			setErrorMessage("MSG_ERROR_INIACT_DQL",e);
		}
		finally {
			try {
				// Close errors are swallowed, so they cannot hide the query result or an error
				// already reported.
				if (aColct != null) aColct.close();
			}
			catch(Exception ex) { ex = null; }
		}
    }
	
	/**
	 * Reports the error in two places: as the component's return error for the caller and as a
	 * non-fatal message on the page.
	 */
	private void setErrorMessage( String key, Exception ex){
		setReturnError(key, null, ex);
		WebComponentErrorService.getService().setNonFatalError(this, key, ex );
	}

	protected String getXFormObjectId(String formTemplateId) throws DfException {
        // Creates the repository object in the folder named by the formsavefolderpath lookup
        // string.
        return WorkflowFormsUtil.createFormInstance(
			getDfSession(), formTemplateId,lookupString("formsavefolderpath"));
	}
	
	private boolean hasXFormObj(String pkgNam){
		try {
			// Stores the created id in the field even when it is empty, but records the
			// id-to-package pair only for a non-empty id.
			m_xFormObjId = getXFormObjId(pkgNam);
			if(m_xFormObjId == null || m_xFormObjId.length() <= 0) return false;
			m_XFormObjIdnPkgNam.put(m_xFormObjId, pkgNam);
			return true;
		} 
		catch (DfException e) {
			setErrorMessage("MSG_ERROR_CREATE_XFORM",e);
			return false;
		}
	}

	// associate the form with initiate only activity
	protected void attachObjToInitAct(String strObjId)  throws DfException{

		String strXFormObjId = strObjId;
		// An id that was never recorded gives a null package name, which matches no attachment.
		String strPkgNam = (String)m_XFormObjIdnPkgNam.get(strObjId);
		StartWorkflowState.AttachmentState aInitAttachment = getAttachment(strPkgNam);	
		// The form is added only to an existing, non-optional attachment whose status is 4;
		// otherwise the instance stays unattached.
		if((aInitAttachment != null) && 
				(aInitAttachment.getStatus() == 4) && !aInitAttachment.isOptional() ) {
			List documents = new ArrayList(1);
			documents.add(strXFormObjId);
			aInitAttachment.insertDocuments(documents);
		}
	}

	/**
	 * HashMap iteration order decides which activity is taken when the query returned several;
	 * with no rows, null is returned.
	 */
	public String getDefaultInitActivityId() {
		Iterator itr = getInitiateActivityIdnPkg().keySet().iterator();
		String strId = null;
		if (itr.hasNext()) 	strId = (String)itr.next();
		return strId;
	}

	/**
	 * Returns the value stored for that id by setInitiateActivityIdnPkg, which comes from the
	 * query's a_status column; hasInitiatieActivity passes it on as the package name.
	 */
	public String getDefaultInitActivityPkgName(String strActivityId) {
		return (String)getInitiateActivityIdnPkg().get(strActivityId);
	}

	public String getDefaultInitActivityFormId() {
		return m_xFormObjId;
	}

    /**
     * Returns the field itself, so callers see and can change the map the container uses.
     */
    public HashMap getInitiateActivityIdnPkg()   {
	    return m_iniActivitynPkgList;
	}
}
