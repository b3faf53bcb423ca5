package com.seldevia.webcomponent.library.imaging.uiframework.tabs;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Container;

   /**
    * This class handles the loading of the navigationItemHandler
    * that becomes the default mechanism for interacting with a
    * configured imaging tabbed item.
    *
    */
   public abstract class TabItemContainer extends Container
   {
      /**
       * m_navItemHandler defines how a Tab is closed and opened.
       */
      protected NavigationItemHandler m_navItemHandler = null;

      /**
       * onInit will load the NavigationItemHandler for the Tab.
       */
      public void onInit(ArgumentList args)
      {
         // Loaded first so the tab name and type are known while the container initialises.
         loadNavigationItemHandler();
         super.onInit(args);
      }

      protected void loadNavigationItemHandler()
      {
         // The frame id comes from the "__dmfFrameId" request parameter. If it is absent, the
         // handler constructor fails on null.
         m_navItemHandler = new NavigationItemHandler(getPageContext().getRequest().getParameter("__dmfFrameId"));
      }

      protected NavigationItemHandler getNavigationItemHandler()
      {
         // This rebuilds the handler only when onInit has not yet run.
         if (m_navItemHandler == null)
         {
            loadNavigationItemHandler();
         }
         return m_navItemHandler;
      }

   }
