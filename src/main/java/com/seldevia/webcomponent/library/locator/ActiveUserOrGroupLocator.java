/*
 * User-or-group locator that swaps in the active-user query variant, passing along the private
 * group, work-queue group and unlisted-user visibility settings.
 */
package com.seldevia.webcomponent.library.locator;

public class ActiveUserOrGroupLocator extends UserOrGroupLocator
{
  public ActiveUserOrGroupLocator()
  {
  }

  protected LocatorQuery createQuery()
  {
    UserOrGroupLocatorQuery query = new ActiveUserOrGroupLocatorQuery();
    query.setPrivateGroupVisible(getIsPrivateGroupVisible());
    query.setWorkQueueGroupVisible(getIsWorkQueueGroupVisible());
    query.setShowUnlistedUsers(getShowUnlistedUsers());
    return query;
  }
}
