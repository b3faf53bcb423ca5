/*
 * Lets a user assign application tabs to a role with a two-list selector: the available list holds
 * every tab of the application, and the assigned list holds the role's tabs. initControls fills
 * both lists from the application manager, and falls back to the role's navigation bar when no
 * assignment is saved. On commit, when a role name is given, at least one assigned tab is required
 * and the selection is saved for that role. getConfigTabNames gives the names of "config" type
 * tabs, but only for the ts_designer role.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.NavigationItem;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.role.TaskSpaceRoleQualifier;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabsConfig extends Component
{ 
    /**
     * Selector items; each is a two-element array with the tab name in both places.
     */
    private List<String[]> m_arrAvailableTabs = null;
    /**
     * Stays null when no role name is given, so nothing is preselected in the assigned list.
     */
    private List<String[]> m_arrAssignedTabs = null;
            
    public TabsConfig()
    {

    }
    
    /**
     * Any failure during setup, including configuration errors, is rethrown unchecked, wrapped
     * with its message.
     */
    public void onInit(ArgumentList args)
    {
        try 
        {
            super.onInit(args);
            initControls(args);
        }
        catch (Exception e) 
        {
            throw new WrapperRuntimeException(e.getMessage(), e);
        }
    }
    
    private void initControls(ArgumentList args) throws ConfigServiceException
    {
        //get all tabs and assigned tabs for given role.
        String appName = (String)SessionState.getAttribute("app");        
        args.replace("appname", appName);    
        
        String roleName = args.get("rolename");
        TaskSpaceApplicationManager applicationManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
        List tabs = applicationManager.getTabs();
        m_arrAvailableTabs = new ArrayList(tabs.size());
        Iterator it = tabs.iterator();             
        while(it.hasNext())
        {
            TaskSpaceTab tab = (TaskSpaceTab)it.next();            
            String[] item = new String[2];
            String name = tab.getName();
            item[0] = name;
            item[1] = name;            
            m_arrAvailableTabs.add(item);
        }                
        // Without a role name, only the available list is filled.
        if(roleName != null)
        {
            // Null means no assignment is saved for the role; an empty list is a saved assignment
            // with no tabs and leaves the assigned list empty.
            List assignedTabs = applicationManager.getAssignedTabsforRole(roleName);   
            if(assignedTabs != null)
            {
                m_arrAssignedTabs = new ArrayList(assignedTabs.size());
                Iterator it2 = assignedTabs.iterator();
                while(it2.hasNext())
                {
                    TaskSpaceTab tab = (TaskSpaceTab)it2.next();            
                    String[] item = new String[2];
                    String name = tab.getName();
                    item[0] = name;
                    item[1] = name;            
                    m_arrAssignedTabs.add(item);
                }
            }
            else
            {
                // No assignment saved for the role: its members see the tabs of the application's
                // role configuration (their navigation bar), which the assignment starts from, so
                // that OK keeps them.
                Context roleContext = new Context(getContext());
                // The role is set on a copy of the form's context, so the navigation bar is looked
                // up for roleName.
                roleContext.set(TaskSpaceRoleQualifier.ROLE, roleName);
                List<NavigationItem> navItems = TaskSpaceConfigService.getInstance(appName).getNavigationBar(roleName, roleContext).getNavList();
                m_arrAssignedTabs = new ArrayList(navItems.size());
                for (NavigationItem navItem : navItems)
                    m_arrAssignedTabs.add(new String[] {navItem.getName(), navItem.getName()});
            }
        }
               
        // The selector is set up only if the control exists, and preselection happens only when an
        // assigned list was built.
        MultiSelector ms = (MultiSelector)getControl("tabsselector", MultiSelector.class);
        if (ms != null)
        {
            ms.setItemsLabel(getString("MSG_AVAILABLE_TABS"));
            ms.setSelectedItemsLabel(getString("MSG_ASSIGNED_TABS"));            
            ListBox availableTabsList = ms.getItemsListBoxControl();
            availableTabsList.setToolTip(getString("MSG_AVAILABLE_TABS_TIP"));
            ListBox assigedTabsList = ms.getSelectedItemsListBoxControl();
            assigedTabsList.setToolTip(getString("MSG_ASSIGNED_TABS_TIP"));
            ms.setItems(m_arrAvailableTabs);
            
            if(m_arrAssignedTabs != null)
            {
                ms.setSelectedItems(m_arrAssignedTabs);
            }
        }   
        // Hidden at start; isTabAssigned shows it when the assigned list is empty.
        Label labelMessage = (Label)getControl("messagelabel_at", Label.class);
        if (labelMessage!= null)
            labelMessage.setVisible(false);
        
        if(ms != null)
        {
            ListBox assignedTabsList = ms.getSelectedItemsListBoxControl();
            // Sends a selection in the assigned list to onSelectedItemClicked, with the handler
            // marked to run at the client.
            assignedTabsList.setEventHandler("onselect", "onSelectedItemClicked", this);
            assignedTabsList.setRunAtClient(true);
        }  
    }
    
    /**
     * Without a role name there is nothing to save, and the commit succeeds. With a role name, an
     * empty assignment makes it return false, and save errors come out as unchecked exceptions
     * from saveAssignedTabs.
     */
    public boolean onCommitChanges()
    {
        if(getInitArgs().get("rolename")!=null)
        {
            validate();
            if (!getIsValid())
                return false;
            saveAssignedTabs();
        }
        
        return true;
    }
    
    private void saveAssignedTabs()
    {
        try 
        {
            String appName = (String)SessionState.getAttribute("app");
            TaskSpaceApplicationManager applicationManager = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase());
            MultiSelector ms = (MultiSelector)getControl("tabsselector", MultiSelector.class);
            // Saves the selector's assigned items as the role's tabs; a ConfigServiceException is
            // logged and rethrown unchecked.
            applicationManager.setAssginedTabs(getInitArgs().get("rolename"), ms.getSelectedItems());
        }
        catch (ConfigServiceException e) 
        {
            String errorString = "Failed to save assigned tabs for role.";
            Trace.error(errorString, e);
            throw new WrapperRuntimeException(errorString, e);
        } 
    }
    
    public String getTitle()
    {
        return getString("MSG_ASSIGN_TABS");
    }
    
    /**
     * Only marks the form invalid, when no tab is assigned; isTabAssigned also shows or hides the
     * message label.
     */
    public void validate()
    {
        if (!isTabAssigned())
        {
            this.setInvalid();
        }
    }    
    
    /**
     * Passes only when the selection is non-null and non-empty. For example, one assigned tab
     * returns true and hides the label.
     */
    private boolean isTabAssigned()
    {
        MultiSelector ms = (MultiSelector)getControl("tabsselector", MultiSelector.class);
        List tabs = ms.getSelectedItems();   
        boolean isValidated = false;
        if (tabs!=null && tabs.size()>0)
        {
            isValidated = true;
        }
        
        Label labelMessage = (Label)getControl("messagelabel_at", Label.class);
        if (labelMessage!= null)
            labelMessage.setVisible(!isValidated);

        return isValidated;        
    }
    
    public String getRemoveButtonName()
    {
        MultiSelector ms = (MultiSelector)getControl("tabsselector", MultiSelector.class);
        return ms.getRemoveButtonControl().getElementName();
    }
    
    /**
     * Returns null for any role other than ts_designer, when no tab has type "config", or when
     * loading the tabs fails, which is logged. Otherwise it returns the names of the config tabs
     * in the order getTabs gives them.
     */
    public String[] getConfigTabNames()
    {
        String appName = (String)SessionState.getAttribute("app");        
        String roleName = getInitArgs().get("rolename");
        
        if (roleName==null || !roleName.equals("ts_designer"))
            return null;
        
        String[] configTabNames = null;
        try 
        {
            List<TaskSpaceTab> tabs = TaskSpaceUtil.getApplicationManager(appName, this.getCurrentDocbase()).getTabs();

            List<String> namelist = new ArrayList();            
            Iterator it = tabs.iterator();             
            while(it.hasNext())
            {
                TaskSpaceTab tab = (TaskSpaceTab)it.next();    
                String type = tab.getType();
                if (type.equals("config"))
                    namelist.add(tab.getName());
            }            
            
            if (namelist.size()<=0)
                return null;
            
            configTabNames = new String[namelist.size()];
            namelist.toArray(configTabNames);
        } 
        catch (ConfigServiceException e) 
        {
            Trace.error("Failed to get tabs configuration.", e);
            //for now swallow this exception
        } 
           
        return configTabNames;
    }
    
}
