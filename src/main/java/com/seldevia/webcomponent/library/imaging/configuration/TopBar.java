/*
 * Edits an application's title, top bar height mode, top bar and login logo paths, logo side,
 * per-format viewer table and rescan process. initControls runs from onInit: it picks the
 * application from the "type" argument or the session "app", fills the controls from the manager's
 * data, loads the process dropdown and keeps the viewer data. For the "TaskSpace" application it
 * disables the editing controls. onRender rebuilds the viewer grid from m_viewerData on every
 * render. Saving can start from the button or from the "onsaveconfig" event, which getEventNames,
 * getEventHandlerMethod and getEventHandler route to onSaveConfig. A save writes the title, a new
 * TopBarData, the viewer data and a rescan config, exports logos whose paths changed, and
 * refreshes ConfigService. The preset listener is marked as refreshing for the whole save.
 * m_appName, m_viewerData, m_map and the selected process id and name are set during init or
 * selection and read at save.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerFormat;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.preset.PresetSessionInfo;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetListener;
import com.seldevia.imaging.util.TaskSpaceLogoUtil;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.validator.RangeValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Implements top bar/login page settings. 
 */
public class TopBar extends Component implements IReturnListener
{
	//Define List of controls for Component=TopBar
	public static final String CONTROL_TEXT_TITLE                = "title";
	public static final String VIEWER_FORMAT_DATAGRID            = "viewerFormat";
	public static final String CONTROL_PLACE_RIGHT_LOGO_POS      = "placeRightLogoPos"; 
	public static final String CONTROL_PLACE_LEFT_LOGO_POS       = "placeLeftLogoPos";
	/**
	 * The two height radios are set as a pair: auto-fit true means fixed false, and the reverse.
	 */
	public static final String CONTROL_RADIO_SET_FIXED_TBH       = "radioSetFixedTbh";
	public static final String CONTROL_RADIO_AUTO_FIT_TBH        = "radioAutoFitTbh";
	public static final String CONTROL_LOGO_PATH                 = "logoPath";
	public static final String CONTROL_HEIGHT_PIXELS             = "heightPixels";
	public static final String CONTROL_LOGIN_LOGO_PATH           = "loginLogoPath";
	/**
	 * The height range validator is disabled together with the height field for the default
	 * application.
	 */
	public static final String CONTROL_HEIGHT_VALIDATOR          = "heightvalidator";
	//Events
	private static final String EVENT_ONSAVECONFIG = "onsaveconfig";
	/**
	 * getEventHandlerMethod returns this name for the save event, so it must match the
	 * onSaveConfig method name.
	 */
	private static final String HANDLER_ONSAVECONFIG = "onSaveConfig";
	
	public static final String CONTROL_SEARCHRESCANPROC	= "_recanProc";
	public static final String PANEL_SEARCHRESCANPROC	= "_panelRecanProc";

	/**
	 * Compared against currentAction in doneSelectingImage to decide which logo field receives the
	 * chosen path.
	 */
	public static final String ACTION_IMPORT_TOPABR_LOGO = "importlogo";
	public static final String ACTION_IMPORT_LOGIN_LOGO = "importloginlogo";
	
	//the ID of the selected rescan process
	private String m_selectedSearchProcessId = null;
	
	// name of the selected rescan process
	private String m_selectedSearchProcessName = null;
	// process id -> process name
	private Map m_map = null; 	
	
	// the application shown, whose settings are saved
	private String m_appName = null;

	/**
	 * Filled in initControls and replaceable through setViewerData. onRender displays it, and a
	 * save writes it only when it is non-null.
	 */
	public ViewerData m_viewerData = null;
	private static final String VIEWER_PROVIDERS = "com.seldevia.webcomponent.library.imaging.configuration.ViewerProvidersNlsProp";

        public void onInit( ArgumentList list)
        {
        	super.onInit(list);

        	// The session application is stored as "parentappname" in the context; onNewApp passes
        	// the same value in its arguments.
        	getContext().set("parentappname", (String)SessionState.getAttribute("app"));	        
        	initControls(list);
        }
       
        /**
         * initialized UI controls from application configuration data
         * @param list
         */
        private void initControls(ArgumentList list)
        {
        	try
        	{
	            // A missing or empty "type" argument falls back to the session "app", and the
	            // result becomes m_appName for later saves.
	            String appNameFolder = list.get("type");
	            //Getting application or parent application name
	            if (appNameFolder == null || appNameFolder.length() == 0)
	            {	            	
	            	appNameFolder = (String)SessionState.getAttribute("app");
	            }
	            m_appName = appNameFolder;
	            TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appNameFolder, getCurrentDocbase());
	            
	        	String title = appMgr.getApplicationTitle();
	        	Text titleControl = ((Text)getControl(CONTROL_TEXT_TITLE, Text.class));
	        	titleControl.setValue(title);
	        	
	        	TopBarData topBarData = appMgr.getTopBarData();
	        	// Without top bar data the controls keep their defaults, and the rescan dropdown
	        	// is not loaded, because loadProcessesFromDocbase is called only inside this
	        	// branch.
	        	if (topBarData != null)
	        	{
	        		// top bar height
	        		boolean isAutofit = topBarData.isHeightAutofit();
	        		((Radio)getControl(CONTROL_RADIO_AUTO_FIT_TBH, Radio.class)).setValue(isAutofit);
	        		((Radio)getControl(CONTROL_RADIO_SET_FIXED_TBH, Radio.class)).setValue(!isAutofit);
	        		
	        		// Top bar data with no height shows an empty height field.
	        		Integer heightPixels = topBarData.getHeight();
	        		((Text)getControl(CONTROL_HEIGHT_PIXELS, Text.class)).setValue(heightPixels == null ? "" : heightPixels.toString());
	        		
	        		// logo
	        		String logoPath = topBarData.getLogoImageFilePath();
	        		// Only paths under the application's own folder are shown. For app "Claims",
	        		// "/System/Applications/Claims/logo.gif" is kept but
	        		// "/System/Applications/Other/logo.gif" is shown blank. A save without a
	        		// "logoPath" init argument then writes that blank value.
	        		if(logoPath == null || !logoPath.startsWith("/System/Applications/"+appNameFolder+"/")){
	        			logoPath = "";
	        		}
	        		((Text)getControl(CONTROL_LOGO_PATH, Text.class)).setValue(logoPath);
	        		boolean isLogoOnLeft = topBarData.isLogoOnLeft();
	        		((Radio)getControl(CONTROL_PLACE_LEFT_LOGO_POS, Radio.class)).setValue(isLogoOnLeft);
	        		((Radio)getControl(CONTROL_PLACE_RIGHT_LOGO_POS, Radio.class)).setValue(!isLogoOnLeft);
	        		
	        		// login logo
	        		String loginLogoPath = topBarData.getLoginLogoPath();
	        		if(loginLogoPath == null || !loginLogoPath.startsWith("/System/Applications/"+appNameFolder+"/")){
	        			loginLogoPath = "";
	        		}
	        		((Text)getControl(CONTROL_LOGIN_LOGO_PATH, Text.class)).setValue(loginLogoPath);
	        		loadProcessesFromDocbase();
	        	}
	        	
	        	// Viewer data is read even when there is no top bar data.
	        	m_viewerData = appMgr.getViewerData();
	        	
	        	// disabling controls for the default application
	        	if (appNameFolder.equals("TaskSpace"))
	    		{
	        		getControl( CONTROL_TEXT_TITLE, Text.class).setEnabled( false );
	        		
	            	getControl( CONTROL_RADIO_AUTO_FIT_TBH,  Radio.class).setEnabled( false );
	            	getControl( CONTROL_RADIO_SET_FIXED_TBH, Radio.class).setEnabled( false );
	            	getControl( CONTROL_HEIGHT_PIXELS, Text.class).setEnabled( false );
	            	getControl( CONTROL_HEIGHT_VALIDATOR, RangeValidator.class).setEnabled( false );
	            	
	            	getControl( CONTROL_LOGO_PATH, Text.class).setEnabled( false );
	            	getControl( CONTROL_PLACE_LEFT_LOGO_POS, Radio.class).setEnabled( false );
	            	getControl( CONTROL_PLACE_RIGHT_LOGO_POS, Radio.class).setEnabled( false );
	            	
	            	getControl( CONTROL_LOGIN_LOGO_PATH, Text.class).setEnabled( false );
	            	
	        		getControl( VIEWER_FORMAT_DATAGRID, Datagrid.class).setEnabled( false );
	        		getControl( CONTROL_SEARCHRESCANPROC, DataDropDownList.class).setEnabled( false );
	        		
	    		}
	        	
        	}
        	catch (ConfigServiceException ex)
        	{
        		// Wrapping in a runtime exception lets onInit fail without declaring a checked
        		// exception.
        		throw new WrapperRuntimeException(ex);
        	}
        }
        
   	
	public void onRender()
	{
		super.onRender();
		Datagrid dg = (Datagrid)getControl(VIEWER_FORMAT_DATAGRID, Datagrid.class);
		// create a table resultset with these fields
		String[] names = {
						  "format_name", 
						  "format_desc",
						  "viewer_name",
						  "viewer_name_label"
						 };
		// The grid's result set is built fresh on each render, so changes made through
		// setViewerData show on the next render.
		TableResultSet rs = new TableResultSet( names ); 
		// Null viewer data leaves the grid with no rows.
		if (m_viewerData != null)
		{
			ResourceBundle nlsStrings = NlsResourceBundle.getBundle(VIEWER_PROVIDERS, LocaleService.getLocale());
			Iterator formats = m_viewerData.getFormats().iterator();
			while (formats.hasNext())
			{
				ViewerFormat format = (ViewerFormat)formats.next();
				String viewer = format.getViewerName();
				// ResourceBundle.getString throws MissingResourceException for an unknown key, so
				// a viewer with no label entry falls back to the viewer name.
				String viewerLabel = nlsStrings.containsKey(viewer) ? nlsStrings.getString(viewer) : null;
				// An empty label is treated like a missing one, so the raw viewer name is shown.
				if (viewerLabel == null || viewerLabel.length() == 0)
					viewerLabel = viewer;
				
				rs.add(new String[] { format.getFormatName(),
									  format.getFormatDescription(),
									  viewer,
									  viewerLabel
									  });
			}
		}
		dg.getDataProvider().setScrollableResultSet(rs);

	}
   
    /**
     * Gets up to date ViewerData object.
     * 
     * @return ViewerData an object.
     */
    public ViewerData getViewerData()
    {
    	return m_viewerData;
    }
    
    /**
     * Sets up to date ViewerData object.
     * 
     * @param viewerData ViewerData object.
     */
    public void setViewerData(ViewerData viewerData)
    {
    	m_viewerData = viewerData;
    }
       
	/**
	 * Saves the application title, top bar, viewer and rescan configuration.
	 */
	public void onSaveButtonClick(com.seldevia.web.form.control.Button button, com.seldevia.web.common.ArgumentList args)
	{
		// An invalid form ends the save silently, before the listener is touched.
		if (!getIsValid()) return;

		// The listener is fetched once here so the finally block can reset the same instance.
		// setPresetSessionInfo fetches it again on its own.
		TaskSpacePresetListener listener = (TaskSpacePresetListener)TaskSpaceApplicationLoader.getInstance().
					getPresetListener();

		try 
		{
			//Passes session info, including parent application names, to the preset listener.
			setPresetSessionInfo();

			// Marks the preset listener as refreshing
            if (listener != null) listener.setRefreshing(true);

			// Saves the application title. Gets title from ArgumentList first
			String appName = m_appName;
			TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
			// The stored top bar data is captured before it is overwritten, so the logo change
			// check below compares against the saved paths.
			TopBarData oldTopBarData = appMgr.getTopBarData();
			String title = getInitArgs().get("title");
			if (title == null)
			{
				Text titleControl = ((Text)getControl(CONTROL_TEXT_TITLE, Text.class));
				title = titleControl.getValue();
			}
			appMgr.setApplicationTitle(title);

			// Creates a TopBarData object and saves it in the Configuration Repository
			TopBarData topBarData = new TopBarData();
			
			//get autofit ui controls as boolean
			boolean autofit = ((Radio)getControl(CONTROL_RADIO_AUTO_FIT_TBH, Radio.class)).getValue();
			topBarData.setIsHeightAutofit(autofit);
			
			//only set the height if needed.
			String height = "";
			// With auto-fit on, setHeight is never called. A blank height field also skips it.
			if (!autofit)
			{
				String scratch = ((Text)getControl(CONTROL_HEIGHT_PIXELS, Text.class)).getValue();
				if (scratch != null && scratch.length() > 0)
					topBarData.setHeight(Integer.parseInt(scratch));
			}
			
			// As with the title, an init argument takes precedence over the control. A null
			// control value is stored as "".
			String logoImgFilePath = getInitArgs().get("logoPath");
			if (logoImgFilePath == null) {
				logoImgFilePath = ((Text)getControl( CONTROL_LOGO_PATH, Text.class)).getValue();
				if (logoImgFilePath == null) logoImgFilePath = "";
			}			
			topBarData.setLogoImageFilePath(logoImgFilePath);
			boolean placeLeft = ((Radio)getControl(CONTROL_PLACE_LEFT_LOGO_POS, Radio.class)).getValue();
			topBarData.setLogoOnLeft(placeLeft);
			
			String loginLogoImgFilePath = getInitArgs().get("loginLogoPath");
			if (loginLogoImgFilePath == null) {
				loginLogoImgFilePath = ((Text)getControl( CONTROL_LOGIN_LOGO_PATH, Text.class)).getValue();
				if (loginLogoImgFilePath == null) loginLogoImgFilePath = "";
			}			
			topBarData.setLoginLogoPath(loginLogoImgFilePath);
			
			appMgr.setTopBarData(topBarData);				

			// Export runs only when old data exists and a stored path is non-null and differs,
			// ignoring case, from the new one. Old "/a/Logo.gif" against new "/a/logo.gif" exports
			// nothing, and a first save with no old data never exports.
			if (oldTopBarData != null && ((oldTopBarData.getLoginLogoPath() != null && !oldTopBarData.getLoginLogoPath().equalsIgnoreCase(loginLogoImgFilePath)) ||
				(oldTopBarData.getLogoImageFilePath() != null && !oldTopBarData.getLogoImageFilePath().equalsIgnoreCase(logoImgFilePath)))) 
			{
				try 
				{
					// Export logo icon file
					new TaskSpaceLogoUtil().exportLogoFileFromRepository(getDfSession(), appName, loginLogoImgFilePath, logoImgFilePath);
				}
				catch( Exception ex)
				{
					// An export failure is reported as non-fatal, and the save continues with
					// viewer and rescan data.
					WebComponentErrorService service = WebComponentErrorService.getService();
					service.setNonFatalError(this, "MSG_ERROR_EXPORT_LOGO", ex);
				}
		    }
			
			//update viewer config data if persisted	data not null
			if (m_viewerData != null)
			{
				// A null m_viewerData leaves the stored viewer configuration untouched.
				appMgr.setViewerData(m_viewerData);
			}
			
			RescanConfig rescanConfig = new RescanConfig();
			// When no process was ever selected, or the placeholder or an unknown id is selected,
			// the name is null.
			rescanConfig.setRescanProcess(m_selectedSearchProcessName);
			// A new RescanConfig is always written, replacing any stored one even when the name is
			// null.
			appMgr.setRescanConfig(rescanConfig);
			
			// refresh all app configuration and display success message
			ConfigService.refresh();
			
			// The success message is added only after every write and the refresh complete without
			// an exception.
			MessageService.addMessage(this, "MSG_SUCCESS_SAVING_APP_CONFIG");
		}

		catch( ConfigServiceException cfgEx)
		{
			WebComponentErrorService service = WebComponentErrorService.getService();
			service.setNonFatalError(this, "MSG_ERROR_SAVING_APP_CONFIG", cfgEx);
		}
		catch( Exception cfgEx)
		{
			WebComponentErrorService service = WebComponentErrorService.getService();
			service.setNonFatalError(this, "MSG_ERROR_SAVING_APP_CONFIG", cfgEx);
		}
		finally {
			
			//Marks the preset listener as no longer refreshing.
            if (listener != null) listener.setRefreshing(false);
		}
	}
	
	/**
	 * The chosen path is read back from the init arguments. Actions other than the two logo
	 * imports change nothing, and an absent argument sets the field to null.
	 */
	public void doneSelectingImage(String currentAction, boolean pathSelected, Map mapArgs)
	{
		if(currentAction.equals(TopBar.ACTION_IMPORT_LOGIN_LOGO)){
			String strLoginLogoPath = getInitArgs().get("loginLogoPath");
			Text textControl = ((Text)getControl(CONTROL_LOGIN_LOGO_PATH, Text.class));
			textControl.setValue(strLoginLogoPath);
		} 
		else if (currentAction.equals(TopBar.ACTION_IMPORT_TOPABR_LOGO))
		{
			String strLogoPath = getInitArgs().get("logoPath");
			Text textControl = ((Text)getControl(CONTROL_LOGO_PATH, Text.class));
			textControl.setValue(strLogoPath);
		}
		
		return;
	}
	
	/**
	 * Opens "newapplicationcontainer" nested with this component as return listener, so onReturn
	 * is called when it closes.
	 */
	public void onNewApp( com.seldevia.web.form.control.Button button, com.seldevia.web.common.ArgumentList args)
	throws ConfigServiceException
	{
		String parentAppName = (String)SessionState.getAttribute("app");
		args.add("parentappname", parentAppName);
		setComponentNested("newapplicationcontainer", args, getContext(), this);		
	}
	
	
	/**
	 * The nested form's result is ignored; the controls are not reloaded.
	 */
	public void onReturn(Form nestedOnClose, Map extra)
	{
		return;
	}
	
    
	/**
	 * Runs the same save as the button, passing a null button.
	 */
	public void onSaveConfig(com.seldevia.web.form.Control control, com.seldevia.web.common.ArgumentList args)
	{
		onSaveButtonClick(null, args);
	}
	
	/**
	 * Adds "onsaveconfig" to the inherited events. getEventHandlerMethod and getEventHandler must
	 * recognize the same name.
	 */
	public String[] getEventNames()
	{
		return Util.concatarray(super.getEventNames(), new String[] { EVENT_ONSAVECONFIG });
	}
	
	
	public String getEventHandlerMethod(String eventName)
	{
		String handler = null;
		if (eventName.equals(EVENT_ONSAVECONFIG)) handler = HANDLER_ONSAVECONFIG;
		else handler = super.getEventHandlerMethod(eventName);
		
		return handler;
	}
	
	public Control getEventHandler(String eventName)
	{
		Control handler = null;
		// This component handles the save event itself; every other event goes to the superclass
		// lookup.
		if (eventName.equals(EVENT_ONSAVECONFIG)) handler = this;
		else handler = super.getEventHandler(eventName);
		
		return handler;
	}
	
    /**
	 * Loads all Process objects in the current repository and displays their
	 * names in the Dropdown list.
	 */
	public void loadProcessesFromDocbase() {
		DataDropDownList ddlist = (DataDropDownList)getControl( CONTROL_SEARCHRESCANPROC,  DataDropDownList.class); 
		TableResultSet dt = new TableResultSet(new String[] { "object_name", "r_object_id" } );
		// The first row is a "---" placeholder with an empty id and no entry in m_map, so
		// selecting it gives a null process name.
		dt.add( new String[] {"---", "" } );
		String query = "select object_name, r_object_id from dm_process order by object_name ASC";
		IDfQuery iQuery = new DfQuery();
			
		String dqlName;
		String dqlId;
		iQuery.setDQL(query);
		IDfCollection qryColl=null;
		
		String processNameToBreak = null;
		
		//Map of <process id, process name>, used to find the
		//selected entry in the drop down list.
		m_map = new HashMap();
		
		try
		{
			TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
			// The stored rescan process is kept by name, so it is matched against object_name.
			// When several processes share that name, the last match in name order wins.
			if (appMgr.getRescanConfig() != null)
				processNameToBreak = appMgr.getRescanConfig().getRescanProcess();
			
			qryColl=iQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
			while(qryColl.next()) {
				dqlId= qryColl.getString("r_object_id"); 
				dqlName=qryColl.getString("object_name");
				if (processNameToBreak != null && dqlName.equals(processNameToBreak))
				{
					m_selectedSearchProcessId = dqlId;
					m_selectedSearchProcessName = processNameToBreak; 
				}
				
				dt.add(new String[] { dqlName, dqlId} );
				m_map.put(dqlId, dqlName);
			}
			// The dropdown is filled only when the manager lookup and the query both succeed.
			ddlist.getDataProvider().setScrollableResultSet(dt);
			
			if (dt.getResultsCount()==0){
				//Process names can't be retrieved from Documentum Back-end.
				throw new WrapperRuntimeException("Theare are no processes available:");
			}
			else
			{
				if(m_selectedSearchProcessId!=null && m_selectedSearchProcessId.length()>0)
				{
					//Preselect appropriate entry in dropdown list.
					ddlist.setValue(m_selectedSearchProcessId);		
				}
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException("Rescan Process Query Failed:", ex);
		}
		catch (ConfigServiceException cse){
			// A configuration failure is only traced, which leaves the dropdown unfilled and no
			// process preselected.
			Trace.error(this, "Failed to load rescan process configuration", cse);
		}
		finally
		{
			// The collection is closed on every path, and errors from close are ignored.
			if (qryColl != null)
			{
				try{
					qryColl.close();
				}
				catch(Exception e){}
			}
		}
	}
	
	/**
	 * The dropdown value is a process object id, which is mapped back to the name that the save
	 * stores. An id missing from m_map gives a null name.
	 */
	public void onSelectRescanProcess( com.seldevia.web.form.Control control, com.seldevia.web.common.ArgumentList args )
	throws Exception
	{
		DataDropDownList ddproclist = (DataDropDownList)getControl(CONTROL_SEARCHRESCANPROC, DataDropDownList.class);
		//get process id from drop down list value.
		m_selectedSearchProcessId = ddproclist.getValue();
		ddproclist.setValue(m_selectedSearchProcessId);
		//remember the process name for saving the rescan configuration.
		m_selectedSearchProcessName = (String)m_map.get(m_selectedSearchProcessId);
	}
	
	/**
	 * Passes the current session info to the preset listener, if there is one.
	 * 
	 * @throws ConfigServiceException
	 */
	private void setPresetSessionInfo()
		throws ConfigServiceException
	{
		// Gets listener from TaskspaceApplicationLoader
		TaskSpacePresetListener listener = (TaskSpacePresetListener)TaskSpaceApplicationLoader.getInstance().
				getPresetListener();
		
		//Verification for NULL listener that we obtained 
		if (listener != null)
		{
			// Session info uses the session "app" rather than m_appName, so parent application
			// names come from the session's application even when "type" selected another one.
			String appName = (String)SessionState.getAttribute("app");
			PresetSessionInfo sessionInfo = new PresetSessionInfo();
			sessionInfo.setAppName(appName);
			sessionInfo.setDocBase(getCurrentDocbase());
			TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
			java.util.List<String> parentAppsName = appMgr.getParentAppsNames();
			sessionInfo.setParentAppNames(parentAppsName);
			sessionInfo.setSessionMgr(getDfSession().getSessionManager());				
			listener.setSessionInfo(sessionInfo);
		}
	}

}
