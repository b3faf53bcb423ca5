/*
 * Decides whether a saved query can be reopened for editing. It needs a non-empty queryId whose
 * SearchInfo has a query builder, and it is refused when the search came from a search template
 * that still exists.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.library.search.SearchInfo;

public class EditSearchAction implements IActionPrecondition
{
   public EditSearchAction()
   {
   }

   public String[] getRequiredParams()
   {
      return new String[] {"queryId"};
   }

   public boolean queryExecute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component component)
   {
      boolean bResult = false;
      String queryId = argList.get("queryId");
      // A missing or empty queryId leaves the result false.
      if (queryId != null && queryId.length() > 0)
      {
         SearchInfo searchInfo = SearchInfo.getInstance(queryId);
         if(searchInfo != null && searchInfo.getQueryBuilder() != null)
         {
            bResult = true;
            // query templates can't get edited.
            if (bResult && SearchUtil.isSearchTemplateServiceEnabled(SessionManagerHttpBinding.getCurrentDocbase()))
            {
               String strTemplateId = (String) (searchInfo.getProperties().get("dmc_search_template_id"));

               if (strTemplateId != null && SearchUtil.getSearchTemplateObject(strTemplateId) != null)
                  bResult = false;
            }
         }
         else
         {
            bResult = false;
         }
      }
      return bResult;
   }
}
