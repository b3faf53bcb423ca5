/*
 * Abstract base for configuration list screens that show entries in a datagrid and let the user
 * remove or delete them. onInit may first jump to another component named in the nodeIds path,
 * then resolves the application name and visible columns and calls the subclass's setUpGrid to
 * fill the grid. Remove and delete events are routed to this instance; each either opens a yes/no
 * prompt, stashing the ids in the init arguments for onReturn to pick up, or acts at once and
 * refreshes the grid. It also serves the grid's rows and column metadata as a table data provider.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TaskSpaceListViewComponent extends Component 
								implements IReturnListener, ITableDataProvider 
{
	public static final String EVENT_ONDELETEITEM = "ondeleteitem";
	public static final String HANDLER_ONDELETEITEM = "onDeleteItem";
	public static final String EVENT_ONREMOVEITEM = "onremoveitem";
	public static final String HANDLER_ONREMOVEITEM = "onRemoveItem";
	public static final String EVENT_ONEXCLUDEITEM = "onexcludeitem";
	public static final String HANDLER_ONEXCLUDEITEM = "onExcludeItem";
	public static final String EVENT_ONINCLUDEITEM = "onincludeitem";
	public static final String HANDLER_ONINCLUDEITEM = "onIncludeItem";

    /**
     * List of columns names to be displayed. Only these columns should be taken from result sets.
     */
	protected List<String> m_visibleColumns = null;
    /**
     * Key of the boolean user preference that controls the confirmation prompt; subclasses set it,
     * and with the empty default the prompt is read and stored under an empty key.
     */
    protected String m_showPromptPreference = "";
    /**
     * Application whose configuration is listed; set in onInit from the "type" argument or the
     * session's "app" attribute.
     */
    protected String m_appName = null;
    
    protected static final String CONFIRM_TITLE   = "MSG_CONFIRM_TITLE";
    protected static final String CONFIRM_MSG     = "MSG_CONFIRM";
    protected static final String PARAM_OBJECTID   = "objectId";
    protected static final String PARAM_OBJECTNAME   = "object_name";
    /**
     * Init-argument key under which the pending event name is stashed between a handler and
     * onReturn.
     */
    protected static final String EVENT_NAME = "eventname";
	
    private static final String MSG_CONFIGURATION_ERROR = "MSG_CONFIGURATION_ERROR";
    public static final String CONTROL_SHOW_INHERITED = "showinherited";
    public static final String CONTROL_DATAGRID = "datagrid";
        		
	/**
	 * component initialization
	 */
	public void onInit(ArgumentList args) {
		// check if jump to another component is needed
		jumpToTargetComponent(args);
		// The jump check runs before the superclass init, so nodeIds is already trimmed when the
		// component initializes.
		super.onInit(args);
		//retrieve name list of visible columns (columns which should be displayed in UI)
		m_visibleColumns = getColumnVisibility(null);
		m_appName = args.get("type");
		if (m_appName == null || m_appName.length() == 0) {
			// Falls back to the session's current application when no "type" argument is given.
			m_appName = (String)SessionState.getAttribute("app");;
		}
		
		try
		{
			// A configuration failure is reported as non-fatal, so the component still finishes
			// initializing with an unfilled grid.
			setUpGrid();
		} 
    	catch (ConfigServiceException ex)
    	{
    		WebComponentErrorService.getService().setNonFatalError(this, 
        			"ERROR_RETRIEVE_DATA", new String[] { ex.getMessage() }, ex);
    	}
	}	
			
	/**
	 * Initialize form control's(DataGrid) data
	 * @throws ConfigServiceException 
	 */
	abstract protected void setUpGrid() throws ConfigServiceException;
	
	/**
	 * Remove selected items from back-end
	 * @param args
	 */
	abstract protected void removeItems(ArgumentList args);
	
	/**
	 * delete items, call back from confirmation popup.
	 * @param args
	 * @see removeItems
	 */
	protected void deleteItems(ArgumentList args)
	{
	}
	/**
	 * check if jump to target component is needed
	 * @param args
	 */
	protected void jumpToTargetComponent(ArgumentList args)
	{
		// nodeIds holds a path of component ids; each component consumes its head and passes the
		// rest on.
		String nodeIds = args.get("nodeIds");
		if (nodeIds == null || nodeIds.length() == 0)
			return;
		
		// Example "a.b:c": the colon is at 3, the head "a.b" is cut at its dot to "a", and nodeIds
		// becomes "b:c". Example "x:y" gives "x" and leaves "y"; a plain "x" gives "x" and clears
		// nodeIds.
		int nodeIdx = nodeIds.indexOf(':');
		String currentId = null;
		if (nodeIdx == -1)
		{
			currentId = nodeIds;
			args.replace("nodeIds", "");
		}
		else
		{
			currentId = nodeIds.substring(0, nodeIdx);
			int dotIdx = currentId.indexOf('.');
			if (dotIdx != -1)
			{
				currentId = currentId.substring(0, dotIdx);
				// The dot index within the head is the same index in nodeIds, because the head is
				// a prefix of it.
				args.replace("nodeIds", nodeIds.substring(dotIdx+1));
			}
			else
			{
				args.replace("nodeIds", nodeIds.substring(nodeIdx+1));
			}
		}
		// The jump happens only when the head names a different component; otherwise this one
		// stays and the trimmed path remains in args.
		if (!currentId.equals(getComponentId()))
			setComponentJump(currentId, args, getContext());
	}
	/**
	 * Retrieve name list of all of potential visible columns. 
	 * The columns are read from the user's column preference if one is given,
	 * otherwise from the "columns" configuration element.
	 * @param preference
	 * @return the visible column names, or null if none are configured
	 */
	private List<String> getColumnVisibility(String preference)
	{
		List prefValues = null;
		if (preference != null && preference.length() > 0) 
			prefValues = ColumnListUtil.getPreferenceAsList(preference, EnvironmentConfigScope.USER);
		List<String> columns = null;
		// A non-empty preference list creates the result list; an empty one leaves it null, so
		// null is returned.
		if (prefValues != null) 
		{
			Iterator iter = prefValues.iterator();
			if (iter.hasNext()) 
				columns = new ArrayList<String>();
			for (; iter.hasNext(); )
			{
				Object element = iter.next();
				String attr = MultiSelectorUtil.getValueFromElement(element);
				if (attr != null && attr.length() != 0) 
					columns.add(attr);
			}
		}
		else 
		{
			IConfigElement columnsElement = lookupElement("columns");
			if(columnsElement != null)
			{
				columns = new ArrayList<String>();
				Iterator itr = columnsElement.getChildElements("column");
				while(itr.hasNext())
				{
					IConfigElement childEl = (IConfigElement)itr.next();
					//if m_value is null, visible attribute missed actually,
					//default visible value is true.
					Boolean bvis = childEl.getValueAsBoolean();
					// A column counts as visible unless its value is explicitly false; only
					// columns with an "attribute" child add a name.
					if(bvis == null || bvis == true)
					{
						childEl = childEl.getChildElement("attribute");
						if(childEl != null)
							columns.add(childEl.getValue());
					}
				}
			}
		}
		return columns;
	}
	
    /**
     * test if should display prompt window. 
     * @return true if no any preference value found.
     */
    private boolean shouldShowConfirmPrompt()
    {	
    	// With no stored preference the prompt is shown, so it stays on until the user opts out.
    	Boolean showPreference = PreferenceService.getPreferenceStore().readBoolean(m_showPromptPreference);
    	boolean showValue = true;
    	if(showPreference != null)
    		showValue = showPreference.booleanValue();
    	
    	return showValue;
    }
    
    /**
     * Record user's choice to reject further popups.
     */
    private void inhibitConfirmPrompt()
    {   	
    	PreferenceService.getPreferenceStore().
    								writeBoolean(m_showPromptPreference, Boolean.FALSE);
    }
    
    /**
     * Confirm user to apply 'remove' or delete process.
     */
    private void confirm()
	{
		ArgumentList prompt = new ArgumentList();
		prompt.add("title", getString(CONFIRM_TITLE));
		prompt.add("message", getString(CONFIRM_MSG));
		prompt.add("icon", "warning");
		prompt.add("button", new String[] { "yes", "no" });
		prompt.add("dontshowagain", "true");
		// Opens the prompt nested with this instance as return listener, so the answer arrives in
		// onReturn.
		setComponentNested("prompt", prompt, getContext(), this);
	}
    
    /**
     * Interface. If user agree to handle this object <code>should</code> perform apply-function.
     */
    @SuppressWarnings("unchecked")
	public void onReturn(Form form, Map args) 
    {
    	// Reads the ids and event name that onRemoveItem or onDeleteItem stashed in the init
    	// arguments before opening the prompt.
    	String button = (String)args.get("button");
    	ArgumentList list = getInitArgs();
    	if ("yes".equals(button))
    	{    		
    		String input = (String)args.get("dontshowagain");
    		// Ticking "don't show again" stores false under the preference key, so later events
    		// skip the prompt.
    		if(input!=null && Boolean.valueOf(input))
    				inhibitConfirmPrompt();
    		String eventName = list.get(EVENT_NAME);
    		if (eventName.equals(EVENT_ONREMOVEITEM))
    			//go ahead with the operation
    			removeItems(list);
    		else if (eventName.equals(EVENT_ONDELETEITEM))
    			deleteItems(list);
    		// The grid is refreshed only after a "yes"; a "no" leaves the data as it was.
    		refreshDataGrid();
    	}
    	// The stashed keys are cleared whatever button was pressed, so the next event does not
    	// inherit stale ids.
    	list.remove(PARAM_OBJECTID);
    	list.remove(PARAM_OBJECTNAME);
    	list.remove(EVENT_NAME);    	
    }
    
    /**
     * Rebuilds the grid through setUpGrid; any exception becomes a return error plus a non-fatal
     * error instead of propagating.
     */
    protected void refreshDataGrid()
	{		
		try 
		{
			setUpGrid();
		} 
		catch (Exception e) 
		{
			setReturnError(getNlsClass(), MSG_CONFIGURATION_ERROR, null, null);
			WebComponentErrorService.getService().setNonFatalError(this, 
	    			MSG_CONFIGURATION_ERROR, null, null);
		}		
	}
	
    /**
     * Event handler
     * @param source
     * @param args
     */
	public void onRemoveItem(Control source, ArgumentList args)
	{
		//look for "objectId" or "object_name"
        String objectIds[] = args.getValues(PARAM_OBJECTID);
        // Falls back to object_name values when no objectId values are passed.
        if (objectIds == null)
        	objectIds = args.getValues(PARAM_OBJECTNAME);

        if(shouldShowConfirmPrompt())
        {
            // The ids are kept in the init arguments because the event args are not carried across
            // the nested prompt.
            getInitArgs().add(PARAM_OBJECTID, objectIds);
            getInitArgs().add(EVENT_NAME, EVENT_ONREMOVEITEM);
        	confirm();
        }
        else
        {
        	// Replacing objectId makes removeItems see the resolved ids even when they came from
        	// object_name.
        	args.remove(PARAM_OBJECTID);
        	args.add(PARAM_OBJECTID, objectIds);
        	removeItems(args);
        	refreshDataGrid();
        }       
	}	
    
	/**
	 * Event handler
	 * @param source
	 * @param args
	 */
	public void onDeleteItem(Control source, ArgumentList args)
	{
		//look for "objectId" or "object_name"
        String objectIds[] = args.getValues(PARAM_OBJECTID);
        if (objectIds == null)
        	objectIds = args.getValues(PARAM_OBJECTNAME);
        if(shouldShowConfirmPrompt())
        {
            getInitArgs().add(PARAM_OBJECTID, objectIds);
            getInitArgs().add(EVENT_NAME, EVENT_ONDELETEITEM);
            // Unlike remove, delete also keeps the object_name values for the confirmed call.
            getInitArgs().add(PARAM_OBJECTNAME,args.getValues(PARAM_OBJECTNAME));
        	confirm();
        }
        else
        {
        	args.remove(PARAM_OBJECTID);
        	args.add(PARAM_OBJECTID, objectIds);
        	deleteItems(args);
        	refreshDataGrid();
        }       
	}		
	/**
	 * Override super method according to new added events.
	 */
    public String[] getEventNames() 
    {
        // Registers four extra events; only remove and delete get handlers and routing here, the
        // others fall through to the superclass.
        return Util.concatarray(super.getEventNames(), new String[] 
              { EVENT_ONREMOVEITEM, EVENT_ONDELETEITEM, EVENT_ONEXCLUDEITEM, EVENT_ONINCLUDEITEM });
    }

    /**
     * Redirect event handler
     */
    public String getEventHandlerMethod(String name) 
    {
        String retVal = null;
        if (name.equals(EVENT_ONREMOVEITEM))
            retVal = HANDLER_ONREMOVEITEM;
        else if (name.equals(EVENT_ONDELETEITEM))
        	retVal = HANDLER_ONDELETEITEM;
        else
            retVal = super.getEventHandlerMethod(name);
        return retVal;
    }
    
    /**
     * Redirect the handler to this instance.
     */
    public Control getEventHandler(String name) 
    {
        Control retVal = null;
        // Routes remove and delete to this component so onRemoveItem and onDeleteItem receive
        // them.
        if (name.equals(EVENT_ONREMOVEITEM) || name.equals(EVENT_ONDELETEITEM))
            retVal = this;
        else
            retVal = super.getEventHandler(name);
        return retVal;
    }
    
    public String getAppName()
    {
    	return m_appName;
    }
    
	/**
	 * get all-current-app-config-data
	 * @return the config data entries that are not inherited
	 */
	protected List getCurrentAppConfigData(List sourceList)
	{
		// Keeps only TaskSpaceConfigData entries that are not inherited; items of other types are
		// dropped.
		List<Object> list = new ArrayList<Object>();
		Iterator itr = sourceList.iterator();
		while(itr.hasNext())
		{
			Object item = itr.next();
			if(item instanceof TaskSpaceConfigData)
				if(!((TaskSpaceConfigData)item).isInherited())
					list.add(item);					
		}
		return list;
	}
	
    /**
     * event handler for CheckBox, refreshes the grid data.
     * @param source
     * @param args
     */
    public void showInhrited(Control source, ArgumentList args)
	{
		// Bound to the show-inherited checkbox; setUpGrid rereads the checkbox when it rebuilds
		// the grid.
		refreshDataGrid();
	}
    
    public boolean isDataAvailable()
    {
        // Always reports data as available, whatever the grid holds.
        return true;
    }
    
    public MetaData getMetaData()
    {
        // Lists every configured column that has an attribute, regardless of its visibility flag,
        // all typed as strings.
        List<ColumnInfo> cols = new ArrayList<ColumnInfo>(); 
        IConfigElement colEls = lookupElement("columns");
        if (colEls != null)
        {
            for(Iterator itr = colEls.getChildElements("column"); itr.hasNext();)
            {
        		IConfigElement columnEl = (IConfigElement)itr.next();
        		IConfigElement childEl = columnEl.getChildElement("attribute");
        		if(childEl != null)
        		{
        			String att = childEl.getValue();
        			childEl = columnEl.getChildElement("label");
        			String header = null;
        			if(childEl != null)
        			{
        				// The header is the localized string for the label's nlsid when present,
        				// else the label text, else null when there is no label.
        				IConfigElement nlsEl = childEl.getChildElement("nlsid");
        				if(nlsEl != null)
        					header = getString(nlsEl.getValue());
        				else
        					header = childEl.getValue();
        			}
        			cols.add(new ColumnInfo(att, ColumnInfo.TYPE.STRING, header));
        		}
            }     	
        }

        return new MetaData(cols);
    }

    public Iterator<Row> rowIterator(List<String> cols)
    {
        Datagrid grid = (Datagrid) getControl( CONTROL_DATAGRID, Datagrid.class);
        // Rows are read from the datagrid's current data provider, restricted to the requested
        // columns.
        return TableDataProviderUtil.getRows(grid.getDataProvider(), cols);
    }
}
