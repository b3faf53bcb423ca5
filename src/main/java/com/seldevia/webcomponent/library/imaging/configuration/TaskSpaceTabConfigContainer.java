/*
 * Edits a task space tab's name, label, description and tooltip, and hosts the nested component
 * that edits the tab's type-specific settings. In onInit, a call with isNew not set to "true"
 * loads an existing tab: its strings come from the application resource bundle, and its type and
 * object come from the application manager. The "component" argument is then set to the nested
 * component name before the superclass initializes. On commit, onCommitChanges validates the form
 * and asks the nested component, then onSaveTabConfig builds a tab with serialize and adds it
 * (new) or edits it (existing) through the manager. m_isNew decides both add versus edit and
 * whether the duplicate-name check runs.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class TaskSpaceTabConfigContainer extends Container
{

	/**
	 * Set only when an existing tab loads without error; it stays null for new tabs. getTab
	 * returns it.
	 */
	protected TaskSpaceTab m_tab;
	
	/**
	 * Starts true and is cleared only in onInit. onSaveTabConfig reads it to choose addTab or
	 * editTab.
	 */
	protected boolean m_isNew = true;
	
	/**
	 * Comes from the "tab_type" argument, then is replaced by the manager's value for an existing
	 * tab. serialize passes it to the factory.
	 */
	protected String m_tabType;
	
	
	public static final String CONTROL_TABNAME = "__tabname";
	public static final String CONTROL_TABLABEL = "__tablabel";
	public static final String CONTROL_TABDESCR = "__tabdescr";
	public static final String CONTROL_TABTOOLTIP = "__tabtooltip";	
	
	public static final String CONTROL_ERRORMSG_PANEL = "__errmsgpanel";
	public static final String CONTROL_ERRORMSG_LABEL = "__errmsglabel";	
	
	
	public void onInit(ArgumentList list)
	{
		m_tabType = list.get("tab_type");
		String isNewStr = list.get("isNew");
		// Boolean.valueOf is true only for "true" in any case, so a missing value or one like
		// "yes" means edit mode, while "TRUE" means a new tab.
		if (isNewStr == null || !Boolean.valueOf(isNewStr))
		{
			// load an existing tab for editing
			m_isNew = false;
			String tabId = list.get("object_name");
			
			// setup the tab name (always readonly)
			Text tabNameCntl = (Text)getControl(CONTROL_TABNAME, Text.class);
			tabNameCntl.setValue(tabId);
			tabNameCntl.setEnabled(false);
			
			// load the tab from the repository and initialize the UI controls
			String appName = (String)SessionState.getAttribute("app");
			try
			{
				TaskSpaceConfigureableNlsResources props = TaskSpaceConfigureableNlsResources.getInstance(
					TaskSpaceUtil.getLocaleString(), appName, getCurrentDocbase());
				// Keys are the tab id plus a suffix, so id "inbox" reads "inbox.label"; a missing
				// entry comes back as an empty string.
				String tabLabel = getTabConfigString(tabId + ".label", props);
				String tabDescr = getTabConfigString(tabId + ".descr", props);
				String tabTooltip = getTabConfigString(tabId + ".tooltip", props);
				
				TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
				// For an existing tab, the stored type overrides the "tab_type" argument.
				m_tabType = appMgr.getTabType(tabId);
				m_tab = appMgr.getTabById(tabId);
				
				//tab label, description, tooltip
				Text tabLabelCntl = (Text)getControl(CONTROL_TABLABEL, Text.class);
				tabLabelCntl.setValue(tabLabel);
				TextArea tabDesc = (TextArea)getControl(CONTROL_TABDESCR, TextArea.class);
				tabDesc.setValue(tabDescr);
				Text tabTooltipCntl = (Text)getControl(CONTROL_TABTOOLTIP, Text.class); 
				tabTooltipCntl.setValue(tabTooltip);
			}
			catch(Exception ex)
			{
				// A load failure is non-fatal. The name field is already filled and disabled, and
				// m_tab and the other fields may stay empty.
				WebComponentErrorService service = WebComponentErrorService.getService();
				service.setNonFatalError(this, "MSG_ERROR_LOAD_DATA", ex);
			}
		}
		
		// The component nested in this container must be configured via "configcompname".
		list.replace("component", list.get("configcompname"));
		// The "component" replacement must happen before this call so the superclass init sees the
		// configured nested component name.
		super.onInit(list);
	}
	
	
	/**
	 * Reads the four text controls and, when the nested component is a
	 * TaskSpaceTabConfigComponent, its XML; otherwise the config data stays "". onSaveTabConfig
	 * shows a TabConfigException's own message, while other exceptions get the generic save-failed
	 * text.
	 */
	public TaskSpaceTab serialize() throws ConfigServiceException
	{
		// get the created tab and add the config data
		String tabId = ((Text)getControl(CONTROL_TABNAME)).getValue();
		String tabLabel = ((Text)getControl(CONTROL_TABLABEL)).getValue();
		String tabDescr = ((TextArea)getControl(CONTROL_TABDESCR)).getValue();
		String tabTooltip = ((Text)getControl(CONTROL_TABTOOLTIP)).getValue();		 
		
		// get the config data from the panel
		String configData = "";
		Component contained =  getContainedComponent();
		if (contained instanceof TaskSpaceTabConfigComponent)
		{
			configData = ((TaskSpaceTabConfigComponent)contained).getConfigDataXML();
		}
		
		// create the tab object	
		TaskSpaceTab tab = TaskSpaceTabFactory.createTab(tabId, tabLabel, true, false, m_tabType, tabDescr, tabTooltip, configData);		
		return tab;
	}
	

	/**
	 * Only backward navigation is offered; this page ends the sequence.
	 */
	public boolean hasPrevPage()
	{
		return true;
	}

	
	public boolean hasNextPage()
	{
		return false;
	}
	
	
	/**
	 * The checks run in order and stop at the first failure: form validation, then the nested
	 * component's canCommitChanges, then the save.
	 */
	public boolean onCommitChanges()
	{
		validate();
        boolean appCommitSucceeded = getIsValid();        
        if (appCommitSucceeded) 
        	appCommitSucceeded = getContainedComponent().canCommitChanges();
        
        if (appCommitSucceeded)
        	appCommitSucceeded = onSaveTabConfig();
        
        return appCommitSucceeded;		
	}
	
	
	private boolean onSaveTabConfig()
	{
		// result starts true. Every path that sets it to false also sets errorStr, which the error
		// panel shows.
		boolean result = true;
		NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.webcomponent.library.imaging.configuration.TaskSpaceTabConfigContainerNlsProp");
		String errorStr = null;
		
		try
		{
			String appName = (String)SessionState.getAttribute("app");
			TaskSpaceApplicationManager appMgr = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
			TaskSpaceTab tab = null;
			try
			{
				tab = serialize();
			}
			catch(TabConfigException ex)
			{
				result = false;
				errorStr = ex.getMessage();
			}
			
			// tab is null only when serialize failed, and then result is already false.
			if (null != tab && result)
			{
				// if added tab already present then do not continue
				if (m_isNew && (TaskSpaceUtil.tabExists(tab.getName(), appMgr.getTabs())))
				{
					result = false;
					errorStr = bundle.getString("MSG_TAB_EXISTS", LocaleService.getLocale());
				}
				
				if (result)
				{
					if (m_isNew)
					{
						appMgr.addTab(tab.toXML(), tab, TaskSpaceUtil.getLocaleString());
					}
					else
					{
						appMgr.editTab(tab, tab.toXML(), TaskSpaceUtil.getLocaleString());
					}
				}
			}
		}
		catch(Exception ex)
		{
			Trace.error("Failed to save tab configuration", ex);
			// The message is the bundle text, then ". ", then the exception's localized message.
			errorStr = bundle.getString("MSG_TAB_SAVE_FAILED", LocaleService.getLocale()) + ". " + ex.getLocalizedMessage();
			result = false;
		}

		// show the error message panel
		if (!result)
		{
			// The error panel is only made visible here and is never hidden again by this method.
			Panel errPanel = ((Panel)getControl(CONTROL_ERRORMSG_PANEL, Panel.class));
			((Label)getControl(CONTROL_ERRORMSG_LABEL, Label.class)).setLabel(errorStr);
			errPanel.setVisible(true);
		}
		
		return result;
	}
	
	
	public TaskSpaceTab getTab()
	{
		return m_tab;		
	}
	
	
	/**
	 * Returns the inherited string for the key. If none is found and the key exists,
	 * the string is taken from this component's NLS class.
	 */
	public String getString(String key)
	{
		String resVal = super.getString(key);
		
		if (null == resVal)
		{
			if (stringExists(key))
			{
				resVal = getNlsClass().getString(key, LocaleService.getLocale());
			}
		}
		return resVal;
	}
	
	
	/**
	 * Returns the application bundle string for the key, or an empty string if it is missing.
	 */
	private String getTabConfigString(String key, TaskSpaceConfigureableNlsResources props)
	{
		String str = props.getProperty(key, true, EnumNlsBundleCategory.APP_BUNDLE);
		// A missing key is detected by the marker prefix on the returned string, not by null.
		if (str.startsWith(TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start))
			str = "";
		
		return str;		
	}
}
