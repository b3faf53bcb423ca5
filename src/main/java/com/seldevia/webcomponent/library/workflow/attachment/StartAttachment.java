/*
 * Collects and manages the documents attached to the packages of a workflow that is about to
 * start. On init it splits a comma-separated id list and matches each document to the first free
 * package whose required type and first version label fit; it then rebuilds three datagrids from
 * the shared StartWorkflowState held by the top form. Users can add a document through a nested
 * locator, create a new form instance, view an attachment, or remove one through an action whose
 * result returns in onComplete. Form instances created here are tracked so that removal or cancel
 * deletes them again. Before an action runs, the state is stored in SessionState under the process
 * id, and onExit removes that entry.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflow;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds per-render counts for the page and the ids needed to finish multi-step operations: a
 * pending package for the locator and a pending removal for the action callback.
 */
public class StartAttachment
  extends Component
  implements IActionCompleteListener
{
  /**
   * Taken from the objectId argument; it must equal the process id of the shared
   * StartWorkflowState and is the key used in SessionState.
   */
  private String m_processId;
  /**
   * Stays null when the attachmentIds argument is missing or empty. StringTokenizer drops empty
   * tokens, so "a,,b" yields the two ids a and b.
   */
  private Vector m_initialAttachmentIds = null;
  /**
   * These three counters are overwritten by every updateControls call; the getters below only
   * report the last rebuild.
   */
  private int m_attachmentCount = 0;
  private int m_emptyAttachmentCount = 0;
  private int m_wfAttachmentCount = 0;
  /**
   * Set by onAddAttachment and read by onReturnFromLocator to choose the target package. onRender
   * clears it.
   */
  private String m_assignAttchmentToPackageName = null;
  /**
   * Set by onRemoveAttachment and read when the removestartwfattachment action completes. It is
   * reset to null whether or not the removal succeeded.
   */
  private String m_removingAttachmentId = null;
  /**
   * Only form instances created by this component are listed here, and only these are deleted on
   * removal or cancel. Lazily created.
   */
  private Vector m_createdFormIds = null;
  private String m_showingFormId = null;
  /**
   * Cached answer of isAddWfAttachmentSupported; null means the type lookup has not succeeded yet.
   */
  private Boolean m_isAddWfAttachmentSupported = null;
  public static final String ATTACHMENT_GRID_CONTROL_NAME = "__ATTACHMENT_GRID_CONTROL_NAME";
  public static final String MISSING_ATTACHMENT_GRID_CONTROL_NAME = "__MISSING_ATTACHMENT_GRID_CONTROL_NAME";
  public static final String WF_ATTACHMENT_GRID_CONTROL_NAME = "__WF_ATTACHMENT_GRID_CONTROL_NAME";
  public static final String ATTACHMENT_ERROR_GRID_CONTROL_NAME = "__ATTACHMENT_ERROR_GRID_CONTROL_NAME";
  public static final String ATTACHMENT_PAGER_ROW_CONTROL_NAME = "__ATTACHMENT_PAGER_ROW_CONTROL_NAME";
  public static final String ERROR_PANEL_CONTROL_NAME = "__ERROR_PANEL_CONTROL_NAME";
  public static final String ERROR_LABEL_CONTROL_NAME = "__ERROR_LABEL_CONTROL_NAME";
  public static final String ACTIONLIST_CONTROL_NAME = "__ACTIONLIST_CONTROL_NAME";
  public static final String NEW_FORM_LINK_CONTROL_NAME = "__NEW_FORM_LINK_CONTROL_NAME";

  /**
   * The steps run in order. The ids are parsed before initPackages uses them, and the state is
   * checked before anything writes to it. The grids and counters are rebuilt only after the
   * initial documents have been inserted.
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    this.m_processId = args.get("objectId");
    String strAttachmentIds = args.get("attachmentIds");
    if ((strAttachmentIds != null) && (strAttachmentIds.length() > 0)) {
      this.m_initialAttachmentIds = new Vector();
      StringTokenizer tokenizer = new StringTokenizer(strAttachmentIds, ",");
      while (tokenizer.hasMoreTokens()) {
        this.m_initialAttachmentIds.addElement(tokenizer.nextToken());
      }
    }
    // Requires an objectId argument, because a null m_processId throws NullPointerException here.
    // A mismatch with the top form's state aborts the init.
    if (!this.m_processId.equals(getStartWorkflowState().getProcessId()))
    {
      throw new WrapperRuntimeException("Could not retrieve StartWorkflowState object for process id '" + this.m_processId + '\'');
    }

    initPackages();
    showAutolaunchPackage();
    updateControls();
    updateContext();
  }

  /**
   * Takes the form the StartWorkflow container is already showing, if any, and attaches it to the
   * container's default initial-activity package. The container must be a StartWorkflow, or the
   * cast fails.
   */
  private void showAutolaunchPackage()
  {
    StartWorkflow container = (StartWorkflow)getContainer();
    this.m_showingFormId = container.getShowingFormId();
    if (this.m_showingFormId != null) {
      List docIds = new ArrayList(1);
      docIds.add(this.m_showingFormId);
      insertDocuments(container.getdefaultInitActPkgName(), docIds);
    }
  }

  // Moves the optional packages to the end of the list
  private void arrangeAttachmentList(List attachmentList)
  {
    boolean optionalLast = false;
    List tempList = new ArrayList();
    for (int i = 0; i < attachmentList.size(); i++) {
      StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState)attachmentList.get(i);

      if (attachment.isOptional()) {
        tempList.add(attachmentList.get(i));
        attachmentList.remove(i);
        // Removing shifts the next element into index i, so i is stepped back to check that
        // element too.
        i--;
        optionalLast = true;
      }
    }
    if (optionalLast)
      attachmentList.addAll(attachmentList.size(), tempList);
  }

  /**
   * Greedy first-fit. Each selected id goes to the first package in the rearranged list that is
   * still unused and whose type and label both match, so required packages are filled before
   * optional ones. A package receives at most one document here. Ids that fit nowhere are counted
   * and reported in one warning. For example, 3 ids with 2 placed give the argument "1".
   */
  protected void initPackages()
  {
    if ((this.m_initialAttachmentIds == null) || (this.m_initialAttachmentIds.size() == 0))
    {
      return;
    }

    List attachmentList = getStartWorkflowState().getAttachments(4);

    arrangeAttachmentList(attachmentList);
    int selectedObjectCount = this.m_initialAttachmentIds.size();
    int attachmentCount = attachmentList.size();
    IDfSession m_dfSession = getDfSession();
    Vector usedPackages = new Vector();
    int packagesCount = 0;
    for (int i = 0; i < selectedObjectCount; i++)
    {
      boolean packageAssigned = false;
      // A DfException for one id is swallowed. packageAssigned stays false, so that id counts as
      // unmatched and the loop moves on to the next id.
      try {
        IDfId attachmntId = new DfId((String)this.m_initialAttachmentIds.elementAt(i));
        IDfSysObject popuObj = (IDfSysObject)m_dfSession.getObject(attachmntId);
        IDfType docType = popuObj.getType();
        IDfVersionLabels docVersions = popuObj.getVersionLabels();
        int vlCount = docVersions.getVersionLabelCount();

        for (int j = 0; j < attachmentCount; j++) {
          StartWorkflowState.AttachmentState attachmntPkg = (StartWorkflowState.AttachmentState)attachmentList.get(j);

          String currPckgName = attachmntPkg.getPackageName();

          // usedPackages also skips any later package that repeats a name already filled.
          if (!usedPackages.contains(currPckgName))
          {
            String currPackageType = attachmntPkg.getRequiredType();
            String currPackageLabel = null;
            // Only the first required label is checked; further labels in the list are ignored
            // when matching.
            List requiredLabelList = attachmntPkg.getRequiredLabel();
            if ((requiredLabelList != null) && (requiredLabelList.size() > 0)) {
              currPackageLabel = (String)requiredLabelList.get(0);
            }
            boolean labelsMatch = false;

            // A package without a required label matches a document with any version labels.
            if ((currPackageLabel == null) || (currPackageLabel.length() == 0))
            {
              labelsMatch = true;
            }
            else
            {
              for (int k = 0; k < vlCount; k++)
              {
                if (!currPackageLabel.equals(docVersions.getVersionLabel(k)))
                  continue;
                labelsMatch = true;
                break;
              }
            }

            // The type matches by exact name or by subtype. Failing either the label test or the
            // type test moves on to the next package.
            if ((!labelsMatch) || ((!docType.getName().equals(currPackageType)) && (!docType.isSubTypeOf(currPackageType))))
            {
              continue;
            }

            List objIdList = new ArrayList(1);
            objIdList.add(attachmntId.toString());
            insertDocuments(currPckgName, objIdList);
            usedPackages.addElement(currPckgName);

            packageAssigned = true;
            break;
          }
        }

      }
      catch (DfException localDfException)
      {
      }

      if (packageAssigned) {
        continue;
      }
      packagesCount++;
    }
    // Forces the top form to reload its data so the grids show the inserted documents.
    getTopForm().setRefreshDataRequired(true, true);

    if (packagesCount > 0)
    {
      Object[] args = new Object[1];
      args[0] = String.valueOf(packagesCount);
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_WARNING_INIT_ATTACHMENTS_MATCHING", args, null);
    }
  }

  /**
   * Inserts into every package whose name equals packageName, searching the full unfiltered
   * attachment list. If packageName is null or matches no package, nothing is inserted and no
   * error is raised.
   */
  private void insertDocuments(String packageName, Collection objectIds)
  {
    StartWorkflowState state = getStartWorkflowState();
    List attachmentList = state.getAttachments();
    int packagesCount = attachmentList.size();

    for (int i = 0; i < packagesCount; i++) {
      StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState)attachmentList.get(i);
      if (attachment.getPackageName().equals(packageName))
        attachment.insertDocuments(objectIds);
    }
  }

  /**
   * Drops the state copy that onRemoveAttachment and onaction put into SessionState.
   */
  public void onExit()
  {
    super.onExit();
    if (this.m_processId != null)
    {
      SessionState.removeAttribute(this.m_processId);
    }
  }

  public void onRefreshData()
  {
    super.onRefreshData();
    updateControls();
  }

  /**
   * updateControls runs again while a locator add is pending, and then the pending package name is
   * cleared. The locator's return must therefore arrive before this render, or onReturnFromLocator
   * inserts into no package.
   */
  public void onRender()
  {
    super.onRender();
    updateControls();

    if (this.m_assignAttchmentToPackageName != null) {
      updateControls();
      this.m_assignAttchmentToPackageName = null;
    }
  }

  public int getAttachmentCount()
  {
    return this.m_attachmentCount;
  }

  public String getShowingFormId()
  {
    return this.m_showingFormId;
  }

  public int getEmptyAttachmentCount()
  {
    return this.m_emptyAttachmentCount;
  }

  public int getWorkflowAttachmentCount()
  {
    return this.m_wfAttachmentCount;
  }

  /**
   * Picks one of three routes. A foreign or reference cabinet or folder goes to the findtarget
   * action. A form instance outside a portal, for a user allowed to run existing forms, opens in
   * the container, read-only when another user holds the lock or write permission is missing.
   * Everything else, including a denied form user who also gets an error message, goes to the view
   * action.
   */
  public void onViewAttachment(Control source, ArgumentList args)
  {
    boolean defaultviewsvr = true;
    String objectId = args.get("objectId");

    if ((FolderUtil.isCabinetType(objectId)) || (FolderUtil.isFolderType(objectId)))
    {
      if ((DocbaseUtils.isForeign(objectId)) || (DocbaseUtils.isReference(objectId)))
      {
        ArgumentList argument = new ArgumentList();
        argument.add("objectId", objectId);
        argument.add("openFolder", "true");
        argument.add("isReference", "true");
        argument.add("type", args.get("type"));

        ActionService.execute("findtarget", argument, getContext(), this, null);
        return;
      }
    }

    boolean isForm = false;
    IDfSession session = getDfSession();
    try {
      isForm = WorkflowFormsUtil.isFormInstance(session, objectId);
    } catch (DfException e) {
      isForm = false;
    }
    if ((isForm) && (!EnvironmentService.getEnvironment().isPortalEnvironment()))
    {
      boolean hasPermissionExFormExecute = WorkflowFormsUtil.canExecuteExistingForms(args, getContext(), this);

      if (hasPermissionExFormExecute)
      {
        defaultviewsvr = false;
        showForm(objectId, args.get("formTemplateId"), (WorkflowFormsUtil.isLockedByOtherUser(objectId, this)) || (!WorkflowFormsUtil.hasWritePermissionOnForm(objectId, this)), false);
      }
      else
      {
        defaultviewsvr = true;
        setErrorMessage("MSG_ERROR_NOT_FORM_USER");
      }
    }

    if (defaultviewsvr)
    {
      ActionService.execute("view", args, getContext(), this, null);
    }
  }

  /**
   * An empty package with a form template, and not flagged form-for-properties, starts a new form
   * instance. Otherwise the document locator opens. An unknown package name does nothing.
   */
  public void onSelectEmptyAttachment(Control source, ArgumentList args)
  {
    StartWorkflowState.AttachmentState attachment = findAttachmentByName(args.get("packageName"));
    if (attachment != null) {
      IDfId templateId = attachment.getFormTemplateId();
      if ((!attachment.isFormForProperties()) && (templateId != null) && (!templateId.isNull()))
      {
        onNewFormAttachment(source, args);
      }
      else
        onAddAttachment(source, args);
    }
  }

  /**
   * Checks in order: the user may create forms, a template id is given, and the package exists;
   * any failure stops with no change. The new instance is recorded in m_createdFormIds before it
   * is inserted and shown, so a later removal or cancel deletes it.
   */
  public void onNewFormAttachment(Control source, ArgumentList args)
  {
    boolean hasPermissionExFormNew = WorkflowFormsUtil.canExecuteNewForms(args, getContext(), this);

    if (!hasPermissionExFormNew)
    {
      setErrorMessage("MSG_ERROR_NOT_FORM_USER");
      return;
    }

    String formTemplateId = args.get("formTemplateId");
    if ((formTemplateId == null) || (formTemplateId.length() == 0))
    {
      return;
    }

    String assignedPackageName = args.get("packageName");
    StartWorkflowState.AttachmentState attachment = findAttachmentByName(assignedPackageName);

    if (attachment == null) {
      return;
    }
    String formSaveFolderPath = args.get("formSaveFolderPath");
    String userDefaultFormACL = args.get("userDefaultFormACL");
    String formInstanceId = null;
    try
    {
      formInstanceId = WorkflowFormsUtil.createFormInstance(getDfSession(), formTemplateId, formSaveFolderPath, userDefaultFormACL);
    }
    catch (DfException e)
    {
      e.printStackTrace();
      setErrorMessage("MSG_ERROR_CANNOT_INSTANTIATE_FORM");
      return;
    }
    // An empty or null id from createFormInstance is treated like an exception: nothing is
    // recorded or inserted.
    if ((formInstanceId == null) || (formInstanceId.length() == 0))
    {
      setErrorMessage("MSG_ERROR_CANNOT_INSTANTIATE_FORM");
      return;
    }
    if (this.m_createdFormIds == null) {
      this.m_createdFormIds = new Vector();
    }
    this.m_createdFormIds.addElement(formInstanceId);
    List objectIds = new ArrayList(1);
    objectIds.add(formInstanceId);
    insertDocuments(assignedPackageName, objectIds);
    showForm(formInstanceId, formTemplateId, false, true);
    getTopForm().setRefreshDataRequired(true, true);
  }

  /**
   * Clears the cached showing id before the container hides the form, keeping getShowingFormId in
   * step.
   */
  protected void hideForm(String formId)
  {
    this.m_showingFormId = null;

    ((StartWorkflow)getContainer()).hideForm(formId);
  }

  protected void showForm(String formId, String formTemplateId, boolean readOnly)
  {
    showForm(formId, formTemplateId, readOnly, false);
  }

  protected void showForm(String formId, String formTemplateId, boolean readOnly, boolean showAtTop)
  {
    this.m_showingFormId = formId;

    ((StartWorkflow)getContainer()).showForm(formId, formTemplateId, readOnly, showAtTop);
  }

  /**
   * Reports the same message key two ways: as the component's return error and as a non-fatal
   * error on the page.
   */
  private void setErrorMessage(String errorId)
  {
    setReturnError(errorId, null, null);
    WebComponentErrorService.getService().setNonFatalError(this, errorId, null);
  }

  /**
   * Handles completion of two actions and then rebuilds the grids for any action name. For
   * addwfattachment, only the first selected locator row becomes a workflow attachment. For a
   * successful removal, the form is hidden, and it is deleted from the repository only if this
   * component created it.
   */
  public void onComplete(String actionName, boolean actionSuccess, Map result)
  {
    if (("addwfattachment".equals(actionName)) && (actionSuccess))
    {
      if (result == null)
      {
        return;
      }
      LocatorItemResultSet selectedDocs = (LocatorItemResultSet)result.get("_locator_sel");
      if ((selectedDocs != null) && (selectedDocs.first())) {
        String objId = selectedDocs.getObject("r_object_id").toString();
        String objType = selectedDocs.getObject("r_object_type").toString();
        IDfId docId = new DfId(objId);
        try
        {
          getStartWorkflowState().addWorkflowAttachment(objType, docId);
        }
        catch (DfException dfe)
        {
          WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_FORM_INSTANCE", dfe);
        }
      }
    }
    else if (("removestartwfattachment".equals(actionName)) && (actionSuccess))
    {
      Boolean removeResult = (Boolean)result.get("isRemoved");
      if ((removeResult != null) && (removeResult.booleanValue()))
      {
        String currentFormInstanceId = this.m_removingAttachmentId;
        hideForm(this.m_removingAttachmentId);

        if ((this.m_createdFormIds != null) && (this.m_createdFormIds.indexOf(currentFormInstanceId) >= 0))
        {
          try
          {
            WorkflowFormsUtil.deleteFormInstance(getDfSession(), currentFormInstanceId, this);
            // The id is dropped from the list only after a successful delete, so a failed delete
            // stays listed for deleteNewFormAttachments.
            this.m_createdFormIds.removeElement(currentFormInstanceId);
          } catch (DfException e) {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_FORM_INSTANCE", e);
          }

        }

      }

      this.m_removingAttachmentId = null;
    }

    updateControls();
  }

  /**
   * Remembers which document is being removed and publishes the state under the process id so the
   * action can reach it. Passing this as the completion listener routes the result to onComplete.
   */
  public void onRemoveAttachment(Control source, ArgumentList args)
  {
    this.m_removingAttachmentId = args.get("docId");
    SessionState.setAttribute(this.m_processId, getStartWorkflowState());
    ActionService.execute("removestartwfattachment", args, getContext(), this, this);
  }

  /**
   * Builds the locator filter from the package: its required type, the form template unless
   * useFormForProperties is "true" (a missing argument counts as false), and its labels. One label
   * is passed as a String and several as a String[]; for example, two labels give a two-element
   * array. The chosen package is kept for onReturnFromLocator.
   */
  public void onAddAttachment(Control source, ArgumentList args)
  {
    this.m_assignAttchmentToPackageName = args.get("packageName");
    String formTemplateId = args.get("formTemplateId");
    boolean useFormForProperties = Boolean.valueOf(args.get("useFormForProperties")).booleanValue();
    StartWorkflowState.AttachmentState attachment = findAttachmentByName(this.m_assignAttchmentToPackageName);
    if (attachment != null) {
      ArgumentList params = new ArgumentList();
      params.add("objecttype", attachment.getRequiredType());
      if (!useFormForProperties) {
        params.add("formTemplateId", formTemplateId);
      }
      List labels = attachment.getRequiredLabel();
      int tmplSize;
      if ((tmplSize = labels.size()) > 0)
      {
        if (tmplSize == 1)
        {
          params.add("versionlabel", (String)labels.get(0));
        }
        else
        {
          String[] strLabels = new String[tmplSize];
          for (int i = 0; i < tmplSize; i++) {
            strLabels[i] = ((String)labels.get(i));
          }
          params.add("versionlabel", strLabels);
        }
      }
      setComponentNested("attachmentlocatorcontainer", params, getContext(), new FormActionReturnListener(this, "onReturnFromLocator"));
      getTopForm().setRefreshDataRequired(true, true);
    }
  }

  /**
   * Rebinds the attached-documents grid and the missing-attachments grid from the shared state,
   * plus the workflow-attachment grid when that type exists. Each count is stored for the getters.
   * Only the first grid keeps its current page across the rebuild.
   */
  protected void updateControls()
  {
    StartWorkflowState state = getStartWorkflowState();

    Datagrid attachmentsGrid = (Datagrid)getControl(ATTACHMENT_GRID_CONTROL_NAME, Datagrid.class);

    DataProvider provider = attachmentsGrid.getDataProvider();
    // The page is read before the result set is replaced and re-applied after initBind. A provider
    // with no data handler yet starts at page 0.
    int currentPage = provider.getDataHandler() != null ? provider.getDataHandler().getCurrentPage() : 0;
    ScrollableResultSetAdapter attachmentsSet = new ScrollableResultSetAdapter(getResultSet(state, null, 3));
    this.m_attachmentCount = attachmentsSet.getResultsCount();
    provider.setScrollableResultSet(attachmentsSet);
    provider.initBind();
    provider.getDataHandler().setCurrentPage(currentPage);

    Datagrid emptyAttachmentsGrid = (Datagrid)getControl(MISSING_ATTACHMENT_GRID_CONTROL_NAME, Datagrid.class);

    provider = emptyAttachmentsGrid.getDataProvider();
    attachmentsSet = new ScrollableResultSetAdapter(getResultSet(state, null, 4));
    this.m_emptyAttachmentCount = attachmentsSet.getResultsCount();
    provider.setScrollableResultSet(attachmentsSet);

    // Reset first so the count reads 0 when workflow attachments are not supported.
    this.m_wfAttachmentCount = 0;
    if (isAddWfAttachmentSupported())
    {
      Datagrid wfAttachmentGrid = (Datagrid)getControl(WF_ATTACHMENT_GRID_CONTROL_NAME, Datagrid.class);

      provider = wfAttachmentGrid.getDataProvider();
      attachmentsSet = new ScrollableResultSetAdapter(getWorkflowAttachmentResultSet(state, null));
      this.m_wfAttachmentCount = attachmentsSet.getResultsCount();
      provider.setScrollableResultSet(attachmentsSet);
    }
  }

  /**
   * Overridable factory; passing null ids together with a state code selects which attachments the
   * grid lists.
   */
  protected StartAttachmentResultSet getResultSet(StartWorkflowState state, String[] ids, int attachState)
  {
    return new StartAttachmentResultSet(getDfSession(), state, ids, attachState);
  }

  protected WorkflowAttachmentResultSet getWorkflowAttachmentResultSet(StartWorkflowState state, String[] ids)
  {
    return new WorkflowAttachmentResultSet(getDfSession(), state, ids);
  }

  /**
   * A null result map or an empty selection leaves the packages unchanged. Only the first selected
   * row is inserted, into the package chosen in onAddAttachment.
   */
  public void onReturnFromLocator(Component component, Map results)
  {
    if (results == null) {
      return;
    }
    LocatorItemResultSet selectedDocs = (LocatorItemResultSet)results.get("_locator_sel");

    if ((selectedDocs != null) && (selectedDocs.first())) {
      String strObjectId = null;

      try {
        // A failure reading the object id is reported non-fatally, and nothing is inserted.
        strObjectId = selectedDocs.getObject("r_object_id").toString();
      }
      catch (WrapperRuntimeException ex)
      {
        strObjectId = null;

        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INSERT_ATTACHMENT", ex);
      }

      if (strObjectId != null) {
        List objectIds = new ArrayList(1);
        objectIds.add(strObjectId);
        insertDocuments(this.m_assignAttchmentToPackageName, objectIds);
      }
    }
  }

  /**
   * Returns the first package with that name, or null for an empty list or no match. The variable
   * is reset each pass so a miss cannot leak the last element.
   */
  protected StartWorkflowState.AttachmentState findAttachmentByName(String packageName)
  {
    StartWorkflowState state = getStartWorkflowState();
    StartWorkflowState.AttachmentState attachment = null;
    List attachmentList = state.getAttachments();
    int packagesCount = attachmentList.size();
    for (int i = 0; i < packagesCount; i++) {
      attachment = (StartWorkflowState.AttachmentState)attachmentList.get(i);
      if (attachment.getPackageName().equals(packageName)) {
        break;
      }
      attachment = null;
    }
    return attachment;
  }

  private void updateContext()
  {
    getContext().set("processId", this.m_processId);
  }

  /**
   * New form instances are deleted only when the superclass allows the cancel; otherwise they are
   * kept.
   */
  public boolean onCancelChanges()
  {
    if (!super.onCancelChanges())
    {
      return false;
    }

    return deleteNewFormAttachments();
  }

  /**
   * Attempts every tracked instance; a failed delete is reported and the loop continues. The list
   * is then cleared even for failures, so those instances are not retried. Returns true in all
   * cases.
   */
  protected boolean deleteNewFormAttachments()
  {
    if (this.m_createdFormIds == null)
    {
      return true;
    }

    int deleteCount = this.m_createdFormIds.size();
    for (int i = 0; i < deleteCount; i++)
    {
      try
      {
        WorkflowFormsUtil.deleteFormInstance(getDfSession(), (String)this.m_createdFormIds.elementAt(i), this);
      } catch (DfException de) {
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_FORM_INSTANCE", de);
      }
    }
    this.m_createdFormIds = null;

    return true;
  }

  /**
   * After the superclass handles the action, the current state is stored under the process id so
   * the launched action can find it.
   */
  public void onaction(ActionControl actionControl, ArgumentList argList)
  {
    super.onaction(actionControl, argList);

    SessionState.setAttribute(this.m_processId, getStartWorkflowState());
  }

  /**
   * Blocks commit while any non-optional package holds no document. For example, one required
   * package with 0 ids returns false even if every optional package is filled.
   */
  public boolean canCommitChanges() {
    List attachmentList = getStartWorkflowState().getAttachments();

    int attachmentCount = attachmentList.size();
    for (int i = 0; i < attachmentCount; i++) {
      StartWorkflowState.AttachmentState attachment = (StartWorkflowState.AttachmentState)attachmentList.get(i);
      if ((!attachment.isOptional()) && (attachment.getDocumentIds().size() == 0))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Looks up the dmi_wf_attachment type once per component and caches whether it exists. A
   * DfException returns false without caching, so the next call tries the lookup again.
   */
  public boolean isAddWfAttachmentSupported()
  {
    boolean isSupported;
    try
    {
      if (this.m_isAddWfAttachmentSupported == null)
      {
        IDfSession session = getDfSession();
        IDfType wfAttachmentType = session.getType("dmi_wf_attachment");
        this.m_isAddWfAttachmentSupported = (wfAttachmentType != null);
      }
      isSupported = this.m_isAddWfAttachmentSupported.booleanValue();
    }
    catch (DfException e)
    {
      isSupported = false;
    }
    return isSupported;
  }

  /**
   * The top form must implement IStartWorkflowContainer. All methods here read and change this one
   * shared state object.
   */
  protected StartWorkflowState getStartWorkflowState()
  {
    return ((IStartWorkflowContainer)getTopForm()).getStartWorkflowState();
  }
}
