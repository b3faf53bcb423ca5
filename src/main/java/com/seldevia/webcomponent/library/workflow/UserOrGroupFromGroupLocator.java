package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.ActiveUserOrGroupLocator;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocatorQuery;

import java.util.List;
import java.util.Vector;

/**
 * Lists users/groups contained in one or more groups. The root list shows
 * the contents of the group.
 */
public class UserOrGroupFromGroupLocator extends ActiveUserOrGroupLocator
{
    
    private Vector m_groupNames = null;

    public void onInit(ArgumentList arguments)
    {
       // Get the required "groupName" parameter.
       String[] groupNames = arguments.getValues("groupName");
       // Copies every "groupName" value in request order; element 0 is the one isFlatListEnabled
       // tests.
       m_groupNames = new Vector();
       int size = groupNames.length;
       for (int i = 0; i < size; i++)
       {
          m_groupNames.add(groupNames[i]);
       }
       // The names are stored before super.onInit, so createQuery and isFlatListEnabled see them
       // if the base init calls either.
       super.onInit(arguments);
       
       // make bread crumb same as rootlist name
        setBreadcrumbPath(getRootListName());
    }

    /**
     * Flat list is on only when the first group name is dm_world, compared without case. An empty
     * list gives false.
     */
    public boolean isFlatListEnabled()
    {
       // enable flat list only if the parent group is "dm_world"
       if (m_groupNames.size() > 0 && ("dm_world".equalsIgnoreCase((String)m_groupNames.elementAt(0))))
       {
          return true;
       }
       else
       {
          return false;
       }
    }
    
    /**
     * Left empty so the flat-list state cannot be set from outside; isFlatListEnabled alone
     * decides it.
     */
    protected void setFlatListEnabled(boolean flat)
    {
       // flat list state is derived from the group names only
    }

    protected LocatorQuery createQuery()
    {
       UserOrGroupFromGroupLocatorQuery locatorQuery = new UserOrGroupFromGroupLocatorQuery();
       locatorQuery.setGroupNames(m_groupNames);
       // pass on the search queries from base class
       LocatorQuery baseQuery = super.createQuery();
       // Only the two visibility flags are carried over from the base query. Its other settings
       // are dropped.
       if (baseQuery instanceof UserOrGroupLocatorQuery) 
       {
          locatorQuery.setPrivateGroupVisible(((UserOrGroupLocatorQuery)baseQuery).isPrivateGroupVisible());      
          locatorQuery.setWorkQueueGroupVisible(((UserOrGroupLocatorQuery)baseQuery).isWorkQueueGroupVisible());
       }
       return locatorQuery;
    }

    protected String getPreviousContainerNavigated()
    {
       return null;
    }
    
    protected List getGroupNames()
    {
       return m_groupNames;
    }
}
