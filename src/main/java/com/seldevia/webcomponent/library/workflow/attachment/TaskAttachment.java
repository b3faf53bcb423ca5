/*
 * Shows a workflow or inbox task's attachments in datagrids and handles viewing, adding and
 * removing them, including creating and showing form instances. Each call reads the task again
 * from the top form, which must implement ITaskStateContainer. Each render runs
 * initOptionalPackages, then updateControls, and for type 4 tasks checkForDeletedAttachments,
 * which reads the counts updateControls has just set, so that order must hold. Actions launched
 * with this component as listener report back through onComplete, which relies on
 * m_removingAttachmentId recorded before the remove ran and on m_createdFormIds to delete only
 * form instances created here.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IContentTransfer;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.addattachment.AddTaskAttachmentLocatorContainer;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;
import com.seldevia.webcomponent.library.workflow.taskmanager.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as its own action-complete listener; onRemoveAttachment passes this so onComplete receives
 * the removeattachment result.
 */
public class TaskAttachment extends Component implements IActionCompleteListener {
	/**
	 * Control names passed to getControl; when a control is absent from the page the lookup yields
	 * null and the step that uses it is skipped.
	 */
	public static final String ATTACHMENT_GRID_CONTROL_NAME = "__ATTACHMENT_GRID_CONTROL_NAME";

	public static final String MISSING_ATTACHMENT_GRID_CONTROL_NAME = "__MISSING_ATTACHMENT_GRID_CONTROL_NAME";

	public static final String WF_ATTACHMENT_GRID_CONTROL_NAME = "__WF_ATTACHMENT_GRID_CONTROL_NAME";

	public static final String ATTACHMENT_ERROR_GRID_CONTROL_NAME = "__ATTACHMENT_ERROR_GRID_CONTROL_NAME";

	public static final String ATTACHMENT_PAGER_ROW_CONTROL_NAME = "__ATTACHMENT_PAGER_ROW_CONTROL_NAME";

	public static final String ATTACHMENT_ERROR_LABEL_CONTROL_NAME_1 = "__ATTACHMENT_ERROR_LABEL_CONTROL_NAME_1";

	public static final String ATTACHMENT_ERROR_LABEL_CONTROL_NAME_2 = "__ATTACHMENT_ERROR_LABEL_CONTROL_NAME_2";

	public static final String ERROR_PANEL_CONTROL_NAME = "__ERROR_PANEL_CONTROL_NAME";

	public static final String ERROR_LABEL_CONTROL_NAME = "__ERROR_LABEL_CONTROL_NAME";

	public static final String ACTIONLIST_CONTROL_NAME = "__ACTIONLIST_CONTROL_NAME";

	public static final String NEW_FORM_LINK_CONTROL_NAME = "__NEW_FORM_LINK_CONTROL_NAME";

	/**
	 * Read in onRender to choose whether the error panel is shown; it is reset there, so the panel
	 * shows for a single render.
	 */
	private boolean m_bError = false;

	/**
	 * Row count of the main attachment grid's result set (attachment type 3), refreshed by
	 * updateControls and subtracted from the package document total when errors are counted.
	 */
	private int m_attachmentCount = 0;

	/**
	 * Row count of the missing-attachment grid (attachment type 28), only set for type 4 tasks.
	 */
	private int m_emptyAttachmentCount = 0;

	/**
	 * Reset to 0 on each updateControls and set only when the workflow attachment type exists and
	 * the grid is on the page.
	 */
	private int m_wfAttachmentCount = 0;

	/**
	 * Package documents expected but not shown in the grid, clamped to at least 0.
	 */
	private int m_pkgattachmentErrorCount = 0;

	/**
	 * Total used by checkForDeletedAttachments; it includes the workflow part only when that part
	 * is not negative.
	 */
	private int m_attachmentErrorCount = 0;

	/**
	 * Listed workflow attachments minus those shown; not clamped, so it can be negative.
	 */
	private int m_wfAttachmentErrorCount = 0;

	/**
	 * Document id of the attachment being removed, set before the removeattachment action runs and
	 * cleared in onComplete after a successful remove.
	 */
	private String m_removingAttachmentId = null;

	/**
	 * Form instance ids created by onNewFormAttachment; created lazily, and only ids held here are
	 * deleted when their attachment is removed.
	 */
	private Vector m_createdFormIds = null;

	protected String m_showingFormId = null;

	/**
	 * Cached result of the dmi_wf_attachment type lookup; null until a lookup succeeds.
	 */
	private Boolean m_isAddWfAttachmentSupported = null;

	public TaskAttachment() {
	}

	/**
	 * For type 4 tasks with a launch-immediate package whose status is not 4 and which holds
	 * documents, the first document becomes the showing form if it is a form instance; a
	 * DfException is swallowed so initialisation still finishes, just without a form.
	 */
	public void onInit(ArgumentList argumentlist) {
		super.onInit(argumentlist);
		updateContext();
		try {
			if (getTaskType() == 4) {
				String packageName = ((IWorkflowTask) getInboxTask())
						.getLaunchImmediatePackageName();
				if (packageName != null && packageName.length() > 0) {
					IWorkflowTaskAttachment iworkflowtaskattachment = findAttachmentByName(packageName);
					if (iworkflowtaskattachment != null
							&& iworkflowtaskattachment.getStatus() != 4
							&& iworkflowtaskattachment.getDocumentCount() > 0) {
						IDfId documentId = iworkflowtaskattachment.getDocumentId(0);
						if (documentId != null
								&& WorkflowFormsUtil.isFormInstance(
										getDfSession(), documentId.toString()))
							m_showingFormId = documentId.toString();
					}
				}
			}
		} catch (DfException dfexception) {

		}
	}

	/**
	 * Wraps DfException as an unchecked exception, so callers in render and refresh paths need no
	 * checked handling.
	 */
	public int getTaskType() {
		try {
			return getInboxTask().getType();
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * A failed lookup returns false without caching, so the next call tries the type lookup again;
	 * a successful one is cached for the component's life.
	 */
	public boolean isAddWfAttachmentSupported() {
		int i = 0;
		boolean supported;
		try {
			if (m_isAddWfAttachmentSupported == null) {
				IDfType idftype = getDfSession().getType("dmi_wf_attachment");
				m_isAddWfAttachmentSupported = Boolean.valueOf(idftype != null);
			}
			supported = m_isAddWfAttachmentSupported.booleanValue();
		} catch (DfException dfexception) {
			supported = false;
		}
		return supported;
	}

	public int getAttachmentCount() {
		return m_attachmentCount;
	}

	public String getShowingFormId() {
		return m_showingFormId;
	}

	public void setShowingFormId(String formId) {
		m_showingFormId = formId;
	}

	public int getEmptyAttachmentCount() {
		return m_emptyAttachmentCount;
	}

	public int getWorkflowAttachmentCount() {
		return m_wfAttachmentCount;
	}

	public int getAttachmentErrorCount() {
		return m_attachmentErrorCount;
	}

	/**
	 * Types 8, 2 and 1 always allow commit and any other unknown type throws; for type 4 the first
	 * non-optional attachment with status 4 or no documents makes it false, e.g. a required
	 * package holding 0 documents blocks the commit.
	 */
	public boolean canCommitChanges() {
		try {
			boolean canCommit = true;
			ITask itask = getInboxTask();
			int taskType = itask.getType();
			switch (taskType) {
			default:
				throw new WrapperRuntimeException("Unknown task type: " + taskType);

			case 8:
			case 2:
			case 1:
				break;

			case 4:
				IWorkflowTask iworkflowtask = (IWorkflowTask) itask;
				IDfList idflist = iworkflowtask.getAttachments();
				int attachmentCount = idflist.getCount();
				for (int k = 0; k < attachmentCount; k++) {
					IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) idflist
							.get(k);
					if (!iworkflowtaskattachment.isOptional()
							&& (iworkflowtaskattachment.getStatus() == 4 || iworkflowtaskattachment
									.getDocumentCount() < 1))
						return false;
				}

				break;
			}
			return canCommit;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * Grids are rebound first, then queueItemId and runtimeState are republished to the context.
	 */
	public void onRefreshData() {
		super.onRefreshData();
		updateControls();
		updateContext();
	}

	/**
	 * Argument changes are made before super.onaction so the action it dispatches sees them; for
	 * addattachment the package's required type and labels go in as objecttype and versionlabel.
	 */
	public void onaction(ActionControl actioncontrol,
			ArgumentList argumentlist) {
		try {
			String action = actioncontrol.getAction();
			if (action != null && action.equals("addattachment")) {
				IWorkflowTaskAttachment iworkflowtaskattachment = findAttachmentByName(argumentlist
						.get("packageName"));
				if (iworkflowtaskattachment != null) {
					argumentlist.add("objecttype", iworkflowtaskattachment
							.getRequiredType());
					IDfList idflist = iworkflowtaskattachment.getRequiredLabel();
					int labelCount = idflist.getCount();
					// No labels adds nothing, one label adds a plain string, and e.g. three labels
					// add a three-element array.
					if (labelCount > 0)
						if (labelCount == 1) {
							argumentlist
									.add("versionlabel", idflist.getString(0));
						} else {
							String versionLabels[] = new String[labelCount];
							for (int j = 0; j < labelCount; j++)
								versionLabels[j] = idflist.getString(j);

							argumentlist.add("versionlabel", versionLabels);
						}
				}
			} else if (action != null && action.equals("removeattachment"))
				m_removingAttachmentId = argumentlist.get("docId");
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
		super.onaction(actioncontrol, argumentlist);
	}

	/**
	 * initOptionalPackages runs before the grids are rebuilt, and checkForDeletedAttachments
	 * after, because it compares the package totals with m_attachmentCount and m_wfAttachmentCount
	 * from updateControls.
	 */
	public void onRender() {
		super.onRender();
		initOptionalPackages();
		updateControls();
		int taskType = getTaskType();
		if (taskType == 4)
			checkForDeletedAttachments();
		if (!m_bError)
			hideAndDisableControl((Panel) getControl(ERROR_PANEL_CONTROL_NAME,
					(com.seldevia.web.form.control.Panel.class)));
		else {
			m_bError = false;
			unhideAndEnableControl((Panel) getControl(ERROR_PANEL_CONTROL_NAME,
					(com.seldevia.web.form.control.Panel.class)));
		}
	}

	/**
	 * True only for a cabinet or folder that is also foreign or a reference; ordinary folders and
	 * documents give false.
	 */
	protected boolean isRefFolder(String objectId) {
		boolean refFolder = false;
		if ((FolderUtil.isCabinetType(objectId) || FolderUtil.isFolderType(objectId))
				&& (DocbaseUtils.isForeign(objectId) || DocbaseUtils.isReference(objectId)))
			refFolder = true;
		return refFolder;
	}

	/**
	 * Opens the folder via the findtarget action with openFolder and isReference set, passing on
	 * the caller's type argument and no completion listener.
	 */
	protected void handlRefFolder(String objectId, ArgumentList argumentlist) {
		ArgumentList targetArgs = new ArgumentList();
		targetArgs.add("objectId", objectId);
		targetArgs.add("openFolder", "true");
		targetArgs.add("isReference", "true");
		targetArgs.add("type", argumentlist.get("type"));
		ActionService.execute("findtarget", targetArgs, getContext(), this,
				null);
	}

	/**
	 * Empty or missing objectId does nothing; reference folders go to findtarget, form instances
	 * outside a portal open in the form pane, and everything else falls to a folder drilldown,
	 * editfile or view action.
	 */
	public void onViewAttachment(Control control, ArgumentList argumentlist) {
		String objectId = argumentlist.get("objectId");
		if (objectId == null || objectId.length() == 0)
			return;
		if (isRefFolder(objectId)) {
			handlRefFolder(objectId, argumentlist);
		} else {
			boolean isFormInstance = false;
			try {
				// A failed check counts as not a form instance, so the object is opened through
				// the normal view path.
				isFormInstance = WorkflowFormsUtil.isFormInstance(getDfSession(), objectId);
			} catch (DfException dfexception) {
			}
			boolean useObjectAction = true;
			boolean isPortal = EnvironmentService.getEnvironment()
					.isPortalEnvironment();
			if (isFormInstance && !isPortal)
				if (WorkflowFormsUtil.canExecuteExistingForms(argumentlist,
						getContext(), this)) {
					useObjectAction = false;
					// Opens read-only when the task is not acquired, the form is locked by another
					// user, or the user lacks write permission; otherwise editable.
					showForm(objectId, argumentlist.get("formTemplateId"), !isTaskAcquired()
							|| WorkflowFormsUtil.isLockedByOtherUser(objectId, this)
							|| !WorkflowFormsUtil.hasWritePermissionOnForm(objectId,
									this), false);
				} else {
					setErrorMessage("MSG_ERROR_NOT_FORM_USER");
					useObjectAction = true;
				}
			if (useObjectAction) {
				if (argumentlist == null) {
					argumentlist = new ArgumentList();
					argumentlist.add("objectId", objectId);
				}
				// In a portal, a folder with no view action defined is shown by jumping to
				// drilldown with folderId set and folderPath dropped.
				if (isPortal
						&& FolderUtil.isFolderType(objectId)
						&& ActionService.getActionDef("view", argumentlist,
								getContext()) == null) {
					argumentlist.remove("folderPath");
					argumentlist.replace("folderId", objectId);
					setComponentJump("drilldown", argumentlist, getContext());
				} else {
					IDfSysObject idfsysobject = null;
					boolean isCheckedOutByUser = false;
					try {
						idfsysobject = (IDfSysObject) ObjectCacheUtil.getObject(
								getDfSession(), objectId);
						isCheckedOutByUser = idfsysobject.isCheckedOutBy(null);
					} catch (DfException dfexception) {
						// On a fetch failure both the return error and a non-fatal error are set,
						// and no action runs.
						setReturnError("MSG_CANNOT_FETCH_OBJECT", null,
								dfexception);
						WebComponentErrorService
								.getService()
								.setNonFatalError(this,
										"MSG_CANNOT_FETCH_OBJECT", dfexception);
						return;
					}
					IContentTransfer icontenttransfer = EnvironmentService
							.getEnvironment().getContentTransferContract();
					boolean canEditFile = true;
					// With the http transfer mechanism editing is turned off, so even objects
					// checked out by the user open with view.
					if (icontenttransfer != null
							&& icontenttransfer.getContentTransferMechanism()
									.equals("http"))
						canEditFile = false;
					if (isCheckedOutByUser && canEditFile)
						ActionService.execute("editfile", argumentlist,
								getContext(), this, null);
					else
						executeAction("view", argumentlist, getContext(), this,
								null);
				}
			}
		}
	}

	/**
	 * Only the view path goes through this hook; editfile, findtarget and the attachment actions
	 * call ActionService directly, so overriding it changes just the view step.
	 */
	protected void executeAction(String actionId, ArgumentList argumentlist,
			Context context, Component component,
			IActionCompleteListener iactioncompletelistener) {
		ActionService.execute(actionId, argumentlist, context, component,
				iactioncompletelistener);
	}

	/**
	 * An unknown package does nothing; a package with no form template, a null template id, or
	 * form-for-properties set goes to the locator path, others get a new form instance.
	 */
	public void onSelectEmptyAttachment(Control control,
			ArgumentList argumentlist) {
		String packageName = argumentlist.get("packageName");
		IWorkflowTaskAttachment iworkflowtaskattachment = null;
		try {
			iworkflowtaskattachment = findAttachmentByName(packageName);
		} catch (DfException dfexception) {
		}
		if (iworkflowtaskattachment != null) {
			IDfId formTemplateId = null;
			boolean isFormForProperties = false;
			try {
				// If reading these throws, the template stays null and the locator path is taken.
				formTemplateId = iworkflowtaskattachment.getFormTemplateId();
				isFormForProperties = iworkflowtaskattachment.isFormForProperties();
			} catch (DfException dfexception) {
			}
			if (isFormForProperties || formTemplateId == null || formTemplateId.isNull())
				onAddAttachment(control, argumentlist);
			else
				onNewFormAttachment(control, argumentlist);
		}
	}

	/**
	 * Builds objecttype and versionlabel the same way as onaction, then launches addattachment
	 * even when the package is not found, with no completion listener.
	 */
	public void onAddAttachment(Control control, ArgumentList argumentlist) {
		try {
			IWorkflowTaskAttachment iworkflowtaskattachment = findAttachmentByName(argumentlist
					.get("packageName"));
			if (iworkflowtaskattachment != null) {
				argumentlist.add("objecttype", iworkflowtaskattachment
						.getRequiredType());
				IDfList idflist = iworkflowtaskattachment.getRequiredLabel();
				int labelCount = idflist.getCount();
				if (labelCount > 0)
					if (labelCount == 1) {
						argumentlist.add("versionlabel", idflist.getString(0));
					} else {
						String versionLabels[] = new String[labelCount];
						for (int j = 0; j < labelCount; j++)
							versionLabels[j] = idflist.getString(j);

						argumentlist.add("versionlabel", versionLabels);
					}
				// When useFormForProperties is true the template id is dropped so the add action
				// does not treat the package as a new form.
				if (Boolean.valueOf(argumentlist.get("useFormForProperties"))
						.booleanValue())
					argumentlist.remove("formTemplateId");
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
		ActionService.execute("addattachment", argumentlist, getContext(),
				this, null);
	}

	/**
	 * Stops with an error when the user cannot run new forms, and silently when the template id is
	 * empty or the package is unknown.
	 */
	public void onNewFormAttachment(Control control, ArgumentList argumentlist) {
		if (!WorkflowFormsUtil.canExecuteNewForms(argumentlist, getContext(),
				this)) {
			setErrorMessage("MSG_ERROR_NOT_FORM_USER");
			return;
		}
		String formTemplateId = argumentlist.get("formTemplateId");
		if (formTemplateId == null || formTemplateId.length() == 0)
			return;
		String packageName = argumentlist.get("packageName");
		IWorkflowTaskAttachment iworkflowtaskattachment = null;
		try {
			iworkflowtaskattachment = findAttachmentByName(packageName);
		} catch (DfException dfexception) {
		}
		if (iworkflowtaskattachment == null)
			return;
		String formSaveFolderPath = argumentlist.get("formSaveFolderPath");
		String formAclName = argumentlist.get("userDefaultFormACL");
		String formInstanceId = null;
		try {
			// The instance is created in the folder and with the ACL taken from the arguments;
			// failure or an empty id shows MSG_ERROR_CANNOT_INSTANTIATE_FORM.
			formInstanceId = WorkflowFormsUtil.createFormInstance(getDfSession(),
					formTemplateId, formSaveFolderPath, formAclName);
		} catch (DfException dfexception) {
			dfexception.printStackTrace();
			setErrorMessage("MSG_ERROR_CANNOT_INSTANTIATE_FORM");
			return;
		}
		if (formInstanceId == null || formInstanceId.length() == 0) {
			setErrorMessage("MSG_ERROR_CANNOT_INSTANTIATE_FORM");
			return;
		}
		if (m_createdFormIds == null)
			m_createdFormIds = new Vector();
		// Recorded before insertion into the package, so the id is tracked even if
		// handleInsertOptional throws.
		m_createdFormIds.addElement(formInstanceId);
		try {
			AddTaskAttachmentLocatorContainer.handleInsertOptional(
					iworkflowtaskattachment, formInstanceId);
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
		// A new instance opens editable with lockForWrite true, and the top form is marked to
		// refresh so the grids show the new attachment.
		showForm(formInstanceId, formTemplateId, false, true);
		getTopForm().setRefreshDataRequired(true, true);
	}

	/**
	 * Returns the text "true" or "false" rather than a boolean, following isTaskAcquired.
	 */
	public String isEmptyPackageLinkEnabled() {
		if (!isTaskAcquired())
			return Boolean.toString(false);
		else
			return Boolean.toString(true);
	}

	/**
	 * Runtime state 1 counts as acquired; the cast means the task must be an IWorkflowTask.
	 */
	private boolean isTaskAcquired() {
		try {
			IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
			return iworkflowtask.getRuntimeState() == 1;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * Starts as true; a deleted queue item returns true, and the result turns false when the task
	 * state is not "acquired" (case-insensitive) or the work item's performer is the login user; a
	 * null login name throws.
	 */
	public boolean isTaskAcquiredByAnotherUser() {
		boolean acquiredByAnotherUser = true;
		try {
			IDfQueueItem idfqueueitem = (IDfQueueItem) getDfSession()
					.getObject(getInboxTask().getObjectId());
			boolean isDeleted = idfqueueitem.isDeleteFlag();
			if (isDeleted)
				return true;
			IDfWorkitem idfworkitem = idfqueueitem.getWorkitem();
			idfworkitem.fetch(null);
			String loginUserName = getDfSession().getLoginUserName();
			if (loginUserName == null)
				throw new WrapperRuntimeException(
						getString("MSG_ERROR_CURRENT_USER_NAME"));
			String taskState = idfqueueitem.getTaskState();
			if (!taskState.equalsIgnoreCase("acquired") || idfworkitem.getPerformerName().equals(loginUserName))
				acquiredByAnotherUser = false;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
		return acquiredByAnotherUser;
	}

	/**
	 * Clears the showing form id before delegating; the container must be a TaskManager or the
	 * cast fails.
	 */
	protected void hideForm(String formId) {
		m_showingFormId = null;
		((TaskManager) getContainer()).hideForm(formId);
	}

	protected void showForm(String formId, String formTemplateId, boolean readOnly) {
		showForm(formId, formTemplateId, readOnly, false);
	}

	/**
	 * Records the form as showing, then delegates to the TaskManager container with the read-only
	 * and lock flags.
	 */
	protected void showForm(String formId, String formTemplateId, boolean readOnly, boolean lockForWrite) {
		m_showingFormId = formId;
		((TaskManager) getContainer()).showForm(formId, formTemplateId, readOnly, lockForWrite);
	}

	public void onComplete(String actionId, boolean success,
			Map map) {
		// Only the first row of the locator selection is used; its id and type are added as a
		// workflow attachment, and a failure becomes a non-fatal error.
		if ("addwfattachment".equals(actionId) && success) {
			if (map == null)
				return;
			LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet) map
					.get("_locator_sel");
			if (locatoritemresultset != null && locatoritemresultset.first()) {
				String objectId = locatoritemresultset.getObject("r_object_id")
						.toString();
				String objectType = locatoritemresultset.getObject("r_object_type")
						.toString();
				IDfId idfid = new DfId(objectId);
				IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
				try {
					iworkflowtask.addWorkflowAttachment(objectType, idfid);
				} catch (DfException dfexception) {
					WebComponentErrorService
							.getService()
							.setNonFatalError(this,
									"MSG_ERROR_ADDING_WF_ATTACHMENT",
									dfexception);
				}
			}
		} else if ("removeattachment".equals(actionId) && success) {
			Boolean isRemoved = (Boolean) map.get("isRemoved");
			// The form for the removed id is hidden; the form instance itself is deleted only if
			// this component created it, and its id is dropped from the list only when deletion
			// succeeds.
			if (isRemoved != null && isRemoved.booleanValue()) {
				String attachmentId = m_removingAttachmentId;
				hideForm(attachmentId);
				if (m_createdFormIds != null && m_createdFormIds.indexOf(attachmentId) >= 0)
					try {
						WorkflowFormsUtil.deleteFormInstance(getDfSession(),
								attachmentId, this);
						m_createdFormIds.removeElement(attachmentId);
					} catch (DfException dfexception) {
						WebComponentErrorService
								.getService()
								.setNonFatalError(this,
										"MSG_ERROR_DELETING_FORM_INSTANCE",
										dfexception);
					}
			}
			// Cleared after any successful remove, whether or not isRemoved was true.
			m_removingAttachmentId = null;
		}
	}

	/**
	 * Stores the document id before launching so onComplete, reached through this listener, can
	 * act on it.
	 */
	public void onRemoveAttachment(Control control, ArgumentList argumentlist) {
		m_removingAttachmentId = argumentlist.get("docId");
		ActionService.execute("removeattachment", argumentlist, getContext(),
				this, this);
	}

	/**
	 * Sets both the component's return error and a non-fatal error, so the message reaches the
	 * caller and the page.
	 */
	private void setErrorMessage(String messageId) {
		setReturnError(messageId, null, null);
		WebComponentErrorService.getService().setNonFatalError(this, messageId, null);
	}

	void setErrorMessage(String messageId, Object args[]) {
		setReturnError(messageId, args, null);
		WebComponentErrorService.getService().setNonFatalError(this, messageId, args, null);
	}

	/**
	 * Returns the first attachment whose package name matches exactly, or null when none does; a
	 * null packageName never matches because equals(null) is false.
	 */
	protected final IWorkflowTaskAttachment findAttachmentByName(String packageName) throws DfException {
		IWorkflowTaskAttachment iworkflowtaskattachment = null;
		IDfList idflist = ((IWorkflowTask) getInboxTask()).getAttachments();
		int attachmentCount = idflist.getCount();
		for (int j = 0; j < attachmentCount; j++) {
			IWorkflowTaskAttachment candidate = (IWorkflowTaskAttachment) idflist
					.get(j);
			String candidateName = candidate.getPackageName();
			if (!candidateName.equals(packageName))
				continue;
			iworkflowtaskattachment = candidate;
			break;
		}

		return iworkflowtaskattachment;
	}

	/**
	 * Only for type 4 tasks in task state 1: every attachment from getAttachments(4) that has
	 * status 4 and is optional gets addDocuments(null).
	 */
	private void initOptionalPackages() {
		try {
			ITask itask = getInboxTask();
			int taskType = itask.getType();
			if (taskType == 4) {
				int taskState = itask.getTaskState();
				if (taskState == 1) {
					IWorkflowTask iworkflowtask = (IWorkflowTask) itask;
					IDfList idflist = iworkflowtask
							.getAttachments(4);
					int attachmentCount = idflist.getCount();
					for (int attachmentIndex = 0; attachmentIndex < attachmentCount; attachmentIndex++) {
						IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) idflist
								.get(attachmentIndex);
						if (iworkflowtaskattachment.getStatus() == 4
								&& iworkflowtaskattachment.isOptional())
							iworkflowtaskattachment.addDocuments(null);
					}

				}
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * The main grid is rebuilt for every task type except 1, the missing grid and
	 * workflow-attachment grid only for type 4.
	 */
	private void updateControls() {
		try {
			ITask itask = getInboxTask();
			Datagrid datagrid = (Datagrid) getControl(
					ATTACHMENT_GRID_CONTROL_NAME,
					(com.seldevia.web.form.control.databound.Datagrid.class));
			if (datagrid != null && itask.getType() != 1) {
				DataProvider dataprovider = datagrid.getDataProvider();
				// The current page is read before rebinding and set again after initBind, so the
				// grid stays on the page it showed.
				int currentPage = 0;
				if (dataprovider.getDataHandler() != null)
					currentPage = dataprovider.getDataHandler().getCurrentPage();
				TaskAttachmentResultSet taskattachmentresultset = getResultSet(
						itask, null, 3);
				ScrollableResultSetAdapter scrollableresultsetadapter = new ScrollableResultSetAdapter(
						taskattachmentresultset);
				m_attachmentCount = scrollableresultsetadapter
						.getResultsCount();
				DataHandler dataHandler = dataprovider.getDataHandler();
				// The previous sort column, direction and mode are applied to the new adapter
				// before binding, so rebinding keeps the user's sort.
				if (dataHandler != null
						&& dataHandler.getSortColumnName() != null) {
					String sortColumn = dataHandler.getSortColumnName();
					int sortDirection = dataHandler.getSortDirection();
					int sortMode = dataHandler.getSortMode();
					scrollableresultsetadapter.sort(sortColumn, sortDirection, sortMode);
				}
				dataprovider.setScrollableResultSet(scrollableresultsetadapter);
				dataprovider.initBind();
				dataprovider.getDataHandler().setCurrentPage(currentPage);
			}
			datagrid = (Datagrid) getControl(
					MISSING_ATTACHMENT_GRID_CONTROL_NAME,
					(com.seldevia.web.form.control.databound.Datagrid.class));
			if (datagrid != null && itask.getType() == 4) {
				DataProvider missingDataProvider = datagrid.getDataProvider();
				TaskAttachmentResultSet missingResultSet = getResultSet(
						itask, null, 28);
				ScrollableResultSetAdapter missingAdapter = new ScrollableResultSetAdapter(
						missingResultSet);
				m_emptyAttachmentCount = missingAdapter
						.getResultsCount();
				missingDataProvider.setScrollableResultSet(missingAdapter);
			}
			m_wfAttachmentCount = 0;
			if (isAddWfAttachmentSupported()) {
				Datagrid wfDatagrid = (Datagrid) getControl(
						WF_ATTACHMENT_GRID_CONTROL_NAME,
						(com.seldevia.web.form.control.databound.Datagrid.class));
				if (wfDatagrid != null && itask.getType() == 4) {
					DataProvider wfDataProvider = wfDatagrid.getDataProvider();
					WorkflowAttachmentResultSet workflowattachmentresultset = getWorkflowAttachmentResultSet(
							itask, null);
					ScrollableResultSetAdapter wfAdapter = new ScrollableResultSetAdapter(
							workflowattachmentresultset);
					m_wfAttachmentCount = wfAdapter
							.getResultsCount();
					wfDataProvider
							.setScrollableResultSet(wfAdapter);
				}
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * Factory for grid data; attachment type 3 feeds the main grid and 28 the missing grid, and
	 * subclasses can override it to supply other result sets.
	 */
	protected TaskAttachmentResultSet getResultSet(ITask itask, String attributes[], int attachmentType) {
		return new TaskAttachmentResultSet(getDfSession(), itask, attributes, attachmentType);
	}

	protected WorkflowAttachmentResultSet getWorkflowAttachmentResultSet(ITask itask, String columnNames[]) {
		return new WorkflowAttachmentResultSet(getDfSession(), itask, columnNames);
	}

	/**
	 * Only type 4 computes real counts; types 1, 2 and 8 set m_attachmentErrorCount to 0 and other
	 * types throw.
	 */
	private void iniAttachmentErrorCount() throws DfException {
		int taskType = getInboxTask().getType();
		switch (taskType) {
		default:
			throw new WrapperRuntimeException("Unknown task type: " + taskType);

		case 4:
			initWorkflowTaskAttachmentErrorCount();
			break;

		case 1:
			m_attachmentErrorCount = 0;
			break;

		case 2:
			m_attachmentErrorCount = 0;
			break;

		case 8:
			m_attachmentErrorCount = 0;
			break;
		}
	}

	/**
	 * Sums the documents that packages from getAttachments(3) should show, skipping packages with
	 * no documents, and compares the sum with the grid counts.
	 */
	private void initWorkflowTaskAttachmentErrorCount() throws DfException {
		int i = 0;
		int unmatchedCount = 0;
		int matchedCount = 0;
		int total = 0;
		IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
		DfList packages = (DfList) iworkflowtask
				.getAttachments(3);
		int packageCount = 0;
		ArrayList distinctIds = null;
		HashMap seenIds = null;
		HashMap countedKeys = null;
		int listCount = 0;
		packageCount = packages.getCount();
		for (int packageIndex = 0; packageIndex < packageCount; packageIndex++) {
			IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) packages.get(packageIndex);
			i = iworkflowtaskattachment.getDocumentCount();
			if (i <= 0)
				continue;
			distinctIds = new ArrayList();
			countedKeys = new HashMap(i);
			seenIds = new HashMap(i);
			IDfList requiredLabels = iworkflowtaskattachment.getRequiredLabel();
			listCount = requiredLabels.getCount();
			if (listCount > 0) {
				unmatchedCount = 0;
				matchedCount = 0;
				for (int docIndex = 0; docIndex < i; docIndex++) {
					IDfId idfid = iworkflowtaskattachment.getDocumentId(docIndex);
					String docId = idfid.getId();
					if (!seenIds.containsKey(docId)) {
						seenIds.put(docId, null);
						distinctIds.add(docId);
					}
				}

				// With one distinct id the chronicle query is skipped and that id adds 1,
				// unmatchedCount staying 0.
				i = seenIds.size();
				// several documents: count them once per version tree (chronicle id)
				if (i > 1) {
					try {
						IDfList chronicleRows = WorkflowUtil.queryDocumentInfo(distinctIds, "r_object_id, i_chronicle_id");
						listCount = chronicleRows.getCount();
						for (int rowIndex = 0; rowIndex < listCount; rowIndex++) {
							IDfTypedObject idftypedobject = (IDfTypedObject) chronicleRows.get(rowIndex);
							countedKeys.put(idftypedobject.getString("i_chronicle_id"), idftypedobject.getString("r_object_id"));
							matchedCount++;
						}

					} catch (DfException dfexception) {
						matchedCount = 0;
						countedKeys.clear();
					}
					// If the query failed, matchedCount and countedKeys were reset, so unmatchedCount equals
					// every distinct id and the chronicle map adds 0. Example: 3 ids with a failed query adds 3.
					unmatchedCount = i - matchedCount;
					i = countedKeys.size();
				}
				// unmatchedCount holds the ids with no row returned by the query, so ids whose objects
				// could not be found still count once each. Example: 3 ids where the query returns 2 rows
				// sharing one chronicle gives matchedCount=2, unmatchedCount=1, one distinct chronicle, and adds 2.
				total += i + unmatchedCount;
				continue;
			}
			// Packages without required labels count distinct document ids, e.g. ids A, A, B add
			// 2.
			for (int docIndex = 0; docIndex < i; docIndex++) {
				IDfId idfid = iworkflowtaskattachment.getDocumentId(docIndex);
				String docId = idfid.getId();
				countedKeys.put(docId, null);
			}

			total += countedKeys.size();
		}

		// Example: a total of 5 with 3 grid rows gives a package error count of 2; a grid showing
		// more than the total gives 0.
		i = total - m_attachmentCount;
		m_pkgattachmentErrorCount = i < 0 ? 0 : i;
		m_wfAttachmentErrorCount = iworkflowtask.getWorkflowAttachments().getCount() - m_wfAttachmentCount;
		// Example: 2 listed workflow attachments with 1 shown gives 1, and with the package count
		// of 2 the total is 3; a negative workflow count leaves just the package count.
		m_attachmentErrorCount = m_wfAttachmentErrorCount >= 0 ? m_wfAttachmentErrorCount + m_pkgattachmentErrorCount : m_pkgattachmentErrorCount;
	}

	/**
	 * Publishes the queue item's stamp id and, for workflow tasks, the runtime state as text, so
	 * components and actions sharing this context can read them.
	 */
	private void updateContext() {
		try {
			Context context = getContext();
			ITask itask = getInboxTask();
			String queueItemId = getInboxTask().getStamp().getId();
			context.set("queueItemId", queueItemId);
			if (itask instanceof IWorkflowTask) {
				int runtimeState = ((IWorkflowTask) itask).getRuntimeState();
				context.set("runtimeState", String.valueOf(runtimeState));
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * A null control is ignored, so pages without the error panel still render.
	 */
	private void hideAndDisableControl(Control control) {
		if (control != null) {
			control.setEnabled(false);
			control.setVisible(false);
		}
	}

	private void unhideAndEnableControl(Control control) {
		if (control != null) {
			control.setEnabled(true);
			control.setVisible(true);
		}
	}

	/**
	 * The top form must implement ITaskStateContainer; the task is fetched on every call rather
	 * than cached here.
	 */
	private ITask getInboxTask() {
		ITaskStateContainer itaskstatecontainer = (ITaskStateContainer) getTopForm();
		return itaskstatecontainer.getTaskState();
	}

	/**
	 * Recomputes the error counts, and when any exist sets the general message, then one message
	 * listing workflow attachments and one listing packages whose objects are no longer found.
	 */
	private void checkForDeletedAttachments() {
		try {
			iniAttachmentErrorCount();
			StringBuffer missingPackageNames = new StringBuffer();
			StringBuffer missingWfAttachmentNames = new StringBuffer();
			int errorCount = getAttachmentErrorCount();
			IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
			if (errorCount > 0) {
				setErrorMessage("MSG_ERROR_ATTACHMENT_MISSING");
				if (m_wfAttachmentErrorCount > 0) {
					DfList wfAttachments = (DfList) iworkflowtask.getWorkflowAttachments();
					for (int attachmentIndex = 0; attachmentIndex < wfAttachments.getCount(); attachmentIndex++) {
						IDfTypedObject idftypedobject = (IDfTypedObject) wfAttachments.get(attachmentIndex);
						String objectId = idftypedobject.getString("r_object_id");
						if (isObjectExists(objectId))
							continue;
						if (missingWfAttachmentNames.length() > 0)
							missingWfAttachmentNames.append(", ");
						missingWfAttachmentNames.append(idftypedobject.getString("r_component_name"));
					}

					// The first argument is "s" unless exactly one is missing, and the second is
					// the comma-separated list of component names.
					setErrorMessage("MSG_ERROR_ATTACHMENT_MISSING_2", m_wfAttachmentErrorCount != 1 ? new Object[] {
							"s", missingWfAttachmentNames.toString()
					} : new Object[] {
							"", missingWfAttachmentNames.toString()
					});
				}
				if (m_pkgattachmentErrorCount > 0) {
					// For each package the first missing document adds its package name, removes
					// its documents, rebinds the grids, and moves on to the next package.
					DfList packages = (DfList) iworkflowtask.getAttachments(3);
					for (int packageIndex = 0; packageIndex < packages.getCount(); packageIndex++) {
						IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) packages.get(packageIndex);
						int documentCount = iworkflowtaskattachment.getDocumentCount();
						for (int docIndex = 0; docIndex < documentCount; docIndex++) {
							IDfId idfid = iworkflowtaskattachment.getDocumentId(docIndex);
							String documentId = idfid.getId();
							
							if (!isObjectExists(documentId)) {
								if (missingPackageNames.length() > 0)
									missingPackageNames.append(", ");
								missingPackageNames.append(iworkflowtaskattachment.getPackageName());
								handleRemoveDocuments(iworkflowtaskattachment);
								onRefreshData();
								// Leaving here lists a package once even when several of its
								// documents are missing.
								break;
							}
						}

					}

					// The plural marker uses the count worked out before removal, not the names
					// found in this loop.
					setErrorMessage("MSG_ERROR_ATTACHMENT_MISSING_1", m_pkgattachmentErrorCount != 1 ? new Object[] {
							"s", missingPackageNames.toString()
					} : new Object[] {
							"", missingPackageNames.toString()
					});
				}
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	/**
	 * Opens a session on the current repository from the HTTP session manager; the caller must
	 * release it.
	 */
	private IDfSession getDocbaseSession() throws DfException {
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		IDfSession idfsession = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
		return idfsession;
	}

	/**
	 * Uses its own session, released in the finally block even when the query throws; the result
	 * is true only when a sysobject is returned with a valid object id.
	 */
	private boolean isObjectExists(String objectId) throws DfException {
		boolean exists = false;
		// quotes doubled so the id cannot end the DQL string literal
		String escaped = objectId == null ? null : objectId.replace("'", "''");
		IDfSession idfsession = getDocbaseSession();
		try {
			IDfSysObject idfsysobject = (IDfSysObject) idfsession.getObjectByQualification("dm_sysobject where r_object_id='" + escaped + "'");
			if (idfsysobject != null && DfId.isObjectId(idfsysobject.getObjectId().getId()))
				exists = true;
		} finally {
			SessionManagerHttpBinding.getSessionManager().release(idfsession);
		}
		return exists;
	}

	/**
	 * Overridable hook for clearing a package whose document is missing.
	 */
	protected void handleRemoveDocuments(IWorkflowTaskAttachment iworkflowtaskattachment) throws DfException {
		WorkflowUtil.handleRemoveOptional(iworkflowtaskattachment);
	}

}
