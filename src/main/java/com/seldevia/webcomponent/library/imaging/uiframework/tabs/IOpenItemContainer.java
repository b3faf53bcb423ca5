package com.seldevia.webcomponent.library.imaging.uiframework.tabs;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;

import javax.servlet.http.HttpSession;

/**
 * Specifies the interface that all container components hosting a tab item must implement.
 * 
 * onCacheFormInformation is the prerender callback for forms.
 *
 */
public interface IOpenItemContainer
{
   /** returns the handler which manages the opening and closing of this item **/
   public NavigationItemHandler getNavigationItemHandler();

   /**
    * registerOpenItem registers the frameset that wraps up the tab component
    *  of the tab support component that holds this open item
    * @param session the session in which the app is running. Provides a way to access the
    *   FormManager and any of the open frameset(s)
    */
   public void registerOpenItem(HttpSession session);

   /**
    * closeOpenItem fires an event that closes this tab/popup
    */
   public void closeOpenItem();

   /**
    *  getTabName the name of the open item referred to by this hosting container.
    *  @return the unique name of the open item
    */
   public String getTabName();

   /**
    * onCacheFormInformation is the prerender callback for a form.
    * 
    * @param ctrl the control that initiated the form prerender
    * @param args ArgumentList that was passed in
    */
   public void onCacheFormInformation(Control ctrl, ArgumentList args);
}
