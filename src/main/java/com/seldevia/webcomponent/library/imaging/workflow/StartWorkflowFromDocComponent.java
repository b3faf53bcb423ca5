/*
 * Component that starts a workflow from a document, choosing one of three ways to collect start
 * data for the process's default initial activity. If that activity has its own form template,
 * onInit loads an XForms instance, writes the attachment ids into its package elements and marks
 * the mandatory packages. If only the activity's package has a form template, it creates a new
 * form object and records it against the package name. Otherwise it nests
 * ts_startworkflowcontainer. Submitting attaches the created form to its package, stores the
 * result instance in the shared StartWorkflowState, and then either runs the start task as a job
 * or falls back to the container.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.bps.utils.XMLUtils;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.startwfcontainer.StartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StartWorkflowFromDocComponent extends XFormsComponent implements IOpenItemContainer,IReturnListener,IStartWorkflowContainer
{
    /**
     * Created lazily from the request's __dmfFrameId parameter; closeOpenItem uses it directly, so
     * registerOpenItem or getTabName must have run before it.
     */
    private NavigationItemHandler m_navItemHandler = null;	
    private String m_sProcessId = null;

	private ArgumentList  m_agruList = null;
	
	/**
	 * Maps a form object id created in onInit to the package name it was created for;
	 * attachObjToInitAct looks it up on submit.
	 */
	private HashMap  m_XFormObjIdnPkgNam = null;
	private HashMap m_iniActivitynPkgList = null;
	
	private StartWorkflowState m_startWorkflowState;
	private String m_defaultInitActId = null;  
    /**
     * Id of the form object created from a package form template; reset to null once
     * deleteWorkflowXForm destroys that object.
     */
    private String m_xFormObjId =  null;
    private String m_asAttachment = null;
    private String m_attachmentIds = null;
    private Document m_formInstance = null;
    private StartWorkflowUtil m_startWFUtil= null;
    /**
     * Package flag value that setupExternalContext treats as a mandatory package.
     */
    private static int DF_WF_VISIBLE_MANDATORY = 1;
    
    public static String EVENT_CANCEL = "cancel";
    public static String EVENT_FINISH = "finish";
    public static String EVENT_PREVIOUS = "previous";
    
	/**
	 * @param agruList -  This arguments are objectId, asattachment, attachmentIds
	 */
	public void onInit(ArgumentList agruList) {
			
		// initParam must run first because it builds m_startWFUtil, which the next line uses.
		initParam(agruList);	

		m_defaultInitActId = m_startWFUtil.getDefaultInitActivityId();
		
		try {
						
			// With no default initial activity id, nothing is set up here, but the item is still
			// registered below.
			if(m_defaultInitActId != null && m_defaultInitActId.length() > 0) {

				agruList.add("activityId",m_defaultInitActId);
				
				if(m_startWFUtil.hasInitActivityFormTemplateId(m_defaultInitActId, getDfSession())) {
					
							// The initial activity's own form template becomes the XForms
							// template, and its instance data comes from the process through
							// getFormInstance.
							agruList.add("templateId",m_startWFUtil.getInitActFormTemplateId(getDfSession()).getId());		
							agruList.add("xformtemplate","true");
							super.onInit(agruList);
													
							XForms xForms = (XForms)getControl("xform1", XForms.class);
							
							xForms.setObjectId(null);
							
							//Get the Form Instance
							Document formInstance =	m_startWFUtil.getFormInstance(m_sProcessId , getDfSession());
							
							// As attachments, the ids fill the Attachments package: the first id
							// replaces the text of the existing Attachment element and each later
							// id gets a new sibling. For example, a,b,c yields three Attachment
							// elements.
							if("true".equals(m_asAttachment) ) {
								try {
									Element packageParent = XMLUtils.getElement(formInstance.getDocumentElement(),
																"ProcessData/Packages/Attachments");
				
									Element packageAttachment = XMLUtils.getElement(formInstance.getDocumentElement(),
																"ProcessData/Packages/Attachments/Attachment");
									StringTokenizer tokenizer = new StringTokenizer(m_attachmentIds,",");
									int i=0;
									while(tokenizer.hasMoreTokens()) {
										if(i==0)
											packageAttachment.setTextContent(tokenizer.nextToken());
										else {
											Element newElement = packageParent.getOwnerDocument().createElement("Attachment");
											newElement.setTextContent(tokenizer.nextToken());
											packageParent.appendChild(newElement);
										}
										i++;
									}
								} 
								catch(XPathExpressionException xpe) {
										// An XPath failure is only logged, and the instance is
										// used without the attachment ids.
										DfLogger.warn("Unable to create attachment element because ", null, null, xpe);								
								}
							}
							else
							{
								// Otherwise each document is matched to a package by type and
								// version label.
								addPackageToXML(formInstance);
							}
							
							xForms.setInstance(formInstance);
							
							xForms.setTemplateId(getFormTemplateId(agruList));
							//Set the mandatory packages. Mendatory means having PackageFlag value set to 1.							
							setupExternalContext(m_defaultInitActId, xForms);								
						}
				else if(m_startWFUtil.hasInitActivityPkgFromTemplate(m_defaultInitActId)){
					
					agruList.add("xformtemplate","true");
					// Creates a new form object from the package's form template; if that fails,
					// an error message is set and the id is left as it was.
					setXFormObjectId(m_startWFUtil.getPkgFormTemplateId(m_startWFUtil.getDefaultInitActivityPkgName(m_defaultInitActId)).getId());		
					
					// The new id is recorded with its package name so that submit can attach this
					// form to that package.
					m_XFormObjIdnPkgNam.put(getDefaultInitActivityPkgFormId(),
								m_startWFUtil.getDefaultInitActivityPkgName(m_defaultInitActId));
					
					agruList.add("objectId", getDefaultInitActivityPkgFormId());
					super.onInit(agruList);
				}	
				else{
					agruList.add("xformtemplate","false");
					// This component receives the container's result in onReturn.
					setComponentNested("ts_startworkflowcontainer", agruList, getContext(),
					this);	}		
			}	
		}													
		catch(DfException dfe) {					
			throw new WrapperRuntimeException(dfe);
		}				
		
		// Registers this component as an open item of its tab; every closeOpenItem call later
		// closes that entry.
		registerOpenItem( getPageContext().getSession() );
		setModal(false);
		
	}
	
	public void onReturn(Form oSource, Map returnValues) {
		
		String eventName = (String) returnValues.get( "eventname" );
		
		
		// Cancel also destroys the form object created at init, while previous only restores the
		// returned workflow state when one is present.
		if (eventName.equals(EVENT_CANCEL)) {
			
			deleteWorkflowXForm(getDefaultInitActivityPkgFormId());
			closeOpenItem();	
		}
		else if (eventName.equals(EVENT_FINISH)) {	
			closeOpenItem();
		}		
		else if (eventName.equals(EVENT_PREVIOUS)) {
	
			StartWorkflowState state = (StartWorkflowState) returnValues.get("workflowstate");
			if(state != null)
				setStartWorkflowState(state);
		}
	}

	public String getDefaultInitActivityPkgFormId() {
		return m_xFormObjId;
	}



	public void setDefaultInitActivityPkgFormId(String defaultInitActivityPkgFormId) {
		m_xFormObjId = defaultInitActivityPkgFormId;
	}
    
	/**
	 * @param dctmxFormTemplateId
	 */
	public void setXFormObjectId(String dctmxFormTemplateId) {
		
		//Code to set the form template id
		try {
			setDefaultInitActivityPkgFormId(getXFormObjId(dctmxFormTemplateId));			
		}
		catch(DfException dfe) {
			setErrorMessage("MSG_ERROR_XFORM_OBJECT", dfe);			
		}
	}
	
	
	private String getXFormObjId(String dctmxFormTemplateId) throws DfException {
	
		// Creates a form instance in the folder named by the formsavefolderpath string lookup and
		// returns the new object's id.
		return WorkflowFormsUtil.createFormInstance(getDfSession(), dctmxFormTemplateId,
				lookupString("formsavefolderpath"), null);
		
	}
	
	private void initParam(ArgumentList agruList) {
		
		//Intialize the arguments
		m_XFormObjIdnPkgNam = new HashMap();
		// These values are added to the caller's own list, which is also kept as m_agruList for
		// submit and nesting later on.
		agruList.add("isNew", "true");
		agruList.add("deleteOnCancel","false"); 
		m_iniActivitynPkgList = new HashMap();
		m_agruList = agruList;
		m_sProcessId = m_agruList.get( "objectId" );
		m_asAttachment = m_agruList.get( "asattachment" );
		m_attachmentIds = (String)m_agruList.get( "attachmentIds" );		
		
		try {
			// A repository error here aborts init as an unchecked exception.
			m_startWFUtil = new StartWorkflowUtil(m_sProcessId, getDfSession());
		}
		catch(DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}
		// If the util returns no state, setStartWorkflowState builds one from the process id.
		setStartWorkflowState(m_startWFUtil.getStartWorkflowState());
		
	}
	
    public void onSubmitTrigger(Control control,
			ArgumentList arglist) {
		// Submit and cancel triggers only close the tab; unlike onClickCancel, they leave the
		// created form object in place.
		closeOpenItem();
	}
    
    public void onCancelTrigger(Control control,
			ArgumentList arglist) {
    	closeOpenItem();
	}
    
    public void onClickCancel( Control control, ArgumentList args )
    {
		deleteWorkflowXForm(m_xFormObjId);
    	closeOpenItem();

    }

    /**
	 * @param objectId
	 * @return
	 */
	protected boolean deleteWorkflowXForm(String objectId) {
		
		boolean success = true;
		
		try {
			// A null or empty id counts as success, and nothing is deleted.
			if(objectId != null && objectId.length() > 0) {
				
				IDfPersistentObject pkgFormObj = getDfSession().getObject(new DfId(objectId));
				if(pkgFormObj != null) {
					pkgFormObj.destroy();
					setDefaultInitActivityPkgFormId(null);										
				}
			}
		}
		catch(DfException dfe) {
			success = false;						
			setErrorMessage("MSG_ERROR_DELTE_XFORM", dfe);
		}		
		
		return success;
	}
    
	
	public void onClickSubmit( Control control, ArgumentList args )
	{
		XForms xForms = (XForms)getControl("xform1");
		// Order matters: the form is attached to its package and the instance is stored in the
		// state before canStartWorkflow checks packages and performers.
		attachObjToInitAct(m_sProcessId);
		//Now we store the instance , which will be used for start Workflow.
		setXFormsInstance(xForms.getResultInstance());
		getStartWorkflowState().setXMLInstanceDocument(getXFormsInstance());
		
		if(canStartWorkflow()) {
			onStartWorkflow(m_agruList);
		}
		else
		{
			// The fallback container gets the same arguments without attachmentIds.
			m_agruList.remove("attachmentIds");
			setComponentNested("ts_startworkflowcontainer", m_agruList, getContext(),this);
		}
	}
	
	public void onStartWorkflow(ArgumentList agrList ) {
		if(!canCommitChanges())
			return;
	
		if( !onCommitChanges() )
			return;
		
		// The start runs as a job with this component as the return listener, and the tab item is
		// closed straight after the execute call.
		JobExecutionService.getInstance().execute(new StartWorkflowContainer.StartWorkflowTask(
				    getStartWorkflowState().getProcessName(),getStartWorkflowState()), agrList,getContext(), this );
		closeOpenItem();
	}

	
	private boolean canStartWorkflow() {
		// Both checks must pass: no required package may be empty, and performers must be
		// assigned, as reported by StartWorkflowUtil.
		return (checkForPkgAttachment() && m_startWFUtil.hasPerformerAssigned());
	}
	
	private boolean checkForPkgAttachment() {		
		return m_startWFUtil.checkForEmptyPkg();
	}
	
	/**
	 * Matches each comma-separated document id to the first free package whose required type
	 * equals the document's type or a supertype of it, and whose first required version label, if
	 * any, is among the document's labels. The matched package's DocumentId element gets the id.
	 * Returns false only when there are no ids.
	 */
	private boolean addPackageToXML(Document formInstance) {
		
		boolean attachmentAdded = true;
		//Create tokenizer
		StringTokenizer tokenizer = new StringTokenizer(m_attachmentIds, ",");
		if (tokenizer.countTokens()==0) {
			attachmentAdded = false;
			return attachmentAdded;
		}
		// Get the AttachmentStates
		List attachmentStates = getStartWorkflowState().
		getAttachments(1);

		// Required packages are tried before optional ones, so a document fills a mandatory
		// package first.
		arrangeAttachmentList(attachmentStates);		
		int numAttachmentStates = attachmentStates.size();
		IDfSession session = getDfSession();
		Vector<String> processedPackages = new Vector<String>();
		for (int i=0; tokenizer.hasMoreTokens(); i++) {
			boolean found = false;
			// A document that fails to load or inspect with a DfException is skipped, and matching
			// goes on with the next id.
			try {
				//Create dfid
				IDfId objectId = new DfId(tokenizer.nextToken());
				//Get the object.
				IDfSysObject sysObject = (IDfSysObject)session.getObject(objectId);
				IDfType objectType = sysObject.getType();
				IDfVersionLabels versionLabels = sysObject.getVersionLabels();
				int noOfVersionLevels = versionLabels.getVersionLabelCount();
				for (int j=0; j <numAttachmentStates; j++)
				{
					// if the package is already matched with a document, then
					// it should not be matched with any other document. 
				  StartWorkflowState.AttachmentState attachmentState = (StartWorkflowState.
						 AttachmentState)attachmentStates.get(j);
				  String packageName = attachmentState.getPackageName();
				  // Each package takes at most one document. For example, ids d1 and d2 whose
				  // types fit both packages P and Q give P=d1 and Q=d2, and a third such id finds
				  // no free package.
				  if (!processedPackages.contains(packageName))
				  {	   
					String objectTypeString = attachmentState.getRequiredType();
					String versionString = null;
					List versionList = attachmentState.getRequiredLabel();
					//if the version string is specified then it should be matched
					// with one of the version levels
					// consider only the first entry
					boolean versionMatched = false;
					if (versionList != null && versionList.size() > 0) {
						versionString = (String)versionList.get(0);
					}
					if (versionString != null && versionString.length() != 0)
					{
						for (int k=0; k < noOfVersionLevels; k++)
						{
							String version = versionLabels.getVersionLabel(k);
							if (versionString.equals(version))
							{
								versionMatched = true;
								break;
							}
						}
					}
					else
					{
					   // no version string exists, so consider it as matched
						versionMatched = true;
					}
					if (versionMatched && (objectType.getName().equals(objectTypeString) ||
							objectType.isSubTypeOf(objectTypeString)))
					{
						try {
							
						 Element element = XMLUtils.getElement(formInstance.getDocumentElement(),
										"ProcessData/Packages/" + packageName + "/DocumentId");
						 element.setTextContent(objectId.getId());
						} catch(XPathExpressionException xpe) {
							DfLogger.warn("Unable to set package documentId element because ", null, null, xpe);								
						}
						processedPackages.add(packageName);
						found = true;
						break;
					}
				  }	
				}	
			} catch (DfException dfe) {
			}
		}
		return attachmentAdded;
	}
	
	/**
	 * Moves optional attachment states to the end of the list in place, keeping the relative order
	 * within each group. The index steps back after each removal so the shifted element is not
	 * skipped. Example: [optional A, required B, optional C] becomes [B, A, C].
	 */
	private void arrangeAttachmentList(List attachmentStates) {
		boolean bShouldMove = false;
		List optionalObjects = new ArrayList();
		for(int index = 0; index < attachmentStates.size(); index++) {
			if(((StartWorkflowState.AttachmentState)attachmentStates.get(index)).isOptional()) {
				optionalObjects.add(attachmentStates.get(index));
				attachmentStates.remove(index);
				index--;
				bShouldMove = true;
			}
		}

		if(bShouldMove)
			attachmentStates.addAll(attachmentStates.size(), optionalObjects);
	}
	
	protected void attachObjToInitAct(String sProcessId ) {
		
		String dctmxFormObjId = getDefaultInitActivityPkgFormId();
	
		// Looks up by the form object id recorded at init with its package name.
		if(m_XFormObjIdnPkgNam.containsKey(dctmxFormObjId )) {
			
			String pkgName = (String)m_XFormObjIdnPkgNam.get(dctmxFormObjId);

			StartWorkflowState.AttachmentState attState = m_startWFUtil.getAttachment(pkgName );
						
			if(attState != null ) {
				
				// The form id is added only to a package state whose status is 4 and which is not
				// optional.
				if(attState.getStatus() == 4 ) {
					if(!attState.isOptional()) {
						List newDocs = new ArrayList(1);
						newDocs.add( dctmxFormObjId );
						attState.insertDocuments(newDocs);
					}
				}
			}
		}
	}	
	
    
    public void onClickButton( Control control, ArgumentList args )
    {
        String eventName = args.get( "eventName" );
        
        if ( eventName != null )
        {
            // Routes XForms button clicks by eventName to the submit or cancel handler; a missing
            // or unknown name does nothing.
            if ( XForms.ON_CLICK_SUBMIT.equals( eventName ) )
                 onClickSubmit( control, args );
            
            else if ( XForms.ON_CLICK_CANCEL.equals( eventName ) )
                onClickCancel( control, args );
        }
    }
    
    private void setupExternalContext(String activityId, XForms xForms){
    	if (activityId == null || activityId.length() <= 0){
    		return;
    	}
    	List packageNames = new ArrayList<String>();
    	IDfCollection packageCollection = null;
    	try{
    		final IDfActivity activity = (IDfActivity)getDfSession().getObject(new DfId(activityId));
    		packageCollection = activity.getPackagesMetaData();
    		// Collects the names of packages whose r_package_flag equals the mandatory value and
    		// hands them to the control as the mandatoryPackages string array, which is empty when
    		// none match.
    		while ((packageCollection != null) && packageCollection.next()){
    			if (packageCollection.getInt("r_package_flag") == DF_WF_VISIBLE_MANDATORY){
    				packageNames.add(packageCollection.getString("r_package_name"));
    			}    			
    		}
    		xForms.getExternalContext().set("mandatoryPackages", (String[])packageNames.toArray(new String[packageNames.size()]));
    	}
		catch(DfException dfe){    			
				throw new WrapperRuntimeException(dfe);				
		}finally{
    		// The collection is closed even when reading fails, and a failure to close is rethrown
    		// wrapped as well.
    		try{
    			if(packageCollection != null){
    				packageCollection.close();
    			}    			    			
    		}
    		catch(DfException dfe){    			
				throw new WrapperRuntimeException(dfe);				
			}    		
    	}
    }
    
	private void setErrorMessage(String errKey, Exception dfe ) {
		// Each error is both set as the component's return error and shown as a non-fatal error.
		setReturnError(errKey, null, dfe);
		WebComponentErrorService.getService().setNonFatalError(this,errKey, dfe);
	}
	    
	public StartWorkflowState getStartWorkflowState()
	{
		return m_startWorkflowState;
	}

	public HashMap getInitiateActivityIdnPkg() {
		return m_iniActivitynPkgList;
	}

    
	public NavigationItemHandler getNavigationItemHandler() {
		
		if (m_navItemHandler == null)
		{
		 m_navItemHandler =  new NavigationItemHandler(getPageContext().getRequest().getParameter("__dmfFrameId"));
		}
		return m_navItemHandler;
	}

	public void registerOpenItem( HttpSession session )
	{
		if (m_navItemHandler == null)
			getNavigationItemHandler();
		
        String tabName = m_navItemHandler.getTabName();
        m_navItemHandler.registerOpenItem(getPageContext().getSession(), tabName );
	}

	public void closeOpenItem()
	{
		m_navItemHandler.closeOpenItem( this , getTabName() );
	}

	public String getTabName() {
		if (m_navItemHandler == null)
			getNavigationItemHandler();
		
		return m_navItemHandler.getTabName();
	}
	
	public void onCacheFormInformation( Control control, ArgumentList args )
	{
	}


	public Document getXFormsInstance() {
		return m_formInstance;
	}
	public void setXFormsInstance(Document instance) {
		this.m_formInstance = instance;
	}
	
	public void setStartWorkflowState(StartWorkflowState startWorkflowState)
	{
		// A null state is replaced by one built from the current process id, so the field is never
		// null after this call.
		if (startWorkflowState == null)
		{
			try
			{
				startWorkflowState = new StartWorkflowState(getDfSession()
						, m_sProcessId);
			} catch (DfException e)
			{	
				throw new WrapperRuntimeException(e);
			}
		}
		m_startWorkflowState = startWorkflowState;
	}
    
}
