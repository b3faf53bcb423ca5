/*
 * Opens a start-workflow item in the task space content area, either inline or through a client
 * event. execute reads component, container and navigation from the action's execution element,
 * and any navigation other than dynamic goes to the base redirect execution. Otherwise it fills in
 * a missing type from the repository object named by objectId, then adds component, container and
 * a default startworkflowId to the arguments. The navigation bar and the content component act on
 * those same arguments, and the returned path is prefixed with the web application's context path.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class StartWFOpenItemRedirectActionExecution extends RedirectActionExecution implements
        IInlineCapableAction
{
   
   public StartWFOpenItemRedirectActionExecution()
   {
      super();
   }
   public boolean execute(String action, IConfigElement ae, ArgumentList args, Context context,
                          Component cmp, Map progressInfoProperties)
   {
      if (Trace.ACTIONSERVICE)
         Trace.println("XFormOpenItemRedirectActionExecution.execute(\'" + action + "\'...\'" + context.toString() + "\' called");

      boolean returnValue = true;
      String componentId = null;
      String container = null;
      String navigation = null;
      // Settings come only from the execution child; without it, all three stay null and the
      // handling below is used.
      IConfigElement e = ae.getChildElement("execution");
      if (e != null)
      {
         componentId = e.getChildValue("component");
         container = e.getChildValue("container");
         navigation = e.getChildValue("navigation");
      }

      // The delegated result is returned as it is; a navigation that is null or "dynamic" takes
      // the branch below.
      if ((navigation != null) && navigation.equals("dynamic") == false)
      {
         returnValue = super.execute(action, ae, args, context, cmp, progressInfoProperties);
      }
      else
      {
         // argsHaveParam treats a null type and an empty type alike as missing.
         if (! argsHaveParam(args, "type"))
         {
            try
            {
               getObjectTypeFromObjectId(args, cmp.getDfSession());
            }
            catch (DfException dfe)
            {     // No recovery available here, simply log error and move on...
                  // A lookup failure is only logged, so type stays absent for the components
                  // called below.
                  Trace.error("Error retrieving object type in OpenItemRedirectActionExecution.", dfe);
            }
         }
         
         // prepare the arguments
         ArgumentList executionArgs = args;
         // args is modified in place, so the caller sees componentId, container and
         // startworkflowId afterwards.
         executionArgs.add("componentId", componentId);
         executionArgs.add("container", container);
         if (executionArgs.get("startworkflowId") == null)
         {
            // Defaults to startworkflowdrilldown only when no startworkflowId is present.
            executionArgs.add("startworkflowId", "startworkflowdrilldown");
         }
         // Both components get the original args, not a copy, so an entry one of them adds is
         // visible to the other and to the caller.
         TaskSpaceUtil.getNavigationbarComponent(cmp.getPageContext().getSession()).onOpenItem(cmp,args);

         String src = TaskSpaceUtil.getTaskSpaceContentComponent(cmp.getPageContext().getSession()).onUpdateItem(cmp,args);
         HttpServletRequest req = (HttpServletRequest) cmp.getPageContext().getRequest();
         String contextRoot =  req.getContextPath();
         // For example, the context path "/ts" and the returned path "/x" give "/ts/x".
         src = contextRoot + src;

         // Only an explicit inline=false uses the client event; a missing inline value returns the
         // source in RESPONSE_DATA.
         if (args.get("inline")!=null && args.get("inline").equals("false"))
         {
            // let the client open the item
            ArgumentList transmitterArgs = new ArgumentList();
            transmitterArgs.add("src", src);
            cmp.setClientEvent("openItem",transmitterArgs);
         }
         else
         {
            if (src != null)
            {
               Map responseData = new HashMap();
               responseData.put("src", src);
               progressInfoProperties.put("RESPONSE_DATA", responseData);
            }
         }
         
      }
      return returnValue;
   }

   
   /**
    * Does nothing when objectId is missing or empty; a repository error propagates to execute.
    */
   private void getObjectTypeFromObjectId(ArgumentList args, IDfSession sessMgr)
      throws DfException
   {

      /**
      Method: 
         Call getObject(objectid) on the ArgumentList's objectId parameter
         to retrieve the IDfSysObject object
      
         Internal parameter (replaces the type parameter in ArgumentList) - type = getTypeName() on
         IDfSysObject object
      */
      if (argsHaveParam(args, "objectId"))
      {
         String objectId = args.get("objectId");
         IDfSysObject sysObject = (IDfSysObject)sessMgr.getObject(new DfId(objectId));
         args.replace("type", sysObject.getTypeName());
      }
   }
                                                                    
   
   /**
    * True only for a present, non-empty value; null and "" both give false.
    */
   private boolean argsHaveParam(ArgumentList args, String paramName)
   {
      if ( (args.get(paramName) == null) || (args.get(paramName).length() == 0))
      {
         return false;
      }
      else
      {
         return true;
      }
   }   // end argsHaveParam(ArgumentList, String) method
   
}
