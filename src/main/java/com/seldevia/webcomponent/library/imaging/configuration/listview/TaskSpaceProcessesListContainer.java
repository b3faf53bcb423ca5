/*
 * Container that hosts the configured process list component and, after each render, shows or
 * hides the buttons panel according to whether editing is enabled for the listed application. The
 * application is taken from the contained TaskSpaceListViewComponent when present, otherwise from
 * the session, and onUpdateDataGrid forwards grid refreshes to that component.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Map;

public class TaskSpaceProcessesListContainer extends Container 
{
	public static final String TITLE  = "title";
	
	/**
	 * Shares the buttons panel control name with TaskSpaceListViewContainer.
	 */
	public static final String CONTROL_BUTTONS_PANEL = TaskSpaceListViewContainer.CONTROL_BUTTONS_PANEL;
				
	public void onInit(ArgumentList args) 
	{
		// Hosts the component configured under "contains.component" instead of the one requested.
		args.replace("component", lookupString("contains.component"));
		super.onInit(args);
	}	
	
	/**
	 * Call control's method for disabling action controls if currently using base app configuration data.
	 */
	public void onRenderEnd()
	{
		// Panel visibility is applied after the superclass render completes.
		super.onRenderEnd();
		disableActionControls();
	}
	
	/**
	 * Hide the buttons panel unless editing is enabled for the current application.
	 */
	private void disableActionControls()
	{
		String specApp = (String)SessionState.getAttribute("app");
		Component contained = getContainedComponent();
		if(contained instanceof TaskSpaceListViewComponent)
		{
			// The contained list component's application name overrides the session's "app"
			// attribute.
			specApp = ((TaskSpaceListViewComponent)contained).getAppName();
		}	
		
		try
		{
			boolean enableEdit = TaskSpaceUtil.isEnableEditApp(specApp);
			Panel panel = (Panel)getControl(CONTROL_BUTTONS_PANEL, Panel.class);
			panel.setVisible(enableEdit);
		}
		catch(Exception e)
		{
			// On any failure the panel visibility is left as it was and a non-fatal error is
			// reported and logged.
			String text = "Failed to load the flag of enabling editing base application:enableeditbaseapp";
			ErrorMessageService.getService().setNonFatalError(this,
					"MSG_ERROR_EDIT_BASEAPP_CONFIG", e);
			Trace.error(text,e);			
		}
		
	}
	/**
	 * Refresh the contained component's grid data if it is a
	 * <code>TaskSpaceListViewComponent</code>.
	 */
	public void onUpdateDataGrid(String property, boolean value, Map target)
	{	
		Component contained = getContainedComponent();
		// Only a TaskSpaceListViewComponent is refreshed; any other contained component is
		// ignored.
		if(contained instanceof TaskSpaceListViewComponent)
		{
			((TaskSpaceListViewComponent)contained).refreshDataGrid();
		}	
	}
}
