package com.seldevia.web.env;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Replacement for ControlTag Support base class.
 */
public class ControlTagSupport extends TagSupport
{
   /**
    * In a portal environment the base class stores a PageContextWrapper, not the container's page
    * context.
    */
   public void setPageContext(PageContext pContext)
   {
      PageContext context = pContext;
      
      if (EnvironmentService.getEnvironment().isPortalEnvironment())
      {
         // ...then replace the page context with a
         // page context wrapper for portal cases.
         context = new PageContextWrapper(context);
      }
      super.setPageContext(context);
   }
}
