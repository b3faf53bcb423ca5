/*
 * Shows the work queues of one work queue category in a datagrid and lets the user manage their
 * category subscriptions. onInit registers with the navigation observable and gets the work queue
 * service. It then fills the category drop-down from the user's subscribed categories and the
 * filter drop-down with "my" and "all" options. Saved filter, category and show-descendants values
 * are restored from session state, and only then is the grid built. Each change handler saves its
 * value to session state and calls updateQueueMonitorDataGrid, which builds a new
 * QueueMonitorResultSet from the category path, the descendants flag and the my/all flag. The
 * my-categories action passes the current subscription ids to a locator, and onMyCategoriesReturn
 * applies the returned selection as subscribes and unsubscribes.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.services.workqueue.IWorkQueueCategory;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Queue monitor component for viewing the work queues of the selected
 * work queue category and managing the user's category subscriptions.
 */
public class QueueMonitor extends Component implements Serializable, Observer, IReturnListener
{
    public static final String  CATEGORY_DROPDOWN         = "__CATEGORY_DROPDOWN_CONTROL_NAME";
    public static final String  DATAGRID_CONTROL_NAME     = "__DATAGRID_CONTROL_NAME";
    public static final String  CATEGORY_FILTER_DROPDOWN  = "__CATEGORY_FILTER_DROPDOWN_CONTROL_NAME";
    public static final String  SHOW_DESCENDANTS_CHECKBOX = "__SHOW_DESCENDANTS_CHECKBOX";
    
    public static final String  QUEUE_MONITOR             = "__QUEUE_MONITOR";
    
    /**
     * Filter modes; initFilter stores them as the option values "0" and "1", and
     * QUEUE_MONITOR_FILTER_STATE holds them as an Integer.
     */
    public  static final int DISPLAY_MY_WORKQUEUES  = 0;
    public  static final int DISPLAY_ALL_WORKQUEUES = 1;    
    
    /**
     * Session-state keys, so the filter, category and show-descendants choices survive a new
     * instance of this component in the same session.
     */
    public static final String  QUEUE_MONITOR_FILTER_STATE          = "queue_monitor_filter_value";
    public static final String  QUEUE_MONITOR_CATEGORY_STATE        = "queue_monitor_category_value";
    public static final String  QUEUE_MONITOR_SHOW_DESCENDANTS_STATE = "queue_monitor_show_descendants_state";
    
    /**
     * The column element in the config.
     */
    public static final String  ELEMENT_COLUMNS           = "columns";

    /**
     * The column's attribute, nested under the column element.
     */
    public static final String  ELEMENT_COLUMNS_ATTRIBUTE = "attribute";

    /**
     * The folder holding the work queue categories.
     */
    public static final String  WORK_QUEUE_CATEGORY_FOLDER = "/System/Queue Management/Work Queue Categories/";


    /**
     * The configured column descriptors; may be null. Recreated by
     * {@link #readConfig(Datagrid)}.
     */
    protected ComponentColumnDescriptorList   m_columns                    = null;

    
    /**
     * The preference id of the queue monitor columns.
     */
    public static final String  PREF_MANAGE_QUEUE_MONITOR                           = "application.display.manage_queue_monitor_columns";
    
    /**
     * Lazily created by getWorkQueueService and reused by every later query.
     */
    private IWorkQueueMgmt         m_wqMgr                         = null;    
    protected Set  m_visibleColumns = null;
    
    protected QueueMonitorResultSet 						m_resultSet = null;
    protected ScrollableResultSetAdapter                   m_scrollResultSet = null;
       
    /**
     * True means "my work queues" and false means "all"; it is passed to QueueMonitorResultSet as
     * the myCategories argument.
     */
    protected boolean m_bShowUserWorkQueue = true;
    protected boolean m_bShowDescendants = false;
    protected boolean m_bQueryUpdateRequired = true;
    

    public QueueMonitor()
    {
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        
        // set up observable for navigation component
        NavigationObservable.getObservable(this).addObserver(this);
        
        getContext().set("categoryPath", QUEUE_MONITOR);
        // With a null setting, getColumnVisibility skips the preference and reads the column
        // config; update() later reloads visibility from the user preference.
        m_visibleColumns = getColumnVisibility(null);
        
        try
        {
            initWorkQueueMgmt();
        }
        catch (DfException e)
        {
            setReturnError(getNlsClass(), "MSG_WQM_SERVICES_NOT_FOUND", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_WQM_SERVICES_NOT_FOUND", null, null); 
            
            // On a service failure the component returns with the error set and skips all control
            // setup below.
            setComponentReturn();
            return;   
        }
        
        // The category options must exist before the saved category is restored, and the filter
        // options before the saved filter. The grid is built last so that it uses the restored
        // values.
        initQueueCategoryDropDown();        
        initFilter();
        initFilterValueFromSessionState();        
        initCategoryValueFromSessionState();
        initShowDescendantsValueFromSessionState();
        updateControls(); 
    }


    
    /**
     * Constructs a set of visible columns, either from the given user
     * preference or, when no preference list is found, from the config file.
     * From the config file a column is visible if it has an attribute with
     * "attribute" property, and it is either <tt>true</tt> specifically, or
     * not present.
     * @param setting the preference id to read; <tt>null</tt> or empty to use the config file
     * @return the visible column attributes, may be <tt>null</tt>
     */
    protected Set getColumnVisibility(String setting)
    {
        List visibleColumnsList = null;

        // A null or empty setting leaves the list null, so the config branch below is used.
        if (setting != null && setting.length() > 0)
        {
            visibleColumnsList = ColumnListUtil.getPreferenceAsList(setting, EnvironmentConfigScope.USER);
        }

        HashSet visibleColumns = null;
        if (visibleColumnsList != null)
        {
            Iterator i = visibleColumnsList.iterator();

            // The set is created only if the preference list has items, so an empty preference
            // list makes the method return null instead of an empty set.
            if (i.hasNext())
            {
                visibleColumns = new HashSet(13, 1.0f);
            }

            while (i.hasNext())
            {
                String value = MultiSelectorUtil.getValueFromElement(i.next());
                // Elements that yield a null or empty value are skipped.
                if (value != null && value.length() != 0)
                {
                    visibleColumns.add(value);
                }
            }
        }
        else
        {
            
            // Example: a column whose element value is true or absent and which has an attribute
            // child "object_name" adds "object_name"; a column with value false is left out. If
            // there is no "columns" element, the method returns null.
            IConfigElement columnsCfg = lookupElement(ELEMENT_COLUMNS);
            if (columnsCfg != null)
            {
                visibleColumns = new HashSet(13, 1.0f);
                Iterator children = columnsCfg.getChildElements("column");
                while (children.hasNext())
                {
                    IConfigElement child = (IConfigElement)children.next();
                    Boolean result = child.getValueAsBoolean();
                    if (result == null || result.booleanValue() == true) // never mind the case when not a boolean
                    {
                        IConfigElement attrChild = child.getChildElement(ELEMENT_COLUMNS_ATTRIBUTE);
                        if (attrChild != null)
                        {
                            visibleColumns.add(attrChild.getValue());
                        }
                    }
                }
            }
        }
        return visibleColumns;
    }
    
    protected void initFilter()
    {
        DropDownList dropDown = (DropDownList)getControl(CATEGORY_FILTER_DROPDOWN,
            DropDownList.class);
        // Options are cleared first, so repeated calls do not add duplicate entries.
        dropDown.setMutable(true);
        dropDown.clearOptions();

        Option option = new Option();
        option.setLabel(getString("MSG_MY_WORKQUEUES"));
        option.setValue((new Integer(DISPLAY_MY_WORKQUEUES)).toString());
        
        dropDown.addOption(option);
        
        Option options = new Option();
        options.setLabel(getString("MSG_ALL_WORKQUEUES"));
        options.setValue((new Integer(DISPLAY_ALL_WORKQUEUES)).toString());
        
        dropDown.addOption(options);
    }
    /**
     * This function tries to get the value from Session State.
     */
    protected void initCategoryValueFromSessionState()
    {
        DropDownList dropDown = (DropDownList)getControl(CATEGORY_DROPDOWN, DropDownList.class);
        // The saved path overrides the selection made by initQueueCategoryDropDown; a missing
        // value keeps that selection.
        String val = (String)SessionState.getAttribute(QUEUE_MONITOR_CATEGORY_STATE);
        if (val != null)
        {
        	dropDown.setValue(val);
        }
    }
    
    protected void initShowDescendantsValueFromSessionState()
    {
        Checkbox chkbox = (Checkbox)getControl(SHOW_DESCENDANTS_CHECKBOX, Checkbox.class);
        Boolean val = (Boolean)SessionState.getAttribute(QUEUE_MONITOR_SHOW_DESCENDANTS_STATE);
        if (val != null)
        {
            chkbox.setValue(val);
            m_bShowDescendants = val.booleanValue();
        }
    }    

    protected void initFilterValueFromSessionState()
    {
        DropDownList dropDown = (DropDownList)getControl(CATEGORY_FILTER_DROPDOWN, DropDownList.class);
        Integer filterValue = (Integer)SessionState.getAttribute(QUEUE_MONITOR_FILTER_STATE);
        // The saved value decides the mode: 1 gives all work queues, and 0 or any other number
        // gives my work queues. The number is then shown in the drop-down as its text form.
        if (filterValue != null)
        {
        	switch (filterValue.intValue())
        	{
	        	case DISPLAY_MY_WORKQUEUES:
	        		setShowUserWorkQueue(true);
	        		break;
	        		
	        	case DISPLAY_ALL_WORKQUEUES:
	        		setShowUserWorkQueue(false);
	        		break;
	        		
	        	default:
	        		setShowUserWorkQueue(true);
	        		break;        		
        	
        	} 
        	dropDown.setValue(filterValue.toString());
        }
        else
        {
            // With nothing saved in the session, the default is "my work queues", with option
            // value "0".
            setShowUserWorkQueue(true);
            dropDown.setValue((new Integer(DISPLAY_MY_WORKQUEUES)).toString());
        }
        
    }
    
    /**
     * This function updates the queue monitor data grid.
     */    
    protected void updateControls()
    {
        updateQueueMonitorDataGrid();
    }

    /**
     * Initializes the work queue management service.
     * @throws DfException
     */
    private void initWorkQueueMgmt() throws DfException
    {
        m_wqMgr = getWorkQueueService();
    }

    /**
     * Refills the category drop-down from the categories the user subscribes to. The previous
     * selection is kept if its path is still present; otherwise the first option is chosen.
     */
    private void initQueueCategoryDropDown()
    {
        boolean selectFirst = true;

        IDfCollection categories = null;
        DropDownList dropDown = (DropDownList)getControl(CATEGORY_DROPDOWN, DropDownList.class);

        // Read before clearOptions, so it captures the selection made before this refill.
        String selectedCategory = getQueueCategoryPath();

        dropDown.setMutable(true);
        dropDown.clearOptions();
        int i = 0;
        try
        {
            
            // Returns the cached manager once it exists, so this does not replace an existing
            // instance.
            m_wqMgr = getWorkQueueService();    
          
            categories = m_wqMgr.getWorkQueueCategoriesByUserSubscriptions(null, "r_folder_path");
            
            while (categories.next())
            {
                Option option = new Option();
                String categoryName = categories.getString("object_name");
                option.setLabel(categoryName);
                String categoryPath = null;
                String fullPath = categories.getString("r_folder_path");
                // Example: "/System/Queue Management/Work Queue Categories/Finance/Claims" becomes
                // the value "Finance/Claims"; a path outside that folder uses the object name as
                // the value.
                if (fullPath.startsWith(WORK_QUEUE_CATEGORY_FOLDER))
                {
                    categoryPath = fullPath.substring(WORK_QUEUE_CATEGORY_FOLDER.length());
                }
                else // outside the category folder, fall back to the category name
                {
                    categoryPath = categoryName;
                }
                option.setValue(categoryPath);
                dropDown.addOption(option);
                ++i;
                // A matching path means the earlier selection still exists, so the first-option
                // fallback below is skipped.
                if (categoryPath.equals(selectedCategory))
                {
                    selectFirst = false;
                }
            }

            // display hint to choose from available categories
            if (i == 0)
            {
                Option option = new Option();
                option.setLabel(getString("MSG_WORK_QUEUE_CATEGORIES_HINT"));
                option.setValue(getString("MSG_WORK_QUEUE_CATEGORIES_HINT"));
                dropDown.addOption(option);
            }

        }
        catch (DfException e)
        {
            // Options added before the failure stay in the list; the first-option fallback still
            // applies to them.
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_RETRIEVING_CATEGORIES", null, e);
        }
        finally
        {
            if (categories != null)
            {
                try
                {
                    categories.close();
                }
                catch (DfException e)
                {
                }
            }
        }

        // With no categories the hint option is the only option, so it becomes the selected value
        // and is then passed on as the category path.
        if (selectFirst == true)
        {
            List options = dropDown.getOptions();
            Option option = null;

            if (options != null && options.size() > 0)
            {
                dropDown.setValue(((Option)options.get(0)).getValue());
            }
        }
    }

    
    /**
     * Returns an instance of the work queue manager as a {@link IWorkQueueMgmt}
     * object.
     * @return will return a reference to an already created work queue manager
     *         instance or will instantiate a new one if no reference exists
     * @throws DfException
     */
    protected IWorkQueueMgmt getWorkQueueService() throws DfException
    {
        // Created once per component and bound to the session manager and the docbase that are
        // current at first use; later docbase changes do not rebind it.
        if (m_wqMgr == null)
        {
            m_wqMgr = (IWorkQueueMgmt)DfcUtils.getClientX().getLocalClient().newService(
                IWorkQueueMgmt.class.getName(),
                SessionManagerHttpBinding.getSessionManager());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }
    
    /**
     * Returns the path of the work queue category selected in the category
     * drop-down.
     *
     * @return the selected value of the category drop-down.
     */
    protected String getQueueCategoryPath()
    {
        DropDownList dropDown = (DropDownList)getControl(CATEGORY_DROPDOWN, DropDownList.class);
        return dropDown.getValue();
    }
    
    public void onClickShowDescendants(Checkbox object, ArgumentList args)
    {
        // The Boolean is saved so that initShowDescendantsValueFromSessionState can restore it;
        // focus goes back to the checkbox after the grid is rebuilt.
        m_bShowDescendants = object.getValue();
        SessionState.setAttribute(QUEUE_MONITOR_SHOW_DESCENDANTS_STATE, new Boolean(m_bShowDescendants));
        updateQueueMonitorDataGrid();

        Checkbox chkbox = (Checkbox)getControl(SHOW_DESCENDANTS_CHECKBOX, Checkbox.class);
        chkbox.setFocus();
    }
    
    /**
     * Called on change of filter drop down box.
     *
     * @param object the control that fired the event.
     * @param arglist not used.
     */
    public void onChangeCategoryTypeFilter(DropDownList object, ArgumentList arglist)
    {
        String strValue = object.getValue();
        
        // An empty, missing or non-numeric value becomes -1. That value is saved, leaves the
        // current mode unchanged because no case matches, and is read as "my work queues" the next
        // time the component starts.
        int val = -1;
        if (strValue == null || strValue.length() == 0){}
        else
        	try{val = Integer.parseInt(strValue);}
        	catch (NumberFormatException e) {} // keep from crashing at any cost
        	
        SessionState.setAttribute(QUEUE_MONITOR_FILTER_STATE, new Integer(val));
        
        if (Trace.COMPONENT)
            Trace.println("QueueMonitor: Using display mode: "+val);    	
        
        switch (val)
    	{
        	case DISPLAY_MY_WORKQUEUES:
        		setShowUserWorkQueue(true);
        		break;
        		
        	case DISPLAY_ALL_WORKQUEUES:
        		setShowUserWorkQueue(false);
        		break;        		  		
    	} 
        
        // need to update queue monitor grid 
        updateQueueMonitorDataGrid();
    }
    

    protected boolean getShowUserWorkQueue()
    {
    	return m_bShowUserWorkQueue;
    }
    
    protected void setShowUserWorkQueue(boolean val)
    {
    	m_bShowUserWorkQueue = val;
    }
    
    /**
     * This method updates the QueueMonitorDataGrid. The underlying dataprovider
     * sets the ResultSet for the DataGrid.
     */
    public void updateQueueMonitorDataGrid()
    {
        /*
         * Locate the DataGrid control, build a new underlying ResultSet and
         * set it in the DataGrid, keeping the current sort.
         */
        boolean myCategories = getShowUserWorkQueue();
        
        try
        {
          // These two values are passed unchanged to the QueueMonitorResultSet constructor.
          int count = 7;
          int which = 24;
          
            Datagrid datagrid = (Datagrid)getControl(DATAGRID_CONTROL_NAME, Datagrid.class);
            if (datagrid != null)
            {
                // The column descriptor list is recreated on every rebuild before the grid's
                // visible columns are set.
                readConfig(datagrid);
                
                datagrid.setVisibleColumns(m_visibleColumns);
                                
                // A new result set is built on every call, so each handler's change shows up on
                // the next rebuild.
                m_resultSet = new QueueMonitorResultSet(this, getWorkQueueService(), getNlsClass(), getQueueCategoryPath(), m_bShowDescendants, myCategories, count, which);
                m_scrollResultSet = new ScrollableResultSetAdapter(m_resultSet);
                
                DataProvider dp =datagrid.getDataProvider();
                // A grid that already has a data handler keeps its sort: the saved sort column,
                // direction and mode are applied to the new result set before the refresh.
                if (dp.getDataHandler()!= null)
                {
                	// This grid has already been initialized. Set the result set instead
                	if (dp.getSortColumnName() != null)
                	{
                		// user had pressed a sort button at least once. Simulate the sort action.
                		m_scrollResultSet.sort(
                				dp.getSortColumnName(),
                				dp.getSortDirection(),
                				dp.getSortMode());
                	}
                	dp.refresh(m_scrollResultSet);
                	
                }
                else
                	// use setScrollableResultSet so that sorting works correctly
                	dp.setScrollableResultSet(m_scrollResultSet);
            }
        }
        catch (DfException e)
        {
            // Query failures reach the caller as an unchecked exception instead of a form message.
            throw new WrapperRuntimeException(e);
        }
        
    }
   
    
    public void onMyCategoriesReturn(String strName, boolean fSuccess, Map returnValues)
    {
        if (fSuccess)
        {
        	
            Object returnValue = null;
            // Nothing changes on cancel, on an empty return map, or when the "_locator_sel" entry
            // is missing.
            if (returnValues != null && returnValues.size() != 0)
            {
                List selectedObjectIds = new ArrayList();
                // let's get result list from locator
                LocatorItemResultSet rSet = (LocatorItemResultSet)returnValues.get("_locator_sel");
                if (rSet == null) return;
                
                // If the locator returns no rows, the selected list stays empty, so
                // updateSubscriptions removes every current subscription.
                if (rSet.first()){
                	
                 do
                    {
                        // select a particular property
                        String objectId = rSet.getObject("r_object_id").toString();

                        selectedObjectIds.add(objectId);
                        System.err.println(objectId);
                    }
                    while (rSet.next());
                 
                }
                
                // The current subscriptions are read fresh at return time; after the changes the
                // drop-down is refilled to match.
                ArrayList currentSubIds = getSubscribedCategoriesList();
                updateSubscriptions (currentSubIds, selectedObjectIds);
                initQueueCategoryDropDown();
            }
        }
    }

    
    /**
     * Updates the user's subscriptions to queue categories
     * @param currentSubIds  List of current IDs
     * @param selectedObjectIds Returned Object Ids by the Command
     */
    protected void updateSubscriptions(List currentSubIds, List selectedObjectIds)
    {
        ISubscriptions subscriptions =  (new SubscriptionsHttpBinding()).getSubscriptionsService();
        if (subscriptions == null)
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_NO_SUBSCRIPTION", null);
            return;
        }
        
        int iFailedCategories = 0;
        // subscribe to the selected categories
        if (selectedObjectIds != null)
        {
	        int listLength = selectedObjectIds.size();
	        for (int i = 0; i < listLength; i++)
	        {
	            String strCategoryObjectId = (String)selectedObjectIds.get(i);
	            String strCategoryName = null;
	            try
	            {
	                IWorkQueueCategory category = 
	                    (IWorkQueueCategory)getDfSession().getObject(new DfId(strCategoryObjectId));    
	                strCategoryName = category.getObjectName();
	                // Checking first avoids subscribing a category the user already has.
	                if(!category.isSubscribed (null, subscriptions))
	                {
	                    category.subscribe (null, subscriptions);
	                }
	            } 
	            catch (DfException e)
	            {
	                ErrorMessageService.getService()
	                    .setNonFatalError(this, "MSG_ERROR_SUBSCRIBING_TO_CATEGORY", new String[]{strCategoryName}, e);
	                iFailedCategories++;
	            }
	        }
        }
        
        // unsubscribe from categories that user is no longer interested in 
        if (currentSubIds != null)
        {
	        int listLength = currentSubIds.size();
	        for (int i = 0; i < listLength; i++)
	        {
	            // Ids are compared as strings through contains; a null selection list means every
	            // current subscription is removed.
	            if (selectedObjectIds == null || selectedObjectIds.contains(currentSubIds.get(i)) == false)
	            {
	                String strCategoryObjectId = (String)currentSubIds.get(i);
	                String strCategoryName = null;
	                try
	                {
	                    IWorkQueueCategory category = 
	                        (IWorkQueueCategory)getDfSession().getObject(new DfId(strCategoryObjectId));    
	                    strCategoryName = category.getObjectName();
	                    category.unsubscribe(null, subscriptions);
	                    
	                } 
	                catch (DfException e)
	                {
	                    ErrorMessageService.getService()
	                    .setNonFatalError(this, "MSG_ERROR_UNSUBSCRIBING_TO_CATEGORY", new String[]{strCategoryName}, e);
	                    iFailedCategories++;       
	                }
	            }
	        }
        }
        
        // The success message also receives the count, which is always "0" on this branch.
        if (iFailedCategories > 0)
            MessageService.addMessage(this, "MSG_MY_CATEGORIES_SOME_ERRORS", new String[] {Integer.toString(iFailedCategories) });
        else
            MessageService.addMessage(this, "MSG_MY_CATEGORIES_SUCCESS", new String[] {Integer.toString(iFailedCategories) });
    }

    
    /**
     * Called on change of the category drop down. Stores the selected
     * category in the session state and updates the grid.
     *
     * @param object the control that fired the event.
     * @param arglist not used.
     */
    public void onChangeFilter(DropDownList object, ArgumentList arglist)
    {    	
        SessionState.setAttribute(QUEUE_MONITOR_CATEGORY_STATE,  getQueueCategoryPath());
        updateQueueMonitorDataGrid();
    }
    
    /**
     * This function handles onAction event fired from this component.
     */
    public void onaction(ActionControl actionCtrl, ArgumentList arglist)
    {
    	String val = arglist.get("action");
        
        // Only the "myworkqueuecategories" action adds arguments; any other action goes straight
        // to the base handler.
        if (val.equals("myworkqueuecategories"))
        {
            IDfCollection queueColl = null;
           
            try
            {
                queueColl = getWorkQueueService().getWorkQueueCategoriesByUserSubscriptions(null, null);
                String selectedObjectIds = null;
                // Builds "id1,id2,…" from the subscribed category ids; with no subscriptions the
                // argument is added as null.
                while(queueColl.next())
                {
                    String strObjectId = queueColl.getString("r_object_id");
                    if(selectedObjectIds !=  null)
                        selectedObjectIds = selectedObjectIds + ',' + strObjectId;
                    else
                        selectedObjectIds = strObjectId;
                }
                
                // Put all the id's into the argument list
                arglist.add("selectedobjectids", selectedObjectIds);
                
            } 
            catch (DfException e)
            {
            ErrorMessageService.getService().setNonFatalError(
                this,
                "MSG_ERROR_RETRIEVING_CATEGORIES",
                null, e);
            }
            finally
            {
               if (queueColl != null)
               {
                   try{queueColl.close();}catch(DfException ex){}
               }
            }
        }
        
        // Called even when reading the categories failed, so the action still runs, with whatever
        // arguments were added.
        super.onaction(actionCtrl, arglist);
    }

    /**
     * Returns the r_object_id of each subscribed category. On a query error it returns the ids
     * read so far, possibly none, so updateSubscriptions then unsubscribes only from those.
     */
    protected ArrayList getSubscribedCategoriesList()
    {
        ArrayList al = new ArrayList();

        IDfCollection col = null;
        try
        {
            col = getWorkQueueService().getWorkQueueCategoriesByUserSubscriptions(null, null);
            while (col.next())
                al.add(col.getString("r_object_id"));
        }
        catch (DfException e)
        {
            ErrorMessageService.getService().setNonFatalError(
                this,
                "MSG_ERROR_RETRIEVING_CATEGORIES",
                null, e);
        }
        finally
        {
            if (col != null)
            {
                try
                {
                    col.close();
                }
                catch (DfException ex)
                {
                }
            }    
        }
        
        return al;
    }
    
    public void onRefreshData()
    {
        super.onRefreshData();
        updateControls();
    }
    
    /**
     * <p>
     * Reloads the visible columns and the data grid when an update is
     * received from the navigation observable.
     * </p>
     *
     * @param obs the observable object
     * @param arg an argument passed to the <code>notifyObservers</code>
     * method.
     */
    public void update(Observable obs, Object arg)
    {   
        // Uses the preference id, so the user's saved column list wins; the config columns are
        // used only when no preference list is found.
        m_visibleColumns = getColumnVisibility(getColumnsPreferenceId());  
        
        updateQueueMonitorDataGrid();
        
        setRefreshDataRequired(true, true);
        
        m_bQueryUpdateRequired = true;
    }
    
    
    protected String getColumnsPreferenceId()
    {
        return PREF_MANAGE_QUEUE_MONITOR;    
    }
    
    public void onReturn(Form form, Map returnValues)
    {
        ColumnSelector.updateColumnPreference(returnValues, getColumnsPreferenceId(), this);
    }
    
    public void onClickColumnsPrefs(Control object, ArgumentList args)
    {
        // Points the column selector at this component's own "columns" config element, e.g.
        // "component[id=queuemonitor].columns".
        String configPath = "component[id=" + getComponentId() + "].columns";
        ColumnSelector.launchColumnPreferenceComponent(this, this, getContext(), args, configPath, getColumnsPreferenceId());
    }    
    
    
    /**
     * Reads the columns that are configured for the datagrid into our
     * local list.
     */
    protected void readConfig(Datagrid datagrid)
    {
        // The old descriptor list is detached as a control listener before it is replaced, so
        // repeated rebuilds do not leave earlier lists attached.
        if (m_columns != null)
        {
            removeControlListener(m_columns);
        }

        m_columns = new ComponentColumnDescriptorList(this, ELEMENT_COLUMNS,
            getColumnsPreferenceId());
    }
}
