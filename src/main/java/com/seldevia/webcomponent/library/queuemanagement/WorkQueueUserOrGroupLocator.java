/*
 * Collects the values of the groupName argument at init into a list, and later builds a
 * WorkQueueUserOrGroupLocatorQuery carrying those names as the groups to search. onInit must have
 * run before createQuery, because m_groupNames stays null until then. The private-group and
 * work-queue-group visibility settings come from the superclass query, so this locator keeps the
 * parent's behaviour for them.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocatorQuery;
import com.seldevia.webcomponent.library.workflow.UserOrGroupFromGroupLocator;

import java.util.Vector;

/**
 * This class extends UserOrGroupFromGroupLocator to allow defining which groups are
 * eligible for locating - by the groupName argument list parameter.
 */
public class WorkQueueUserOrGroupLocator extends UserOrGroupFromGroupLocator
{

  private Vector m_groupNames = null;

  /**
   * Initialization
   *
   * @param args
   *            Initializing arguments
   */
  public void onInit(ArgumentList args)
  {
    String[] groupNames = args.getValues("groupName");
    m_groupNames = new Vector();
    int count = groupNames.length;
    for(int i = 0; i < count; i++){
      m_groupNames.add(groupNames[i]);
    }
    super.onInit(args);
  }

  /**
   * Create a search query.  
   */
  protected LocatorQuery createQuery()
  {
    WorkQueueUserOrGroupLocatorQuery query = new WorkQueueUserOrGroupLocatorQuery();
    query.setGroupNames(m_groupNames);
    // The superclass query is built only to read its visibility flags and is then dropped; the
    // query returned is always the subclass one.
    LocatorQuery super_query = super.createQuery();
    // For any other query type, the flags keep the new query's defaults.
    if (super_query instanceof UserOrGroupLocatorQuery)
    {
      query.setPrivateGroupVisible(
        ((UserOrGroupLocatorQuery)super_query).isPrivateGroupVisible());
      query.setWorkQueueGroupVisible(
        ((UserOrGroupLocatorQuery)super_query).isWorkQueueGroupVisible());
    }
    return query;
  }
}
