/*
 * Opens a search template's original definition as a new search. It validates objectId, reads the
 * template's original smart list definition and registers it in a fresh SearchInfo. It then passes
 * that SearchInfo's queryId to the launch in place of the object id and type. The launch itself is
 * left to LaunchComponentWithPermitCheck.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.Map;

public class EditTemplateDefinitionAction extends LaunchComponentWithPermitCheck
{
   public EditTemplateDefinitionAction()
   {
   }

   public String[] getRequiredParams()
   {
      return new String[] {"objectId"};
   }

   public boolean execute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component comp, Map statusInfo)
   {
      /**
       * Get the original definition of the search template object.
       */
      String strObjectId = argList.get("objectId");
      // An empty or missing id, or one with no matching template, throws IllegalArgumentException
      // before the definition is read.
      if(strObjectId == null || strObjectId.length() < 1)
      {
         throw new IllegalArgumentException("object id must be specified.");
      }

      IPersistentSearchTemplate template = SearchUtil.getSearchTemplateObject(strObjectId);
      if(template == null)
      {
         throw new IllegalArgumentException("Invalid object id specified.");
      }

      IDfSmartListDefinition output = null;
      try
      {
         output = template.getOriginalDefinition();
      }
      catch (DfException e)
      {
         // The checked DfException is wrapped in an unchecked exception, since execute declares no
         // checked exceptions.
         throw new WrapperRuntimeException("Impossible to retrieve the original search", e);
      }

      /**
       * Register the definition in a new search info and pass its queryId on.
       */
      SearchInfo search = new SearchInfo();
      search.setSmartListDefinition(output);

      // The queryId replaces any incoming value, so the launch refers to the new SearchInfo that
      // holds the original definition.
      argList.replace("queryId", search.getQueryId());

      /**
       * Remove objectId and type and set showwait.
       */
      argList.remove("objectId");
      argList.remove("type");
      argList.add("showwait", "true");
      return super.execute(strActionName, configElem, argList, context, comp, statusInfo);
   }
}
