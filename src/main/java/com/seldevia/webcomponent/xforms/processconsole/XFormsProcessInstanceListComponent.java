/*
 * Shows a form-driven list of process instances and rebuilds its sort and filters from the form's
 * search fields. onInit works out the form id from the arguments, from the role's form mapping or
 * from the default form name. It then routes the form's "onUpdateResultset" event to
 * onUpdateProcessInstanceList and loads the form. That handler records the list control and
 * element, and updateControls builds or resets the instance list, sets the default sort and calls
 * setupFilterSpec before handing the list to the control. Filter state persists across refreshes
 * in a root filter spec, a nested filter replaced on each pass, and named predicate fields kept so
 * the next pass can remove them. Navigation notifications only flag a refresh, and onRefreshData
 * then reruns updateControls.
 */
package com.seldevia.webcomponent.xforms.processconsole;

import com.seldevia.bpm.instancelist.IInstanceList;
import com.seldevia.bpm.instancelist.IInstanceListAttrDescriptor;
import com.seldevia.bpm.instancelist.IInstanceListFactory;
import com.seldevia.bpm.instancelist.IInstanceListObjectType;
import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.expression.IExpressionSet;
import com.seldevia.tools.expression.SingleExpression;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsProcessInstanceList;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;
import com.seldevia.webcomponent.navigation.NavigationObservable;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.webcomponent.xforms.XformsListHelper;
import com.seldevia.xforms.engine.chiba.ListViewControl;
import com.seldevia.xforms.engine.chiba.ProcessInstanceListControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * The Observer role marks data for refresh on navigation changes, the IOpenItemContainer role
 * registers the component as an open tab item, and the IActionCompleteListener callbacks have
 * empty bodies.
 */
public class XFormsProcessInstanceListComponent extends XFormsComponent implements Observer, IActionCompleteListener, IOpenItemContainer
{

  /**
   * Any exception during the form lookup is caught and ignored, so the validity check further down
   * decides using whatever TEMPLATE_ID_ARG then holds. With an id, the component initializes,
   * wires the update event and loads the form; without one it only reports a non-fatal error.
   */
  public void onInit(ArgumentList argList)
  {
    try {
      // An explicit searchtemplateId argument skips the role-based lookup entirely.
      String formId = argList.get("searchtemplateId");
      if (formId == null) {
        String formName = null;
        String role = (String)SessionState.getAttribute("selectedrole");
        // Each mapping row holds the form name in column 1, and only the first row is consulted;
        // for example a mapping of {{"x", "FormA"}} yields formName "FormA".
        String pilOIDToFormNameMapping[][] = TaskSpaceUtil.getApplicationManager(
            (String) SessionState.getAttribute("app"), getCurrentDocbase()
            ).getPILTypeFormMapping(role);
        if (pilOIDToFormNameMapping != null && pilOIDToFormNameMapping.length >= 1) {
          formName = pilOIDToFormNameMapping[0][1];
        }

        // if no form is mapped for the active role and application, use the default form
        if (formName != null) {
          formId = TaskSpaceUtil.getFormIdByName(formName);
        } else {
          formId = TaskSpaceUtil.getFormIdByName(lookupString(TEMPLATE_NAME));
        }
      }
      // The resolved id is stored under TEMPLATE_ID_ARG because both super.onInit and the check
      // below read it from there; it can be null if the name lookup finds nothing.
      argList.replace(TEMPLATE_ID_ARG, formId);
      // optional workflow id used to filter the list
      String workflowId = argList.get("objectId");
      if (workflowId != null && workflowId.length() > 0 ) {
        // A non-empty objectId makes setupFilterSpec add a process_id predicate and skip the
        // first-time empty filter; onUpdateProcessInstanceList clears it after the first update.
        m_processId = workflowId;
      }
      // Makes the first setupFilterSpec call take its special first-display path.
      m_isFirstTime = true;
    } catch (Exception e) {
    }
    // The id must be non-null and non-empty; otherwise no listener, observer or form load is set
    // up.
    if(null!=argList.get(TEMPLATE_ID_ARG)&&argList.get(TEMPLATE_ID_ARG).length()!=0){
      // Saved view arguments are taken out of the client session so setClientEvent below replays
      // them a single time.
      ArgumentList drlViewArgs = (ArgumentList)ClientSessionState.getAttribute("__drlViewArg");
      if (drlViewArgs != null)
      {
        ClientSessionState.removeAttribute("__drlViewArg");
      }
      super.onInit(argList);
      // Fires once per control initialized on the form; only XForms controls whose form declares
      // onUpdateResultset get that event bound to onUpdateProcessInstanceList on this form.
      IControlListener xformsControlListener = new IControlListener()
      {
        public void onControlInitialized(Form form, Control control)
        {
          if ((control instanceof XForms))
          {
            XForms xformsControl = (XForms)control;

            String[] formEvents = xformsControl.getEventNames();
            if (formEvents != null)
            {
              // The set serves only for the membership test below.
              Set<String> eventNamesSet = new HashSet<String>();

              for (String eventName : formEvents)
              {
                eventNamesSet.add(eventName);
              }

              if (eventNamesSet.contains("onUpdateResultset"))
              {
                xformsControl.setEventHandler("onUpdateResultset", "onUpdateProcessInstanceList", form);
              }
            }
          }
        }
      };
      addControlListener(xformsControlListener);

      // The matching deleteObserver call sits in onExit; until then each navigation notification
      // reaches update().
      NavigationObservable.getObservable(this).addObserver(this);

      // Clears cached list state so a re-init starts fresh; updateControls returns early until an
      // update event sets the columns again.
      m_processInstanceListElement = null;
      m_xforms = null;
      m_processInstanceList = null;
      m_columns = null;
      m_rootFilterSpec = null;
      m_filterSpec = null;
      m_xformsProcessInstanceListCtrlName = null;

      if (drlViewArgs != null) {
        setClientEvent("onDrlView", drlViewArgs);
      }
      XForms control = (XForms) getControl("xform1", XForms.class);
      // Loads the form for the resolved id into the control named "xform1" using the current
      // session.
      XformsListHelper.loadForm(argList.get(TEMPLATE_ID_ARG), control, getDfSession());
    }else{
      // invalid process instance list form id
      WebComponentErrorService.getService().setNonFatalError(this, MSG_INVALID_INSTANCE_FORM_ID, null);
    }
  }
  public String getProcessId(){
    return m_processId;
  }
  /**
   * Returns the first-time message key exactly once and then switches to MSG_EMPTY_LIST_WORKFLOWS
   * for good: the first call returns MSG_EMPTY_LIST_WORKFLOWS_FIRST_TIME, and every later call
   * returns MSG_EMPTY_LIST_WORKFLOWS.
   */
  public String getNoDataMsg() {
    if(m_noDataMSG.equals(MSG_EMPTY_LIST_WORKFLOWS_FIRST_TIME)){
      m_noDataMSG = MSG_EMPTY_LIST_WORKFLOWS;
      return MSG_EMPTY_LIST_WORKFLOWS_FIRST_TIME;
    }else{
      return m_noDataMSG ;
    }
  }

  /**
   * Ends the component by setting the return on the top form.
   */
  public void onCancelTrigger(Control control, ArgumentList arglist)
  {
    ((Component)getTopForm()).setComponentReturn();
  }

  /**
   * Expects a non-null element, since the column cache is read from it right away.
   */
  public void setProcessInstanceListControl(ProcessInstanceListControl processInstanceListElement)
  {
    m_processInstanceListElement = processInstanceListElement;
    setProcessInstanceListColumns(m_processInstanceListElement);
  }

  private void setProcessInstanceListColumns(ProcessInstanceListControl processInstanceListElement)
  {
    // m_columns gates updateControls, which does nothing while it is null.
    m_columns = processInstanceListElement.getColumns();
  }

  public ProcessInstanceListControl getProcessInstanceListControl()
  {
    return m_processInstanceListElement;
  }

  /**
   * Returns the cached column list reference held by this component.
   */
  public List<ListViewControl.Column> getColumns() {
    return this.m_columns;
  }

  /**
   * Detaches from the navigation observable so this component stops receiving update() calls after
   * exit.
   */
  public void onExit()
  {
    super.onExit();
    Observable obs = NavigationObservable.getObservable(this);
    if (obs != null)
    {
      obs.deleteObserver(this);
    }
  }

  /**
   * Runs after the framework refresh triggered by update(), so each navigation change rebuilds the
   * list.
   */
  public void onRefreshData()
  {
    super.onRefreshData();
    updateControls();
  }

  /**
   * Every notification is treated alike and its argument is ignored; the actual reload happens
   * later in onRefreshData.
   */
  public void update(Observable obs, Object arg)
  {
    setRefreshDataRequired(true, true);
  }

  /**
   * Looks the element up first through the control named "xform1" and then through the first
   * contained XForms control; when the second lookup finds a control, its result is the one kept.
   * If neither finds a control, the element and columns stay as they were.
   */
  private void setInstanceListElement(String ctrlElementId)
  {
    m_xforms = ((XForms)getControl("xform1", XForms.class));
    if (m_xforms != null)
    {
      // The double cast through Object lets the form element result be treated as a
      // ProcessInstanceListControl.
      ProcessInstanceListControl processInstanceListElement = (ProcessInstanceListControl)(Object)m_xforms.getXFormsElementById(ctrlElementId);

      m_processInstanceListElement = processInstanceListElement;
      setProcessInstanceListColumns(m_processInstanceListElement);
    }

    // Stops at the first XForms control among the contained controls.
    Iterator<Control> iter = getContainedControls();
    while (iter.hasNext())
    {
      Control control = (Control)iter.next();
      if (control instanceof XForms)
      {
        m_xforms = ((XForms)control);
        break;
      }
    }
    if (m_xforms != null)
    {
      ProcessInstanceListControl processInstanceListElement = (ProcessInstanceListControl)(Object)m_xforms.getXFormsElementById(ctrlElementId);

      m_processInstanceListElement = processInstanceListElement;
      setProcessInstanceListColumns(m_processInstanceListElement);
    }
  }

  /**
   * Builds the list only on the first call, with page size DEFAULT_PAGE_SIZE (10) and cache
   * DEFAULT_CACHE_SIZE (100) plus a view spec from the columns. Later calls reset the same list.
   * Each call reapplies the default sort and filters, then pushes the list into the control named
   * by m_xformsProcessInstanceListCtrlName, which must have been set by the update event.
   */
  public void updateControls()
  {
    if (m_columns == null) {
      return;
    }

    if (m_processInstanceList == null)
    {
      m_processInstanceList = getProcessInstanceListFactory().createInstanceList(DEFAULT_PAGE_SIZE, DEFAULT_CACHE_SIZE);
      setupViewSpec();
    }
    else
    {
      m_processInstanceList.reset();
      // setFilterSpec appends process names on every pass, so they are cleared here to avoid
      // carrying values from an earlier search.
      m_processes.clear();
    }

    // The sort attribute is added only when the column resolves to a descriptor; the second
    // argument is true only when the column's sort order is "ASC" in any case.
    ListViewControl.Column defSortCol = m_processInstanceListElement.getDefaultSortColumn();
    if (defSortCol != null) {
      IInstanceListAttrDescriptor colDesc = getAttrDescriptor(defSortCol.getName(), defSortCol.getDataType().getName());
      if (colDesc != null) {
        ISortSpec sortspec = getProcessInstanceListFactory().createSortSpec();
        sortspec.addSortAttribute(colDesc, "ASC".equalsIgnoreCase(defSortCol.getSortOrder()), true);
        m_processInstanceList.setSortSpec(sortspec);
      }
    }

    // Filters must be rebuilt before the control reads the list below.
    setupFilterSpec();

    XFormsProcessInstanceList xformsProcessInstanceListCtrl = ((XFormsProcessInstanceList)getControl(m_xformsProcessInstanceListCtrlName));

    xformsProcessInstanceListCtrl.updateControl(m_processInstanceList);
  }

  /**
   * Adds one view attribute per element column that resolves to a descriptor, skipping those that
   * do not. When the list has no view spec, an error is reported and no columns are added.
   */
  private void setupViewSpec()
  {
    IViewSpec viewSpec = m_processInstanceList.getViewSpec();
    if (viewSpec == null)
    {
      setErrorMessage("MSG_VIEW_SPEC_MISSING", new Exception(getString("MSG_VIEW_SPEC_MISSING")));
    }
    else
      for (ListViewControl.Column column : m_processInstanceListElement.getColumns()) {
        IInstanceListAttrDescriptor attrDesc = 
          getAttrDescriptor(column.getName(), 
          column.getDataType().getName());
        if (attrDesc != null)
        {
          viewSpec.addAttribute(attrDesc);
        }
      }
  }

  /**
   * Runs only once a root filter exists. The process-name and process-id fields are also nulled
   * because setupFilterSpec re-adds the process-name predicate only when its field is null. The
   * other fields keep their references until setFilterSpec overwrites them.
   */
  private void clearPreviousFilters()
  {
    if (m_rootFilterSpec != null) {
      // The version label and the all-versions flag are cleared here, so each refresh reads the
      // version choice anew.
      m_versionLabel = null;
      m_searchAllVersions = false;
      if (m_stateFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_stateFilterPredicate);
      if (m_objectNameFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_objectNameFilterPredicate);
      if (m_processNameFilterPredicate != null) {
        m_rootFilterSpec.removePredicate(m_processNameFilterPredicate);
        m_processNameFilterPredicate = null;
      }
      if (m_processIdFilterPredicate != null) {
        m_rootFilterSpec.removePredicate(m_processIdFilterPredicate);
        m_processIdFilterPredicate = null;
      }
      if (m_versionFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_versionFilterPredicate);
      if (m_searchAllFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_searchAllFilterPredicate);
      if (m_supervisorFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_supervisorFilterPredicate);
      if (m_containingTasksFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_containingTasksFilterPredicate);
      if (m_performerNamePredicate != null)
        m_rootFilterSpec.removePredicate(m_performerNamePredicate);
      if (m_dummyFilterPredicate != null)
        m_rootFilterSpec.removePredicate(m_dummyFilterPredicate);
    }
  }

  /**
   * The root spec is fetched from the list once and reused. After the first-display path, each
   * call replaces the nested filter, removes the named root predicates, applies the form's
   * expressions and the element's expression set, adds the process id and process-name predicates,
   * and then resets the list and sets the filter.
   */
  private void setupFilterSpec()
  {
    if (m_rootFilterSpec == null)
    {
      m_rootFilterSpec = m_processInstanceList.getFilterSpec();
    }

    // on the first display without a workflow id, use a filter that matches nothing
    if(m_isFirstTime && m_processId == null){
      // Compares R_OBJECT_ID on object type 2 with a fixed quoted literal and returns without
      // reading the form. Because m_isFirstTime is cleared, the next refresh takes the normal
      // path, where clearPreviousFilters removes this predicate.
      m_dummyFilterPredicate =  m_rootFilterSpec.addComparisonPredicate(getProcessInstanceListFactory().getInstanceListObjectType(2), R_OBJECT_ID, IFilterSpec.ComparisonOperation.EQUAL, false, "'00000000'");
      m_processInstanceList.setFilterSpec(m_rootFilterSpec);
      m_isFirstTime = false;
      return;
    }
    m_isFirstTime = false;

    
    // Removing and re-adding the nested filter drops all predicates the previous pass added to it
    // in one step.
    if (m_filterSpec == null)
    {
      m_filterSpec = m_rootFilterSpec.addNestedFilter(true);
    }
    else {
      m_rootFilterSpec.removePredicate(m_filterSpec);
      m_filterSpec = m_rootFilterSpec.addNestedFilter(true);
    }

    // The nested filter is replaced before the named root predicates are removed, and both happen
    // before setFilterSpec adds new ones, so nothing from the last search survives.
    clearPreviousFilters();

    // The form's filter values come first, then the element's own expression set; each one is
    // applied to the nested filter.
    List filterValues = XformsListHelper.getFilterValues((XForms) getControl("xform1", XForms.class));
    filterValues.add(m_processInstanceListElement.getExpressionSet());
    for (Iterator iter = filterValues.iterator(); iter.hasNext(); )
    {
      ExpressionSet expr = (ExpressionSet)iter.next();
      setFilterSpec(m_filterSpec, expr);
    }

    // Matches process_id on object type 2 against the quoted id, so the list narrows to the
    // workflow passed in as objectId.
    if (m_processId != null) {
      IInstanceListAttrDescriptor attrDesc = getProcessInstanceListFactory().createAttrDescriptor(getProcessInstanceListFactory().getInstanceListObjectType(2), "process_id");
      m_processIdFilterPredicate= m_rootFilterSpec.addComparisonPredicate(attrDesc
          .getType(), attrDesc.getAttr(), IFilterSpec.ComparisonOperation.EQUAL, 
          false, DfUtil.toQuotedString(m_processId) );
    }

    // Process names collected by setFilterSpec become one IN predicate on the root; for example
    // entries "P1" and "p2" arrive as the quoted lowercase values "p1" and "p2".
    if ((m_processes.size() > 0) && (m_processNameFilterPredicate == null))
    {
      m_processNameFilterPredicate = 
        m_rootFilterSpec.addInPredicate(
        getProcessInstanceListFactory()
        .getInstanceListObjectType(4), 
        getProcessInstanceListFactory()
        .getAttrDescriptor(7).getAttr(), 
        false, true, 
        m_processes);
    }
    // An empty nested filter is dropped so the root carries no empty group.
    if (m_filterSpec.getPredicateCount() == 0)
      m_rootFilterSpec.removePredicate(m_filterSpec);
    // The list is reset before the new filter is set so paging restarts under it.
    m_processInstanceList.reset();
    m_processInstanceList.setFilterSpec(m_rootFilterSpec);
  }

  /**
   * A null, empty or "CURRENT" value leaves both fields as clearPreviousFilters left them. "ALL"
   * sets m_searchAllVersions, and any other text becomes the label; for example "1.0" sets
   * m_versionLabel to "1.0".
   */
  private void resolveVersionBasedSearch(String searchVersion) {
    if ((searchVersion == null) || (searchVersion.length() == 0) || ("CURRENT".equals(searchVersion)));
    else if ("ALL".equals(searchVersion)) m_searchAllVersions = true;
    else m_versionLabel = searchVersion;
  }

  /**
   * Maps the runtime state choice to the code compared in the filter. A value of 10 means no state
   * filter, because setFilterSpec skips it. Any other unmatched text returns -1, which
   * setFilterSpec applies as the compared value.
   */
  private int resolveWorkflowRuntimeState(String runtimeState)
  {
    if ((runtimeState == null) || (runtimeState.length() == 0) || ("SHOW_ALL".equals(runtimeState))) return 10;
    if ("SHOW_DORMANT".equals(runtimeState)) return 0;
    if ("SHOW_RUNNING".equals(runtimeState)) return 1;
    if ("SHOW_HALTED".equals(runtimeState)) return 3;

    return -1;
  }

  /**
   * Walks the expression tree recursively. A single expression with a blank value or an
   * unresolvable operator is skipped. Process-name, object-name, supervisor, version, state,
   * containing-tasks and performer attributes go to named predicates on the root or to
   * m_processes. Other attributes are added to the given filter as a date, comparison or string
   * search predicate. A group becomes a nested filter that is removed again if it stays empty.
   */
  private void setFilterSpec(IFilterSpec filter, IExpressionSet exp)
  {
    if (((Object)exp instanceof SingleExpression))
    {
      SingleExpression single = (SingleExpression)(Object)exp;

      String value = XformsListHelper.resolveValue(single, m_processInstanceListElement);

      if ((value == null) || (value.trim().length() == 0)) return;

      EXPRESSIONTYPE type = single.getType();
      Object resolveOp = XformsListHelper.getOperation(type, single.getOperator());
      
      if(resolveOp==null) return;
      
      Object tmpValue = XformsListHelper.getValueObject(type, value, null);
      // A colon marks an SDT attribute, so "loan:amount" becomes "loan^amount" and takes the SDT
      // branch of getAttrDescriptor.
      String attrName = single.getName().replace(":", "^");

      IInstanceListFactory lf = getProcessInstanceListFactory();
      IInstanceListAttrDescriptor attrDesc = getAttrDescriptor(attrName, type.getName());
      if (attrDesc != null)
      {
        IInstanceListObjectType attrType = (IInstanceListObjectType)attrDesc.getType();
        // SDT attributes are searched by their SDT name, and all others by their attribute name.
        String attrToSearch = (attrType.isSDTComplex() || attrType.isSDTPrimitive()) ? attrDesc.getSDTName() : attrDesc.getAttr();
        if (lf.getAttrDescriptor(7).equals(attrDesc))
        {
          // Process names are collected rather than added here, so setupFilterSpec can combine
          // them into one IN predicate; values are lowercased and quoted.
          m_processes.add(DfUtil.toQuotedString(value.toLowerCase()));
        }
        else if (getProcessInstanceListFactory().getAttrDescriptor(0).equals(attrDesc))
        {
          if (m_objectNameFilterPredicate != null)
            m_rootFilterSpec.removePredicate(m_objectNameFilterPredicate);
          // EQUAL and NOT_EQUAL compare against the quoted value; any other operator is cast to a
          // string search operation and uses the converted value.
          if ((resolveOp.toString().equals("EQUAL")) || (resolveOp.toString().equals("NOT_EQUAL"))) {
            m_objectNameFilterPredicate = 
              m_rootFilterSpec.addComparisonPredicate(attrDesc
              .getType(), attrToSearch, (IFilterSpec.ComparisonOperation)resolveOp, 
              false, DfUtil.toQuotedString(value));
          }
          else
          {
            m_objectNameFilterPredicate = 
              m_rootFilterSpec.addStringSearchPredicate(
              attrDesc.getType(), attrToSearch, 
              (IFilterSpec.StringSearchOperation)resolveOp, 
              false, tmpValue);
          }
        } else if (getProcessInstanceListFactory().getAttrDescriptor(3).equals(attrDesc)) {
          // The previous supervisor predicate is removed first so only the newest one stays on the
          // root.
          if (m_supervisorFilterPredicate != null)
            m_rootFilterSpec.removePredicate(m_supervisorFilterPredicate);
          if ((resolveOp.toString().equals("EQUAL")) || (resolveOp.toString().equals("NOT_EQUAL")))
            m_supervisorFilterPredicate = 
              m_rootFilterSpec.addComparisonPredicate(
              attrDesc.getType(), attrToSearch, 
              (IFilterSpec.ComparisonOperation)resolveOp, 
              false, DfUtil.toQuotedString(value));
          else {
            m_supervisorFilterPredicate = 
              m_rootFilterSpec.addStringSearchPredicate(
              attrDesc.getType(), attrToSearch, 
              (IFilterSpec.StringSearchOperation)resolveOp, 
              false, tmpValue);
          }
        }
        else if (lf.getAttrDescriptor(8).equals(attrDesc))
        {
          // Sets m_searchAllVersions or m_versionLabel, which decide which of the two branches
          // below adds predicates.
          resolveVersionBasedSearch(value);

          IInstanceListAttrDescriptor aliasAttrDesc = 
            lf.getAttrDescriptor(6);
          // Searching all versions adds only the alias predicate, with the fourth argument set to
          // true.
          if (m_searchAllVersions) {
            if (m_searchAllFilterPredicate != null)
              m_rootFilterSpec.removePredicate(m_searchAllFilterPredicate);
            m_searchAllFilterPredicate = m_rootFilterSpec.addComparisonPredicate(
              aliasAttrDesc.getType(), aliasAttrDesc.getAttr(), IFilterSpec.ComparisonOperation.EQUAL, true, Boolean.valueOf(true));
          }

          if (!m_searchAllVersions && (m_versionLabel != null) && 
            (m_versionLabel.length() > 0) && 
            !("CURRENT".equals(m_versionLabel))) {
            // A specific label adds an exact quoted match on the version attribute and also
            // replaces the alias predicate, this time with the fourth argument set to false.
            if (m_versionFilterPredicate != null)
              m_rootFilterSpec.removePredicate(m_versionFilterPredicate);
            m_versionFilterPredicate = 
              m_rootFilterSpec.addComparisonPredicate(
              attrDesc.getType(), attrDesc.getAttr(), 
              IFilterSpec.ComparisonOperation.EQUAL, 
              false, DfUtil.toQuotedString(m_versionLabel));

            if (m_searchAllFilterPredicate != null) {
              m_rootFilterSpec.removePredicate(m_searchAllFilterPredicate);
            }
            m_searchAllFilterPredicate = 
              m_rootFilterSpec.addComparisonPredicate(
              aliasAttrDesc.getType(), aliasAttrDesc.getAttr(), 
              IFilterSpec.ComparisonOperation.EQUAL, 
              false, 
              Boolean.valueOf(true));
          }
        }
        else if (lf.getAttrDescriptor(1).equals(attrDesc))
        {
          // The SHOW_ALL result 10 adds no predicate, and any earlier state predicate remains
          // until clearPreviousFilters removes it.
          int runtimeState = resolveWorkflowRuntimeState(value);
          if (runtimeState != 10) {
            if (m_stateFilterPredicate != null)
              m_rootFilterSpec.removePredicate(m_stateFilterPredicate);
            m_stateFilterPredicate = 
              m_rootFilterSpec.addComparisonPredicate(
              attrDesc.getType(), attrDesc.getAttr(), 
              IFilterSpec.ComparisonOperation.EQUAL, 
              false, Integer.valueOf(runtimeState));
          }
        }
        else if (lf.getAttrDescriptor(11).equals(attrDesc))
        {
          String searchField = null;

          // The value is matched against the ContainingTasksStatus names ignoring case and the
          // canonical name is used, so "show_failed" becomes "SHOW_FAILED". An unmatched value
          // removes the old predicate and adds none.
          if (IInstanceListFactory.ContainingTasksStatus.SHOW_FAILED.toString().equalsIgnoreCase(value)) {
            searchField = IInstanceListFactory.ContainingTasksStatus.SHOW_FAILED.toString();
          }
          else if (IInstanceListFactory.ContainingTasksStatus.SHOW_OVERDUE.toString().equalsIgnoreCase(value)) {
            searchField = IInstanceListFactory.ContainingTasksStatus.SHOW_OVERDUE.toString();
          }
          else if (IInstanceListFactory.ContainingTasksStatus.SHOW_OVERDUE_AND_FAILED.toString().equalsIgnoreCase(value)) {
            searchField = IInstanceListFactory.ContainingTasksStatus.SHOW_OVERDUE_AND_FAILED.toString();
          }
          else if (IInstanceListFactory.ContainingTasksStatus.SHOW_OVERDUE_OR_FAILED.toString().equalsIgnoreCase(value)) {
            searchField = IInstanceListFactory.ContainingTasksStatus.SHOW_OVERDUE_OR_FAILED.toString();
          }
          if (m_containingTasksFilterPredicate != null)
            m_rootFilterSpec.removePredicate(m_containingTasksFilterPredicate);
          if (searchField != null)
            m_containingTasksFilterPredicate = 
              m_rootFilterSpec.addComparisonPredicate(
              attrDesc.getType(), attrDesc.getAttr(), 
              IFilterSpec.ComparisonOperation.EQUAL, 
              false, searchField);
        }
        else if (lf.getAttrDescriptor(13).equals(attrDesc))
        {
          if (m_performerNamePredicate != null)
            m_rootFilterSpec.removePredicate(m_performerNamePredicate);
          // EQUAL and NOT_EQUAL compare against the quoted value; the string search branch passes
          // the plain attribute name and the raw text.
          if ((resolveOp.toString().equals("EQUAL")) || (resolveOp.toString().equals("NOT_EQUAL"))) {
            m_performerNamePredicate = 
              m_rootFilterSpec.addComparisonPredicate(
              attrDesc.getType(), attrToSearch, 
              (IFilterSpec.ComparisonOperation)resolveOp, 
              false, DfUtil.toQuotedString(value));
          }
          else
          {
            m_performerNamePredicate = 
              m_rootFilterSpec.addStringSearchPredicate(
              attrDesc.getType(), attrDesc.getAttr(), 
              (IFilterSpec.StringSearchOperation)resolveOp, 
              false, value);
          }
        }
        else if ((tmpValue instanceof IDfTime))
        {
          // For IN_LAST and IN_NEXT the value is parsed as an integer interval measured from the
          // current time, so "7" with IN_LAST gives interval 7 from now; non-numeric text throws
          // NumberFormatException. Other date operations keep interval 0 and default a missing
          // unit to DAY.
          IFilterSpec.DateUnit dateUnit = XformsListHelper.getDateUnit(single);
          int interval = 0;

          if ((resolveOp.equals(IFilterSpec.DateOperation.IN_LAST)) || (resolveOp.equals(IFilterSpec.DateOperation.IN_NEXT))) {
            interval = Integer.parseInt(value);
            tmpValue = new DfTime(new Date(System.currentTimeMillis()));
          } else if (dateUnit == null) {
            dateUnit = IFilterSpec.DateUnit.DAY;
          }
          filter.addDateSearchPredicate(attrDesc.getType(), attrToSearch, 
            (IFilterSpec.DateOperation)resolveOp, dateUnit, (IDfTime)tmpValue, interval);
        } else if ((resolveOp instanceof IFilterSpec.ComparisonOperation))
        {
          // Remaining comparison operations go to the given filter, not the root, with the fourth
          // argument set to true.
          filter.addComparisonPredicate(attrDesc.getType(), attrToSearch, 
            (IFilterSpec.ComparisonOperation)resolveOp, true, 
            tmpValue);
        }
        else {
          // Anything else is treated as a string search on the given filter.
          filter.addStringSearchPredicate(attrDesc.getType(), attrToSearch, 
            (IFilterSpec.StringSearchOperation)resolveOp, false, 
            tmpValue);
        }
      }
    }
    else
    {
      ExpressionSet parentExp = (ExpressionSet)exp;
      // The nested filter's flag is true only when the group's logical operator equals 1.
      IFilterSpec newFilter = filter.addNestedFilter(parentExp
        .getLogicalOperator() == 1);
      for (Iterator iter = parentExp.getExpressions(); iter.hasNext(); )
      {
        setFilterSpec(newFilter, (IExpressionSet)iter.next());
      }
      // Removing an empty group keeps groups whose values were all blank out of the query.
      if (newFilter.getPredicateCount() == 0)
        filter.removePredicate(newFilter);
    }
  }

  public void onRender()
  {
    super.onRender();
  }

  /**
   * Bound to the form's onUpdateResultset event in onInit. The argument names match CTRL_NAME_ARG
   * and ELEMENT_ID_ARG, and each value is stored only when present, so a later event can omit
   * either one. m_processId is cleared after the update, so the workflow filter applies only to
   * the first list shown.
   */
  public void onUpdateProcessInstanceList(Control control, ArgumentList arglist)
  {
    if (arglist.get("processInstanceListCtrlName") != null) {
      m_xformsProcessInstanceListCtrlName = arglist.get("processInstanceListCtrlName");
    }

    if (arglist.get("processInstanceListElementId") != null)
    {
      setInstanceListElement(arglist.get("processInstanceListElementId"));
    }

    updateControls();
    m_processId = null;
  }


  protected void setupInlineRenderListForDatagrid(String controlName)
  {
    // Registers the tag of the first XFormsProcessInstanceList among the included form controls
    // for inline rendering; if it has no tag, an empty list is registered. This needs m_xforms to
    // be set already.
    Collection<? extends Control> values = m_xforms.getIncludedFormsControls()
        .values();
    for (Iterator<? extends Control> iter = values.iterator(); iter.hasNext();)
    {
      Control control = (Control) iter.next();
      if (control instanceof XFormsProcessInstanceList)
      {
        XFormsControlTag processInstanceListTag = m_xforms
            .getIncludedFormsControlTag(((XFormsProcessInstanceList) control)
                .getXFormsElementId());

        List<XFormsControlTag> matchingDatagrids = new ArrayList<XFormsControlTag>();

        if (processInstanceListTag != null)
        {
          matchingDatagrids.add(processInstanceListTag);
        }
        m_xforms.addInlineRenderControlTagList(matchingDatagrids);
        break;
      }
    }
  }

  public void onComplete(String errorMsg, boolean warningsOnly, Map params)
  {
  }

  public void onCacheFormInformation(
      Control control,
      ArgumentList arglist)
  {
  }

  /**
   * Resolves a column or field name to a descriptor. For "prefix.attr", the prefix picks the
   * object type by matching INSTANCE_TYPE, PROCESS_TYPE or TASK_TYPE, and an unmatched prefix
   * leaves it null. "sdt^attr" uses an SDT type cached in m_sdtMap. A leading "/" picks the type
   * from attrDataType, with text as the default. Any other name uses object type 4. Exceptions
   * yield null, and callers skip null descriptors.
   */
  public IInstanceListAttrDescriptor getAttrDescriptor(String name, String attrDataType)
  {
    IInstanceListAttrDescriptor attrDesc = null;
    try
    {
      IInstanceListFactory lf = getProcessInstanceListFactory();

      // The check uses > 0, so a dot in the first position does not count as a type prefix.
      if (name.indexOf(".") > 0)
      {
        String dfTypeName = name.substring(name.indexOf(".") + 1);
        String attName = name.substring(0, name.indexOf("."));
        IInstanceListObjectType objType = null;
        if (attName.equals(INSTANCE_TYPE))
        {
          objType = lf.getInstanceListObjectType(2);
        }
        if (attName.equals(PROCESS_TYPE))
        {
          objType = lf.getInstanceListObjectType(3);
        }
        if (attName.equals(TASK_TYPE))
        {
          objType = lf.getInstanceListObjectType(0);
        }
        attrDesc = lf.createAttrDescriptor(objType, dfTypeName);
      }
      else if (name.indexOf("^") != -1)
      {
        // Each SDT type is created once per component and reused for later names with the same
        // prefix.
        if (m_sdtMap == null)
          m_sdtMap = new HashMap();
        String sdtTypeName = (String)name.substring(0, name.indexOf("^"));
        String dfAttrName = 
          (String)name.substring(name.indexOf("^") + "^".length());

        IInstanceListObjectType type = (IInstanceListObjectType)m_sdtMap.get(sdtTypeName);
        if (type == null) {
          type = lf.createSDTType(SessionManagerHttpBinding.getCurrentDocbase(), 
            sdtTypeName);
          m_sdtMap.put(sdtTypeName, type);
        }
        attrDesc = lf.createAttrDescriptor(type, dfAttrName);
      }
      else if (name.startsWith("/"))
      {
        IInstanceListObjectType attrType = null;

        if ("integer".equals(attrDataType)) {
          attrType = lf.getInstanceListObjectType(6);
        }
        else if ("boolean".equals(attrDataType)) {
          attrType = lf.getInstanceListObjectType(9);
        }
        else if ("date".equals(attrDataType)) {
          attrType = lf.getInstanceListObjectType(10);
        }
        else if ("float".equals(attrDataType)) {
          attrType = lf.getInstanceListObjectType(7);
        }
        else {
          attrType = lf.getInstanceListObjectType(8);
        }
        // The leading slash is stripped, so "/amount" with "integer" gives attribute "amount" on
        // object type 6.
        attrDesc = lf.createAttrDescriptor(attrType, name.substring(1));
      }
      else
      {
        attrDesc = lf.createAttrDescriptor(lf.getInstanceListObjectType(4), name);
      }
    } catch (Exception e) {
    }
    return attrDesc;
  }

  /**
   * Created lazily from the local client for the current docbase. On DfException an error is
   * reported and null is returned; the field stays null, so the next call tries again.
   */
  protected IInstanceListFactory getProcessInstanceListFactory() {
    if (m_processInstanceListFactory == null) {
      try {
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
        m_processInstanceListFactory = (IInstanceListFactory)DfClient.getLocalClient().newModule(docbaseName, 
          IInstanceListFactory.class
          .getName(), sMgr);
      } catch (DfException e) {
        setErrorMessage("MSG_PROCESSINSTANCELIST_SERVICE_ERR", null);
      }
    }
    return m_processInstanceListFactory;
  }

  /**
   * Records the error both as the component's return error and as a non-fatal error shown to the
   * user.
   */
  private void setErrorMessage(String error, Exception params)
  {
    setReturnError(error, null, params);
    WebComponentErrorService service = WebComponentErrorService.getService();
    service.setNonFatalError(this, error, params);
  }

  /**
   * Created once, keyed by the "__dmfFrameId" request parameter of the request that first needed
   * it.
   */
  public NavigationItemHandler getNavigationItemHandler() {
    if (m_navItemHandler == null) {
      m_navItemHandler = new NavigationItemHandler(getPageContext()
          .getRequest().getParameter("__dmfFrameId"));
    }
    return m_navItemHandler;
  }

  /**
   * Makes sure the handler exists, then registers this item under its tab name with the page
   * context's session.
   */
  public void registerOpenItem(HttpSession ses) {
    if (m_navItemHandler == null) {
      getNavigationItemHandler();
    }
    String tabName = m_navItemHandler.getTabName();
    m_navItemHandler.registerOpenItem(getPageContext().getSession(), tabName);
  }

  public void closeOpenItem() {
    // Closes the open item registered under this component's tab name.
    m_navItemHandler.closeOpenItem(this, getTabName());
  }

  public String getTabName() {
    if (m_navItemHandler == null) {
      getNavigationItemHandler();
    }
    return m_navItemHandler.getTabName();
  }

  /**
   * Set by setProcessInstanceListControl or setInstanceListElement; its columns and expression set
   * drive the view, sort and filters.
   */
  private ProcessInstanceListControl m_processInstanceListElement;
  /**
   * Null until an element is known; updateControls does nothing while it is null.
   */
  private List<ListViewControl.Column> m_columns;
  private XForms m_xforms;
  /**
   * Name of the list control that receives the built instance list, supplied by the update event.
   */
  private String m_xformsProcessInstanceListCtrlName;
  /**
   * Caches SDT object types by type name for getAttrDescriptor.
   */
  private Map<String, IInstanceListObjectType> m_sdtMap = null;
  IInstanceListFactory m_processInstanceListFactory = null;
  /**
   * Created on the first updateControls call and reset on later ones.
   */
  IInstanceList m_processInstanceList;
  /**
   * Filter spec taken from the list once; the named predicates below are attached to it.
   */
  IFilterSpec m_rootFilterSpec;
  /**
   * Nested filter that holds form-driven predicates for other attributes; it is replaced on each
   * pass.
   */
  IFilterSpec m_filterSpec;
  /**
   * Quoted lowercase process names gathered during one filter pass; cleared at the start of each
   * later update.
   */
  List<Object> m_processes = new ArrayList();

  /**
   * Each predicate is kept so the next pass can remove it from the root before adding a new one.
   */
  private IPredicate m_stateFilterPredicate;
  private IPredicate m_objectNameFilterPredicate;
  private IPredicate m_processNameFilterPredicate;
  private IPredicate m_processIdFilterPredicate;
  private IPredicate m_versionFilterPredicate;
  private IPredicate m_searchAllFilterPredicate;
  private IPredicate m_supervisorFilterPredicate;
  private IPredicate m_containingTasksFilterPredicate;
  private IPredicate m_performerNamePredicate;
  private IPredicate m_dummyFilterPredicate;

  public static final String MANDATARY_ATTRIBUTE_R_OBJECT_ID = "r_object_id";

  public static final String R_OBJECT_ID = "r_object_id";

  public static final String OBJECT_NAME = "object_name";

  public static final String PROCESS_TYPE = "dm_process";

  public static final String INSTANCE_TYPE = "dm_workflow";

  public static final String TASK_TYPE = "dmi_workitem";

  public static final String TEMPLATE_NAME = "formname";

  public static final String TEMPLATE_ID_ARG = "processInstancetemplateId";

  public static final String CTRL_NAME_ARG = "processInstanceListCtrlName";

  public static final String ELEMENT_ID_ARG = "processInstanceListElementId";

  public static final String MSG_EMPTY_LIST_WORKFLOWS_FIRST_TIME = "MSG_EMPTY_LIST_WORKFLOWS_FIRST_TIME";

  public static final String MSG_EMPTY_LIST_WORKFLOWS = "MSG_EMPTY_LIST_WORKFLOWS";

  public static final String MSG_INVALID_INSTANCE_FORM_ID = "MSG_INVALID_INSTANCE_FORM_ID";

  /**
   * Cache size passed when the instance list is first created.
   */
  public static final int DEFAULT_CACHE_SIZE = 100;

  /**
   * Page size passed when the instance list is first created.
   */
  public static final int DEFAULT_PAGE_SIZE = 10;

  /**
   * The same state codes that resolveWorkflowRuntimeState returns for the dormant, running and
   * halted choices.
   */
  public static final Object RUNTIME_STATE_VALUES[] = {
      Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(3) };

  /**
   * Set by resolveVersionBasedSearch and cleared by clearPreviousFilters.
   */
  private String m_versionLabel = null;

  private boolean m_searchAllVersions = false;

  /**
   * Non-null only between onInit and the first update event.
   */
  private String m_processId = null;
  private boolean m_isFirstTime = false;
  /**
   * Starts at the first-time key, and getNoDataMsg switches it after its first call.
   */
  private String m_noDataMSG = MSG_EMPTY_LIST_WORKFLOWS_FIRST_TIME;
  
  private NavigationItemHandler m_navItemHandler = null;
}
