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

public class TaskAttachment extends Component implements IActionCompleteListener {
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

	private boolean m_bError = false;

	private int m_attachmentCount = 0;

	private int m_emptyAttachmentCount = 0;

	private int m_wfAttachmentCount = 0;

	private int m_pkgattachmentErrorCount = 0;

	private int m_attachmentErrorCount = 0;

	private int m_wfAttachmentErrorCount = 0;

	private String m_removingAttachmentId = null;

	private Vector m_createdFormIds = null;

	protected String m_showingFormId = null;

	private Boolean m_isAddWfAttachmentSupported = null;

	public TaskAttachment() {
	}

	public void onInit(ArgumentList argumentlist) {
		super.onInit(argumentlist);
		updateContext();
		try {
			// For type 4, the launch-immediate package opens its first document as a form, but
			// only if that document is a form instance. Repository errors are ignored here, and
			// then no form is shown.
			if (getTaskType() == 4) {
				String s = ((IWorkflowTask) getInboxTask())
						.getLaunchImmediatePackageName();
				if (s != null && s.length() > 0) {
					IWorkflowTaskAttachment iworkflowtaskattachment = findAttachmentByName(s);
					if (iworkflowtaskattachment != null
							&& iworkflowtaskattachment.getStatus() != 4
							&& iworkflowtaskattachment.getDocumentCount() > 0) {
						IDfId idfid = iworkflowtaskattachment.getDocumentId(0);
						if (idfid != null
								&& WorkflowFormsUtil.isFormInstance(
										getDfSession(), idfid.toString()))
							m_showingFormId = idfid.toString();
					}
				}
			}
		} catch (DfException dfexception) {

		}
	}

	public int getTaskType() {
		try {
			return getInboxTask().getType();
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	public boolean isAddWfAttachmentSupported() {
		int i = 0;
		boolean b;
		try {
			// The type lookup runs once per component and is cached. A DfException returns false
			// without caching, so a later call will try the lookup again.
			if (m_isAddWfAttachmentSupported == null) {
				IDfType idftype = getDfSession().getType("dmi_wf_attachment");
				m_isAddWfAttachmentSupported = Boolean.valueOf(idftype != null);
			}
			b = m_isAddWfAttachmentSupported.booleanValue();
		} catch (DfException dfexception) {
			b = false;
		}
		return b;
	}

	public int getAttachmentCount() {
		return m_attachmentCount;
	}

	public String getShowingFormId() {
		return m_showingFormId;
	}

	public void setShowingFormId(String s) {
		m_showingFormId = s;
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

	public boolean canCommitChanges() {
		try {
			boolean flag = true;
			ITask itask = getInboxTask();
			int i = itask.getType();
			switch (i) {
			// Only types 1, 2, 4 and 8 are accepted. Any other type stops processing with a
			// runtime exception.
			default:
				throw new WrapperRuntimeException("Unknown task type: " + i);

			case 8:
			case 2:
			case 1:
				break;

			case 4:
				IWorkflowTask iworkflowtask = (IWorkflowTask) itask;
				IDfList idflist = iworkflowtask.getAttachments();
				int j = idflist.getCount();
				for (int k = 0; k < j; k++) {
					IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) idflist
							.get(k);
					// Commit is refused while any required package has status 4 or holds no
					// documents. Optional packages never block a commit.
					if (!iworkflowtaskattachment.isOptional()
							&& (iworkflowtaskattachment.getStatus() == 4 || iworkflowtaskattachment
									.getDocumentCount() < 1))
						return false;
				}

				break;
			}
			return flag;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	public void onRefreshData() {
		super.onRefreshData();
		updateControls();
		updateContext();
	}

	public void onaction(ActionControl actioncontrol,
			ArgumentList argumentlist) {
		try {
			String s = actioncontrol.getAction();
			if (s != null && s.equals("addattachment")) {
				IWorkflowTaskAttachment iworkflowtaskattachment = findAttachmentByName(argumentlist
						.get("packageName"));
				if (iworkflowtaskattachment != null) {
					argumentlist.add("objecttype", iworkflowtaskattachment
							.getRequiredType());
					IDfList idflist = iworkflowtaskattachment.getRequiredLabel();
					int i = idflist.getCount();
					if (i > 0)
						if (i == 1) {
							argumentlist
									.add("versionlabel", idflist.getString(0));
						} else {
							String as[] = new String[i];
							for (int j = 0; j < i; j++)
								as[j] = idflist.getString(j);

							argumentlist.add("versionlabel", as);
						}
				}
			} else if (s != null && s.equals("removeattachment"))
				m_removingAttachmentId = argumentlist.get("docId");
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
		super.onaction(actioncontrol, argumentlist);
	}

	public void onRender() {
		super.onRender();
		initOptionalPackages();
		updateControls();
		int i = getTaskType();
		if (i == 4)
			checkForDeletedAttachments();
		// An error flag set earlier shows the error panel for this render only, because it is
		// cleared here. Otherwise the panel is hidden and disabled.
		if (!m_bError)
			hideAndDisableControl((Panel) getControl("__ERROR_PANEL_CONTROL_NAME",
					(com.seldevia.web.form.control.Panel.class)));
		else {
			m_bError = false;
			unhideAndEnableControl((Panel) getControl("__ERROR_PANEL_CONTROL_NAME",
					(com.seldevia.web.form.control.Panel.class)));
		}
	}

	protected boolean isRefFolder(String s) {
		boolean flag = false;
		if ((FolderUtil.isCabinetType(s) || FolderUtil.isFolderType(s))
				&& (DocbaseUtils.isForeign(s) || DocbaseUtils.isReference(s)))
			flag = true;
		return flag;
	}

	protected void handlRefFolder(String s, ArgumentList argumentlist) {
		ArgumentList argumentlist1 = new ArgumentList();
		argumentlist1.add("objectId", s);
		argumentlist1.add("openFolder", "true");
		argumentlist1.add("isReference", "true");
		argumentlist1.add("type", argumentlist.get("type"));
		ActionService.execute("findtarget", argumentlist1, getContext(), this,
				null);
	}

	public void onViewAttachment(Control control, ArgumentList argumentlist) {
		String s = argumentlist.get("objectId");
		if (s == null || s.length() == 0)
			return;
		if (isRefFolder(s)) {
			handlRefFolder(s, argumentlist);
		} else {
			boolean flag = false;
			try {
				flag = WorkflowFormsUtil.isFormInstance(getDfSession(), s);
			} catch (DfException dfexception) {
			}
			boolean flag1 = true;
			boolean flag2 = EnvironmentService.getEnvironment()
					.isPortalEnvironment();
			// A form instance opens in the form view only outside a portal and only when the user
			// may run existing forms. It opens read-only if the task is not acquired, another user
			// holds the lock, or the user lacks write permission.
			if (flag && !flag2)
				if (WorkflowFormsUtil.canExecuteExistingForms(argumentlist,
						getContext(), this)) {
					flag1 = false;
					showForm(s, argumentlist.get("formTemplateId"), !isTaskAcquired()
							|| WorkflowFormsUtil.isLockedByOtherUser(s, this)
							|| !WorkflowFormsUtil.hasWritePermissionOnForm(s,
									this), false);
				} else {
					setErrorMessage("MSG_ERROR_NOT_FORM_USER");
					flag1 = true;
				}
			if (flag1) {
				// argumentlist was used above, so it cannot be null at this point; this branch
				// never runs.
				if (argumentlist == null) {
					argumentlist = new ArgumentList();
					argumentlist.add("objectId", s);
				}
				// In a portal, a folder without a "view" action definition is opened by drilling
				// down into it instead.
				if (flag2
						&& FolderUtil.isFolderType(s)
						&& ActionService.getActionDef("view", argumentlist,
								getContext()) == null) {
					argumentlist.remove("folderPath");
					argumentlist.replace("folderId", s);
					setComponentJump("drilldown", argumentlist, getContext());
				} else {
					IDfSysObject idfsysobject = null;
					boolean flag3 = false;
					try {
						idfsysobject = (IDfSysObject) ObjectCacheUtil.getObject(
								getDfSession(), s);
						flag3 = idfsysobject.isCheckedOutBy(null);
					} catch (DfException dfexception1) {
						setReturnError("MSG_CANNOT_FETCH_OBJECT", null,
								dfexception1);
						WebComponentErrorService
								.getService()
								.setNonFatalError(this,
										"MSG_CANNOT_FETCH_OBJECT", dfexception1);
						return;
					}
					IContentTransfer icontenttransfer = EnvironmentService
							.getEnvironment().getContentTransferContract();
					boolean flag4 = true;
					// Content checked out by the current user opens for editing, except when
					// content transfer uses the "http" mechanism. In that case, and in every other
					// case, the view action runs.
					if (icontenttransfer != null
							&& icontenttransfer.getContentTransferMechanism()
									.equals("http"))
						flag4 = false;
					if (flag3 && flag4)
						ActionService.execute("editfile", argumentlist,
								getContext(), this, null);
					else
						executeAction("view", argumentlist, getContext(), this,
								null);
				}
			}
		}
	}

	protected void executeAction(String s, ArgumentList argumentlist,
			Context context, Component component,
			IActionCompleteListener iactioncompletelistener) {
		ActionService.execute(s, argumentlist, context, component,
				iactioncompletelistener);
	}

	public void onSelectEmptyAttachment(Control control,
			ArgumentList argumentlist) {
		String s = argumentlist.get("packageName");
		IWorkflowTaskAttachment iworkflowtaskattachment = null;
		try {
			iworkflowtaskattachment = findAttachmentByName(s);
		} catch (DfException dfexception) {
		}
		if (iworkflowtaskattachment != null) {
			IDfId idfid = null;
			boolean flag = false;
			try {
				idfid = iworkflowtaskattachment.getFormTemplateId();
				flag = iworkflowtaskattachment.isFormForProperties();
			} catch (DfException dfexception1) {
			}
			// Packages that use a form only for properties, or have no form template, go through
			// the ordinary add-attachment locator. All other packages get a new form instance.
			if (flag || idfid == null || idfid.isNull())
				onAddAttachment(control, argumentlist);
			else
				onNewFormAttachment(control, argumentlist);
		}
	}

	public void onAddAttachment(Control control, ArgumentList argumentlist) {
		try {
			IWorkflowTaskAttachment iworkflowtaskattachment = findAttachmentByName(argumentlist
					.get("packageName"));
			if (iworkflowtaskattachment != null) {
				argumentlist.add("objecttype", iworkflowtaskattachment
						.getRequiredType());
				IDfList idflist = iworkflowtaskattachment.getRequiredLabel();
				int i = idflist.getCount();
				if (i > 0)
					if (i == 1) {
						argumentlist.add("versionlabel", idflist.getString(0));
					} else {
						String as[] = new String[i];
						for (int j = 0; j < i; j++)
							as[j] = idflist.getString(j);

						argumentlist.add("versionlabel", as);
					}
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

	public void onNewFormAttachment(Control control, ArgumentList argumentlist) {
		if (!WorkflowFormsUtil.canExecuteNewForms(argumentlist, getContext(),
				this)) {
			setErrorMessage("MSG_ERROR_NOT_FORM_USER");
			return;
		}
		String s = argumentlist.get("formTemplateId");
		if (s == null || s.length() == 0)
			return;
		String s1 = argumentlist.get("packageName");
		IWorkflowTaskAttachment iworkflowtaskattachment = null;
		try {
			iworkflowtaskattachment = findAttachmentByName(s1);
		} catch (DfException dfexception3) {
		}
		if (iworkflowtaskattachment == null)
			return;
		String s2 = argumentlist.get("formSaveFolderPath");
		String s3 = argumentlist.get("userDefaultFormACL");
		String s4 = null;
		try {
			s4 = WorkflowFormsUtil.createFormInstance(getDfSession(),
					s, s2, s3);
		} catch (DfException dfexception4) {
			dfexception4.printStackTrace();
			setErrorMessage("MSG_ERROR_CANNOT_INSTANTIATE_FORM");
			return;
		}
		if (s4 == null || s4.length() == 0) {
			setErrorMessage("MSG_ERROR_CANNOT_INSTANTIATE_FORM");
			return;
		}
		// Ids of forms created in this component are kept so that removing one of them also
		// deletes its form instance.
		if (m_createdFormIds == null)
			m_createdFormIds = new Vector();
		m_createdFormIds.addElement(s4);
		try {
			// The new instance is inserted into the package before the form is shown, so the
			// refresh that follows lists it.
			AddTaskAttachmentLocatorContainer.handleInsertOptional(
					iworkflowtaskattachment, s4);
		} catch (DfException dfexception5) {
			throw new WrapperRuntimeException(dfexception5);
		}
		showForm(s4, s, false, true);
		getTopForm().setRefreshDataRequired(true, true);
	}

	public String isEmptyPackageLinkEnabled() {
		if (!isTaskAcquired())
			return Boolean.toString(false);
		else
			return Boolean.toString(true);
	}

	private boolean isTaskAcquired() {
		try {
			IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
			return iworkflowtask.getRuntimeState() == 1;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	public boolean isTaskAcquiredByAnotherUser() {
		boolean flag = true;
		try {
			IDfQueueItem idfqueueitem = (IDfQueueItem) getDfSession()
					.getObject(getInboxTask().getObjectId());
			boolean flag1 = idfqueueitem.isDeleteFlag();
			if (flag1)
				return true;
			IDfWorkitem idfworkitem = idfqueueitem.getWorkitem();
			idfworkitem.fetch(null);
			String s = getDfSession().getLoginUserName();
			if (s == null)
				throw new WrapperRuntimeException(
						getString("MSG_ERROR_CURRENT_USER_NAME"));
			String s1 = idfqueueitem.getTaskState();
			// The result is false unless the queue item is marked deleted or is in the "acquired"
			// state with another performer. The comparison with the login name is case-sensitive.
			if (!s1.equalsIgnoreCase("acquired") || idfworkitem.getPerformerName().equals(s))
				flag = false;
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
		return flag;
	}

	protected void hideForm(String s) {
		m_showingFormId = null;
		((TaskManager) getContainer()).hideForm(s);
	}

	protected void showForm(String s, String s1, boolean flag) {
		showForm(s, s1, flag, false);
	}

	protected void showForm(String s, String s1, boolean flag, boolean flag1) {
		m_showingFormId = s;
		((TaskManager) getContainer()).showForm(s, s1, flag, flag1);
	}

	public void onComplete(String s, boolean success,
			Map map) {
		if ("addwfattachment".equals(s) && success) {
			if (map == null)
				return;
			LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet) map
					.get("_locator_sel");
			// Only the first selected locator row is attached as a workflow attachment. A failure
			// here is reported as a non-fatal error.
			if (locatoritemresultset != null && locatoritemresultset.first()) {
				String s1 = locatoritemresultset.getObject("r_object_id")
						.toString();
				String s2 = locatoritemresultset.getObject("r_object_type")
						.toString();
				IDfId idfid = new DfId(s1);
				IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
				try {
					iworkflowtask.addWorkflowAttachment(s2, idfid);
				} catch (DfException dfexception) {
					WebComponentErrorService
							.getService()
							.setNonFatalError(this,
									"MSG_ERROR_ADDING_WF_ATTACHMENT",
									dfexception);
				}
			}
		} else if ("removeattachment".equals(s) && success) {
			// map must not be null here, unlike the addwfattachment branch.
			Boolean boolean1 = (Boolean) map.get("isRemoved");
			if (boolean1 != null && boolean1.booleanValue()) {
				// The id comes from onaction or onRemoveAttachment, which set it before the action
				// ran. It is cleared afterwards whether or not the object was removed.
				String s3 = m_removingAttachmentId;
				hideForm(s3);
				if (m_createdFormIds != null && m_createdFormIds.indexOf(s3) >= 0)
					try {
						WorkflowFormsUtil.deleteFormInstance(getDfSession(),
								s3, this);
						m_createdFormIds.removeElement(s3);
					} catch (DfException dfexception1) {
						WebComponentErrorService
								.getService()
								.setNonFatalError(this,
										"MSG_ERROR_DELETING_FORM_INSTANCE",
										dfexception1);
					}
			}
			m_removingAttachmentId = null;
		}
	}

	public void onRemoveAttachment(Control control, ArgumentList argumentlist) {
		m_removingAttachmentId = argumentlist.get("docId");
		ActionService.execute("removeattachment", argumentlist, getContext(),
				this, this);
	}

	private void setErrorMessage(String s) {
		setReturnError(s, null, null);
		WebComponentErrorService.getService().setNonFatalError(this, s, null);
	}

	void setErrorMessage(String s, Object aobj[]) {
		setReturnError(s, aobj, null);
		WebComponentErrorService.getService().setNonFatalError(this, s, aobj, null);
	}

	protected final IWorkflowTaskAttachment findAttachmentByName(String s) throws DfException {
		IWorkflowTaskAttachment iworkflowtaskattachment = null;
		IDfList idflist = ((IWorkflowTask) getInboxTask()).getAttachments();
		int i = idflist.getCount();
		for (int j = 0; j < i; j++) {
			IWorkflowTaskAttachment iworkflowtaskattachment1 = (IWorkflowTaskAttachment) idflist
					.get(j);
			String s1 = iworkflowtaskattachment1.getPackageName();
			// Package names are compared exactly, and the first match wins. It returns null when
			// no package has that name.
			if (!s1.equals(s))
				continue;
			iworkflowtaskattachment = iworkflowtaskattachment1;
			break;
		}

		return iworkflowtaskattachment;
	}

	private void initOptionalPackages() {
		try {
			ITask itask = getInboxTask();
			int i = itask.getType();
			if (i == 4) {
				int j = itask.getTaskState();
				if (j == 1) {
					IWorkflowTask iworkflowtask = (IWorkflowTask) itask;
					IDfList idflist = iworkflowtask
							.getAttachments(4);
					int k = idflist.getCount();
					for (int l = 0; l < k; l++) {
						IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) idflist
								.get(l);
						// On a task in state 1, optional packages with status 4 are given an empty
						// document list so that they leave status 4. This happens on every render.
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

	private void updateControls() {
		try {
			ITask itask = getInboxTask();
			Datagrid datagrid = (Datagrid) getControl(
					"__ATTACHMENT_GRID_CONTROL_NAME",
					(com.seldevia.web.form.control.databound.Datagrid.class));
			// Task type 1 gets no attachment grid data. The missing-attachment grid and the
			// workflow-attachment grid are filled only for type 4.
			if (datagrid != null && itask.getType() != 1) {
				DataProvider dataprovider = datagrid.getDataProvider();
				int i = 0;
				if (dataprovider.getDataHandler() != null)
					i = dataprovider.getDataHandler().getCurrentPage();
				TaskAttachmentResultSet taskattachmentresultset = getResultSet(
						itask, null, 3);
				ScrollableResultSetAdapter scrollableresultsetadapter = new ScrollableResultSetAdapter(
						taskattachmentresultset);
				m_attachmentCount = scrollableresultsetadapter
						.getResultsCount();
				DataHandler datahandler1 = dataprovider.getDataHandler();
				// The grid's current sort column, direction and mode are applied again to the new
				// result set. Without this, a refresh would lose the user's sorting.
				if (datahandler1 != null
						&& datahandler1.getSortColumnName() != null) {
					String s = datahandler1.getSortColumnName();
					int i1 = datahandler1.getSortDirection();
					int j1 = datahandler1.getSortMode();
					scrollableresultsetadapter.sort(s, i1, j1);
				}
				dataprovider.setScrollableResultSet(scrollableresultsetadapter);
				dataprovider.initBind();
				// The page saved before rebinding is restored afterwards, so a refresh keeps the
				// user on the same page of the grid.
				dataprovider.getDataHandler().setCurrentPage(i);
			}
			datagrid = (Datagrid) getControl(
					"__MISSING_ATTACHMENT_GRID_CONTROL_NAME",
					(com.seldevia.web.form.control.databound.Datagrid.class));
			if (datagrid != null && itask.getType() == 4) {
				DataProvider dataprovider1 = datagrid.getDataProvider();
				TaskAttachmentResultSet taskattachmentresultset1 = getResultSet(
						itask, null, 28);
				ScrollableResultSetAdapter scrollableresultsetadapter1 = new ScrollableResultSetAdapter(
						taskattachmentresultset1);
				m_emptyAttachmentCount = scrollableresultsetadapter1
						.getResultsCount();
				dataprovider1.setScrollableResultSet(scrollableresultsetadapter1);
			}
			// This is reset to 0 before the support check, so the count stays 0 when the
			// repository has no dmi_wf_attachment type or the grid is absent.
			m_wfAttachmentCount = 0;
			if (isAddWfAttachmentSupported()) {
				Datagrid datagrid1 = (Datagrid) getControl(
						"__WF_ATTACHMENT_GRID_CONTROL_NAME",
						(com.seldevia.web.form.control.databound.Datagrid.class));
				if (datagrid1 != null && itask.getType() == 4) {
					DataProvider dataprovider2 = datagrid1.getDataProvider();
					WorkflowAttachmentResultSet workflowattachmentresultset = getWorkflowAttachmentResultSet(
							itask, null);
					ScrollableResultSetAdapter scrollableresultsetadapter2 = new ScrollableResultSetAdapter(
							workflowattachmentresultset);
					m_wfAttachmentCount = scrollableresultsetadapter2
							.getResultsCount();
					dataprovider2
							.setScrollableResultSet(scrollableresultsetadapter2);
				}
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	protected TaskAttachmentResultSet getResultSet(ITask itask, String as[], int i) {
		return new TaskAttachmentResultSet(getDfSession(), itask, as, i);
	}

	protected WorkflowAttachmentResultSet getWorkflowAttachmentResultSet(ITask itask, String as[]) {
		return new WorkflowAttachmentResultSet(getDfSession(), itask, as);
	}

	private void iniAttachmentErrorCount() throws DfException {
		int i = getInboxTask().getType();
		switch (i) {
		default:
			throw new WrapperRuntimeException("Unknown task type: " + i);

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
	 * Computes how many package documents and workflow attachments the task lists but the grids
	 * did not show. The results go into m_pkgattachmentErrorCount, m_wfAttachmentErrorCount and
	 * m_attachmentErrorCount.
	 */
	private void initWorkflowTaskAttachmentErrorCount() throws DfException {
		int i = 0;
		int j = 0;
		int k = 0;
		int total = 0;
		IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
		DfList dflist = (DfList) iworkflowtask
				.getAttachments(3);
		int l = 0;
		ArrayList arraylist = null;
		HashMap hashmap = null;
		HashMap hashmap1 = null;
		int i1 = 0;
		l = dflist.getCount();
		for (int j1 = 0; j1 < l; j1++) {
			IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) dflist.get(j1);
			i = iworkflowtaskattachment.getDocumentCount();
			// Packages with no documents add nothing to the expected total.
			if (i <= 0)
				continue;
			arraylist = new ArrayList();
			hashmap1 = new HashMap(i);
			hashmap = new HashMap(i);
			IDfList dflist1 = iworkflowtaskattachment.getRequiredLabel();
			i1 = dflist1.getCount();
			if (i1 > 0) {
				j = 0;
				k = 0;
				for (int k1 = 0; k1 < i; k1++) {
					IDfId idfid = iworkflowtaskattachment.getDocumentId(k1);
					String s = idfid.getId();
					if (!hashmap.containsKey(s)) {
						hashmap.put(s, null);
						arraylist.add(s);
					}
				}

				// Duplicate document ids within one package are counted once from here on. A
				// package with only one distinct id skips the query and adds 1.
				i = hashmap.size();
				// several documents: count them once per version tree (chronicle id)
				if (i > 1) {
					try {
						IDfList dflist2 = WorkflowUtil.queryDocumentInfo(arraylist, "r_object_id, i_chronicle_id");
						i1 = dflist2.getCount();
						for (int l1 = 0; l1 < i1; l1++) {
							IDfTypedObject idftypedobject = (IDfTypedObject) dflist2.get(l1);
							hashmap1.put(idftypedobject.getString("i_chronicle_id"), idftypedobject.getString("r_object_id"));
							k++;
						}

					} catch (DfException dfexception) {
						k = 0;
						hashmap1.clear();
					}
					// If the query failed, k and hashmap1 were reset, so j equals every distinct
					// id and the chronicle map adds 0. Example: 3 ids with a failed query adds 3.
					j = i - k;
					i = hashmap1.size();
				}
				// j holds the ids with no row returned by the query, so ids whose objects could
				// not be found still count once each. Example: 3 ids where the query returns 2
				// rows sharing one chronicle gives k=2, j=1, one distinct chronicle, and adds 2.
				total += i + j;
				continue;
			}
			// Without required version labels, each distinct document id counts once. This path
			// never queries the repository.
			for (int j2 = 0; j2 < i; j2++) {
				IDfId idfid1 = iworkflowtaskattachment.getDocumentId(j2);
				String s1 = idfid1.getId();
				hashmap1.put(s1, null);
			}

			total += hashmap1.size();
		}

		// The expected total is compared with the rows the attachment grid actually produced.
		// Example: 5 expected against 4 shown reports 1 missing. A negative result is clamped to
		// 0.
		i = total - m_attachmentCount;
		m_pkgattachmentErrorCount = i < 0 ? 0 : i;
		// This is the number of listed workflow attachments minus those the grid showed, and it
		// can go negative. It depends on m_wfAttachmentCount, so updateControls must run before
		// this method.
		m_wfAttachmentErrorCount = iworkflowtask.getWorkflowAttachments().getCount() - m_wfAttachmentCount;
		// A negative workflow-attachment difference is dropped rather than subtracted, so it can
		// never cancel out missing package documents. Example: 3 workflow attachments listed with
		// 2 shown gives 1, which is added to the package count.
		m_attachmentErrorCount = m_wfAttachmentErrorCount >= 0 ? m_wfAttachmentErrorCount + m_pkgattachmentErrorCount : m_pkgattachmentErrorCount;
	}

	private void updateContext() {
		try {
			Context context = getContext();
			ITask itask = getInboxTask();
			// The queue item id and, for workflow tasks, the runtime state are placed in the
			// context, where actions and configuration can read them.
			String s = getInboxTask().getStamp().getId();
			context.set("queueItemId", s);
			if (itask instanceof IWorkflowTask) {
				int i = ((IWorkflowTask) itask).getRuntimeState();
				context.set("runtimeState", String.valueOf(i));
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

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

	private ITask getInboxTask() {
		ITaskStateContainer itaskstatecontainer = (ITaskStateContainer) getTopForm();
		return itaskstatecontainer.getTaskState();
	}

	/**
	 * Only called for task type 4. It reports attachments the task refers to but whose objects are
	 * gone.
	 */
	private void checkForDeletedAttachments() {
		try {
			// This relies on the counts that updateControls has just filled in during onRender.
			iniAttachmentErrorCount();
			StringBuffer stringbuffer = new StringBuffer();
			StringBuffer stringbuffer1 = new StringBuffer();
			int i = getAttachmentErrorCount();
			IWorkflowTask iworkflowtask = (IWorkflowTask) getInboxTask();
			// The general message is set first. The detailed messages for workflow attachments and
			// for packages are added only for the category whose count is positive.
			if (i > 0) {
				setErrorMessage("MSG_ERROR_ATTACHMENT_MISSING");
				if (m_wfAttachmentErrorCount > 0) {
					DfList dflist1 = (DfList) iworkflowtask.getWorkflowAttachments();
					for (int j1 = 0; j1 < dflist1.getCount(); j1++) {
						IDfTypedObject idftypedobject = (IDfTypedObject) dflist1.get(j1);
						String s2 = idftypedobject.getString("r_object_id");
						if (isObjectExists(s2))
							continue;
						if (stringbuffer1.length() > 0)
							stringbuffer1.append(", ");
						stringbuffer1.append(idftypedobject.getString("r_component_name"));
					}

					// The first argument is "s" when the count is not 1, and empty when it is 1.
					// The second argument lists the names of workflow attachments whose objects no
					// longer exist.
					setErrorMessage("MSG_ERROR_ATTACHMENT_MISSING_2", m_wfAttachmentErrorCount != 1 ? new Object[] {
							"s", stringbuffer1.toString()
					} : new Object[] {
							"", stringbuffer1.toString()
					});
				}
				if (m_pkgattachmentErrorCount > 0) {
					DfList dflist = (DfList) iworkflowtask.getAttachments(3);
					for (int k1 = 0; k1 < dflist.getCount(); k1++) {
						IWorkflowTaskAttachment iworkflowtaskattachment = (IWorkflowTaskAttachment) dflist.get(k1);
						int j = iworkflowtaskattachment.getDocumentCount();
						for (int l1 = 0; l1 < j; l1++) {
							IDfId idfid = iworkflowtaskattachment.getDocumentId(l1);
							String s4 = idfid.getId();
							
							if (!isObjectExists(s4)) {
								if (stringbuffer.length() > 0)
									stringbuffer.append(", ");
								stringbuffer.append(iworkflowtaskattachment.getPackageName());
								// Only the first missing document in a package is handled, thanks
								// to the break. The package name is therefore listed once, and its
								// documents go through handleRemoveDocuments before the grids are
								// rebuilt.
								handleRemoveDocuments(iworkflowtaskattachment);
								// The grids are rebuilt right after the package changes, so the
								// counts shown match what remains.
								onRefreshData();
								break;
							}
						}

					}

					setErrorMessage("MSG_ERROR_ATTACHMENT_MISSING_1", m_pkgattachmentErrorCount != 1 ? new Object[] {
							"s", stringbuffer.toString()
					} : new Object[] {
							"", stringbuffer.toString()
					});
				}
			}
		} catch (DfException dfexception) {
			throw new WrapperRuntimeException(dfexception);
		}
	}

	private IDfSession getDocbaseSession() throws DfException {
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		IDfSession idfsession = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
		return idfsession;
	}

	/**
	 * A null id is passed into the qualification as the text null.
	 */
	private boolean isObjectExists(String s) throws DfException {
		boolean flag = false;
		// quotes doubled so the id cannot end the DQL string literal
		String escaped = s == null ? null : s.replace("'", "''");
		// The lookup uses the session for the current repository, not getDfSession(). It returns
		// true only when a sysobject with this id is found and that object has a valid object id.
		IDfSession idfsession = getDocbaseSession();
		try {
			IDfSysObject idfsysobject = (IDfSysObject) idfsession.getObjectByQualification("dm_sysobject where r_object_id='" + escaped + "'");
			if (idfsysobject != null && DfId.isObjectId(idfsysobject.getObjectId().getId()))
				flag = true;
		} finally {
			SessionManagerHttpBinding.getSessionManager().release(idfsession);
		}
		return flag;
	}

	protected void handleRemoveDocuments(IWorkflowTaskAttachment iworkflowtaskattachment) throws DfException {
		WorkflowUtil.handleRemoveOptional(iworkflowtaskattachment);
	}

}
