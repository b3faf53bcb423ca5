/*
 * Shows the contents of one repository folder through an XForms template and turns the template's
 * columns and filtersets into a paged folder-content query. onInit records the folder from the
 * objectId argument in the contexts and hidden fields, loads the template, fills the action panels
 * and sets up the breadcrumb. The XForms control's onUpdateResultset event is routed to
 * onUpdateFolderContent, which picks the folderContent element and its columns and calls
 * updateControls; that method builds view, sort and filter specs on one IFolderContent and hands
 * it to the datagrid control. Row clicks and breadcrumb clicks go through onRefreshFolderContent,
 * which moves the view to another folder and flags a reset when the template changes. Clipboard,
 * drag-drop, merge and page-modification work is passed to helper objects or nested components.
 */
package com.seldevia.webcomponent.xforms.folderview;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.ActionButtonPanel;
import com.seldevia.services.foldercontent.IFolderContent;
import com.seldevia.services.foldercontent.IFolderContentAttrDescriptor;
import com.seldevia.services.foldercontent.IFolderContentFactory;
import com.seldevia.services.foldercontent.IFolderContentFilterSpec;
import com.seldevia.services.foldercontent.IFolderPredicate;
import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.expression.IExpressionSet;
import com.seldevia.tools.expression.SingleExpression;
import com.seldevia.tools.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IContentTransfer;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.clipboard.ClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardCutHandler;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsFiltersetControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsFolderContent;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.pagemodification.MergeDocumentsContainer;
import com.seldevia.webcomponent.library.imaging.pagemodification.PageModificationContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IActionableTab;
import com.seldevia.webcomponent.library.messages.WebComponentInfoMessageService;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;
import com.seldevia.webcomponent.navigation.NavigationObservable;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.webcomponent.xforms.XformsListHelper;
import com.seldevia.xforms.engine.chiba.FolderContentControl;
import com.seldevia.xforms.engine.chiba.ListViewControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A new class created to represent view type folderContentView
 */
public class FolderContentViewComponent extends XFormsComponent
		implements Observer, IActionCompleteListener, IReturnListener, // WDK
																		// listener
		IActionableTab, ITableDataProvider, // used to populate rows for
											// datagrid
		IClipboardPasteHandler, // interface for clipboard functions
		IDropTarget, IDragDropDataProvider, // container to gather
											// drag-drop(from customtree)
		// data
		IDragSource
{
	public static final String FOLDERCONTENT_COMPONENT_NAME = "folderContentView";
	public static final String FOLDERCONTENT_CONTENTPANE_NAME = "contentPane";
	public static final String FOLDERCONTENT_BUTTONSPANE_NAME = "buttonsPane";
	public static final String MANDATARY_ATTRIBUTE_R_OBJECT_ID = "dm_sysobject.r_object_id";
	public static final String MANDATARY_ATTRIBUTE_R_OBJECT_TYPE = "dm_sysobject.r_object_type";
	public static final String OPTIONAL_ATTRIBUTE_R_LOCK_OWNER = "dm_sysobject.r_lock_owner";
	/**
	 * a_content_type is qualified and is split at its dot in setupViewSpec; topic_status has no
	 * dot, so getAttrDescriptor maps it to factory descriptor index 3.
	 */
	public static final String OPTIONAL_ATTRIBUTE_A_CONTENT_TYPE = "dm_sysobject.a_content_type";
	public static final String OPTIONAL_ATTRIBUTE_TOPIC_STATUS = "topic_status";

	/**
	 * Read once in onInit and passed to createFolderContent; moving to another folder does not
	 * change it.
	 */
	private String m_docbase; // docbase which is in context of current
								// session.
	private FolderContentControl m_folderContentElement;
	/**
	 * Stays null until a folderContent element is known; updateControls returns early while it is
	 * null, and getMetaData iterates it.
	 */
	private List<ListViewControl.Column> m_columns; // list of columns displayed
													// in the view
	private XForms m_xforms;

	/**
	 * Name of the XFormsFolderContent control that updateControls fetches with getControl; it
	 * comes from the onUpdateResultset arguments and keeps its last value when an event omits it.
	 */
	private String m_xformsFolderContentCtrlName; // allows to qualify the
													// xf:folderContent
													// ctrl name
	private String m_folderPath; // the current folder path
	/**
	 * Template currently loaded; onRefreshFolderContent compares the template of the new folder
	 * with it to decide whether a reset is needed.
	 */
	private IDfId m_formTemplateId;
	/**
	 * Set when navigation switches to another template; passed to updateControl and cleared only
	 * after updateControls succeeds.
	 */
	private boolean m_bRequireReset = false;
	/**
	 * When the templateId argument is given, every template load uses m_folderTabTemplateId
	 * instead of the role configuration lookup.
	 */
	private boolean m_bTemplateOverride = false;
	private IDfId m_folderTabTemplateId = null;

	/**
	 * Taken from the objectId argument on init and on each navigation; it drives the contexts,
	 * breadcrumb, clipboard handlers, action panels and the open-item panel id.
	 */
	private String m_folderObjectId = null;
	private String m_objectType = null;
	private ITaskSpaceTabContext m_tabContext = null;
	/**
	 * Recomputed at the start of every onaction call.
	 */
	private boolean m_isMultipleRecordsSelected = false;

	/**
	 * Created lazily by getFolderContentFactory and then reused for the component's lifetime.
	 */
	private IFolderContentFactory m_folderContentFactory = null;
	/**
	 * Created on the first updateControls and reset on later ones instead of being replaced.
	 */
	private IFolderContent m_folderContent;

	/**
	 * Created once and kept; each setupFilterSpec run removes the predicates added by the previous
	 * run before adding new ones, so predicates do not pile up across refreshes.
	 */
	private IFolderContentFilterSpec m_rootFilterSpec; // AND filter spec.
	private IFolderPredicate m_folderPredicate;
	/**
	 * Nested AND filter holding the conditions from the filtersets; rebuilt on each
	 * setupFilterSpec run.
	 */
	private IFolderContentFilterSpec m_filterSpec;
	/**
	 * Pseudo-attribute predicates for include_folders and show_all_versions, kept so the next run
	 * can remove them.
	 */
	private IPredicate m_showFolderPredicate, m_showVersionsPredicate;
	/**
	 * Obtained from NavigationObservable in onInit; onExit deregisters and clears it.
	 */
	private Observable m_Observable;

	/**
	 * Action ids handled by onHandlSynchronizedObject and answered with a tree reload in
	 * onComplete; filled by loadAssignedActions, which must run before onaction or onComplete use
	 * it.
	 */
	private List<String> m_synchronzedActions; // List of action which refresh
												// the panel when action on
												// document in panel are
												// executed
	private String m_rootComponentLabel; // The breadcrumb uses this as the
											// 'root' entry in the path.
	private String m_pathToIgnore; // The path to ignore in the breadcrumb.
	/**
	 * Dot-separated ids of the launch folder's ancestors, without the launch folder's own id.
	 */
	private String m_pathIdsToIgnore; // The ids of folders to ignore in the
										// breadcrumb.

	public static final int DEFAULT_CACHE_SIZE = 100;
	/**
	 * Page size and cache size passed to createFolderContent when the folder content is first
	 * created.
	 */
	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final String TEMPLATE_ID_ARG = "templateId";

	/**
	 * Supplies localized error text, such as the missing view spec message.
	 */
	private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle(
			"com.seldevia.webcomponent.xforms.folderview.FolderViewNlsProp");

	// set when the component is opened to show an item
	protected boolean m_bOpenItem = false;
	/**
	 * Configured from the "dragdrop" config element in onInit; every drag and drop interface
	 * method below delegates to it.
	 */
	private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();

	@Override
	public void onInit(ArgumentList args) {
		super.onInit(args);
		IConfigElement config = lookupElement("dragdrop");
		m_dragDropSupportBuilder.initialize(config);
		// An empty templateId leaves the override off, so the template comes from the role
		// configuration.
		if ((args.get(TEMPLATE_ID_ARG) != null)
				&& (args.get(TEMPLATE_ID_ARG).length() > 0)) {
			m_bTemplateOverride = true;
			m_folderTabTemplateId = new DfId(args.get(TEMPLATE_ID_ARG));
		}

		// Routes the XForms control's onUpdateResultset event to onUpdateFolderContent, but only
		// when that control declares the event among its event names.
		IControlListener listener = new IControlListener() {
			public void onControlInitialized(Form form, Control control) {
				if (control instanceof XForms) {
					XForms xForms = (XForms) control;
					String[] eventNames = xForms.getEventNames();

					if (eventNames != null) {
						HashSet<String> eventNamesSet = new HashSet<String>();

						for (String name : eventNames) {
							eventNamesSet.add(name);
						}

						if (eventNamesSet.contains("onUpdateResultset")) {
							xForms.setEventHandler("onUpdateResultset",
									"onUpdateFolderContent", form);
						}
					}
				}
			}
		};
		addControlListener(listener);

		// register observer
		m_Observable = NavigationObservable.getObservable(this);
		// Later notifications reach update(), which only marks the data for a refresh.
		m_Observable.addObserver(this);

		// Clears state left over from an earlier run so updateControls waits for a new
		// folderContent element.
		m_docbase = SessionManagerHttpBinding.getCurrentDocbase();
		m_folderContentElement = null;
		m_xforms = null;
		m_folderContent = null;
		m_columns = null;
		m_rootFilterSpec = null;
		this.m_filterSpec = null;
		m_xformsFolderContentCtrlName = null;

		// The current tab id is read here and used for every action panel load.
		m_tabContext = TaskSpaceUtil.getTaskSpaceTabContext();
		m_currentTabId = m_tabContext.getCurrentTab();
		setControlValues(args);
		// Update the form based on the template assigned to the output in the
		// XForms schemma.
		if (m_bTemplateOverride) {
			m_formTemplateId = m_folderTabTemplateId;
		} else {
			// getFormTemplateId returns null when its lookup throws, so the getId call below needs
			// a configured template.
			m_formTemplateId = getFormTemplateId(args);
		}
		XForms xforms1 = (XForms) this.getControl("xform1", XForms.class);
		XformsListHelper.loadForm(m_formTemplateId.getId(), xforms1,
				getDfSession());

		String openItem = args.get("openItem");
		if ((openItem != null) && (openItem.length() > 0)) {
			m_bOpenItem = true;
		}
		// Set assigned Action
		loadAssignedActions(m_currentTabId, "hiddenactionspanel");
		loadAssignedActions(m_currentTabId, getActionButtonPanelUniqueIdentifier());

		// Records the launch folder as the breadcrumb root; transforming its own path leaves just
		// the root label, e.g. "/Cabinet/Claims" shows as "Claims".
		initBreadCrumbValues();
		this.updateBreadCrumb(m_pathToIgnore);
	}

	/**
	 * Fills the action panel named panelid. On a normal tab it uses the tab's config and tab type;
	 * when opened for an item it uses the selected role's folder-view mapping for the object type
	 * and the "folder" tab type. Both branches give the panel the folder id, type and context and
	 * read back its synchronized actions. A configuration failure becomes an info message, and the
	 * panel visibility is still updated afterwards.
	 */
	public void loadAssignedActions(String tabId, String panelid) {
		ActionButtonPanel panelControl = (ActionButtonPanel) this.getControl(
				panelid, ActionButtonPanel.class);
		try {
			ITaskSpaceConfigService configurationService = TaskSpaceConfigService
					.getInstance((String) SessionState.getAttribute("app"));
			// Open-item mode is decided in onInit from the openItem argument.
			if (!m_bOpenItem) {
				TaskSpaceTab taskspacetab = configurationService
						.getTabConfig(tabId, getContext());
				TabType tabtype = configurationService.getTabType(
						taskspacetab.getType(), getContext());
				panelControl.setTab(taskspacetab);
				panelControl.setTabType(tabtype);
				panelControl.setFolderTab(true);
				panelControl.setObjectId(m_folderObjectId);
				panelControl.setObjectType(m_objectType);
				panelControl.setContext(getContext());
				m_synchronzedActions = panelControl.getSymchronizedActions(); // list
																				// of
																				// all
																				// assigned
																				// synchronized
																				// actions
			} else {
				String appname = (String) SessionState.getAttribute("app");
				FolderViewMap fvm = configurationService.getRoleConfig(
						(String) SessionState.getAttribute("selectedrole"),
						getDfSession(), getContext()).getFolderViewMap();
				FolderViewConfig fvc = TaskSpaceUtil.getMapping(
						getDfSession(), fvm, m_objectType);

				TabType tabtype = configurationService.getTabType(
						"folder", getContext());
				panelControl.setTabType(tabtype);
				panelControl.setFolderViewConfig(fvc);
				panelControl.setObjectId(m_folderObjectId);
				panelControl.setObjectType(m_objectType);
				panelControl.setContext(getContext());
				m_synchronzedActions = panelControl.getSymchronizedActions(); // synchronized
																				// actions
																				// assigned
																				// with
																				// xformsfolder
																				// content
																				// view
			}

		} catch (ConfigServiceException e) {
			// The failure is only shown to the user; m_synchronzedActions keeps whatever value it
			// had before.
			WebComponentInfoMessageService.getService().addMessage(
					(Component) this, "MSG_LOAD_ASSIGNED_ACTIONS_FAILED",
					new Object[] { e.getMessage() });
		}
		this.displayActionPanel();
	}

	/**
	 * Open-item panels get the folder id as a suffix, "actionspanel_" plus the id, while tab
	 * panels share the plain name.
	 */
	public String getActionButtonPanelUniqueIdentifier() {
		if (m_bOpenItem) {
			return "actionspanel" + "_" + m_folderObjectId;
		} else {
			return "actionspanel";
		}
	}

	// Hides the actions panel when the taskspace configuration of the
	// current tab defines no actions.
	public void displayActionPanel() {
		boolean actionsPanelIsVisible = true;
		if (!m_bOpenItem) {
			try {
				if (TaskSpaceUtil
						.getApplicationManager(
								(String) SessionState.getAttribute("app"),
								this.getCurrentDocbase())
						.getTabById(m_currentTabId).getActionsDisplayType() == TabActionDisplayType.NO_ACTIONS)
					actionsPanelIsVisible = false;
			} catch (ConfigServiceException e) {
				throw new WrapperRuntimeException(e.getMessage(), e);
			}
		}
		Panel actionsPanel = (Panel) this.getControl("btnActionsPanel",
				Panel.class);
		actionsPanel.setVisible(actionsPanelIsVisible);
	}

	@Override
	public void onRender() {
		super.onRender();
		updateContext();
	}

	/**
	 * Moves the view to the folder named by the objectId argument: it rewrites the folder state,
	 * loads the template for the folder's type and shows the new path in the breadcrumb; the query
	 * itself is rebuilt by updateControls.
	 */
	public void onRefreshFolderContent(Control arg0, ArgumentList args) {
		setControlValues(args);

		IDfId templateId;
		if (m_bTemplateOverride) {
			templateId = m_folderTabTemplateId;
		} else {
			templateId = getFormTemplateId(args);
		}
		XForms xforms1 = (XForms) this.getControl("xform1", XForms.class);
		XformsListHelper.loadForm(templateId.getId(), xforms1, getDfSession());
		// A reset is flagged only when an earlier template exists and differs, so moving between
		// folders that share a template keeps the grid state.
		if ((m_formTemplateId != null) && (!m_formTemplateId.equals(templateId))) {
			m_bRequireReset = true;
			m_formTemplateId = templateId;
		}
		updateBreadCrumb(FolderUtil.getFullFolderPathFromIds(this
				.getFolderObjectId()));
	}

	/**
	 * Writes the folder id and type to four places: the component context (parentFolderId, type),
	 * the tab context (currentObjectId, type) and the folderPath and folderId hidden fields.
	 */
	private void setControlValues(ArgumentList args) {
		m_folderObjectId = args.get("objectId");
		// Dropping the cached paste handler makes the next paste target the newly shown folder.
		m_clipboardPasteHandler = null;
		m_folderPath = FolderUtil.getFullFolderPathFromIds(m_folderObjectId);
		m_objectType = TypeUtil.getObjectType(m_folderObjectId);
		getContext().set("parentFolderId", m_folderObjectId);
		getContext().set("type", m_objectType);
		m_tabContext.set("currentObjectId", m_folderObjectId);
		m_tabContext.set("type", m_objectType);
		Hidden hiddenFolderPath = (Hidden) getControl("folderPath",
				Hidden.class);
		hiddenFolderPath.setValue(m_folderPath);
		Hidden hiddenFolderID = (Hidden) getControl("folderId", Hidden.class);
		hiddenFolderID.setValue(m_folderObjectId);
		return;
	}

	public String getFolderObjectId() {
		return m_folderObjectId;
	}

	@Override
	protected IDfId getFormTemplateId(ArgumentList args) {
		IDfId templateId = null;
		try {
			String appName = (String) SessionState.getAttribute("app");
			String roleName = (String) SessionState
					.getAttribute("selectedrole");
			String objectId = args.get("objectId");
			String objectType = TypeUtil.getObjectType(objectId);
			ITaskSpaceConfigService configurationService = TaskSpaceConfigService
					.getInstance(appName);
			templateId = configurationService.getFolderContentViewTemplate(
					roleName, objectType, getDfSession(), getContext());
		} catch (Exception e) {
			Trace.error(e.getMessage(), e);
		}
		return templateId;
	}

	public void update(Observable arg0, Object arg1) {
		// Only marks the data as needing a refresh; the rebuild happens later in onRefreshData.
		setRefreshDataRequired(true, true);
	}

	@Override
	public void onExit() {
		// Deregistering before the superclass exits stops the navigation observable from calling
		// back into an exited component.
		m_Observable.deleteObserver(this);
		m_Observable = null;
		super.onExit();
	}

	@Override
	public void onCancelTrigger(Control control, ArgumentList args) {
		((Component) this.getTopForm()).setComponentReturn();
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		// The superclass refresh runs first, then the folder query is rebuilt from the current
		// template.
		updateControls();
	}

	@Override
	public void onaction(ActionControl control, ArgumentList args) {
		// Computed first so getIsMultipleRecordsSelected is current while the action runs.
		setIsMultipleRecordsSelected(control, args);
		String actionId = args.get("action");

		// Synchronized actions run here with this component as completion listener, so onComplete
		// can reload the tree; all other actions go to the superclass.
		if (isSynchronizedAction(actionId)) {
			onHandlSynchronizedObject(control, actionId, args); // Synchronized
																// with tree
		} else {
			super.onaction(control, args); // call super.onaction;
		}
	}

	public boolean getIsMultipleRecordsSelected() {
		return m_isMultipleRecordsSelected;
	}

	/**
	 * The selection string holds one character per row, with '1' marking a selected row; the loop
	 * stops at the second '1'. E.g. "0101" gives true at index 3, "0100" gives false, and
	 * non-multiselect controls always give false.
	 */
	private void setIsMultipleRecordsSelected(ActionControl control,
			ArgumentList args) {
		m_isMultipleRecordsSelected = false;
		if (control instanceof ActionMultiselect) {
			String selection = args.get("selection");
			int numOfSelection = 0;
			if (selection != null) {
				for (int i = 0; i < selection.length(); i++) {
					if (selection.charAt(i) == '1') {
						numOfSelection++;
						if (numOfSelection > 1) {
							m_isMultipleRecordsSelected = true;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * For a multiselect control the action runs once per selected row, each with only that row's
	 * arguments; e.g. selection "101" runs it for rows 0 and 2. The selection string must not be
	 * longer than the item argument array. Otherwise missing parentFolderId and objectId default
	 * to the shown folder.
	 */
	private void onHandlSynchronizedObject(ActionControl control,
			String actionId, ArgumentList args) {
		if (control instanceof ActionMultiselect) {
			ActionMultiselect multiSelectControl = (ActionMultiselect) control;
			String selection = args.get("selection");
			if (selection != null) {
				ArgumentList[] multiSelectArgs = multiSelectControl
						.getMultiselectItemArgs();
				for (int i = 0; i < selection.length(); i++) {
					if (selection.charAt(i) == '1') {
						ArgumentList itemArgs = new ArgumentList();
						itemArgs.add(multiSelectArgs[i]);
						ActionService.execute(actionId, itemArgs, getContext(),
								this, this);
					}
				}
			}
		} else {
			if (args.get("parentFolderId") == null)
				args.add("parentFolderId", m_folderObjectId);
			if (args.get("objectId") == null)
				args.add("objectId", m_folderObjectId);
			ActionService.execute(actionId, args, getContext(), this, this);
		}
	}

	private boolean isSynchronizedAction(String actionId) {
		if (m_synchronzedActions.contains(actionId))
			return true;
		return false;
	}

	private boolean isFolderType(IDfSysObject sysObj) throws DfException {
		if (sysObj.isInstanceOf("dm_folder"))
			return true;
		return false;
	}

	/**
	 * Only a successful synchronized action fires RELOAD_FOLDER_TREE; results are ignored.
	 */
	public void onComplete(String actionId, boolean actionSuccess, Map results) {
		if (isSynchronizedAction(actionId)) {
			if (actionSuccess == true) {
				setClientEvent("RELOAD_FOLDER_TREE", new ArgumentList());
			}
		}
	}

	// Runs the view action for a clicked row.
	// If the object is a folder, fire "SYNC_FOLDER_TREE_NODE" and refresh
	// this view component.
	// A dm_process starts a workflow; an object checked out by the current
	// user is opened for edit, anything else is viewed.
	public void onClickDocument(Control control, ArgumentList args) {
		// The type argument wins; the repository type name is used only when none is passed.
		// inline=false is added to the arguments that every later action receives.
		String objectid = args.get("objectId");
		String objecttype = args.get("type");
		args.add("inline", "false");
		IDfSysObject sysObj = null;
		try {
			try {
				sysObj = (IDfSysObject) ObjectCacheUtil.getObject(
						getDfSession(), objectid);
				if (objecttype == null) {
					objecttype = sysObj.getTypeName();
				}
				if (objecttype == null) {
					return;
				}
			} catch (DfException dfe) {
				// A fetch failure is reported both as a return error and as a non-fatal error, and
				// nothing else runs.
				setReturnError("MSG_CANNOT_FETCH_OBJECT", null, dfe);
				WebComponentErrorService.getService().setNonFatalError(
						(Component) this, "MSG_CANNOT_FETCH_OBJECT", dfe);
				return;
			}

			// Editing is not offered when content is transferred over HTTP.
			IContentTransfer ct = EnvironmentService.getEnvironment()
					.getContentTransferContract();
			// With no content transfer contract, editing stays allowed.
			boolean is_acs_supported = true;
			String m_mechanism = null;
			if (ct != null) {
				m_mechanism = ct.getContentTransferMechanism();
				if (m_mechanism.equals("http"))
					is_acs_supported = false;
			}

			// A folder is not opened: the tree is told to sync to it and this view reloads in
			// place with the folder as its new objectId.
			if (isFolderType(sysObj)) {
				ArgumentList dialogArgs = new ArgumentList();
				dialogArgs.add("objectId", objectid);
				dialogArgs.add("objectType", objecttype);
				setClientEvent("SYNC_FOLDER_TREE_NODE", dialogArgs);

				onRefreshFolderContent(this, dialogArgs);
			} else {
				if (objecttype.equals("dm_process")) {
					args.add("startworkflowId", "startworkflowdrilldown");
					// No check for a checkout when the object is dm_process
					ActionService.execute("startworkflow", args,
							getContext(), this, null);
					return;
				}
				boolean isCheckoutByMe = sysObj.isCheckedOutBy(null);

				// Edit needs both a checkout by the current user and a non-http transfer; every
				// other case falls back to view.
				if (isCheckoutByMe && is_acs_supported) {
					ActionService.execute("editfile", args, getContext(),
							this, null);
				} else {
					ActionService.execute("view", args, getContext(),
							this, null);
				}
			}

		} catch (DfException dfe) {
			throw new WrapperRuntimeException("onClickDocument()", dfe);
		}
	}

	/**
	 * Keeps m_columns in step with the element so updateControls can proceed.
	 */
	public void setFolderContentControl(
			FolderContentControl folderContentElement) {
		m_folderContentElement = folderContentElement;
		setFolderContentColumns(m_folderContentElement);
	}

	public FolderContentControl getFolderContentControl() {
		return m_folderContentElement;
	}

	public List<ListViewControl.Column> getColumns() {
		return m_columns;
	}

	/**
	 * Handler for the XForms onUpdateResultset event; each argument is optional, and a missing one
	 * keeps the previous control name or element before the query is rebuilt.
	 */
	public void onUpdateFolderContent(Control control, ArgumentList args) {
		if (args.get("folderContentCtrlName") != null) {
			m_xformsFolderContentCtrlName = args.get("folderContentCtrlName");
		}
		if (args.get("folderContentElementId") != null) {
			setFolderContentElement(args.get("folderContentElementId"));
		}
		updateControls();
	}

	/**
	 * Rebuilds and pushes the query in a fixed order: the column guard, create or reset the folder
	 * content, then the view spec, default sort, filter spec and the push to the grid with the
	 * reset flag. Any exception is wrapped, so the reset flag and the action panels are only
	 * updated after a successful run.
	 */
	public void updateControls() {
		try {
			// While no element is known, nothing happens, and the action panels are not reloaded
			// either.
			if (m_columns == null) { // not yet initialized with the view type
										// details
				return;
			}
			if (m_folderContent != null) {
				m_folderContent.reset();
			} else {
				m_folderContent = getFolderContentFactory()
						.createFolderContent(m_docbase, DEFAULT_PAGE_SIZE,
								DEFAULT_CACHE_SIZE);
			}

			// set up the view spec
			setupViewSpec();
			// set up the sort spec
			ListViewControl.Column sortCol = m_folderContentElement
					.getDefaultSortColumn();
			// The sort is ascending only when the column's sort order equals "ASC" ignoring case;
			// any other value, null included, sorts descending.
			if (sortCol != null) {
				IFolderContentAttrDescriptor sortAttrDesc = getAttrDescriptor(
						sortCol.getName(), sortCol.getDataType().getName());
				// A sort column with no resolvable descriptor sets no sort spec.
				if (sortAttrDesc != null) {
					ISortSpec sortSpec = getFolderContentFactory()
							.createSortSpec();
					sortSpec.addSortAttribute(sortAttrDesc, "ASC"
							.equalsIgnoreCase(sortCol.getSortOrder()), true);
					m_folderContent.setSortSpec(sortSpec);
				}
			}
			// set up the filter spec
			setupFilterSpec();
			((XFormsFolderContent) getControl(m_xformsFolderContentCtrlName))
					.updateControl(m_folderContent, m_bRequireReset);
		} catch (Exception e) {
			throw new WrapperRuntimeException(e);
		}
		m_bRequireReset = false;
		// Panels are reloaded after each rebuild so they reflect the current folder id and type.
		loadAssignedActions(m_currentTabId, "hiddenactionspanel");
		loadAssignedActions(m_currentTabId, getActionButtonPanelUniqueIdentifier());
	}

	private void updateContext() {
	}

	private void setFolderContentColumns(
			FolderContentControl folderContentElement) {
		m_columns = folderContentElement.getColumns();
	}

	/**
	 * Looks the element up by id in the xform1 control; when that control is missing, the element
	 * and columns stay unchanged.
	 */
	private void setFolderContentElement(String contentElementId) {
		m_xforms = (XForms) this.getControl("xform1", XForms.class);
		if (m_xforms != null) {
			m_folderContentElement = (FolderContentControl) (Object) m_xforms
					.getXFormsElementById(contentElementId);
			setFolderContentColumns(m_folderContentElement);
		}
	}

	/**
	 * Adds one attribute per template column that resolves to a descriptor, then makes sure
	 * a_content_type and topic_status are fetched too even when they are not displayed columns. A
	 * null view spec stops with a localized error. m_folderContentFactory is used directly below;
	 * it is already set because getFolderContentFactory ran on the first line.
	 */
	private void setupViewSpec() {
		IViewSpec viewSpec = getFolderContentFactory().createViewSpec();
		if (viewSpec == null) {
			throw new WrapperRuntimeException(m_resourceBundle.getString(
					"MSG_VIEW_SPEC_MISSING", LocaleService.getLocale()));
		}
		boolean a_content_type_flag = false;
		boolean topic_status_flag = false;

		// add the attribute details to viewspec
		List<ListViewControl.Column> columns = m_folderContentElement.getColumns();

		for (ListViewControl.Column column : columns) {
			String columnName = column.getName();

			// The flags need an exact name match, so a column named otherwise is not counted.
			if (columnName.equals(OPTIONAL_ATTRIBUTE_A_CONTENT_TYPE))
				a_content_type_flag = true;

			if (columnName.equals(OPTIONAL_ATTRIBUTE_TOPIC_STATUS))
				topic_status_flag = true;

			IFolderContentAttrDescriptor attrDescriptor = getAttrDescriptor(
					columnName, column.getDataType().getName());
			if (attrDescriptor != null)
				viewSpec.addAttribute(attrDescriptor);
		}

		// The name is split at its dot: "dm_sysobject.a_content_type" gives type "dm_sysobject"
		// and attribute "a_content_type".
		if (!a_content_type_flag) {
			IFolderContentAttrDescriptor a_content = m_folderContentFactory
					.createAttrDescriptor(
							m_folderContentFactory
									.createObjectType(OPTIONAL_ATTRIBUTE_A_CONTENT_TYPE
											.substring(0, OPTIONAL_ATTRIBUTE_A_CONTENT_TYPE
													.indexOf("."))),
							OPTIONAL_ATTRIBUTE_A_CONTENT_TYPE
									.substring(OPTIONAL_ATTRIBUTE_A_CONTENT_TYPE
											.indexOf(".") + 1));
			viewSpec.addAttribute(a_content);
		}

		if (!topic_status_flag) {
			// With no dot in the name, getAttrDescriptor returns factory descriptor index 3.
			IFolderContentAttrDescriptor a_content = getAttrDescriptor(
					OPTIONAL_ATTRIBUTE_TOPIC_STATUS, "");
			viewSpec.addAttribute(a_content);
		}
		m_folderContent.setViewSpec(viewSpec);
	}

	/**
	 * set up the filter spec based on the filterset condition defined in the
	 * xforms template. Based on the predicates added to the filterSpec, the
	 * folder content will make the query using DFC
	 */
	private void setupFilterSpec() {
		// The root spec is created only once; later runs reuse it.
		if (m_rootFilterSpec == null)
			m_rootFilterSpec = getFolderContentFactory().createFilterSpec();
		// A non-null m_filterSpec shows that an earlier run added the four predicates, which are
		// removed before rebuilding.
		if (m_filterSpec != null) {
			m_rootFilterSpec.removePredicate(m_filterSpec);
			m_rootFilterSpec.removePredicate(m_folderPredicate);
			m_rootFilterSpec.removePredicate(m_showFolderPredicate);
			m_rootFilterSpec.removePredicate(m_showVersionsPredicate);
		}
		m_filterSpec = (IFolderContentFilterSpec) m_rootFilterSpec
				.addNestedFilter(true); // add AND predicate

		// Collects the include_descend, include_folders and show_all_versions flags met while
		// walking the expression sets.
		Map<String, String> attri = new HashMap<String, String>();
		// collect the selected values of the filterset controls in the
		// included forms
		List<ExpressionSet> sets = getFolderContentValues((XForms) this
				.getControl("xform1", XForms.class));
		// add the filterset of the folder content element itself
		ExpressionSet filterSet = m_folderContentElement.getExpressionSet();
		// The element's own filterset is added last; a null set is skipped by setFilterSpec.
		sets.add(filterSet);

		for (ExpressionSet exprSet : sets) {
			setFilterSpec(m_filterSpec, exprSet, attri);
		}

		// A missing entry parses as false; only "true" in any letter case gives true.
		boolean bIncludeDescendantsforSubFolders = Boolean.parseBoolean(attri
				.get("include_descend"));
		boolean bIncludeSubFolders = Boolean.parseBoolean(attri
				.get("include_folders"));
		boolean bShowVersions = Boolean.parseBoolean(attri
				.get("show_all_versions"));
		attri.clear();

		// The two flags become comparisons on factory descriptors 0 and 2 at the root level,
		// outside the nested AND filter.
		m_showFolderPredicate = m_rootFilterSpec.addComparisonPredicate(
				getFolderContentFactory().getPseudoType(),
				getFolderContentFactory().getAttrDescriptor(0).getAttr(),
				IFilterSpec.ComparisonOperation.EQUAL, false, bIncludeSubFolders);
		m_showVersionsPredicate = m_rootFilterSpec.addComparisonPredicate(
				getFolderContentFactory().getPseudoType(),
				getFolderContentFactory().getAttrDescriptor(2).getAttr(),
				IFilterSpec.ComparisonOperation.EQUAL, false, bShowVersions);

		// A nested filter left without predicates is taken off the root.
		if (m_filterSpec.getPredicateCount() == 0)
			m_rootFilterSpec.removePredicate(m_filterSpec);
		m_folderContent.reset();
		// Restricts results to the shown folder path, quoted, and to its descendants only when
		// include_descend was true.
		m_folderPredicate = (IFolderPredicate) m_rootFilterSpec
				.addFolderPredicate(bIncludeDescendantsforSubFolders,
						DfUtil.toQuotedString(m_folderPath));
		m_folderContent.setFilterSpec(m_rootFilterSpec);
	}

	/**
	 * Recursively add the predicates to the AND filter spec.
	 */
	private void setFilterSpec(IFolderContentFilterSpec filterSpec,
			IExpressionSet exprSet, Map<String, String> attri) {
		if ((exprSet == null) || (filterSpec == null))
			return;
		if (exprSet instanceof SingleExpression) {
			SingleExpression expr = (SingleExpression) exprSet;

			// attr value points to the content of the text-box or drop-down
			String attrValue = XformsListHelper.resolveValue(expr,
					m_folderContentElement);
			// 'include_descend', 'include_folders' and 'show_all_versions' are
			// collected separately instead of being added as predicates
			if ("include_descend".equalsIgnoreCase(expr.getName())) {
				attri.put("include_descend", expr.getValue());
				return;
			}
			if ("include_folders".equalsIgnoreCase(expr.getName())) {
				attri.put("include_folders", expr.getValue());
				return;
			}
			if ("show_all_versions".equalsIgnoreCase(expr.getName())) {
				attri.put("show_all_versions", expr.getValue());
				return;
			}
			// A blank field means the condition is not applied.
			if ((attrValue == null) || (attrValue.trim().length() == 0))
				return;
			EXPRESSIONTYPE type = expr.getType();

			Object operation = XformsListHelper.getOperation(type,
					expr.getOperator());
			if (operation == null)
				return;

			Object attrVal = XformsListHelper.getValueObject(type, attrValue,
					null);
			IFolderContentAttrDescriptor attrDescriptor = getAttrDescriptor(
					expr.getName().replace(":", "^"), type.getName());
			if (attrDescriptor == null)
				return;
			String attrName = attrDescriptor.getAttr();

			// IN_LAST and IN_NEXT read an integer duration from the raw value and use the current
			// time as the base; e.g. value "7" with unit DAY and IN_LAST yields a seven-day window
			// ending now, and a non-numeric value throws NumberFormatException. Other date
			// operations keep duration 0 and default the unit to DAY.
			if (attrVal instanceof IDfTime) {
				IFilterSpec.DateUnit unit = XformsListHelper.getDateUnit(expr);
				int dur = 0;
				if (operation.equals(IFilterSpec.DateOperation.IN_LAST)
						|| operation.equals(IFilterSpec.DateOperation.IN_NEXT)) {
					dur = Integer.parseInt(expr.getValue()); // duration
					attrVal = (IDfTime) new DfTime(new Date(
							System.currentTimeMillis())); // adding current date
															// for minus
															// duration or plus
															// duration
				} else {
					if (unit == null)
						unit = IFilterSpec.DateUnit.DAY; // if unit is not
															// specified for
															// the date search.
				}
				filterSpec.addDateSearchPredicate(attrDescriptor.getType(),
						attrName, (IFilterSpec.DateOperation) operation, unit,
						(IDfTime) attrVal, dur);
			} else if (operation instanceof IFilterSpec.ComparisonOperation) {
				filterSpec.addComparisonPredicate(attrDescriptor.getType(),
						attrName, (IFilterSpec.ComparisonOperation) operation, true,
						attrVal);
			} else {
				filterSpec.addStringSearchPredicate(attrDescriptor.getType(),
						attrName, (IFilterSpec.StringSearchOperation) operation, true,
						attrVal);
			}
		} else {
			ExpressionSet set = (ExpressionSet) exprSet;
			IFolderContentFilterSpec newfilterSpec = (IFolderContentFilterSpec) filterSpec
					.addNestedFilter(set.getLogicalOperator() == 1);
			Iterator it = set.getExpressions();
			while (it.hasNext()) {
				IExpressionSet newExprset = (IExpressionSet) it.next();
				setFilterSpec(newfilterSpec, newExprset, attri);
			}
			// A group whose leaves were all skipped leaves no empty nested filter behind.
			if (newfilterSpec.getPredicateCount() == 0)
				filterSpec.removePredicate(newfilterSpec);
		}
		return;
	}

	/**
	 * Collects the selected expression set of every filterset control in the included forms,
	 * skipping controls with no selection; the list can be changed, so the caller appends the
	 * element's own set.
	 */
	private List<ExpressionSet> getFolderContentValues(XForms xforms) {
		List<ExpressionSet> filterSetValues = new Vector<ExpressionSet>();
		for (Control control : xforms.getIncludedFormsControls().values()) {
			if (control instanceof XFormsFiltersetControl) {
				XFormsFiltersetControl filterControl = (XFormsFiltersetControl) control;
				ExpressionSet filterVal = filterControl.getSelectedValue();
				if (filterVal != null) {
					filterSetValues.add(filterVal);
				}
			}
		}
		return filterSetValues;
	}

	/**
	 * Resolves a filter or column name to a descriptor. A "type.attr" name is split at its first
	 * dot, e.g. "dm_document.title" gives type dm_document and attribute title. Otherwise the
	 * include_folders, show_all_versions and exact topic_status checks pick factory descriptors 0,
	 * 2 and 3. Any other name, or any exception, gives null.
	 */
	private IFolderContentAttrDescriptor getAttrDescriptor(String name,
			String javaType) {
		IFolderContentFactory contentFactory = getFolderContentFactory();
		IFolderContentAttrDescriptor attrDescriptor = null;
		try {
			if (name.indexOf(".") > 0) {
				String attrName = name.substring(name.indexOf(".") + 1);
				String typeName = name.substring(0, name.indexOf("."));
				attrDescriptor = contentFactory.createAttrDescriptor(
						getFolderContentFactory().createObjectType(typeName),
						attrName);
			} else if (name.indexOf("include_folders") > 0)
				attrDescriptor = contentFactory.getAttrDescriptor(0);
			else if (name.indexOf("show_all_versions") > 0)
				attrDescriptor = contentFactory.getAttrDescriptor(2);
			else if (name.equals(OPTIONAL_ATTRIBUTE_TOPIC_STATUS))
				attrDescriptor = contentFactory.getAttrDescriptor(3);

		} catch (Exception e) {
			// not a valid attribute; no descriptor is returned
		}
		return attrDescriptor;
	}

	/**
	 * Created on first use from the local client with the session manager of the HTTP binding; a
	 * DfException is rethrown wrapped in a runtime exception.
	 */
	protected IFolderContentFactory getFolderContentFactory() {
		if (m_folderContentFactory == null)
			try {
				IDfSessionManager sMgr = SessionManagerHttpBinding
						.getSessionManager();
				m_folderContentFactory = (IFolderContentFactory) DfClient
						.getLocalClient().newService(
								IFolderContentFactory.class.getName(), sMgr);
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
		return m_folderContentFactory;
	}

	@Override
	protected void setupInlineRenderListForDatagrid(String ctrlName) {
		XFormsControlTag controlTag = null;
		List list = null;
		Map formControls = m_xforms.getIncludedFormsControls();
		for (Iterator it = formControls.values().iterator(); it.hasNext();) {
			Control control = (Control) it.next();
			if (control instanceof XFormsFolderContent) {
				XFormsFolderContent folderContent = (XFormsFolderContent) control;
				controlTag = m_xforms.getIncludedFormsControlTag(folderContent
						.getXFormsElementId());
				list = new ArrayList();
				if (controlTag != null) {
					list.add(controlTag);
				}
				m_xforms.addInlineRenderControlTagList(list);
				break;
			}
		}
	}

	// Clipboard related
	// clipboard paste handler
	private ClipboardPasteHandler m_clipboardPasteHandler = null;

	/**
	 * Returns a new handler for the shown folder on each call, or null when no folder is set; the
	 * paste methods below use the cached handler instead.
	 */
	@Override
	public IClipboardPasteHandler getClipboardPasteHandler() {
		if (m_folderObjectId != null) {
			return new ClipboardPasteHandler(this, m_folderObjectId);
		}
		return null;
	}

	@Override
	public IClipboardPasteHandler getClipboardPasteHandler(String objection_Id) {
		return new ClipboardPasteHandler(this, objection_Id);
	}

	@Override
	public IClipboardCutHandler getClipboardCutHandler(String contextId) {
		if (m_folderObjectId != null) {
			return new ClipboardCutHandler(this, m_folderObjectId);
		}
		return null;
	}

	@Override
	public IClipboardCutHandler getClipboardCutHandler(String contextId,
			String objection_Id) {
		return new ClipboardCutHandler(this, objection_Id);
	}

	/*
	 * Override the getter methods for all event related methods i.e.,
	 * getEventname(),getEventHandler() and getEventHandlerMethod()
	 */
	public static final String EVENT_MERGEDOCUMENTS = "onmergedocuments";
	public static final String EVENT_PAGENODIFICATION = "onpagemodification";
	/**
	 * These strings are the names of the two handler methods below, spelled as they are.
	 */
	public static final String HANDLER_MERGEDOCUMENTS = "onLaunchMergeDocuments";
	public static final String HANDLER_PAGEMODIFICATION = "onLuanchPageModification";

	@Override
	public String[] getEventNames() {
		// Appends the merge and page-modification events to the superclass events.
		return Util.concatarray(super.getEventNames(), new String[] {
				EVENT_MERGEDOCUMENTS, EVENT_PAGENODIFICATION });
	}

	@Override
	public String getEventHandlerMethod(String event) {
		String eventhandler = null;
		if (event.equals(EVENT_MERGEDOCUMENTS)) {
			eventhandler = HANDLER_MERGEDOCUMENTS;
		} else if (event.equals(EVENT_PAGENODIFICATION)) {
			eventhandler = HANDLER_PAGEMODIFICATION;
		} else {
			eventhandler = super.getEventHandlerMethod(event);
		}
		return eventhandler;
	}

	@Override
	public Control getEventHandler(String event) {
		Control eventhandler = null;
		if (event.equals(EVENT_MERGEDOCUMENTS)
				|| event.equals(EVENT_PAGENODIFICATION)) {
			eventhandler = this;
		} else {
			eventhandler = super.getEventHandler(event);
		}
		return eventhandler;
	}

	/*
	 * Handlers for the merge document and page modification events. They
	 * call the nested component for the respective functionality and pass
	 * the object id to the nested container.
	 */
	// Handle merge document event
	public void onLaunchMergeDocuments(Control control, ArgumentList args) {
		String objectlist = args.get("objectId");
		// An empty or missing objectId launches nothing and leaves the list unchanged.
		if (objectlist == null || objectlist.length() <= 0)
			return;
		// collect the object into the objectList arguments if its format fits
		if (isCompatibleFormat(objectlist)) {
			getInitArgs().add("objectList", objectlist);
		}
		// Call mergedocuments component
		ArgumentList mergeargs = new ArgumentList();
		// Can be empty when the first clicked object was rejected.
		mergeargs.add("objectIds", getInitArgs().getValues("objectList"));
		// add the user preference
		if (args.get("targetFolder") != null) { // dialog is popped up and click
												// ok button
			mergeargs.add("targetFolder", args.get("targetFolder"));
			mergeargs.add("objectName", args.get("objectName"));
			mergeargs.add("objectType", args.get("objectType"));
			mergeargs.add("description", args.get("description"));
			mergeargs.add("copyMetadata", args.get("copyMetadata"));
			mergeargs.add("keepOriginalFiles", args.get("keepOriginalFiles"));
			mergeargs.add("launchOpenItem", args.get("launchOpenItem"));
		} else { // either no dialog popped up or click the run button directly
			// Only the exact preference value "true" fills the settings from preferences.
			if ("true".equals(TaskSpaceUtil
					.readPreference("merge_document_confirmation"))) { // no dialog popped up
				mergeargs.add("targetFolder",
						TaskSpaceUtil.readPreference("merge_document_target_folder"));
				mergeargs.add("objectName", TaskSpaceUtil.readPreference("merge_document_object_name"));
				mergeargs.add("objectType", TaskSpaceUtil.readPreference("merge_document_object_type"));
				mergeargs.add("description", TaskSpaceUtil.readPreference("merge_document_description"));
				mergeargs.add("copyMetadata", TaskSpaceUtil.readPreference("merge_document_copy_metadata"));
				mergeargs.add("keepOriginalFiles", TaskSpaceUtil.readPreference("merge_document_keep_original_files"));
				mergeargs.add("launchOpenItem", TaskSpaceUtil.readPreference("merge_document_launch_openitem"));
			} // else is click the run button directly
		}
		mergeargs.add("component", "mergedocuments");
		// This component is the return listener, so onReturn clears the list after the container
		// closes.
		setComponentNested("mergedocumentscontainer", mergeargs, getContext(), this);
	}

	// Handle page modification event
	public void onLuanchPageModification(Control control, ArgumentList args) {
		String objectid = args.get("objectId");
		ArgumentList pageArgs = new ArgumentList();
		pageArgs.add("objectId", objectid);
		pageArgs.add("component", "pagemodification");
		setComponentNested("pagemodificationcontainer", pageArgs, getContext(),
				this);
	}

	@Override
	public void onReturn(Form nested, Map map) {
		if (nested instanceof MergeDocumentsContainer
				|| nested instanceof PageModificationContainer) {
			String objectid = (String) map.get("objectId");
			String objecttype = (String) map.get("objectType");
			if ("true".equals((String) map.get("success")) && objectid != null
					&& objectid.length() > 0 && objecttype != null
					&& objecttype.length() > 0) {
				ArgumentList launchOpenItemArgs = new ArgumentList();
				launchOpenItemArgs.add("objectId", objectid);
				launchOpenItemArgs.add("objectType", objecttype);
				setClientEvent("launchOpenItem", launchOpenItemArgs);
			}
			getInitArgs().remove("objectList");
		} else
			super.onReturn(nested, map);
	}

	// Check compatible format among different objects
	private boolean isCompatibleFormat(String objectid) {
		boolean isCompatible = false;
		IDfSession session = getDfSession();
		try {
			IDfSysObject sysObject = (IDfSysObject) ObjectCacheUtil.getObject(
					session, objectid);
			String contenttype = sysObject.getContentType();
			String[] source_objectids = getInitArgs().getValues("objectList");
			if (source_objectids == null || source_objectids.length <= 0) {
				// the first object must be a tiff or pdf document
				if ("tiff".equalsIgnoreCase(contenttype)
						|| "pdf".equalsIgnoreCase(contenttype)) {
					isCompatible = true;
				}
				return isCompatible;
			}
			// every collected object must have the same content type
			boolean isCompatible2 = true;
			for (int i = 0; i < source_objectids.length; i++) {
				IDfSysObject source_sysObject = (IDfSysObject) ObjectCacheUtil
						.getObject(session, source_objectids[i]);
				String source_contenttype = source_sysObject.getContentType();
				if (!source_contenttype.equalsIgnoreCase(contenttype)) {
					isCompatible2 = false;
					break;
				}
			}
			if (isCompatible2) {
				isCompatible = true;
			}
			return isCompatible;
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}
	}

	public boolean isDataAvailable() {
		return true;
	}

	// Build column information list based on xforms bind view type
	public MetaData getMetaData() {
		List columns = new ArrayList();
		for (ListViewControl.Column column : m_columns) {
			columns.add(new ColumnInfo(column.getName(), ColumnInfo.TYPE.STRING,
					column.getLabel()));
		}
		return new MetaData(columns);
	}

	// Get the rows from the data provider of the folder content datagrid
	public Iterator<Row> rowIterator(List<String> list) {
		Datagrid dg = (Datagrid) this.getControl(
				"__XFORMS_FOLDERCONTENT_DATAGRID_CONTROL_NAME", Datagrid.class);
		return TableDataProviderUtil.getRows(dg.getDataProvider(), list);
	}

	// Handle click on a folder path of the breadcrumb
	// 1. Fire "SYNC_FOLDER_TREE_NODE" to folder tree synchronize tree node
	// with folder content path.
	// 2. Refresh the content with the clicked folder
	public void onClickFolderPath(Breadcrumb control, ArgumentList args) {
		String objectpath = getFullPath(control.getValue());
		String parentids = FolderUtil.getFolderIdsFromPath(objectpath);
		ArgumentList textargs = new ArgumentList();
		textargs.add("objectId", getRelativeTreePathIds(parentids));
		setClientEvent("SYNC_FOLDER_TREE_NODE", textargs);
		// Refresh folder content table
		String objectId = parentids;
		int index_lastseparator = parentids.lastIndexOf(".");
		if (index_lastseparator != -1) {
			objectId = parentids.substring(index_lastseparator + 1);
		}
		ArgumentList args_datatable = new ArgumentList();
		args_datatable.add("objectId", objectId);
		onRefreshFolderContent((Control) control, args_datatable);
	}

	// Breadcrumb handling
	public static final String CONTROL_BREADCRUMB = "folderview_path";
	public static final String BREADCRUMB_SEPARATOR = " / ";

	/**
	 * Shows the path relative to the launch folder; for more than 6 segments ellipses are set to
	 * (4, depth - 3), e.g. depth 8 gives (4, 5), and otherwise they are turned off with (-1, -1).
	 */
	protected void updateBreadCrumb(String folderObjectPath) {
		String newPath = transformBreadcrumbPath(folderObjectPath);
		Breadcrumb breadcrumb = (Breadcrumb) this.getControl(CONTROL_BREADCRUMB,
				Breadcrumb.class);
		breadcrumb.setSeparator(BREADCRUMB_SEPARATOR);
		int depth = getPathDepth(newPath);
		if (depth > 6) {
			breadcrumb.setShowEllipses(4, depth - 3);
		} else {
			breadcrumb.setShowEllipses(-1, -1);
		}
		breadcrumb.setValue(newPath);
	}

	// Get the depth of folder path
	protected int getPathDepth(String path) {
		int count = 0;
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			count++;
			st.nextToken();
		}
		return count;
	}

	// Based on current relative clicked folder path to get full absolute folder
	// path name
	protected String getFullPath(String breadcrumbpath) {
		StringBuffer sb = new StringBuffer(128);
		// add the 'this folder object path' to the breadcrumb.
		sb.append(m_pathToIgnore);
		int hidx = breadcrumbpath.indexOf("/");
		if (hidx != -1) {
			String remainder = breadcrumbpath.substring(hidx,
					breadcrumbpath.length());
			sb.append(remainder);
		}
		return sb.toString();
	}

	// Get relative breadcrumb label in syncfoldertree event
	protected String getRelativeTreePathIds(String breadcrumbpathids) {
		if (breadcrumbpathids.indexOf(".") != -1) {
			int idx = breadcrumbpathids.indexOf(m_pathIdsToIgnore)
					+ m_pathIdsToIgnore.length();
			String remainder = breadcrumbpathids.substring(idx);
			return remainder;
		} else
			return breadcrumbpathids;
	}

	/**
	 * The path to ignore in the breadcrumb, i.e the breadcrumb path up to, but
	 * not including, the folder component name. This method returns a new path
	 * that is suitable for setting as the breadcrumb's value.
	 * 
	 * @param path
	 *            - The full folder path, including any parts to ignore.
	 * @return A new path suitable for setting on the breadcrumb.
	 */
	protected String transformBreadcrumbPath(String path) {
		StringBuffer sb = new StringBuffer(128);
		// add the 'this folder object name' to the breadcrumb.
		sb.append(m_rootComponentLabel);
		if ((m_pathToIgnore != null) && (m_pathToIgnore.length() > 0)
				&& (path.indexOf(m_pathToIgnore) != -1)) {
			int idx = path.indexOf(m_pathToIgnore) + m_pathToIgnore.length();
			String remainder = path.substring(idx);
			sb.append(remainder);
		} else {
			// Fallback when the folder the component was launched on is not
			// part of the path: use the path from the first separator on.
			int idx = path.indexOf(BREADCRUMB_SEPARATOR);
			if (idx != -1) {
				String remainder = path.substring(idx);
				sb.append(remainder);
			}
		}
		String result = sb.toString();
		if (Trace.BREADCRUMBSERVICE) {
			Trace.println("\tBreadcrumb path is " + path);
			Trace.println("\tPath to ignore is " + m_pathToIgnore);
			Trace.println("\tTransformed breadcrumb path is " + result);
		}
		return result;
	}

	/**
	 * A utility method to get the name from a folder path.
	 * 
	 * @param path
	 *            - The full folder path, including any parts to ignore.
	 * @return The folder name.
	 */
	protected String getFolderName(String path) {
		String name = "";
		// E.g. "/Cabinet/Claims" gives "Claims", and "Cabinet" is returned whole; a trailing "/"
		// gives an empty name.
		int delimiterIdx = path.lastIndexOf('/');
		if (delimiterIdx != -1) {
			// The folder is deeply nested, parse the path
			name = path.substring(delimiterIdx + 1);
		} else {
			// This folder is the top level cabinet
			name = path;
		}
		return name;
	}

	/**
	 * Runs once in onInit, so the breadcrumb root stays on the launch folder while the user
	 * navigates. E.g. ids "a.b.c" keep "a.b" as ancestors, and a single id keeps "".
	 */
	private void initBreadCrumbValues() {
		m_pathToIgnore = FolderUtil.getFullFolderPathFromIds(this
				.getFolderObjectId());
		String ids = FolderUtil.getFolderIdsFromPath(m_pathToIgnore);
		int idx = ids.lastIndexOf(".");
		if (idx != -1)
			m_pathIdsToIgnore = ids.substring(0, idx);
		else
			m_pathIdsToIgnore = "";
		m_rootComponentLabel = this.getFolderName(m_pathToIgnore);
	}

	// ClipboardPaste implementation methods
	public void onPasteAsCopy(String method) {
		getClipboardPasteHandlerForView().onPasteAsCopy(method);
	}

	public void onPasteAsLink(String method) {
		getClipboardPasteHandlerForView().onPasteAsLink(method);
	}

	public String getDestinationId() {
		return getClipboardPasteHandlerForView().getDestinationId();
	}

	public void setDestinationId(String id) {
		getClipboardPasteHandlerForView().setDestinationId(id);
	}

	// DragDrop implementation methods
	public boolean isDropEnabled() {
		return m_dragDropSupportBuilder.isDropEnabled();
	}

	public IDropTargetAction[] getDropTargetActions() {
		return m_dragDropSupportBuilder.getDropTargetActions();
	}

	public boolean executeDropTargetAction(Form form, String actionID_Form,
			String contextId, IDragDropDataProvider[] dragTargets,
			IDragDropDataProvider dropTarget, String[] presses, String actionID) {
		return m_dragDropSupportBuilder.executeDropTargetAction(form,
				actionID_Form, contextId, dragTargets, dropTarget, presses,
				actionID);
	}

	public IDragDropData getDragDropData(Class formatType, String formatSubType) {
		return m_dragDropSupportBuilder.getDragDropData(formatType,
				formatSubType);
	}

	public IDragDropDataProvider.SupportOptions isFormatSupportedForItem(
			Class type, String item) {
		return m_dragDropSupportBuilder.isFormatSupportedForItem(type, item);
	}

	public Class[] getFormats() {
		return m_dragDropSupportBuilder.getFormats();
	}

	public boolean isDragEnabled() {
		return m_dragDropSupportBuilder.isDragEnabled();
	}

	public IDragSourceAction[] getDragSourceActions() {
		return m_dragDropSupportBuilder.getDragSourceActions();
	}

	public boolean executeDragSourceAction(Form form, String actionID_Form,
			String contextId, IDragDropDataProvider[] dragSources,
			IDragDropDataProvider dropTarget, String[] presses,
			String actionID) {
		return m_dragDropSupportBuilder.executeDragSourceAction(form,
				actionID_Form, contextId, dragSources, dropTarget, presses,
				actionID);
	}

	/**
	 * Created on first use for the shown folder and kept until setControlValues clears it.
	 */
	private ClipboardPasteHandler getClipboardPasteHandlerForView() {
		if (m_clipboardPasteHandler == null)
			m_clipboardPasteHandler = new ClipboardPasteHandler(this,
					m_folderObjectId);
		return m_clipboardPasteHandler;
	}

	/**
	 * Set in onInit from the tab context and used for every action panel load and the
	 * actions-display check.
	 */
	protected String m_currentTabId;

}
