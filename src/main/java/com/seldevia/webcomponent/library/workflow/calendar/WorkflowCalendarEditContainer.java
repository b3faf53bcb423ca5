package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;

import java.util.Iterator;

/**
 * This is used as container for the workflow calendar edit components
 *
 */
public class WorkflowCalendarEditContainer extends WorkflowCalendarContainer
{
    /**
     * Initializes the container and all visible components.
     */
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        // Each visible tab is initialized once here, so its state exists before the user switches
        // to it.
        initAllVisibleComponents();
    }

    /**
     * Initializes all visible components within the container by calling initContainedComponent for each
     * visible tab, then restores the originally contained component.
     */
    protected void initAllVisibleComponents()
    {
        final Tabbar tabConfig = (Tabbar) getControl("tabs", Tabbar.class);
        // The current tab is saved so the loop can end back on it. Each pass of the loop changes
        // the contained component.
        String originalTabId = getContainedComponent().getComponentId();
        String tabId;
        Tab tab;
        for (Iterator iter = tabConfig.getTabs(); iter.hasNext();)
        {
            tab = (Tab) iter.next();
            if (tab != null && tab.isVisible())
            {
                tabId = tab.getName();
                setCurrentComponent(tabId);
                initContainedComponent();
            }
        }
        setCurrentComponent(originalTabId);

    }

    /**
     * User selected another tab on the top of the component.
     *
     * @param tab
     *            Reference to the tab.
     * @param arguments
     *            Reference to the list of arguments.
     */
    public void onTabSelected(Tab tab, ArgumentList arguments)
    {
        boolean userWantsToUpdate = true;
        Tabbar tabbar = (Tabbar) getControl("tabs");
        Component comp = getContainedComponent();
        String originTabId = comp.getComponentId();
        // Only these three tabs commit changes before a switch. When the commit fails, the tab bar
        // is set back to the origin tab and the switch is dropped.
        if (originTabId.equals("workflowcalendar") || originTabId.equals("workflowcalendarevent") || originTabId.equals("permissions"))
        {
            if (!comp.onCommitChanges())
            {
                userWantsToUpdate = false;
                tabbar.setValue(originTabId);
            }
        }
        if (userWantsToUpdate)
            super.onTabSelected(tab, arguments);
    }

    public void onRender()
    {
        super.onRender();
        // This runs after super.onRender, so the contained component is initialized again on every
        // render.
        initContainedComponent();
    }

}
