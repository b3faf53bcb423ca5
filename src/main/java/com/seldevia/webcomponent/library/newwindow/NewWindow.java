package com.seldevia.webcomponent.library.newwindow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;

/** 
 * This component contains event mapping that will cause
 * a new window to open.  It is not necessary to use this
 * component to open a new window.  It is simply a helper.
 */
public class NewWindow extends Component 
{
   /**
    *  The onRender method causes the event to be set to 
    *  a client side event called "newWindow"
    *  Event parameters are set as follows:
    *     url    - url of the new window, from getNewWindowUrl()
    *     title  - title of the new window, always "_blank"
    *     params - window params from the "windowparams" configuration
    *              (ex: scrollbars=1,width=100)
    */
   public void onRender()
   {
      super.onRender();

      // The URL is computed on every render, so a subclass overriding getNewWindowUrl changes what
      // opens without touching this method.
      String strUrl = this.getNewWindowUrl();
      String strTitle = "_blank";
      // Passed through unchecked; if the configuration has no windowparams entry the client
      // receives whatever lookupString returns for a missing key.
      String strDescription = this.lookupString("windowparams");

      ArgumentList event_params = new ArgumentList();
      event_params.add("url",          strUrl);
      event_params.add("title",        strTitle);
      event_params.add("params",       strDescription);
      this.setClientEvent("newWindow", event_params); // triggers the "newWindow" event at client side
   }

   /**
    * Returns from this component.
    */
   public void onReturn(Control ctrlSrc, ArgumentList args)
   {
      this.setComponentReturn();
   }

   /**
    * Returns the url to open in the new window; the application root
    * by default.
    */
   protected String getNewWindowUrl()
   {
      // Built from the current request so the URL keeps the application's context path; "/" yields
      // the application root.
      return Form.makeUrl(this.getPageContext().getRequest(), "/");
   }
}
