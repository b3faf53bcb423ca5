/*
 * Opens an item in the task space content area, either inline or by asking the client to open it.
 * execute takes the component and container from a dynamicfilter class named in the action
 * configuration, or else directly from the action element, and writes them into the arguments. The
 * navigation bar and the task space content component then act on a copy of those arguments, and
 * the content component's returned path becomes a full URL. Filtered actions whose navigation is
 * set to anything other than dynamic go to the base redirect execution instead.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.action.ILaunchComponentFilter;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class OpenItemRedirectActionExecution extends RedirectActionExecution implements
        IInlineCapableAction
{
   
   public OpenItemRedirectActionExecution()
   {
   }

   public boolean execute(String action, IConfigElement ae, ArgumentList args, Context context,
                          Component cmp, Map progressInfoProperties)
   {
      // items opened from taskattachment are never shown inline
      if (cmp.getComponentId().equals("taskattachment"))
      {
         // Forcing inline=false here sends such items down the client-event branch further on.
         args.add("inline","false");
      }
      
      TaskSpaceContentComponent tsContComp = TaskSpaceUtil.getTaskSpaceContentComponent(cmp.getPageContext().getSession());
      
      if (Trace.ACTIONSERVICE)
         Trace.println("OpenItemRedirectActionExecution.execute(\'" + action + "\'...\'" + context.toString()
                       + "\' called");

      boolean returnValue = true;
      String componentId = null;
      String container = null;
      String navigation = null;
      // With a dynamicfilter, component and container come only from the filter's execution
      // element; if the filter returns nothing, they stay null.
      IConfigElement dynamicFilter = ae.getChildElement("dynamicfilter");
      if (dynamicFilter != null)
      {
         String className = dynamicFilter.getAttributeValue("class");
         // A bad class name surfaces as a WrapperRuntimeException from newInstance, not as a null
         // filter.
         ILaunchComponentFilter filter = (ILaunchComponentFilter) newInstance(className);
         if (filter != null)
         {
            IConfigElement fAE = filter.filter(action, dynamicFilter, args, context, cmp);
            if (fAE != null)
            {
               IConfigElement e = fAE.getChildElement("execution");
               if (e != null)
               {
                  componentId = e.getChildValue("component");
                  container = e.getChildValue("container");
                  navigation = e.getChildValue("navigation");
               }
            }
         }
         // A null navigation is treated like "dynamic" and keeps the handling below.
         if ((navigation != null) && navigation.equals("dynamic") == false)
         {
            // non-dynamic navigation is handled by the superclass
            return super.execute(action, ae, args, context, cmp, progressInfoProperties);
         }
      }
      else
      {
         componentId = ae.getChildValue("component");
         container = ae.getChildValue("container");
      }
      
      // prepare the arguments
      ArgumentList executionArgs = args;
      // executionArgs is the same list as args, so these values also appear in the caller's
      // argument list.
      executionArgs.add("componentId", componentId);
      executionArgs.add("container", container);
      if (executionArgs.get("launchUcf") == null)
      {
         // launchUcf defaults to "false", but a value supplied by the caller is kept.
         executionArgs.add("launchUcf", "false");
      }
      // the navigation bar and the content component work on a copy of the arguments
      ArgumentList copyArgs = setEventArguments(args);
      // The navigation bar and the content component receive the same copied list, so entries
      // either adds to it do not reach args.
      TaskSpaceUtil.getNavigationbarComponent(cmp.getPageContext().getSession()).onOpenItem(cmp,copyArgs);

      String src = tsContComp.onUpdateItem(cmp,copyArgs);
      HttpServletRequest req = (HttpServletRequest) cmp.getPageContext().getRequest();
      String contextRoot =  req.getContextPath();
      // onUpdateItem returns a path inside the web application: for a context path "/ts" and a
      // path "/component/x", the result is "/ts/component/x".
      src = contextRoot + src;
      if (args.get("inline")!=null && args.get("inline").equals("false"))
      {
         // let the client open the item
         ArgumentList transmitterArgs = new ArgumentList();
         transmitterArgs.add("src", src);
         cmp.setClientEvent("openItem",transmitterArgs);
      }
      else
      {
         // inline: return the source in the response data
         if (src != null)
         {
            Map responseData = new HashMap();
            responseData.put("src", src);
            progressInfoProperties.put("RESPONSE_DATA", responseData);
         }
      }
      // This path always returns true; only the delegated path can return another value.
      return returnValue;
   }

   /**
    * Copies the arguments into a new argument list.
    * @param params
    * @return the copied arguments
    */
   protected ArgumentList setEventArguments(ArgumentList params)
   {
      // copy the args from target to the base.
      ArgumentList list = new ArgumentList();
      // The new list starts empty, so the replace branch is reached only if the iterator yields
      // the same name more than once.
      Iterator itr = params.nameIterator();
      String name = null;
      while (itr.hasNext())
      {
         name = (String) itr.next();
         if (list.get(name) != null)
            list.replace(name, params.get(name));
         else
            list.add(name, params.get(name));
      }
      return list;
   }
   /**
    * Creates an instance through the class's no-argument constructor, and rethrows each reflective
    * failure as a WrapperRuntimeException naming the class.
    */
   private static Object newInstance(String className)
   {
      Class formInstanceFilterClass = null;
      Object formInstanceFilter = null;
      try
      {
         formInstanceFilterClass = Class.forName(className);
         formInstanceFilter = formInstanceFilterClass.newInstance();
      }
      catch (ClassNotFoundException e)
      {
         throw new WrapperRuntimeException("OpenItemRedirectActionExecution - dynamic filter class not found: "+ className, e);
      }
      catch (IllegalAccessException e)
      {
         throw new WrapperRuntimeException("OpenItemRedirectActionExecution - unable to access dynamic filter class: "+ className, e);
      }
      catch (InstantiationException e)
      {
         throw new WrapperRuntimeException("OpenItemRedirectActionExecution - unable to instantiate dynamic filter class: "+ className, e);
      }
      return formInstanceFilter;
   }
}
