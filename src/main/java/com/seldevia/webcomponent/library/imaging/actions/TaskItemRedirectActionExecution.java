/*
 * Opens a task item in the task space by sending the client to the item's frame. execute takes the
 * component and container from the action config, or, when a dynamicfilter element is present,
 * from the execution element of the config a filter class returns. Unless that element sets
 * navigation to "dynamic", the base redirect handles the action. Otherwise the arguments are
 * copied, the navigation bar records the opened item, the content component resolves the frame
 * source, and the client gets an "openItem" event with the context-relative URL while the temp
 * form page is set to the redirect JSP.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.FormHelper;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentFilter;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.inbox.XFormsTaskListUtil;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TaskItemRedirectActionExecution extends RedirectActionExecution
{
	public boolean execute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component, Map mapToServer)
	{
		boolean rc = true;
		
		final TaskSpaceContentComponent cc = TaskSpaceUtil.getTaskSpaceContentComponent(component.getPageContext().getSession());

        if (Trace.ACTIONSERVICE)
            Trace.println("OpenItemRedirectActionExecution.execute('" + strActionName + "'...'" + context.toString() + "' called");
         
        String componentId = null;
        String container = null;
        String navigation = null;

        // Without a dynamicfilter child, the static config values are used and navigation stays
        // null, but control still goes on to the openItem path below, because the base-class
        // fallback sits only in the else branch.
        IConfigElement dynamicFilter=config.getChildElement("dynamicfilter"); 
        if (dynamicFilter == null) {
            componentId = config.getChildValue("component");
            container = config.getChildValue("container");
        } else {
            // newInstance throws WrapperRuntimeException for a class that is unknown, inaccessible
            // or cannot be instantiated, and the cast throws ClassCastException when the class
            // does not implement ILaunchComponentFilter.
            ILaunchComponentFilter filter = (ILaunchComponentFilter) newInstance(dynamicFilter.getAttributeValue("class"));
            if (filter != null) {
                IConfigElement configElement = filter.filter(strActionName,dynamicFilter,argList, context, component);
                if (configElement!=null) {
                    IConfigElement element = configElement.getChildElement("execution");
                    if (element!=null) {
                        componentId = element.getChildValue("component");
                        container = element.getChildValue("container");
                        navigation = element.getChildValue("navigation");
                    }
                }
            }
            // A null filter result, a missing execution element and any navigation value other
            // than "dynamic" all end here: the base RedirectActionExecution runs with
            // taskmanagerId added, and none of the navigation-bar or content-component steps below
            // take place.
            if (navigation == null || !navigation.equals("dynamic")) {
                argList.add("taskmanagerId", "taskmanager");
                return super.execute(strActionName, config, argList, context, component, mapToServer);                
            }
        }
        // These are added to the caller's own argList, so they stay in that list after execute
        // returns.
        argList.add("componentId", componentId);
        argList.add("container", container);
        // launchUcf defaults to "false" only when it is absent, and a value passed by the caller
        // is kept.
        if(argList.get("launchUcf") == null)
        {
            argList.add("launchUcf", "false");
        }

        // The navigation bar and the content component get this new copy, not argList itself.
        final ArgumentList newArgs = setEventArguments(argList);
		
		final NavigationbarComponent navbarComp = TaskSpaceUtil.getNavigationbarComponent( component.getPageContext().getSession());
		
		// When next-task retrieval is on, the current tab id is stored as the last task-list tab,
		// and it is read before onOpenItem is called with the item's arguments.
		if(XFormsTaskListUtil.isGetNextTaskAutomatically())
		{
			final String currentTabId = navbarComp.getCurrentTabId();
			XFormsTaskListUtil.getNextTaskData().setLastTaskListTabId(currentTabId);
		}
		
		navbarComp.onOpenItem(component, newArgs);
 
		final String frameSource = cc.onUpdateItem(component, newArgs);
		
		// The frame source is appended to the servlet context path, so a context of "/app" and a
		// source of "/x/frame" give "/app/x/frame".
		final String contextPath = ((HttpServletRequest)component.getPageContext().getRequest()).getContextPath();
		
		final String redirectUrl = contextPath + frameSource;
        final ArgumentList args2 = new ArgumentList();
        args2.add("src", redirectUrl);
        // The temp form page is set before the client event is queued, and both target the same
        // response.
        FormHelper.setTempFormPage(component, "/taskspace/library/uiframework/redirect.jsp");        
        component.setClientEvent("openItem", args2);      
		return rc;
	}

    /**
     * Creates the named class through its no-argument constructor and wraps each checked
     * reflection failure in a WrapperRuntimeException whose message names the class.
     */
    private static Object newInstance(String className) {
        Object instance = null;
        try {
            Class cls = Class.forName(className);
            instance = cls.newInstance();
        } catch (ClassNotFoundException e) {
            throw new WrapperRuntimeException( "OpenItemRedirectActionExecution - dynamic filter class not found: " + className,e);
        } catch (IllegalAccessException e) {
            throw new WrapperRuntimeException( "OpenItemRedirectActionExecution - unable to access dynamic filter class: " + className,e);
        } catch (InstantiationException e) {
            throw new WrapperRuntimeException( "OpenItemRedirectActionExecution - unable to instantiate dynamic filter class: " + className,e);
        }
        return instance;
    }
    
    /**
     * Copies every name and value into a new ArgumentList, replacing a value when the name is
     * already in the copy, so the copy never holds a name twice even if nameIterator yields it
     * more than once.
     */
    protected ArgumentList setEventArguments(ArgumentList argList)
    {
    	final ArgumentList tmp = new ArgumentList();
    	final Iterator iter = argList.nameIterator();
    	String attribName = null;
    	while(iter.hasNext())
    	{
    		attribName = (String) iter.next();
    		if(tmp.get(attribName) != null)
    		{
    			tmp.replace(attribName, argList.get(attribName));
    		}
    		else
    		{
    			tmp.add(attribName, argList.get(attribName));
    		}
    	}
    	return tmp;
    }
}
