/*
 * Hosts a replaceable search view component inside a tab, with a dropdown of search templates and
 * action button panels around it. On init it loads the templates from the tab configuration,
 * falling back to a repository query if anything there throws. It then picks the selected template
 * from the arguments and lets the superclass build the contained component before configuring two
 * action panels. Picking another template in the dropdown discards the contained component and
 * creates a fresh one under a new name. Table data requests are passed to the contained component,
 * answering false or null when there is none.
 */
package com.seldevia.webcomponent.xforms.search;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.SearchTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.ActionButtonPanel;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IActionableTab;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemContainer;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchViewContainer extends TabItemContainer implements IActionableTab, ITableDataProvider
{
    /**
     * Name of the current contained SearchViewComponent. refreshSearchViewComponent removes only
     * the component with this name, then advances the name to "body_0", "body_1" and so on from
     * m_compIdx, so each replacement gets a distinct name.
     */
    private String m_compName = "body";
    private int m_compIdx = 0;

    /**
     * Set only while null, so it keeps the id of the first template added and is not reset when
     * templates are reloaded.
     */
    protected String 				defaultSearchTemplateId = null;
    /**
     * Id last chosen; onSelectSearchTemplate ignores a dropdown value equal to it. Set to the
     * empty string when a saved search was requested instead of a template.
     */
    private   String 				selectedSearchTemplateId = null;
    /**
     * Null until the first load, then cleared and refilled on each load; it never holds the blank
     * placeholder row.
     */
    private   List<String> 			m_searchTemplates = null;
    
    public static final String CONTROL_SEARCHTEMPLATES = "searchtemplates";
    public static final String CONTROL_SAVEDSEARCHES   = "savedsearches";
    
    public static final String CONTROL_SAVED_SEARCH_MENU_GROUP = "savedsearchmenugroup";
    public static final String CONTROL_SAVED_SEARCH_MENU	   = "savedsearchmenu";
    public static final String CONTROL_SEARCH_TEMPLATE_MENU_GROUP = "searchtemplatemenugroup";
    public static final String CONTROL_SEARCH_TEMPLATE_MENU	   = "searchtemplatemenu";

    public static final String CONTROL_EDIT_BTN		   = "btnEdit";
    public static final String ACTION_EDIT			   = "edit";
	public static final String CONTROL_VIEW_BTN		   = "btnView";
	public static final String ACTION_VIEW			   = "view";
	public static final String CONTROL_EXPORT_BTN	   = "btnExport";
	public static final String ACTION_EXPORT		   = "export";
	public static final String CONTROL_PRINT_BTN	   = "btnPrint";
	public static final String ACTION_PRINT			   = "print";
	public static final String CONTROL_OPEN_BTN	   	   = "btnOpen";
	
    private static final String MSG_NO_TEMPLATES = "MSG_NO_TEMPLATES";

    /**
     * Order matters: the component argument and any "searchtemplateId" written back while loading
     * templates must be in the list before super.onInit consumes it. The "singleTemplate" flag is
     * added only when exactly one template was loaded.
     */
    @Override
	public void onInit(ArgumentList list) {
        // use the configured contained component
        list.replace("component", lookupString("contains.component"));
        
        loadSearchFormTemplatesEx(list);
        if (getSearchTemplates().size() == 1)
        	list.add("singleTemplate", "true");

        super.onInit(list);
        loadAssignedActions( m_navItemHandler.getTabName(), "hiddenactionspanel");
        loadAssignedActions( m_navItemHandler.getTabName(), "actionspanel");
    }

	/**
	 * Loads the search templates by querying the repository.
	 */
	private void loadSearchFormTemplates(ArgumentList list) throws WrapperRuntimeException {
		// Repository fallback. Its selection rules match loadSearchFormTemplatesEx, but the rows
		// come from a query instead of the tab configuration.
		if(getSearchTemplates() == null ) {
	    	m_searchTemplates = new ArrayList<String>();
	    } else {
	    	getSearchTemplates().clear();
	    }
	        
	    DataDropDownList searchtemplates = (DataDropDownList)getControl(CONTROL_SEARCHTEMPLATES, DataDropDownList.class);
	    TableResultSet tableResultSet = new TableResultSet(new String[] { "object_name", "r_object_id" });
	    tableResultSet.add(new String[] {"", ""}); //$NON-NLS-1$ //$NON-NLS-2$

        // Rows are sorted by name, so the default becomes the alphabetically first form of the
        // search_view_profile type with definition_state 2.
        String dqlTemplateQuery = "select object_name, r_object_id from dm_xfm_form where template_type='search_view_profile' and definition_state=2 ORDER BY object_name ASC";
        IDfQuery dfQuery = new DfQuery();
        dfQuery.setDQL(dqlTemplateQuery);
        IDfCollection collection = null;
        try {
            // A read query. The collection is closed in finally, and errors on closing are
            // swallowed.
            collection = dfQuery.execute(this.getDfSession(), IDfQuery.DF_READ_QUERY);
            while( collection.next() ) {
                String id = collection.getString("r_object_id"); //$NON-NLS-1$
                String name = collection.getString("object_name"); 

                getSearchTemplates().add(name);
                tableResultSet.add(new String[] {name, id});
                if (defaultSearchTemplateId == null)
                	defaultSearchTemplateId = id;
            }

            if (tableResultSet.getResultsCount() == 0) {
                WebComponentErrorService.getService().setNonFatalError(this, MSG_NO_TEMPLATES, null);
                return;
            }
            searchtemplates.getDataProvider().setScrollableResultSet(tableResultSet);
            
        	// Selection rule, for example: with searchtemplateId "X" the selection is "X". With
        	// only savedsearchObjectId "S", the selection is "" and the saved-search dropdown
        	// shows "S". With neither, the default id is selected and written back as
        	// searchtemplateId for the component created later.
        	selectedSearchTemplateId = defaultSearchTemplateId;
        	
        	String searchTemplateId = list.get("searchtemplateId");
        	if (searchTemplateId != null) {
            	selectedSearchTemplateId = searchTemplateId;
        	} else if (list.get("savedsearchObjectId") != null) {
        		selectedSearchTemplateId = "";
        		((DataDropDownList)getControl(CONTROL_SAVEDSEARCHES, DataDropDownList.class)).setValue(list.get("savedsearchObjectId"));
        	} else if (list.get("savedsearchObjectId") == null) {
        		list.add("searchtemplateId", selectedSearchTemplateId);
        	}
            searchtemplates.setValue(selectedSearchTemplateId);
        } catch (DfException dfe) {
            // The repository failure is rethrown unchecked with a localized message, and the
            // fallback query ends there.
            throw new WrapperRuntimeException(getString("MSG_XFORM_QUERY_FAILED"), dfe); //$NON-NLS-1$
        } finally {
            if (collection != null) {
                try { collection.close(); } catch (Exception ex) {}
            }
        }
	}
	
	/**
	 * Loads the search templates from the tab configuration, falling back to
	 * the repository query on failure.
	 */
	private void loadSearchFormTemplatesEx(ArgumentList list) throws WrapperRuntimeException {
		// Any exception in this block is logged and answered by the repository query. Templates
		// already added are cleared there, but a default id already taken from the configuration
		// survives because it is set only while null.
		try {
			if(getSearchTemplates() == null ) {
		    	m_searchTemplates = new ArrayList<String>();
		    } else {
		    	getSearchTemplates().clear();
		    }
		        
		    DataDropDownList searchtemplates = (DataDropDownList)getControl(CONTROL_SEARCHTEMPLATES, DataDropDownList.class);
		    TableResultSet tableResultSet = new TableResultSet(new String[] { "object_name", "r_object_id" });
		    tableResultSet.add(new String[] {"", ""}); //$NON-NLS-1$ //$NON-NLS-2$

		    // read the configuration
	        SearchTab searchTabConfig = (SearchTab) getNavigationItemHandler().getTabConfig(getContext());
	        // Each row is read as name at index 0 and id at index 1.
	        String[][] searchTemplateList = searchTabConfig.getSearchForms();
	        
            // Exclusions are matched against template names; a null list excludes nothing.
            List excludedSearchTemplates = getNavigationItemHandler().getConfigService().getExcludedItems(getContext()).getExcludedComponents();
	        
	        for(int i=0; i< searchTemplateList.length; i++) {
	        	String templateName = searchTemplateList[i][0]; 
	        	String id = searchTemplateList[i][1];
	        	
                // skip configured excluded templates
                if(excludedSearchTemplates != null && excludedSearchTemplates.contains(templateName))
                    continue;
                
                getSearchTemplates().add(templateName);
                tableResultSet.add(new String[] {templateName, id});
                if (defaultSearchTemplateId == null)
                	defaultSearchTemplateId = id;
	        }

            if (tableResultSet.getResultsCount() == 0) {
                WebComponentErrorService.getService().setNonFatalError(this, MSG_NO_TEMPLATES, null);
                return;
            }
            searchtemplates.getDataProvider().setScrollableResultSet(tableResultSet);
            
        	selectedSearchTemplateId = defaultSearchTemplateId;
        	
        	String searchTemplateId = list.get("searchtemplateId");
        	if (searchTemplateId != null) {
            	selectedSearchTemplateId = searchTemplateId;
        	} else if (list.get("savedsearchObjectId") != null) {
        		selectedSearchTemplateId = "";
        		((DataDropDownList)getControl(CONTROL_SAVEDSEARCHES, DataDropDownList.class)).setValue(list.get("savedsearchObjectId"));
        	} else if (list.get("savedsearchObjectId") == null) {
        		list.add("searchtemplateId", selectedSearchTemplateId);
        	}
            searchtemplates.setValue(selectedSearchTemplateId);
		}
		catch(Exception ex) {
			Trace.error("Failed to load search forms from configuraiton:" + ex.getMessage(), ex); //$NON-NLS-1$
			loadSearchFormTemplates(list);
		}
	}

    /**
     * Ignores an empty or unchanged choice. Otherwise it drops any saved-search id, so the rebuilt
     * component opens the chosen template rather than the saved search.
     */
    public void onSelectSearchTemplate(Control control, ArgumentList list) throws Exception {
    	String searchTemplateId = ((DataDropDownList)getControl(CONTROL_SEARCHTEMPLATES, DataDropDownList.class)).getValue();
    	if (searchTemplateId == null || searchTemplateId.length() == 0 || searchTemplateId.equals(selectedSearchTemplateId)) 
        	return;
        
        list.replace("searchtemplateId", searchTemplateId);
        list.remove("savedsearchObjectId");
        selectedSearchTemplateId = searchTemplateId;
        refreshSearchViewComponent(list);        
    }

    /**
     * Replaces the current search view component with a new one built from the given arguments.
     */
    public void refreshSearchViewComponent(ArgumentList list) {
        // Exits and removes only the SearchViewComponent whose name matches m_compName; other
        // contained controls stay.
        List<?> controlList = getContainedControlsList();
        for (int i = 0; i < controlList.size(); i++) {
            Control cont = (Control) controlList.get(i);
            if (cont instanceof SearchViewComponent)
            {
                if (!cont.getName().equals(m_compName))
                    continue;
                cont.onExit();
                controlList.remove(cont);
                cont = null;
            }
        }

        // The post-increment means the first refresh uses "body_0" and the next "body_1".
        m_compName = "body_" + m_compIdx++;
        
        // The new component starts on the "start" page of "searchview". Its name, id, arguments
        // and page are then recorded as the contained component's.
        Component comp = createComponent(m_compName, "searchview", "start", list);
        setContainedComponentName(comp.getName());
        setContainedComponentId(comp.getComponentId());
        setContainedComponentArgs(list);
        setContainedComponentPage("start");
    }

	public List<String> getSearchTemplates() {
		return m_searchTemplates;
	}
	
    /*method to load actions for the perspective*/
	public void loadAssignedActions(String tab, String panelName) {

		// Looks up the tab and its tab type through the config service for the application named
		// by the session attribute "app" and hands them to the named panel. Configuration errors
		// are rethrown unchecked.
		ActionButtonPanel actionsPanel = (ActionButtonPanel) getControl(
				panelName, ActionButtonPanel.class);

		try {
			ITaskSpaceConfigService configService = TaskSpaceConfigService
					.getInstance((String) SessionState.getAttribute("app"));
			TaskSpaceTab tabElement = configService.getTabConfig(tab, this
					.getContext());
			TabType configuredTabTypeObject = configService.getTabType(
					tabElement.getType(), this.getContext());

			actionsPanel.setTab(tabElement);
			actionsPanel.setTabType(configuredTabTypeObject);
			actionsPanel.setFolderTab(false);
			actionsPanel.setContext(this.getContext());

		} catch (ConfigServiceException cse) {
			throw new WrapperRuntimeException(cse.getMessage(), cse);
		}

		// make action panel invisible if no actions defined for a tab
		displayActionPanel();

	}

	/**
	 * Shows "btnActionsPanel" unless this tab's actions display type is NO_ACTIONS. Each call to
	 * loadAssignedActions repeats this, so it runs twice during onInit.
	 */
	public void displayActionPanel() {
		boolean hasActions = true;
		try {

			if (TaskSpaceUtil
					.getApplicationManager(
							(String) SessionState.getAttribute("app"),
							getCurrentDocbase()).getTabById(
							m_navItemHandler.getTabName()).getActionsDisplayType()
					== TabActionDisplayType.NO_ACTIONS) {
				hasActions = false;
			}

		} catch (ConfigServiceException cse) {
			throw new WrapperRuntimeException(cse.getMessage(), cse);
		}
		Panel actionsPanelContainer = (Panel)getControl("btnActionsPanel", Panel.class);
		actionsPanelContainer.setVisible(hasActions);

	}
	
    /**
     * Delegates to the contained component; with none, no data is reported.
     */
    public boolean isDataAvailable() {
    	
        SearchViewComponent cont = (SearchViewComponent) getContainedComponent();
        if (cont != null )
        	return cont.isDataAvailable();
        else
        	return false;
    }

    /**
     * Null when there is no contained component.
     */
    public MetaData getMetaData() {
        SearchViewComponent cont = (SearchViewComponent) getContainedComponent();
        if ( cont != null)
        	return cont.getMetaData();
        else
        	return null;
    }

    /**
     * Null, not an empty iterator, when there is no contained component.
     */
    public Iterator<Row> rowIterator(List<String> list) {
        SearchViewComponent cont = (SearchViewComponent) getContainedComponent();
        if ( cont != null )
        	return cont.rowIterator(list);
        else
        	return null;
    }

	/**
	 * Does nothing with the event.
	 */
	public void onCacheFormInformation(Control frm, ArgumentList list) {
	}
}
