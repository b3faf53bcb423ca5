/*
 * Runs the start-workflow wizard and, when the process's default initiate activity has an activity
 * form template or a package form template, builds the arguments for a child XForm component and
 * handles its results. onInit copies the request arguments into fields through initParam and
 * creates a StartWorkflowUtil for the process. It then checks which template kind applies, sets
 * the matching flag and fills m_Arguments, which getArguments returns. The child reports back
 * through onReturn, which puts the form instance into its package, stores the XML instance on the
 * shared StartWorkflowState, and then either starts the workflow or moves to the next page. The
 * container registers itself as a tab open item on init and closes that item on a successful
 * commit, on cancel, or when the form is cancelled.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.startwfcontainer.StartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;
import com.seldevia.webcomponent.xforms.XFormsComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

public class StartWorkflowXFormsContainer extends StartWorkflowContainer
  implements IOpenItemContainer
{
  /**
   * Process object id taken from the "objectId" argument in initParam; passed to StartWorkflowUtil
   * and used as objectId in the activity-form argument set.
   */
  private String m_sProcessId = null;
  public static final String PROCESSFORM_COMPONENT_ID = "startworkflowxforms";
  private IStartWorkflowConfig m_wfConfig;
  /**
   * At most one of these two flags is true after onInit, because setXFormFlags is called with
   * either (true, false) or (false, true); both stay false when no template applies.
   */
  private boolean hasInitActXForm = false;
  private boolean hasInitActPkgXForm = false;
  /**
   * Id of the first contained component, from "startworkflowId"; hasPrevComponent and
   * onPrevComponent compare the current component against it.
   */
  private String m_frstComponentId = null;
  /**
   * The same ArgumentList object onInit received, not a copy, so removing "objectId" in onInit
   * also changes it; onReturn adds objectId back and passes the list to onStartWorkflow.
   */
  private ArgumentList m_agruList = null;
  /**
   * Maps a created form-instance id to its package name; filled only in the package-template
   * branch of onInit and read by attachObjToInitAct.
   */
  private HashMap m_XFormObjIdnPkgNam = null;
  /**
   * Id of the form instance created from the package template; deleteWorkflowXForm sets it back to
   * null after destroying an object.
   */
  private String m_xFormObjId = null;
  /**
   * Set when the user steps back from the first component; canStartWorkflow then returns false, so
   * a later submit goes to the next page instead of starting the workflow.
   */
  private boolean m_hasPrevPressed = false;
  private IDfId m_initActFormTemplateId = null;
  private StartWorkflowState m_startWorkflowState;
  private String m_tabName = null;
  private String m_defaultInitActId = null;
  private boolean m_hasInitiateActivityForm = false;

  /**
   * Arguments for the child XForm component; each setWorkflowXFormComponent call replaces the
   * whole list, and it stays empty when no template applies.
   */
  private ArgumentList m_Arguments = new ArgumentList();
  
  /**
   * These three are read from the arguments in initParam and are forwarded only in the
   * activity-form argument set, possibly as null.
   */
  private String m_asAttachment = null;
  private String m_uniqProcess = null; 
  private String m_attachmentIds = null;
  private StartWorkflowUtil m_startWFUtil = null;
  private NavigationItemHandler m_navItemHandler = null;
 
  public StartWorkflowXFormsContainer() {}
 /* 
  * Prepares the XForm component arguments when the default initiate activity
  * has an activity form template or a package form template.
  * @see com.seldevia.web.form.Control#onInit(com.seldevia.web.common.ArgumentList)
  */
  public void onInit(ArgumentList arguments){
    super.onInit(arguments);
    initParam(arguments); 
    m_defaultInitActId = m_startWFUtil.getDefaultInitActivityId(); 
    try{
	   
      // A null or empty default activity id skips both branches, leaving the flags false and
      // m_Arguments empty.
      if(m_defaultInitActId!=null &&m_defaultInitActId.length()> 0){
        //let's check if the default init activity has a form template Id attached.
        //The Id of the forms template is different for different activites definitions		      
          if(m_startWFUtil.hasInitActivityFormTemplateId(m_defaultInitActId, getDfSession())){
              //do initial setup of the required componetns to render the child XForm Component
              setHasInitiateActivityForm(true);
              // The activity-form branch sets isNew "true" with the process id as objectId and the
              // activity's form template id as templateId.
              rescanDocAttached(arguments);
              setXFormFlags(true, false);
              String id = m_startWFUtil.getInitActFormTemplateId(getDfSession()).getId();
              setWorkflowXFormComponent("true",m_sProcessId,id);
          }
          //-- means that it has a package with a Forms template attached
          //Start to render the 1st component in the sequence
          else if(m_startWFUtil.hasInitActivityPkgFromTemplate(m_defaultInitActId)){
              setHasInitiateActivityForm(true);
              rescanDocAttached(arguments);
              setXFormFlags(false,true);
              // Creates a new form instance from the package's form template and stores its id; on
              // DfException, setXFormObjectId records an error and the stored id is left
              // unchanged.
              setXFormObjectId(m_startWFUtil.getPkgFormTemplateId(
                               m_startWFUtil.getDefaultInitActivityPkgName(
                               m_defaultInitActId)).getId());
              // Records which package the new instance belongs to, so that attachObjToInitAct can
              // insert it into that package when the form is submitted.
              m_XFormObjIdnPkgNam.put(getDefaultInitActivityPkgFormId(),
                                      m_startWFUtil.getDefaultInitActivityPkgName(
                                      m_defaultInitActId));
              // Because m_agruList refers to this same list, this also drops the process id from
              // it until onReturn adds it back.
              arguments.remove("objectId");
              setWorkflowXFormComponent("true");
          }
      }
    }
    catch(DfException e){}
    //this to do the container activate/deactivate for the tab functionality
    registerOpenItem(getPageContext().getSession());
  }
  
  /**
	* Attaches the document passed as docObjectId to the package named by
	* the imagedoc property, if that package is required and not yet attached.
	* @param ArgumentList
	* @return void
	*/  
  private void rescanDocAttached(ArgumentList arguments){
	    // The "imagedoc" config value names the package that should receive the document given as
	    // docObjectId.
	    String strImageDoc = lookupString("imagedoc");
	    String strDocObjectId = arguments.get("docObjectId");
	    
	    // Nothing is attached when docObjectId is absent, is the literal text "null", or when
	    // imagedoc is empty.
	    if(strDocObjectId != null && !strDocObjectId.equals("null") 
				&& strImageDoc != null && strImageDoc.length() > 0){
			StartWorkflowState.AttachmentState AS = m_startWFUtil.getAttachment(strImageDoc);
			// Inserts only when the package's attachment state has status code 4 and the package
			// is required; for example, docObjectId "doc1" goes into that package as the one-item
			// list ["doc1"].
			if(AS != null && AS.getStatus() == 4 
					&& !AS.isOptional()){
				List<String> docIdIds = new ArrayList<String>(1);
				docIdIds.add(strDocObjectId);
				AS.insertDocuments(docIdIds);
			}
		}
    }
  
  /**
  * On the first contained component there is a previous step only when
  * an initiate activity form template is in use.
  */
  public boolean hasPrevComponent() {
    // For example, on the first component with both template flags false this returns false,
    // whatever the superclass would report.
    if (getContainedComponent().getComponentId().equals(m_frstComponentId))
      return hasFormTemplate();
    else
      return super.hasPrevComponent();
  }
  
 
   public boolean onPrevComponent(Control c, ArgumentList arguments) {
    Component container = getContainedComponent();  
    // Stepping back from the first component, after its commit check passes, reopens the form on
    // the "start" page instead of using the superclass navigation.
    if (container.getComponentId().equals(m_frstComponentId))
    {
      //need to validate this form componet
      if(container.canCommitChanges()){
          // The package case rebuilds the package arguments with isNew "false", so the form
          // instance created in onInit is opened again rather than a new one.
          if(hasInitActPkgXForm())
          {
            setWorkflowXFormComponent("false");
            setHasInitiateActivityForm(true);
            setComponentPage("start");
            // Set on both template paths so that the next submit does not start the workflow
            // straight away.
            m_hasPrevPressed = true;
            return true;
          } else if(hasInitActXForm())
          {
            m_hasPrevPressed = true;
            try{
               // Any failure while reading the template id is rethrown as WrapperRuntimeException.
               String id = m_startWFUtil.getInitActFormTemplateId(getDfSession()).getId();
                setWorkflowXFormComponent("false",m_sProcessId,id);
                setHasInitiateActivityForm(true);
                setComponentPage("start");
                return true;
              }catch(Exception e){
			     throw new WrapperRuntimeException(e);
		      }                
          }
      }
    }
    // Reached when this is not the first component, the commit check fails, or no template
    // applies.
    return  super.onPrevComponent(c, arguments);   
   }
  
  
  protected void setWorkflowXFormComponent(String isNew)
  {
    m_Arguments = new ArgumentList();
    // The package argument set has no templateId; objectId is the form instance created in onInit.
    m_Arguments.add("objectId",getDefaultInitActivityPkgFormId()); 
    m_Arguments.add("isNew",isNew);
    m_Arguments.add("deleteOnCancel","false");
    m_Arguments.add("activityId",m_defaultInitActId);
  }
  
  protected void setWorkflowXFormComponent(String isNew,
                                           String objectId,
                                           String templateId)
  {
    m_Arguments = new ArgumentList();
    m_Arguments.add("objectId",objectId); 
    m_Arguments.add("templateId",templateId);
    m_Arguments.add("isNew",isNew);    
    // Marks the form as an activity form template; attachment ids, asattachment and uniqprocess
    // are passed through exactly as they were received.
    m_Arguments.add("isactivityformtemplate","true");
    m_Arguments.add("deleteOnCancel","false");
    m_Arguments.add("activityId",m_defaultInitActId);
    m_Arguments.add("attachmentIds",m_attachmentIds);
    m_Arguments.add("asattachment", m_asAttachment);
    m_Arguments.add("uniqprocess", m_uniqProcess);        
  }    
  
  public void onReturn(Map m)
  {
    String sEventName = (String)m.get("eventname");
    ArgumentList arg = new ArgumentList();
    // Each submit event name is handled the same way, and so is each cancel event name, matching
    // the separate trigger and click handlers of TSStartWorkflowXFormsComponent.
    if(sEventName.equals(XFormsComponent.ON_SUBMIT_TRIGGER)||
                        sEventName.equals(XForms.ON_CLICK_SUBMIT))
    {
      try
      {
        String sTempId = (String)m.get("objectId");
        // Only ids recorded in m_XFormObjIdnPkgNam are attached, so a submitted activity-form
        // object is not inserted into any package.
        attachObjToInitAct(sTempId);
        Document resDoc = (Document)m.get("formInstance");
        m_startWorkflowState.setXMLInstanceDocument(resDoc);
        // For example, with back not pressed, the empty-package check passing and a performer
        // assigned, the workflow starts now; otherwise the wizard moves to "nextpage".
        if (canStartWorkflow())
        	onStartWorkflow(null, m_agruList);
        else
        {
            // Puts back the process id that onInit may have removed in the package branch.
            m_agruList.add("objectId",m_sProcessId);      	
        	setComponentPage("nextpage");
        	setHasInitiateActivityForm(false);
        }
      }
      catch (DfException e)
      {
        setErrorMessage("MSG_ERROR_START_WORKFLOW", e);
      }
    } else if(sEventName.equals(XFormsComponent.ON_CANCEL_TRIGGER) ||
                      sEventName.equals(XForms.ON_CLICK_CANCEL))
    {
      //-destroy the created xform using the local Id.
      closeOpenItem();
      // In the activity-form case m_xFormObjId is null, so this deletes nothing.
      deleteWorkflowXForm(m_xFormObjId);
    }
  }

  public boolean onCommitChanges() {
    // The tab item is closed only when the superclass commit succeeds.
    boolean bCommitChanges = super.onCommitChanges();
    if (bCommitChanges)
      closeOpenItem();
    return bCommitChanges;
  }
  
  public boolean canCancelChanges() {
    return super.canCancelChanges();
  }
  
  /**
	* Deletes the package form instance and closes the open item.
	*/
  public boolean onCancelChanges() {
    // Returns false only when destroying the object threw; closeOpenItem runs either way.
    boolean isDeleted = deleteWorkflowXForm(getDefaultInitActivityPkgFormId());
    closeOpenItem();
    return isDeleted;
  }  
  
  /**
   * Returns true for a null or empty id without doing anything; after a successful destroy it
   * clears m_xFormObjId whichever id was passed.
   */
  protected boolean deleteWorkflowXForm(String LocalObjId)
  {
    boolean isDeleted =true;
    IDfPersistentObject fileSysobject = null;
    try
    {
      if(LocalObjId!= null && LocalObjId.length()>0)
      {
        fileSysobject = getDfSession().getObject(new DfId(LocalObjId));        
        if(fileSysobject != null)
        {
         fileSysobject.destroy();
         setDefaultInitActivityPkgFormId(null);
        }
      }
    }
    catch(DfException e)
    {
      isDeleted = false;      
      setErrorMessage("MSG_ERROR_DELTE_XFORM", e);
    }
    return isDeleted;
  }
  
  /**
* We call this method within the onInit of the container method
*@param templateId the package level form template object Id.
*/
  public void setXFormObjectId(String templateId) 
  {
      try{
       // Creates a new form instance from the given template and stores the instance id as the
       // package form id.
       setDefaultInitActivityPkgFormId(getXFormObjId(templateId));
      }catch(DfException e){
        setErrorMessage("MSG_ERROR_XFORM_OBJECT", e);
      }
  }
  
  private void setErrorMessage(String MSG_ERROR_START_WORKFLOW,
                                                  Exception e) 
  {
    // The parameter is the message key; it is recorded both as the component's return error and as
    // a non-fatal error.
    setReturnError(MSG_ERROR_START_WORKFLOW, null, e);
    WebComponentErrorService.getService().setNonFatalError(this,MSG_ERROR_START_WORKFLOW, e);
    
  }
  private String getXFormObjId(String strProcessTemplateId) throws DfException{
    // The instance is created in the folder named by "formsavefolderpath" with the ACL from
    // "defaultformacl", and its new object id is returned.
    String idObjId = WorkflowFormsUtil.createFormInstance(
                                       getDfSession(),
                                       strProcessTemplateId,
                                       lookupString("formsavefolderpath"),
                                       lookupString("defaultformacl"));
    return idObjId;
  }
 
  public void onExit(){
    super.onExit();
    return;
  }
  
  protected void attachObjToInitAct(String sTempId) throws DfException{
  	String strLocal = sTempId;
  	if(m_XFormObjIdnPkgNam.containsKey(strLocal)){
  		String strPkgName    = (String)m_XFormObjIdnPkgNam.get(sTempId);
  			StartWorkflowState.AttachmentState packageAS = m_startWFUtil.getAttachment(strPkgName);
  	       	// Uses the same rule as rescanDocAttached: the package must have status code 4 and
  	       	// must not be optional.
  	       	if(packageAS != null && packageAS.getStatus() == 4 
  	       						  && !packageAS.isOptional()){
  	       		List<String> docIdIds = new ArrayList<String>(1);
  	       		docIdIds.add(strLocal);
  	       		packageAS.insertDocuments(docIdIds);
  	       	}
  	}
  }

  public void onStartWorkflow(Control control, ArgumentList args)
  {
    // onCommitChanges runs only when canCommitChanges is true, and a successful commit also closes
    // the tab item before the start job is queued.
    if (canCommitChanges() && onCommitChanges())
    {
      String processName = getStartWorkflowState().getProcessName();
      // Queues a StartWorkflowTask for the process name and shared state, passing along the
      // arguments, the context and this container.
      JobExecutionService.getInstance().execute(new StartWorkflowTask(processName, getStartWorkflowState()), args, getContext(), this);
    }
  }
  
  public String getDefaultInitActivityPkgFormId()
  {
    return m_xFormObjId;
  }
  
  public void setDefaultInitActivityPkgFormId(String id){
    m_xFormObjId = id;
    return;
  }
  
  public void setInitActFormTemplateId(IDfId id){
    m_initActFormTemplateId = id;
    return;
  }
  
  private boolean canStartWorkflow(){
  	// All three conditions must hold; for example, pressing back once blocks starting even when
  	// the packages and performers are complete.
  	return !m_hasPrevPressed && m_startWFUtil.checkForEmptyPkg() && m_startWFUtil.hasPerformerAssigned();
  }
  
  private void initParam(ArgumentList arguments){
    // Resets every per-init field so that a reused container does not carry over template flags,
    // back presses or package mappings.
    m_XFormObjIdnPkgNam = new HashMap();
    m_agruList = arguments;
    m_sProcessId = m_agruList.get("objectId");
    m_frstComponentId = m_agruList.get("startworkflowId");
    m_startWorkflowState = getStartWorkflowState();
    m_hasPrevPressed = false;
    hasInitActXForm = false;
	hasInitActPkgXForm = false;
    m_asAttachment = m_agruList.get("asattachment");
    m_uniqProcess = m_agruList.get("uniqprocess");
    m_attachmentIds = m_agruList.get("attachmentIds");
    try {
		m_startWFUtil = new StartWorkflowUtil(m_sProcessId ,getDfSession());
	} catch (DfException e) {
		// A failure to build StartWorkflowUtil ends onInit with a runtime exception.
		throw new WrapperRuntimeException(e);
	}    
	// The util and the container share one StartWorkflowState object, so attachments inserted
	// through the util change the state the workflow starts with.
	m_startWFUtil.setStartWorkflowState(m_startWorkflowState);
  }
  
  private void setXFormFlags(boolean hasInitActXForm,boolean hasInitActPkgXForm){
      this.hasInitActXForm = hasInitActXForm;
      this.hasInitActPkgXForm = hasInitActPkgXForm;
  }
  
  private boolean hasInitActXForm(){ return hasInitActXForm; }
	
  private boolean hasInitActPkgXForm(){ return hasInitActPkgXForm; }
  
  private boolean hasFormTemplate(){
  	// True when either template kind was found in onInit.
  	if(!hasInitActXForm() && !hasInitActPkgXForm()){
  		return false;
  	} 
  	return true;
  }

  /**
   * Does nothing.
   *
   * @param Control
   * @param ArgumentList
   * @return void
   */
  public void onCacheFormInformation(Control control, ArgumentList arglist){
	return; 
  }

  //tab activation support methods
  /**
   * NAvigationItemHandler (getter)
   * -added to encapsulate the tab activation support methods
   * we will use the NavItemHandler to register the container and to
   * handle its activation/deactivation.
   *
   */
  public NavigationItemHandler getNavigationItemHandler(){
      // Created on first use from the current request's "__dmfFrameId" parameter and reused
      // afterwards.
      if(m_navItemHandler==null)
          m_navItemHandler = new NavigationItemHandler(getPageContext().getRequest().getParameter("__dmfFrameId"));
      return m_navItemHandler;
   }

  /**
       * Registers this StartWorkflow as am open item in the tab
       */
  public void registerOpenItem(HttpSession session) {
      if(m_navItemHandler == null)
          getNavigationItemHandler();
      String tabName = m_navItemHandler.getTabName();
      // Registers the open item under the handler's tab name.
      m_navItemHandler.registerOpenItem(getPageContext().getSession(), tabName);
  }

  /**
       * Close the open item (us)
       */
  public void closeOpenItem(){
      // Assumes the handler already exists, which registerOpenItem in onInit ensures.
      m_navItemHandler.closeOpenItem(this,getTabName());
      return;
  }

  /**
       * Get the tab name for this container
       */
  public String getTabName() {
      if(m_navItemHandler == null)
          getNavigationItemHandler();
      return m_navItemHandler.getTabName();
}
  
  public boolean isHasInitiateActivityForm() {
    return m_hasInitiateActivityForm;
  }

  /**
   * Set to true on the form paths and to false when a submit moves on to the next page.
   */
  protected void setHasInitiateActivityForm(boolean hasInitiateActivityForm) {
    m_hasInitiateActivityForm = hasInitiateActivityForm;
  }
  public ArgumentList getArguments(){
    return m_Arguments;
  }  

}
