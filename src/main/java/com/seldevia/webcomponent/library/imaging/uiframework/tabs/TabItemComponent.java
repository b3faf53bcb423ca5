/*
 * Base component that builds a NavigationItemHandler from the request's __dmfFrameId parameter
 * before the superclass onInit runs, and rebuilds it lazily if the field is still null when
 * requested.
 */
package com.seldevia.webcomponent.library.imaging.uiframework.tabs;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public abstract class TabItemComponent extends Component
{
   protected NavigationItemHandler m_navItemHandler = null;

   public void onInit(ArgumentList args)
   {
      loadNavigationItemHandler();
      super.onInit(args);
   }


   protected void loadNavigationItemHandler()
   {
      // The handler's constructor calls endsWith and substring on this value, so a request without
      // the parameter fails here.
      m_navItemHandler = new NavigationItemHandler(getPageContext().getRequest().getParameter("__dmfFrameId"));
   }

   protected NavigationItemHandler getNavigationItemHandler()
   {
      if (m_navItemHandler == null)
      {
         loadNavigationItemHandler();
      }
      return m_navItemHandler;
   }
}
