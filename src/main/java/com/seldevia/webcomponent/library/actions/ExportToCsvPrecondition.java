/*
 * Enables CSV export only for a component that implements ITableDataProvider and reports that data
 * is available; every other component gets false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class ExportToCsvPrecondition implements IActionPrecondition
{
   public ExportToCsvPrecondition()
   {
      super();
   }

   /** no required params */
   private static final String[] REQD_PARAMS = new String[0];
   public String[] getRequiredParams()
   {
      // The same empty array is returned on every call, so the action has no required parameters.
      return REQD_PARAMS;
   }

   public boolean queryExecute(
      String strActionName,
      IConfigElement configElem,
      ArgumentList argList,
      Context context,
      Component comp)
   {
      if (comp instanceof ITableDataProvider)
      {
         // Whether data is available is decided entirely by the component.
         return ((ITableDataProvider) comp).isDataAvailable();
      }
      else
      {
         return false;
      }
   }
}
