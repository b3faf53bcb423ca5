/*
 * Save-as location view over the recent objects locator. It works the same way as the other
 * save-as locators: a helper created at init finishes control setup and rewrites each link that a
 * path update produces.
 */
package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.RecentSysObjectLocator;

public class AppIntgSaveAsRecentFiles extends RecentSysObjectLocator
{
   AppIntgSaveAsHelper m_appIntgSaveAsHelper = null;

   public void onInit(ArgumentList args)
   {
      // The helper is assigned before super.onInit so that initControls and updateControlsFromPath
      // never meet a null helper once the base class starts.
      m_appIntgSaveAsHelper = new AppIntgSaveAsHelper(this, args);
      super.onInit(args);
   }

   public void initControls()
   {
      super.initControls();
      m_appIntgSaveAsHelper.initControls();
   }

   protected String updateControlsFromPath(String strRoot, String strPath)
   {
      String strHrf = super.updateControlsFromPath(strRoot, strPath);
      // The helper gets the base class link together with the path and returns the final value.
      return m_appIntgSaveAsHelper.updateControlsFromPath(strHrf, strPath);
   }
}
