/*
 * Launches the search template editor after checking that objectId names an existing search
 * template. It blanks queryId and leaves the launch itself to LaunchComponentWithPermitCheck.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.SearchUtil;

import java.util.Map;

public class EditTemplateAction extends LaunchComponentWithPermitCheck
{
   public EditTemplateAction()
   {
   }

   public String[] getRequiredParams()
   {
      return new String[] {"objectId"};
   }

   public boolean execute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component comp, Map statusInfo)
   {
      String strObjectId = argList.get("objectId");
      // A missing or empty id, or an id that resolves to no template, throws
      // IllegalArgumentException instead of launching.
      if(strObjectId == null || strObjectId.length() < 1)
      {
         throw new IllegalArgumentException("object id must be specified.");
      }

      IPersistentSearchTemplate template = SearchUtil.getSearchTemplateObject(strObjectId);
      if(template == null)
      {
         throw new IllegalArgumentException("Invalid object id specified.");
      }

      /**
       * Set the queryId to empty.
       */
      argList.replace("queryId", "");
      // The launch runs with the modified argument list, so the empty queryId reaches the launched
      // component in place of any incoming value.
      return super.execute(strActionName, configElem, argList, context, comp, statusInfo);
   }
}
