/*
 * Loads an XForms template form and fills a paged process list from that form's filters and from
 * the columns and expressions of one process-list element in it. onInit resolves the template id
 * and loads the form. It also wires the form's onUpdateResultset event to onUpdateProcessList,
 * which records the target control and element and calls updateControls. updateControls creates
 * the list once, building its view spec from the columns, and then rebuilds the sort and filter
 * specs on every call before passing the list to the XFormsProcessList control. The filter state
 * is shared across calls: a root filter spec holds three tracked root-level predicates plus one
 * nested filter that is rebuilt each time. Navigation notifications only set the refresh flag, and
 * the refresh then runs updateControls again.
 */
package com.seldevia.webcomponent.xforms.processconsole;

import com.seldevia.bpm.processlist.IProcessList;
import com.seldevia.bpm.processlist.IProcessListAttrDescriptor;
import com.seldevia.bpm.processlist.IProcessListFactory;
import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.common.IViewSpec;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.tools.expression.EXPRESSIONTYPE;
import com.seldevia.tools.expression.ExpressionSet;
import com.seldevia.tools.expression.IExpressionSet;
import com.seldevia.tools.expression.OPERATOR;
import com.seldevia.tools.expression.SingleExpression;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsProcessList;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.NavigationObservable;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.XFormsComponent;
import com.seldevia.webcomponent.xforms.XformsListHelper;
import com.seldevia.xforms.engine.chiba.ListViewControl;
import com.seldevia.xforms.engine.chiba.ProcessListControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class XFormsProcessTemplateListComponent extends
		XFormsComponent implements Observer,
    IActionCompleteListener
{
    /**
     * Created on first use by getProcessListFactory and then reused; it stays null if module
     * creation fails, so the next call tries again.
     */
    IProcessListFactory m_processListFactory = null;
    /**
     * Columns of the current process-list element; while this is null, updateControls returns at
     * once, so an element must be set before any list is built.
     */
    private List<ListViewControl.Column> m_columns;
    /**
     * Created on the first updateControls call and only reset afterwards, so setupViewSpec runs
     * once per component initialisation.
     */
    IProcessList m_processList;
    /**
     * Taken from the process list on the first setupFilterSpec call; it holds the tracked
     * root-level predicates and the nested m_filterSpec.
     */
    IFilterSpec m_rootFilterSpec;
    /**
     * Nested filter for generic predicates; setupFilterSpec removes the previous one and adds a
     * new one on every call.
     */
    IFilterSpec m_filterSpec;
    List<Object> m_processes = new ArrayList<Object>();
    /**
     * These three fields hold predicates added directly on the root spec, so each can be removed
     * before it is replaced and cleared by clearPreviousFilters.
     */
    private IPredicate m_definitionStateFilterPredicate;
    private IPredicate m_objectNameFilterPredicate;
    private IPredicate m_searchAllVersionsFilterPredicate;
    private ProcessListControl m_processListElement;
    private XForms m_xforms;
    /**
     * Name of the XFormsProcessList control that receives the list; it is set only from
     * CTRL_NAME_ARG in onUpdateProcessList.
     */
    private String m_xformsProcessListCtrlName;
    public static final String MANDATARY_ATTRIBUTE_R_OBJECT_ID = "r_object_id";
    public static final String PROCESS_TYPE = "dm_process";
    public static final String TEMPLATE_NAME = "formname";
    public static final String TEMPLATE_ID_ARG = "processtemplateId";
    public static final String CTRL_NAME_ARG = "processListCtrlName";
    public static final String ELEMENT_ID_ARG = "processListElementId";
    public static final int DEFAULT_CACHE_SIZE = 100;
    public static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Values for the IN predicate used when the definition-state filter value is "3".
     */
    public static final Object[] DEFINITION_STATES = { "0", "1", "2"};
 
    /**
     * The template id comes from the "formname" value resolved by TaskSpaceUtil; if that throws,
     * the incoming argument is kept. A null or empty id reports MSG_INVALID_TEMPLATE_FORM_ID and
     * skips the whole set-up, including super.onInit.
     */
    @Override
    public void onInit(ArgumentList argList)
    {  
        try{
        	String templateName = this.lookupString(TEMPLATE_NAME);
            String templateId = TaskSpaceUtil.getFormIdByName(templateName);
            argList.replace(TEMPLATE_ID_ARG, templateId);
        }
        catch(Exception e){
        	// keep the template id passed in the arguments
        }
        if(!(argList.get(TEMPLATE_ID_ARG) == null || argList.get(TEMPLATE_ID_ARG).length() == 0)){
        	// A pending "__drlViewArg" session attribute is used only once: it is removed here and
        	// replayed later as an onDrlView client event.
        	ArgumentList viewArgList = (ArgumentList) ClientSessionState.getAttribute("__drlViewArg");
        	if (viewArgList != null)
        		ClientSessionState.removeAttribute("__drlViewArg");
        	
        	super.onInit(argList);
        	// When an XForms control initialises and declares an onUpdateResultset event, that
        	// event is routed to onUpdateProcessList on the form; XForms controls without the
        	// event are left as they are.
        	class XFormsControlListener implements IControlListener
        	{

        		public void onControlInitialized(Form form, Control control)
        		{
        			if (control instanceof XForms)
        			{
        				XForms xforms = (XForms) control;
        				String xformsEventNameList[] = xforms.getEventNames();
        				if (xformsEventNameList != null)
        				{
        					Set<String> xformsEventNameSet = new HashSet<String>();
        					for (String eventName : xformsEventNameList)
        						xformsEventNameSet.add(eventName);
        					if (xformsEventNameSet.contains("onUpdateResultset"))
        						((XForms) xforms).setEventHandler(
        								"onUpdateResultset",
        								"onUpdateProcessList", form);	        				
        				}
        			}
        		}
        		XFormsControlListener(){}

        	}
        	
        	addControlListener(new XFormsControlListener());
        	// Subscribes to navigation notifications so that update() can flag a data refresh;
        	// onExit removes the subscription.
        	NavigationObservable.getObservable(this).addObserver(this);
        	// Clears state so that a re-initialised component does not reuse a list, filters or
        	// columns built for an earlier template.
        	m_processListElement = null;
        	m_xforms = null;
        	m_processList = null;
        	m_columns = null;
        	m_rootFilterSpec = null;
        	m_filterSpec = null;
        	m_xformsProcessListCtrlName = null;
        	if (viewArgList != null)
        		setClientEvent("onDrlView", viewArgList);

        	XForms xforms = (XForms) getControl("xform1", XForms.class);
        	// Loads the template form into the xform1 control under the resolved id.
        	XformsListHelper.loadForm(argList.get(TEMPLATE_ID_ARG), xforms, getDfSession());
        }
        else{
        	WebComponentErrorService.getService().setNonFatalError(this,
              "MSG_INVALID_TEMPLATE_FORM_ID", null);
        }
    }
    
    /**
     * Cancelling returns from the top-level component.
     */
    @Override
    public void onCancelTrigger(Control ctrl, ArgumentList args)
    {
      ((Component) getTopForm()).setComponentReturn();
    }

    /**
     * Lets a caller supply the element directly; capturing its columns is what allows
     * updateControls to proceed.
     */
    public void setProcessListControl(ProcessListControl processListControl){
        
    	m_processListElement = processListControl;
    	setProcessListColumns(m_processListElement);
    }
    
    private void setProcessListColumns(ProcessListControl processListControl)
    {
        m_columns = processListControl.getColumns();
    }
    
    public ProcessListControl getProcessListControl()
    {
        return m_processListElement;
    }
    
    /** 
     * Calling <code>getColumns()</code> allows the JSP page to access
     * the list columns and inspect them one by one.
     */
    public List<ListViewControl.Column> getColumns()
    {
        return m_columns;
    }
    
    /**
     * The null check avoids calling deleteObserver when no observable is returned at exit.
     */
    @Override
    public void onExit(){
    	super.onExit();
    	Observable o = NavigationObservable.getObservable(this);
    	if (o != null)
    		o.deleteObserver(this);
    }
	
    /**
     * The base refresh runs first, then the list is rebuilt with the current filters.
     */
    @Override
    public void onRefreshData(){
    	super.onRefreshData();
		updateControls();
	}
	
	/** implements Observer
     * 
     * Implements the java.util.Observer interface method update. This is to inform
     * components about a refresh action.
     */
	public void update(Observable obs, Object arg){
		setRefreshDataRequired(true, true);
	}

	/**
	 * The element is looked up twice: once in the control named xform1, then in the first XForms
	 * among the contained controls. When the second lookup finds an XForms, its result replaces
	 * the first.
	 */
	private void setTaskListElement(String xformsProcessListElementId){
		m_xforms = (XForms) getControl("xform1", XForms.class);

		if (m_xforms != null){
			m_processListElement = (ProcessListControl) m_xforms.getXFormsElementById(xformsProcessListElementId);
			setProcessListColumns(m_processListElement);
		}
		Iterator containedControlsIt = getContainedControls();
		while (containedControlsIt.hasNext()) {
			Control c = (Control) containedControlsIt.next();
			if (c instanceof XForms) {
				m_xforms = (XForms) c;
				break;
			}
		}

		if (m_xforms != null){
			m_processListElement = (ProcessListControl) m_xforms.getXFormsElementById(xformsProcessListElementId);
			setProcessListColumns(m_processListElement);
		}	
	}

	/**
	 * Example: on the first call a list with page size 10 and cache size 100 is created and its
	 * view spec is filled; later calls reset the existing list. The default sort column gets true
	 * as its second sort argument only when its sort order equals "ASC" in any case, so "asc"
	 * gives true and "DESC" gives false.
	 */
	public void updateControls(){
		if (m_columns == null)
			return;
		if (m_processList == null){
			m_processList = getProcessListFactory().createProcessList(DEFAULT_PAGE_SIZE, DEFAULT_CACHE_SIZE, null);
			setupViewSpec();
		}
		else{
			m_processList.reset();
		}
		
		ListViewControl.Column defaultColumn = m_processListElement.getDefaultSortColumn();
		
		if (defaultColumn != null){ 
			IProcessListAttrDescriptor attrDesc = getAttrDescriptor(defaultColumn.getName(), defaultColumn.getDataType().getName());
			if (attrDesc != null){
				ISortSpec sortSpec = getProcessListFactory().createSortSpec();
				sortSpec.addSortAttribute(attrDesc, "ASC".equalsIgnoreCase(defaultColumn.getSortOrder()), true);
				m_processList.setSortSpec(sortSpec);
			}
		}
		setupFilterSpec();
    	((XFormsProcessList)getControl(m_xformsProcessListCtrlName)).updateControl(m_processList);
	}

	/**
	 * Adds a descriptor for each element column whose name resolves; columns without a descriptor
	 * are skipped, and a missing view spec is reported as an error.
	 */
	private void setupViewSpec(){
		IViewSpec viewSpec = m_processList.getViewSpec();
		if (viewSpec == null){
			setErrorMessage("MSG_VIEW_SPEC_MISSING",
					new Exception(getString("MSG_VIEW_SPEC_MISSING")));			  
		}else{
			for (ListViewControl.Column col : (List<ListViewControl.Column>) (List) m_processListElement.getColumns()) {
				IProcessListAttrDescriptor attrDesc = getAttrDescriptor(col.getName(), col.getDataType().getName());
				if (attrDesc != null)
					viewSpec.addAttribute(attrDesc);
			}
		}
	}

	/**
	 * Removes whichever tracked root predicates exist and nulls their fields, so setFilterSpec
	 * starts without stale state.
	 */
	private void clearPreviousFilters() {
		if (m_rootFilterSpec != null)  {
			if (m_definitionStateFilterPredicate != null) {
				m_rootFilterSpec.removePredicate(m_definitionStateFilterPredicate);
				m_definitionStateFilterPredicate = null;
			}
			if (m_objectNameFilterPredicate != null) {
				m_rootFilterSpec.removePredicate(m_objectNameFilterPredicate);
				m_objectNameFilterPredicate = null;
			}
			if (m_searchAllVersionsFilterPredicate != null){
				m_rootFilterSpec.removePredicate(m_searchAllVersionsFilterPredicate);
				m_searchAllVersionsFilterPredicate = null;
			}
		}
	}

	/**
	 * The order matters: the old nested filter is swapped for a fresh one and the tracked
	 * predicates are cleared before any new filter is applied. An empty nested filter is removed
	 * afterwards so the root never carries an empty group.
	 */
	private void setupFilterSpec(){
		if (m_rootFilterSpec == null) {
			m_rootFilterSpec = (IFilterSpec) m_processList.getFilterSpec();
		} 	
		if (m_filterSpec == null) {
			m_filterSpec = m_rootFilterSpec.addNestedFilter(true);
		} else{
			m_rootFilterSpec.removePredicate(m_filterSpec);
			m_filterSpec = m_rootFilterSpec.addNestedFilter(true);
		}
			
		clearPreviousFilters();

		XForms xforms = (XForms) getControl("xform1", XForms.class);
		List filterList = XformsListHelper.getFilterValues(xforms);
		// The element's own expression set is appended after the form's filter values, so it is
		// applied last.
		filterList.add(m_processListElement.getExpressionSet());
		for (ExpressionSet filter : (List<ExpressionSet>) filterList) {
			setFilterSpec(m_filterSpec, filter);
		}

		if (m_filterSpec.getPredicateCount() == 0)
			m_rootFilterSpec.removePredicate(m_filterSpec);	
	
		m_processList.reset();
		m_processList.setFilterSpec(m_rootFilterSpec);
	}

	/**
	 * Works recursively: a single expression becomes at most one predicate, and a group becomes a
	 * nested filter holding its members. Expressions whose resolved value is blank, or that have
	 * no matching operation, add nothing.
	 */
	private void setFilterSpec(IFilterSpec filterSpec, IExpressionSet expressionSet){

		if (expressionSet instanceof SingleExpression) {
			SingleExpression singleExpression = (SingleExpression) expressionSet;
			String expressionValue = (String)XformsListHelper.resolveValue(singleExpression, m_processListElement);
			if ((expressionValue == null)	|| (expressionValue.trim().length() == 0)){
				return; 
			}
			EXPRESSIONTYPE type =  singleExpression.getType();
			Object op = XformsListHelper.getOperation(type, singleExpression.getOperator());
			if (op == null) return;
			Object value = XformsListHelper.getValueObject(type, expressionValue, null);
			String expressionName = singleExpression.getName();
			// a version label of 'ALL' is mapped to the search-all-versions attribute
			if ((expressionName.equals("dm_process.r_version_label")) && (value.equals("'ALL'")))
				expressionName = getProcessListFactory().getAttrDescriptor(11).getAttr();
				
			// Colons become carets before the lookup, so "a:b" is resolved as "a^b".
			IProcessListAttrDescriptor attrDesc = getAttrDescriptor(expressionName.replace(":", "^"), type.getName());
			
			if (attrDesc != null){
				String attrObj = attrDesc.getAttr();
				
				// These four factory descriptors decide where a predicate goes: three of them
				// produce tracked root predicates, and any attribute matching none of them goes
				// into the filterSpec passed in.
				IProcessListAttrDescriptor logicalStateAttr = (IProcessListAttrDescriptor) getProcessListFactory().getAttrDescriptor(3);
				IProcessListAttrDescriptor objectNameAttr = (IProcessListAttrDescriptor) getProcessListFactory().getAttrDescriptor(1);
				IProcessListAttrDescriptor searchAllVersionsAttr = (IProcessListAttrDescriptor) getProcessListFactory().getAttrDescriptor(11);
				IProcessListAttrDescriptor versionLabel = (IProcessListAttrDescriptor) getProcessListFactory().getAttrDescriptor(2);

				if (logicalStateAttr.equals(attrDesc)) {					
					if (m_definitionStateFilterPredicate != null){
						m_rootFilterSpec.removePredicate(m_definitionStateFilterPredicate);
					}
					// Only EQUALS adds a definition-state predicate. Example: "3" adds IN
					// ("0","1","2"), while "1" adds EQUAL "1".
					if (singleExpression.getOperator() == OPERATOR.EQUALS){
						// "3" selects all definition states
						if (expressionValue.equals("3")){
							m_definitionStateFilterPredicate = 
								m_rootFilterSpec.addInPredicate(logicalStateAttr.getType(),
										logicalStateAttr.getAttr(), 
										false, 
										true, 
										Arrays.asList(DEFINITION_STATES));
						}
						else{
							m_definitionStateFilterPredicate = 
								m_rootFilterSpec.addComparisonPredicate(logicalStateAttr.getType(),
										logicalStateAttr.getAttr(), 
										IFilterSpec.ComparisonOperation.EQUAL, 
										true, 
										(String)expressionValue);	
						}
					}
				} else if (objectNameAttr.equals(attrDesc)) {
					if (m_objectNameFilterPredicate != null){
						m_rootFilterSpec.removePredicate(m_objectNameFilterPredicate);
					}
					// Object-name filtering always uses a CONTAINS search with the raw value,
					// whatever operator the expression carries.
					m_objectNameFilterPredicate = 
						m_rootFilterSpec.addStringSearchPredicate(objectNameAttr.getType(),
								objectNameAttr.getAttr(),
								IFilterSpec.StringSearchOperation.CONTAINS,
								false,
								(String)expressionValue);
					
				} else if (searchAllVersionsAttr.equals(attrDesc)){
					if (m_searchAllVersionsFilterPredicate != null){
						m_rootFilterSpec.removePredicate(m_searchAllVersionsFilterPredicate);
					}
					// Compares the attribute with true whatever value the expression held.
					m_searchAllVersionsFilterPredicate=
						m_rootFilterSpec.addComparisonPredicate(
								searchAllVersionsAttr.getType(), 
								searchAllVersionsAttr.getAttr(), 
								IFilterSpec.ComparisonOperation.EQUAL, 
								true, 
								true);
				} else if (versionLabel.equals(attrDesc) && !expressionValue.equals("CURRENT") && !expressionValue.equals("'CURRENT'")){
					// Any version label other than CURRENT or 'CURRENT' turns on
					// search-all-versions at the root and also adds the label comparison to the
					// given filter; CURRENT adds no predicate.
					m_searchAllVersionsFilterPredicate=
						m_rootFilterSpec.addComparisonPredicate(
								searchAllVersionsAttr.getType(), 
								searchAllVersionsAttr.getAttr(), 
								IFilterSpec.ComparisonOperation.EQUAL, 
								true, 
								true);
					
					filterSpec.addComparisonPredicate(
							attrDesc.getType(), 
							attrObj, 
							(IFilterSpec.ComparisonOperation) op, 
							true, 
							value);
				}
				else {
					// The operation's type decides the call: a ComparisonOperation gives a
					// comparison predicate, and anything else is treated as a string search.
					if (op instanceof IFilterSpec.ComparisonOperation) {
						filterSpec.addComparisonPredicate(
								attrDesc.getType(), 
								attrObj, 
								(IFilterSpec.ComparisonOperation) op, 
								true, 
								value);
					} else {						
							filterSpec.addStringSearchPredicate(
									attrDesc.getType(), 
									attrObj, 
									(IFilterSpec.StringSearchOperation) op,
									true, 
									value);
					}
				}
			}
		} 
		else {
			// The nested filter gets true as its flag only when the group's logical operator is 1,
			// and it is removed again if none of its members produced a predicate.
			ExpressionSet expressionList = (ExpressionSet) expressionSet;
			IFilterSpec nestedFilter = 
				filterSpec.addNestedFilter(expressionList.getLogicalOperator() == 1);

			for (Iterator expSetIter = expressionList.getExpressions();
			 expSetIter.hasNext();){
				IExpressionSet exprSet = (IExpressionSet) expSetIter.next();
				setFilterSpec(nestedFilter, exprSet);
			}			
			if (nestedFilter.getPredicateCount() == 0)
				filterSpec.removePredicate(nestedFilter);
		}
	}
	
	@Override
	public void onRender(){
		super.onRender();		
	}
	
	/**
	 * Event handler for onUpdateResultset; an absent argument keeps the previously recorded
	 * control name or element.
	 */
	public void onUpdateProcessList(Control control, ArgumentList args){
		if (args.get(CTRL_NAME_ARG) != null)
			m_xformsProcessListCtrlName = args.get(CTRL_NAME_ARG);
		
		if (args.get(ELEMENT_ID_ARG) != null)
			setTaskListElement(args.get(ELEMENT_ID_ARG));
	
		updateControls();
	}

	/**
	 * Completed actions need no handling.
	 */
	public void onComplete(String dstView, boolean cancel, Map params)
    {
	}
    
	/**
	 * gridType is ignored; only the tag of the first XFormsProcessList in the included controls'
	 * iteration order is registered, and an empty list is registered if that tag is missing.
	 */
	@Override
	protected void setupInlineRenderListForDatagrid(String gridType) {
		Map includedControls = m_xforms.getIncludedFormsControls();
		
		for (Iterator includedControlsIt = includedControls.values().iterator(); includedControlsIt.hasNext();){
			Control includedControl = (Control) includedControlsIt.next();
			if (includedControl instanceof XFormsProcessList){
				XFormsControlTag xFormsProcessListTag = m_xforms.getIncludedFormsControlTag(((XFormsProcessList)includedControl).getXFormsElementId());
				List<XFormsControlTag> controlList = new ArrayList<XFormsControlTag>();
				if (xFormsProcessListTag != null){
						controlList.add(xFormsProcessListTag);
				}	
			
				m_xforms.addInlineRenderControlTagList(controlList);
				// only the first process list is rendered inline
				break;
			}
		}
	}	

    /**
     * Example: "dm_process.object_name" resolves object_name on the dm_process type; "other.x"
     * passes a null object type; a name with no dot, or a dot at index 0, uses the pseudo type
     * with the whole name. Any exception yields null.
     */
    public IProcessListAttrDescriptor getAttrDescriptor(String expressionName, String expressionType) {
        IObjectType objectType = null;
        IProcessListAttrDescriptor attrDesc = null;
        
        try {
        	if (expressionName.indexOf(".") > 0){
        		String objAttrName = expressionName.substring(expressionName.indexOf(".") + 1);
                String objectName = expressionName.substring(0, expressionName.indexOf("."));
                if (objectName.equals(PROCESS_TYPE))
                	objectType = getProcessListFactory().createObjectType(PROCESS_TYPE);
           	 	attrDesc = (IProcessListAttrDescriptor) getProcessListFactory().createAttrDescriptor(objectType, objAttrName);
        	}	
        	else
        		attrDesc = (IProcessListAttrDescriptor) getProcessListFactory().createAttrDescriptor(
        				getProcessListFactory().getPseudoType(),
        				expressionName);
        } catch (Exception dfe) {
            // no descriptor for this attribute; null is returned
        }
        return attrDesc;	
    }
    
    /**
     * Creates the module for the current docbase with the HTTP-bound session manager; a
     * DfException is reported and null is returned, and the next call tries again.
     */
    protected IProcessListFactory getProcessListFactory() {
        if (m_processListFactory == null) {
            try {

            	IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
                m_processListFactory = (IProcessListFactory)
                DfClient.getLocalClient().newModule(docbaseName,
                	IProcessListFactory.class.getName(), sessionManager);
            } catch (DfException dfe) {
                setErrorMessage("MSG_PROCESSLIST_SERVICE_ERR", dfe);
            }
        }
        return m_processListFactory;
    }
	
    /**
     * Records the error both as the component's return error and as a non-fatal message.
     */
    private void setErrorMessage(String msg, Exception ex) {
        setReturnError(msg, null, ex);
        
        WebComponentErrorService.getService().setNonFatalError(this,
          msg, ex);
    }

}
