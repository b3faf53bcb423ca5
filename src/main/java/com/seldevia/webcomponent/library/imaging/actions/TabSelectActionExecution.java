package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ComponentKeyNotFoundException;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ComponentNotFoundException;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Action for a tab click: resolves which frame the tab shows and hands its source to the client,
 * either as an "openItem" client event or as inline response data.
 */
public class TabSelectActionExecution extends RedirectActionExecution
					implements IInlineCapableAction
{
	protected static final String DISPLAY_OPEN_ITEMS = "true";
	protected static final String HIDE_OPEN_ITEMS = "false";
	
	
	public boolean execute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component, Map mapToServer)
	{
		/*
		 	1.) if this tab does not have an open item then show the tab
		 	2.) if this tab has an open item and we are currently showing the open item
		 	    name of tab, e.g. "Today's Items"
		 	3.) if this tab has an open item and we are showing a non-open item find
		 	    the name of the most recently open item (ex: "Item 1")
		 */
		
		boolean rc = true;
		String componentKey = null;
		// Stays "false" unless the request asks for open items or the clicked tab is the
		// open-items tab.
		String openItems = HIDE_OPEN_ITEMS;
		boolean isOpenItem = false;
		
		componentKey = argList.get("componentKey");
		TaskSpaceContentComponent cc = TaskSpaceUtil.getTaskSpaceContentComponent(component.getPageContext().getSession());
		
		
		// Throws NullPointerException when the argument list has no "componentKey".
		if (componentKey.equals("openItemTab"))
		{
			// The open-items tab itself never counts as an open item, whatever the content
			// component currently shows.
			isOpenItem = false;
		}
		else
		{
			isOpenItem = cc.isCurrentComponentOpenItem();
		}
		
		final NavigationbarComponent navbarComp = TaskSpaceUtil.getNavigationbarComponent( component.getPageContext().getSession());
		// The navigation bar is told of the click before the open-items tab key is resolved below,
		// so the most recent open item key read there comes after the click has been handled.
		navbarComp.onTabClicked(component, argList);
				
		try 
		{
			// Throws NullPointerException when no "openItem" argument is passed; only the exact
			// string "true" selects the open-items display.
			if ((argList.get("openItem")).equals("true"))
			{
				openItems = DISPLAY_OPEN_ITEMS;
			}
			else
			{
				if (componentKey.equals("openItemTab"))
				{
					// if last tab is "Open items" then open most recen tabkey (should be of a "open tab")
					// which will show the most recently opened item
					final String mostRecentTab = navbarComp.getLastOpenItemTabKey();
					// From here on the most recently opened item's key replaces the tab key, so
					// the frame source and "popupKey" both name that item.
					componentKey = mostRecentTab;
					openItems = DISPLAY_OPEN_ITEMS;
				}
				else
				{
					openItems = HIDE_OPEN_ITEMS;
				}
			}
		}
		catch (ComponentKeyNotFoundException e)
		{
			WebComponentErrorService.getService().setNonFatalError(cc.getForm(), "MSG_FRAME_NOT_FOUND", e);
			// Returning false after registering a non-fatal error leaves the response without
			// frame data.
			return false;
		}
		
		String frameSource = null;
		
		try
		{
			final String contextPath = ((HttpServletRequest)component.getPageContext().getRequest()).getContextPath();
			// The frame source from the content component is appended to the servlet context path,
			// so it has to start with "/" to form a valid URL.
			frameSource = contextPath + cc.getComponentFrameSource(componentKey);			
		}
        catch(ComponentNotFoundException ex)
        {
			WebComponentErrorService.getService().setNonFatalError(cc.getForm(), "MSG_FRAME_NOT_FOUND", ex);
            return false;
        }
						
		if(frameSource != null) 
		{
			// Only an explicit "inline" value of "false" takes the client-event path; a missing
			// value takes the inline path.
			if (argList.get("inline") != null && argList.get("inline").equals("false"))
			{
				ArgumentList args = new ArgumentList();
				args.add("src", frameSource);
				args.add("isOpenItem", Boolean.toString(isOpenItem));
				args.add("openItems", openItems);
				args.add("popupKey",  componentKey );
				component.setClientEvent("openItem", args);
			}
			else
			{
				Map tmp = new HashMap();
				tmp.put("src", frameSource);
				tmp.put("openItems", openItems);
				tmp.put("popupKey", componentKey );
				tmp.put("isOpenItem", Boolean.toString(isOpenItem));
				// The inline path sends the same four values as the client event, placed under
				// "RESPONSE_DATA".
				mapToServer.put("RESPONSE_DATA", tmp);
			}
		}
		else
		{
			rc = false;
		}
		
		return rc;
	}

}
