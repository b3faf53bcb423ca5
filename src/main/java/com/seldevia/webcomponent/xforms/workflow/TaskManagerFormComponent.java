/*
 * Runs a form page for one workflow queue item. On init it turns the queue item into a work item
 * and task, may hold a work queue task, and may acquire the task. It then loads the work item's
 * XML process data as the form instance and fills the form's external context with task flags.
 * Button events first write the form data back to the work item, then cancel, rescan or run a
 * configured workflow action, and onComplete reacts to that action's result. The task, work queue
 * task, action map and navigation handler are cached in fields and filled on first use. Leaving
 * the page saves the embedded form and releases any hold this user has.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.bpm.utils.ProcessDataHelper;
import com.seldevia.bpm.utils.ProcessDataUtils;
import com.seldevia.bps.utils.XMLUtils;
import com.seldevia.fc.client.IDfAuditTrailManager;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPackage;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueTask;
import com.seldevia.tools.context.ExternalContext;
import com.seldevia.tools.util.XMLUtility;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.imaging.ImageViewerControl;
import com.seldevia.web.formext.control.xforms.TaskManagerQueryAction;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsButton;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsFolderview;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTriggerControl;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemUcfLauncher;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.webcomponent.xforms.inbox.XFormsTaskListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.Pointer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskManagerFormComponent extends XFormsComponent implements IActionCompleteListener,
                                                                 ITaskStateContainer, IOpenItemContainer,
                                                                 IOpenItemUcfLauncher
{
	/**
	 * Created on first use from the request's __dmfFrameId parameter; closeOpenItem() uses it
	 * without a null check, so registerOpenItem in onInit must have run first.
	 */
	private NavigationItemHandler    m_navItemHandler  = null;
	/**
	 * Package document ids for which a configured viewer was found; rebuilt by every
	 * initWorkItemViewer call and handed out as-is by getPackageDocIds.
	 */
	private ArrayList                m_packageDocIds   = null;
	/**
	 * Package document ids with no configured viewer; onLaunchTaskViewUcf runs the ucfview action
	 * once for each of them.
	 */
	private ArrayList                m_ucfViewDocIds   = null;
	/**
	 * Holds the launchUcf init argument unchanged, or "false" when that argument is absent.
	 */
	private String                   m_launchUcf       = null;
	/**
	 * Overwritten for every package visited by initWorkItemViewer or initControls, so it holds the
	 * last package's document id, possibly null.
	 */
	private String                   m_docObjectId = null; 
	/**
	 * Comes from the objectId init argument; onAcceptReturn replaces it with the work item's
	 * current queue item id after an accept.
	 */
	protected IDfId  m_queueItemId = null;
    /**
     * Filled once by getTaskStateHelper; refreshTaskState and onAcceptReturn clear it so the next
     * read reloads the task.
     */
    protected ITask                  m_task       = null;
    /**
     * Event name to action name, built from configuration on the first getAction call and reused
     * afterwards.
     */
    protected HashMap                m_actionMap  = null;
    /**
     * Set by onClickButton just before an action runs, so that onComplete knows to take the accept
     * path.
     */
    protected boolean                m_isAccept    = false;
    /**
     * Assigned only when getFormInstance finds a matching row; onClickButton, initControls and
     * initWorkItemViewer all load the work item through it.
     */
    protected IDfId                  m_workItemId = null;
    /**
     * True only while onInit runs; canCompleteTask checks it to hold back the message for task
     * state 3 during initialization.
     */
    private boolean                  m_bIsOnInit = false;
    /**
     * Cached by getWorkQueueTask; stays null for tasks whose type is not 4 or when no work queue
     * service is returned.
     */
    protected IWorkQueueTask         m_wqTask = null;
    private static final String TS_VIEWER_PROVIDER = "TSViewerProvider";

    public void onInit(ArgumentList args)
    {
    	// Raised before setUpFormExternalContext, which calls canCompleteTask, so no error message
    	// for state 3 is shown while the page is first built.
    	m_bIsOnInit = true;
        // The objectId argument is required; it is the queue item id that every later query and
        // lookup starts from.
        String qitemId = args.get("objectId");
        m_queueItemId = new DfId(qitemId);
        super.onInit(args);
        try
        {
            XForms form = (XForms) getControl("xform1", XForms.class);
            // Runs before holdTask because holdTask can only turn m_isReadOnly on or keep it. A
            // read-only flag set here is never cleared by the hold logic.
            initReadOnly(args);
            
            // The hold is tried before acquireTask, so the read-only decision is based on the task
            // as loaded, before this page acquires anything.
            holdTask();
            acquireTask();

            // The context flags are computed after the acquire attempt, so values such as
            // canAcquireTask and canCompleteTask come from the task as it stands after acquireTask
            // has run.
            setUpFormExternalContext(form.getExternalContext());

            form.setObjectId( null );
            // getFormInstance also sets m_workItemId. It must run before initWorkItemViewer, which
            // loads the work item through that id.
            form.setInstance( getFormInstance() );
            form.setTemplateId( getFormTemplateId(args) );
            // The argument list is built with a null document, so its hasEmptyMandatoryPkg value
            // comes only from WorkflowUtil and not from the form contents.
            form.setTaskManagerQueryActionClass( new TaskManagerQueryAction(buildArgument(null)) );
            form.setLockInnerForm(false);
            // A work queue task in state 0 makes the form a read-only task; onAcceptReturn later
            // clears that flag.
            if (getWorkQueueTask().getTaskState() == 0)
            {
                form.setReadOnlyTask(true);
            }
           
            // Only the exact string "true" marks the form as new; an absent argument or any other
            // value counts as false.
            String isNew = args.get("isNew");
            if (isNew != null && isNew.equals("true"))
            {
                m_isNew = true;
                form.setIsNew( true );
            }
            else
            {
                m_isNew = false;
                form.setIsNew(false);
            }

            // Local listener class; it is called as each control on the form is initialized and
            // wires handlers and scripts to it.
            class XFormsControlListener implements IControlListener
            {
                /**
                 * Target for the attachment-change handler; the cancel-click handler targets the
                 * form passed to onControlInitialized instead.
                 */
                private XFormsComponent m_component = null;

                XFormsControlListener( XFormsComponent component )
                {
                    m_component = component;
                }

                public void onControlInitialized( Form form, Control control )
                {
                	if (control instanceof XForms)
                	{
                    	XForms xforms = ((XForms)control);
                    	
                    	// Set readonly flag.
                    	xforms.setReadOnly(m_isReadOnly);

                    	// The form's declared event names go into a set, so each handler below is
                    	// attached only when the form template declares its event.
                    	String[] eventNames = xforms.getEventNames();
                    	if (eventNames != null)
                    	{
                    		HashSet eventNameSet = new HashSet();
                    		for (int i = 0; i < eventNames.length; i++)
                    		{
                    			eventNameSet.add(eventNames[i]);
                    		}

                    		// Button clicks are routed to onClickButton only when the form
                    		// declares the cancel event. Workflow buttons on a form without it get
                    		// no such handler from here.
                    		if (eventNameSet.contains(XForms.ON_CLICK_CANCEL))
                    		{
                    			xforms.setEventHandler(XForms.EVENT_BUTTON_CLICK,
                        				"onClickButton",
                        				form);
                    		}
                    		if (eventNameSet.contains(XForms.ON_CHANGE_ATTACHMENT))
                    		{
                        		xforms.setEventHandler(XForms.ON_CHANGE_ATTACHMENT,
                        				"onChangeAttachment",
                        				m_component);
                    		}
                    	}
                    }
                	else if (control instanceof XFormsButton)
                    {
                        XFormsButton button = ((XFormsButton)control);
                        // Buttons that send an inline request get no extra confirmation scripts;
                        // the others first ask about unsaved annotations.
                        if ( !button.isTriggerInlineRequest() )
                        {
                            // Add extra javascript for 'Save Annotation' before going to a new page.
                            button.addJSFunction("onclick", "return ConfirmSaveAnnotations();" );

                            // Confirm saving the document before workflow events and cancel.
                            if (XFormsTriggerControl.isWorkflowRelatedEvent(button.getXFormsRuntimeEvent())
                                    || XForms.ON_CLICK_CANCEL.equals(button.getXFormsRuntimeEvent()))
                            {
                                button.addJSFunction("onclick", "return ConfirmSaveDocument();" );
                            }
                        }
                    }
                }
            }

            addControlListener(new XFormsControlListener(this));

            // An absent launchUcf argument is stored as "false"; getLaunchUcf returns this value.
            if (args.get("launchUcf") == null)
            {
                m_launchUcf = "false";
            }
            else
            {
                m_launchUcf = args.get("launchUcf");
            }

            // Must come after getFormInstance, because it reads packages through m_workItemId and
            // writes viewer settings into xform1's context.
            initWorkItemViewer();
        
            // The formsavefolderpath configuration value is copied into the component context for
            // later use.
            getContext().set( "formsavefolderpath", lookupString("formsavefolderpath"));
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
	    // Reached only when setup succeeded, since a DfException above is rethrown as a runtime
	    // exception before this point.
	    registerOpenItem(getPageContext().getSession());
        m_bIsOnInit = false;
    }

	public void onaction(ActionControl aCtl, ArgumentList args)
	{
		// Expects an action argument and compares it without regard to case. For ucfview the
		// context type is switched to dm_sysobject just for the super call, then set back to
		// dm_task.
		if (args.get("action").equalsIgnoreCase("ucfview"))
		{
		    getContext().set("type", "dm_sysobject");
		    super.onaction(aCtl, args);
		    getContext().set("type", "dm_task");
		}	  
		else
		{
		    super.onaction(aCtl, args);
		}
	}

    /**
     * Get the current form instance for this task.
     * @return the current form instance, null if no form instance found.
     */
    protected Document getFormInstance() throws DfException
    {
        Document doc = null;
        try
        {
            // Joins the queue item to its work item. The id is escaped with escapeDql before it
            // goes into the quoted DQL literal.
            String dataDrugQuery = "select w.r_object_id from dmi_queue_item q, dmi_workitem w where q.r_object_id='" +
                escapeDql(m_queueItemId.getId()) + "' and q.item_id = w.r_object_id";
            IDfQuery dataDrugQ = DfcUtils.getClientX().getQuery();
            dataDrugQ.setDQL(dataDrugQuery);
            IDfCollection colDataDrugQSet = null;
            try
            {
                colDataDrugQSet = dataDrugQ.execute( getDfSession(), IDfQuery.DF_READ_QUERY );
                // Only the first row is used. With no row, doc stays null and m_workItemId keeps
                // its previous value.
                if (colDataDrugQSet.next())
                {
                    // Set the process variables.
                    m_workItemId = colDataDrugQSet.getId( "r_object_id" );
                    doc = ProcessDataHelper.getXMLInstanceDocument((IDfWorkitemEx) getDfSession().getObject( m_workItemId ));
                    // The document is loaded from the work item and then padded with an empty
                    // Attachment element if it has none, before the form sees it.
                    doc = addAttachmentNodeIfNecessary(doc);
                }
            }
            finally
            {
                if (colDataDrugQSet != null) {
                    colDataDrugQSet.close();
                }
            }
        }
        catch (ParserConfigurationException e)
        {

        }
        // Null when no row matched, and also when the parser configuration fails, since that
        // exception is caught without being rethrown.
        return doc;
    }

    /*
     * Add an "empty" attachment node to the document instance if there is no attachment. 
     */
    private Document addAttachmentNodeIfNecessary(Document doc)
    {
    	// The DOM is changed in place, and the same document object is returned.
    	JXPathContext context = JXPathContext.newContext(doc);
    	// Example: an instance whose Attachments element has no children gives a count of 0, so
    	// one empty Attachment child is added; with one or more children nothing changes.
    	Integer count = (Integer)context.getValue("count(/Activity/ProcessData/Packages/Attachments/Attachment)", Integer.class);  
    	if (count.intValue() == 0)
    	{
    		// If the Attachments path does not exist the pointer is null and the document is
    		// returned untouched.
    		Pointer pointer = context.getPointer("/Activity/ProcessData/Packages/Attachments");
    		if (pointer != null)
    		{
    			Element attachmentsNode = (Element) pointer.getNode();
    			XMLUtility.createElement(attachmentsNode, "Attachment");
    		}
    	}
    	return doc;
    }

    protected void setUpFormExternalContext( ExternalContext context )
    {
        try
        {
            // Publishes task flags to the form as strings; buildArgument produces the same keys
            // for the query action, minus the package lists.
            ITask task = getTaskState();
            context.set("objectId", m_queueItemId.getId());
            IWorkflowTask wfTask = (IWorkflowTask)task;
            context.set("type", "dm_task");
            // Because of short-circuit evaluation, canCompleteTask, which may raise error
            // messages, is only called when canCommitChanges returns true.
            context.set("canCompleteTask", String.valueOf(canCommitChanges() && canCompleteTask()));
            context.set("isManual", String.valueOf(wfTask.isManualTransition()));
            context.set("isDelegable", String.valueOf(wfTask.isDelegable()));
            context.set("isRepeatable", String.valueOf(wfTask.isRepeatable()));
            context.set("isFailedAutoTask", String.valueOf(wfTask.isFailedAutoTask()));
            context.set("hasForwardPaths", String.valueOf(wfTask.hasForwardActivities()));
            context.set("hasRejectPaths", String.valueOf(wfTask.hasRejectActivities()));
            context.set("isGroupOwned", String.valueOf(wfTask.isGroupOwned()));
            context.set("witemId", wfTask.getItemId().toString());
            context.set("runtimeState", String.valueOf(wfTask.getRuntimeState()));
            context.set("performer", wfTask.getPerformerName());
            // Computed only from WorkflowUtil here; onChangeAttachment and buildArgument later
            // refine it against the live form instance.
            context.set("hasEmptyMandatoryPkg", String.valueOf(WorkflowUtil.hasEmptyMandatoryPackage(wfTask)));

            // Adds the addable, removable and mandatory package name arrays used by the form.
            setupPackageContext(wfTask, context);

            try
            {
                IDfWorkitem workItem = (IDfWorkitem)getDfSession().getObject(wfTask.getItemId());
                // The a_wq_name attribute becomes queueName; isWorkQueueTask treats any non-empty
                // value as a work queue task.
                String queueName = workItem.getString("a_wq_name");
                context.set("queueName", queueName);
            }
            catch (DfException de)
            {
                throw new WrapperRuntimeException(de);
            }

            // canAcquireTask is "true" for any state except 1, 2 and 3. For example, state 0 gives
            // "true" and state 2 gives "false".
            int taskState = wfTask.getTaskState();
            context.set("canAcquireTask",
                    String.valueOf(taskState != 3 && taskState != 1 && taskState != 2));
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

    protected void setupPackageContext(IWorkflowTask wfTask, ExternalContext context)
    {
        try
        {
            // When the task returns no attachment list, none of the three package keys is set in
            // the context.
            IDfList attachList = wfTask.getAttachments();
            if (attachList != null)
            {
                List mandatoryPackageNames = new ArrayList();
                List removablePackageNames = new ArrayList();
                List addablePackageNames = new ArrayList();

                // Walks every attachment once; null entries are skipped and repeated package names
                // are kept as repeats.
                for (int i = 0, wfSize = attachList.getCount(); i < wfSize; i++)
                {
                    IWorkflowTaskAttachment attachment = (IWorkflowTaskAttachment) attachList.get(i);
                    if (attachment != null)
                    {
                        String packageName = attachment.getPackageName();

                        boolean removable = false;
                        // Status 2 marks a package as removable.
                        if (attachment.getStatus() == 2)
                        {
                            removable = true;
                        }

                        if (removable)
                        {
                            removablePackageNames.add(packageName);
                        }

                        boolean addable = false;

                        // Addable needs all four checks: the task is not a distribution-list task,
                        // not an end activity, its runtime state is 1 and the attachment status is
                        // not 1. Example: a status-2 attachment on such a task is both removable
                        // and addable.
                        if (!wfTask.isDistributionListTask() &&
                            !wfTask.isEndActivity() &&
                            wfTask.getRuntimeState() == 1 &&
                            attachment.getStatus() != 1)
                        {
                            addable = true;
                        }

                        if (addable)
                        {
                            addablePackageNames.add(packageName);
                        }

                        // Mandatory means not optional; this ignores visibility, unlike
                        // hasEmptyMandatoryPackageInForms.
                        if (!attachment.isOptional())
                        {
                            mandatoryPackageNames.add(packageName);
                        }
                    }
                }

                // Arrays are built in attachment order; empty arrays are still set when the list
                // has no qualifying attachments.
                context.set("addablePackages", (String[])addablePackageNames.toArray(new String[addablePackageNames.size()]));
                context.set("removablePackages", (String[])removablePackageNames.toArray(new String[removablePackageNames.size()]));
                context.set("mandatoryPackages", (String[])mandatoryPackageNames.toArray(new String[mandatoryPackageNames.size()]));
            }
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

    /**
     * Builds the arguments for TaskManagerQueryAction and for workflow actions. The keys match
     * setUpFormExternalContext, but here hasEmptyMandatoryPkg can be checked against a form
     * instance.
     */
    protected ArgumentList buildArgument(Document xmldoc)
    {
        ArgumentList list = new ArgumentList();
        try
        {
            ITask task = getTaskState();
            list.add("objectId", m_queueItemId.getId());
            IWorkflowTask wfTask = (IWorkflowTask)task;
            list.add("type", "dm_task");
            list.add("canCompleteTask", String.valueOf(canCommitChanges() && canCompleteTask()));
            list.add("isManual", String.valueOf(wfTask.isManualTransition()));
            list.add("isDelegable", String.valueOf(wfTask.isDelegable()));
            list.add("isRepeatable", String.valueOf(wfTask.isRepeatable()));
            list.add("isFailedAutoTask", String.valueOf(wfTask.isFailedAutoTask()));
            list.add("hasForwardPaths", String.valueOf(wfTask.hasForwardActivities()));
            list.add("hasRejectPaths", String.valueOf(wfTask.hasRejectActivities()));
            list.add("isGroupOwned", String.valueOf(wfTask.isGroupOwned()));
            list.add("witemId", wfTask.getItemId().toString());
            list.add("runtimeState", String.valueOf(wfTask.getRuntimeState()));
            list.add("performer", wfTask.getPerformerName());
            
            boolean hasEmptyMandatoryPackage = WorkflowUtil.hasEmptyMandatoryPackage(wfTask);
            // The form check only runs when WorkflowUtil already reports an empty mandatory
            // package and a document is given. It can only turn true into false or keep true.
            // Example: WorkflowUtil says true, but the form holds a DocumentId for every visible
            // mandatory package, so false is sent.
            if (xmldoc != null && hasEmptyMandatoryPackage)
	    	{
            	try {
					hasEmptyMandatoryPackage = hasEmptyMandatoryPackageInForms(wfTask, xmldoc);
				} catch (TransformerException e) {
					throw new WrapperRuntimeException(e);
				}
	    	}
            try
            {
                IDfWorkitem workItem = (IDfWorkitem)getDfSession().getObject(wfTask.getItemId());
                String queueName = workItem.getString("a_wq_name");
                list.add("queueName", queueName);
            }
            catch (DfException de)
            {
                throw new WrapperRuntimeException(de);
            }
            list.add("hasEmptyMandatoryPkg", String.valueOf(hasEmptyMandatoryPackage));

            // Same rule as the context flag: any state except 1, 2 and 3 allows acquiring.
            int taskState = wfTask.getTaskState();
            list.add("canAcquireTask",
                    String.valueOf(taskState != 3 && taskState != 1 && taskState != 2));
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }

    	return list;
    }

    public ITask getTaskState()
    {
        try
        {
            // getTaskStateHelper swallows lookup failures and returns null, so callers must be
            // ready for a null task.
            return getTaskStateHelper();
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

    private ITask getTaskStateHelper() throws DfException
    {
        try
        {
            // Loads the task through the inbox service only once; later calls return the cached
            // object until m_task is cleared.
            if (m_task == null)
            {
                m_task = WorkflowUtil.getInboxService(getCurrentDocbase()).getTask(m_queueItemId, true);
            }
        }
        catch (DfException e)
        {
            // A failed lookup leaves m_task null, so the next call tries the lookup again.
            return null;
        }
        return m_task;
    }

    protected IDfId getFormTemplateId(ArgumentList args)
    {
        // Without a queue item id there is nothing to look up, so no template id is returned.
        if (m_queueItemId == null) return null;

        IDfId templateId = null;
        try
        {
            // Joins the queue item, its work item and the activity definition to find the activity
            // that carries the form template id.
            String dataDrugQuery = "select a.r_object_id from dmi_queue_item q, dmi_workitem w, dm_activity a where q.r_object_id='" +
                escapeDql(m_queueItemId.getId()) + "' and q.item_id = w.r_object_id and w.r_act_def_id=a.r_object_id";
            IDfQuery dataDrugQ = DfcUtils.getClientX().getQuery();
            dataDrugQ.setDQL(dataDrugQuery);
            IDfCollection colDataDrugQSet = null;
            try
            {
                colDataDrugQSet = dataDrugQ.execute( getDfSession(), IDfQuery.DF_READ_QUERY );
                if (colDataDrugQSet.next())
                {
                    IDfId activityId = colDataDrugQSet.getId( "r_object_id" );
                    IDfActivityEx activity = (IDfActivityEx)getDfSession().getObject(activityId);
                    if(activity != null)
                    {
                        IDfId formTemplateId = activity.getFormtemplateId();
                        // A missing or null template id leaves the result null rather than
                        // returning a null-valued id.
                        if (formTemplateId != null &&
                            !formTemplateId.isNull())
                        {
                            templateId = formTemplateId;
                        }
                    }
                }
            }
            finally
            {
                if (colDataDrugQSet != null) {
                    colDataDrugQSet.close();
                }
            }
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
        return templateId;
    }

    /**
     * Callback when a button is clicked to handle the workflow events.
     */
    public void onClickButton( Control ctl, ArgumentList args )
    {
        // Before any event is handled, the current form data is written back to the work item. A
        // failure in this step stops every event but Cancel, so no workflow action or rescan runs
        // on unsaved form data.
        String eventName = args.get("eventName");
        IDfWorkitemEx workItem=null;
        // A request without an eventName argument does nothing at all, not even the save.
        if ( eventName != null )
        {
            XForms form = (XForms) getControl("xform1");
            Document formInstance = form.getResultInstance();
            try
            {
                // Needs m_workItemId from getFormInstance; the form's current result instance is
                // written into the work item's process data.
                workItem = (IDfWorkitemEx)getDfSession().getObject( m_workItemId );
                ProcessDataHelper.setXMLInstanceDocument( workItem, formInstance);
            }
            catch(Exception ex)
            {
                // Only Cancel continues after a failed save, so the page can still be left.
                if ( !XForms.ON_CLICK_CANCEL.equals(eventName) )
                    throw new WrapperRuntimeException(ex);
            }

            if ( XForms.ON_CLICK_CANCEL.equals(eventName) )
            {
                // Outside TaskSpace the component returns to its caller; inside, the open tab is
                // closed instead.
                if (!TaskSpaceUtil.isTaskSpaceContained())
                {
                    ((Component)getTopForm()).setComponentReturn();
                } else
                {
                    closeOpenItem(false);
                }
            }

            // Handle rescan associated with the given task.
            else if ( eventName.equals("onClickRescan") )
            {
                try
                {
                    // Reads back the instance just saved; every event except Cancel throws on a
                    // failed save, so workItem is set here.
                    Document doc = ProcessDataHelper.getXMLInstanceDocument(workItem);
                    if (doc == null)
                    {
                        ErrorMessageService.getService().setNonFatalError( this, "MSG_CANNOT_FIND_IMAGE", null );
                        return;
                    }

                    // The rescan process is looked up by its configured name before the document
                    // id is checked. A missing document still ends with MSG_CANNOT_FIND_IMAGE.
                    String processId = getRescanProcessId();
                    String docObjectId = getDocumentId(doc);
                    if (docObjectId == null || docObjectId.length() == 0)
                    {
                        ErrorMessageService.getService().setNonFatalError( this, "MSG_CANNOT_FIND_IMAGE", null );
                        return;
                    }

                    if (processId != null)
                    {
                        // Starts the rescan workflow with the found document as its docObjectId.
                        // This component is the action listener, and no completion callback is
                        // given.
                        ArgumentList argList = new ArgumentList();
                        argList.add("type",         "dm_process");
                        argList.add("objectId",     processId);
                        argList.add("docObjectId",  docObjectId);
                        argList.add("startworkflowId", "startworkflowdrilldown");
                        argList.add("inline",       "false");

                        ActionService.execute( "startworkflow", argList, getContext(), this, null );
                    }
                    else
                    {
                        ErrorMessageService.getService().setNonFatalError( this, "MSG_CANNOT_FETCH_RESCAN_ID", null );
                    }

                }
                catch (XPathExpressionException xe)
                {
                    ErrorMessageService.getService().setNonFatalError( this, "MSG_ERR_RESCAN_TASK", xe );
                }
                catch (ParserConfigurationException pe)
                {
                    ErrorMessageService.getService().setNonFatalError( this, "MSG_ERR_RESCAN_TASK", pe );
                }
                catch (DfException de)
                {
                    ErrorMessageService.getService().setNonFatalError( this, "MSG_ERR_RESCAN_TASK", de );
                }
            }
            else if ( "onClickNextTask".equals(eventName) )
            {
                // Outside TaskSpace the embedded form is saved and control passes to
                // onClickNextTask; inside, the tab is closed.
                if (!TaskSpaceUtil.isTaskSpaceContained())
                {
                    form.saveEmbeddedForm();
                    onClickNextTask();
                }
                else
                {
                    closeOpenItem(false);
                }
            }
            else if (XFormsTriggerControl.isWorkflowRelatedEvent(eventName))
            {
                // Built from the instance just saved, so hasEmptyMandatoryPkg reflects what the
                // user has entered so far.
                ArgumentList list = buildArgument(formInstance);
                if ("onClickAccept".equals(eventName) ||
                    "onClickSuspend".equals(eventName) ||
                    "onClickUnsuspend".equals(eventName) ||
                    "onClickReassign".equals(eventName) ||
                    "onClickUnassign".equals(eventName))
                {
                }

                // The action comes from the configured event-to-action map and is null for an
                // event that is not configured.
                String actionName = getAction(eventName);
                list.add("docbaseType", "dm_task");
                list.add("baseDocbaseType", "dm_task");

                // Set before the action runs, because ActionService reports completion back to
                // onComplete, which branches on this flag.
                if ( "onClickAccept".equals(eventName) )
                {
                    m_isAccept = true;
                }
                else
                {
                    m_isAccept = false;
                }

                ActionService.execute(actionName, list, getContext(), this, this);
            }
        }
    }

    /**
     * The value from the last Packages child element that is not Attachments wins.
     */
    protected String getDocumentId(Document doc) throws XPathExpressionException
    {
        // Example: Packages children Attachments, Invoice and Receipt give Receipt's DocumentId.
        // Expects a ProcessData/Packages element under the root; if there are no element children
        // other than Attachments, the result is null.
        String docObjectId = null;
        Element docbaseNode = (Element)XMLUtils.getElement(doc.getDocumentElement(), "ProcessData/Packages");
        NodeList children = docbaseNode.getChildNodes();
        for ( int i=0; i<children.getLength(); i++ )
        {
            if (!(children.item(i) instanceof Element))
                continue;
            Element pkgName = (Element)children.item(i);
            if (!pkgName.getTagName().equals("Attachments"))
            {
                docObjectId = XMLUtils.getElementValue(pkgName, "DocumentId" );
            }
        }
        return docObjectId;
    }

    protected String getRescanProcessId()
    {
        String objectId = null;
        try
        {
            // Finds the process whose object_name equals the configured rescan name; the name is
            // escaped for the quoted literal, and no match gives null.
            IDfPersistentObject processObject = getDfSession().getObjectByQualification("dm_process where object_name = '" +
                escapeDql(getRescanProcessName()) + "'");
            if (processObject != null)
            {
                objectId = processObject.getObjectId().getId();
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return objectId;
    }

    protected String getRescanProcessName()
    {
        //get configuration
        RescanConfig config = new RescanConfig();
        try {
            // The config service instance is chosen by the app attribute held in session state.
            ITaskSpaceConfigService configService = TaskSpaceConfigService.getInstance((String) SessionState.getAttribute("app"));
            config = configService.getRescanConfig(getContext());
        }
        catch (ConfigServiceException ce)
        {
            ErrorMessageService.getService().setNonFatalError( this, "MSG_CANNOT_FETCH_RESCAN_ID", ce );
        }
        return config.getRescanProcess();
    }

    protected String getAction(String eventName)
    {
        // The map is built once per component instance, so configuration changes are not seen
        // until a new component is created.
        if (m_actionMap == null)
        {
            m_actionMap = new HashMap();
            Context con = new Context();
            con.set("type", "dm_task");
            // Looks up the actions element for this component with the context type set to
            // dm_task.
            IConfigElement config = getConfigLookup().lookupElement(buildConfigPath("actions"), con);
            if (config != null)
            {
                Iterator iter = config.getChildElements("action");
                while (iter.hasNext())
                {
                    IConfigElement child = (IConfigElement)iter.next();
                    // Each action element supplies an event child and an action child; if an event
                    // appears twice, the later entry replaces the earlier one.
                    m_actionMap.put(child.getChildElement("event").getValue(), child.getChildElement("action").getValue());
                }
            }
        }

        return (String)m_actionMap.get(eventName);
    }

	/**
	 * This is the callback triggered upon workflow events completion
	 */
	public void onComplete( String actionName,
			boolean cancelledByUser, Map returnArgs )
	{
		// After an accept, the result arguments and the cancel flag are ignored and the form is
		// switched to the task's new queue item.
		if (m_isAccept)
		{
	        onAcceptReturn();
            m_isAccept = false;
		}
		else
		{
			m_isAccept = false;

			String ret = (String) returnArgs.get("_returnValue");
        	// _refresh is consulted only when _returnValue is absent. Example: _returnValue
        	// "false" with _refresh "true" leaves ret as "false", so nothing happens.
        	if (ret == null) ret = (String)returnArgs.get("_refresh");
        	if (ret != null && "true".equals(ret))
        	{
           		if (!TaskSpaceUtil.isTaskSpaceContained())
           		{
           			((Component)getTopForm()).setComponentReturn();
           		} 
           		else if (isWorkQueueTask() && isTaskFinished(actionName) )
                {
                	closeOpenItem(true);
                	if(returnArgs.get("wqTaskDone") == null)
                	{
                    	returnArgs.put("wqTaskDone", Boolean.TRUE);
                	}
                	onTaskManagerReturn("view",returnArgs);
                }
           		else if (actionName.equals("suspend_queued_task") || actionName.equals("unsuspend_queued_task"))
           		{
           			ArgumentList list = new ArgumentList();
           			list.add("objectId", m_queueItemId.getId());
           			list.add("isNew", "false");
           			list.add("type", getInitArgs().get("type"));
           			list.add("taskmanagerId", getInitArgs().get("taskmanagerId"));
           			onInit(list);
           		} else
           		{
           			// Any other successful action closes the tab without asking for a next task.
           			closeOpenItem(false);
           		}
        	}
		}
	}
	/*returns true if task will be finished after performing the workflow task associated with actionName*/
    private boolean isTaskFinished(String actionName) 
	{
		boolean ret = false;
		// Only finish, reject and forward count as finishing; actions such as suspend return
		// false.
		if (actionName.equals("finishworkflowtask") || 
			actionName.equals("rejectworkflowtask") ||	
			actionName.equals("forwardworkflowtask") )
		{
			ret = true;
		}
		return ret;
	}

	/**
     * Returns true if the current task is a work queue task, false otherwise.
     */
    private boolean isWorkQueueTask() 
    {
        XForms xform = (XForms) getControl("xform1", XForms.class);
        ExternalContext ext = xform.getExternalContext();
        // Reads the queueName that setUpFormExternalContext stored from the work item's a_wq_name
        // attribute.
        String queueName = (String) ext.get("queueName");
        if (queueName != null && queueName.length() > 0)
        {
            return true;
        }
        return false;
    }

    private void closeOpenItem(boolean taskReassigned) 
    {
        Object sessionObj = null;
        // The context type is reset and the page is blanked before the tab is closed through the
        // open-item container.
        getContext().set("type", "dm_task");
        setComponentPage("blank");
        if (this instanceof IOpenItemContainer) {
            closeOpenItem();
        }
        else if(getContainer()!=null && getContainer() instanceof IOpenItemContainer){
            ((IOpenItemContainer)getContainer()).closeOpenItem();
        }
    }

	public void onAcceptReturn()
	{
        try
        {
            ITask task = getTaskState();
            // Only type-4 tasks are reloaded; other types leave the form as it is.
            if (task.getType() == 4)
            {
                // The work item's current queue item id replaces the old one, and m_task is
                // cleared so the next getTaskState loads the task for the new id.
                IDfWorkitem wi =(IDfWorkitem) ((IDfQueueItem) getDfSession().getObject(m_queueItemId)).getWorkitem();
                m_queueItemId = new DfId(wi.getQueueItemId().toString());
                m_task = null;
                XForms xform = (XForms) getControl("xform1");
                // getFormInstance runs again for the new queue item, which also sets m_workItemId
                // once more. The form becomes editable and its query action is rebuilt from the
                // fresh task.
                xform.setInstance(getFormInstance());
                xform.setReadOnlyTask(false);
                xform.setTaskManagerQueryActionClass( new TaskManagerQueryAction(buildArgument(null)) );
            }
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
	}

    public void onComponentJump(Control source, ArgumentList args)
    {
        // Before leaving by jump, nest or return, the inner form is saved and this user's hold is
        // released.
        closeTaskManager();
        super.onComponentJump(source, args);
    }

    public void onComponentNested(Control source, ArgumentList args)
    {
        closeTaskManager();
        super.onComponentNested(source, args);
    }

    public void onComponentReturn(Control source, ArgumentList args)
    {
        closeTaskManager();
        super.onComponentReturn(source, args);
    }

    public void onChangeAttachment(Control source, ArgumentList args)
    {
        XForms wfForm = (XForms)getControl("xform1");
        String changedControlId = args.get("changedControlId");
        Control changedControl = getControl(changedControlId);
        // Only changes to XForms controls are handled; other controls or an unknown id do nothing.
        if (changedControl != null && changedControl instanceof XFormsControl)
        {
            // Rechecks mandatory packages against the current result instance. Only that one flag
            // is copied to the context, while the query action gets the full new list.
            ArgumentList list = buildArgument(wfForm.getResultInstance());
            ExternalContext context = wfForm.getExternalContext();
            String hasEmptyMandatoryPkg =list.get("hasEmptyMandatoryPkg");
            context.set("hasEmptyMandatoryPkg",hasEmptyMandatoryPkg);
            wfForm.setTaskManagerQueryActionClass( new TaskManagerQueryAction(list) );
        }
    }

    public void onExit()
    {
        // Exit saves the form and releases the hold before the superclass exit runs.
        closeTaskManager();
        super.onExit();
    }

	public int getTaskType()
    {
        try
        {
            // Wraps DfException as a runtime exception; the type value picks the branch in
            // acquireTask and canCompleteTask.
            return getTaskState().getType();
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

	private void acquireTask()
    {
        int taskType = getTaskType();
        try
        {
            switch (taskType)
            {
                // Task types 1 and 2 are never acquired here.
                case 1:
                    //do nothing
                    break;
                case 2:
                    //do nothing
                    break;

                // A type-4 task is acquired only in state 0 and when it is not group owned;
                // group-owned tasks are not acquired here.
                case 4:
                    IWorkflowTask wfTask = (IWorkflowTask)getTaskState();
                    int taskState = wfTask.getTaskState();
                    if (taskState == 0 &&
                        !wfTask.isGroupOwned())
                    {
                        wfTask.acquire();
                    }
                    break;
                // A router task is acquired when (runtime state is not 3 and task state is 7) or
                // (task state is 3 and runtime state is 2). Example: state 7 with runtime 1 is
                // acquired; state 3 with runtime 1 is not.
                case 8:
                    IRouterTask routerTask = (IRouterTask)getTaskState();
                    taskState = routerTask.getTaskState();
                    int runtimeState = routerTask.getRuntimeState();
                    if ((runtimeState != 3 &&
                         taskState == 7) ||
                        (taskState == 3 &&
                         runtimeState == 2))
                    {
                        routerTask.acquire();
                    }
                    break;
                // Any other type value stops the page with an exception.
                default:
                    throw new WrapperRuntimeException("Unknown task type: " + taskType);
            }
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

    protected boolean canCompleteTask()
    {
        try
        {
            IWorkflowTask task;
            // Starts as true; types 1 and 2 keep it, and type 4 and type 8 clear it only in the
            // cases listed below.
            boolean ret = true;
            int taskType = getTaskType();
            switch (taskType)
            {
                case 1:
                case 2:
                    //do nothing;
                    break;
                case 4:
                    task = (IWorkflowTask)getTaskState();
                    int taskState = task.getTaskState();
                    // State 3 blocks completion unless the task is a failed auto task; the message
                    // is held back while onInit runs.
                    if (taskState == 3)
                    {
                        if (!task.isFailedAutoTask())
                        {
                        	if (!m_bIsOnInit)
                        	{
                        		setErrorMessage("MSG_PAUSED_TASK_CANT_PROCEED");
                        	}
                            ret = false;
                        }
                    }
                    else if(taskState == 1)
                    {
                        if(task.isFailedAutoTask())
                        {
                            setErrorMessage("MSG_EXECUTING_TASK_CANT_PROCEED");
                            ret = false;
                        }
                    } else if(taskState == 2)
                    {
                    	setErrorMessage("MSG_FINISHED_TASK_CANT_PROCEED");
                        ret = false;
                    } else if(taskState == 0)
                    {
                        ret = false;
                    }
                    break;
                case 8:
                    IRouterTask routerTask = (IRouterTask)getTaskState();
                    // Runtime states 3, 1 and 4 block with a message naming that state; any other
                    // runtime state allows completion.
                    int runtimeState = routerTask.getRuntimeState();
                    if (runtimeState == 3)
                    {
                        setErrorMessage("MSG_ROUTER_NOT_ACTIVE_CANT_PROCEED", new Object[]{getString("MSG_ROUTER_STATE_HALTED")});
                        ret = false;
                    }
                    else if (runtimeState == 1)
                    {
                        setErrorMessage("MSG_ROUTER_NOT_ACTIVE_CANT_PROCEED", new Object[]{getString("MSG_ROUTER_STATE_DORMANT")});
                        ret = false;
                    }
                    else if (runtimeState == 4)
                    {
                        setErrorMessage("MSG_ROUTER_NOT_ACTIVE_CANT_PROCEED", new Object[]{getString("MSG_ROUTER_STATE_FINISHED")});
                        ret = false;
                    }
                    break;
                default:
                    throw new WrapperRuntimeException("Unknown task type: " + taskType);
            }
            return ret;
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

    protected void holdTask()
    {
        try
        {
            // Decides m_isReadOnly for work queue tasks and, where possible, places a hold for
            // this user.
            IWorkQueueTask wqTask = getWorkQueueTask();
            // The work queue task is performed by another user
            if (wqTask.getTaskState() == 1 && !wqTask.getPerformerName().equals(getDfSession().getLoginUserName()))
            {
                IDfWorkflow workflow = (IDfWorkflow)getDfSession().getObject(wqTask.getWorkflowId());
                // Read-only unless the user has enough privilege or is the workflow supervisor
                if (UserCacheUtil.getUserPrivilege(getDfSession(), null) < 8 &&
                        !getDfSession().getLoginUserName().equals(workflow.getSupervisorName()))
                {
                    m_isReadOnly = true;
                }
            }
            else if (canHoldTask(wqTask))
            {
                // A hold owned by someone else makes the form read-only without trying to hold it.
                if (wqTask.isHeld() && !wqTask.isHeldByCurrentUser())
                {
                    m_isReadOnly = true;
                }
                else
                {
                    // A failed hold makes the form read-only; a successful hold keeps any
                    // read-only flag that was already set.
                    m_isReadOnly = !wqTask.holdTask() || m_isReadOnly;
                }
            }
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
    }

    protected void closeTaskManager()
    {
        // The form is saved before the hold is released. The session entry for the tab's selected
        // folder-list object is removed last.
        saveInnerForm();
        unholdTask();
        getPageContext().getSession().removeAttribute(getTabName()+"__SelectedObjectIdFromFolderContentList");
    }

    protected void saveInnerForm()
    {
        try
        {
            XForms xform = (XForms)getControl("xform1", XForms.class);
            xform.saveEmbeddedForm();
        }
        catch (Exception e)
        {
            // A save failure is only logged, so unholdTask still runs when the page closes.
            Trace.error( "Unable to save the form instance. ", e );
        }
    }

    protected void unholdTask()
    {
        Object aknowledge = null;
        IWorkQueueTask wqTask;
        try
        {
            // If the work queue task cannot be loaded, nothing is released; a null task also fails
            // canHoldTask below.
            wqTask = getWorkQueueTask();
        }
        catch (DfException de)
        {
            return;
        }
        if (canHoldTask(wqTask))
        {
            try
            {
                // Only a hold owned by the current user is released.
                if (wqTask.isHeldByCurrentUser())
                {
                    wqTask.unholdTask();
                }
            }
            catch (DfException de)
            {
                throw new WrapperRuntimeException(de);
            }
        }
    }

    protected boolean canHoldTask(IWorkQueueTask task)
    {
        // Holding needs an original work queue name, a workflow in runtime state 1 and a work item
        // not in runtime state 2. Any lookup failure also returns false.
        if (task == null)
        {
            return false;
        }
        //Check to see if this is a WQ task
        try
        {
            String originalQueueName = task.getOriginalWQName();
            if (originalQueueName == null || originalQueueName.length() == 0)
            {
                return false;
            }

            IDfWorkflow workflow = (IDfWorkflow)getDfSession().getObject(task.getWorkflowId());
            if (workflow.getRuntimeState() != 1)
            {
                return false;
            }

            IDfWorkitem witem = (IDfWorkitem)getDfSession().getObject(task.getItemId());
            if (witem.getRuntimeState() == 2)
            {
                return false;
            }
            return true;
        }
        catch (DfException de)
        {
            return false;
        }
    }

    private IWorkQueueTask getWorkQueueTask() throws DfException
    {
        // Only a type-4 task has a work queue task. A null result is not cached, so a later call
        // tries again.
        if (m_wqTask == null)
        {
            ITask task = getTaskStateHelper();
            if (task == null || task.getType() != 4)
            {
                return null;
            }
            IWorkQueueMgmt wqMgmt = WorkflowUtil.getWorkQueueService(getCurrentDocbase());
            if (wqMgmt != null)
            {
                m_wqTask = wqMgmt.getWorkQueueTask(task.getItemId(), true);
            }
        }
        return m_wqTask;
    }

    private void setErrorMessage(String key)
    {
        // Stores the key as the component's return error and also shows it to the user as a
        // non-fatal error.
        setReturnError(key, null, null);
        WebComponentErrorService.getService().setNonFatalError(this, key, null);
    }

    private void setErrorMessage(String key, Object[] args)
    {
        setReturnError(key, args, null);
        WebComponentErrorService.getService().setNonFatalError(this, key, args, null);
    }

    public boolean acceptTask()
    {
        // Uses its own session from the session manager, which the finally block hands back even
        // when an exception is thrown.
        IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfQueueItem qItem = (IDfQueueItem)session.getObject(m_queueItemId);
            // Fetches the queue item again so the delete flag below reflects the repository's
            // current state.
            qItem.fetch(null);
            //check to see if this is a deleted task
            if (qItem.isDeleteFlag())
            {
                IDfWorkitem witem = (IDfWorkitem)qItem.getWorkitem();
                witem.fetch(null);
                IDfQueueItem newQueueItem = (IDfQueueItem)session.getObject(witem.getQueueItemId());
                String queueItem = newQueueItem.getName();
                ErrorMessageService.getService();

                return false;
            }
            // Acquires through the cached task, then onAcceptReturn moves the form to the work
            // item's new queue item.
            IWorkflowTask task = (IWorkflowTask) getTaskState();
            task.acquire();
            onAcceptReturn();
        }
        
        catch (DfException de)
        {
            throw new WrapperRuntimeException(de);
        }
        finally
        {
            if(session != null)
            {
                mgr.release(session);
            }
        }
        return true;
    }

    private void onClickNextTask()
    {
    }

    public void refreshTaskState()
    {
        // Clears the cache and reloads at once, so later reads see the task's current state.
        m_task = null;
        getTaskState();
    }

    public void initControls()
    {
        // Gives every image viewer on the page the first package's document. Each viewer is
        // initialized again with the component's init arguments.
        Iterator childControls = getContainedControls();
        IDfCollection coll = null;

        while ( childControls.hasNext() )
        {
        	Object aCtl = childControls.next();
        	if (aCtl instanceof ImageViewerControl)
        	{
    			((ImageViewerControl)aCtl).setActionUrl("GetDocumentURL", null);
    			try
    			{
    				IDfWorkitemEx workItem = (IDfWorkitemEx)getDfSession().getObject( m_workItemId);
	            	coll = workItem.getAllPackages( null );
	            	// Only the first package row is read; with no packages the viewer keeps its
	            	// previous object id and is not initialized again.
	            	if(coll.next())
	            	{
	            		IDfId packageId = coll.getTypedObject().getId("r_object_id");
	            		IDfPackage currentPackage = (IDfPackage)workItem.getSession().getObject(packageId);
	            		m_docObjectId = ProcessDataUtils.getDocumentId(currentPackage);
	            		((ImageViewerControl)aCtl).setObjectId(m_docObjectId);
	            		((Control)aCtl).onInit(getInitArgs());
            		}
            	}
            	catch(DfException e)
    			{
    				throw new WrapperRuntimeException("Error retrieving document from work flow package", e);
    			}
        		finally
    			{
    				// The collection is closed after each viewer; errors while closing are
    				// ignored.
    				if( coll!=null)
    					try
    					{
    					coll.close();
    					}
    					catch (DfException e)
    					{
    						
    					}
    			}
	        }
	    }
    }

    private void initWorkItemViewer()
    {
    	IDfCollection coll = null;
    	// Both id lists are reset first, so a call from onInit after a suspend does not keep
    	// entries from before.
    	m_ucfViewDocIds = new ArrayList();
    	m_packageDocIds = new ArrayList();
        try
        {
        	IDfWorkitemEx workItem = (IDfWorkitemEx)getDfSession().getObject( m_workItemId);
	        coll = workItem.getAllPackages( null );
	        // Every package is visited. A document id that is null or empty gets no viewer setup,
	        // yet it still overwrites m_docObjectId.
	        while(coll.next())
        	{
        		IDfId packageId = coll.getTypedObject().getId("r_object_id");
        		IDfPackage currentPackage = (IDfPackage)workItem.getSession().getObject(packageId);
        		m_docObjectId=ProcessDataUtils.getDocumentId(currentPackage);
        		
        		if(m_docObjectId!=null && m_docObjectId.length()>0)
        		{
        			setDocumentViewer(m_docObjectId);        			
        		}
        	}
        }        
        catch(DfException e)
        {
    		throw new WrapperRuntimeException("Error retrieving document from work flow package",e);
    	}
    	finally
    	{
    		if( coll!=null)
    			try
    				{
    					coll.close();
    				}
        		catch (DfException e)
        		{ }
    	}
    }

    private void setDocumentViewer(String docObjectId)
    {
        String objectFmtType = null;
        Object aknowledge = null;
        IDfSysObject sysObj = null;
        try
        {
        	// Loads the document to get its format name, which stays null when it has no format.
        	sysObj = (IDfSysObject)getDfSession().getObject(new DfId(docObjectId));
        	if (sysObj.getFormat() != null)
        	{
        		objectFmtType = sysObj.getFormat().getName();
        	}
        }
        catch (DfException e)
        {
        	com.seldevia.web.common.Trace.error("Failed to get object from repository.", e);
        	throw new WrapperRuntimeException("Failed to get object from repository.", e);
        }

        ITaskSpaceConfigService configService = TaskSpaceConfigService.getInstance((String)SessionState.getAttribute("app"));
        String viewerName = null;

        boolean reusedPopupWindow = TaskSpaceUtil.isReusePopupWindow();

        try
        {
        	// Asks the TaskSpace configuration for a viewer for that format name; a config failure
        	// is logged and then thrown.
        	viewerName = configService.getViewerName(getContext(), objectFmtType);
        }
        catch (ConfigServiceException ce)
        {
        	com.seldevia.web.common.Trace.error("Failed to find viewer.", ce);
        	throw new WrapperRuntimeException("Failed to find viewer.", ce);
        }
        
        XForms xform = (XForms) getControl("xform1", XForms.class);
        // Defaults the per-document UCF indicator to "false", and sets it to "true" below when no
        // viewer is configured.
        xform.getExternalContext().set("ucfIndicator" + docObjectId, "false");
        // Example: one document whose format has a configured viewer goes into m_packageDocIds.
        // Another whose format has none gets "ucf" and goes into m_ucfViewDocIds. TSViewerProvider
        // ends up holding the last viewer name set.
        if (viewerName != null && viewerName.length() != 0)
        {
        	xform.getExternalContext().set(objectFmtType, viewerName);
        	xform.getExternalContext().set(TS_VIEWER_PROVIDER, viewerName);
        	m_packageDocIds.add(docObjectId);
        }
        else
        {
            xform.getExternalContext().set(objectFmtType, "ucf");
            xform.getExternalContext().set("ucfIndicator" + docObjectId, "true");
			m_ucfViewDocIds.add(docObjectId);
		}
		xform.getExternalContext().set("__reusedPopupWindow", String.valueOf(reusedPopupWindow));
        try
        {
	        IDfAuditTrailManager auditMgr = getDfSession().getAuditTrailManager();
	        // An audit entry is written only when the view event is audited for the document's
	        // type. Audit failures are logged when tracing is on and never stop the page.
	        if(auditMgr.isEventAuditedForType(sysObj.getTypeName(), "TaskSpaceDocView_Event", null, null, null))
	        	auditMgr.createAudit(new DfId(docObjectId), "TaskSpaceDocView_Event", null, null);
	    }
	    catch(DfException de)
	    {
	    	if (com.seldevia.web.common.Trace.isTracingEnabled())
	    	{
	    		com.seldevia.web.common.Trace.error("Audit Trail for Document View Failed", de);
	    	}
    	}
    }

    public NavigationItemHandler getNavigationItemHandler() {
		// The frame id comes from the current request the first time; later requests reuse the
		// same handler.
		if (m_navItemHandler == null) {
			m_navItemHandler = new NavigationItemHandler(
					getPageContext().getRequest()
							.getParameter(
									"__dmfFrameId"));
		}
		return m_navItemHandler;
	}

	public void registerOpenItem(HttpSession session) {
		// Makes sure the handler exists before its tab name is read and the item is registered in
		// the page's session.
		if (m_navItemHandler == null) {
			getNavigationItemHandler();
		}
		String tabName = m_navItemHandler.getTabName();
		m_navItemHandler.registerOpenItem(getPageContext()
				.getSession(), tabName);
	}

	public void closeOpenItem() {
		// Relies on m_navItemHandler already existing, which onInit ensures through
		// registerOpenItem.
		m_navItemHandler.closeOpenItem(this,getTabName());
	}

	public String getTabName() {
		// Creates the handler on first use, so the tab name can be read before registerOpenItem
		// has run.
		if (m_navItemHandler == null) {
			getNavigationItemHandler();
		}
		return m_navItemHandler.getTabName();
	}
	
	public void onCacheFormInformation(Control aCtl, ArgumentList args)
	{
	}

	public String getDocumentObjectId()
	{
		// Returns the id last written by initWorkItemViewer or initControls, which is the last
		// package's document id.
		return m_docObjectId;
	}

    public String getLaunchUcf()
    {
        return m_launchUcf;
    }

    private void onTaskManagerReturn(String viewMode, Map returnArgs)
    {
        // Flags the shared next-task data only when XFormsTaskListUtil allows a next task for this
        // view mode and these result arguments.
        if (XFormsTaskListUtil.canGetNextTask(viewMode, returnArgs, getContext()))
        {
	        XFormsTaskListUtil.getNextTaskData().setGetNextTask(true);
        }
    }

    public ArrayList getPackageDocIds()
    {
    	// Returns the list itself, so changes made by a caller show up in this component.
    	return m_packageDocIds;
    }

    public void onLaunchTaskViewUcf(Control aCtl, ArgumentList args)
    {
		// The list is null before initWorkItemViewer has run, and then nothing is launched.
		if(m_ucfViewDocIds!=null)
		{			
			for (int i=0;i<m_ucfViewDocIds.size(); i++)
			{
				// objectId is added for one document, the action runs, and objectId is removed
				// again. Each ucfview call therefore sees a single id, and args ends without an
				// objectId entry.
				args.add("objectId", (String)m_ucfViewDocIds.get(i));
		        ActionService.execute( "ucfview", args, new Context(), this, this );
				args.remove("objectId");	
			}
		}
    }
    
    private boolean hasEmptyMandatoryPackageInForms( IWorkflowTask task, Document docXML)
            throws TransformerException, DfException
    {
    	IDfList attachments = task.getAttachments();
    	for ( int i =0; i < attachments.getCount(); i++ )
    	{
    		IWorkflowTaskAttachment wfAttachment = ( (IWorkflowTaskAttachment)attachments.get( i ) );
    		// Only attachments that are visible and mandatory are checked.
    		if ( wfAttachment.isVisible() && !wfAttachment.isOptional() )
    		{
    			String docId = WorkflowUtil.getPackageDocumentIdFromFormInstance(docXML, wfAttachment.getPackageName());
    	   		// Returns true at the first such package with no DocumentId in the form. Example:
    	   		// two mandatory visible packages where the second has an empty id give true; if
    	   		// both have ids the result is false.
    	   		if (docId == null || docId.length() == 0)
    	   		{
    				return true;
    	   		}
    		}
    	}
    	return false;
    }

    /**
     * Update the attachment selected-id maintained in the folderview control, or in the
     * init arguments when the form instance contains a 'folderview' node.
     * 
     * @param selectedId the latest selected object id
     * @param formInstance to figure out whether the form has the corresponding node, like 'folderview'
     */
    public void updateSelectedIdInFolderView(String selectedId, Document formInstance)
    {
        XFormsFolderview folderview = null ;
        String folderId = null;
        Iterator itControls = getContainedControls();
	    // Only the first folderview control is used, because the loop stops there.
	    while (itControls.hasNext())
	    {
	        Control control = (Control)itControls.next();
	        if (control != null && (control instanceof XFormsFolderview) )
	        {
	        	folderview = (XFormsFolderview)control;
	        	//make sure the selected-id is a folder (or a subtype) before assigning it to folderview
	    		try
	    		{
	    			IDfSysObject selectedObject = (IDfSysObject) getDfSession().getObject(new DfId(selectedId));
	    			// Only a folder, or a subtype of one, is kept. Any other object, or a lookup
	    			// failure, leaves folderId null, which clears the control's selection.
	    			if(selectedObject != null && selectedObject.getType().isTypeOf("dm_folder"))
	    			{
	    				folderId = selectedId;
	    			}
	    		}
	    		catch (DfException de)
	    		{}
	            break;
	        }
	    }

	    //update selected-id in folderview
	    if (folderview != null)
	    {
	    	// The session entry for the tab's selected folder-list object is also removed, so it
	    	// does not override the new selection.
	    	folderview.setSelectedFolderId(folderId);
            getPageContext().getSession().removeAttribute(getTabName()+"__SelectedObjectIdFromFolderContentList");
	    }
	    else if (formInstance != null)
	    {
	    	//get the namespace
		    String namespace = "http://www.seldevia.com/schemas/xforms";
		    // Looks for folderview elements in the xforms namespace anywhere in the form instance.
		    NodeList folderviewNodes = formInstance.getElementsByTagNameNS(namespace, "folderview");
		    if (folderviewNodes.getLength() == 0)
		    {
		    	//There is no folderview under the root node
		    }
		    else
		    {
		    	// Stores the id in the component's init arguments under
		    	// selectedFolderTaskAttachment, replacing any earlier value. Unlike the control
		    	// path, it does not check that the id is a folder.
		    	ArgumentList attachmentList = getInitArgs(); 
		    	if (attachmentList.get("selectedFolderTaskAttachment") != null)
			    {
	    			attachmentList.replace("selectedFolderTaskAttachment", selectedId);
		    	}
		    	else
		    	{
		    		attachmentList.add("selectedFolderTaskAttachment", selectedId);
		    	}
		    }
		}
	}

    // Doubles single quotes so the value can be embedded in a DQL string literal.
    private static String escapeDql(String value)
    {
        // Example: it's becomes it''s. A null value is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }
}
