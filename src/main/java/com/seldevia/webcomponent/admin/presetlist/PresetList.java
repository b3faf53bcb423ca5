/*
 * Lists the preset packages returned by the preset service in a grid whose columns come from the
 * column preferences. onInit runs initDataGrids, which rereads the column config and then queries
 * the service, and afterwards sets the breadcrumb, the header and the column widths. It also
 * registers the component as a navigation observer. On each notification, update rereads the
 * columns and flags the data for refresh, and onRefreshData then rebuilds the grid. The column
 * selector dialog returns through onReturn, and onExit removes the observer.
 */
package com.seldevia.webcomponent.admin.presetlist;

import com.seldevia.fc.client.IDfGlobalModuleRegistry;
import com.seldevia.fc.client.impl.bof.registry.GlobalModuleRegistry;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.PresetPackageCollection;
import com.seldevia.services.preset.PresetPackageCollectionItem;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.QueryConfigurator;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.preset.WDKPresetServiceFactory;
import com.seldevia.webcomponent.environment.preferences.display.ColumnSelector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A PresetList lists the preset packages returned by the preset service, with columns taken from the column preferences.
 * 
 */
public class PresetList extends Component implements IReturnListener, Observer
{
	/**
	 * Column descriptors keyed by the columns preference id. readConfig replaces them and
	 * PresetQueryConfigurator reads them, so they must be set before getResultSet runs.
	 */
	private ComponentColumnDescriptorList m_columns = null;

	/**
	 * The column preference id used when the component config gives no columnpreferenceid.
	 */
	private final static String PREF_CLASSIC_CABINETS = "application.display.custom_settting_columns";
	/**
	 * The config key whose value names the preset repository shown in the header.
	 */
	private final static String PREF_PRESET_REPO = "application.presets.repository";
	
	public static final String CONTROL_GRID = "presetlistgrid";
	public static final String CONTROL_FILTER = "filter";
	public static final String CONTROL_HEADER = "header";
	
	public static final String JUMPTO_TEXTBOX = "jumptotextbox";
	public static final String JUMPTO_GO_BUTTON = "jumptogobutton";
	public static final String  CONTROL_BREADCRUMB = "breadcrumb";
	
	private static final String[] m_column_names = {"object_name", "r_modify_date", "last_modifier", "subject", "r_object_id"};
	/**
	 * Constructor
	 */
	public PresetList()
	{
		super();
		
	}

	/**
	 * Component initialization
	 * 
	 * @param arglist Argument list passed to the component
	 */
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		
		initDataGrids();
		updateBreadCrumb();
		initColumnWidths();
		
		// Registers for navigation notifications so that update can reload the columns; onExit
		// removes this observer.
		NavigationObservable.getObservable(this).addObserver(this);
	}
  
	/**
	 * On click process for a single object in the list of objects
	 * 
	 * @param control The control that originated the event
	 * @param arglist Argument list passed to the component
	 */
	public void onClickObject(Control control, ArgumentList arglist)
	{
		// Execute the editpreset action
		String actionName = "editpreset";
		// The incoming arglist is passed unchanged, so the clicked row's arguments reach the
		// editpreset action, with this component as the caller.
		ActionService.execute(actionName, arglist, getContext(), this, null );
	}


	protected void initColumnWidths() 
	{
    // create new helper with init params
    DatagridColumnWidthPreferenceHelper helper = new DatagridColumnWidthPreferenceHelper(this, getColumnWidthsPrefId(), CONTROL_GRID);    
	}

	protected String getColumnWidthsPrefId() 
	{
    // column widths are stored under the columns preference id
    String str_columnsPreferenceId = getColumnsPreferenceId();
    if (str_columnsPreferenceId != null && str_columnsPreferenceId.length() > 0)
    {
      // For example, with no columnpreferenceid configured, this gives
      // "application.display.custom_settting_columns.dmf_columnWidths".
      return str_columnsPreferenceId + ".dmf_columnWidths";
    }
    return null;
  }


	/**
	 * Computes the attribute list for the preset query when it is constructed: the configured
	 * column attributes plus the package defaults.
	 */
	private class PresetQueryConfigurator extends QueryConfigurator{
		
		private String[] m_arrAllColumnNames;
		
		PresetQueryConfigurator(){
			updateQueryAttributes();
		}
		
		private void updateQueryAttributes(){
			String[] arrColumnNames = getAttributeListFromColumnDescriptor();
			// A set is used, so an attribute that is both a configured column and a default is
			// requested only once; the order of the resulting array is not fixed.
			HashSet setAttributes = new HashSet();
			if(arrColumnNames != null){
				setAttributes.addAll(Arrays.asList(arrColumnNames));
			}
			setAttributes.addAll(Arrays.asList(PresetPackageCollection.DEFAULT_PACKAGE_ATTRIBUTES));
			
			m_arrAllColumnNames = new String[setAttributes.size()];
			setAttributes.toArray(m_arrAllColumnNames);
			
		}
		public String[] getPresetPackageColumns() {
			return m_arrAllColumnNames;
		}
		
	}

	/**
	 * Builds a fresh table on each call; when no preset service is available, it returns an empty
	 * table with only the columns.
	 */
	protected ScrollableResultSet getResultSet() {
		PresetQueryConfigurator queryConfigurator = new PresetQueryConfigurator();
    String[] columnNames = queryConfigurator.getPresetPackageColumns();
  
    TableResultSet resultSet = new TableResultSet(columnNames);
    
    PresetService presetService = WDKPresetServiceFactory.getPresetService();
    PresetPackageCollection collPresetPackage = null;
    if(presetService != null){
    	try{
    		 collPresetPackage = presetService.getPresetPackageCollection(queryConfigurator);
    		 PresetPackageCollectionItem item = null;
    		 while(collPresetPackage.next()){
    			 List data = new ArrayList();
    			 item = collPresetPackage.getItem();
    			 // Values are added in columnNames order, so each row lines up with the table's
    			 // column names.
    			 for(int index=0; index<columnNames.length; index++){
    				 data.add(item.getAttr(columnNames[index]));
    			 }
    			 resultSet.add(data);
    		 }
    		 // The collection is closed only after every item has been read; a service or session
    		 // exception skips this and is rethrown unchecked.
    		 collPresetPackage.close();
    	} catch (PresetServiceException e) {
        throw new WrapperRuntimeException(e);
      }catch (DfException e) {
        throw new WrapperRuntimeException(e);
      }
    }
    
    return resultSet;
	}

	protected void readConfig() 
	{
		// The previous descriptor list is detached as a control listener before it is replaced,
		// since update and every refresh call readConfig again.
		if (m_columns != null)
    {
      removeControlListener (m_columns);
    }
    m_columns = new ComponentColumnDescriptorList(this, "columns", getColumnsPreferenceId());
  }

	public void onClickColumnsPrefs(Control control, ArgumentList arguments)
	{
		// Points the column selector at this component's columns config, in the form
		// "component[id=<this component id>].columns".
		String str_url_xml = "component[id=" + getComponentId() + "].columns";
		ColumnSelector.launchColumnPreferenceComponent(this, this, getContext(), arguments, str_url_xml, getColumnsPreferenceId());
	}

	public void onReturn(Form form, Map map) {
    // Stores the selection returned by the column selector under the same preference id the
    // selector was launched with.
    ColumnSelector.updateColumnPreference(map, getColumnsPreferenceId(), this);
  }
	
	 public void update(Observable observable, Object arg)
  {
    // reload the column configuration and refresh the data
    readConfig();
    // Flags the data for refresh instead of reloading it here.
    setRefreshDataRequired(true, true);
  }

	/**
	 * This method retrieves the column preference key for the column descriptor setting. The order of precedence is as follows:
	 * 1) If columnpreferenceid is set, use it
	 * 2) Otherwise return PREF_CLASSIC_CABINETS
	 */
	protected String getColumnsPreferenceId() {
		String columnPreferenceId = lookupString("columnpreferenceid");
		if(columnPreferenceId==null || columnPreferenceId.length() == 0){
			columnPreferenceId = PREF_CLASSIC_CABINETS;
		}
		return columnPreferenceId;
  }

	public void onRefreshData()
	{
    super.onRefreshData();
	 	// initDataGrids rereads the column config and queries the preset service again.
	 	initDataGrids(); 
	}

  /**
   *  Render the preset list
   */
	public void onRender()
	{
    super.onRender();

    Datagrid listgrid = (Datagrid)getControl(CONTROL_GRID);
    // The session is rebound on every render, not only at init.
    listgrid.getDataProvider().setDfSession(getDfSession());   
	}

	protected void updateBreadCrumb()
	{
		Breadcrumb breadcrumb = (Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class);
		String path = getString("MSG_ADMINISTRATION_LINK") + "/" + getString("MSG_COMPONENT_ID");
		
		breadcrumb.setValue(path);
		
		// update the label
		((Label)getControl(CONTROL_HEADER, Label.class)).setLabel(getHeader());
	}

	/**
   * On click handler for breadcrumb
   * 
   */
	public void onClickBreadcrumb (Breadcrumb breadcrumb, ArgumentList arglist)
	{
		String path = ((Breadcrumb)getControl(CONTROL_BREADCRUMB, Breadcrumb.class)).getValue();
		int index = path.lastIndexOf('/');
		
		// The text after the last slash, or the whole value when it contains no slash.
		String dest = path.substring(index + 1);  
		// Stays empty unless the administration label was clicked, and is sent to the client as
		// the componentId argument.
		String compId = "";
		
		if ((dest.equals(getString("MSG_ADMINISTRATION_LINK"))) )
		{
			setComponentJump("administration", getContext());
			compId = "administration";
		}			

		ArgumentList args = new ArgumentList();
		
		args.add("ids", "");
		args.add("componentId", compId);
		
		// The client event fires on every click, with an empty ids argument.
		setClientEvent("onClickAbsolutePath", args);
	}
	
	public void onExit()
	{
		super.onExit();

		Observable observable = NavigationObservable.getObservable(this);
		// Guards against no observable being available at exit.
		if (observable != null) 
			observable.deleteObserver(this);

	}

	private String[] getAttributeListFromColumnDescriptor(){
    List lstColumnDescriptor = m_columns.getColumnDescriptors();
    int colSize = lstColumnDescriptor.size();

		String[] arrAttributeNames = new String[colSize];

		int index = 0;
		for (int i=0; i<colSize;i++){
			ColumnDescriptor cd = (ColumnDescriptor)lstColumnDescriptor.get(i);
			// index moves in step with i, giving one attribute per descriptor in descriptor order.
			arrAttributeNames[index++] = cd.getAttribute();
		}
		return arrAttributeNames;

	}
	
	private void initDataGrids()
	{
    // readConfig comes first because getResultSet builds its query columns from m_columns.
    readConfig();
    Datagrid grid = null;
    
		grid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

		grid.getDataProvider().setDfSession(getDfSession());
		
		// clear any sort on the data provider
		grid.getDataProvider().clearSort();
		
		ScrollableResultSet data = getResultSet();
		grid.getDataProvider().setScrollableResultSet(data);
	}

	/** Returns a header based on the preset repository settings.
	 * If the preset repository setting is blank or null, then the host name will be retrieved from
	 * getRegistryHostName.
	 * @return string header for the preset page which includes the repository where the preset settings are retrieved from.
	 */
	private String getHeader()
	{
		String repositoryName = getPresetGlobalRepositorySetting();
		
		// An empty setting counts as unset, so the header falls back to the global registry host
		// name.
		if (repositoryName == null || repositoryName.length() < 1)
		{
			IDfGlobalModuleRegistry globalModuleRegistry = new GlobalModuleRegistry (getDfSession());
			repositoryName = globalModuleRegistry.getRegistryHostName();
		}

		// The header is the MSG_COMPONENT_ID text followed by the repository in parentheses, for
		// example "<label> (repo1)".
		String header = getString("MSG_COMPONENT_ID") + " (" + repositoryName + ")";
		
		return header;
	}
	/**
   * Get the Global Preset repository setting for the title.
   */
	private String getPresetGlobalRepositorySetting()
	{
		String repositorySetting = null;
		IConfigLookup presetRepositoryLookup = ConfigService.getConfigLookup();
		// The lookup is made in the current context; when no element exists for the key, the
		// result stays null.
		IConfigElement presetRepositoryElement = presetRepositoryLookup.lookupElement(PREF_PRESET_REPO, getContext());
		if (presetRepositoryElement != null)
			repositorySetting = presetRepositoryElement.getValue();
		
		return repositorySetting;
	}

	
}
